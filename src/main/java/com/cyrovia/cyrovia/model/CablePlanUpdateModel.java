/*
 * Holds one cable plan's rate update as a Serializable object: plan id, name, rate, additional
 * rate, the date of the rate change and an int is_rate_change flag. The only constructor needs all
 * six values. toString prints every field for logging or debugging.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class CablePlanUpdateModel implements Serializable {

    /**
     * Rates are whole ints, so fractional amounts cannot be stored.
     */
    private int id, rate,additional_rate, is_rate_change;
    private String rate_change_date,name;

    /**
     * The argument order (id, rate, additional_rate, rate_change_date, name, is_rate_change)
     * differs from the field declaration order, so callers must pass the date before the name.
     */
    public CablePlanUpdateModel(int id, int rate, int additional_rate, String rate_change_date, String name, int is_rate_change) {
        this.id = id;
        this.rate = rate;
        this.additional_rate = additional_rate;
        this.rate_change_date = rate_change_date;
        this.name = name;
        this.is_rate_change = is_rate_change;
    }

    public int getIs_rate_change() {
        return is_rate_change;
    }

    public void setIs_rate_change(int is_rate_change) {
        this.is_rate_change = is_rate_change;
    }

    /**
     * Wraps the String fields in single quotes, and a null appears as 'null'. For id 3, rate 200,
     * additional_rate 0 and is_rate_change 1, the output starts "CablePlanUpdateModel{id=3,
     * rate=200, additional_rate=0, rate_change_date='".
     */
    @Override
    public String toString() {
        return "CablePlanUpdateModel{" +
                "id=" + id +
                ", rate=" + rate +
                ", additional_rate=" + additional_rate +
                ", rate_change_date='" + rate_change_date + '\'' +
                ", name='" + name + '\'' +
                ", is_rate_change=" + is_rate_change +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getAdditional_rate() {
        return additional_rate;
    }

    public void setAdditional_rate(int additional_rate) {
        this.additional_rate = additional_rate;
    }

    public String getRate_change_date() {
        return rate_change_date;
    }

    public void setRate_change_date(String rate_change_date) {
        this.rate_change_date = rate_change_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
