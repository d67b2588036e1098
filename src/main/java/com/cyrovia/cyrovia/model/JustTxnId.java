/*
 * Wraps one int txn_id, which stays 0 until set.
 */
package com.cyrovia.cyrovia.model;

public class JustTxnId {



    private int txn_id;

    public int getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(int txn_id) {
        this.txn_id = txn_id;
    }
}
