package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Rows of a summary report. Callers use the rows only when status_code is 1.
 */
public class SummaryDetailResponse {

    @SerializedName("status_code")
    @Expose
    private int statusCode;
    @SerializedName("summary_detail")
    @Expose
    private List<SummaryDetail> summaryDetail;

    public int getStatusCode() {
        return statusCode;
    }

    public List<SummaryDetail> getSummaryDetail() {
        return summaryDetail;
    }
}
