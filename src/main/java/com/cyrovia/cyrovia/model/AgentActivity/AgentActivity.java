package com.cyrovia.cyrovia.model.AgentActivity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of an agent's activity log. type 1 to 6 picks the entry's icon.
 */
public class AgentActivity {

    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("record_timestamp")
    @Expose
    private String recordTimestamp;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getRecordTimestamp() {
        return recordTimestamp;
    }
}
