/*
 * Carries one subscription to insert: customer id, product id, quantity and start date. It is
 * built directly or from a cursor row. Its accessors use short names, getCid, getPid and getDate,
 * for customer_id, product_id and start_date, and toString prints the same short labels.
 */
package com.cyrovia.cyrovia.model;

import android.database.Cursor;

import java.io.Serializable;

public class SubscriptionInsertRequest implements Serializable {

    private int customer_id;
    private int product_id;
    private Float qty;
    private String start_date;

    /**
     * Leaves the ids at 0 and qty and start_date null until the setters fill them.
     */
    public SubscriptionInsertRequest() {
    }

    public SubscriptionInsertRequest(int customer_id, int product_id, Float qty, String start_date) {
        this.customer_id = customer_id;
        this.product_id = product_id;
        this.qty = qty;
        this.start_date = start_date;
    }

    public static SubscriptionInsertRequest fromCursor(Cursor cursor) {
        // product_id is read first, but customer_id is passed first to the constructor. Both are
        // ints, so only the argument order keeps them apart. The cursor must sit on a row that
        // holds all four columns.
        int product_id = cursor.getInt(cursor.getColumnIndex("product_id"));
        int   customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
        Float qty = cursor.getFloat(cursor.getColumnIndex("qty"));
        String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
        return new SubscriptionInsertRequest(customer_id,
                product_id,
                qty,
                start_date);
    }

    public int getCid() {
        return customer_id;
    }

    public void setCid(int customer_id) {
        this.customer_id = customer_id;
    }

    public int getPid() {
        return product_id;
    }

    public void setPid(int product_id) {
        this.product_id = product_id;
    }

    public Float getQty() {
        return qty;
    }

    public void setQty(Float qty) {
        this.qty = qty;
    }

    public String getDate() {
        return start_date;
    }

    public void setDate(String date) {
        this.start_date = date;
    }

    @Override
    public String toString() {
        return "SubscriptionInsertRequest{" +
                "cid=" + customer_id +
                ", pid=" + product_id +
                ", qty=" + qty +
                ", date='" + start_date + '\'' +
                '}'
                ;
    }
}
