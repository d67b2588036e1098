/*
 * Set-only request body with two strings; with no getters, only reflection such as Gson reads
 * them.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Date range of the follow-up customers report.
 */
public class SummaryDetailRequestFollow {

    /**
     * Each is null until set; nothing here checks the format or that start precedes end.
     */
    @SerializedName("start_date")
    @Expose
    private String start_date;
    @SerializedName("end_date")
    @Expose
    private String end_date;

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
