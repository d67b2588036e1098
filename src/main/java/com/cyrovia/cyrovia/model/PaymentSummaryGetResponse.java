/*
 * Holds a list of PaymentSummaryDateWise rows plus grand totals for payments, amounts paid and
 * discounts; nothing here sums the rows, so the totals are stored values, not computed from data.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class PaymentSummaryGetResponse implements Serializable {

    private List<PaymentSummaryDateWise> data;

    private double total_payments;
    private double total_paid;
    private double total_discount;

    public double getTotal_payments() {
        return total_payments;
    }

    public double getTotal_paid() {
        return total_paid;
    }


    public double getTotal_discount() {
        return total_discount;
    }

    public List<PaymentSummaryDateWise> getData() {
        return data;
    }
}
