/*
 * Builds a delete request body: the customer's id and the ItemsItem entries to remove, set through
 * setters because the class has no constructor arguments or getters.
 */
package com.cyrovia.cyrovia.model.DeleteBillRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteBillRequest {

    @SerializedName("customer_id")
    @Expose
    private int customerId;
    @SerializedName("items")
    @Expose
    private List<ItemsItem> items;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setItems(List<ItemsItem> items) {
        this.items = items;
    }
}
