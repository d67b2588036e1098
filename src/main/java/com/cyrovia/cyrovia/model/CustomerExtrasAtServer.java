/*
 * Mirrors a customer's delivery-charge and discount amounts as stored for the server side, with
 * both a start and an end date. fromCursor reads all seven fields from the current cursor row.
 * getContentValues writes them back along with creation and update timestamps, using the same
 * customer_* column names that CustomerExtraInsertRequest uses. CustomerExtraInsertRequest.isequal
 * reads this class's four amount getters to decide whether the local and stored amounts match.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class CustomerExtrasAtServer implements Serializable{
    private int customer_id;
    /**
     * Unlike in CustomerExtraInsertRequest, the dates have no defaults and stay null until
     * fromCursor or a setter fills them.
     */
    private String start_date;
    private String end_date;

    private double delivery_charge_in_cur;
    private double delivery_charge_in_perc;
    private double discount_in_cur;
    private double discount_in_perc;

    public CustomerExtrasAtServer() {

    }

    private CustomerExtrasAtServer(int customer_id, String start_date, String end_date, double delivery_charge_in_cur, double delivery_charge_in_perc, double discount_in_cur, double discount_in_perc) {
        this.customer_id = customer_id;
        this.start_date = start_date;
        this.end_date = end_date;
        this.delivery_charge_in_cur = delivery_charge_in_cur;
        this.delivery_charge_in_perc = delivery_charge_in_perc;
        this.discount_in_cur = discount_in_cur;
        this.discount_in_perc = discount_in_perc;
    }

    /**
     * The caller must position the cursor on a row first. discount_in_cur and discount_in_perc are
     * read from customer_discount_in_cur and customer_discount_in_perc.
     */
    public static CustomerExtrasAtServer fromCursor(Cursor cursor) {
        int customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
        String start_date = cursor.getString(cursor.getColumnIndex("customer_start_date"));
        String end_date = cursor.getString(cursor.getColumnIndex("customer_end_date"));
        double delivery_charge_in_cur = cursor.getDouble(cursor.getColumnIndex("customer_delivery_in_cur"));
        double delivery_charge_in_perc = cursor.getDouble(cursor.getColumnIndex("customer_delivery_in_perc"));
        double discount_in_cur = cursor.getDouble(cursor.getColumnIndex("customer_discount_in_cur"));
        double discount_in_perc = cursor.getDouble(cursor.getColumnIndex("customer_discount_in_perc"));

        return new CustomerExtrasAtServer(customer_id, start_date, end_date, delivery_charge_in_cur, delivery_charge_in_perc, discount_in_cur, discount_in_perc);
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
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

    public double getDelivery_charge_in_cur() {
        return delivery_charge_in_cur;
    }

    public void setDelivery_charge_in_cur(double delivery_charge_in_cur) {
        this.delivery_charge_in_cur = delivery_charge_in_cur;
    }

    public double getDelivery_charge_in_perc() {
        return delivery_charge_in_perc;
    }

    public void setDelivery_charge_in_perc(double delivery_charge_in_perc) {
        this.delivery_charge_in_perc = delivery_charge_in_perc;
    }

    public double getDiscount_in_cur() {
        return discount_in_cur;
    }

    public void setDiscount_in_cur(double discount_in_cur) {
        this.discount_in_cur = discount_in_cur;
    }

    public double getDiscount_in_perc() {
        return discount_in_perc;
    }

    public void setDiscount_in_perc(double discount_in_perc) {
        this.discount_in_perc = discount_in_perc;
    }

    /**
     * Writes all seven fields; a null start or end date is put as a null column value.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("customer_id", customer_id);
        contentValues.put("customer_delivery_in_cur", delivery_charge_in_cur);
        contentValues.put("customer_delivery_in_perc", delivery_charge_in_perc);
        contentValues.put("customer_discount_in_cur", discount_in_cur);
        contentValues.put("customer_discount_in_perc", discount_in_perc);

        contentValues.put("customer_start_date", start_date);
        contentValues.put("customer_end_date", end_date);

        // Both timestamps come from two separate Utility.getCurrentDateTime calls, so every call
        // of this method stamps the values with the time it runs.
        contentValues.put("customer_create_timestamp", Utility.getCurrentDateTime());
        contentValues.put("customer_upd_timestamp", Utility.getCurrentDateTime());

        return contentValues;
    }
}
