/*
 * Pairs a product id with a start date. It is filled from a local row through fromCursor, or
 * through the setters after the no-arg constructor.
 */
package com.cyrovia.cyrovia.model;

import android.database.Cursor;

import java.io.Serializable;

public class ProductStatusRequest implements Serializable {
    private int pid;
    private String start_date;

    public ProductStatusRequest() {
    }

    /**
     * Private, so code outside gets a filled instance only through fromCursor or the setters.
     */
    private ProductStatusRequest(int pid, String start_date) {
        this.pid = pid;
        this.start_date = start_date;
    }

    /**
     * The product_id column lands in pid. The cursor must already sit on a row that has both
     * columns.
     */
    public static ProductStatusRequest fromCursor(Cursor cursor)
    {
        String date = cursor.getString(cursor.getColumnIndex("start_date"));
        int id = cursor.getInt(cursor.getColumnIndex("product_id"));
        return new ProductStatusRequest(id,date);
    }

    @Override
    public String toString() {
        return "ProductStatusRequest{" +
                "pid=" + pid +
                ", start_date='" + start_date + '\'' +
                '}';
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
