/*
 * Binds rows of a balance-sheet cursor into list items that show a running balance and the entry
 * that produced it. newView inflates the item layout and keeps its child views in a ViewHolder
 * stored as the view's tag. bindView runs for each recycled row and reads columns by position: 2
 * initial amount, 3 transaction amount, 4 final amount, 7 entry code and 9 timestamp. The cursor
 * must keep that column order, because no column is looked up by name.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;

import java.text.ParseException;

public class ShopCustomerPaymentAdapter extends CursorAdapter {
    /**
     * Context from the constructor, used for strings and colours in bindView; the date label uses
     * the context passed to bindView instead.
     */
    private final Context mContext;

    public ShopCustomerPaymentAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_balancesheet_bill, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Column 9 is split on spaces and only the first piece is formatted for display, so any
        // time part after the first space is dropped.
        String[] time = cursor.getString(9).split(" ");

        double final_amount = cursor.getDouble(4);

        viewHolder.txt_final.setText(Utility.format_amount_in_cur(final_amount));
        // The sign of the final balance picks the label and card colour. For example, 150.0 shows
        // as outstanding on green, -20.0 as advance on red, and exactly 0.0 shows the zero label
        // on black.
        if (final_amount > 0) {
            viewHolder.txt_due.setText(mContext.getString(R.string.outstanding));
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_green));

        } else if (final_amount < 0) {
            viewHolder.txt_due.setText(mContext.getString(R.string.advance));
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            viewHolder.txt_due.setText(mContext.getString(R.string.zero));
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        }
        // Only codes 1, 2 and 3 fill the detail, amount and label texts; other codes clear them.
        int bill_payment = cursor.getInt(7);
        //          0 - intial condition 1-bill 2 payment 3 modify payment
        double transaction_amount = cursor.getDouble(3);
        double initial_amount = cursor.getDouble(2);


        if (bill_payment == 1) // bill
        {
            // A date that fails to parse is only logged, so txt_detial keeps whatever text a
            // recycled row last showed.
            try {
                String show_time = context.getString(R.string.on) + " " + Utility.format_date_ui_from_db(time[0]);
                viewHolder.txt_detial.setText(show_time);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            viewHolder.iconView.setVisibility(View.GONE);

            String amount = "(+) " + Utility.format_amount_in_cur(transaction_amount);
            viewHolder.txt_bill.setText(amount);
            viewHolder.txt_on.setText(context.getString(R.string.title_bill));
            viewHolder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));

        } else if (bill_payment == 2) //  payment
        {
            try {
                String show_time = context.getString(R.string.on) + " " + Utility.format_date_ui_from_db(time[0]);
                viewHolder.txt_detial.setText(show_time);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            viewHolder.iconView.setVisibility(View.GONE);

            String amount = "(-) " + Utility.format_amount_in_cur(transaction_amount);
            viewHolder.txt_bill.setText(amount);
            viewHolder.txt_on.setText(context.getString(R.string.title_payment));
            viewHolder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else if (bill_payment == 3) //  modify bill payment
        {
            try {
                String show_time = context.getString(R.string.on) + " " + Utility.format_date_ui_from_db(time[0]);
                viewHolder.txt_detial.setText(show_time);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.txt_on.setText(context.getString(R.string.changed));
            // For a modification, the direction comes from comparing the two balances rather than
            // the sign of the transaction. With initial 100 and final 130 it shows a green "(+)"
            // with the transaction amount. With initial 130 and final 100 it shows a red "(-)"
            // with the absolute amount, so a stored -30 prints as "(-)" followed by 30.
            if (initial_amount < final_amount) {
                viewHolder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_green));
                String amount = "(+) " + Utility.format_amount_in_cur(transaction_amount);
                viewHolder.txt_bill.setText(amount);
            } else {
                viewHolder.txt_bill.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
                String amount = "(-) " + Utility.format_amount_in_cur(Math.abs(transaction_amount));
                viewHolder.txt_bill.setText(amount);
            }
        } else {
            // Any other code, such as 0, blanks the three texts but leaves txt_bill with the
            // colour from the row's previous binding.
            viewHolder.txt_detial.setText("");
            viewHolder.txt_bill.setText("");
            viewHolder.txt_on.setText("");
        }
        // Hides the icon on every path, including the branch for other codes, which does not hide
        // it itself.
        viewHolder.iconView.setVisibility(View.GONE);
    }

    /**
     * Looks up the child views by id once per inflated view, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    static class ViewHolder {
        final ImageView iconView;
        final TextView txt_detial;
        final TextView txt_bill;
        final TextView txt_final;
        final TextView txt_on;
        final TextView txt_due;
        final CardView card_status;

        ViewHolder(View view) {
            iconView = view.findViewById(R.id.list_item_icon);

            txt_detial = view.findViewById(R.id.txt_detial);
            txt_bill = view.findViewById(R.id.txt_bill);
            txt_final = view.findViewById(R.id.txt_final);
            txt_on = view.findViewById(R.id.txt_on);
            txt_due = view.findViewById(R.id.txt_due);
            card_status = view.findViewById(R.id.card_status);


        }
    }


}
