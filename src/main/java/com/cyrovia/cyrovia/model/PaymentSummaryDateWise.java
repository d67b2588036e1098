/*
 * Holds one date String with three double sums for that date: payment, paid and discount amounts.
 * There are no setters or constructor arguments, so this class leaves them at null and 0.
 */
package com.cyrovia.cyrovia.model;

public class PaymentSummaryDateWise {

    private String date;


    private double payment_amounts;
    private double paid_amounts;
    private double discount_amounts;

    public String getDate() {
        return date;
    }

    public double getPayment_amounts() {
        return payment_amounts;
    }

    public double getPaid_amounts() {
        return paid_amounts;
    }

    public double getDiscount_amounts() {
        return discount_amounts;
    }
}
