/*
 * Holds a reply made of a status code, a message and a nested Data block. The outer class has only
 * getters, so its values come from parsing, not from callers.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.SerializedName;

public class RenewalPaymentResponse {

    @SerializedName("status_code")
    private int status_code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public int getStatus_code() {
        return status_code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Data has its own message next to the outer one. They are separate JSON keys at different
     * levels and can hold different texts.
     */
    public class Data {
        @SerializedName("id")
        private int id;
        @SerializedName("renewal_amount")
        private double renewal_amount = 0;
        @SerializedName("payment_link")
        private String payment_link;
        @SerializedName("message")
        private String message;
        @SerializedName("payment_option")
        private String payment_option;

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public double getRenewal_amount() {
            return renewal_amount;
        }

        public String getPayment_link() {
            return payment_link;
        }
        public String getPayment_option() {
            return payment_option;
        }
    }
}
