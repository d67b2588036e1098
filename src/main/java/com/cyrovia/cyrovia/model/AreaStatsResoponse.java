/*
 * Models the area-wise subscription reply as Gson reads it: data holds one Area per area, each
 * Area lists its Products with a total quantity, and each Product lists Items, one per customer
 * with that customer's quantity. All three nested classes expose getters only, so the tree is
 * filled by Gson and read as received.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Area-wise subscriptions: per area, each product's total quantity and the customers taking it.
 */
public class AreaStatsResoponse {

    @SerializedName("data")
    @Expose
    private List<Area> data;

    public List<Area> getData() {
        return data;
    }

    public static class Area {

        /**
         * "bl@nk" or empty for customers with no area.
         */
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("products")
        @Expose
        private List<Product> products;

        public String getName() {
            return name;
        }

        public List<Product> getProducts() {
            return products;
        }
    }

    public static class Product {

        @SerializedName("product_name")
        @Expose
        private String product_name;
        /**
         * A double, so fractional quantities such as 0.5 are kept; a missing key leaves 0.0.
         */
        @SerializedName("qty")
        @Expose
        private double qty;
        @SerializedName("items")
        @Expose
        private ArrayList<Items> items;

        public String getProduct_name() {
            return product_name;
        }

        public double getQty() {
            return qty;
        }

        public ArrayList<Items> getItems() {
            return items;
        }
    }

    public static class Items {

        @SerializedName("customer_name")
        @Expose
        private String customer_name;
        @SerializedName("qty")
        @Expose
        private double qty;

        public String getCustomer_name() {
            return customer_name;
        }

        public double getQty() {
            return qty;
        }
    }
}
