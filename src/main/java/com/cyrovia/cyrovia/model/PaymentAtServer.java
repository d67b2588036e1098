/*
 * Moves a payment row between a local database and a server form: fromCursor reads one row by
 * column name, and getContentValues writes the values back as ContentValues tagged with
 * Utility.SERVER as addition_source.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class PaymentAtServer implements Serializable {
    /**
     * Read from and written to the _id column, so it serves as the row key in both directions.
     */
    private int local_id;
    private int customer_id;
    private double payment_amount;
    private String payment_mode;
    private String record_timestamp;
    private String source_name;
    private double paid_amount;
    private double discount_amount;
    private String image_url;
    private String comment;

    public int getLocal_id() {
        return local_id;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public PaymentAtServer(int customer_id, double payment_amount, String payment_mode, String record_timestamp, String source_name, double paid_amount, double discount_amount, String image_url, String comment, int local_id) {
        this.customer_id = customer_id;
        this.payment_amount = payment_amount;
        this.payment_mode = payment_mode;
        this.record_timestamp = record_timestamp;
        this.source_name = source_name;
        this.paid_amount = paid_amount;
        this.discount_amount = discount_amount;
        this.image_url=image_url;
        this.comment=comment;
        this.local_id=local_id;

    }

    public PaymentAtServer() {
    }

    /**
     * The cursor must already sit on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * if any of the nine named columns is missing.
     */
    public static PaymentAtServer fromCursor(Cursor cursor){

        String Date= cursor.getString(cursor.getColumnIndexOrThrow("record_timestamp"));

        int cust_local_id   = cursor.getInt(cursor.getColumnIndexOrThrow("customer_id"));
        // The local named server_id holds the _id column and goes in as the constructor's last
        // argument, local_id.
        int server_id   = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));


        double amount= cursor.getDouble(cursor.getColumnIndexOrThrow("payment_amount"));
            String type= cursor.getString(cursor.getColumnIndexOrThrow("mode"));
               double paid_amount= cursor.getDouble(cursor.getColumnIndexOrThrow("paid_amount"));
        double commison= cursor.getDouble(cursor.getColumnIndexOrThrow("discount"));

             String   image_url=cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
            String  comment2=cursor.getString(cursor.getColumnIndexOrThrow("comment"));

           // No column supplies source_name, so it is set to an empty string, and a row read here
           // and written back stores "" in source_name.
           return new PaymentAtServer(cust_local_id,amount,type,Date,"",paid_amount,commison,image_url,comment2, server_id);



    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }


    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // Column names mirror fromCursor: payment_mode goes to mode and discount_amount goes to
        // discount. addition_source and source_name are written here but never read by fromCursor.
        cv.put("_id",local_id);

        cv.put("customer_id",customer_id);
        cv.put("payment_amount",payment_amount);
        cv.put("mode",payment_mode);
        cv.put("record_timestamp",record_timestamp);
        cv.put("addition_source", Utility.SERVER);
        cv.put("source_name", source_name);
        cv.put("paid_amount", paid_amount);
        cv.put("discount", discount_amount);
        cv.put("comment", comment);
        cv.put("image_url", image_url);
        return cv;
    }

}
