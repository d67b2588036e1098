/*
 * Summarizes one customer's balance (id, name, last bill date and amount, current balance) as a
 * Serializable object. The fields are private and have only getters, so they keep their
 * constructor values.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class CalculateBalanceTransfer implements Serializable {
    private int cid;
    private String cust_name, last_bill_date;
    /**
     * The field name current_balnce and its getter are spelled exactly this way, and callers must
     * use that spelling.
     */
    private double last_bill_amount, current_balnce;

    public CalculateBalanceTransfer(int cid, String cust_name, String last_bill_date, double last_bill_amount, double current_balnce) {
        this.cid = cid;
        this.cust_name = cust_name;
        this.last_bill_date = last_bill_date;
        this.last_bill_amount = last_bill_amount;
        this.current_balnce = current_balnce;
    }

    public int getCid() {
        return cid;
    }

    public String getCust_name() {
        return cust_name;
    }

    public String getLast_bill_date() {
        return last_bill_date;
    }

    public double getLast_bill_amount() {
        return last_bill_amount;
    }

    public double getCurrent_balnce() {
        return current_balnce;
    }
}
