/*
 * Holds overall totals plus a list of per-mode Datum__ rows, parsed by Gson. total_payments and
 * total_paid are Double and keep about 15 significant digits, while total_discount and total_count
 * are Float and keep about seven. So 1234567.89 survives intact in the first two but reads back as
 * 1234567.9 in the last two.
 */
package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TotalList {

    @SerializedName("total_payments")
    @Expose
    private Double totalPayments;
    @SerializedName("total_paid")
    @Expose
    private Double totalPaid;
    @SerializedName("total_discount")
    @Expose
    private Float totalDiscount;
    @SerializedName("total_count")
    @Expose
    private Float totalCount;
    /**
     * Stays null when the data key is absent, while an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("data")
    @Expose
    private List<Datum__> data = null;

    public List<Datum__> getData() {
        return data;
    }

    public void setData(List<Datum__> data) {
        this.data = data;
    }

    public Double getTotalPayments() {
        return totalPayments;
    }

    public void setTotalPayments(Double totalPayments) {
        this.totalPayments = totalPayments;
    }

    public Double getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(Double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public Float getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(Float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public Float getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Float totalCount) {
        this.totalCount = totalCount;
    }

}
