/*
 * Gson fills two lists from one reply, agents under data and supervisors under data1, each mapped
 * into its own model class from the ManageAgent package; a missing key leaves that list null.
 */
package com.cyrovia.cyrovia.model;

import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.ManageAgent.SupervisorModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The account's collection agents (data) and supervisors (data1).
 */
public class GetAgentResponse {

    @SerializedName("data")
    @Expose
    private List<AgentModel> data;
    @SerializedName("data1")
    @Expose
    private List<SupervisorModel> data1;

    public List<AgentModel> getData() {
        return data;
    }

    public List<SupervisorModel> getData1() {
        return data1;
    }
}
