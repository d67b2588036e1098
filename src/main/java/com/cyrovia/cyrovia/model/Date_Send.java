/*
 * Bundles a filter: from and to dates as strings, plus payment mode, area and date range. The two
 * dates have getters but no setters, so only the constructor sets them. The other three fields
 * have both getters and setters.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class Date_Send implements Serializable {


    private String from_date;
    private String to_date;
    /**
     * Defaults to 0 until setPayment_mode is called.
     */
    private int payment_mode;
    private String area;
    private String date_range;

    public Date_Send() {
    }

    public Date_Send(String from_date, String to_date) {
        this.from_date = from_date;
        this.to_date = to_date;
    }

    public String getDate_range() {
        return date_range;
    }

    public void setDate_range(String date_range) {
        this.date_range = date_range;
    }

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }


    public int getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(int payment_mode) {
        this.payment_mode = payment_mode;
    }
}
