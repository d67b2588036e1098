/*
 * Serves only as a holder for the nested Product, which Gson fills from one product entry of a
 * subscription reply; the outer class has no fields of its own.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSubscriptionResponse {

    /**
     * A product of a customer's subscription as the server sends it.
     */
    public static class Product {
        @SerializedName("product_id")
        @Expose
        private int productId;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("qty")
        @Expose
        private Float qty;

        public int getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public Float getQty() {
            return qty;
        }
    }
}
