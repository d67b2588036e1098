/*
 * Gson response model in which the JSON object "total_list" is mapped onto the inner Total_list
 * class. getData and setData read and replace that object, whatever their names suggest. The
 * @Expose marks only matter if the Gson instance excludes fields that lack them.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgentStatsResoponse {

    @SerializedName("total_list")
    @Expose
    private Total_list total_list = null;

    public Total_list getData() {
        return total_list;
    }

    public void setData(Total_list data) {
        this.total_list = data;
    }

    public class Total_list {

        /**
         * The boxed Float fields stay null when their key is absent, while the primitive
         * total_pending defaults to 0. For example, {"total_list":{"total_paid":5}} gives
         * getTotal_count() == null and getTotal_pending() == 0.0.
         */
        @SerializedName("total_count")
        @Expose
        private Float total_count;
        @SerializedName("total_discount")
        @Expose
        private Float total_discount;
        @SerializedName("total_paid")
        @Expose
        private Float total_paid;
        @SerializedName("total_payments")
        @Expose
        private Float total_payments;
        @SerializedName("total_pending")
        @Expose
        private float total_pending;

        public float getTotal_pending() {
            return total_pending;
        }

        public void setTotal_pending(float total_pending) {
            this.total_pending = total_pending;
        }

        public Float getTotal_payments() {
            return total_payments;
        }

        public void setTotal_payments(Float total_payments) {
            this.total_payments = total_payments;
        }

        public Float getTotal_paid() {
            return total_paid;
        }

        public void setTotal_paid(Float total_paid) {
            this.total_paid = total_paid;
        }

        public Float getTotal_discount() {
            return total_discount;
        }

        public void setTotal_discount(Float total_discount) {
            this.total_discount = total_discount;
        }

        public Float getTotal_count() {
            return total_count;
        }

        public void setTotal_count(Float total_count) {
            this.total_count = total_count;
        }

    }
}
