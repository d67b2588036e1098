/*
 * Pairs a customer id with a date read from a status row. fromCursor takes the current row's
 * start_date column as bill_date and its customer_id column as cid; the other members are plain
 * accessors.
 */
package com.cyrovia.cyrovia.model;

import android.database.Cursor;

import java.io.Serializable;

public class CustomerStatusTransfer implements Serializable {
    private int cid;
    private String bill_date;

    public CustomerStatusTransfer() {
    }

    private CustomerStatusTransfer(int cid, String bill_date) {
        this.cid = cid;
        this.bill_date = bill_date;
    }

    /**
     * The cursor must already be positioned on a row; the start_date column value is stored in the
     * bill_date field.
     */
    public static CustomerStatusTransfer fromCursor(Cursor cursor) {
        String date = cursor.getString(cursor.getColumnIndex("start_date"));
        int cid = cursor.getInt(cursor.getColumnIndex("customer_id"));

        return new CustomerStatusTransfer(cid, date);
    }


    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }
}
