/*
 * Binds a customer cursor into a list with one section per first letter of the customer name,
 * reading columns at WaterCustomerListFragment's index constants. Each row gets its name,
 * formatted balance, coloured status badge, online-paid dot, and a partial-paid marker for
 * payments inside the current month. An edit button opens a plan-change screen for that customer.
 * Selected positions are tracked separately for callers that toggle and read them.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.NewUI.AddSubscriptionExpandViewActivity;
import com.cyrovia.cyrovia.NewUI.DailyPlanChangeActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter Class sectioned by the first letter of the customer name
 */

public class WaterCustomerListHeaderAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
/**
 * Built without a locale argument, so it uses the default locale. The same pattern parses the
 * payment timestamp and the month bounds.
 */
SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    private final Context mContext;
    private Cursor mCursor;
    /**
     * Holds only selected positions, because deselecting deletes the key instead of storing false.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * First and last day of the month, formatted by DateGeneral once when the adapter is built.
     * They stay null if it throws ParseException.
     */
    private String startDate, endDate;

    public WaterCustomerListHeaderAdapter(final Context context, Cursor cur) {
        super(context, cur, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        this.mContext = context;
        this.mCursor = cur;
        mSelectedItemsIds = new SparseBooleanArray();
        try {
            startDate = new DateGeneral().setFirstDayOfMonth().format_date_time_db();
            endDate = new DateGeneral().setLastDayOfMonth().format_date_time_db();
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        /*This Method Use In Section List Adapter Library*/
        this.mCursor = cursor;
        // The header is the first character, upper-cased, so "maria" and "Mohan" both fall under
        // "M". The current cursor is also recorded as the one getmCursor returns.
        return cursor.getString(WaterCustomerListFragment.COL_FULL_NAME).substring(0, 1).toUpperCase();

    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String sectionText) {
        /*This Method Use In Section List Adapter Library*/
        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(int position, SectionViewHolder holder, ViewGroup viewGroup, String sectionText) {
        /*This Method Use In Section List Adapter Library*/
        holder.textHeaderView.setText(sectionText);
    }


    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View view) {
        /*This Method Use In Section List Adapter Library*/
        return new CustomerListItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder holder, Cursor cur, ViewGroup viewGroup) {
        /*This Method Use In Section List Adapter Library*/
        this.mCursor = cur;
        // Declared final because the edit click listener captures them.
        final String fullname = cur.getString(WaterCustomerListFragment.COL_FULL_NAME);
        final int customer_id = cur.getInt(WaterCustomerListFragment.COL_CUSTOMER_ID);

        holder.nameView.setText(fullname);

        double value = cur.getDouble(WaterCustomerListFragment.COL_BALANCE_AMOUNT);

        // A zero balance gets a black card with no text. A negative one gets dark red with
        // "advance", and a positive one dark green with "outstanding".
        if (value == 0.0) {
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.black));
            holder.tv_status.setVisibility(View.GONE);

        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, value < 0 ? R.color.dark_red :R.color.dark_green));
            holder.tv_status.setText(value < 0 ? R.string.advance :  R.string.outstanding);
        }

        holder.balanceAmtView.setText(Utility.format_amount_in_cur(value));

        // Partial-paid marker only when the payment date falls in the current month
        if (WaterCustomerListFragment.isUnpaid) {
            // Read only while the fragment's static isUnpaid flag is set.
            String paymentDate = cur.getString(WaterCustomerListFragment.COLUMN_PAYMENT_TIMESTAMP);
            if (paymentDate != null && !paymentDate.isEmpty()) {
            try {
                Date date1 = sdf.parse(paymentDate);
                Date date2 = sdf.parse(startDate);
                Date date3 = sdf.parse(endDate);

                if (date1 != null && date2 != null && date3 != null) {
                    // Inclusive range check. A null result, a parse failure, an empty timestamp or
                    // a cleared flag all hide the marker, so reused holders never keep a stale
                    // one.
                    if (date1.getTime() >= date2.getTime() && date1.getTime() <= date3.getTime()) {
                        holder.tv_partialPaid.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_partialPaid.setVisibility(View.GONE);
                    }
                } else {
                    holder.tv_partialPaid.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                holder.tv_partialPaid.setVisibility(View.GONE);
            }
            }else {
                holder.tv_partialPaid.setVisibility(View.GONE);
            }
        } else {
            holder.tv_partialPaid.setVisibility(View.GONE);
        }

        //set image
        TextDrawable drawable = Utility.getIconResourceForName(fullname);
        holder.iconView.setImageDrawable(drawable);

        // Null is treated as an empty string, so only "0" removes the green dot.
        String isPaidOnline = ((cur.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE) == null) ? "" : cur.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE));

        if (isPaidOnline.equalsIgnoreCase("0")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        // In edit mode the edit button replaces the status badge
        if (Utility.EDIT) {
            holder.card_edit.setVisibility(View.VISIBLE);
            holder.card_status.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
        } else {
            holder.card_edit.setVisibility(View.GONE);
            holder.card_status.setVisibility(View.VISIBLE);

            // Outside edit mode this restores the badge that a reused holder may have hidden. The
            // text is shown only for a nonzero balance.
            if (value == 0.0) {
                holder.tv_status.setVisibility(View.GONE);
            } else {
                holder.tv_status.setText(value < 0 ? R.string.advance :  R.string.outstanding);
                holder.tv_status.setVisibility(View.VISIBLE);
            }
        }


        // Set again on every bind so the click opens this row's customer, not the customer from
        // the holder's previous row.
        holder.card_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored role decides which activity opens.
                Intent intent = SharedPreferencesManager.isRoleCable() ? new Intent(mContext, AddSubscriptionExpandViewActivity.class) : new Intent(mContext, DailyPlanChangeActivity.class);
                intent.putExtra(Utility.CUSTOMER_ID, customer_id);
                intent.putExtra("customer_name", fullname);

                try {

                    // Start and end are both today's date. An exception here is logged and the
                    // rest of this block is skipped, but the intent is still launched.
                    intent.putExtra("START_DATE_SEND_TAG", Utility.getTodayDate());
                    intent.putExtra("END_DATE_SEND_TAG", Utility.getTodayDate());
                    intent.putExtra("EXTRA_SUBSCRIPTION_DATA", true);
                   intent.putExtra("isNotShown", true);
                } catch (Exception ex) {
                    Log.d("Exception", ex.toString());

                }

                intent.putExtra("isDefault", false);

                mContext.startActivity(intent);
            }
        });
    }

    public void toggleSelection(int position) {
        // An absent key reads as false, so this flips the position's selection.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    private void selectView(int position, boolean value) {
        // Clearing a selection deletes the key, and notifyDataSetChanged redraws the list.
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }


    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void clearSelectedIds() {
        // No redraw is triggered, so callers have to refresh the list themselves.
        mSelectedItemsIds.clear();
    }


    public Cursor getmCursor() {
        // Returns the cursor last seen in section or item binding, or the constructor's cursor.
        return mCursor;
    }

}
