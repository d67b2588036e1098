/*
 * Holds one customer's delivery-charge and discount amounts, together with the customer id and a
 * start date. fromCursor builds an instance from a database row, and getContentValues turns it
 * back into column values. isequal compares its four amounts with a CustomerExtrasAtServer, and
 * checkAllZero reports whether every amount is zero. The amount column names are shared by
 * fromCursor, getContentValues and CustomerExtrasAtServer, so renaming one means renaming it in
 * all three places.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class CustomerExtraInsertRequest implements Serializable {
    private int customer_id;
    /**
     * start_date and end_date start at Utility.LOW_DATE and Utility.HIGH_DATE; the private
     * constructor and setDate replace only start_date, so end_date keeps its HIGH_DATE value.
     */
    private String start_date = Utility.LOW_DATE;
    private String end_date= Utility.HIGH_DATE;

    /**
     * The four amounts default to 0.0 and are read and written under the customer_delivery_* and
     * customer_discount_* columns.
     */
    private double delivery_charge_in_cur;
    private double delivery_charge_in_perc;
    private double customer_discount_in_cur;
    private double customer_discount_in_perc;

    public CustomerExtraInsertRequest() {

    }

    private CustomerExtraInsertRequest(int customer_id, String start_date, double delivery_charge_in_cur, double delivery_charge_in_perc, double customer_discount_in_cur, double customer_discount_in_perc) {
        this.customer_id = customer_id;
        this.start_date = start_date;
        this.delivery_charge_in_cur = delivery_charge_in_cur;
        this.delivery_charge_in_perc = delivery_charge_in_perc;
        this.customer_discount_in_cur = customer_discount_in_cur;
        this.customer_discount_in_perc = customer_discount_in_perc;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor to a row
     * first. The customer_start_date column becomes start_date, while end_date keeps its HIGH_DATE
     * initializer because field initializers still run before the private constructor.
     */
    public static CustomerExtraInsertRequest fromCursor(Cursor cursor) {
        int customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
        String start_date = cursor.getString(cursor.getColumnIndex("customer_start_date"));
        double delivery_charge_in_cur = cursor.getDouble(cursor.getColumnIndex("customer_delivery_in_cur"));
        double delivery_charge_in_perc = cursor.getDouble(cursor.getColumnIndex("customer_delivery_in_perc"));
        double customer_discount_in_cur = cursor.getDouble(cursor.getColumnIndex("customer_discount_in_cur"));
        double customer_discount_in_perc = cursor.getDouble(cursor.getColumnIndex("customer_discount_in_perc"));

        return new CustomerExtraInsertRequest(customer_id, start_date, delivery_charge_in_cur, delivery_charge_in_perc, customer_discount_in_cur, customer_discount_in_perc);
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }


    public String getDate() {
        return start_date;
    }

    public void setDate(String date) {
        this.start_date = date;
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

    public double getCustomer_discount_in_cur() {
        return customer_discount_in_cur;
    }

    public void setCustomer_discount_in_cur(double customer_discount_in_cur) {
        this.customer_discount_in_cur = customer_discount_in_cur;
    }

    public double getCustomer_discount_in_perc() {
        return customer_discount_in_perc;
    }

    public void setCustomer_discount_in_perc(double customer_discount_in_perc) {
        this.customer_discount_in_perc = customer_discount_in_perc;
    }

    /**
     * Compares only the four amounts, using exact double equality, and ignores the customer id and
     * dates; 5.0 against 5.0 matches, but 5.0 against 5.0000001 does not. The two discount fields
     * are paired with getDiscount_in_cur and getDiscount_in_perc on the server object.
     */
    public boolean isequal(CustomerExtrasAtServer atServer) {

        return this.delivery_charge_in_cur == atServer.getDelivery_charge_in_cur() &&
                this.delivery_charge_in_perc == atServer.getDelivery_charge_in_perc() &&
                this.customer_discount_in_cur == atServer.getDiscount_in_cur() &&
                this.customer_discount_in_perc == atServer.getDiscount_in_perc();
    }

    /**
     * Fills five columns, the id and the four amounts, under the same names fromCursor reads;
     * neither date is put.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("customer_id", customer_id);
        contentValues.put("customer_delivery_in_cur", delivery_charge_in_cur);
        contentValues.put("customer_delivery_in_perc", delivery_charge_in_perc);
        contentValues.put("customer_discount_in_cur", customer_discount_in_cur);
        contentValues.put("customer_discount_in_perc", customer_discount_in_perc);

        return contentValues;
    }

    /**
     * True only when all four amounts are exactly zero, whatever the id or dates; -0.0 also
     * counts, because == treats it as equal to 0.
     */
    public boolean checkAllZero() {

        return this.delivery_charge_in_cur == 0 &&
                this.delivery_charge_in_perc == 0 &&
                this.customer_discount_in_cur == 0 &&
                this.customer_discount_in_perc == 0;

    }
}
