/*
 * Binds customer rows from a cursor into a sectioned list and groups them under one of three
 * headers by the sign of the value in column 4. The library parent calls getSectionFromCursor to
 * get each row's header, then the create and bind methods for headers and rows. bindItemViewHolder
 * reads fixed column indexes and sets every conditional view explicitly, because row views are
 * recycled between customers. Row switches read and write the shared Utility.selectedMap, keyed by
 * customer id. A separate set of selected list positions is kept for callers through
 * toggleSelection, getSelectedIds and clearSelectedIds.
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

public class CableCustomerListBalanceAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    /**
     * Holds only selected list positions, each mapped to true; a deselected position is deleted
     * rather than stored as false.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    private final Context mContext;
    /**
     * Replaced by the cursor passed to each bindItemViewHolder call, so getmCursor returns the
     * cursor as it was left by the last row bound.
     */
    private Cursor mCursor;

    /**
     * First-day and last-day bounds from DateGeneral, formatted for the database and computed once
     * in the constructor; the partial-paid badge compares paid dates against them.
     */
    private String startDate;
    private String endDate;

    public CableCustomerListBalanceAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_new_customer);
        mContext = context;
        mCursor = cursor;
        mSelectedItemsIds = new SparseBooleanArray();

        try {
            startDate = new DateGeneral().setFirstDayOfMonth().format_date_time_db();
            endDate = new DateGeneral().setLastDayOfMonth().format_date_time_db();
        } catch (ParseException ex) {
            Log.d("Exception",ex.toString());
        }

    }

    @Override
    protected int getMaxIndexerLength() {
        // Caps fast-scroll index labels at one character.
        return 1;
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        // Sign decides the header: 250.0 gives the outstanding header, -40.0 the credit header and
        // 0.0 the zero header.
        Double balanceAmt = cursor.getDouble(4);
        if (balanceAmt > 0) {
            return mContext.getString(R.string.outstanding);
        } else if (balanceAmt < 0) {
            return mContext.getString(R.string.credit);
        } else {
            return mContext.getString(R.string.zero);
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
        this.mCursor = cursor;

        String customername = cursor.getString(1);
        int cid = cursor.getInt(0);

        viewHolder.nameView.setText(customername);

        viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);

        // Show the partial-paid badge when the payment date falls within the current month
        if (CableCustomerListFragment.isUnpaid || CACustomerListFragment.isUnpaid) {

            // Column 12 is parsed with Utility.YYYYMMDDHHMMSS, and the badge shows only when that
            // moment lies between the stored bounds, both ends included, compared as epoch
            // milliseconds.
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
                    Log.d("Ex",ex.toString());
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

        try{
            // A null column 7 leaves the due date empty, so the label ends in ": ". A parse
            // failure also leaves it empty.
            if (cursor.getString(7) != null) {
                formatted = Utility.format_date_ui_from_db(cursor.getString(7));
            }
            else
            {
                formatted = "";
            }

        }catch(ParseException ex){
            Log.d("Ex",ex.toString());
        }

        String status;
        // Column 8 equal to 0 marks the row inactive: grey background, and the status line is
        // hidden although its text is still set below.
        if(cursor.getInt(8) == 0) {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
            status = mContext.getString(R.string.label_inactive);

            viewHolder.tv_status_due_date.setVisibility(View.GONE);
        }
        else {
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
        }
        else
        {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        String address = cursor.getString(11);
        if(TextUtils.isEmpty(address))
            viewHolder.tv_address.setVisibility(View.GONE);
        else
        {
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.tv_address.setText(address);
        }

        // The sign picks the badge: 0 gives a black card with no label, -75.5 a dark red card
        // labelled advance, and 75.5 a dark green card labelled outstanding.
        double balInamt = cursor.getDouble(4);

        if (balInamt == 0) {
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));

            viewHolder.tv_status.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, (balInamt < 0) ? R.color.dark_red :  R.color.dark_green));
            viewHolder.tv_status.setText((balInamt < 0) ? R.string.advance :  R.string.outstanding);
        }

        viewHolder.balanceAmtView.setText(Utility.format_amount_in_cur(balInamt));

        String mobile = (cursor.getString(6) != null ? cursor.getString(6) : "");
        // Only the exact text "0" clears the name's trailing drawable; null becomes "", so it gets
        // the green dot like any other value.
        if (mobile.equalsIgnoreCase("0")) {
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        TextDrawable drawable = Utility.getIconResourceForName(customername);
        viewHolder.iconView.setImageDrawable(drawable);

        // The listener is removed before setChecked. Otherwise, restoring a recycled row would
        // write into selectedMap under the id of the customer who last used this view.
        viewHolder.attendenceSwitch.setOnCheckedChangeListener(null);
        if (Utility.ATTENDANCE) {
            if (Utility.selectedMap.containsKey(cid)) {
                Boolean checked = Utility.selectedMap.get(cid);
                viewHolder.attendenceSwitch.setChecked(Boolean.TRUE.equals(checked));
            } else {
                // A customer with no stored choice shows as checked, but nothing is stored until
                // the user toggles the switch.
                viewHolder.attendenceSwitch.setChecked(true);
            }

            viewHolder.attendenceSwitch.setVisibility(View.VISIBLE);

            viewHolder.tv_status.setVisibility(View.GONE);
            viewHolder.card_status.setVisibility(View.GONE);
        } else {
            viewHolder.attendenceSwitch.setVisibility(View.GONE);

            if (balInamt == 0) {
                viewHolder.tv_status.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.tv_status.setText((balInamt < 0) ? R.string.advance : R.string.outstanding);
                viewHolder.tv_status.setVisibility(View.VISIBLE);
            }

            viewHolder.card_status.setVisibility(View.VISIBLE);
            // Runs while the listener is detached, so resetting the hidden switch leaves
            // selectedMap unchanged.
            viewHolder.attendenceSwitch.setChecked(false);
        }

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
        return mCursor;
    }
}
