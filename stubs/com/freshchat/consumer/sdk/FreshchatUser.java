/*
 * A plain stand-in for the Freshchat SDK's user (com.freshchat.consumer.sdk), which is not served
 * by any registry. It only holds the values it is given.
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String restoreId;
    private String firstName;
    private String phoneCountryCode;
    private String phone;

    public String getRestoreId() {
        return restoreId;
    }

    void setRestoreId(String restoreId) {
        this.restoreId = restoreId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
    }
}
