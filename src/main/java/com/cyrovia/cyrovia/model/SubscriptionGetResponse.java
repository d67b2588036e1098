/*
 * Gson maps a subscriptions reply into a list of SubscriptionAtServer and a Meta object; it is
 * read-only, and each field is null when its key is absent.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionGetResponse {

    @SerializedName("subscriptions")
    @Expose
    private List<SubscriptionAtServer> subscriptions;
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<SubscriptionAtServer> getSubscriptions() {
        return subscriptions;
    }

    public Meta getMeta() {
        return meta;
    }
}
