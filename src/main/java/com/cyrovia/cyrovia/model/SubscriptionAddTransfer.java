/*
 * Serializable carrier of a customer id, a new-customer flag and a last_bill_next_date string,
 * readable only through getters once built.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class SubscriptionAddTransfer implements Serializable {

    private int Customer_ID;
    private boolean new_customer;
    private String last_bill_next_date;


    public SubscriptionAddTransfer(int cid, boolean new_customer, String last_bill_next_date) {
        this.Customer_ID = cid;
        this.new_customer = new_customer;
        this.last_bill_next_date = last_bill_next_date;
    }

    /**
     * Leaves Customer_ID at 0, new_customer false and last_bill_next_date null.
     */
    public SubscriptionAddTransfer() {
    }

    public String getLast_bill_next_date() {
        return last_bill_next_date;
    }

    public int getCustomer_ID() {
        return Customer_ID;
    }

    public boolean isNew_customer() {
        return new_customer;
    }
}
