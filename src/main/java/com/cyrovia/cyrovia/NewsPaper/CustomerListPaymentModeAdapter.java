/*
 * Binds a customer cursor to a list grouped into sections by the payment mode in column 3, with
 * blank or null modes filed under the cash label. The SectionCursorAdapter base requests a section
 * key for each row and then calls the create and bind methods for headers and customer rows. Each
 * row shows active state, due date, address, a photo dot, a balance badge and a partial-paid
 * marker checked against the current month. An edit card opens a subscription screen. The adapter
 * also keeps the last cursor handed to it, readable through getmCursor, and tracks selected row
 * positions in a sparse array.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.CollectionAgent.CACustomerListFragment;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionExpandViewActivity;
import com.cyrovia.cyrovia.NewUI.DailyPlanChangeActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.util.Date;

public class CustomerListPaymentModeAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    private final Context mContext;
    /**
     * Contains only selected positions, each mapped to true; unselecting deletes the entry so
     * size() equals the selection count.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    private final boolean isStatusShow;
    /**
     * Computed once at construction as the current month's first and last moments in database
     * format; the partial-paid check compares against them.
     */
    private String startDate, endDate;
    /**
     * Starts as the constructor's cursor and is overwritten whenever the base class asks for a
     * section or binds a row, so it reflects the most recent cursor passed in.
     */
    private Cursor mCursor;

    public CustomerListPaymentModeAdapter(Context context, Cursor cursor, boolean isStatusShow) {
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        mContext = context;
        mCursor = cursor;
        this.isStatusShow = isStatusShow;
        mSelectedItemsIds = new SparseBooleanArray();
        try {
            startDate = new DateGeneral().setFirstDayOfMonth().format_date_time_db();
            endDate = new DateGeneral().setLastDayOfMonth().format_date_time_db();
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Trims column 3; a null or blank mode becomes the cash label, so customers without a mode
     * share the cash section. Example: a value of two spaces trims to empty and is grouped under
     * cash.
     */
    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        mCursor = cursor;
        String paymentMode = cursor.getString(3) == null ? "" : cursor.getString(3).trim();
        if (paymentMode.isEmpty())
            paymentMode = mContext.getString(R.string.cash);

        return paymentMode;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String s) {
        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(int position, SectionViewHolder sectionViewHolder, ViewGroup parent, String headerText) {
        sectionViewHolder.textHeaderView.setText(headerText);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View view) {
        return new CustomerListItemViewHolder(view);
    }

    /**
     * Populates one customer row; each visibility and colour is set on every branch because list
     * views are recycled. Columns used: 0 id, 1 name, 4 balance, 6 photo flag, 7 or 12 due date, 8
     * active flag, 10 or 12 paid time, 11 address.
     */
    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder viewHolder, Cursor cursor, ViewGroup parent) {
        mCursor = cursor;
        String name = cursor.getString(1);
        final int mCustomerId = cursor.getInt(0);
        viewHolder.nameView.setText(name);

        if (isStatusShow)
            viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);
        else
            viewHolder.tv_status_due_date.setVisibility(View.GONE);

        // Only with an unpaid filter active does the marker depend on data: column 10 when the
        // customer-list fragment's flag is set, column 12 when only the collection-agent flag is.
        if (CustomerListFragment.isUnpaid || CACustomerListFragment.isUnpaid) {
            String paided_at = cursor.getString(10);
            if (CustomerListFragment.isUnpaid)
                paided_at = cursor.getString(10);
            else if (CACustomerListFragment.isUnpaid)
                paided_at = cursor.getString(12);

            if (paided_at != null && !paided_at.isEmpty()) {
                try {
                    Date todayDate = Utility.YYYYMMDDHHMMSS.parse(paided_at);
                    Date startDateTemp = Utility.YYYYMMDDHHMMSS.parse(startDate);
                    Date endDateTemp = Utility.YYYYMMDDHHMMSS.parse(endDate);
                    if (todayDate != null && startDateTemp != null && endDateTemp != null) {
                        // Inclusive at both ends: a paid time equal to the month's first or last
                        // instant counts as this month and shows the marker.
                        if (todayDate.getTime() >= startDateTemp.getTime() && todayDate.getTime() <= endDateTemp.getTime())
                            viewHolder.tv_partialPaid.setVisibility(View.VISIBLE);
                        else
                            viewHolder.tv_partialPaid.setVisibility(View.GONE);
                    } else
                        viewHolder.tv_partialPaid.setVisibility(View.GONE);
                } catch (ParseException e) {
                    // Unparsable times hide the marker and are logged rather than failing the row.
                    viewHolder.tv_partialPaid.setVisibility(View.GONE);
                    Log.d("Exception", e.toString());
                }
            } else
                viewHolder.tv_partialPaid.setVisibility(View.GONE);
        } else
            viewHolder.tv_partialPaid.setVisibility(View.GONE);

        String dueDate = "";
        DateGeneral mDueDateGen = null;
        try {
            // Prefers column 7 unless it is null or the text 0, then column 12. A ParseException
            // keeps whatever was assigned before the failing call, so the text may be set while
            // mDueDateGen stays null.
            if (cursor.getString(7) != null && !cursor.getString(7).equalsIgnoreCase("0")) {
                dueDate = Utility.format_date_ui_from_db(cursor.getString(7));
                mDueDateGen = DateGeneral.getDateFromDbDateTime(cursor.getString(7));
            } else if (cursor.getString(12) != null) {
                dueDate = Utility.format_date_ui_from_db(cursor.getString(12));
                mDueDateGen = DateGeneral.getDateFromDbDateTime(cursor.getString(12));
            }
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        final String mCxName = name;
        int mActive = cursor.getInt(8);
        String mActiveStr;
        // A flag of 0 marks the customer inactive: inactive label on light grey. Any other value
        // shows the active label on white.
        if (mActive == 0) {
            mActiveStr = mContext.getString(R.string.label_inactive);

            viewHolder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
        } else {
            mActiveStr = mContext.getString(R.string.active);

            viewHolder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
        }

        String status_due_date = mActiveStr + " | " + mContext.getString(R.string.dueDate) + ": " + dueDate;
        viewHolder.tv_status_due_date.setText(status_due_date);

        // Red text marks a due date for which isTodayOrTommorrow is true; with no parsed date the
        // text stays grey.
        if (mDueDateGen != null && mDueDateGen.isTodayOrTommorrow()) {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        // Address comes from column 11; null or empty hides its view.
        String address = "";
        try {
            if (cursor.getString(11) != null)
                address = cursor.getString(11);
            else if (cursor.getString(11) != null)
                address = cursor.getString(11);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        if (TextUtils.isEmpty(address)) {
            viewHolder.tv_address.setVisibility(View.GONE);
        } else {
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.tv_address.setText(address);
        }

        // Text 0 removes the name's drawable; any other value, null included, shows the green dot
        // on the right.
        String cx_photo = cursor.getString(6) != null ? cursor.getString(6) : "";
        if (cx_photo.equalsIgnoreCase("0"))
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        else
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);

        // Negative balance gives the advance label on dark red, positive the outstanding label on
        // dark green, zero a black card without a label. Example: 120.0 shows outstanding on dark
        // green.
        final double mCxBalance = cursor.getDouble(4);
        if (mCxBalance == 0) {
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            viewHolder.tv_status.setVisibility(View.GONE);
        } else {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, mCxBalance < 0 ? R.color.dark_red : R.color.dark_green));
            viewHolder.tv_status.setText(mCxBalance < 0 ? R.string.advance : R.string.outstanding);
        }

        String formated_amt = Utility.format_amount_in_cur(mCxBalance);
        viewHolder.balanceAmtView.setText(formated_amt);

        TextDrawable drawable = Utility.getIconResourceForName(name);
        viewHolder.iconView.setImageDrawable(drawable);

        // Only Utility.EDIT switches this adapter to edit mode, which swaps the badge for the edit
        // card; it comes after the badge code so it overrides those visibilities.
        if (Utility.EDIT) {
            viewHolder.card_edit.setVisibility(View.VISIBLE);
            viewHolder.card_status.setVisibility(View.GONE);
            viewHolder.tv_status.setVisibility(View.GONE);
        } else {
            viewHolder.card_edit.setVisibility(View.GONE);
            viewHolder.card_status.setVisibility(View.VISIBLE);
            if (mCxBalance == 0) {
                viewHolder.tv_status.setVisibility(View.GONE);
            } else {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText(mCxBalance < 0 ? R.string.advance : R.string.outstanding);
            }
        }

        // Rebound on each call so recycled rows open the right customer. The role check picks the
        // cable subscription screen or the daily plan change screen, and both receive id, name,
        // and today as start and end date.
        viewHolder.card_edit.setOnClickListener(v -> {
            Intent mSubIntent;
            if (SharedPreferencesManager.isRoleCable())
                mSubIntent = new Intent(mContext, AddSubscriptionExpandViewActivity.class);
            else
                mSubIntent = new Intent(mContext, DailyPlanChangeActivity.class);
            mSubIntent.putExtra(Utility.CUSTOMER_ID, mCustomerId);
            mSubIntent.putExtra("customer_name", mCxName);
            try {
                mSubIntent.putExtra("START_DATE_SEND_TAG", Utility.getTodayDate());
                mSubIntent.putExtra("END_DATE_SEND_TAG", Utility.getTodayDate());
                // Sent as false here, whereas the locality adapter sends true.
                mSubIntent.putExtra("EXTRA_SUBSCRIPTION_DATA", false);
                mSubIntent.putExtra("isNotShown", true);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            mSubIntent.putExtra("isDefault", false);
            mContext.startActivity(mSubIntent);
        });
    }

    /**
     * Toggles a position; unknown positions read as false, so the first call selects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * notifyDataSetChanged after each change makes the list rebind its visible rows.
     */
    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, true);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    /**
     * Returns the live array, not a copy, so caller changes affect the selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * No notify here, so visible rows are not rebound by this call.
     */
    public void clearSelectedIds() {
        mSelectedItemsIds.clear();
    }

    /**
     * Returns the cursor last seen by getSectionFromCursor or bindItemViewHolder, or the
     * constructor's cursor if neither has run yet.
     */
    public Cursor getmCursor() {
        return mCursor;
    }

    /**
     * Caps at one character the index labels the base class builds from section titles.
     */
    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }
}
