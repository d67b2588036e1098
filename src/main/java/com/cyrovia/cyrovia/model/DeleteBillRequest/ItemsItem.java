/*
 * One entry of a delete request, naming a row by id, its transaction type and its transaction id;
 * write-only, its fields are set through setters before Gson serializes it.
 */
package com.cyrovia.cyrovia.model.DeleteBillRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemsItem {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("txn_type")
    @Expose
    private int txnType;
    @SerializedName("txn_id")
    @Expose
    private int txnId;

    public void setId(int id) {
        this.id = id;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public void setTxnId(int txnId) {
        this.txnId = txnId;
    }
}
