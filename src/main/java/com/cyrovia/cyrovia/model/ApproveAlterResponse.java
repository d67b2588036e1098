/*
 * Carries a request_id and an untyped data list for Gson; the class has setters but no getters, so
 * its values are written and never read back through it.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApproveAlterResponse {

    @SerializedName("request_id")
    @Expose
    private int requestId;
    @SerializedName("data")
    @Expose
    private List<?> data;

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
