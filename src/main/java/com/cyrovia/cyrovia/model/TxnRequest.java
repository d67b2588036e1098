/*
 * Wraps one transaction id in a Serializable object; the no-arg constructor leaves txn_id at 0,
 * and with no getter the value is read only through toString or field-level serialization.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class TxnRequest implements Serializable {
    private int txn_id;

    public TxnRequest(int txn_id) {
        this.txn_id = txn_id;
    }

    public TxnRequest() {
    }

    @Override
    public String toString() {
        return "TxnRequest{" +
                "txn_id=" + txn_id +
                '}';
    }
}
