/*
 * Stand-in for thoughtbot's expandablerecyclerview (not served): the child-row view holder, a
 * RecyclerView.ViewHolder as the app's plan holders extend it.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
