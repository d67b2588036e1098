package com.cyrovia.cyrovia.model.ExpenseIndex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of expenses, with the per-category totals and the paging state. The two totals are
 * boxed and stay null when their keys are missing.
 */
public class ExpenseIndexResponse {

    @SerializedName("data")
    @Expose
    private List<ExpenseServer> data;
    @SerializedName("categories")
    @Expose
    private List<Data> categories;
    @SerializedName("last_page")
    @Expose
    private int lastPage;
    @SerializedName("current_page")
    @Expose
    private int currentPage;
    @SerializedName("total_amount")
    @Expose
    private Double totalAmount;
    @SerializedName("range_amount")
    @Expose
    private Double rangeAmount;

    public List<ExpenseServer> getData() {
        return data;
    }

    public List<Data> getCategories() {
        return categories;
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Double getRangeAmount() {
        return rangeAmount;
    }

    /**
     * A category with its total; isflag marks the chip selected in the filter strip.
     */
    public static class Data {

        @SerializedName("category")
        @Expose
        private String category;
        @SerializedName("amount")
        @Expose
        private double amount;
        private boolean isflag;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public double getAmount() {
            return amount;
        }

        public boolean isIsflag() {
            return isflag;
        }

        public void setIsflag(boolean isflag) {
            this.isflag = isflag;
        }
    }
}
