package com.cyrovia.cyrovia.model.AgentPermissions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Agent permissions: all that exist, or those granted to the signed-in agent, by endpoint.
 */
public class GetAllResponse {

    @SerializedName("data")
    @Expose
    private List<DataItem> data;

    public List<DataItem> getData() {
        return data;
    }
}
