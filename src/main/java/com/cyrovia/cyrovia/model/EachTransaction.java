/*
 * Holds one transaction record with its id, value, status text, comment, and the balance before
 * and after it. It also has a timestamp kept as a string, an integer type code, and nested Meta
 * and Payment objects. There is no constructor beyond the default, so the fields are filled
 * through the setters. The payment field is declared below its accessors, which Java allows.
 */
package com.cyrovia.cyrovia.model;

public class EachTransaction {

    private int txn_id;
    private double txn_value;
    private String txn_status;
    private String comment;
    /**
     * previous_balance and current_balance are stored independently. Nothing here checks that they
     * differ by txn_value.
     */
    private double previous_balance;
    private Meta meta;
    private double current_balance;
    /**
     * The timestamp stays an unparsed string, so callers must convert it, for example with
     * DateGeneral.
     */
    private String txn_timestamp;

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }
    private  Payment payment;
    /**
     * An integer code whose values are not defined in this class.
     */
    private int txn_type;

    public String getTxn_status() {
        return txn_status;
    }

    public void setTxn_status(String txn_status) {
        this.txn_status = txn_status;
    }
    public double getPrevious_balance() {
        return previous_balance;
    }

    public void setPrevious_balance(double previous_balance) {
        this.previous_balance = previous_balance;
    }

    public double getCurrent_balance() {
        return current_balance;
    }

    public void setCurrent_balance(double current_balance) {
        this.current_balance = current_balance;
    }

    public String getTxn_timestamp() {
        return txn_timestamp;
    }

    public void setTxn_timestamp(String txn_timestamp) {
        this.txn_timestamp = txn_timestamp;
    }

    public int getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(int txn_id) {
        this.txn_id = txn_id;
    }

    public double getTxn_value() {
        return txn_value;
    }

    public void setTxn_value(double txn_value) {
        this.txn_value = txn_value;
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public int getTxn_type() {
        return txn_type;
    }

    public void setTxn_type(int txn_type) {
        this.txn_type = txn_type;
    }
}
