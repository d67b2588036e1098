package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The referral page: url is the terms page, tagline the text shared with an invite.
 */
public class ReferalResponse {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("tagline")
    @Expose
    private String tagline;

    public String getUrl() {
        return url;
    }

    public String getTagline() {
        return tagline;
    }
}
