/*
 * Holds four totals parsed by Gson: payments, paid, discount and count. Each is a boxed Float that
 * is null when its key is missing. It carries the same four keys as Datum but has no date or row
 * list, so Gson ignores any such keys in the JSON it reads.
 */
package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModeTotal {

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
