/*
 * Wraps one int id; getProduct_id and setProduct_id read and write that id field.
 */
package com.cyrovia.cyrovia.model;

public class JustId {


    private int id;

    public JustId(int id) {
        this.id = id;
    }

    public JustId() {
    }

    public int getProduct_id() {
        return id;
    }

    public void setProduct_id(int productId) {
        this.id = productId;
    }
}
