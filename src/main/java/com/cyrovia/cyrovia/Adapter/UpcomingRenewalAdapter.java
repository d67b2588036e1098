/*
 * Shows customers from a cursor as a sectioned list and tracks which rows the user has selected.
 * The library adapter groups rows under headers built by getSectionFromCursor: the billing area in
 * column 7 when type is 1, otherwise the formatted date from column 3. bindItemViewHolder fills
 * each row from the name in column 1, the balance in column 2 and the billing_address column.
 * Selection is stored in a SparseBooleanArray keyed by cursor position, so list positions that
 * include header rows are first converted with getCursorPositionWithoutSections. Each selection
 * change moves the cursor to that row and reports the customer's server id through OnSelect if a
 * callback was set.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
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

public class UpcomingRenewalAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {

    /**
     * Selected rows, keyed by cursor position without header rows; only true entries are kept,
     * since deselecting deletes the key.
     */
    private final SparseBooleanArray mSelectedItemsIds;
    private final Context mContext;
    /**
     * The last cursor handed to bindItemViewHolder, or the constructor's cursor before any bind;
     * getmCursor returns it.
     */
    private Cursor mCursor;
    /**
     * Chooses the section key: 1 groups rows by billing area, any other value groups them by date.
     */
    private final int type;

    /**
     * Optional; while it is null, selection changes are still stored but not reported.
     */
    private OnSelect callback;

    public void setCallback(OnSelect callback) {
        this.callback = callback;
    }

    public UpcomingRenewalAdapter(Context context, Cursor cursor,int type) {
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
    protected String getSectionFromCursor(final Cursor cursor) {
        String email_id = "";
        try {
            if (type==1) {
                email_id =cursor.getString( 7).trim();
                // Blank values and the "bl@nk" marker both fall under the localized
                // no-billing-area header, so they share one section.
                if (TextUtils.isEmpty(email_id) || email_id.equalsIgnoreCase("bl@nk")) {
                    email_id = mContext.getResources().getString(R.string.no_billing_area);
                }
            } else
                email_id = DateGeneral.getDateFromDbDateTime(cursor.getString( 3)).format_date_ui();
        } catch (ParseException e) {
            // When the date fails to parse, the header stays the empty string, so those rows are
            // grouped under an untitled section.
            Log.d("exception", e.toString());
        }
        return email_id;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(final View view, String section) {
        return new SectionViewHolder(view);
    }

    @Override
    protected void bindSectionViewHolder(final int sectionViewVisibility, final SectionViewHolder sectionHolder, final ViewGroup parent, String section) {
        sectionHolder.textHeaderView.setText(section);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(final Cursor cursor, final View view) {
        return new CustomerListItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(final CustomerListItemViewHolder viewHolder, final Cursor cursor, final ViewGroup parent) {
        // Keeps the latest bound cursor so getmCursor reflects the data being shown.
        this.mCursor=cursor;
        String cname = cursor.getString(1);
        if (viewHolder != null) {
            viewHolder.nameView.setText(cname);
        }

        // The column is looked up by name, so a cursor without billing_address throws
        // IllegalArgumentException. An empty address hides the line instead of leaving a blank
        // gap.
        String address = cursor.getString(cursor.getColumnIndexOrThrow("billing_address"));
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

        double bal_amt = cursor.getDouble(2);
        if (viewHolder != null) {
            viewHolder.balanceAmtView.setText(Utility.format_amount_in_cur(bal_amt));
        }

        TextDrawable drawable = Utility.getIconResourceForName(cname);
        if (viewHolder != null) {
            viewHolder.iconView.setImageDrawable(drawable);
        }

        // Keyed by cursor position, the same key selectView stores, so the lookup uses
        // cursor.getPosition() rather than the list position.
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

        // The sign of the balance drives the status badge: 0 hides the label on a black card, -150
        // shows the advance label on dark red, and 150 shows the outstanding label on dark green.
        if (bal_amt == 0) {
            if (viewHolder != null) {
                viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
                viewHolder.tv_status.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder != null) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, bal_amt < 0 ? R.color.dark_red : R.color.dark_green));
                viewHolder.tv_status.setText(bal_amt < 0 ? R.string.advance : R.string.outstanding);
            }

        }

    }

    public void toggleSelection(int position) {
        // position is a list position that counts header rows; the current state is read at the
        // converted cursor position and inverted.
        selectView(position, !mSelectedItemsIds.get(getCursorPositionWithoutSections(position)));
    }

    private void selectView(int position, boolean value) {
        // Example: with one header at list position 0, list position 3 becomes cursor position 2.
        position = getCursorPositionWithoutSections(position);
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        final Cursor cursor = getCursor();
        if (null != cursor) {
            // Moves the shared cursor so that column 0 gives the id of the row just changed; the
            // cursor is left at this position afterwards.
            cursor.moveToPosition(position);
            if (callback != null) {
                callback.onSelect(Utility.getServerIdCus(cursor.getInt(0)), value);
            }
        }
        // Redraws all rows so that the tick or the icon reflects the new state.
        notifyDataSetChanged();
    }

    /**
     * Same as selectView but without a redraw, so selectAll and unselectAll can change many rows
     * and refresh once.
     */
    private void selectViewWithoutRefresh(int position, boolean value) {
        position = getCursorPositionWithoutSections(position);
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        final Cursor cursor = getCursor();
        if (null != cursor) {
            cursor.moveToPosition(position);
            if (callback != null) {
                callback.onSelect(Utility.getServerIdCus(cursor.getInt(0)), value);
            }
        }
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Drops all selections without notifying the callback or redrawing the list.
     */
    public void clearSelectedIds() {
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor() {
        return mCursor;
    }

    /**
     * Header rows are skipped because they have no cursor row. Each item reports false to the
     * callback, even if it was not selected.
     */
    public void unselectAll() {
        for (int i = 0; i < getCount(); i++) {
            if (!isSection(i)) {
                selectViewWithoutRefresh(i, false);
            }

        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Clearing first means the callback sees false and then true for every item.
        unselectAll();
        for (int i = 0; i < getCount(); i++) {
            if (!isSection(i)) {
                selectViewWithoutRefresh(i, true);
            }
        }
        notifyDataSetChanged();

    }


    /**
     * Receives the id produced by Utility.getServerIdCus and the new selection state.
     */
    public interface OnSelect {
        void onSelect(int id, boolean selected);
    }
}
