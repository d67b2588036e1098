/*
 * Models a list reply of customer requests: data holds one Datum per request with the customer's
 * id, name and mobile, the requested items and a status. Gson fills each Datum, and the getters
 * only read it.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelRequestModel {

    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        /**
         * id identifies the request row itself, apart from customerId, which identifies the
         * customer who made it.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("customer_id")
        @Expose
        private int customerId;
        @SerializedName("customer_name")
        @Expose
        private String customerName;
        @SerializedName("customer_mobile")
        @Expose
        private String customerMobile;
        /**
         * The requested products as Gson reads them (an ArrayList of maps), passed on as a
         * Serializable extra.
         */
        @SerializedName("request_json")
        @Expose
        private List<Object> requestJson;
        @SerializedName("status")
        @Expose
        private int status;

        public int getId() {
            return id;
        }

        public int getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerMobile() {
            return customerMobile;
        }

        public List<Object> getRequestJson() {
            return requestJson;
        }

        public int getStatus() {
            return status;
        }
    }
}
