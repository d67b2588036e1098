/*
 * Gson fills data with ProductData rows, each mapping eight keys of one subscription row. Unlike
 * the other replies here, ProductData has a setter for every field. That lets the list code build
 * its own header and title rows from blank objects, or rewrite server values, in the same type.
 * areaName and row carry no annotations and change only through their setters.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Customer-wise product report: one row per customer subscription.
 */
public class ProductStatsResponse {

    /**
     * Null when the reply has no data key; callers must check before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<ProductData> data;

    public List<ProductData> getData() {
        return data;
    }

    /**
     * A server row, or a row the list adds on the device: an area header (areaName set) or a
     * column title row (row true).
     */
    public static class ProductData {

        @SerializedName("product_name")
        @Expose
        private String product_name;
        @SerializedName("area")
        @Expose
        private String area;
        @SerializedName("customer_name")
        @Expose
        private String customer_name;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * A double, so fractional quantities such as 1.5 survive; a missing qty reads 0.0.
         */
        @SerializedName("qty")
        @Expose
        private double qty;
        /**
         * Start and end dates stay raw strings; nothing here parses or orders them.
         */
        @SerializedName("start_date")
        @Expose
        private String start_date;
        @SerializedName("end_date")
        @Expose
        private String end_date;
        /**
         * Primitive int, 0 when absent, so a missing flag looks the same as an explicit 0.
         */
        @SerializedName("active_yn")
        @Expose
        private int active_yn;
        /**
         * A header or title row built on the device leaves the eight mapped fields at their
         * defaults, so its qty reads 0.0 and its names read null.
         */
        private String areaName;
        private boolean row;

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getCustomer_name() {
            return customer_name;
        }

        public void setCustomer_name(String customer_name) {
            this.customer_name = customer_name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getQty() {
            return qty;
        }

        public void setQty(double qty) {
            this.qty = qty;
        }

        public String getStart_date() {
            return start_date;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public int getActive_yn() {
            return active_yn;
        }

        public void setActive_yn(int active_yn) {
            this.active_yn = active_yn;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public boolean isRow() {
            return row;
        }

        public void setRow(boolean row) {
            this.row = row;
        }
    }
}
