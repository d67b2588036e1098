package com.cyrovia.cyrovia.model;

import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Customers due for a follow-up in the asked range; each row carries follow_up_date.
 */
public class SummaryDetailResponseFollow {

    @SerializedName("summary_detail")
    @Expose
    private List<SummaryDetail> summaryDetail;

    public List<SummaryDetail> getSummaryDetail() {
        return summaryDetail;
    }
}
