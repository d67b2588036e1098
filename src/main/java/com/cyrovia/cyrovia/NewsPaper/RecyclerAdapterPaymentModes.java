/*
 * Shows payment summaries as one card per Datum, holding paid, discount and total amounts
 * formatted as currency, a date, and a nested expandable list built from that entry's data. Each
 * bind creates a new RecyclerViewExpandableItemManager, wraps an ExpandableAreaAdapter in it and
 * attaches it to the card's inner RecyclerView, so expansion state is not kept when a card is
 * rebound. The adapter registers itself as the group expand listener, but that callback has an
 * empty body.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.cyrovia.cyrovia.Adapter.ExpandableAreaAdapter;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.Datum;

import java.text.ParseException;
import java.util.List;

public class RecyclerAdapterPaymentModes extends RecyclerView.Adapter<RecyclerAdapterPaymentModes.ItemViewHolder> implements RecyclerViewExpandableItemManager.OnGroupExpandListener {

    private final List<Datum> paymentModes;
    private final Context context;

    public RecyclerAdapterPaymentModes(List<Datum> paymentModes, Context context) {
        this.paymentModes = paymentModes;
        this.context = context;

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_modes, parent, false);
        return new ItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, @SuppressLint("RecyclerView") int i) {

        // The manager is created from an empty Bundle, so no saved expansion state is restored and
        // every group starts out in the library's default state.
        RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(new Bundle());
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        // The label text is set on each bind because the paid, discount and total blocks reuse one
        // layout with the same view ids, so the text is assigned here rather than taken from the
        // layout.
        holder.tv_paid_label.setText(context.getString(R.string.paid));
        holder.tv_disc_label.setText(context.getString(R.string.discount));
        holder.tv_total_label.setText(context.getString(R.string.total));
        // Amounts are converted to float before formatting, so values are limited to float
        // precision.
        holder.tv_paid_amt.setText(Utility.format_amount_in_cur(paymentModes.get(i).getTotalPaid().floatValue()));
        holder.tv_disc_amt.setText(Utility.format_amount_in_cur(paymentModes.get(i).getTotalDiscount().floatValue()));
        holder.tv_total_amt.setText(Utility.format_amount_in_cur(paymentModes.get(i).getTotalPayments().floatValue()));

        // If the date fails to parse, the wrapping and inner-list setup below it are skipped, and
        // a recycled holder keeps the date text and inner adapter from its earlier binding.
        try {
            ExpandableAreaAdapter mAdapter = new ExpandableAreaAdapter(context, paymentModes.get(i).getData());
            holder.tv_dates.setText(Utility.format_date_ui_from_db(paymentModes.get(i).getDate()));
            RecyclerView.Adapter adapter_wrapper = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
            holder.rv_modes.setAdapter(adapter_wrapper);
            holder.rv_modes.setHasFixedSize(false);
            holder.rv_modes.setLayoutManager(new LinearLayoutManager(context));
            // Attaching gives the manager control of the inner list so that it can handle
            // expanding and collapsing groups.
            mRecyclerViewExpandableItemManager.attachRecyclerView(holder.rv_modes);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

    }


    @Override
    public int getItemCount() {
        return paymentModes.size();
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
    }


    /**
     * Each summary block is an included layout sharing the ids tv_category and tv_amt, so every
     * lookup is scoped to its own block's view rather than to itemView.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dates;
        RecyclerView rv_modes;
        TextView tv_paid_label, tv_paid_amt, tv_disc_label, tv_disc_amt, tv_total_label, tv_total_amt;
        View view_paid, view_discount, view_total;


        ItemViewHolder(View itemView) {
            super(itemView);
            tv_dates = itemView.findViewById(R.id.tv_dates);
            rv_modes = itemView.findViewById(R.id.rv_modes);
            view_paid = itemView.findViewById(R.id.view_paid);
            view_discount = itemView.findViewById(R.id.view_discount);
            view_total = itemView.findViewById(R.id.view_total);
            tv_paid_label = view_paid.findViewById(R.id.tv_category);
            tv_paid_amt = view_paid.findViewById(R.id.tv_amt);
            tv_disc_label = view_discount.findViewById(R.id.tv_category);
            tv_disc_amt = view_discount.findViewById(R.id.tv_amt);
            tv_total_label = view_total.findViewById(R.id.tv_category);
            tv_total_amt = view_total.findViewById(R.id.tv_amt);
        }

    }
}
