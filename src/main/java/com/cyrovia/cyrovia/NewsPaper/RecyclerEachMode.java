/*
 * Lists per-mode payment rows under a single header row. Position 0 is always the header, and
 * positions 1 to n map to eachModes indices 0 to n-1. An empty list gives no rows at all, not even
 * the header.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.Datum__;

import java.text.NumberFormat;
import java.util.List;

public class RecyclerEachMode extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Datum__> eachModes;
    /**
     * These are view type codes returned by getItemViewType and checked in onCreateViewHolder to
     * pick the header layout or the body layout.
     */
    private static final int HEADER = 1;
    private static final int BODY = 0;

    public RecyclerEachMode(List<Datum__> eachModes) {
        this.eachModes = eachModes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_view_modes, parent, false);
            return new HeaderViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.each_mode, parent, false);

            return new ItemViewHolder(view);
        }

    }

    @Override
    public long getItemId(int id) {
        // This defers to the default, which returns RecyclerView.NO_ID, so rows have no stable
        // ids.
        return super.getItemId(id);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return HEADER;
        return BODY;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The header holder is left unbound because its layout has fixed content.
        if (holder instanceof ItemViewHolder) {
            // position 0 is the header, so items are shifted by one
            ((ItemViewHolder) holder).mode.setText(eachModes.get(position - 1).getMode());
            // The amount is formatted from a float, and the count uses the default locale's number
            // format, so 1234 shows as "1,234" in a US locale.
            String amount = Utility.format_amount_in_cur(eachModes.get(position - 1).getAmount().floatValue());
            ((ItemViewHolder) holder).amount.setText(amount);
            ((ItemViewHolder) holder).no_of_people.setText(NumberFormat.getInstance().format(eachModes.get(position - 1).getCount()));
        }
    }


    @Override
    public int getItemCount() {

        // Returning 0 for an empty list avoids a lone header; otherwise one row is added for the
        // header, so 3 modes give 4 rows.
        if (eachModes.isEmpty()) {
            return 0;
        } else {
            return eachModes.size() + 1;
        }

    }



    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mode, amount, no_of_people;
        View view;


        ItemViewHolder(View itemView) {
            super(itemView);
            mode = itemView.findViewById(R.id.tv_each_mode);
            amount = itemView.findViewById(R.id.tv_each_amt);
            no_of_people = itemView.findViewById(R.id.tv_no_people);
            view = itemView.findViewById(R.id.ll_total);
            // The ll_total section of the shared layout is hidden in every body row.
            view.setVisibility(View.GONE);
        }

    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }
}
