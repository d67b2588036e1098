/*
 * Pairs a date string with an open flag. Both fields are package-private, so classes in this
 * package can read them without the getters.
 */
package com.cyrovia.cyrovia.model;

public class DateData {
    String dates;
    boolean open;

    public DateData(String dates, boolean open) {
        this.dates = dates;
        this.open = open;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
