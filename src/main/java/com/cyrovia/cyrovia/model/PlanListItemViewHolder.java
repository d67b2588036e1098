/*
 * Holds the icon, name and description views of one product row for a section cursor adapter. The
 * fields are public final, so the adapter sets their content directly, and the views are looked up
 * only once per row.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class PlanListItemViewHolder extends ViewHolder {
    public final TextView nameView, descriptionview;
    public final ImageView iconView;

    public PlanListItemViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.list_item_icon_product);
        nameView = itemView.findViewById(R.id.list_item_ProdName_textview);
        descriptionview = itemView.findViewById(R.id.li_tv_product_desc);
    }


}
