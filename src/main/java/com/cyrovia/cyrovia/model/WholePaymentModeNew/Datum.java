/*
 * Holds one dated group of payment totals parsed by Gson, with its entries in a list of Datum_
 * objects. The totals are boxed Float, so a missing or null key yields null rather than 0, and
 * unboxing such a value throws NullPointerException.
 */
package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Datum {

    @SerializedName("date")
    @Expose
    private String date;
    /**
     * A Float keeps about seven significant digits, so 1234567.89 in the JSON is read back as
     * 1234567.9.
     */
    @SerializedName("total_payments")
    @Expose
    private Float totalPayments;
    @SerializedName("total_paid")
    @Expose
    private Float totalPaid;
    @SerializedName("total_discount")
    @Expose
    private Float totalDiscount;
    @SerializedName("total_count")
    @Expose
    private Float totalCount;
    /**
     * Because the field starts as null, a reply without a data key leaves it null rather than an
     * empty list.
     */
    @SerializedName("data")
    @Expose
    private List<Datum_> data = null;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Datum_> getData() {
        return data;
    }

    public void setData(List<Datum_> data) {
        this.data = data;
    }

    public Float getTotalPayments() {
        return totalPayments;
    }

    public void setTotalPayments(Float totalPayments) {
        this.totalPayments = totalPayments;
    }

    public Float getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(Float totalPaid) {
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
