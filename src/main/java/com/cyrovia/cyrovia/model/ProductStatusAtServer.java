/*
 * Holds one product's active_yn value and its date range as received, and maps them to
 * ContentValues for a local row. The only constructor takes all four values, so no instance exists
 * with fields left unset by construction.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class ProductStatusAtServer implements Serializable {

    private int product_id;
    private String start_date;
    private String end_date;
    private int active_yn;

    public ProductStatusAtServer(int product_id, String start_date, String end_date, int active_yn) {
        this.product_id = product_id;
        this.start_date = start_date;
        this.end_date = end_date;
        this.active_yn = active_yn;
    }

    @Override
    public String toString() {
        return "ProductStatusAtServer{" +
                "product_id=" + product_id +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", active_yn=" + active_yn +
                '}';
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    /**
     * Column keys are the field names. create_timestamp and upd_timestamp are both filled from
     * Utility.getCurrentDateTime when this runs, not from server values.
     */
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("product_id", product_id);
        cv.put("active_yn", active_yn);
        cv.put("start_date", start_date);
        cv.put("end_date", end_date);
        cv.put("create_timestamp",Utility.getCurrentDateTime());
        cv.put("upd_timestamp",Utility.getCurrentDateTime());

        return cv;
    }
}
