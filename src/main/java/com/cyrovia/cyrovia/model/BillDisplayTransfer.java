/*
 * Carries the inputs for showing one bill as a Serializable object: transaction and customer ids,
 * a from/to date range, a bill_by_txn flag, the previous and current balances, gst, and an
 * optional period. Three constructors fill overlapping subsets of these fields. Any field a
 * constructor leaves out keeps its default (null, 0 or false) until a setter changes it. getCid
 * and getCustomer_id return the same field.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class BillDisplayTransfer implements Serializable {

    private int txn_id, customer_id;
    private String to_date,from_date;
    private double gst, prev_balance, curr_balance;
    private boolean bill_by_txn;
    /**
     * Only the nine-argument constructor sets period, and it has no setter, so it stays null for
     * objects built any other way.
     */
    private Object period;

    public BillDisplayTransfer() {
    }

    /**
     * Sets every field except period, which stays null.
     */
    public BillDisplayTransfer(int txn_id, String to_date, String from_date, int customer_id, boolean bill_by_txn, double prev_balance, double curr_balance, double gst) {
        this.txn_id = txn_id;
        this.to_date = to_date;
        this.from_date = from_date;
        this.customer_id = customer_id;
        this.bill_by_txn = bill_by_txn;
        this.prev_balance = prev_balance;
        this.curr_balance = curr_balance;
        this.gst = gst;
    }

    /**
     * Leaves out from_date, so getFrom_date returns null until setFrom_date is called. period also
     * stays null.
     */
    public BillDisplayTransfer(int txn_id, String to_date, int customer_id, boolean bill_by_txn, double prev_balance, double curr_balance, double gst) {
        this.txn_id = txn_id;
        this.to_date = to_date;
        this.customer_id = customer_id;
        this.bill_by_txn = bill_by_txn;
        this.prev_balance = prev_balance;
        this.curr_balance = curr_balance;
        this.gst = gst;
    }



    /**
     * Sets the same fields as the eight-argument constructor plus period. The assignment order has
     * no effect, because each field is set once.
     */
    public BillDisplayTransfer(int txn_id, String to_date, String from_date, int customer_id, boolean bill_by_txn, double prev_balance, double curr_balance, double gst, Object period) {
        this.txn_id = txn_id;
        this.to_date = to_date;
        this.customer_id = customer_id;
        this.from_date = from_date;
        this.bill_by_txn = bill_by_txn;
        this.prev_balance = prev_balance;
        this.curr_balance = curr_balance;
        this.gst = gst;
        this.period = period;
    }

    public Object getPeriod() {
        return period;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public double getPrev_balance() {
        return prev_balance;
    }

    public void setPrev_balance(double prev_balance) {
        this.prev_balance = prev_balance;
    }

    public double getCurr_balance() {
        return curr_balance;
    }

    public void setCurr_balance(double curr_balance) {
        this.curr_balance = curr_balance;
    }

    public int getTxn_id() {
        return txn_id;
    }

    public void setTxn_id(int txn_id) {
        this.txn_id = txn_id;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    /**
     * A second getter for customer_id, returning the same value as getCustomer_id.
     */
    public int getCid() {
        return customer_id;
    }


    public boolean isBill_by_txn() {
        return bill_by_txn;
    }

    public void setBill_by_txn(boolean bill_by_txn) {
        this.bill_by_txn = bill_by_txn;
    }

}
