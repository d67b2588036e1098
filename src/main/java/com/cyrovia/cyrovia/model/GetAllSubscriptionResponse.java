/*
 * Maps one subscription entry from JSON through Gson, renaming snake_case keys such as customer_id
 * and channel_price to camelCase fields that have read-only getters.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAllSubscriptionResponse {

    @SerializedName("customer_id")
    @Expose
    private int customerId;
    @SerializedName("active_yn")
    @Expose
    private int activeYn;
    /**
     * qty is a boxed Float, so a missing key leaves it null, while the int and double fields fall
     * back to 0.
     */
    @SerializedName("qty")
    @Expose
    private Float qty;
    @SerializedName("gst")
    @Expose
    private int gst;
    @SerializedName("is_bouquet")
    @Expose
    private int isBouquet;
    @SerializedName("channel_price")
    @Expose
    private double channelPrice;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("product_id")
    @Expose
    private int productId;

    public int getActiveYn() {
        return activeYn;
    }


    public int getCustomerId() {
        return customerId;
    }


    public Float getQty() {
        return qty;
    }

    public int getIsBouquet() {
        return isBouquet;
    }

    public int getGst() {
        return gst;
    }

    public double getChannelPrice() {
        return channelPrice;
    }

    public String getName() {
        return name;
    }

    public int getProductId() {
        return productId;
    }
}
