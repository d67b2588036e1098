/*
 * Set-only request body holding one int, sent as customer_id, which is 0 if never set.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentLink {

    @SerializedName("customer_id")
    @Expose
    private int customer_id;

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }
}
