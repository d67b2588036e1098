/*
 * Callers fill the request through the setters only. There are no getters, and Gson reads the
 * fields directly when it writes the JSON body. A setter that is never called leaves its field
 * null, and Gson leaves null fields out of the JSON by default. The password travels in the same
 * body as the profile fields.
 */
package com.cyrovia.cyrovia.sister_company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request to add a sister company, with the password of its own login.
 */
public class CompanyModel {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("distributor_name")
    @Expose
    private String distributor_name;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("area")
    @Expose
    private String area;

    public void setName(String name) {
        this.name = name;
    }

    public void setDistributor_name(String distributor_name) {
        this.distributor_name = distributor_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
