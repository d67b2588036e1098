/*
 * Shows balance statistics over all customers: four summary panels (total, outstanding, credit,
 * zero) filled from one aggregate query, plus an area-wise fragment revealed on demand. onResume
 * restarts the loader, so each return to the screen re-runs the query against the customer content
 * URI. onLoadFinished then reads the single result row by column index, so the order of
 * BALANCE_STATS_COLUMNS decides which figure each panel shows.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.BalanceStats_AreaWise_Fragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;

public class ShopBalanceStatsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both fields refer to this activity and serve as the context for the loader and for colour
     * lookups.
     */
    private Activity mActivity = this;
    private Context mContext = this;

    private TextView tv_credit_value;
    private TextView tv_credit_count;
    private TextView tv_outstanding_value;
    private TextView tv_outstanding_count;
    private TextView tv_zero_value;
    private TextView tv_zero_count;
    private TextView tv_total_value;
    private TextView tv_total_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_balance_stats);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.balance_stats);

        // The four panels share child ids, so each child is looked up inside its own panel view.
        // tv_label is reused because each label is set once and not kept.
        View outstanding_View = findViewById(R.id.view_outstanding);
        TextView tv_label = outstanding_View.findViewById(R.id.pbs_label);
        tv_outstanding_count = outstanding_View.findViewById(R.id.pbs_count_value);
        tv_outstanding_value = outstanding_View.findViewById(R.id.pbs_amount_value);
        tv_label.setText(R.string.outstanding);

        View credit_View = findViewById(R.id.view_credit);
        tv_label = credit_View.findViewById(R.id.pbs_label);
        tv_credit_count = credit_View.findViewById(R.id.pbs_count_value);
        tv_credit_value = credit_View.findViewById(R.id.pbs_amount_value);
        tv_label.setText(R.string.credit);

        View zero_View = findViewById(R.id.view_zero);
        tv_label = zero_View.findViewById(R.id.pbs_label);
        tv_zero_count = zero_View.findViewById(R.id.pbs_count_value);
        tv_zero_value = zero_View.findViewById(R.id.pbs_amount_value);
        tv_label.setText(R.string.zero);

        View total_View = findViewById(R.id.view_total);
        tv_label = total_View.findViewById(R.id.pbs_label);
        tv_total_count = total_View.findViewById(R.id.pbs_count_value);
        tv_total_value = total_View.findViewById(R.id.pbs_amount_value);
        tv_label.setText(R.string.total);

        Button btn_getBalance = findViewById(R.id.btn_get_area_balance);
        btn_getBalance.setVisibility(View.VISIBLE);
        try {
            // The area-wise fragment is created by reflection and placed in the frame. A failure
            // is only logged, and the panels still work without it.
            Fragment fragment = BalanceStats_AreaWise_Fragment.class.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.d("Exception",e.toString());
        }
        // The frame stays hidden until the button is pressed. The button only reveals it and never
        // hides it again.
        findViewById(R.id.frame).setVisibility(View.GONE);
        btn_getBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.frame).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static final int BALANCE_STATS_LOADER = 0;
    /**
     * Aggregate SQL expressions passed as the projection, in sum and count pairs for all balances,
     * positive, negative and zero. For example, balances 100, -40, 0 and 60 give total 120 with
     * count 4, outstanding 160 with count 2, credit -40 with count 1, and zero 0 with count 1. The
     * zero sum is 0 by construction.
     */
    private static final String[] BALANCE_STATS_COLUMNS = {
            "sum( balance_amount ) ",
            "count( balance_amount ) ",
            " sum( case when balance_amount > 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount > 0 then 1 else 0 end) ",
            " sum( case when balance_amount < 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount < 0 then 1 else 0 end) ",
            " sum( case when balance_amount = 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount = 0 then 1 else 0 end) "
    };
    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader, unlike initLoader, discards the previous load, so balances changed on
        // other screens show up on every resume.
        LoaderManager.getInstance(this).restartLoader(BALANCE_STATS_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = DbContract.customer_Entry.CONTENT_URI;
        // No selection, arguments or sort order are given, so the aggregates cover every customer
        // row.
        return new CursorLoader(mActivity,
                uri,
                BALANCE_STATS_COLUMNS,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor leaves the panels showing whatever they held before.
        if (data == null || data.getCount() == 0) {
            return;
        }
        // Only the first row is read, which is the one row the aggregate projection yields.
        data.moveToFirst();

        double total_amount = data.getDouble(0);
        int total_count = data.getInt(1);
        tv_total_count.setText(String.valueOf(total_count));
        tv_total_value.setText(Utility.format_amount_in_cur(total_amount));
        tv_total_value.setTextColor(Utility.get_color_for_tv(total_amount, mContext));

        double outstanding_amount = data.getDouble(2);
        int outstanding_count = data.getInt(3);
        tv_outstanding_count.setText(String.valueOf(outstanding_count));
        tv_outstanding_value.setText(Utility.format_amount_in_cur(outstanding_amount));
        tv_outstanding_value.setTextColor(Utility.get_color_for_tv(outstanding_amount, mContext));

        double credit_amount = data.getDouble(4);
        int credit_count = data.getInt(5);
        tv_credit_count.setText(String.valueOf(credit_count));
        tv_credit_value.setText(Utility.format_amount_in_cur(credit_amount));
        tv_credit_value.setTextColor(Utility.get_color_for_tv(credit_amount, mContext));

        double zero_amount = data.getDouble(6);
        int zero_count = data.getInt(7);
        tv_zero_count.setText(String.valueOf(zero_count));
        tv_zero_value.setText(Utility.format_amount_in_cur(zero_amount));
        tv_zero_value.setTextColor(Utility.get_color_for_tv(zero_amount, mContext));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources and strings for this activity are resolved through the context that
        // LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
/**
 * The cursor's values are copied into text views and no reference to it is kept, so there is
 * nothing to release here.
 */
@Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar's up button, which finishes the
        // activity, is its only action.
        return true;
    }
}
