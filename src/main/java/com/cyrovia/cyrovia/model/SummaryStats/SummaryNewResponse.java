package com.cyrovia.cyrovia.model.SummaryStats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Dashboard summary cards, in the order the server sends them.
 */
public class SummaryNewResponse {

    @SerializedName("data")
    @Expose
    private List<DataItem> data;

    public List<DataItem> getData() {
        return data;
    }
}
