package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request for one summary report. Serializable because it travels to DownloadService as the
 * "request_summary" extra. The optional filters (date_range, source_id, area, payment_mode) stay
 * null until set, and Gson leaves null fields out of the JSON.
 */
public class SummaryDetailRequest implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("from_date")
    @Expose
    private String fromDate;
    @SerializedName("to_date")
    @Expose
    private String toDate;
    @SerializedName("download")
    @Expose
    private int download;
    @SerializedName("date_range")
    @Expose
    private String date_range;
    @SerializedName("source_id")
    @Expose
    private String source_id;
    @SerializedName("area")
    @Expose
    private String area;
    @SerializedName("payment_mode")
    @Expose
    private Integer payment_mode;

    public void setId(int id) {
        this.id = id;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setDate_range(String date_range) {
        this.date_range = date_range;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPayment_mode(int payment_mode) {
        this.payment_mode = payment_mode;
    }
}
