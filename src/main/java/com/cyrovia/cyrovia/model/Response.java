/*
 * Gson maps a status code and a message into read-only fields.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result part of a renewal reply; status_code 1 means success.
 */
public class Response {

    /**
     * Primitive int, so a reply without status_code reads 0 and counts as failure.
     */
    @SerializedName("status_code")
    @Expose
    private int statusCode;
    @SerializedName("message")
    @Expose
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
