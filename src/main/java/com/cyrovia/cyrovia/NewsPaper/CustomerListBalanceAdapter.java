/*
 * Binds customer rows from a database cursor into a sectioned list, with a header for each sign of
 * the balance in column 4. For each row, bindItemViewHolder fills in the name, address, an active
 * or inactive status with a due date, a colored balance card and a partial-paid badge. That badge
 * depends on static unpaid flags on two fragment classes. An edit card opens a plan or
 * subscription screen for the row's customer. The constructor fixes the current month's start and
 * end, which bound the partial-paid check. Selected positions live in a SparseBooleanArray that
 * toggleSelection updates before asking the list to redraw.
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

public class CustomerListBalanceAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {

    private final Context mContext;
    /**
     * Cursor exposed by getmCursor; it starts as the constructor's and is replaced on every bind.
     */
    private Cursor mCursor;
    private final boolean isStatusShow;
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * First and last instant of the month in which the adapter was built, in database date-time
     * form. They are never recomputed, so an adapter kept across a month change still tests
     * against the old month. If DateGeneral throws ParseException, both stay null.
     */
    private String startDate;
    private String endDate;

    public CustomerListBalanceAdapter(@NonNull Context context, Cursor cursor, boolean isStatusShow) {
        // Passes 0 as the flags, plus the header and item layouts that the base adapter inflates.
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
        // Column 4 is the balance: 150.0 falls under the outstanding header, -20.0 under credit,
        // and exactly 0.0 under zero.
        double balance = cursor.getDouble(4);
        if (balance>0) {
            return mContext.getString(R.string.outstanding);
        } else if (balance<0) {
            return mContext.getString(R.string.credit);
        } else {
            return mContext.getString(R.string.zero);
        }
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

        // Every branch below sets visibility explicitly, because list item views are reused and
        // would otherwise keep the state of the last row shown in them.
        if (isStatusShow) {
            viewHolder.tv_status_due_date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_status_due_date.setVisibility(View.GONE);
        }
        // The badge can appear only while one of the static isUnpaid flags is set. When both are
        // set, the CustomerListFragment flag wins and the paid date comes from column 10. With
        // only the CACustomerListFragment flag set, it comes from column 12.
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
                        // Both ends are inclusive, so a payment dated the 15th of this month shows
                        // the badge and one dated last month hides it. A null, empty or
                        // unparseable date also hides it.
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
            // Column 7 is the primary due date and is skipped when null or "0"; column 12 is the
            // fallback. If parsing throws, dueDateDB stays null and the line is drawn grey.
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
        // Column 8 equal to 0 marks the customer inactive, giving a light gray background and the
        // inactive label. The text joins the status, a separator, the due date label and the date,
        // which is empty when none was found.
        if (cursor.getInt(8) == 0) {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
            status = mContext.getString(R.string.label_inactive);
        } else {
            viewHolder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
        }
        status = status + " | " + mContext.getString(R.string.dueDate) + ": " + dueDate;
        viewHolder.tv_status_due_date.setText(status);
        if (dueDateDB != null && dueDateDB.isTodayOrTommorrow()) {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
        } else {
            viewHolder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        String address = "";
        try {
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
        // Column 6 equal to "0", ignoring case, removes the name's drawable. Any other value,
        // including null mapped to an empty string, shows the green dot at its end.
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
        // A zero balance gives a black card with no label. A negative balance gives dark red with
        // the advance label, and a positive one dark green with the outstanding label.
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
        // Utility.EDIT is a static flag read at bind time, so changing it affects only rows bound
        // again. In edit mode the edit card replaces the balance card and its label.
        if (Utility.EDIT) {
            viewHolder.card_edit.setVisibility(View.VISIBLE);
            viewHolder.card_status.setVisibility(View.GONE);
            viewHolder.tv_status.setVisibility(View.GONE);
        }else{
            viewHolder.card_edit.setVisibility(View.GONE);
            viewHolder.card_status.setVisibility(View.VISIBLE);
            if(balance == 0){
                viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
                viewHolder.tv_status.setVisibility(View.GONE);
            }else {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText(balance < 0 ? R.string.advance : R.string.outstanding);
            }
        }

        // The listener captures this row's id and name and is reassigned on every bind, so a
        // reused view never opens the previous row's customer.
        viewHolder.card_edit.setOnClickListener(v -> {
            Intent i = null;
            // The cable role opens the subscription screen; any other role opens the daily plan
            // change screen. Both get a date range that starts and ends today.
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

    /**
     * Positions never added read as false, so the first call on a position selects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    // Add a selection, or remove it after unchecked
    private void selectView(int position, boolean value) {
        // Only selected positions are kept, because deselection deletes the key; size() therefore
        // equals the selected count. notifyDataSetChanged then rebinds the visible rows.
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    // Return all selected ids
    public SparseBooleanArray getSelectedIds() {
        // Returns the adapter's own array, so later toggles and clears change what the caller
        // holds.
        return mSelectedItemsIds;
    }

    public void clearSelectedIds(){
        // Does not call notifyDataSetChanged, unlike selectView; the list redraws only when
        // something else triggers it.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }

}
