/*
 * Carries a customer's active flag over a start and end date and turns it into column values for a
 * database write. Only the id has accessors; the other fields are set through the four-argument
 * constructor.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class CustomerStatusAtServer implements Serializable {
    private int customer_id;
    private String start_date;
    private String end_date;
    private int active_yn;

    public CustomerStatusAtServer() {
    }

    public CustomerStatusAtServer(int customer_id, String start_date, String end_date, int active_yn) {
        this.customer_id = customer_id;
        this.start_date = start_date;
        this.end_date = end_date;
        this.active_yn = active_yn;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    /**
     * Uses unprefixed column names (active_yn, start_date, end_date, create_timestamp,
     * upd_timestamp), unlike the customer_* names in the extras classes. Both timestamps are
     * stamped with the time this method runs.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();
        contentValues.put("customer_id", customer_id);
        contentValues.put("active_yn", active_yn);
        contentValues.put("start_date", start_date);
        contentValues.put("end_date", end_date);
        contentValues.put("create_timestamp", Utility.getCurrentDateTime());
        contentValues.put("upd_timestamp", Utility.getCurrentDateTime());
        return contentValues;
    }

}
