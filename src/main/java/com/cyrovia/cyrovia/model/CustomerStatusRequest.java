package com.cyrovia.cyrovia.model;

import java.io.Serializable;

/**
 * A new customer's local id and the date its subscriptions start, handed from AddCustomerNewActivity to
 * the subscription screens under Utility.NEW_CUSTOMER_TAG.
 */
public class CustomerStatusRequest implements Serializable {

    private final int cid;
    private final String start_date;

    public CustomerStatusRequest(int cid, String start_date) {
        this.cid = cid;
        this.start_date = start_date;
    }

    public int getCid() {
        return cid;
    }

    public String getStart_date() {
        return start_date;
    }
}
