/*
 * Binds customer rows into a sectioned list with one header per due date from column 7. While
 * headers are built it records the list position of the last new date header dated today or later,
 * so a caller can find it through getCurrentDateSection. getSectionFromCursor counts headers in
 * lastString and counter, and swapCursor resets both before a new cursor is scanned. Row binding
 * follows the balance-grouped adapter. Parent roles 6, 7 and 8 never get the attendance switch;
 * they get an edit button instead when Utility.EDIT is set, and it opens a subscription screen for
 * that customer.
 */
package com.cyrovia.cyrovia.CableOperator;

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
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.util.Date;
import java.util.SortedMap;

public class CableCustomerListBillDateAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    private final SparseBooleanArray mSelectedItemsIds;
    private final Context mContext;
    private Cursor mCursor;

    /**
     * List position, counting header rows, of the latest new date header found on or after today.
     * If no such header appears during a scan, it keeps its previous value.
     */
    private int currentDateSection;

    /**
     * Title of the previous section and the number of distinct sections seen so far, both during
     * one scan of the cursor.
     */
    private String lastString;
    private int counter;

    private String startDate;
    private String endDate;

    public int getCurrentDateSection() {
        return currentDateSection;
    }

    public SortedMap<Integer, String> getMap() {
        // Returns the parent's section map itself, not a copy.
        return mSectionMap;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Clears the scan state before the parent handles the new cursor. Without this, counter
        // would keep growing across cursors, and a first date equal to the old last date would not
        // count as new.
        lastString = "";
        counter = 0;
        return super.swapCursor(newCursor);
    }

    public CableCustomerListBillDateAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_new_customer);
        mCursor = cursor;
        mContext = context;
        try {
            this.startDate = new DateGeneral().setFirstDayOfMonth().format_date_time_db();
            this.endDate = new DateGeneral().setLastDayOfMonth().format_date_time_db();

        } catch (ParseException ex) {
            Log.d("Exception",ex.toString());
        }
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        DateGeneral dateGeneral;
        try {
            // trim() on a null column throws. That, or any date failure, falls to the catch, which
            // uses the raw text as the title without counting a section.
            dateGeneral = DateGeneral.getDateFromDbDateTime(cursor.getString(7).trim());
            DateGeneral todayGeneral = new DateGeneral();
            // Track the list position of the latest new section dated today or later
            if (!dateGeneral.format_date_ui().equalsIgnoreCase(lastString)) {
                // Each earlier header shifts the rows below it down by one. Trace: new dates at
                // cursor positions 0 and 3 make counter 1 then 2, giving list positions 0+1-1=0
                // and 3+2-1=4. A null lastString never matches, so the first date counts.
                counter++;
                lastString = dateGeneral.format_date_ui();
                if (dateGeneral.afterEqual(todayGeneral)) {
                    currentDateSection = (cursor.getPosition() + counter - 1);
                }
            }
            return dateGeneral.format_date_ui();

        } catch (Exception ex) {
            return cursor.getString(7);
        }

    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View rootView, String sectionTitle) {
        return new SectionViewHolder(rootView);
    }

    @Override
    protected void bindSectionViewHolder(int sectionPosition, SectionViewHolder viewHolder, ViewGroup parent, String sectionTitle) {
        viewHolder.textHeaderView.setText(sectionTitle);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View rootView) {
        return new CustomerListItemViewHolder(rootView);
    }

    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder viewHolder, Cursor cursor, ViewGroup parent) {
        // The row view's context is used to start the edit screen; mContext supplies strings and
        // colours.
        Context context = viewHolder.rootView.getContext();
        this.mCursor = cursor;

        String customername = cursor.getString(1);
        int cid = cursor.getInt(0);

        viewHolder.nameView.setText(customername);

        viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);

        // Show the partial-paid badge when the payment date falls within the current month
        if (CableCustomerListFragment.isUnpaid || CACustomerListFragment.isUnpaid) {

            // Column 12 is parsed with Utility.YYYYMMDDHHMMSS, and the badge shows only when that
            // moment lies between the stored month bounds, both ends included. For example, a date
            // inside those bounds shows the badge and one before the first-day bound hides it.
            String date = cursor.getString(12);

            if (CableCustomerListFragment.isUnpaid) {
                date = cursor.getString(12);
            } else if (CACustomerListFragment.isUnpaid) {
                date = cursor.getString(12);
            }

            Date paidDate;
            Date startdate;
            Date endDate;
            if (date != null && !date.isEmpty()) {
                try {
                    {
                        paidDate = Utility.YYYYMMDDHHMMSS.parse(date);
                        startdate = Utility.YYYYMMDDHHMMSS.parse(this.startDate);
                        endDate = Utility.YYYYMMDDHHMMSS.parse(this.endDate);

                        if (paidDate != null && startdate != null && endDate != null)
                        {
                            if (paidDate.getTime() >= startdate.getTime() && paidDate.getTime() <= endDate.getTime()){
                                viewHolder.tv_partialPaid.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                viewHolder.tv_partialPaid.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            viewHolder.tv_partialPaid.setVisibility(View.GONE);
                        }
                    }
                } catch (ParseException ex) {
                    // An unparseable date hides the badge, so the recycled view does not keep its
                    // previous state.
                    viewHolder.tv_partialPaid.setVisibility(View.GONE);
                    Log.d("Exception",ex.toString());
                }
            } else {
                viewHolder.tv_partialPaid.setVisibility(View.GONE);
            }
        }
        else
        {
            // Each branch sets the badge's visibility, so a recycled row never shows another
            // customer's badge.
            viewHolder.tv_partialPaid.setVisibility(View.GONE);
        }

        String formatted = "";

        try {
            // A null column 7 leaves the due date empty, so the label ends in ": ". A parse
            // failure also leaves it empty.
            if (cursor.getString(7) != null) {
                formatted = Utility.format_date_ui_from_db(cursor.getString(7));
            } else {
                formatted = "";
            }

        } catch (ParseException ex) {
            Log.d("Exception",ex.toString());
        }

        String status;
        // Column 8 equal to 0 marks the row inactive: grey background and the status line hidden.
        if (cursor.getInt(8) == 0) {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
            status = mContext.getString(R.string.label_inactive);
            viewHolder.tv_status_due_date.setVisibility(View.GONE);
        } else {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
            status = mContext.getString(R.string.active);
            viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);
        }
        String statusDate = status + " | " + mContext.getString(R.string.dueDate) + ": " + formatted;
        viewHolder.tv_status_due_date.setText(statusDate);

        DateGeneral dateGen = DateGeneral.getDateFromDbDateTime(cursor.getString(7));
        // Due dates that fall today or tomorrow get dark red text; all others get grey.
        if (dateGen.isTodayOrTommorrow()) {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        String address = cursor.getString(11);
        if (TextUtils.isEmpty(address))
            viewHolder.tv_address.setVisibility(View.GONE);
        else {
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.tv_address.setText(address);
        }

        // The sign picks the badge: 0 gives a black card with no label, -75.5 a dark red card
        // labelled advance, and 75.5 a dark green card labelled outstanding.
        double balInamt = cursor.getDouble(4);

        if (balInamt == 0) {
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            viewHolder.tv_status.setVisibility(View.GONE);
        } else {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, (balInamt < 0) ? R.color.dark_red : R.color.dark_green));
            viewHolder.tv_status.setText((balInamt < 0) ? R.string.advance : R.string.outstanding);
        }

        viewHolder.balanceAmtView.setText(Utility.format_amount_in_cur(balInamt));

        TextDrawable drawable = Utility.getIconResourceForName(customername);
        viewHolder.iconView.setImageDrawable(drawable);

        String mobile = (cursor.getString(6) != null ? cursor.getString(6) : "");

        // Only the exact text "0" clears the trailing drawable; null becomes "", so it gets the
        // green dot.
        if (mobile.equalsIgnoreCase("0")) {
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        // Roles other than 6, 7 and 8 never see the edit card and get the attendance switch when
        // Utility.ATTENDANCE is set. Roles 6, 7 and 8 never see the switch; when Utility.EDIT is
        // set they get the edit card, which also hides the balance card and its label.
        String parentRole = SharedPreferencesManager.getParentRole();
        // Detached before any setChecked, so restoring a recycled row does not write into
        // selectedMap under the id of the customer who last used this view.
        viewHolder.attendenceSwitch.setOnCheckedChangeListener(null);
        if (!parentRole.equals("6") && !parentRole.equals("7") && !parentRole.equals("8"))
        {
            viewHolder.card_edit.setVisibility(View.GONE);
            if (Utility.ATTENDANCE) {
                if (Utility.selectedMap.containsKey(cid)) {
                    Boolean checked = Utility.selectedMap.get(cid);
                    viewHolder.attendenceSwitch.setChecked(Boolean.TRUE.equals(checked));
                } else {
                    // A customer with no stored choice shows as checked, but nothing is stored
                    // until the user toggles the switch.
                    viewHolder.attendenceSwitch.setChecked(true);
                }

                viewHolder.attendenceSwitch.setVisibility(View.VISIBLE);

                viewHolder.tv_status.setVisibility(View.GONE);
                viewHolder.card_status.setVisibility(View.GONE);
            } else {
                viewHolder.attendenceSwitch.setVisibility(View.GONE);

                if (balInamt == 0) {
                    viewHolder.tv_status.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_status.setText((balInamt < 0) ? R.string.advance : R.string.outstanding);
                    viewHolder.tv_status.setVisibility(View.VISIBLE);
                }

                viewHolder.card_status.setVisibility(View.VISIBLE);
                // Runs while the listener is detached, so resetting the hidden switch leaves
                // selectedMap unchanged.
                viewHolder.attendenceSwitch.setChecked(false);
            }
        }
        else
        {
            viewHolder.attendenceSwitch.setVisibility(View.GONE);

            if (Utility.EDIT) {
                viewHolder.card_edit.setVisibility(View.VISIBLE);
                viewHolder.card_status.setVisibility(View.GONE);

                viewHolder.tv_status.setVisibility(View.GONE);
            } else {
                viewHolder.card_edit.setVisibility(View.GONE);
                viewHolder.card_status.setVisibility(View.VISIBLE);

                // Same sign rule as above: zero hides the label, a negative value reads advance,
                // and a positive one reads outstanding.
                if (balInamt == 0) {
                    viewHolder.tv_status.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_status.setText((balInamt < 0) ? R.string.advance : R.string.outstanding);
                    viewHolder.tv_status.setVisibility(View.VISIBLE);
                }
            }
        }

        // When SharedPreferencesManager.isRoleCable() is true, the subscription view opens;
        // otherwise the daily plan change screen opens. Both receive the customer id and name
        // captured for this row.
        viewHolder.card_edit.setOnClickListener(v -> {
            Intent tabActivity;
            if (SharedPreferencesManager.isRoleCable()) {
                tabActivity = new Intent(context, AddSubscriptionExpandViewActivity.class);
            } else {
                tabActivity = new Intent(context, DailyPlanChangeActivity.class);
            }

            tabActivity.putExtra(Utility.CUSTOMER_ID, cid);
            tabActivity.putExtra("customer_name", customername);

            // Start and end are both today's date. If building them throws, those extras and the
            // two flags after them are skipped, but the screen still opens with the id, name and
            // isDefault.
            try {
                // Set from and to by default as current date
                tabActivity.putExtra("START_DATE_SEND_TAG", Utility.getTodayDate());
                tabActivity.putExtra("END_DATE_SEND_TAG", Utility.getTodayDate());
                tabActivity.putExtra("EXTRA_SUBSCRIPTION_DATA", false);
                tabActivity.putExtra("isNotShown", true);
            } catch (Exception ex) {
                Log.d("Exception",ex.toString());
            }

            tabActivity.putExtra("isDefault", false);

            context.startActivity(tabActivity);
        });

        // Attached last and captures this row's cid, so only user toggles update the shared map.
        viewHolder.attendenceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utility.selectedMap.put(cid, isChecked);
        });
    }

    public void toggleSelection(int position) {
        // A position that is absent reads as false, so its first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        // Redraws the list so selection changes become visible.
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, not a copy, so changes made through it affect the adapter.
        return mSelectedItemsIds;
    }

    public void clearSelectedIds() {
        // Unlike selectView, this does not call notifyDataSetChanged.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        // Returns the cursor most recently passed to bindItemViewHolder, or the constructor's
        // cursor if no row has been bound yet.
        return mCursor;
    }
}
