/*
 * Carries a customer's product subscription: one product's name, rate, id and customer id, plus a
 * list of products entries, a start and end date string and a set_as_default flag. The nested
 * products class stores each entry's active flag, quantity, product and customer ids, bouquet flag
 * and a serverId. Only the four single-product fields carry Gson's SerializedName and Expose, so a
 * Gson built to require Expose writes those four and drops the date, list and flag fields.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrovia.cyrovia.Interfaces.Exclude;

import java.util.List;

public class UpdateSubscriptionRequest {

    /**
     * Expose only changes output when Gson is configured to exclude fields without it; otherwise
     * these serialize like any other field.
     */
    @SerializedName("product_name")
    @Expose
    private String product_name;

    @SerializedName("product_rate")
    @Expose
    private double product_rate;

    @SerializedName("product_id")
    @Expose
    private int product_id;

    @SerializedName("customer_id")
    @Expose
    private int customer_id;


    /**
     * No annotations here; the field names are already snake_case, so default Gson naming gives
     * keys matching the field names.
     */
    private String start_date;
    private String end_date;
    private List<products> data;
    private int set_as_default;


    public double getProduct_rate() {
        return product_rate;
    }

    public void setProduct_rate(double product_rate) {
        this.product_rate = product_rate;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }


    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    /**
     * Joins labels and values with no separators and leaves out the four single-product fields;
     * with everything unset it returns "datanullsetAsDefault0startDatenullendDatenull".
     */
    @Override
    public String toString() {
        String data1 = "data" + data;
        String set_as_default1 = "setAsDefault" + set_as_default;
        String startDate1 = "startDate" + start_date;
        String endDate1 = "endDate" + end_date;

        return data1 + set_as_default1 + startDate1 + endDate1;
    }

    /**
     * getProducts/setProducts and getData/setData read and write the same data list, so a list set
     * through one pair is returned by the other.
     */
    public List<products> getProducts() {
        return data;
    }

    public void setProducts(List<products> data) {
        this.data = data;
    }

    public List<products> getData() {
        return data;
    }

    public void setData(List<products> data) {
        this.data = data;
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

    public int getSet_as_default() {
        return set_as_default;
    }

    public void setSet_as_default(int set_as_default) {
        this.set_as_default = set_as_default;
    }

    /**
     * Static nested, so entries can be built without an outer request.
     */
    public static class products {


        /**
         * active_yn and is_bouquet are int flags and have no boolean form; unset fields stay 0.
         */
        int active_yn, product_id, customer_id, is_bouquet;
        /**
         * Only serverId in this class carries the project's Exclude annotation.
         */
        @Exclude
        int serverId;
        /**
         * A boxed Float, so a quantity can be null, unlike the int fields around it.
         */
        Float qty;

        /**
         * Leaves is_bouquet and serverId at 0; the six-argument form sets both.
         */
        public products(int active_yn, Float qty, int product_id, int customer_id) {

            this.active_yn = active_yn;
            this.qty = qty;
            this.product_id = product_id;
            this.customer_id = customer_id;
        }

        public products(int active_yn, Float qty, int product_id, int customer_id, int is_bouquet, int serverId) {

            this.active_yn = active_yn;
            this.qty = qty;
            this.product_id = product_id;
            this.customer_id = customer_id;
            this.is_bouquet = is_bouquet;
            this.serverId = serverId;
        }


        /**
         * Same unseparated format as the outer toString, e.g. customer 3, product 7, active 1, qty
         * 2.0, bouquet 0 gives "customerId3productId7activeYn1qty2.0isBouquet0"; serverId is not
         * included.
         */
        @Override
        public String toString() {
            String customerId1 = "customerId" + customer_id;
            String productId1 = "productId" + product_id;
            String activeYn1 = "activeYn" + active_yn;
            String qty1 = "qty" + qty;
            String isBouquet1 = "isBouquet" + is_bouquet;

            return customerId1 + productId1 + activeYn1 + qty1 + isBouquet1;
        }

        public int getIsBouquet() {
            return is_bouquet;
        }

        public void setIsBouquet(int is_bouquet) {
            this.is_bouquet = is_bouquet;
        }


        public int getServerId() {
            return serverId;
        }


        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        /**
         * No setter exists, so only a constructor sets active_yn.
         */
        public int getActive_yn() {
            return active_yn;
        }


        public Float getQty() {
            return qty;
        }

        public void setQty(Float qty) {
            this.qty = qty;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public int getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(int customer_id) {
            this.customer_id = customer_id;
        }

    }
}
