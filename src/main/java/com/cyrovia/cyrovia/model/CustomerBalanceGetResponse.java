/*
 * One page of customer balances plus current_page and last_page, which together tell whether more
 * pages follow: current_page 2 with last_page 5 leaves pages 3 to 5.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerBalanceGetResponse {

    @SerializedName("balances")
    @Expose
    private ArrayList<CustomerBalance> balances;
    @SerializedName("last_page")
    @Expose
    private int last_page;
    @SerializedName("current_page")
    @Expose
    private int current_page;

    public ArrayList<CustomerBalance> getBalances() {
        return balances;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getCurrent_page() {
        return current_page;
    }
}
