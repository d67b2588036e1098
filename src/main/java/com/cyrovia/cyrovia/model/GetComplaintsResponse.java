/*
 * Gson fills one page of Complaints plus last_page, which bounds paging; no current page field is
 * sent, so the page number asked for must be tracked by the caller. Each Complaints holds the
 * complainant's contact details, the message, a creation time, the customer it belongs to, the
 * agent it is assigned to and its status. Only message, agent_id and status have setters, so just
 * these three can be changed on the device after loading.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of complaints, filtered by status on the server.
 */
public class GetComplaintsResponse {

    @SerializedName("data")
    @Expose
    private List<Complaints> data;
    @SerializedName("last_page")
    @Expose
    private int lastPage;

    public List<Complaints> getData() {
        return data;
    }

    public int getLastPage() {
        return lastPage;
    }

    /**
     * One complaint. created_at is "yyyy-MM-dd HH:mm:ss"; customer_id is the customer's server id;
     * status is "open", "working" or "resolved".
     */
    public static class Complaints {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        /**
         * customer_no is text, so leading zeros and symbols in the number are kept.
         */
        @SerializedName("customer_no")
        @Expose
        private String customer_no;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("billing_address")
        @Expose
        private String billing_address;
        @SerializedName("customer_id")
        @Expose
        private int customerId;
        /**
         * An int, so a missing or null key reads as 0 rather than null.
         */
        @SerializedName("agent_id")
        @Expose
        private int agent_id;
        @SerializedName("status")
        @Expose
        private String status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getCustomer_no() {
            return customer_no;
        }

        public String getEmail() {
            return email;
        }

        public String getBilling_address() {
            return billing_address;
        }

        public int getCustomerId() {
            return customerId;
        }

        public int getAgent_id() {
            return agent_id;
        }

        public void setAgent_id(int agent_id) {
            this.agent_id = agent_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
