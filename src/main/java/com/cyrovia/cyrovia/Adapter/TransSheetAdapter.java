/*
 * Shows transaction records in the item_balancesheet_bill layout, one row per TransactionData from
 * the list given to the constructor. onBindViewHolder writes a date caption, the amount in
 * currency format and the name. On every row it also hides the icon and the ll_last section and
 * shows the view element.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.TransactionDetailTwo;

import java.text.ParseException;
import java.util.List;

public class TransSheetAdapter extends RecyclerView.Adapter<TransSheetAdapter.BalanceViewHolder> {
    private final List<TransactionDetailTwo.TransactionData> dataSet;
    /**
     * Used both to inflate rows and to read the caption string.
     */
    private final Context mContext;

    public TransSheetAdapter(List<TransactionDetailTwo.TransactionData> data, Context context) {
        this.dataSet = data;
        this.mContext = context;

    }

    @NonNull
    @Override
    public BalanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, without attaching, because
        // the RecyclerView adds the row itself.
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_balancesheet_bill, parent, false);
        return new BalanceViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BalanceViewHolder holder, int position) {
        TransactionDetailTwo.TransactionData model = dataSet.get(position);

        try {
            // The caption is the on string, a space, then the record timestamp reformatted for
            // display; if the timestamp fails to parse, the exception is logged and the caption is
            // not set on this bind.
            String caption = mContext.getString(R.string.on) + " "
                    + Utility.format_date_ui_from_db(model.getRecord_timestamp());
            holder.txt_detial.setText(caption);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        holder.iconView.setVisibility(View.GONE);


        // ol_value is the amount shown in currency format, and the name fills txt_on.
        holder.txt_bill.setText(Utility.format_amount_in_cur(model.getOl_value()));
        holder.txt_on.setText(model.getName());

        // Visibility is set on every bind, so rows look the same whichever item the recycled view
        // showed before.
        holder.ll_last.setVisibility(View.GONE);
        holder.view.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class BalanceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView txt_detial, txt_bill, txt_final, txt_on, txt_due;
        LinearLayout ll_last;
        CardView card_status;
        View view;

        BalanceViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.list_item_icon);
            txt_detial = itemView.findViewById(R.id.txt_detial);
            txt_bill = itemView.findViewById(R.id.txt_bill);
            txt_final = itemView.findViewById(R.id.txt_final);
            txt_on = itemView.findViewById(R.id.txt_on);
            ll_last = itemView.findViewById(R.id.ll_last);
            txt_due = itemView.findViewById(R.id.txt_due);
            card_status = itemView.findViewById(R.id.card_status);
            view = itemView.findViewById(R.id.view);
        }
    }

}
