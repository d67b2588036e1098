package com.cyrovia.cyrovia.model;

/**
 * Body of the password login (/api/auth/login). device_id is the ANDROID_ID and fb_token the stored
 * Firebase token, the same pair the logout call sends.
 */
public class LoginRequest {
    private String mobile;
    private String password;
    private String device_id;
    private String fb_token;

    public LoginRequest(String mobile, String password, String device_id, String fb_token) {
        this.mobile = mobile;
        this.password = password;
        this.device_id = device_id;
        this.fb_token = fb_token;
    }
}
