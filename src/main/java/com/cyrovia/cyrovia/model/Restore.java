/*
 * Reads the status_code integer from a Gson-parsed reply into statusCode. The field is an Integer,
 * so it stays null when the key is absent, not 0.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Restore {

    @SerializedName("status_code")
    @Expose
    private Integer statusCode;

    @SerializedName("message")
    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

}
