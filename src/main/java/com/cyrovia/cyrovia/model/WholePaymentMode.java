/*
 * Pairs a list of PaymentModes entries with one Total_list value, each read and replaced through
 * its own getter and setter; with no constructor, both stay null until set.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class WholePaymentMode {

    private List<PaymentModes> data;
    private Total_list total_list;

    public Total_list getTotal_list() {
        return total_list;
    }

    public void setTotal_list(Total_list total_list) {
        this.total_list = total_list;
    }

    public List<PaymentModes> getData() {
        return data;
    }

    public void setData(List<PaymentModes> data) {
        this.data = data;
    }

}
