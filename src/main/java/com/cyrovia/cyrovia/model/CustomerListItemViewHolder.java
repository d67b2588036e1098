/*
 * Caches the child views of one customer list row so an adapter can fill them without repeated
 * lookups. The constructor finds each view by id once and keeps it in a final field. The row's
 * views are image views, text views, a RelativeLayout background, two CardViews and a
 * SwitchCompat.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.cyrovia.cyrovia.R;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class CustomerListItemViewHolder  extends ViewHolder{
    public final ImageView iconView;
    public final ImageView tick_image;
    public final TextView nameView;
    public final TextView tv_address;
    public final TextView tv_status_due_date;
    public final TextView tv_status;
    public final TextView balanceAmtView;
    public final TextView tv_partialPaid;
    public final RelativeLayout bg_list_item_customer;
    public final CardView card_status, card_edit;
    public final SwitchCompat attendenceSwitch;

    /**
     * The passed view must be inflated from a layout containing all of these ids. findViewById
     * returns null for any id the view lacks, and that null is stored in the final field, which
     * fails only when the field is later used.
     */
    public CustomerListItemViewHolder(View view) {
        super(view);
        tv_status_due_date = view.findViewById(R.id.tv_status_due_date);
        tv_address = view.findViewById(R.id.tv_address);
        iconView = view.findViewById(R.id.list_item_icon);
        tick_image = view.findViewById(R.id.list_item_tick);
        nameView = view.findViewById(R.id.list_item_CustName_textview);
        balanceAmtView = view.findViewById(R.id.plf_tv_balance_amt);
        tv_partialPaid = view.findViewById(R.id.tv_partialPaid);
        bg_list_item_customer = view.findViewById(R.id.bg_list_item_customer);
        tv_status = view.findViewById(R.id.tv_status);
        card_status = view.findViewById(R.id.card_status);
        card_edit = view.findViewById(R.id.card_edit);
        attendenceSwitch = view.findViewById(R.id.attendenceSwitch);
    }
}
