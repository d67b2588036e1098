/*
 * Displays a customer's balance-sheet entries in a RecyclerView, one card per CustomerBalance,
 * with the running balance as a coloured status and the transaction amount signed and coloured.
 * Taps and long presses on a row go to the OnItemClick set through setCallback. Selection works on
 * a prefix of the list: onLongClickSelect checks rows 0 through a position and records it in
 * lastSelected, unselectAll clears that prefix, and getSelectedId turns the same prefix into
 * delete-request items. getSelectedIdEntry instead collects rows by their checked flag. Checked
 * flags are written onto the elements of the caller's list, which the adapter keeps by reference.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerBalance;
import com.cyrovia.cyrovia.model.DeleteBillRequest.ItemsItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BalanceSheetAdapter extends RecyclerView.Adapter<BalanceSheetAdapter.BalanceViewHolder> {


    /**
     * The list handed to the constructor, kept as is. onLongClickSelect and unselectAll write
     * checked flags onto its elements, and every getter and bind reads it directly.
     */
    private final ArrayList<CustomerBalance> dataSet;
    private final Context mContext;

    private OnItemClick callback;
    /**
     * Index of the last row in the checked prefix, or -1 when nothing is selected. It can exceed
     * the list size, so every loop bounded by it also checks the size.
     */
    int lastSelected = -1;

    /**
     * Listener for row taps. A long press also passes the adapter position, so the receiver can
     * call onLongClickSelect with it.
     */
    public interface OnItemClick {
        void onItemLongClick(int position, CustomerBalance customerBalance);

        void onItemClick(CustomerBalance customerBalance);
    }

    /**
     * onClick and onLongClick call the callback without a null check, so it must be set before the
     * list can be touched.
     */
    public void setCallback(OnItemClick callback) {
        this.callback = callback;
    }

    public BalanceSheetAdapter(ArrayList<CustomerBalance> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
    }

    /**
     * The holder is its own click and long-click listener, so each row reports its current adapter
     * position rather than a position captured at bind time.
     */
    public class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView txt_detial;
        TextView txt_bill;
        TextView txt_final;
        TextView txt_on;
        TextView txt_due;
        CardView card_status;
        ImageView iconView;

        BalanceViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.list_item_icon);
            txt_detial = itemView.findViewById(R.id.txt_detial);
            txt_bill = itemView.findViewById(R.id.txt_bill);
            txt_final = itemView.findViewById(R.id.txt_final);
            txt_on = itemView.findViewById(R.id.txt_on);
            txt_due = itemView.findViewById(R.id.txt_due);
            card_status = itemView.findViewById(R.id.card_status);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(final View v) {
            // NO_POSITION is reported while the row is being removed or the data change has not
            // been laid out yet. There is no valid element to hand over then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            callback.onItemClick(dataSet.get(position));
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                // Returning true consumes the long press even when it is ignored, so no ordinary
                // click follows it.
                return true;
            }
            callback.onItemLongClick(position, dataSet.get(position));
            return true;
        }



    }

    /**
     * Checks every row from the top through position, e.g. position 3 checks rows 0 to 3, and clears
     * the rest. Negative positions do nothing. A position past the end checks only the rows that exist, but
     * lastSelected still records that position.
     */
    public void onLongClickSelect(int position) {
        if (position >= 0) {
            try {
                for (int i= 0; i< dataSet.size(); i++) {
                    dataSet.get(i).setChecked(i <= position);
                }
                lastSelected = position;
                // Any number of rows may have flipped state, so the whole list is rebound.
                BalanceSheetAdapter.this.notifyDataSetChanged();

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

    }


    /**
     * Clears only rows 0 through lastSelected and skips indices past the end. For example,
     * lastSelected 7 with 5 rows clears rows 0 to 4 and then resets the marker to -1.
     */
    public void unselectAll() {
        for (int i= 0; i<= lastSelected; i++) {
            if (i <= dataSet.size()-1) {
                dataSet.get(i).setChecked(false);
            }
        }
        lastSelected = -1;
        BalanceSheetAdapter.this.notifyDataSetChanged();

    }

    /**
     * Builds one delete item per row in the prefix 0 through lastSelected, capped at the list end.
     * Each item copies the row's id, transaction type and transaction id. With lastSelected 2 and
     * 5 rows this gives 3 items; with -1 it gives an empty list.
     */
    public List<ItemsItem> getSelectedId() {
        List<ItemsItem> list  = new ArrayList<>();
        for (int i=0; i <= lastSelected && i < dataSet.size(); i++) {
            ItemsItem item = new ItemsItem();
            item.setId(dataSet.get(i).getId());
            item.setTxnType(dataSet.get(i).getTxn_type_id());
            item.setTxnId(dataSet.get(i).getTxn_id());
            list.add(item);
        }
        return list;
    }

    /**
     * Selects by each row's checked flag rather than by lastSelected, and returns the list's own
     * element objects.
     */
    public List<CustomerBalance> getSelectedIdEntry() {
        List<CustomerBalance> list  = new ArrayList<>();
        for (int i=0; i < dataSet.size(); i++) {

            if (dataSet.get(i).isChecked()) {
                list.add(dataSet.get(i));
            }

        }
        return list;
    }


    @Override
    public int getItemViewType(final int position) {
        // A non-adjustment row returns its transaction type id unchanged. Example: a type 3 row
        // with previous balance 100 and current 150 gives 1. With previous 150 and current 100, or
        // with equal balances, it gives 2. Only a null list yields 0.
        ArrayList<CustomerBalance> localItems = dataSet;
        // adjustments (type 3) are reported as increase (1) or decrease (2)
        if (localItems != null && localItems.get(position).getTxn_type_id() != 3) {
            return localItems.get(position).getTxn_type_id();
        } else if (localItems != null) {
            CustomerBalance customerBalance = localItems.get(position);
            if (customerBalance.getPrevious_balance() < customerBalance.getCurrent_balance()) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }


    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, so the type only separates recycling pools;
        // the binding is driven by the transaction type id.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        return new BalanceViewHolder(
                inflater.inflate(R.layout.item_balancesheet_bill, parent, false)
        );

    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {
        CustomerBalance cb = dataSet.get(position);
        String txt_on = cb.getTxn_name();
        // The timestamp must be non-null and contain a date before its first space. part[0] is
        // that date, shown only for adjustments.
        String[] part = cb.getTxn_timestamp().split(" ");
        holder.txt_final.setText(Utility.format_amount_in_cur(cb.getCurrent_balance()));

        // The sign of the current balance picks the label and card colour. Positive is outstanding
        // on dark green, negative is advance on dark red, and exactly zero is black.
        if (cb.getCurrent_balance() > 0) {
            holder.txt_due.setText(mContext.getString(R.string.outstanding));
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_green));
        } else if (cb.getCurrent_balance() < 0) {
            holder.txt_due.setText(mContext.getString(R.string.advance));
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            holder.txt_due.setText(mContext.getString(R.string.zero));
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // Type ids other than 1, 2 and 3 leave txt_bill, txt_on and txt_detial as a previous bind
        // of this recycled holder left them.
        switch (cb.getTxn_type_id()) {
            case 1:
                try {
                    holder.txt_detial.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                holder.iconView.setVisibility(View.GONE);
                holder.txt_bill.setText("(+) " + Utility.format_amount_in_cur(cb.getTxn_amount()));
                holder.txt_on.setText(txt_on);
                holder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
                break;

            case 2:
                try {
                    holder.txt_detial.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                holder.iconView.setVisibility(View.GONE);
                holder.txt_bill.setText("(-) " + Utility.format_amount_in_cur(cb.getTxn_amount()));
                holder.txt_on.setText(txt_on);
                holder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
                break;

            // An adjustment shows "on <date>" and the changed label. The direction of the balance
            // change, not the sign of the amount, picks "+" or "-". On a decrease the amount is
            // shown as an absolute value, so -200 and 200 both display as 200.
            case 3:
                try {
                    holder.txt_detial.setVisibility(View.VISIBLE);
                    holder.txt_detial.setText(mContext.getString(R.string.on)+" "+Utility.format_date_ui_from_db(part[0]));
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                holder.iconView.setVisibility(View.GONE);
                holder.txt_on.setText(mContext.getString(R.string.changed));
                if (cb.getPrevious_balance() < cb.getCurrent_balance()) {
                    holder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
                    holder.txt_bill.setText("(+) " + Utility.format_amount_in_cur(cb.getTxn_amount()));
                } else {
                    holder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
                    holder.txt_bill.setText("(-) " + Utility.format_amount_in_cur(Math.abs(cb.getTxn_amount())));
                }
                break;
        }
        // Runs after the switch so the checked state decides the tick icon, whatever each case set
        // before.
        if (cb.isChecked()) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.tick_icon);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

}
