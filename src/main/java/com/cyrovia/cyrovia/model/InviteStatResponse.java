/*
 * Maps a Gson reply carrying a status code and a nested Data object with two counts, keyed
 * referrer_user_count and paid_user_count in the JSON. Both levels have a no-argument constructor,
 * a full constructor, and getters and setters.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InviteStatResponse {

    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Boxed Integer, so a reply without status_code leaves it null, and comparing it with an int
     * would then throw NullPointerException on unboxing.
     */
    @SerializedName("status_code")
    @Expose
    private Integer statusCode;

    /**
     * No args constructor for use in serialization
     *
     */
    public InviteStatResponse() {
    }

    public InviteStatResponse(Data data, Integer statusCode) {
        this.data = data;
        this.statusCode = statusCode;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }


    /**
     * Data is a non-static inner class, so code that builds one needs an outer instance, e.g.
     * response.new Data(5, 2).
     */
    public class Data {

        @SerializedName("referrer_user_count")
        @Expose
        private Integer referrerUserCount;
        @SerializedName("paid_user_count")
        @Expose
        private Integer paidUserCount;

        /**
         * No args constructor for use in serialization
         *
         */
        public Data() {
        }

        public Data(Integer referrerUserCount, Integer paidUserCount) {
            this.referrerUserCount = referrerUserCount;
            this.paidUserCount = paidUserCount;
        }

        public Integer getReferrerUserCount() {
            return referrerUserCount;
        }

        public void setReferrerUserCount(Integer referrerUserCount) {
            this.referrerUserCount = referrerUserCount;
        }

        public Integer getPaidUserCount() {
            return paidUserCount;
        }

        public void setPaidUserCount(Integer paidUserCount) {
            this.paidUserCount = paidUserCount;
        }

    }
}
