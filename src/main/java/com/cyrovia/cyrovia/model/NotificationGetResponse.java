/*
 * Gson maps one page reply into a list of NotificationAtServer plus two page numbers; the class is
 * read-only, with getters only.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the account's notifications. The getter keeps the app's spelling getNotfications.
 */
public class NotificationGetResponse {

    @SerializedName("notifications")
    @Expose
    private List<NotificationAtServer> notifications;
    /**
     * Primitive ints, so a reply missing either page key reads as 0; the list is null if
     * notifications is absent.
     */
    @SerializedName("last_page")
    @Expose
    private int last_page;
    @SerializedName("current_page")
    @Expose
    private int current_page;

    public List<NotificationAtServer> getNotfications() {
        return notifications;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getCurrent_page() {
        return current_page;
    }
}
