/*
 * Shows bill line items in a RecyclerView, either as an editable list that ends in a computed
 * total row or as a read-only subtotal list. The list passed in is kept by reference, so add, the
 * remove button and getList all work on the caller's own list. Every change triggers a full
 * refresh, which also redraws the total. onBindViewHolder, getItemCount and the view holder each
 * branch on the isSubtotal flag, which is fixed at construction.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.Balance.EditBillItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Has two modes. With isSubtotal false it is an editable list with removable rows plus a trailing
 * total row. With isSubtotal true it is a read-only subtotal list with no total row.
 */
public class EditBillItemAdapter extends RecyclerView.Adapter<EditBillItemAdapter.MyViewHolder> {
    private final Activity activity;
    private List<EditBillItem> list = new ArrayList<>();
    private boolean isSubtotal = false;


    /**
     * This constructor leaves isSubtotal false, giving the editable mode.
     */
    public EditBillItemAdapter(Activity activity, List<EditBillItem> list) {
        this.activity = activity;
        this.list = list;
    }

    public EditBillItemAdapter(Activity activity, List<EditBillItem> list, boolean isSubtotal) {
        this.activity = activity;
        this.list = list;
        this.isSubtotal = isSubtotal;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (isSubtotal) {
            view = LayoutInflater.from(activity).inflate(R.layout.partial_product_subtotal, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_edit_bill, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // In editable mode the position one past the last item is the synthetic total row. With
        // two items that is position 2, which shows getTotalAmount and hides the remove icon.
        if (position == list.size() && !isSubtotal) {
            holder.tvitem.setText(R.string.total_amount);
            holder.tvamount.setText(Utility.format_amount_in_cur(getTotalAmount()));
            holder.ivremove.setVisibility(View.INVISIBLE);
        } else {
            holder.tvitem.setText(list.get(position).getItemName());
            holder.tvamount.setText(Utility.format_amount_in_cur(list.get(position).getAmount()));
            if (!isSubtotal) {
                // a recycled total row may have hidden the remove icon
                holder.ivremove.setVisibility(View.VISIBLE);
                holder.ivremove.setOnClickListener(view -> {
                    // Removing an item shrinks the count by one, and notifyDataSetChanged rebinds
                    // every row so the total row shows the new sum.
                    list.remove(position);
                    notifyDataSetChanged();
                });
            }

        }

    }

    /**
     * Sums every item's amount on each call; an empty list gives 0.0, and two items of 100 and 50
     * give 150.0.
     */
    public Double getTotalAmount() {
        double amount = 0;
        for (EditBillItem item : list) {
            amount += item.getAmount();
        }
        return amount;
    }

    @Override
    public int getItemCount() {
        // An empty editable list gets no total row, so its count is 0 rather than 1.
        if (!list.isEmpty() && !isSubtotal) {
            return list.size() + 1;
        }
        return list.size();
    }

    public void add(EditBillItem item) {
        list.add(item);
        notifyDataSetChanged();

    }

    public List<EditBillItem> getList() {
        return list;
    }

    /**
     * Non-static so that its constructor can read the adapter's isSubtotal to choose which view
     * ids to look up.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivremove;
        private final TextView tvamount, tvitem;


        MyViewHolder(View view) {
            super(view);
            // In subtotal mode ivremove stays null. It is only touched when isSubtotal is false.
            if (isSubtotal) {
                this.tvamount = view.findViewById(R.id.bdf_li_total_amount);
                this.tvitem = view.findViewById(R.id.bdf_li_total_name);
            } else {
                this.ivremove = view.findViewById(R.id.iv_remove);
                this.tvamount = view.findViewById(R.id.tv_amount);
                this.tvitem = view.findViewById(R.id.tv_item);
            }
        }

    }

}
