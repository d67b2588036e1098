/*
 * Shows a customer's balance-history entries as cards and supports a selection that always starts
 * at the first entry: a long-press position marks every entry from index 0 through that position,
 * and getSelectedId turns that range into request items carrying id, transaction type and
 * transaction id. Each bound row shows the resulting balance coloured by its sign, a signed
 * transaction amount whose label and colour depend on the transaction type code, and a tick icon
 * when the entry is checked. Clicks and long clicks go to one listener held in a static field.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerId;
import com.cyrovia.cyrovia.model.DeleteBillRequest.ItemsItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Recycle_shopBalance_ListAdapter extends RecyclerView.Adapter<Recycle_shopBalance_ListAdapter.HomeHolder> {
    private final Activity ac;
    /**
     * Index of the last entry in the selected range, or -1 when nothing is selected; unselectAll
     * and getSelectedId both walk from 0 through it.
     */
    int lastSelected = -1;
    private final List<CustomerId.Datum> customerList;
    /**
     * Being static, the listener set through any instance is the one every instance calls, and the
     * holders call it directly, so it must be set before the first tap reaches a row.
     */
    private static MyClickListener myClickListener;

    public Recycle_shopBalance_ListAdapter(Activity ac, List<CustomerId.Datum> customerList) {
        this.ac = ac;
        this.customerList = customerList;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        Recycle_shopBalance_ListAdapter.myClickListener = myClickListener;
    }

    /**
     * Checks entries 0 through pos. For example, pos 3 on a ten-entry list checks indexes 0 to 3,
     * and pos 20 checks all ten. A negative pos changes nothing, and lastSelected stores pos as
     * given even when it is past the end.
     */
    public void onLongClickSelect(int pos) {
        if (pos >= 0) {
            try {
                for (int i = 0; i <= pos; i++) {

                    // Keeps the index inside the list when pos is beyond its last entry.
                    if (i <= customerList.size() - 1) {
                        customerList.get(i).setChecked(true);
                    }
                }
                lastSelected = pos;
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

    }

    /**
     * Clears the range that the last onLongClickSelect marked, then resets the marker. With
     * lastSelected at -1 the loop does not run and only a redraw happens.
     */
    public void unselectAll() {
        for (int i = 0; i <= lastSelected; i++) {
            if (i <= customerList.size() - 1) {
                customerList.get(i).setChecked(false);
            }
        }
        lastSelected = -1;
        notifyDataSetChanged();
    }

    interface MyClickListener {
        void onItemClick(CustomerId.Datum customer);

        void onItemLongClick(int pos, CustomerId.Datum customer);
    }

    /**
     * Builds one item for each position from 0 through lastSelected, capped at the list size, and
     * goes by position, not by each entry's checked flag. It returns an empty list when nothing is
     * selected.
     */
    public List<ItemsItem> getSelectedId() {
        List<ItemsItem> temp = new ArrayList<>();
        for (int i = 0; i <= lastSelected && i < customerList.size(); i++) {
            ItemsItem item = new ItemsItem();
            item.setId(customerList.get(i).getId());
            item.setTxnType(customerList.get(i).getTxnTypeId());
            item.setTxnId(customerList.get(i).getTxn_id());
            temp.add(item);
        }
        return temp;
    }

    public class HomeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView txt_final, txt_bill, txt_detial, txt_on, txt_due;
        ImageView iconView;
        CardView card_status;
        RelativeLayout rl_main;

        HomeHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.list_item_icon);
            txt_detial = itemView.findViewById(R.id.txt_detial);
            txt_bill = itemView.findViewById(R.id.txt_bill);
            txt_final = itemView.findViewById(R.id.txt_final);
            txt_on = itemView.findViewById(R.id.txt_on);
            txt_due = itemView.findViewById(R.id.txt_due);
            card_status = itemView.findViewById(R.id.card_status);
            rl_main = itemView.findViewById(R.id.rl_main);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // NO_POSITION means the holder is not tied to a current adapter position, so the tap
            // is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            myClickListener.onItemClick(customerList.get(pos));
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = this.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                // Returning true marks the long press as consumed even when it is ignored, so no
                // ordinary click follows it.
                return true;
            }
            myClickListener.onItemLongClick(pos, customerList.get(pos));
            return true;
        }
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_balancesheet_bill, parent, false);
        return new HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeHolder holder, int position) {
        String date = customerList.get(position).getDate();
        // With no date, it falls back to the part of the record timestamp before its first space.
        if (date == null) {
            date = customerList.get(position).getRecordTimestamp().split(" ")[0];
        }

        double txnAmount;
        double previouBal;
        double currentBal = customerList.get(position).getCurrentBalance();
        String text = Utility.format_amount_in_cur(currentBal);
        holder.txt_final.setText(text);

        // Positive balance gives the outstanding label in green, negative gives the advance label
        // in red, and exactly zero gives the zero label in black.
        if (currentBal > 0) {
            holder.txt_due.setText(ac.getString(R.string.outstanding));
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(ac, R.color.dark_green));
        } else if (currentBal < 0) {
            holder.txt_due.setText(ac.getString(R.string.advance));
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(ac, R.color.dark_red));
        } else {
            holder.txt_due.setText(ac.getString(R.string.zero));
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(ac, R.color.black));
        }

        int txnType = customerList.get(position).getTxnTypeId();
        txnAmount = customerList.get(position).getTxnAmount();
        previouBal = customerList.get(position).getPreviousBalance();

        // Types 4 and 5 differ only in their label, their sign prefix and their colour. Any other
        // type code leaves the amount, label and date views as they were.
        if (txnType == 4) {
            try {
                String balance_date = ac.getString(R.string.on) + " " + Utility.format_date_ui_from_db(date);
                holder.txt_detial.setText(balance_date);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            // The check-state block at the end sets the icon's final visibility and overrides
            // this.
            holder.iconView.setVisibility(View.GONE);

            text = "(+) " + Utility.format_amount_in_cur(txnAmount);
            holder.txt_bill.setText(text);
            holder.txt_on.setText(ac.getString(R.string.title_bill));
            holder.txt_bill.setTextColor(ContextCompat.getColor(ac, R.color.dark_green));

        } else if (txnType == 5) {
            try {
                String balance_date = ac.getString(R.string.on) + " " + Utility.format_date_ui_from_db(date);
                holder.txt_detial.setText(balance_date);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            holder.iconView.setVisibility(View.GONE);

            text = "(-) " + Utility.format_amount_in_cur(txnAmount);
            holder.txt_bill.setText(text);

            holder.txt_on.setText(ac.getString(R.string.title_payment));
            holder.txt_bill.setTextColor(ContextCompat.getColor(ac, R.color.dark_red));
        } else if (txnType == 6) {
            try {
                String balance_date = ac.getString(R.string.on) + " " + Utility.format_date_ui_from_db(date);
                holder.txt_detial.setText(balance_date);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            holder.iconView.setVisibility(View.GONE);
            holder.txt_on.setText(ac.getString(R.string.changed));

            // The sign comes from the balance change, not from txnAmount. For example, previous
            // 100 and current 150 give a green "(+)". Previous 150 and current 100 give a red
            // "(-)" of the absolute txnAmount. Equal balances also take the "(-)" branch.
            if (previouBal < currentBal) {
                holder.txt_bill.setTextColor(ContextCompat.getColor(ac, R.color.dark_green));

                text = "(+) " + Utility.format_amount_in_cur(txnAmount);
                holder.txt_bill.setText(text);

            } else {
                holder.txt_bill.setTextColor(ContextCompat.getColor(ac, R.color.dark_red));
                text = "(-) " + Utility.format_amount_in_cur(Math.abs(txnAmount));
                holder.txt_bill.setText(text);
            }

        }

        // Checked rows show the tick and unchecked rows hide the icon, whatever the type branch
        // set.
        if (customerList.get(position).isChecked() == true) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.tick_icon);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }
}
