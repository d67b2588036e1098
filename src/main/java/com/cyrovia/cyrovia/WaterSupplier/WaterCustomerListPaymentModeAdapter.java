/*
 * Shows customers in a list grouped under payment-mode headers, reading each row from a cursor
 * whose column indexes come from WaterCustomerListFragment. The library asks getSectionFromCursor
 * for each row's header and bindItemViewHolder to fill the row with the name, balance badge,
 * online-payment dot and a current-month partial-payment tag, and to wire an edit button that
 * opens a plan screen. Both methods store the cursor they receive, so getmCursor returns the one
 * most recently handed to either. The static flags WaterCustomerListFragment.isUnpaid and
 * Utility.EDIT decide the tag and button for every row.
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

public class WaterCustomerListPaymentModeAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    private final Context mContext;
    private Cursor mCursor;
    /**
     * Maps each selected position to true; deselecting deletes the entry, so only selected
     * positions are present.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * First and last moment of the month the adapter was built in. If DateGeneral throws while
     * building them, the error is only logged.
     */
    private String startDate, endDate;
    /**
     * The payment timestamp and both month bounds are parsed with this one pattern, so a column
     * value in another shape throws ParseException and hides the tag.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public WaterCustomerListPaymentModeAdapter(Context context, Cursor c) {
        super(context, c, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        mContext = context;
        mCursor = c;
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
        //Section viewHolder is binded with customer list item payment mode also including group header payment mode

        mCursor = cursor;
        String section = cursor.getString(WaterCustomerListFragment.COL_PAYMENT_MODE);

        // A null or blank payment mode goes under the cash header, so customers with no recorded
        // mode are grouped with cash payers.
        if (section == null) {
            section = "";
        } else {
            section = section.trim();
        }
        if (section.isEmpty()) {
            section = mContext.getString(R.string.cash);
        }
        return section;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View view, String title){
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
        mCursor = cursor;
        final String fullname = cursor.getString(WaterCustomerListFragment.COL_FULL_NAME);
        // Copied into finals because the cursor is moved to other rows as the list binds; the
        // click listener keeps these values for this row.
        final int customer_id = cursor.getInt(WaterCustomerListFragment.COL_CUSTOMER_ID);
        double balance;
        holder.nameView.setText(fullname);

        // The tag shows only in unpaid mode when the last payment falls between the month bounds,
        // inclusive. All other cases set GONE so a recycled row drops a tag left from another
        // customer.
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

        // Zero balance gives a black card and no label. For example, -120 gives dark red with the
        // advance label and 120 gives dark green with the outstanding label.
        balance = cursor.getDouble(WaterCustomerListFragment.COL_BALANCE_AMOUNT);
        int advanceOrZero = R.string.advance;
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
        // Null is treated as empty, and only "0" removes the dot, so null or empty also shows the
        // green dot.
        String isPaidOnline = cursor.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE) == null ? "" : cursor.getString(WaterCustomerListFragment.COL_IS_PAID_ONLINE);

        if (isPaidOnline.equalsIgnoreCase("0")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0);
        }

        // In edit mode the edit card replaces the badge. Otherwise the badge and label are
        // restored, since a recycled view may have been hidden while edit mode was on.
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
                // Because advanceOrZero holds the advance string, this picks the same label as the
                // badge code above.
                holder.tv_status.setText(!(balance < 0) ? R.string.outstanding : advanceOrZero);
                holder.tv_status.setVisibility(View.VISIBLE);
            }

        }
        holder.card_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cpDeliveryIntent ;
                // Started from the adapter's own context. Cable users get the subscription view
                // and others get the daily plan change screen, each with this customer and today's
                // date as the range.
                if(SharedPreferencesManager.isRoleCable()){
                    cpDeliveryIntent = new Intent(mContext, AddSubscriptionExpandViewActivity.class);
                }else {
                    cpDeliveryIntent = new Intent(mContext, DailyPlanChangeActivity.class);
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
                mContext.startActivity(cpDeliveryIntent);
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
        // No notifyDataSetChanged here, so the rows on screen change only when the list next
        // refreshes.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }
}
