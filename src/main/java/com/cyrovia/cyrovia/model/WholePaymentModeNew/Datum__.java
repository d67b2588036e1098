/*
 * Holds one row of totals for a single mode string, parsed by Gson from each element of a
 * TotalList data array. Every number is a boxed Float, so an absent or null key gives null, and a
 * whole count like 4 reads back as 4.0.
 */
package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum__ {

    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("count")
    @Expose
    private Float count;
    @SerializedName("amount")
    @Expose
    private Float amount;
    @SerializedName("total_discount")
    @Expose
    private Float totalDiscount;
    @SerializedName("total_payments")
    @Expose
    private Float totalPayments;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Float getCount() {
        return count;
    }

    public void setCount(Float count) {
        this.count = count;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(Float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public Float getTotalPayments() {
        return totalPayments;
    }

    public void setTotalPayments(Float totalPayments) {
        this.totalPayments = totalPayments;
    }

}
