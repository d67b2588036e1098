/*
 * Wraps a single DaTa value in the data field, with a getter and setter.
 */
package com.cyrovia.cyrovia.model;

public class Payment {
    private DaTa data;


    public DaTa getData() {
        return data;
    }

    public void setData(DaTa data) {
        this.data = data;
    }
}
