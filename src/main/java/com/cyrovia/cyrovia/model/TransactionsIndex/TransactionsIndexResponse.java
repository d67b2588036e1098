/*
 * Gson maps one page of the transactions list reply into this object: the page's Transactions, the
 * received and transferred totals, the last page number and a server message.
 */
package com.cyrovia.cyrovia.model.TransactionsIndex;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionsIndexResponse {

    @SerializedName("data")
    private List<Transactions> data;

    @SerializedName("total_recieved")
    private Double totalRecieved;

    @SerializedName("total_transferred")
    private Double totalTransferred;

    /**
     * A missing last_page key leaves 0. A missing total key leaves the Double totals null.
     */
    @SerializedName("last_page")
    private int lastPage;

    @SerializedName("message")
    private String message;

    public List<Transactions> getData() {
        return data;
    }

    public Double getTotalRecieved() {
        return totalRecieved;
    }

    public Double getTotalTransferred() {
        return totalTransferred;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getMessage() {
        return message;
    }
}
