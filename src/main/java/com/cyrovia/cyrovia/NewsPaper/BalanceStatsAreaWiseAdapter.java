/*
 * Adapts the area-wise balance cursor into a sectioned list: a header for each locality and an
 * item row with four amount-and-count pairs. The column positions come from constants in
 * BalanceStats_AreaWise_Fragment, which must match that fragment's projection. Sections follow the
 * cursor's row order, which the fragment sorts by trimmed, lower-case locality.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.BalanceStatsAreaViewHolder;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

public class BalanceStatsAreaWiseAdapter extends SectionCursorAdapter<String, SectionViewHolder, BalanceStatsAreaViewHolder> {

    private final Context mContext;
    /**
     * Holds the cursor from the constructor and is then replaced by the cursor of each item bind;
     * getmCursor returns the latest one.
     */
    private Cursor mCursor;

    public BalanceStatsAreaWiseAdapter(Context context, Cursor c) {
        // The 0 is the flags argument passed to the library. The two layouts are inflated for
        // section headers and for item rows respectively.
        super(context, c, 0, R.layout.list_item_header_group, R.layout.list_item_balance_stats);
        mContext = context;
        mCursor = c;
    }

    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        // The trimmed locality is the section key, so values that differ only in surrounding
        // spaces fall under one header.
        return cursor.getString(BalanceStats_AreaWise_Fragment.COL_LOCALITY).trim();
    }


    @Override
    protected SectionViewHolder createSectionViewHolder(View inflated, String s) {
        return new SectionViewHolder(inflated);
    }

    @Override
    protected void bindSectionViewHolder(int i, SectionViewHolder vh, ViewGroup parent, String text) {

        // empty or "bl@nk" localities are shown as having no billing area
        if (text == null || text.isEmpty() || text.equalsIgnoreCase("bl@nk")) {
            vh.textHeaderView.setText(mContext.getString(R.string.no_billing_area));
        } else {
            vh.textHeaderView.setText(text);
        }


    }



    @Override
    protected BalanceStatsAreaViewHolder createItemViewHolder(Cursor cursor, View inflated) {
        return new BalanceStatsAreaViewHolder(inflated);
    }

    @Override
    protected void bindItemViewHolder(BalanceStatsAreaViewHolder vh, Cursor cursor, ViewGroup viewGroup) {

        // Remembers the most recent cursor bound, for getmCursor.
        mCursor = cursor;

        final double total_amount = cursor.getDouble(BalanceStats_AreaWise_Fragment.COL_TOTAL_BALANCE_AMOUNT);
        // Counts are read as int and widened to double before formatting, except zero_count, which
        // stays an int; Utility.fmt receives both forms.
        final double total_count = cursor.getInt(BalanceStats_AreaWise_Fragment.COL_TOTAL_BALANCE_COUNT);

        final double outstanding_amount = cursor.getDouble(BalanceStats_AreaWise_Fragment.COL_TOTAL_OUTSTANDING_AMOUNT);
        final double outstanding_count = cursor.getInt(BalanceStats_AreaWise_Fragment.COL_TOTAL_OUTSTANDING_COUNT);

        final double credit_amount = cursor.getDouble(BalanceStats_AreaWise_Fragment.COL_TOTAL_CREDIT_AMOUNT);
        final double credit_count = cursor.getInt(BalanceStats_AreaWise_Fragment.COL_TOTAL_CREDIT_COUNT);

        final double zero_amount = cursor.getDouble(BalanceStats_AreaWise_Fragment.COL_TOTAL_ZERO_AMOUNT);
        final int zero_count = cursor.getInt(BalanceStats_AreaWise_Fragment.COL_TOTAL_ZERO_COUNT);

        // Each amount takes its colour from Utility according to its value, as in the overall
        // stats screen.
        vh.tv_total_amount.setText(Utility.format_amount_in_cur(total_amount));
        vh.tv_total_amount.setTextColor(Utility.get_color_for_tv(total_amount, mContext));

        vh.tv_outstanding_amount.setText(Utility.format_amount_in_cur(outstanding_amount));
        vh.tv_outstanding_amount.setTextColor(Utility.get_color_for_tv(outstanding_amount, mContext));

        vh.tv_credit_amount.setText(Utility.format_amount_in_cur(credit_amount));
        vh.tv_credit_amount.setTextColor(Utility.get_color_for_tv(credit_amount, mContext));

        vh.tv_zero_amount.setText(Utility.format_amount_in_cur(zero_amount));
        vh.tv_zero_amount.setTextColor(Utility.get_color_for_tv(zero_amount, mContext));

        //counts
        vh.tv_total_count.setText(Utility.fmt(total_count));
        vh.tv_outstanding_count.setText(Utility.fmt(outstanding_count));
        vh.tv_credit_count.setText(Utility.fmt(credit_count));
        vh.tv_zero_count.setText(Utility.fmt(zero_count));


    }

    public Cursor getmCursor() {
        return mCursor;
    }

}
