/*
 * Stand-in for thoughtbot's expandablecheckrecyclerview (not served): a child row whose click
 * toggles the Checkable the subclass names.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder {

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> getCheckable().toggle());
    }

    public abstract Checkable getCheckable();
}
