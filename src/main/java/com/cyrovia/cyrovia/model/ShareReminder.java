/*
 * Records one bill-share event for a customer: a share type, a channel and a timestamp. fromCursor
 * reads it from a local row and getContentValues writes it back. Field names differ from column
 * names, so both methods translate: customer_id is cid, share_bill_id is share_bill_type and
 * channel_id is channel_type.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ShareReminder {
    private int customer_id;
    private int share_bill_id;
    private int channel_id;
    private String event_timestamp;

    public ShareReminder(int customer_id, int share_bill_id, int channel_id, String event_timestamp) {
        this.customer_id = customer_id;
        this.share_bill_id = share_bill_id;
        this.channel_id = channel_id;
        this.event_timestamp = event_timestamp;
    }

    /**
     * The cursor must sit on a row with all four columns. event_timestamp is kept as the stored
     * text, with no parsing or checking.
     */
    public static ShareReminder fromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("cid"));
        int shareBillId = cursor.getInt(cursor.getColumnIndex("share_bill_type"));
        int channelId= cursor.getInt(cursor.getColumnIndex("channel_type"));
        String eventTimestamp = cursor.getString(cursor.getColumnIndex("event_timestamp"));

        return new ShareReminder(id, shareBillId, channelId, eventTimestamp);
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public int getShare_bill_id() {
        return share_bill_id;
    }

    public void setShare_bill_id(int share_bill_id) {
        this.share_bill_id = share_bill_id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getEvent_timestamp() {
        return event_timestamp;
    }

    public void setEvent_timestamp(String event_timestamp) {
        this.event_timestamp = event_timestamp;
    }

    /**
     * Uses the same column keys that fromCursor reads, so a reminder written here and read back
     * keeps all four values unchanged.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("cid", customer_id);
        contentValues.put("channel_type", channel_id);
        contentValues.put("share_bill_type", share_bill_id);
        contentValues.put("event_timestamp", event_timestamp);

        return contentValues;
    }
}
