/*
 * Wraps a single customer id, set through the constructor, as a serializable object with no
 * getters or setters.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class CustomerIDRequest implements Serializable {
    private int customer_id;

    public CustomerIDRequest(int customer_id) {
        this.customer_id = customer_id;
    }

    public CustomerIDRequest() {
    }
}
