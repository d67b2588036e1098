/*
 * Lists plan names with their totals in a RecyclerView, one item_sale_main row per SummaryDetail.
 * Taps are forwarded to an optional listener set through SetOnItemClickListener, which receives
 * the clicked view and the row's adapter position.
 */
package com.cyrovia.cyrovia.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetail;

import java.util.ArrayList;
import java.util.List;

public class SummaryTodaySaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SummaryDetail> data = new ArrayList<>();

    /**
     * Keeps the caller's list reference rather than a copy, so changes to it show once the adapter
     * is notified.
     */
    public SummaryTodaySaleAdapter(List<SummaryDetail> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        SummaryDetail item = data.get(position);
        viewHolder.planName.setText(item.getName());
        viewHolder.totalCount.setText(String.valueOf(item.getTotal()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView totalCount;
        private final TextView planName;

        MyViewHolder(View view) {
            super(view);
            totalCount = view.findViewById(R.id.totalCount);
            planName = view.findViewById(R.id.planName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored; getAdapterPosition can return
            // RecyclerView.NO_POSITION while the row is being removed or the data is changing.
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Null until SetOnItemClickListener is called; one listener serves every row.
     */
    private OnItemClickListener clickListener;

    public void SetOnItemClickListener(OnItemClickListener itemClick) {
        clickListener = itemClick;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
