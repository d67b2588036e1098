/*
 * Runs one aggregate query over the local customer table through a CursorLoader and fills four
 * label, amount and count rows from its single result row. The area-wise breakdown sits below in a
 * child fragment. The query columns come in pairs, so column 2i is the amount and 2i+1 the count
 * of row i. These match the indices that onCreateView passes to bindRow, so the column array and
 * the two view arrays must keep the same order.
 */
package com.cyrovia.cyrovia.NewUI;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.BalanceStats_AreaWise_Fragment;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.widget.BaseFragment;

/**
 * Balance tab of the pending-amount summary: the customers' balances from the local table as
 * total, outstanding (> 0), credit (< 0) and zero, each with its count, as BalanceStatsActivity
 * shows them, followed by the area-wise breakdown of BalanceStats_AreaWise_Fragment.
 */
public class BalanceStatsSummaryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id on this fragment's own LoaderManager.
     */
    private static final int BALANCE_STATS_LOADER = 0;

    /**
     * An amount and then a count for each bucket: total, outstanding, credit, zero.
     */
    private static final String[] BALANCE_STATS_COLUMNS = {
            "sum( balance_amount ) ",
            "count( balance_amount ) ",
            " sum( case when balance_amount > 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount > 0 then 1 else 0 end) ",
            " sum( case when balance_amount < 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount < 0 then 1 else 0 end) ",
            " sum( case when balance_amount = 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount = 0 then 1 else 0 end) ",
    };

    /**
     * Amount and count views per bucket, in the order of BALANCE_STATS_COLUMNS.
     */
    private final TextView[] amountViews = new TextView[4];
    /**
     * Filled by bindRow in onCreateView, before onResume starts the loader that writes into them.
     */
    private final TextView[] countViews = new TextView[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance_stats_summary, container, false);
        bindRow(view.findViewById(R.id.view_total), R.string.total, 0);
        bindRow(view.findViewById(R.id.view_outstanding), R.string.outstanding, 1);
        bindRow(view.findViewById(R.id.view_credit), R.string.credit, 2);
        bindRow(view.findViewById(R.id.view_zero), R.string.zero, 3);
        // Added only while the frame is empty, so after recreation the restored child is kept
        // rather than replaced.
        if (getChildFragmentManager().findFragmentById(R.id.frame) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frame, new BalanceStats_AreaWise_Fragment())
                    .commit();
        }
        return view;
    }

    /**
     * Each row layout repeats the same view ids, so lookups are scoped to the row passed in.
     */
    private void bindRow(View row, int label, int index) {
        TextView tv_label = row.findViewById(R.id.pbs_label);
        tv_label.setText(label);
        amountViews[index] = row.findViewById(R.id.pbs_amount_value);
        countViews[index] = row.findViewById(R.id.pbs_count_value);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so payments taken meanwhile show.
        LoaderManager.getInstance(this).restartLoader(BALANCE_STATS_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so every customer row counts toward the totals.
        return new CursorLoader(requireActivity(), DbContract.customer_Entry.CONTENT_URI,
                BALANCE_STATS_COLUMNS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The fragment may be detached when the load ends; then nothing is written.
        if (cursor != null && cursor.moveToFirst() && getActivity() != null) {
            for (int i = 0; i < amountViews.length; i++) {
                // With balances 100, -40, 0 and 0, the rows read total 60 (4), outstanding 100
                // (1), credit -40 (1) and zero 0 (2). The zero row's amount is therefore always 0.
                double amount = cursor.getDouble(2 * i);
                amountViews[i].setText(Utility.format_amount_in_cur(amount));
                // The colour is chosen from the amount, so the credit row's negative total is
                // coloured differently from the outstanding one.
                amountViews[i].setTextColor(Utility.get_color_for_tv(amount, getActivity()));
                countViews[i].setText(String.valueOf(cursor.getInt(2 * i + 1)));
            }
        }
    }

    /**
     * No cursor is kept past onLoadFinished, so nothing has to be released here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
