/*
 * Holds one expense record; the five-argument constructor also derives a month string from the
 * date through DateGeneral, and tries a second parse route if the first one throws.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class ExpenseModel implements Serializable {
    private int id;
    private int server_id;
    private String item;
    private String comment;
    private String date;
    private Float amount;
    private String image_url;
    /**
     * Only the five-argument constructor sets month and image_url; the six-argument one leaves
     * both null.
     */
    private String month;

    public ExpenseModel(int id, int server_id, String item, String comment, String date,  Float amount) {
        this.id = id;
        this.server_id = server_id;
        this.item = item;
        this.comment = comment;
        this.date = date;
        this.amount = amount;
    }

    public ExpenseModel(String item, String comment, String date, Float amount, String image_url) {
        this.item = item;
        this.comment = comment;
        this.date = date;
        this.amount = amount;
        this.image_url=image_url;
        // date must be assigned before this try, because both the first parse and the
        // getGenralDate fallback read it; an exception thrown inside the fallback is not caught
        // and leaves the constructor.
        try {
        month=DateGeneral.getDateFromDbDateTime(date).getMonthString();
        }
        catch (Exception e){
            month=getGenralDate().getMonthString();
        }
    }

    public String getMonth() {
        return month;
    }

    public int getId() {
        return id;
    }

    public int getServer_id() {
        return server_id;
    }

    public String getItem() {
        return item;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public Float getAmount() {
        return amount;
    }

    /**
     * Builds a new DateGeneral through setFromDbDate instead of the static parse used first in the
     * constructor.
     */
    private DateGeneral getGenralDate(){
        DateGeneral generalDate=new DateGeneral();
        generalDate.setFromDbDate(date);
        return generalDate;
    }
}
