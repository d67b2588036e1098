/*
 * Lists per-customer quantities in a RecyclerView, binding each DatesData entry's customer name
 * and quantity into one row of the item_date_sale layout. The list given to the constructor is
 * held by reference and read on every bind and count, so callers that change it must notify the
 * adapter.
 */
package com.cyrovia.cyrovia.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SummaryDetail.DatesData;

import java.util.List;

public class DateWiseCustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DatesData> data;

    public DateWiseCustomerAdapter(List<DatesData> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_sale, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holderObj, final int position) {
        // All rows share one layout, so every holder created by onCreateViewHolder is a
        // MyViewHolder.
        final MyViewHolder holder = (MyViewHolder) holderObj;
        DatesData model = data.get(position);
        holder.planName.setText(model.getCustomer_name());
        holder.totalCount.setText(String.valueOf(model.getQuantity()));

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // Follows the held list's current size.
        return data.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView totalCount;
        private final TextView planName;

        MyViewHolder(View view) {
            super(view);
            totalCount = view.findViewById(R.id.totalCount);
            planName = view.findViewById(R.id.planName);
        }
    }

}
