package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A customer's status (1 active, 0 stopped) from a date. Also carries the current status from
 * CustomerStatusFragment to its host, where cid is the local customer id.
 */
public class CustomerStatusUpdateRequest {

    @SerializedName("customer_id")
    @Expose
    private int cid;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("date")
    @Expose
    private String date;

    public CustomerStatusUpdateRequest() {
    }

    public CustomerStatusUpdateRequest(int cid, int status, String date) {
        this.cid = cid;
        this.status = status;
        this.date = date;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
