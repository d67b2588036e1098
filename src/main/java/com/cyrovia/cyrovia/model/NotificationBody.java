/*
 * Holds one search String, which is null until set, with a getter and setter.
 */
package com.cyrovia.cyrovia.model;

public class NotificationBody {

    String search;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
