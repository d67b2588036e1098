/*
 * Shows customers in a list grouped under locality headers, reading each row from a cursor whose
 * column indexes come from WaterCustomerListFragment. The library calls getSectionFromCursor to
 * choose each row's header and bindItemViewHolder to fill the row: the name, a balance badge, an
 * online-payment dot, a partial-payment tag limited to the current month, and an edit button that
 * opens a plan screen. Two static flags, WaterCustomerListFragment.isUnpaid and Utility.EDIT,
 * change what every row shows, so the list has to be redrawn after either one changes. Selected
 * positions are kept in a separate map that the host reads or clears.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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

public class WaterCustomerListLocalityAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    private final Context mContext;
    /**
     * Replaced by the cursor passed to each bind, so getmCursor returns the last cursor bound,
     * positioned at whichever row was bound most recently.
     */
    private Cursor mCursor;
    /**
     * Holds only selected positions, each mapped to true, because unselected positions are deleted
     * rather than stored as false.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * Bounds of the current month, computed once in the constructor, so a list kept open into a
     * new month still compares against the month it was built in.
     */
    private String startDate, endDate;
    /**
     * Parses the payment timestamp and both month bounds, so all three must match this pattern; a
     * mismatch throws ParseException and hides the tag.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public WaterCustomerListLocalityAdapter(Context context, Cursor c) {
        super(context, c, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        mCursor = c;
        mContext = context;
        mSelectedItemsIds = new SparseBooleanArray();

        try {
            startDate= new DateGeneral().setFirstDayOfMonth().format_date_time_db();
            endDate=new DateGeneral().setLastDayOfMonth().format_date_time_db();
        }catch (ParseException pe){
            Log.d("Exception",pe.toString());
        }
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        //Section viewHolder is binded with customer list item locality also including group header locality
        String section = cursor.getString(WaterCustomerListFragment.COL_LOCALITY).trim();


        // After trimming, an empty locality and the placeholder "bl@nk" (case ignored) both go
        // under the no-billing-area header, so these customers share one section.
        if (section.isEmpty() || section.equalsIgnoreCase("bl@nk")) {
            section = mContext.getString(R.string.no_billing_area);
        }
        return section;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String title) {

        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(int position, SectionViewHolder holder, ViewGroup parent, String title) {

        holder.textHeaderView.setText(title);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View view) {
        return new CustomerListItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(final CustomerListItemViewHolder holder, final Cursor cursor, final ViewGroup parent) {

        final Context context = holder.rootView.getContext();
        mCursor = cursor;
        // Read into final locals now because the cursor moves on as other rows bind; the click
        // listener captures these values and so always opens this row's customer.
        final String fullname = cursor.getString(WaterCustomerListFragment.COL_FULL_NAME);
        final int customer_id = cursor.getInt(WaterCustomerListFragment.COL_CUSTOMER_ID);
        double balance;

        holder.nameView.setText(fullname);

        // The tag appears only in unpaid mode and only when the payment time lies inside the
        // current month, inclusive at both ends. Every other path sets GONE because recycled rows
        // may still show another customer's tag.
        if(WaterCustomerListFragment.isUnpaid){
            String paidDate = cursor.getString(WaterCustomerListFragment.COLUMN_PAYMENT_TIMESTAMP);

            if(paidDate == null || paidDate.isEmpty()){
                holder.tv_partialPaid.setVisibility(View.GONE);
            }else {

                try {
                    Date p=sdf.parse(paidDate);
                    Date s=sdf.parse(startDate);
                    Date e=sdf.parse(endDate);

                    if(p == null || s == null || e == null){
                        holder.tv_partialPaid.setVisibility(View.GONE);
                    }else {
                        if (p.getTime() >= s.getTime() && p.getTime() <= e.getTime()) {
                            holder.tv_partialPaid.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_partialPaid.setVisibility(View.GONE);
                        }
                    }

                }catch (ParseException p){
                    holder.tv_partialPaid.setVisibility(View.GONE);
                }
            }

        }else{
            holder.tv_partialPaid.setVisibility(View.GONE);
        }


        int rowType = cursor.getInt(WaterCustomerListFragment.COL_ACTIVE_YN);

        if (rowType == 0) {
            holder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
        }
        // The sign of the balance picks the badge. Zero gives a black card with no label, -250
        // gives dark red with the advance label, and 250 gives dark green with the outstanding
        // label.
        balance = cursor.getDouble(WaterCustomerListFragment.COL_BALANCE_AMOUNT);
        if(balance == 0){
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            holder.tv_status.setVisibility(View.GONE);
        }else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, balance < 0 ? R.color.dark_red : R.color.dark_green));
            holder.tv_status.setText(balance < 0 ? R.string.advance : R.string.outstanding);
        }

        holder.balanceAmtView.setText(Utility.format_amount_in_cur(balance));
        TextDrawable iconResource = Utility.getIconResourceForName(fullname);
        holder.iconView.setImageDrawable(iconResource);
        // A null column is read as empty, and only the value "0" hides the dot, so null, empty or
        // any other value shows the green dot.
        String isPaidOnline = cursor.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE) == null ? "" : cursor.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE);

        if (isPaidOnline.equalsIgnoreCase("0")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        // Edit mode overrides the badge set above by hiding the status card and label. Otherwise
        // the card is shown again and the label is reset, because a recycled row may have been
        // hidden in edit mode.
        if(Utility.EDIT){
            holder.card_edit.setVisibility(View.VISIBLE);
            holder.card_status.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
        }else {
            holder.card_edit.setVisibility(View.GONE);
            holder.card_status.setVisibility(View.VISIBLE);
            if(balance == 0){
                holder.tv_status.setVisibility(View.GONE);
            }else {
                holder.tv_status.setText(balance < 0 ? R.string.advance : R.string.outstanding);
                holder.tv_status.setVisibility(View.VISIBLE);
            }

        }
        holder.card_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cpDeliveryIntent ;
                // The cable role opens the subscription view and any other role opens the daily
                // plan change screen; both get this customer with today's date as start and end.
                if(SharedPreferencesManager.isRoleCable()){
                    cpDeliveryIntent = new Intent(context, AddSubscriptionExpandViewActivity.class);
                }else {
                    cpDeliveryIntent = new Intent(context, DailyPlanChangeActivity.class);
                }
                cpDeliveryIntent.putExtra(Utility.CUSTOMER_ID, customer_id);
                cpDeliveryIntent.putExtra("customer_name", fullname);
                try {
                    cpDeliveryIntent.putExtra("START_DATE_SEND_TAG", Utility.getTodayDate());
                    cpDeliveryIntent.putExtra("END_DATE_SEND_TAG", Utility.getTodayDate());
                    cpDeliveryIntent.putExtra("EXTRA_SUBSCRIPTION_DATA", true);
                    cpDeliveryIntent.putExtra("isNotShown", true);
                }catch (Exception e){
                    Log.d("Exception",e.toString());
                }
                cpDeliveryIntent.putExtra("isDefault", false);
                context.startActivity(cpDeliveryIntent);
            }
        });
    }


    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void clearSelectedIds() {
        // Does not call notifyDataSetChanged, so visible rows keep their look until the next
        // refresh.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }

}
