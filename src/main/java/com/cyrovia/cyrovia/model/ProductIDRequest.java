/*
 * Serializable wrapper for one product_id; the no-argument constructor leaves it at 0.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class ProductIDRequest implements Serializable {

    private int product_id;

    public ProductIDRequest() {
    }

    public ProductIDRequest(int product_id) {
        this.product_id = product_id;
    }

}
