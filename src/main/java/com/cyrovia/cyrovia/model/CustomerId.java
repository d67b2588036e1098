/*
 * Wraps the customer sheet reply in two levels: CustomerId holds the response object, and Response
 * holds a status code and the list of Datum rows. Each Datum is one transaction with its amount,
 * the balance before and after it, dates, a description and an optional image. The getters read
 * what Gson filled, and only the checked flag can be changed on the device.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the shop customer's bill and payment sheet: {"response": {"status_code", "data"}}.
 */
public class CustomerId {

    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        /**
         * This is the code the body carries inside response, separate from the HTTP status of the
         * call.
         */
        @SerializedName("status_code")
        @Expose
        private int statusCode;
        @SerializedName("data")
        @Expose
        private List<Datum> data;

        public int getStatusCode() {
            return statusCode;
        }

        public List<Datum> getData() {
            return data;
        }
    }

    /**
     * One row of the sheet; txn_type_id 4 is a bill, 5 a payment, 6 an adjustment. Passed to the
     * preview screens as a Serializable extra.
     */
    public static class Datum implements Serializable {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("txn_id")
        @Expose
        private int txn_id;
        @SerializedName("txn_type_id")
        @Expose
        private int txnTypeId;
        /**
         * Amounts are boxed Doubles, so a missing or null key leaves null rather than 0.0, and
         * unboxing such a value throws NullPointerException.
         */
        @SerializedName("txn_amount")
        @Expose
        private Double txnAmount;
        @SerializedName("previous_balance")
        @Expose
        private Double previousBalance;
        @SerializedName("current_balance")
        @Expose
        private Double currentBalance;
        @SerializedName("record_timestamp")
        @Expose
        private String recordTimestamp;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("image_url")
        @Expose
        private String image_url;

        /**
         * UI selection state only, never sent or received.
         */
        private transient boolean isChecked = false;

        public int getId() {
            return id;
        }

        public int getTxn_id() {
            return txn_id;
        }

        public int getTxnTypeId() {
            return txnTypeId;
        }

        public Double getTxnAmount() {
            return txnAmount;
        }

        public Double getPreviousBalance() {
            return previousBalance;
        }

        public Double getCurrentBalance() {
            return currentBalance;
        }

        public String getRecordTimestamp() {
            return recordTimestamp;
        }

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public String getImage_url() {
            return image_url;
        }

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * Only this transient flag can change; transient fields are skipped by both Gson and Java
         * serialization, so a Datum passed as an extra arrives with isChecked false.
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
