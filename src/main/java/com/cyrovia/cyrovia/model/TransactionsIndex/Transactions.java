/*
 * Maps one transaction entry from JSON through Gson, with each @SerializedName binding a
 * snake_case key to a field and plain accessors around them. An entry pairs a previous and a
 * current balance with ids for the user, the payout, the affected ol and its type, along with
 * timestamps and a comment. Reference-typed fields stay null when their key is missing, while
 * primitive ones fall back to 0 or 0.0.
 */
package com.cyrovia.cyrovia.model.TransactionsIndex;

import com.google.gson.annotations.SerializedName;

public class Transactions {

    /**
     * Gson calls this no-argument constructor to create each instance before filling the fields,
     * so every field starts from its Java default.
     */
    public Transactions(){}

    /**
     * Boxed Double, and the only field here whose Java name keeps the JSON spelling; it stays null
     * when the key is absent or null, unlike the primitive balances, which fall back to 0.0.
     */
    @SerializedName("new_value")
    private Double new_value;

    public Double getNew_value() {
        return new_value;
    }

    public void setNew_value(Double new_value) {
        this.new_value = new_value;
    }

    /**
     * Also a boxed Double, so both an absent key and an explicit JSON null read as null rather
     * than 0, and callers unboxing it must check for null first.
     */
    @SerializedName("ol_value")
    private Double olValue;

    public Double getOlValue() {
        return olValue;
    }

    public void setOlValue(Double olValue) {
        this.olValue = olValue;
    }

    @SerializedName("online_payout_id")
    private int onlinePayoutId;

    public int getOnlinePayoutId() {
        return onlinePayoutId;
    }

    public void setOnlinePayoutId(int onlinePayoutId) {
        this.onlinePayoutId = onlinePayoutId;
    }

    /**
     * Primitive double, so a missing previous_ol_balance reads as 0.0 and cannot be told apart
     * from a real zero balance.
     */
    @SerializedName("previous_ol_balance")
    private double previousOlBalance;

    public double getPreviousOlBalance() {
        return previousOlBalance;
    }

    public void setPreviousOlBalance(double previousOlBalance) {
        this.previousOlBalance = previousOlBalance;
    }

    @SerializedName("created_at")
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Object-typed, so Gson stores null, a String, a Double or a map depending on the JSON value;
     * check the runtime type before casting.
     */
    @SerializedName("deleted_at")
    private Object deletedAt;

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    @SerializedName("current_ol_balance")
    private double currentOlBalance;

    public double getCurrentOlBalance() {
        return currentOlBalance;
    }

    public void setCurrentOlBalance(double currentOlBalance) {
        this.currentOlBalance = currentOlBalance;
    }

    @SerializedName("txn_timestamp")
    private String txnTimestamp;

    public String getTxnTimestamp() {
        return txnTimestamp;
    }

    public void setTxnTimestamp(String txnTimestamp) {
        this.txnTimestamp = txnTimestamp;
    }

    @SerializedName("ol_id")
    private int olId;

    public int getOlId() {
        return olId;
    }

    public void setOlId(int olId) {
        this.olId = olId;
    }

    @SerializedName("ol_type_id")
    private int olTypeId;

    public int getOlTypeId() {
        return olTypeId;
    }

    public void setOlTypeId(int olTypeId) {
        this.olTypeId = olTypeId;
    }

    @SerializedName("updated_at")
    private String updatedAt;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @SerializedName("user_id")
    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @SerializedName("comment")
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * Labels the output DataItem and prints every field except new_value, each value in single
     * quotes.
     */
    @Override
    public String toString() {
        return "DataItem{" +
                "ol_value = '" + olValue + '\'' +
                ",online_payout_id = '" + onlinePayoutId + '\'' +
                ",previous_ol_balance = '" + previousOlBalance + '\'' +
                ",created_at = '" + createdAt + '\'' +
                ",deleted_at = '" + deletedAt + '\'' +
                ",current_ol_balance = '" + currentOlBalance + '\'' +
                ",txn_timestamp = '" + txnTimestamp + '\'' +
                ",ol_id = '" + olId + '\'' +
                ",ol_type_id = '" + olTypeId + '\'' +
                ",updated_at = '" + updatedAt + '\'' +
                ",user_id = '" + userId + '\'' +
                ",comment = '" + comment + '\'' +
                ",id = '" + id + '\'' +
                "}";
    }


}
