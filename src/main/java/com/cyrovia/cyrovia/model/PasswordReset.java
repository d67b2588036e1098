package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request to set a new password for a mobile number, proven by the OTP sent to it.
 */
public class PasswordReset {

    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("otp")
    @Expose
    private String otp;
    @SerializedName("password")
    @Expose
    private String password;

    public PasswordReset(String mobile, String otp, String password) {
        this.mobile = mobile;
        this.otp = otp;
        this.password = password;
    }
}
