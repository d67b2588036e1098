/*
 * Maps one balance transaction between a database row and an object. fromCursor reads the named
 * columns into the private constructor, and getContentValues writes the same six columns back, so
 * a round trip keeps every field. Three fields use other column names: description is stored as
 * "comment", txn_amount as "payment_amount" and txn_type_id as "type". The class is Serializable,
 * so an instance can be passed on as a whole.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ShopBalanceAtServer implements Serializable {

    private int customer_id;
    private String record_timestamp;
    private double txn_amount;
    private int txn_type_id;
    private String description;
    private String date;

    /**
     * Private, so callers get instances from fromCursor. The parameter order is timestamp, then
     * description, then date, and all three are Strings.
     */
    private ShopBalanceAtServer(int customer_id,
                                double txn_amount,
                                int txn_type_id,
                                String timeStamp,
                                String description,
                                String date) {
        this.customer_id = customer_id;
        this.txn_amount = txn_amount;
        this.txn_type_id = txn_type_id;
        this.record_timestamp = timeStamp;
        this.description = description;
        this.date = date;
    }

    public static ShopBalanceAtServer fromCursor(Cursor cursor) {

        // The cursor must already sit on a row, and that row must hold every column named here.
        // getColumnIndex returns -1 for a missing name, and reading at -1 fails. Only the current
        // row is read, and the cursor is not moved.
        String timestamp = cursor.getString(cursor.getColumnIndex("record_timestamp"));
        String description = cursor.getString(cursor.getColumnIndex("comment"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        int customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
        double txn_amount = cursor.getDouble(cursor.getColumnIndex("payment_amount"));
        int txn_type_id = cursor.getInt(cursor.getColumnIndex("type"));

        // Arguments must follow the constructor's order. timestamp, description and date are all
        // Strings, so a swap among them would still compile.
        return new ShopBalanceAtServer(customer_id,
                txn_amount,
                txn_type_id,
                timestamp,
                description,
                date
        );
    }

    public double getTxn_amount() {
        return txn_amount;
    }

    public void setTxn_amount(double txn_amount) {
        this.txn_amount = txn_amount;
    }

    public int getTxn_type_id() {
        return txn_type_id;
    }

    public void setTxn_type_id(int txn_type_id) {
        this.txn_type_id = txn_type_id;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public String getRecord_timestamp() {
        return record_timestamp;
    }

    public void setRecord_timestamp(String record_timestamp) {
        this.record_timestamp = record_timestamp;
    }

    /**
     * The keys are the same columns fromCursor reads, so an object written here and read back
     * gives the same values.
     */
    public ContentValues getContentValues() {
        ContentValues ContentValues = new ContentValues();
        ContentValues.put("customer_id", customer_id);
        ContentValues.put("payment_amount", txn_amount);
        ContentValues.put("type", txn_type_id);
        ContentValues.put("record_timestamp", record_timestamp);
        ContentValues.put("comment", description);
        ContentValues.put("date", date);
        return ContentValues;
    }
}
