/*
 * Binds one child row of an expandable checkable list that shows a product name, a generated icon
 * and a description view.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

public class PlanListItemCheckExpandableHolder extends CheckableChildViewHolder {
    private final CheckedTextView nameView;
    private final ImageView iconView;
    private final TextView descriptionview;

    public PlanListItemCheckExpandableHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.list_item_icon_product);
        nameView = itemView.findViewById(R.id.list_item_ProdName_textview);
        descriptionview=itemView.findViewById(R.id.li_tv_product_desc);
    }

    /**
     * Returning the CheckedTextView lets the library set the checked state directly on the name
     * view, since CheckedTextView implements Checkable.
     */
    @Override
    public Checkable getCheckable() {
        return nameView;
    }

    /**
     * The icon comes from the same productName string through Utility.getIconResourceForName, so
     * each call updates the text and the icon together.
     */
    public void setProductName(String productName) {
        nameView.setText(productName);
        TextDrawable d = Utility.getIconResourceForName(productName);
        iconView.setImageDrawable(d);
    }



}
