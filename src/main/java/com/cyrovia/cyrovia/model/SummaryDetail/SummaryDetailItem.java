package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One customer of the outstanding-balance report. id is the customer's server id.
 */
public class SummaryDetailItem {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("balance_amount")
    @Expose
    private double balanceAmount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }
}
