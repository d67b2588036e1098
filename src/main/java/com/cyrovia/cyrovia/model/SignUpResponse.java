/*
 * Holds an integer did and a string token, read through getters only.
 */
package com.cyrovia.cyrovia.model;

public class SignUpResponse {
    private int did;
    private String token;

    public int getDid() {
        return did;
    }

    public String getToken() {
        return token;
    }
}
