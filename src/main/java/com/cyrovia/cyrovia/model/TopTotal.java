/*
 * Holds total_amt, total_trans and rem_amt as doubles, each with a getter and setter. It has the
 * same fields as TotalTop, but the two are distinct types and neither can be passed for the other.
 */
package com.cyrovia.cyrovia.model;

public class TopTotal {

    private double total_amt;
    private double total_trans;
    private double rem_amt;

    public double getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(double total_amt) {
        this.total_amt = total_amt;
    }

    public double getTotal_trans() {
        return total_trans;
    }

    public void setTotal_trans(double total_trans) {
        this.total_trans = total_trans;
    }

    public double getRem_amt() {
        return rem_amt;
    }

    public void setRem_amt(double rem_amt) {
        this.rem_amt = rem_amt;
    }



}
