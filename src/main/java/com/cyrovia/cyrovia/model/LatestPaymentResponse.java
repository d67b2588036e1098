/*
 * Gson maps a latest-payment reply onto three read-only fields: a status code, a message and a
 * nested PaymentDisplay object, with getters and no setters.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatestPaymentResponse {

    /**
     * Primitive, so a missing key reads as 0.
     */
    @SerializedName("status_code")
    @Expose
    private int statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("payment_display")
    @Expose
    private PaymentDisplay paymentDisplay;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public PaymentDisplay getPaymentDisplay() {
        return paymentDisplay;
    }
}
