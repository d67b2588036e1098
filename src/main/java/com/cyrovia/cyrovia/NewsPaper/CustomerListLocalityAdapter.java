/*
 * Binds a customer cursor to a list grouped into sections by the locality text in column 2. Each
 * section gets a header row, and each record gets a customer row. The SectionCursorAdapter base
 * asks getSectionFromCursor for each row's section key, then calls the create and bind methods for
 * header and item holders. Each customer row shows name, active state, due date, address and
 * balance badge, and its edit card opens a subscription screen for that customer. The current
 * month's bounds, computed once in the constructor, decide whether the partial-paid marker shows.
 * A sparse array tracks which row positions the user has selected.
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

public class CustomerListLocalityAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    private final Context context;
    /**
     * Holds only selected positions, each mapped to true; deselected positions are removed rather
     * than set to false, so size() counts the current selection.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    private final boolean isStatusShow;
    /**
     * Bounds of the month that is current when the adapter is built, in the database date-time
     * format; they are not recomputed later, so a list kept open into a new month still compares
     * against the old one.
     */
    private String startDate, endDate;

    public CustomerListLocalityAdapter(Context context, Cursor cursor, boolean isStatusShow) {
        // Header and row layouts are passed to the base class, which inflates them for section and
        // item views respectively.
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        this.context = context;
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
     * Column 2 holds the locality and is trimmed, so values differing only in surrounding spaces
     * share one section; an empty value, or the literal compared below ignoring case, is shown
     * under the no-billing-area label.
     */
    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        String locality = cursor.getString(2).trim();
        if (locality.isEmpty() || locality.equalsIgnoreCase("bl@nk"))
            locality = context.getString(R.string.no_billing_area);

        return locality;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String s) {
        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(int position, SectionViewHolder headerTextViewHolder, ViewGroup parent, String headerText) {
        headerTextViewHolder.textHeaderView.setText(headerText);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View view) {
        return new CustomerListItemViewHolder(view);
    }

    /**
     * Fills one customer row from the cursor's current position; every visibility and colour is
     * set on both branches because row views are reused and would otherwise keep a previous
     * customer's state. Columns read: 0 id, 1 name, 4 balance, 6 photo flag, 7 and 12 due dates, 8
     * active flag, 10 or 12 paid time, 11 address.
     */
    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder viewHolder, Cursor cursor, ViewGroup parent) {
        String name = cursor.getString(1);
        // Kept final so the edit-card listener created below still holds this row's id after the
        // cursor moves on.
        final int mCustomerId = cursor.getInt(0);
        viewHolder.nameView.setText(name);

        // The status and due-date line appears only when the adapter was built with isStatusShow
        // set.
        if (isStatusShow)
            viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);
        else
            viewHolder.tv_status_due_date.setVisibility(View.GONE);

        // The partial-paid marker depends on data only while one of the two list fragments has its
        // unpaid filter on; the customer-list flag wins and reads column 10, the collection-agent
        // flag alone reads column 12.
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
                        // Both bounds are inclusive, so a paid time exactly at the month's first
                        // or last instant still shows the marker; a payment from the previous
                        // month hides it.
                        if (todayDate.getTime() >= startDateTemp.getTime() && todayDate.getTime() <= endDateTemp.getTime())
                            viewHolder.tv_partialPaid.setVisibility(View.VISIBLE);
                        else
                            viewHolder.tv_partialPaid.setVisibility(View.GONE);
                    } else
                        viewHolder.tv_partialPaid.setVisibility(View.GONE);
                } catch (ParseException e) {
                    // An unparsable paid time hides the marker instead of failing the whole row.
                    viewHolder.tv_partialPaid.setVisibility(View.GONE);
                }
            } else
                viewHolder.tv_partialPaid.setVisibility(View.GONE);
        } else
            viewHolder.tv_partialPaid.setVisibility(View.GONE);

        String dueDate = "";
        DateGeneral mDueDateGen = null;
        try {
            // Column 7 is the preferred due date, with the text 0 treated as no value; otherwise
            // column 12 is used. If both are null the due date stays empty and the colour check
            // below falls to grey.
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
        // An active flag of 0 gives the inactive label on a light grey row; any other value counts
        // as active on a white row.
        if (mActive == 0) {
            mActiveStr = context.getString(R.string.label_inactive);

            viewHolder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
        } else {
            mActiveStr = context.getString(R.string.active);

            viewHolder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
        }

        // Example: an active customer with no due date renders as the active label, a bar, the
        // due-date label, a colon and nothing after it.
        String status_due_date = mActiveStr + " | " + context.getString(R.string.dueDate) + ": " + dueDate;
        viewHolder.tv_status_due_date.setText(status_due_date);

        // Due-date text turns dark red when isTodayOrTommorrow reports true for the parsed date,
        // and grey otherwise, including when no date was parsed.
        if (mDueDateGen != null && mDueDateGen.isTodayOrTommorrow()) {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(context, R.color.dark_red));
        } else {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(context, R.color.grey));
        }

        // Column 11 holds the address; a null or empty value hides the address view below.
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

        // The balance sign picks the badge: negative shows the advance label on dark red, positive
        // the outstanding label on dark green, exactly zero a black card with no label. Example:
        // -50.0 gives advance on dark red.
        final double mCxBalance = cursor.getDouble(4);
        if (mCxBalance == 0) {
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.tv_status.setVisibility(View.GONE);
        } else {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(context, mCxBalance < 0 ? R.color.dark_red : R.color.dark_green));
            viewHolder.tv_status.setText(mCxBalance < 0 ? R.string.advance : R.string.outstanding);
        }

        if (mCxBalance == 0) {
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.tv_status.setVisibility(View.GONE);
        } else {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(context, mCxBalance < 0 ? R.color.dark_red : R.color.dark_green));
            viewHolder.tv_status.setText(mCxBalance < 0 ? R.string.advance : R.string.outstanding);
        }

        // Edit mode, switched on by either of the two Utility flags, replaces the balance badge
        // with the edit card; it runs after the badge code so its visibility choices take
        // precedence.
        if (Utility.NEWSPAPER_EDIT || Utility.EDIT) {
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

        // A fresh listener is set on every bind so a reused row never opens the previous customer.
        // Cable-role users go to the subscription expand screen, others to the daily plan change
        // screen; both receive the customer id, name, today as start and end date, and the flags
        // below.
        viewHolder.card_edit.setOnClickListener(v -> {
            Intent mSubIntent;
            if (SharedPreferencesManager.isRoleCable())
                mSubIntent = new Intent(context, AddSubscriptionExpandViewActivity.class);
            else
                mSubIntent = new Intent(context, DailyPlanChangeActivity.class);
            mSubIntent.putExtra(Utility.CUSTOMER_ID, mCustomerId);
            mSubIntent.putExtra("customer_name", mCxName);
            try {
                mSubIntent.putExtra("START_DATE_SEND_TAG", Utility.getTodayDate());
                mSubIntent.putExtra("END_DATE_SEND_TAG", Utility.getTodayDate());
                // This adapter sends true for this extra, while the payment-mode adapter sends
                // false.
                mSubIntent.putExtra("EXTRA_SUBSCRIPTION_DATA", true);
                mSubIntent.putExtra("isNotShown", true);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            mSubIntent.putExtra("isDefault", false);
            context.startActivity(mSubIntent);
        });

        // A photo value of 0 clears the name's right-hand drawable; any other value, including
        // null turned into an empty string, shows the green dot.
        String cx_photo = cursor.getString(6) != null ? cursor.getString(6) : "";
        if (cx_photo.equalsIgnoreCase("0"))
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        else
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);

        String formated_amt = Utility.format_amount_in_cur(mCxBalance);
        viewHolder.balanceAmtView.setText(formated_amt);

        TextDrawable drawable = Utility.getIconResourceForName(name);
        viewHolder.iconView.setImageDrawable(drawable);
    }

    /**
     * Flips the selection of a position; an absent position reads as false, so the first toggle
     * selects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Deselection deletes the key instead of storing false, and notifyDataSetChanged then makes
     * the list rebind its visible rows.
     */
    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array rather than a copy, so changes made by the caller alter the
     * selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Empties the selection without notifying the list, so visible rows are not rebound by this
     * call.
     */
    public void clearSelectedIds() {
        mSelectedItemsIds.clear();
    }

    /**
     * Caps at one character the index labels the base class builds from section titles.
     */
    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }
}
