package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Outstanding-balance report: one row per customer. Callers use the rows only when status_code
 * is 1.
 */
public class SummaryDetailOutstandingResponse {

    @SerializedName("status_code")
    @Expose
    private int statusCode;
    @SerializedName("summary_detail")
    @Expose
    private List<SummaryDetailItem> summaryDetail;

    public int getStatusCode() {
        return statusCode;
    }

    public List<SummaryDetailItem> getSummaryDetail() {
        return summaryDetail;
    }
}
