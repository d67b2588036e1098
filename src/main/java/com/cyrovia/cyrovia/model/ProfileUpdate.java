/*
 * Pairs a username with a signature text, both set once in the constructor and only read
 * afterwards.
 */
package com.cyrovia.cyrovia.model;

public class ProfileUpdate {

    private String username;
    private String signature_text;

    public ProfileUpdate(String username, String signature_text) {
        this.username = username;
        this.signature_text = signature_text;
    }

    public String getUsername() {
        return username;
    }

    public String getSignature_text() {
        return signature_text;
    }

}
