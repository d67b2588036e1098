/*
 * Lists FilterData entries as selectable rows, choosing the search or the filter row layout from
 * the flag passed to the constructor. A selected entry gets the selected background and white
 * text, and its showName is added in parentheses when present. An unselected entry shows just its
 * name on the unselected background in black text. Each holder passes taps to the single listener
 * set through SetOnItemClickListener.
 */
package com.cyrovia.cyrovia.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.FilterData;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {
    private OnItemClickListener clickListener;
    private final List<FilterData> list;
    /**
     * Fixed at construction, so every row in one adapter uses the same layout.
     */
    private final boolean searchFlag;

    public FilterAdapter(List<FilterData> list, boolean flag) {
        this.list = list;
        this.searchFlag = flag;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowItem;
        if (searchFlag)
            rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        else
            rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);

        return new MyViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (list.get(position).isIsflag()) {
            // For a selected entry named "North" with showName "4", the text reads "North (4)". A
            // showName that is null, empty or "0" leaves just the name.
            if (list.get(position).getShowName() != null && !list.get(position).getShowName().isEmpty()) {
                if (list.get(position).getShowName().equalsIgnoreCase("0")) {
                    holder.titleTextView.setText(list.get(position).getName());
                } else {
                    String name = list.get(position).getName() + " (" + list.get(position).getShowName() + ")";
                    holder.titleTextView.setText(name);
                }
            } else {
                holder.titleTextView.setText(list.get(position).getName());
            }
            // Both branches set the background and the text colour because a recycled holder keeps
            // whatever the previous row used.
            holder.linear.setBackgroundResource(R.drawable.filter_selected);
            holder.titleTextView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.titleTextView.setText(list.get(position).getName());
            holder.linear.setBackgroundResource(R.drawable.filter_unselected);
            holder.titleTextView.setTextColor(Color.parseColor("#000000"));
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTextView;
        LinearLayout linear;

        MyViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.name);
            linear = itemView.findViewById(R.id.linear);
            // Each holder is its own click listener, so a tap anywhere on the row reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes on the holder's current position; taps are ignored while no listener is
                // set.
                clickListener.onItemClick(v, getPosition());
            }
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        // Replaces any earlier listener, since only one is kept.
        this.clickListener = itemClickListener;
    }
}
