/*
 * Set-only request body: each setter writes one private field, and Gson builds the JSON from those
 * fields.
 */
package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request for one agent's or supervisor's collection summary. date_range, area and payment_mode
 * stay null until set, and Gson leaves null fields out of the JSON.
 */
public class AgentSummaryDetailRequest {

    /**
     * user_id and parent_id are primitive ints, so they are always in the JSON, as 0 when unset,
     * unlike the nullable filters below.
     */
    @SerializedName("user_id")
    @Expose
    private int user_id;
    @SerializedName("parent_id")
    @Expose
    private int parent_id;
    /**
     * from_date and to_date are plain strings with no format check here.
     */
    @SerializedName("from_date")
    @Expose
    private String from_date;
    @SerializedName("to_date")
    @Expose
    private String to_date;
    @SerializedName("date_range")
    @Expose
    private String date_range;
    @SerializedName("area")
    @Expose
    private String area;
    @SerializedName("payment_mode")
    @Expose
    private Integer payment_mode;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public void setDate_range(String date_range) {
        this.date_range = date_range;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Takes an int but stores an Integer, so once set, payment_mode cannot go back to null and
     * leave the JSON again.
     */
    public void setPayment_mode(int payment_mode) {
        this.payment_mode = payment_mode;
    }
}
