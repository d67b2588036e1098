/*
 * Holds one renewal quote as Gson reads or writes it, with each SerializedName mapping a
 * snake_case JSON key to a camelCase field. The class does no arithmetic: total, sub_total, gst,
 * plan_price and discount are stored as given, so any relation between them must already hold in
 * the JSON.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.SerializedName;

public class RenewModel {

    @SerializedName("plan_validity")
    private int planValidity;
    @SerializedName("total")
    private double total;
    @SerializedName("renewal_date")
    private String renewalDate;
    /**
     * product_id is a String while customer_id is an int, so a numeric product_id in the JSON is
     * kept as its text.
     */
    @SerializedName("product_id")
    private String productId;
    @SerializedName("due_date")
    private String dueDate;
    @SerializedName("plan_price")
    private double planPrice;
    @SerializedName("sub_total")
    private double subTotal;
    /**
     * discount is an int, unlike the other amounts, so a fractional JSON value here makes Gson
     * fail to parse the reply.
     */
    @SerializedName("discount")
    private int discount;
    @SerializedName("gst")
    private double gst;
    @SerializedName("customer_id")
    private int customerId;

    public int getPlanValidity() {
        return planValidity;
    }

    public void setPlanValidity(int planValidity) {
        this.planValidity = planValidity;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getRenewalDate() {
        return renewalDate;
    }

    public void setRenewalDate(String renewalDate) {
        this.renewalDate = renewalDate;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public double getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(double planPrice) {
        this.planPrice = planPrice;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    /**
     * Labels each value with its JSON key and quotes every value, numbers included, for example
     * discount = '0'.
     */
    @Override
    public String toString() {
        return
                "RenewModel{" +
                        "plan_validity = '" + planValidity + '\'' +
                        ",total = '" + total + '\'' +
                        ",renewal_date = '" + renewalDate + '\'' +
                        ",product_id = '" + productId + '\'' +
                        ",due_date = '" + dueDate + '\'' +
                        ",plan_price = '" + planPrice + '\'' +
                        ",sub_total = '" + subTotal + '\'' +
                        ",discount = '" + discount + '\'' +
                        ",gst = '" + gst + '\'' +
                        ",customer_id = '" + customerId + '\'' +
                        "}";
    }
}
