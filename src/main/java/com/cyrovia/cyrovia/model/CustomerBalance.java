/*
 * Holds one balance transaction for a customer: its type, amount, timestamp, the balance before
 * and after it, and the customer it belongs to. getContentValues maps these to database columns,
 * renaming id to server_balance_id, tagging the row as coming from the server and stamping create
 * and update times with the current time. isChecked is held only in memory and is not written to
 * the database.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class CustomerBalance implements Serializable {
    /**
     * The server's id for this balance entry; it is stored in the server_balance_id column, not as
     * the local row key.
     */
    private int id;
    private int txn_type_id;
    private double txn_amount;
    private String txn_timestamp;
    private int txn_id;
    private String txn_name;
    private double previous_balance;
    private double current_balance;
    private int customer_id;

    /**
     * Starts false and is never written by getContentValues. Because the field is not transient,
     * it is still carried along when the object is serialized.
     */
    private boolean isChecked = false;
    public boolean isChecked() {
        return isChecked;
    }
    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTxn_type_id() {
        return txn_type_id;
    }

    public void setTxn_type_id(int txn_type_id) {
        this.txn_type_id = txn_type_id;
    }

    public double getTxn_amount() {
        return txn_amount;
    }

    public void setTxn_amount(double txn_amount) {
        this.txn_amount = txn_amount;
    }

    public String getTxn_timestamp() {
        return txn_timestamp;
    }

    public void setTxn_timestamp(String txn_timestamp) {
        this.txn_timestamp = txn_timestamp;
    }

    public int getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(int txn_id) {
        this.txn_id = txn_id;
    }

    public String getTxn_name() {
        return txn_name;
    }

    public void setTxn_name(String txn_name) {
        this.txn_name = txn_name;
    }

    public double getPrevious_balance() {
        return previous_balance;
    }

    public void setPrevious_balance(double previous_balance) {
        this.previous_balance = previous_balance;
    }

    public double getCurrent_balance() {
        return current_balance;
    }

    public void setCurrent_balance(double current_balance) {
        this.current_balance = current_balance;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }


    /**
     * Unlike the customer mapping, this changes no field. Both timestamps are set to the current
     * time on every call, so using these values for an update also overwrites create_timestamp.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("server_balance_id", this.id);
        values.put("customer_id", this.customer_id);
        values.put("txn_type_id", this.txn_type_id);
        values.put("txn_amount", this.txn_amount);
        values.put("txn_timestamp", this.txn_timestamp);
        values.put("txn_id", this.txn_id);
        values.put("txn_name", this.txn_name);
        values.put("previous_balance", this.previous_balance);
        values.put("current_balance", this.current_balance);
        values.put("addition_source", Utility.SERVER);
        values.put("create_timestamp", Utility.getCurrentDateTime());
        values.put("upd_timestamp", Utility.getCurrentDateTime());
        return values;
    }
}
