/*
 * Holds one TransactionDetail in the field payment_detail, reached through getTransactionDetail
 * and setTransactionDetail.
 */
package com.cyrovia.cyrovia.model;

public class DaTa {
    private TransactionDetail payment_detail;
    public TransactionDetail getTransactionDetail() {
        return payment_detail;
    }

    public void setTransactionDetail(TransactionDetail payment_detail) {
        this.payment_detail = payment_detail;
    }
}
