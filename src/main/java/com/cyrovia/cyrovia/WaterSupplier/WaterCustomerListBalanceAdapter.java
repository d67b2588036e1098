/*
 * Binds a customer cursor into a sectioned list, reading columns at the index constants of
 * WaterCustomerListFragment. It groups rows by the sign of their balance. Each row gets its name,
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
import java.util.Locale;

/**
 * Adapter Class By Balance
 */

public class WaterCustomerListBalanceAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {

    /**
     * One pattern parses both the payment timestamp and the month bounds, so the range comparison
     * in bindItemViewHolder is made on equal terms.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
    private final Context mContext;
    private Cursor mCursor;
    /**
     * Holds only selected positions, because deselecting deletes the key instead of storing false.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * First and last day of the month, as formatted by DateGeneral when the adapter is built. They
     * are not recomputed later. If DateGeneral throws ParseException they stay null.
     */
    private String startDate, endDate;

    public WaterCustomerListBalanceAdapter(final Context context, Cursor cur) {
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

        double value = cursor.getDouble(WaterCustomerListFragment.COL_BALANCE_AMOUNT);

        // A balance of 120.5 goes under outstanding, -30.0 under credit, and 0.0 under zero.
        if (value > 0) // for outstanding
            return mContext.getString(R.string.outstanding);
        else if (value < 0.0)
            return mContext.getString(R.string.credit);
        else
            return mContext.getString(R.string.zero);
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
        // Declared final because the edit click listener below captures them.
        final String fullname = cur.getString(WaterCustomerListFragment.COL_FULL_NAME);
        final int customer_id = cur.getInt(WaterCustomerListFragment.COL_CUSTOMER_ID);

        holder.nameView.setText(fullname);

        // Partial-paid marker only when the payment date falls in the current month
        if (WaterCustomerListFragment.isUnpaid) {
            // Checked only while the fragment's static isUnpaid flag is set.
            String paymentDate = cur.getString(WaterCustomerListFragment.COLUMN_PAYMENT_TIMESTAMP);
            if (paymentDate != null && !paymentDate.isEmpty()) {
                try {
                    Date date1 = sdf.parse(paymentDate);
                    Date date2 = sdf.parse(startDate);
                    Date date3 = sdf.parse(endDate);

                    if (date1 != null && date2 != null && date3 != null){
                        // Both bounds are inclusive. A null result, a parse failure or an empty
                        // timestamp hides the marker. Every branch sets visibility explicitly
                        // because holders are reused across rows.
                        if (date1.getTime() >= date2.getTime() && date1.getTime() <= date3.getTime()) {
                            holder.tv_partialPaid.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_partialPaid.setVisibility(View.GONE);
                        }
                    }else {
                        holder.tv_partialPaid.setVisibility(View.GONE);
                    }

                } catch (ParseException e) {
                    holder.tv_partialPaid.setVisibility(View.GONE);
                }
            } else {
                holder.tv_partialPaid.setVisibility(View.GONE);
            }
        } else {
            holder.tv_partialPaid.setVisibility(View.GONE);
        }

        double value = cur.getDouble(WaterCustomerListFragment.COL_BALANCE_AMOUNT);

        // A zero balance gets a black card with no text. A negative one gets dark red with
        // "advance", and a positive one dark green with "outstanding". The negative badge reads
        // "advance" while its section header reads credit.
        if (value == 0.0) {
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.black));
            holder.tv_status.setVisibility(View.GONE);

        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, value < 0 ? R.color.dark_red :R.color.dark_green));
            holder.tv_status.setText(value < 0 ? R.string.advance :  R.string.outstanding);
        }

        holder.balanceAmtView.setText(Utility.format_amount_in_cur(value));

        TextDrawable drawable = Utility.getIconResourceForName(fullname);
        holder.iconView.setImageDrawable(drawable);

        // A null column becomes an empty string. That means only "0" removes the dot, and null or
        // any other value shows the green dot.
        String isPaidOnline = ((cur.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE) == null) ? "" : cur.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE));

        if (isPaidOnline.equalsIgnoreCase("0")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        // In edit mode the edit button replaces the status badge
        if (Utility.EDIT) {
            holder.card_edit.setVisibility(View.VISIBLE);
            // Edit mode is a global flag on Utility, so it applies to every row bound while it is
            // set.
            holder.card_status.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
        } else {
            holder.card_edit.setVisibility(View.GONE);
            holder.card_status.setVisibility(View.VISIBLE);

            // Outside edit mode the card is shown again, but the text appears only for a nonzero
            // balance. This undoes the hidden state left on a reused holder.
            if (value == 0.0) {
                holder.tv_status.setVisibility(View.GONE);
            } else {
                holder.tv_status.setText(value < 0 ? R.string.advance :  R.string.outstanding);
                holder.tv_status.setVisibility(View.VISIBLE);
            }
        }


        // A new listener is set on each bind. It replaces the one from the holder's previous row,
        // so the click targets this row's customer.
        holder.card_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The role stored in SharedPreferencesManager decides which screen opens.
                Intent intent = SharedPreferencesManager.isRoleCable() ? new Intent(mContext, AddSubscriptionExpandViewActivity.class) : new Intent(mContext, DailyPlanChangeActivity.class);
                intent.putExtra(Utility.CUSTOMER_ID, customer_id);
                intent.putExtra("customer_name", fullname);

                try {

                    // Both start and end are today's date. If a call here throws, it is logged and
                    // the remaining extras in this block are skipped, but the activity still
                    // starts.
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
        // SparseBooleanArray.get returns false for absent keys, so an unselected position becomes
        // selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    /**
     * Every change calls notifyDataSetChanged so the list redraws with the new selection.
     */
    private void selectView(int position, boolean value) {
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

    /**
     * Doesn't call notifyDataSetChanged, so the caller has to refresh the list to show the cleared
     * state.
     */
    public void clearSelectedIds() {
        mSelectedItemsIds.clear();
    }


    /**
     * Returns the cursor from the last item bind, or the constructor's cursor if no row has been
     * bound yet.
     */
    public Cursor getmCursor() {
        return mCursor;
    }

}
