/*
 * Gson fills the four annotated fields from one notification, while showTime and header are set
 * only through setters on the device. Of the mapped fields only record_timestamp has a setter, so
 * it can be rewritten after parsing.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification from the server, or a date header row (header true, showTime the date label)
 * added by the list.
 */
public class NotificationAtServer {

    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Primitive, so a missing type reads 0.
     */
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("record_timestamp")
    @Expose
    private String record_timestamp;
    /**
     * Unannotated; a header row built on the device sets only these two fields, leaving the mapped
     * strings null and type at 0.
     */
    private String showTime;
    private boolean header;

    public String getCreated_at() {
        return created_at;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public String getRecord_timestamp() {
        return record_timestamp;
    }

    public void setRecord_timestamp(String record_timestamp) {
        this.record_timestamp = record_timestamp;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
