/*
 * Represents a broadcaster as an expandable group whose children are ProductExpandData items. It
 * extends the library's MultiCheckExpandableGroup, which lets several children be checked at once.
 * Two groups are equal when their titles and item lists are equal.
 */
package com.cyrovia.cyrovia.model;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

public class BroadcasterChecked extends MultiCheckExpandableGroup {
    /**
     * Only the three-argument constructor sets this. The two-argument constructor leaves it false,
     * and this class has no getter for it.
     */
    private boolean expanded;

    public BroadcasterChecked(String title, List<ProductExpandData> items, boolean ex) {
        super(title, items);
        this.expanded = ex;
    }
    public BroadcasterChecked(String title, List<ProductExpandData> items) {
        super(title, items);
    }

    /**
     * Compares the title and item list with null-safe equals and ignores expanded, so two groups
     * that differ only in expanded state count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof BroadcasterChecked))
            return false;

        BroadcasterChecked other = (BroadcasterChecked) obj;
        return (getTitle() == null ? other.getTitle() == null : getTitle().equals(other.getTitle()))
                && (getItems() == null ? other.getItems() == null : getItems().equals(other.getItems()));
    }
}
