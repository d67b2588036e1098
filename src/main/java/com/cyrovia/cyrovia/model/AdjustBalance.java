/*
 * Serializable value carrying a customer id, the old and new balance and a comment. Its fields are
 * set only by the constructor and have no getters.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class AdjustBalance implements Serializable {
    private int customer_id;
    private double new_balance;
    private String comment;
    private double previous_balance;

    public AdjustBalance(int customer_id, double new_balance, String comment, double previous_balance) {
        this.customer_id = customer_id;
        this.new_balance = new_balance;
        this.comment = comment;
        this.previous_balance = previous_balance;
    }
}
