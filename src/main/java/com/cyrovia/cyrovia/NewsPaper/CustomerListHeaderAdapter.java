/*
 * Binds customer rows from a database cursor into a list with one header per uppercased first
 * letter of the name in column 1. Each row shows the name, address, an active or inactive status
 * with a due date, a colored balance card and a partial-paid badge. The badge is gated by static
 * unpaid flags on two fragment classes and by the current month, which is fixed at construction.
 * An edit card on each row opens a plan or subscription screen for that customer. toggleSelection
 * keeps selected positions in a SparseBooleanArray and asks the list to redraw.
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

import androidx.annotation.NonNull;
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

public class CustomerListHeaderAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {

    private final Context mContext;
    /**
     * Last cursor seen by getSectionFromCursor or bindItemViewHolder, exposed by getmCursor.
     */
    private Cursor mCursor;
    private final boolean isStatusShow;
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * Month window computed once in the constructor, in database date-time form; it does not
     * follow a month change. Both fields stay null if DateGeneral throws ParseException.
     */
    private String startDate;
    private String endDate;

    public CustomerListHeaderAdapter(@NonNull Context context, Cursor cursor, boolean isStatusShow) {
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        mContext = context;
        mCursor = cursor;
        this.isStatusShow = isStatusShow;
        mSelectedItemsIds = new SparseBooleanArray();
        try {
            startDate = new DateGeneral().setFirstDayOfMonth().format_date_time_db();
            endDate = new DateGeneral().setLastDayOfMonth().format_date_time_db();
        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    @Override
    protected String getSectionFromCursor(@NonNull Cursor cursor) {
        mCursor = cursor;
        // Requires a non-empty name: an empty string makes substring(0, 1) throw. For example,
        // "maple stores" gives header "M"; names starting with "m" and "M" share one header.
        return cursor.getString(1).substring(0, 1).toUpperCase();
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(@NonNull View childView, String sectionOrCategory) {
       return new SectionViewHolder(childView);
    }

    @Override
    protected void bindSectionViewHolder(int position, @NonNull SectionViewHolder sectionViewHolder, @NonNull ViewGroup parent,
                                         String sectionOrCategory) {
        sectionViewHolder.textHeaderView.setText(sectionOrCategory);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(@NonNull Cursor cursor, @NonNull View childView) {
        return new CustomerListItemViewHolder(childView);
    }

    @Override
    protected void bindItemViewHolder( CustomerListItemViewHolder viewHolder,
                                      @NonNull Cursor cursor, @NonNull ViewGroup parent) {
        mCursor = cursor;
        String customer_name = cursor.getString(1);

        int customerId = cursor.getInt(0);

        // Visibility is set on every path because reused item views keep whatever the previous row
        // left in them.
        if (isStatusShow) {
            viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_status_due_date.setVisibility(View.GONE);
        }
        // The CustomerListFragment flag takes precedence and reads the paid date from column 10.
        // Column 12 is used only when just the CACustomerListFragment flag is set.
        if(CustomerListFragment.isUnpaid ||
                CACustomerListFragment.isUnpaid) {
            String paidDateSend = cursor.getString(10);
            if (CustomerListFragment.isUnpaid) {
                paidDateSend = cursor.getString(10);
            } else if(CACustomerListFragment.isUnpaid){
                paidDateSend = cursor.getString(12);
            }
            if(paidDateSend != null && !paidDateSend.isEmpty()){
                try {
                    Date paidDateParse = Utility.YYYYMMDDHHMMSS.parse(paidDateSend);
                    Date startDateParse = Utility.YYYYMMDDHHMMSS.parse(startDate);
                    Date endDateParse = Utility.YYYYMMDDHHMMSS.parse(endDate);
                    if (paidDateParse != null && startDateParse != null && endDateParse != null) {
                        // The range check is inclusive at both ends: a paid date inside the
                        // current month shows the badge, and last month's hides it. A null, empty
                        // or unparseable date also hides it.
                        if (paidDateParse.getTime() >= startDateParse.getTime() && paidDateParse.getTime() <= endDateParse.getTime()) {
                            viewHolder.tv_partialPaid.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tv_partialPaid.setVisibility(View.GONE);
                        }
                    }else {
                        viewHolder.tv_partialPaid.setVisibility(View.GONE);
                    }
                } catch (ParseException e) {
                    viewHolder.tv_partialPaid.setVisibility(View.GONE);
                    Log.d("Exception",e.toString());
                }
            }else {
                viewHolder.tv_partialPaid.setVisibility(View.GONE);
            }
        }else {
            viewHolder.tv_partialPaid.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(customer_name);

        DateGeneral dueDateDB = null;
        String dueDate = "";
        try {
            // The due date comes from column 7 unless that is null or "0", then from column 12. On
            // a parse failure dueDateDB stays null, so the due line is drawn grey.
            if (cursor.getString(7) != null && !cursor.getString(7).equalsIgnoreCase("0")) {
                dueDate = Utility.format_date_ui_from_db(cursor.getString(7));
                dueDateDB = DateGeneral.getDateFromDbDateTime(cursor.getString(7));
            } else if(cursor.getString(12) != null) {
                dueDate = Utility.format_date_ui_from_db(cursor.getString(12));
                dueDateDB = DateGeneral.getDateFromDbDateTime(cursor.getString(12));
            }
        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }
        String status = mContext.getString(R.string.active);
        // Column 8 equal to 0 means inactive: light gray background and the inactive label instead
        // of active.
        if (cursor.getInt(8) == 0) {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
            status = mContext.getString(R.string.label_inactive);
        } else {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
        }
        status = status + " | " + mContext.getString(R.string.dueDate) + ": " + dueDate;
        viewHolder.tv_status_due_date.setText(status);
        // Red only when the due date is today or tomorrow, grey otherwise.
        if (dueDateDB != null && dueDateDB.isTodayOrTommorrow()) {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        String address = "";
        try {
            // Column 11 is the address; null or empty hides its view.
            if (cursor.getString(11) != null) {
                address = cursor.getString(11);
            } else if (cursor.getString(11) != null) {
                address = cursor.getString(11);
            }
        } catch (Exception e) {
            Log.d("Exception",e.toString());
        }

        if (TextUtils.isEmpty(address)) {
            viewHolder.tv_address.setVisibility(View.GONE);
        } else {
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.tv_address.setText(address);
        }

        String isLineActive;
        // A null in column 6 becomes an empty string, so it shows the green dot; only "0",
        // ignoring case, clears the drawable.
        if (cursor.getString(6) != null) {
            isLineActive = cursor.getString(6);
        } else {
            isLineActive = "";
        }
        if (isLineActive.equalsIgnoreCase("0")) {
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        double balance = cursor.getDouble(4);
        // Zero gives a black card with no label. Below zero gives dark red with the advance label;
        // above zero gives dark green with the outstanding label.
        if(balance == 0){
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            viewHolder.tv_status.setVisibility(View.GONE);
        }else {
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext,
                    balance < 0 ? R.color.dark_red : R.color.dark_green));
            viewHolder.tv_status.setText(balance < 0 ? R.string.advance : R.string.outstanding);
        }
        viewHolder.balanceAmtView.setText(Utility.format_amount_in_cur(balance));
        TextDrawable textIcon = Utility.getIconResourceForName(customer_name);
        viewHolder.iconView.setImageDrawable(textIcon);

        // In edit mode the edit card replaces the balance status
        if (Utility.EDIT) {
            viewHolder.card_edit.setVisibility(View.VISIBLE);
            viewHolder.card_status.setVisibility(View.GONE);
            viewHolder.tv_status.setVisibility(View.GONE);
        }else{
            // Outside edit mode the balance card keeps the color chosen above, and the label
            // visibility is reapplied from the balance sign.
            viewHolder.card_edit.setVisibility(View.GONE);
            viewHolder.card_status.setVisibility(View.VISIBLE);
            if(balance == 0){
                viewHolder.tv_status.setVisibility(View.GONE);
            }else {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText(balance < 0 ? R.string.advance : R.string.outstanding);
            }
        }

        // Reassigned on every bind with this row's id and name captured, so a reused view opens
        // the right customer.
        viewHolder.card_edit.setOnClickListener(v -> {
            Intent i = null;
            // The cable role opens the subscription screen and other roles the daily plan change
            // screen. Both receive today as the start and end dates.
            if(SharedPreferencesManager.isRoleCable()){
                i = new Intent(mContext,
                        AddSubscriptionExpandViewActivity.class);
            } else {
                i = new Intent(mContext,
                        DailyPlanChangeActivity.class);
            }
            i.putExtra(Utility.CUSTOMER_ID,customerId);
            i.putExtra("customer_name",customer_name);
            try {
                i.putExtra("START_DATE_SEND_TAG",Utility.getTodayDate());
                i.putExtra("END_DATE_SEND_TAG",Utility.getTodayDate());
                i.putExtra("EXTRA_SUBSCRIPTION_DATA",false);
                i.putExtra("isNotShown",true);
            } catch (Exception e) {
                Log.d("Exception",e.toString());
            }
            i.putExtra("isDefault",false);
            mContext.startActivity(i);
        });
    }

    public void toggleSelection(int position) {
        // Unset positions read as false, so the first toggle selects.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    // Add a selection, or remove it after unchecked
    private void selectView(int position, boolean value) {
        if (value) {
            // Deselecting deletes the key, so the array holds only selected positions.
            // notifyDataSetChanged rebinds the visible rows.
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    // Return all selected ids
    public SparseBooleanArray getSelectedIds() {
        // The live array, not a copy; later toggles and clears change it.
        return mSelectedItemsIds;
    }

    public void clearSelectedIds(){
        // No redraw is requested here, unlike selectView.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }

}
