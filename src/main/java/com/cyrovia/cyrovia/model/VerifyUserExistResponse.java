package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of /api/auth/verify-user-exist for one mobile number. user_exist is true for an account
 * that can log in; for a new number user_id is the id that CompleteProfileActivity sends back as
 * user_id.
 */
public class VerifyUserExistResponse {

    @SerializedName("status_code")
    @Expose
    private int statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("user_exist")
    @Expose
    private boolean userExist;
    @SerializedName("user_id")
    @Expose
    private int userId;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isUserExist() {
        return userExist;
    }

    public int getUserId() {
        return userId;
    }
}
