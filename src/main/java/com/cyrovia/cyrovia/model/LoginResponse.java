/*
 * Gson fills every field of this read-only account reply by its JSON key, and with getters and no
 * setters the values stay as parsed. The getter names follow the snake_case keys, as in
 * getRole_name for role_name. The integer fields (status_code, did, billing_type_flag,
 * grace_period) are primitives and read 0 when a key is missing, while the text fields read null.
 * So callers that test status_code against 1 also treat a missing code as failure.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of login, sign-up, complete-profile, role switch and company switch. status_code 1 (or
 * any non-zero code after complete-profile) means the token and the account fields are set.
 */
public class LoginResponse {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * Kept as an int while parent_id below is a String, so the two ids cannot be compared without
     * converting one.
     */
    @SerializedName("did")
    @Expose
    private int did;
    @SerializedName("mobileNo")
    @Expose
    private String mobileNo;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("signature_text")
    @Expose
    private String signature_text;
    /**
     * paytm, vpa and earnings are strings as sent; earnings is not a number here, so any sum needs
     * parsing first.
     */
    @SerializedName("paytm")
    @Expose
    private String paytm;
    @SerializedName("vpa")
    @Expose
    private String vpa;
    @SerializedName("earnings")
    @Expose
    private String earnings;
    @SerializedName("role_name")
    @Expose
    private String role_name;
    @SerializedName("parent_role")
    @Expose
    private String parent_role;
    @SerializedName("parent_id")
    @Expose
    private String parent_id;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Bank details pass through unchanged as strings; bank_acc_no as a String keeps any leading
     * zeros that an int would drop.
     */
    @SerializedName("bank_acc_name")
    @Expose
    private String bank_acc_name;
    @SerializedName("bank_acc_no")
    @Expose
    private String bank_acc_no;
    @SerializedName("bank_ifsc")
    @Expose
    private String bank_ifsc;
    /**
     * Primitive int: a reply without billing_type_flag leaves 0, the same value as an explicit 0.
     */
    @SerializedName("billing_type_flag")
    @Expose
    private int billing_type_flag;
    @SerializedName("referral_code")
    @Expose
    private String referral_code;
    @SerializedName("country_code")
    @Expose
    private String country_code;
    /**
     * The three currency fields are strings; currency_position arrives as text, not an enum, so no
     * value is rejected here.
     */
    @SerializedName("currency_name")
    @Expose
    private String currency_name;
    @SerializedName("currency_symbol")
    @Expose
    private String currency_symbol;
    @SerializedName("currency_position")
    @Expose
    private String currency_position;
    @SerializedName("message_name")
    @Expose
    private String message_name;
    @SerializedName("message_number")
    @Expose
    private String message_number;
    /**
     * plan_end_date stays a raw string; no date parsing happens in this class, so a bad format
     * only fails where it is parsed.
     */
    @SerializedName("plan_end_date")
    @Expose
    private String plan_end_date;
    /**
     * A missing grace_period reads as 0, not null.
     */
    @SerializedName("grace_period")
    @Expose
    private int grace_period;
    @SerializedName("plan_name")
    @Expose
    private String plan_name;
    /**
     * plan_id is a String, unlike the int ids above.
     */
    @SerializedName("plan_id")
    @Expose
    private String plan_id;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public int getDid() {
        return did;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getSignature_text() {
        return signature_text;
    }

    public String getPaytm() {
        return paytm;
    }

    public String getVpa() {
        return vpa;
    }

    public String getEarnings() {
        return earnings;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getParent_role() {
        return parent_role;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getBank_acc_name() {
        return bank_acc_name;
    }

    public String getBank_acc_no() {
        return bank_acc_no;
    }

    public String getBank_ifsc() {
        return bank_ifsc;
    }

    public int getBilling_type_flag() {
        return billing_type_flag;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getCurrency_position() {
        return currency_position;
    }

    public String getMessage_name() {
        return message_name;
    }

    public String getMessage_number() {
        return message_number;
    }

    public String getPlan_end_date() {
        return plan_end_date;
    }

    public int getGrace_period() {
        return grace_period;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getPlan_id() {
        return plan_id;
    }
}
