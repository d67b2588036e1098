/*
 * Gson maps a rates reply into a list of ProductRateAtServer and a Meta object; getters only, and
 * either is null when its key is absent.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductRateGetResponse {

    @SerializedName("rates")
    @Expose
    private List<ProductRateAtServer> rates;
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<ProductRateAtServer> getRates() {
        return rates;
    }

    public Meta getMeta() {
        return meta;
    }
}
