/*
 * Describes a product rate to send out, built by hand or from a local row through fromCursor. The
 * start date defaults to Utility.LOW_DATE and the end date to Utility.HIGH_DATE. The constructors
 * and setDate replace only the start date, and no member of the class changes the end date, so it
 * keeps HIGH_DATE.
 */
package com.cyrovia.cyrovia.model;

import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class ProductRateInsertRequest implements Serializable {

    private int product_id;
    private int frequency_id;
    private double rate;
    private  String rate_start_date= Utility.LOW_DATE;
    private  String rate_end_date= Utility.HIGH_DATE;
    private int product_bill_type_id;

    public ProductRateInsertRequest() {
    }

    /**
     * Leaves product_bill_type_id at 0. Use the five-argument constructor when the bill type is
     * known.
     */
    public ProductRateInsertRequest(int product_id, int frequency_id, double rate, String date) {
        this.product_id = product_id;
        this.frequency_id = frequency_id;
        this.rate = rate;
        this.rate_start_date = date;
    }

    public ProductRateInsertRequest(int product_id, int frequency_id, double rate, String date, int product_bill_type_id) {
        this.product_id = product_id;
        this.frequency_id = frequency_id;
        this.rate = rate;
        this.rate_start_date = date;
        this.product_bill_type_id = product_bill_type_id;
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row that has
     * all five columns. The keys match those written by ProductRateAtServer.getContentValues,
     * including rate_amount for the rate. The end_date column is not read, so the result keeps
     * HIGH_DATE as its end date.
     */
    public static ProductRateInsertRequest fromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("product_id"));
        String date = cursor.getString(cursor.getColumnIndex("start_date"));
        int frequency = cursor.getInt(cursor.getColumnIndex("frequency_id"));
        int product_bill_type_id = cursor.getInt(cursor.getColumnIndex("product_bill_type_id"));
        double rate = cursor.getDouble(cursor.getColumnIndex("rate_amount"));
       return new ProductRateInsertRequest(id, frequency, rate, date, product_bill_type_id);
    }

    public int getProduct_bill_type_id() {
        return product_bill_type_id;
    }

    public void setProduct_bill_type_id(int product_bill_type_id) {
        this.product_bill_type_id = product_bill_type_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getFrequency_id() {
        return frequency_id;
    }

    public void setFrequency_id(int frequency_id) {
        this.frequency_id = frequency_id;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * getDate and setDate work on the start date only, and there is no accessor for the end date.
     */
    public String getDate() {
        return rate_start_date;
    }

    public void setDate(String date) {
        this.rate_start_date = date;
    }

    /**
     * The end date is left out of this text.
     */
    @Override
    public String toString() {
        return "ProductRateInsertRequest{" +
                "product_id=" + product_id +
                ", frequency_id=" + frequency_id +
                ", rate=" + rate +
                ", product_bill_type_id=" + product_bill_type_id +
                ", date='" + rate_start_date + '\'' +
                '}';
    }
}
