package com.cyrovia.cyrovia.model.AgentActivity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the agent activity log call: the entries, newest first.
 */
public class AgentActivityResponse {

    @SerializedName("data")
    @Expose
    private List<AgentActivity> data;

    public List<AgentActivity> getData() {
        return data;
    }
}
