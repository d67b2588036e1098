/*
 * Renders a delivery list in a RecyclerView that mixes section headings with per-customer rows.
 * getItemViewType picks the row kind from whether an item's name is empty, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the same shared items list. A
 * customer row shows either a column header or values, depending on the item's header flag; the
 * values are yesterday's and today's quantities plus a signed, coloured difference. Each customer
 * row gets its own MyOnClick listener, and every bind refreshes the position that listener stores.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DeliveryResoponse;

import java.util.List;

public class DeliveryDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SparseBooleanArray mSelectedItemsIds;
    /**
     * The caller's list is held by reference, not copied, so changes to it appear only after the
     * caller notifies this adapter.
     */
    private final List<DeliveryResoponse.Items> items;
    private final Activity activity;

    public DeliveryDataAdapter(Activity activity, List<DeliveryResoponse.Items> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 comes from getItemViewType when the item has a name; every other type gets
        // the customer layout with a fresh click listener.
        if (viewType == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_header_subscription, parent, false);
            return new SectionViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_delivery_data, parent, false);
            return new CustomerViewHolder(view, new MyOnClick());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SectionViewHolder) {
            // Section rows show only the item's name; an exception while setting it is logged and
            // the row keeps whatever text it had.
            String sectionName = items.get(position).getName();
            try {
                ((SectionViewHolder) holder).textHeaderView.setText(sectionName);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        } else {
            try {
                CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;
                // Header-flagged items reuse the customer layout: the values and bottom divider
                // hide, and the column header and top divider show. Both branches set all four
                // visibilities because holders are recycled between header and value rows.
                if (items.get(position).isHeader()) {
                    customerViewHolder.ll_valueView.setVisibility(View.GONE);
                    customerViewHolder.viewLastBottom.setVisibility(View.GONE);
                    customerViewHolder.ll_headerView.setVisibility(View.VISIBLE);
                    customerViewHolder.viewTop.setVisibility(View.VISIBLE);
                } else {
                    customerViewHolder.ll_valueView.setVisibility(View.VISIBLE);
                    customerViewHolder.viewLastBottom.setVisibility(View.VISIBLE);
                    customerViewHolder.ll_headerView.setVisibility(View.GONE);
                    customerViewHolder.viewTop.setVisibility(View.GONE);
                    customerViewHolder.tv_customerName.setText(items.get(position).getCustomer_name());
                    customerViewHolder.tv_productName.setText(items.get(position).getProduct_name());
                    customerViewHolder.tv_yesterday.setText(Utility.format_amount(items.get(position).getYesterday_qty()));
                    customerViewHolder.tv_TodayNo.setText(Utility.format_amount(items.get(position).getToday_qty()));
                    // Zero and positive differences get a plus sign in dark green. Negatives get a
                    // minus sign before the formatted absolute value in dark red, so -3 is shown
                    // as "-" followed by the formatted 3.
                    if (items.get(position).getDiff() < 0) {
                        customerViewHolder.tv_Differ.setText("-" + Utility.format_amount(Math.abs(items.get(position).getDiff())));
                        customerViewHolder.tv_Differ.setTextColor(ContextCompat.getColor(customerViewHolder.tv_Differ.getContext(), R.color.dark_red));
                    } else {
                        customerViewHolder.tv_Differ.setText("+" + Utility.format_amount(Math.abs(items.get(position).getDiff())));
                        customerViewHolder.tv_Differ.setTextColor(ContextCompat.getColor(customerViewHolder.tv_Differ.getContext(), R.color.dark_green));
                    }
                }
                ((CustomerViewHolder) holder).myOnClick.updatePosition(position);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }


    @Override
    public int getItemCount() {
        // Section and customer rows share one list, so the count covers both kinds.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        //If there is no text, then the item is a customer, else it is a section header
        return TextUtils.isEmpty(this.items.get(position).getName()) ? 1 : 0;
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView textHeaderView;

        SectionViewHolder(View v) {
            super(v);
            this.textHeaderView = v.findViewById(R.id.ListHeader);
        }
    }

    static class MyOnClick implements View.OnClickListener {
        /**
         * Starts at 0 until the first bind calls updatePosition.
         */
        int position = 0;

        void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }

    static class CustomerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_customerName;
        private final TextView tv_productName;
        private final TextView tv_yesterday;
        private final TextView tv_TodayNo;
        private final TextView tv_Differ;
        private final LinearLayout ll_valueView;
        private final LinearLayout ll_headerView;
        private final View viewTop, viewLastBottom;
        /**
         * Kept so onBindViewHolder can update the position held by the same listener that was
         * registered on itemView.
         */
        MyOnClick myOnClick;

        CustomerViewHolder(View itemView, MyOnClick myOnClick) {
            super(itemView);
            this.tv_customerName = itemView.findViewById(R.id.tv_customerName);
            this.tv_productName = itemView.findViewById(R.id.tv_productName);
            this.tv_yesterday = itemView.findViewById(R.id.tv_yesterday);
            this.tv_TodayNo = itemView.findViewById(R.id.tv_TodayNo);
            this.tv_Differ = itemView.findViewById(R.id.tv_Differ);
            this.ll_valueView = itemView.findViewById(R.id.ll_valueView);
            this.ll_headerView = itemView.findViewById(R.id.ll_headerView);
            this.viewTop = itemView.findViewById(R.id.viewTop);
            this.viewLastBottom = itemView.findViewById(R.id.viewLastBottom);


            this.myOnClick = myOnClick;
            itemView.setOnClickListener(myOnClick);
        }
    }
}
