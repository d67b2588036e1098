/*
 * Holds a customer id and product id pair, set once in the constructor, with no accessors.
 */
package com.cyrovia.cyrovia.model;

public class SubscriptionDeleteRequest {

    private int customer_id;
    private int product_id;

    public SubscriptionDeleteRequest(int customer_id, int product_id) {
        this.customer_id = customer_id;
        this.product_id = product_id;
    }
}
