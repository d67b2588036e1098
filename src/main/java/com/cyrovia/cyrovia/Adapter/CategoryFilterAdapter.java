/*
 * Shows expense categories as selectable chips, each with a name and, except for the "all" entry,
 * a formatted amount. The list passed in is kept and read by position at bind time, and each
 * item's isflag value picks the selected or unselected look. Taps go from MyViewHolder to an
 * optional OnItemClickListener with the row's position. Whoever handles the tap must change the
 * flags and notify the adapter for the highlight to move.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.ExpenseIndex.ExpenseIndexResponse;

import java.util.List;

public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.MyViewHolder> {
    private final List<ExpenseIndexResponse.Data> list;
    private final Context context;

    public CategoryFilterAdapter(List<ExpenseIndexResponse.Data> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.titleTextView.setText(list.get(position).getCategory());

        // The row whose category text equals the localized R.string.all string has its amount
        // hidden. Every other row shows its amount through Utility.format_amount_in_cur.
        // getCategory must not return null here, because equals is called on it.
        if (list.get(position).getCategory().equals(context.getString(R.string.all))) {
            holder.amount.setVisibility(View.GONE);
        } else {
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(Utility.format_amount_in_cur(list.get(position).getAmount()));
        }
        // Both branches set the background and both text colours, so a recycled row never keeps
        // the look of the item it showed before.
        if (list.get(position).isIsflag()) {
            holder.linear.setBackgroundResource(R.drawable.quick_action_selected);
            holder.titleTextView.setTextColor(Color.parseColor("#ffffff"));
            holder.amount.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.linear.setBackgroundResource(R.drawable.quick_action_unselected);
            holder.titleTextView.setTextColor(Color.parseColor("#000000"));
            holder.amount.setTextColor(Color.parseColor("#000000"));
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Read at click time, not at bind time, so a listener set after rows were bound still gets
     * their clicks.
     */
    private OnItemClickListener clickListener;

    public void SetOnItemClickListener(final OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTextView, amount;
        LinearLayout linear;

        MyViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.name);
            linear = itemView.findViewById(R.id.linear);
            amount = itemView.findViewById(R.id.amount);
            // The whole row is the tap target, not just the text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set. The position is read when the tap
            // happens, so it matches the row's current place in the list.
            if (clickListener != null) clickListener.onItemClick(v, getPosition());
        }
    }
}
