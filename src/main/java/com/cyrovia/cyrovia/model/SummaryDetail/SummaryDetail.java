/*
 * Holds one summary entry parsed by Gson, with most fields bound to snake_case JSON keys through
 * @SerializedName and accessors that read and write them without checks. Besides amounts, names
 * and follow-up details, it carries a nested list of DatesData under the items key and an open
 * flag that has no explicit JSON name. The only constructor takes a record timestamp, so code that
 * builds an entry by hand must pass one. Gson finds no no-argument constructor and so creates
 * instances without running any constructor or field initializer.
 */
package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SummaryDetail {

    @SerializedName("bill_amount")
    private double bill_amount;

    public double getBill_amount() {
        return bill_amount;
    }

    public void setBill_amount(double bill_amount) {
        this.bill_amount = bill_amount;
    }

    @SerializedName("last_payment_amount")
    private double last_payment_amount;

    public double getLast_payment_amount() {
        return last_payment_amount;
    }

    public void setLast_payment_amount(double last_payment_amount) {
        this.last_payment_amount = last_payment_amount;
    }

    private boolean isOpen = false;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @SerializedName("total")
    private double total;

    public double getTotal() {
        return total;
    }

    /**
     * Takes an int while the field is a double, so a value set here has no fractional part, for
     * example 12 is stored as 12.0; Gson writes the field directly and can store values such as
     * 12.5.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Null when the items key is missing or null, so callers must check before iterating; an empty
     * JSON array gives an empty list instead.
     */
    @SerializedName("items")
    private List<DatesData> items;


    public List<DatesData> getItems() {
        return items;
    }

    public void setItems(List<DatesData> items) {
        this.items = items;
    }

    @SerializedName("generated_by")
    private String generated_by;

    public String getGenerated_by() {
        return generated_by;
    }

    public void setGenerated_by(String generated_by) {
        this.generated_by = generated_by;
    }

    @SerializedName("generated_on")
    private String generated_on;
    public String getGenerated_on() {
        return generated_on;
    }

    public void setGenerated_on(String generated_on) {
        this.generated_on = generated_on;
    }

    @SerializedName("balance_amount")
    private double balance_amount;

    public double getBalance_amount() {
        return balance_amount;
    }

    public void setBalance_amount(double balance_amount) {
        this.balance_amount = balance_amount;
    }

    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @SerializedName("discount_amount")
    private double discountAmount;
    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    @SerializedName("name")
    private String name;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("locality")
    private String locality;
    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    /**
     * Boxed Double unlike the other amounts, so it is null when the key is absent or null, and
     * unboxing the getPaidAmount result into a double then throws NullPointerException.
     */
    @SerializedName("paid_amount")
    private Double paidAmount;
    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    @SerializedName("payment_amount")
    private double paymentAmount;
    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    @SerializedName("collected_by")
    private String collectedBy;
    public String getCollectedBy() {
        return collectedBy;
    }

    public void setCollectedBy(String collectedBy) {
        this.collectedBy = collectedBy;
    }


    @SerializedName("record_timestamp")
    private String recordTimestamp;
    public String getRecordTimestamp() {
        return recordTimestamp;
    }

    public void setRecordTimestamp(String recordTimestamp) {
        this.recordTimestamp = recordTimestamp;
    }

    @SerializedName("follow_up_date")
    private String follow_up_date;

    public String getFollow_up_date() {
        return follow_up_date;
    }

    public void setFollow_up_date(String follow_up_date) {
        this.follow_up_date = follow_up_date;
    }

    @SerializedName("follow_up_comments")
    private String follow_up_comments;

    public String getFollow_up_comments() {
        return follow_up_comments;
    }

    public void setFollow_up_comments(String follow_up_comments) {
        this.follow_up_comments = follow_up_comments;
    }

    /**
     * Sets only the record timestamp; every other field keeps its default of null, 0, 0.0 or false
     * until a setter is called.
     */
    public SummaryDetail(String recordTimestamp) {
        this.recordTimestamp = recordTimestamp;
    }

    /**
     * Prefixes the output with DataItem and lists only seven fields: discount, name, locality,
     * paid and payment amounts, collector and record timestamp; items, totals, balance, follow-up
     * fields and the open flag are left out.
     */
    @Override
    public String toString() {
        return "DataItem{" +
                "discount_amount = '" + discountAmount + '\'' +
                ",name = '" + name + '\'' +
                ",locality = '" + locality + '\'' +
                ",paid_amount = '" + paidAmount + '\'' +
                ",payment_amount = '" + paymentAmount + '\'' +
                ",collected_by = '" + collectedBy + '\'' +
                ",record_timestamp = '" + recordTimestamp + '\'' +
                "}";
    }
}
