/*
 * Binds one child row of an expandable list. It shows the product name with an icon generated from
 * that name, and an amount formatted as currency in a colour chosen from its value. A tap opens
 * the product detail screen. The constructor looks up the three views once, and every later rebind
 * reuses them.
 */
package com.cyrovia.cyrovia.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.NewUI.ProductDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class PlanListItemPaidViewExpandableHolder extends ChildViewHolder {
    private final TextView nameView, descriptionview;
    private final ImageView iconView;

    /**
     * The inflated layout must contain all three ids. findViewById returns null for any id it
     * cannot find, and the setters then have no view to write to.
     */
    public PlanListItemPaidViewExpandableHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.list_item_icon_product);
        nameView = itemView.findViewById(R.id.list_item_ProdName_textview);
        descriptionview = itemView.findViewById(R.id.li_tv_product_desc);
    }

    public void setProductName(String name) {
        nameView.setText(name);
        // The icon is a TextDrawable built from the name string, so renaming a row also changes
        // its icon.
        TextDrawable drawable = Utility.getIconResourceForName(name);
        iconView.setImageDrawable(drawable);
    }
    public void  SetDescriptionview(double value, final Context context){
        descriptionview.setText(Utility.format_amount_in_cur(value));
        descriptionview.setTextColor(Utility.get_color_for_tv(value,context));

    }
    /**
     * Uses only the given Activity, not this row's views. The product id is sent under
     * Utility.PRODUCT_EXTRA_TAG, which is the key the detail screen reads it from.
     */
    public void  ClickProduct(int Productid,Activity activity){
        Intent intent_detailproduct = new Intent(activity, ProductDetailNewActivity.class);
        intent_detailproduct.putExtra(Utility.PRODUCT_EXTRA_TAG,Productid);
        activity.startActivity(intent_detailproduct);
    }

}
