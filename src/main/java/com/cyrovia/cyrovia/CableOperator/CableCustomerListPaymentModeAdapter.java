/*
 * Shows customers from a cursor as a list grouped into sections by the text in column 3, and puts
 * rows with no value there under the cash label. Each row reads name, active flag, due date,
 * address, balance, collect flag and customer id from fixed column indexes, so the query's
 * projection order must match them. A partial-paid marker appears only in unpaid mode, set by
 * either of two fragments' static flags, and only when column 12 falls within the current month,
 * whose bounds are computed once in the constructor. Attendance switch changes go into the shared
 * Utility.selectedMap keyed by customer id, while a separate sparse array tracks positions
 * selected through toggleSelection.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.CollectionAgent.CACustomerListFragment;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.util.Date;

public class CableCustomerListPaymentModeAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    /**
     * First and last day of the current month in database date-time format, computed once, so a
     * list kept open across a month change still compares against the month it was built in.
     */
    private String startDate, endDate;
    private final Context mContext;
    /**
     * Holds only selected positions as true; deselecting deletes the key rather than storing
     * false.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * Last cursor handed to section or item binding, exposed through getmCursor; it sits at
     * whichever row was bound most recently.
     */
    private Cursor mCursor;

    public CableCustomerListPaymentModeAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_new_customer);
        mContext = context;
        mCursor = cursor;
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
        mCursor = cursor;
        // Null or whitespace-only values become the cash label, e.g. "  " trims to "" and lands in
        // the cash section.
        String alphabet = cursor.getString(3);
        alphabet = alphabet == null ? "" : alphabet.trim();
        return alphabet.isEmpty() ? mContext.getString(R.string.cash) : alphabet;
    }

    @Override
    protected int getMaxIndexerLength() {
        // Each section name contributes at most one character to the indexer.
        return 1;
    }


    @Override
    protected SectionViewHolder createSectionViewHolder(View v, String section) {
        return new SectionViewHolder(v);
    }

    @Override
    protected void bindSectionViewHolder(int sectionPosition, SectionViewHolder sectionViewHolder, ViewGroup parent, String section) {
        sectionViewHolder.textHeaderView.setText(section);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View v) {
        return new CustomerListItemViewHolder(v);
    }

    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder v, Cursor cursor, ViewGroup parent) {
        // Kept current so getmCursor returns the cursor at the row just bound.
        mCursor = cursor;
        String name = cursor.getString(1);
        int cid = cursor.getInt(0);

        v.nameView.setText(name);
        v.tv_status_due_date.setVisibility(View.VISIBLE);

        // Both flags are static fields on other fragments, so whichever screen set one last
        // decides whether the marker logic runs here.
        if (CableCustomerListFragment.isUnpaid || CACustomerListFragment.isUnpaid) {
            String stDate = cursor.getString(12);
            if (CableCustomerListFragment.isUnpaid) {
                stDate = cursor.getString(12);
            } else if (CACustomerListFragment.isUnpaid) {
                stDate = cursor.getString(12);
            }
            if (stDate == null || stDate.isEmpty()) {
                v.tv_partialPaid.setVisibility(View.GONE);
            } else {
                try {
                    Date date = Utility.YYYYMMDDHHMMSS.parse(stDate);
                    Date d1 = Utility.YYYYMMDDHHMMSS.parse(startDate);
                    Date d2 = Utility.YYYYMMDDHHMMSS.parse(endDate);
                    if (date != null && d1 != null && d2 != null) {
                        // The range is inclusive at both ends, so a value exactly equal to either
                        // month bound still shows the marker.
                        if (date.getTime() >= d1.getTime() && date.getTime() <= d2.getTime()) {
                            v.tv_partialPaid.setVisibility(View.VISIBLE);
                        } else {
                            v.tv_partialPaid.setVisibility(View.GONE);
                        }
                    } else {
                        v.tv_partialPaid.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    v.tv_partialPaid.setVisibility(View.GONE);
                    Log.d("Exception", e.toString());

                }
            }
        } else {
            v.tv_partialPaid.setVisibility(View.GONE);
        }

        String dueDate;
        try {
            // Column 7 is the due date; a null or unparseable value leaves the text after "Due
            // date: " empty.
            dueDate = cursor.getString(7) != null ?
                    Utility.format_date_ui_from_db(cursor.getString(7)) : "";
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
            dueDate = "";
        }
        String current_status;
        // Zero in column 8 marks an inactive customer: grey background and the status line hidden,
        // though its text is still filled in below.
        if (cursor.getInt(8) == 0) {
            v.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
            current_status = mContext.getString(R.string.label_inactive);
            v.tv_status_due_date.setVisibility(View.GONE);
        } else {
            v.bg_list_item_customer.setBackgroundColor(Color.WHITE);
            current_status = mContext.getString(R.string.active);
            v.tv_status_due_date.setVisibility(View.VISIBLE);
        }
        String status = current_status + " | " + mContext.getString(R.string.dueDate) + ": " + dueDate;
        v.tv_status_due_date.setText(status);
        // The raw column 7 value is parsed again here to colour the line dark red when the due
        // date is today or tomorrow.
        DateGeneral date = DateGeneral.getDateFromDbDateTime(cursor.getString(7));
        if (date.isTodayOrTommorrow()) {
            v.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            v.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        String address = cursor.getString(11);
        if (TextUtils.isEmpty(address)) {
            v.tv_address.setVisibility(View.GONE);
        } else {
            v.tv_address.setVisibility(View.VISIBLE);
            v.tv_address.setText(address);
        }

        // Column 4 is the balance: zero gives a black card and no label, negative gives a red
        // advance label, positive a green outstanding label, e.g. -50 reads as advance.
        double balanceAmt = cursor.getDouble(4);

        if (balanceAmt == 0) {
            v.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            v.tv_status.setVisibility(View.GONE);

        } else {
            v.tv_status.setVisibility(View.VISIBLE);
            v.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, balanceAmt < 0 ? R.color.dark_red : R.color.dark_green));
            v.tv_status.setText(balanceAmt < 0 ? R.string.advance : R.string.outstanding);
        }
        v.balanceAmtView.setText(Utility.format_amount_in_cur(balanceAmt));
        TextDrawable drawable = Utility.getIconResourceForName(name);
        v.iconView.setImageDrawable(drawable);
        // Only the exact text "0" (any case) suppresses the green dot; null becomes "" and so
        // still shows it.
        String collectYN = cursor.getString(6) != null ? cursor.getString(6) : "";
        if (collectYN.equalsIgnoreCase("0")) {
            v.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            v.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }
        // The listener is cleared before setChecked because a recycled row still carries the
        // previous row's listener, which would otherwise write this check state under the previous
        // customer's id.
        v.attendenceSwitch.setOnCheckedChangeListener(null);
        if (Utility.ATTENDANCE) {
            // In attendance mode a customer with no recorded choice defaults to checked, and the
            // balance badge is hidden to make room for the switch.
            if (Utility.selectedMap.containsKey(cid)) {
                v.attendenceSwitch.setChecked(Boolean.TRUE.equals(Utility.selectedMap.get(cid)));
            } else {
                v.attendenceSwitch.setChecked(true);
            }
            v.attendenceSwitch.setVisibility(View.VISIBLE);
            v.tv_status.setVisibility(View.GONE);
            v.card_status.setVisibility(View.GONE);
        } else {
            v.attendenceSwitch.setVisibility(View.GONE);
            v.card_status.setVisibility(View.VISIBLE);
            if (balanceAmt == 0) {
                v.tv_status.setVisibility(View.GONE);
            } else {
                v.tv_status.setText(balanceAmt < 0 ? R.string.advance : R.string.outstanding);
                v.tv_status.setVisibility(View.VISIBLE);
            }
            // Resetting the switch here writes nothing to the map, because the listener is still
            // null at this point.
            v.attendenceSwitch.setChecked(false);
        }
        v.attendenceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Keyed by customer id from column 0 rather than position, so choices survive
            // scrolling and re-sorting.
            Utility.selectedMap.put(cid, isChecked);
        });

    }

    /***
     * Methods required for do selections, remove selections, etc.
     */

    //Toggle selection methods
    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle on a position selects it and the next
        // one removes it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    //Select or deselect a single item
    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, true);
        else
            mSelectedItemsIds.delete(position);

        // Redraws the whole list after every single change.
        notifyDataSetChanged();
    }


    //Get the selected entities Ids.
    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so callers see later toggles and clears.
        return mSelectedItemsIds;
    }

    //Remove all the selections.
    public void clearSelectedIds() {
        // No redraw is triggered here, so visible rows keep their old look until the next refresh.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }
}
