/*
 * Converts a subscription between a cursor row and a database write. fromCursor reads five columns
 * into the private constructor, setters let callers change any of them, and getContentValues
 * writes them back with three extra columns. Those extras are addition_source, set to
 * Utility.SERVER, and the two timestamps. They are computed at write time and not kept as fields,
 * so fromCursor never reads them.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class SubscriptionAtServer implements Serializable {

    private int customer_id;
    private int product_id;
    private Float qty;
    private String start_date;
    private String end_date;

    /**
     * Leaves both ids at 0 and qty and the two dates null.
     */
    public SubscriptionAtServer() {
    }

    public static SubscriptionAtServer fromCursor(Cursor cursor) {
        // The cursor must sit on a row that holds all five columns, since getColumnIndex returns
        // -1 for a missing name. qty is read with getFloat, which returns a primitive, so the
        // boxed value built here is never null.
        int customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
        int   product_id = cursor.getInt(cursor.getColumnIndex("product_id"));
        Float qty = cursor.getFloat(cursor.getColumnIndex("qty"));
        String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
        String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
        // customer_id comes before product_id in the constructor. Both are ints, so swapping them
        // would compile without error.
        return new SubscriptionAtServer(customer_id,
                product_id,
                qty,
                start_date,
                end_date);
    }

    private SubscriptionAtServer(int customer_id,
                                 int product_id,
                                 Float qty,
                                 String start_date,
                                 String end_date) {
        this.customer_id = customer_id;
        this.product_id = product_id;
        this.qty = qty;
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public Float getQty() {
        return qty;
    }

    public void setQty(Float qty) {
        this.qty = qty;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();
        contentValues.put("product_id", product_id);
        contentValues.put("customer_id", customer_id);
        contentValues.put("qty", qty);
        contentValues.put("start_date", start_date);
        contentValues.put("end_date", end_date);
        contentValues.put("addition_source", Utility.SERVER);
        // Both timestamps come from separate calls to Utility.getCurrentDateTime() and not from a
        // stored value. Each call to getContentValues therefore stamps the row with the time of
        // that call.
        contentValues.put("create_timestamp", Utility.getCurrentDateTime());
        contentValues.put("upd_timestamp", Utility.getCurrentDateTime());

        return contentValues;
    }

    @Override
    public String toString() {
        return "SubscriptionAtServer{" +
                "customer_id=" + customer_id +
                ", product_id=" + product_id +
                ", qty=" + qty +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                '}';
    }
}
