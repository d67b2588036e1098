/*
 * Serializable carrier for a balance adjustment that can be passed between screens. The customer
 * id and adjustment date are fixed at construction and exposed only through getters. The old and
 * new balances and the comment can be changed afterwards through setters. The class does not check
 * that the new balance differs from the old one.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class AdjustBalanceTransfer implements Serializable {
    private double old_balance, new_balance;
    private String comment;
    private int cid;
    private String adjustDate;

    public AdjustBalanceTransfer(double old_balance, double new_balance, String comment, int cid, String adjustDate) {
        this.old_balance = old_balance;
        this.new_balance = new_balance;
        this.comment = comment;
        this.cid = cid;
        this.adjustDate = adjustDate;
    }

    public int getCid() {
        return cid;
    }

    public String getAdjustDate() {
        return adjustDate;
    }

    public double getOld_balance() {
        return old_balance;
    }

    public void setOld_balance(double old_balance) {
        this.old_balance = old_balance;
    }

    public double getNew_balance() {
        return new_balance;
    }

    public void setNew_balance(double new_balance) {
        this.new_balance = new_balance;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
