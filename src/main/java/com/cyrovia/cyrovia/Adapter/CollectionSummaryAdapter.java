/*
 * Shows customers from a database cursor as a sectioned list, with row headers taken either from a
 * billing-area column or from a date column, depending on the type given to the constructor. The
 * section library calls getSectionFromCursor to build headers and bindItemViewHolder to fill each
 * customer row with name, address, balance, an initial-letter icon and a status badge. Selection
 * is kept in a sparse array keyed by cursor position, which leaves out section rows.
 * toggleSelection, selectAll and unselectAll turn list positions into those keys, update the
 * array, and report each change through OnSelect with the server id mapped from column 0.
 * bindItemViewHolder reads the same array to show a tick in place of the icon.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;

public class CollectionSummaryAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
    private final Context mContext;
    private Cursor mCursor;
    /**
     * Keys are cursor positions, not list positions. A selected row is stored as true, and an
     * unselected row is deleted rather than stored as false.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    /**
     * A value of 1 groups rows by billing area from column 7. Any other value groups rows by a
     * formatted date from column 3.
     */
    private final int type;
    private OnSelect callback;

    public void setCallback(OnSelect callback) {
        this.callback = callback;
    }

    public CollectionSummaryAdapter(Context context, Cursor cursor, int type) {
        super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        this.mContext = context;
        this.mCursor = cursor;
        mSelectedItemsIds = new SparseBooleanArray();
        this.type = type;
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        try {
            if (type == 1) {
                String bill_area_name = cursor.getString(7).trim();
                // An empty name and the "bl@nk" marker both fall into one localized "no billing
                // area" header.
                if (TextUtils.isEmpty(bill_area_name) || bill_area_name.equalsIgnoreCase("bl@nk")) {
                    bill_area_name = mContext.getResources().getString(R.string.no_billing_area);
                }
                return bill_area_name;
            } else {
                String dt = cursor.getString(3);
                // If the date cannot be parsed, the catch below returns an empty header text.
                DateGeneral d = DateGeneral.getDateFromDbDateTime(dt);
                return d.format_date_ui();
            }
        } catch (ParseException e) {
            return "";
        }
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View v, String viewTypeTag) {
        return new SectionViewHolder(v);
    }

    @Override
    protected void bindSectionViewHolder(int position, SectionViewHolder holder, ViewGroup parent, String section) {
        holder.textHeaderView.setText(section);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor c, View v1) {
        return new CustomerListItemViewHolder(v1);
    }

    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder viewHolder, Cursor cursor, ViewGroup parent) {
        // The latest bound cursor is kept so that getmCursor can return it.
        mCursor = cursor;

        String cname = cursor.getString(1);

        if (viewHolder != null) {
            viewHolder.nameView.setText(cname);
        }

        /* Retrieve index of customer address and set it */
        int index = cursor.getColumnIndexOrThrow("billing_address");
        String address = cursor.getString(index);
        if (TextUtils.isEmpty(address)) {
            if (viewHolder != null) {
                viewHolder.tv_address.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder != null) {
                viewHolder.tv_address.setVisibility(View.VISIBLE);
                viewHolder.tv_address.setText(address);
            }
        }

        /* Retrieve customer balance and set it */
        double totalAmount = cursor.getDouble(2);
        if (viewHolder != null) {
            viewHolder.balanceAmtView.setText(Utility.format_amount_in_cur(totalAmount));
        }

        TextDrawable drawable = Utility.getIconResourceForName(cname);
        if (viewHolder != null) {
            viewHolder.iconView.setImageDrawable(drawable);
        }

        // getPosition is the raw cursor row, which matches the keys written by selectView.
        if (mSelectedItemsIds.get(cursor.getPosition())) {
            if (viewHolder != null) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.tick_image.setVisibility(View.VISIBLE);
                viewHolder.tick_image.setImageResource(R.drawable.tick_icon);
            }
        } else {
            if (viewHolder != null) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.tick_image.setVisibility(View.GONE);
                viewHolder.bg_list_item_customer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }

        // A zero balance gives a black badge with no text. A negative balance gives dark red and
        // "advance", so -50 shows red "advance". A positive balance gives dark green and
        // "outstanding".
        if (totalAmount == 0) {
            if (viewHolder != null) {
                viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
                viewHolder.tv_status.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder != null) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, (totalAmount < 0) ? R.color.dark_red : R.color.dark_green));
                viewHolder.tv_status.setText((totalAmount < 0) ? R.string.advance : R.string.outstanding);
            }
        }
    }

    public void toggleSelection(int position) {
        // The list position is converted to a cursor position before the current state is read, so
        // the stored state is flipped.
        selectView(position, !mSelectedItemsIds.get(getCursorPositionWithoutSections(position)));
    }

    public void unselectAll() {
        for (int i = 0; i < getCount(); i++) {
            if (!isSection(i)) {
                selectViewWithoutRefresh(i, false);
            }
        }

        // The views are refreshed once after the loop instead of once per row.
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Because everything is cleared first, the callback gets false for every customer and then
        // true for every customer.
        unselectAll();
        for (int i = 0; i < getCount(); i++) {
            if (!isSection(i)) {
                selectViewWithoutRefresh(i, true);
            }
        }
        notifyDataSetChanged();
    }

    private void selectView(int position, boolean value) {
        int cursorPos = getCursorPositionWithoutSections(position);
        if (value) {
            mSelectedItemsIds.put(cursorPos, value);
        } else {
            mSelectedItemsIds.delete(cursorPos);
        }

        Cursor cursor = this.getCursor();
        if (cursor != null) {
            // This moves the adapter's cursor. The callback gets the server id mapped from the
            // local id in column 0, not the local id itself.
            cursor.moveToPosition(cursorPos);
            int cus_id = cursor.getInt(0);
            if (callback != null) {
                int server_cus_id = Utility.getServerIdCus(cus_id);
                callback.onSelect(server_cus_id, value);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * This works like selectView but does not refresh the views, so batch callers can call
     * notifyDataSetChanged once.
     */
    private void selectViewWithoutRefresh(int position, boolean value) {
        int cursorPos = getCursorPositionWithoutSections(position);
        if (value) {
            mSelectedItemsIds.put(cursorPos, value);
        } else {
            mSelectedItemsIds.delete(cursorPos);
        }

        Cursor cursor = this.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(cursorPos);
            int cus_id = cursor.getInt(0);
            if (callback != null) {
                int server_cus_id = Utility.getServerIdCus(cus_id);
                callback.onSelect(server_cus_id, value);
            }
        }
    }

    public SparseBooleanArray getSelectedIds() {
        // This returns the adapter's own array, so changes made by the caller affect which rows
        // are drawn as selected.
        return mSelectedItemsIds;
    }

    public void clearSelectedIds() {
        // The views are not refreshed here, and the callback is not called.
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }

    /**
     * Receives the server customer id and the new selected state for each change.
     */
    public interface OnSelect {
        void onSelect(int cus_id, boolean status);
    }
}
