package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Delivery sheet: per area, each customer's product quantity today and yesterday.
 */
public class DeliveryResoponse {

    @SerializedName("data")
    @Expose
    private List<Delivery> data;

    public List<Delivery> getData() {
        return data;
    }

    public static class Delivery {

        /**
         * The area; "bl@nk" or empty for customers with no area.
         */
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("items")
        @Expose
        private List<Items> items;

        public String getName() {
            return name;
        }

        public List<Items> getItems() {
            return items;
        }
    }

    /**
     * A server row, or a row the list adds on the device: a section row (name set) or a column
     * title row (header true).
     */
    public static class Items {

        @SerializedName("customer_name")
        @Expose
        private String customer_name;
        @SerializedName("product_name")
        @Expose
        private String product_name;
        @SerializedName("today_qty")
        @Expose
        private double today_qty;
        @SerializedName("yesterday_qty")
        @Expose
        private double yesterday_qty;
        @SerializedName("diff")
        @Expose
        private double diff;
        /**
         * Set on the device only; transient so that Gson never fills it from a server row.
         */
        private transient String name;
        private boolean header;

        public String getCustomer_name() {
            return customer_name;
        }

        public String getProduct_name() {
            return product_name;
        }

        public double getToday_qty() {
            return today_qty;
        }

        public double getYesterday_qty() {
            return yesterday_qty;
        }

        public double getDiff() {
            return diff;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }
    }
}
