/*
 * Gson fills server_time from the JSON reply. The value is kept as a raw string and is not parsed
 * here.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server date-time reply.
 */
public class UserPlan {

    @SerializedName("server_time")
    @Expose
    private String server_time;

    public String getServer_time() {
        return server_time;
    }
}
