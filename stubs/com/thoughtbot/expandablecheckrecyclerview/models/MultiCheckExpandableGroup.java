/*
 * Stand-in for thoughtbot's expandablecheckrecyclerview (not served): a titled group of Parcelable
 * items, as model/BroadcasterChecked builds it.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcelable;

import java.util.List;

public class MultiCheckExpandableGroup {

    private final String title;
    private final List<? extends Parcelable> items;

    public MultiCheckExpandableGroup(String title, List<? extends Parcelable> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<? extends Parcelable> getItems() {
        return items;
    }
}
