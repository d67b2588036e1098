/*
 * Binds one subscription list row for a section cursor adapter. The constructor hands the row view
 * to the library ViewHolder and then looks up eight child views by id once. Later binding can then
 * use these fields without searching the view tree again.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class SubscribtionListItemViewHolder extends ViewHolder {

    private final TextView tv_product_name;
    private final TextView tv_start_date;
    private final TextView tv_add;
    private final ImageButton tv_add_quantity;
    private final EditText tv_quantity;
    private final ImageButton tv_sub;
    private final LinearLayout ll_advance;
    private final LinearLayout quantity;

    public SubscribtionListItemViewHolder(View view) {
        super(view);
        // The inflated row layout must contain every one of these ids, since findViewById returns
        // null for an id it cannot find.
        quantity = view.findViewById(R.id.quantity);
        ll_advance = view.findViewById(R.id.ll_advance);
        tv_product_name = view.findViewById(R.id.tv_product_name);
        tv_start_date = view.findViewById(R.id.tv_start_date);
        tv_add = view.findViewById(R.id.tv_add);
        tv_add_quantity = view.findViewById(R.id.tv_add_quantity);
        tv_quantity = view.findViewById(R.id.tv_quantity);
        tv_sub = view.findViewById(R.id.tv_sub);
    }
}
