package com.cyrovia.cyrovia.model.AgentActivity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request for an agent's activity log between two dates ("yyyy-MM-dd"). Serializable because it
 * travels to DownloadService as the "request" extra, which sets download to 1 to ask for the file.
 */
public class AgentActivityRequest implements Serializable {

    @SerializedName("user_id")
    @Expose
    private int user_id;
    @SerializedName("from_date")
    @Expose
    private String from_date;
    @SerializedName("to_date")
    @Expose
    private String to_date;
    @SerializedName("download")
    @Expose
    private int download;

    public AgentActivityRequest(int user_id, String from_date, String to_date) {
        this.user_id = user_id;
        this.from_date = from_date;
        this.to_date = to_date;
    }

    public void setDownload(int download) {
        this.download = download;
    }
}
