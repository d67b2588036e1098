/*
 * Holds a start and end date as strings, set only through the two-argument constructor. It has no
 * accessors.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class DateSendDeleteCustomer implements Serializable {

 private String start_date;
 private String end_date;

    public DateSendDeleteCustomer() {
    }
    public DateSendDeleteCustomer(String start_date, String end_date) {
        this.start_date = start_date;
        this.end_date = end_date;
    }
}
