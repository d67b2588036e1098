/*
 * Gson fills the "data" array of the plans reply into InnerPlan objects, one per plan. Each JSON
 * key maps through its @SerializedName; selected has none and is changed only through setSelected
 * on the device.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The plans and add-on plans on offer.
 */
public class AllPlan {

    /**
     * This is null when the reply has no "data" key.
     */
    @SerializedName("data")
    @Expose
    private List<InnerPlan> data;

    public List<InnerPlan> getData() {
        return data;
    }

    /**
     * One plan. type "addon_plan" marks an add-on. link is the plan's payment page and may be
     * empty. selected is the carousel state on the device.
     */
    public static class InnerPlan {

        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("price")
        @Expose
        private double price;
        /**
         * If a price key is missing, Gson leaves its field at 0.0.
         */
        @SerializedName("actual_price")
        @Expose
        private double actual_price;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("header")
        @Expose
        private String header;
        @SerializedName("features")
        @Expose
        private List<String> features;
        /**
         * This is an integer flag as sent by the server; it is 0 when the key is missing.
         */
        @SerializedName("is_current")
        @Expose
        private int is_current;
        @SerializedName("link")
        @Expose
        private String link;
        /**
         * This starts false for every plan Gson builds.
         */
        private boolean selected;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        /**
         * Apart from setSelected, this is the only setter, so the display name is the one field
         * callers may change after parsing.
         */
        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public double getActual_price() {
            return actual_price;
        }

        public String getDescription() {
            return description;
        }

        public String getHeader() {
            return header;
        }

        public List<String> getFeatures() {
            return features;
        }

        public int getIs_current() {
            return is_current;
        }

        public String getLink() {
            return link;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
