/*
 * Groups a list of EachMode entries with a date String and three double totals for payments,
 * amounts paid and discounts. The class is package-private, and the totals have getters but no
 * setters.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

class PaymentModes {


    private List<EachMode> data;
    private String date;

    private double total_payments;
    private double total_paid;
    private double total_discount;


    public List<EachMode> getData() {
        return data;
    }

    public void setData(List<EachMode> data) {
        this.data = data;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getTotal_payments() {
        return total_payments;
    }

    public double getTotal_paid() {
        return total_paid;
    }

    public double getTotal_discount() {
        return total_discount;
    }
}
