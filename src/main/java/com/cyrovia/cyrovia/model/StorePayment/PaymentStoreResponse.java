/*
 * Gson maps a status code and a list of DataItem; the fields carry @SerializedName but no @Expose.
 */
package com.cyrovia.cyrovia.model.StorePayment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentStoreResponse {

    @SerializedName("status_code")
    private int statusCode;

    @SerializedName("data")
    private List<DataItem> data;

    public int getStatusCode() {
        return statusCode;
    }

    public List<DataItem> getData() {
        return data;
    }
}
