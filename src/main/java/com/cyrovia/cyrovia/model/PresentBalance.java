/*
 * Serializable pair of an int cid and a balance amount. Both values are set in the constructor and
 * can be changed later through setters.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class PresentBalance implements Serializable {
    private int cid;
    private double balance_amt;

    public PresentBalance(int cid, double balance_amt) {
        this.cid = cid;
        this.balance_amt = balance_amt;

    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public double getBalance_amt() {
        return balance_amt;
    }

    public void setBalance_amt(double balance_amt) {
        this.balance_amt = balance_amt;
    }
}
