/*
 * Binds one child row of an expandable list, using the same three views and the same name, icon
 * and amount logic as PlanListItemPaidViewExpandableHolder. This holder has no tap action of its
 * own.
 */
package com.cyrovia.cyrovia.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class PlanListItemViewExpandableHolder extends ChildViewHolder {
    private final TextView nameView, descriptionview;
    private final ImageView iconView;

    public PlanListItemViewExpandableHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.list_item_icon_product);
        nameView = itemView.findViewById(R.id.list_item_ProdName_textview);
        descriptionview = itemView.findViewById(R.id.li_tv_product_desc);
    }

    /**
     * The text is the value formatted as currency. The colour comes from Utility.get_color_for_tv,
     * which takes the context along with the value.
     */
    public void  SetDescriptionview(double value, final Context context){
        descriptionview.setText(Utility.format_amount_in_cur(value));
        descriptionview.setTextColor(Utility.get_color_for_tv(value,context));

    }
    public void setProductName(String name) {
        nameView.setText(name);
        TextDrawable drawable = Utility.getIconResourceForName(name);
        iconView.setImageDrawable(drawable);
    }


}
