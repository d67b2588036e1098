/*
 * Wraps a single customer id set at construction; no accessor exists.
 */
package com.cyrovia.cyrovia.model;

public class Customer_id {
    private int customer_id;

    public Customer_id(int customer_id) {
        this.customer_id = customer_id;
    }
}
