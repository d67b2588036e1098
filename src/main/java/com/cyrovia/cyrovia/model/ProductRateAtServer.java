/*
 * Carries one product rate, meaning a product, a frequency, an amount, a bill type and a start and
 * end date, as received. getContentValues turns it into a local table row. The no-arg constructor
 * leaves every field at 0 or null.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class ProductRateAtServer implements Serializable{

    private int product_id;
    private int frequency_id;
    private double rate;
    private String rate_start_date;
    private String rate_end_date;
    private int product_bill_type_id;

    public ProductRateAtServer() {
    }

    public ProductRateAtServer(int product_id, int frequency_id, double rate, String rate_start_date, String rate_end_date, int product_bill_type_id) {
        this.product_id = product_id;
        this.frequency_id = frequency_id;
        this.rate = rate;
        this.rate_start_date = rate_start_date;
        this.rate_end_date = rate_end_date;
        this.product_bill_type_id = product_bill_type_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("product_id", product_id);
        cv.put("frequency_id", frequency_id);
        // The field is called rate, but the column key is rate_amount, and
        // ProductRateInsertRequest.fromCursor reads the rate back from that same key.
        cv.put("rate_amount", rate);
        cv.put("product_bill_type_id", product_bill_type_id);
        cv.put("start_date", rate_start_date);
        cv.put("end_date", rate_end_date);
        // Both timestamps come from Utility.getCurrentDateTime at the moment this method runs, not
        // from the server data, so each call stamps the row anew.
        cv.put("create_timestamp",Utility.getCurrentDateTime());
        cv.put("upd_timestamp",Utility.getCurrentDateTime());

        return cv;
    }

    public int getProduct_bill_type_id() {
        return product_bill_type_id;
    }

    public void setProduct_bill_type_id(int product_bill_type_id) {
        this.product_bill_type_id = product_bill_type_id;
    }

    public int getFrequency_id() {
        return frequency_id;

    }

}
