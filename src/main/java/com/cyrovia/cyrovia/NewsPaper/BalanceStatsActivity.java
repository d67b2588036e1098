/*
 * Shows totals across all customer balances. A CursorLoader asks the customer content URI for one
 * row of SQL aggregates: the overall sum and count, plus the sum and count of positive, negative
 * and zero balances. onLoadFinished writes these into four copies of the same stat panel. onResume
 * restarts the loader, so the figures are re-queried each time the screen comes back. The
 * area-wise breakdown fragment is attached at creation but stays hidden until the button reveals
 * it. The button keeps it hidden and shows a snackbar when the intent's "area" extra is exactly
 * two characters long.
 */
package com.cyrovia.cyrovia.NewsPaper;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;

import java.util.Objects;

public class BalanceStatsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Typed references to this activity, used where the loader and Utility need an Activity or a
     * Context.
     */
    private final Activity mActivity = this;
    private final Context mContext = this;



    /**
     * Id within this activity's LoaderManager; restartLoader and onCreateLoader are keyed on it.
     */
    static private final int BALANCE_STATS_LOADER = 0; // loader id

    /**
     * Each entry is an SQL aggregate expression used as a projection column, so the cursor has a
     * single row. Example: balances 100, -40, 0 and 25 give total 85 over 4 rows, outstanding 125
     * over 2, credit -40 over 1, and zero 0 over 1. The zero-amount sum can only add zeros.
     */
    static private final String[] BALANCE_STATS_COLUMNS = {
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
     * Cursor positions of the projection entries above; the constants must stay in the same order
     * as the array.
     */
    static final int COL_TOTAL_BALANCE_AMOUNT = 0;
    static final int COL_TOTAL_BALANCE_COUNT = 1;
    static final int COL_TOTAL_OUTSTANDING_AMOUNT = 2;
    static final int COL_TOTAL_OUTSTANDING_COUNT = 3;
    static final int COL_TOTAL_CREDIT_AMOUNT = 4;
    static final int COL_TOTAL_CREDIT_COUNT = 5;
    static final int COL_TOTAL_ZERO_AMOUNT = 6;
    static final int COL_TOTAL_ZERO_COUNT = 7;




    /**
     * Assigned in onCreate and written in onLoadFinished, so the loader must not deliver before
     * onCreate has bound them.
     */
    private TextView tv_total_count, tv_total_value,
            tv_outstanding_count, tv_outstanding_value,
            tv_credit_count, tv_credit_value,
            tv_zero_count, tv_zero_value;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_stats);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.balance_stats);
        //ux bindings
        View top_outstanding = findViewById(R.id.view_outstanding);
        // Each panel is the same included layout with the same child ids, so each lookup is made
        // through its own panel view to reach the right copy.
        TextView tv_label_outstanding = top_outstanding.findViewById(R.id.pbs_label);
        tv_outstanding_count = top_outstanding.findViewById(R.id.pbs_count_value);
        tv_outstanding_value = top_outstanding.findViewById(R.id.pbs_amount_value);
        tv_label_outstanding.setText(R.string.outstanding);

        View top_credit = findViewById(R.id.view_credit);
        TextView tv_label_credit = top_credit.findViewById(R.id.pbs_label);
        tv_credit_count = top_credit.findViewById(R.id.pbs_count_value);
        tv_credit_value = top_credit.findViewById(R.id.pbs_amount_value);
        tv_label_credit.setText(R.string.credit);


        View top_zero = findViewById(R.id.view_zero);
        TextView tv_label_zero = top_zero.findViewById(R.id.pbs_label);
        tv_zero_count = top_zero.findViewById(R.id.pbs_count_value);
        tv_zero_value = top_zero.findViewById(R.id.pbs_amount_value);
        tv_label_zero.setText(R.string.zero);


        View top_total = findViewById(R.id.view_total);
        TextView tv_label_total = top_total.findViewById(R.id.pbs_label);
        tv_total_count = top_total.findViewById(R.id.pbs_count_value);
        tv_total_value = top_total.findViewById(R.id.pbs_amount_value);
        tv_label_total.setText(R.string.total);

        Button btn_get_area_balance = findViewById(R.id.btn_get_area_balance);


        /// area-wise stats fragment, kept hidden until the button is pressed

        Fragment fragment;
        try {
            // Creating the fragment needs its public no-argument constructor. Any failure is only
            // logged, leaving the frame empty.
            fragment = (BalanceStats_AreaWise_Fragment.class.newInstance());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // has already been saved.
            fragmentTransaction.replace(R.id.frame, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        findViewById(R.id.frame).setVisibility(View.GONE);
        // Without extras the frame is simply shown. With extras, an "area" value of exactly two
        // characters shows an indefinite snackbar whose OK action only dismisses it, and any other
        // value shows the frame.
        btn_get_area_balance.setOnClickListener(v -> {
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras() != null && getIntent().getExtras().getString("area") != null && Objects.requireNonNull(getIntent().getExtras().getString("area")).length() == 2) {
                            Snackbar.make(tv_total_count, R.string.no_area_for, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.ok, view -> {
                                    })
                                    .show();
                        } else {
                            findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                    }
                }
        );


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated gives an empty options menu; only the home button
        // is handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader rather than initLoader, so each resume runs a fresh query instead of
        // reusing the last cursor.
        LoaderManager.getInstance(this).restartLoader(BALANCE_STATS_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // With no selection, the aggregates cover every row behind the customer URI.
        Uri uri = DbContract.customer_Entry.CONTENT_URI;
        return new CursorLoader(mActivity,
                uri,
                BALANCE_STATS_COLUMNS,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // An aggregate query still returns one row when no customers match. Only a missing or
        // empty cursor leaves the panels unchanged.
        if (cursor != null && cursor.getCount() != 0) {

            cursor.moveToFirst();

            double total_value = cursor.getDouble(COL_TOTAL_BALANCE_AMOUNT);
            int total_count = cursor.getInt(COL_TOTAL_BALANCE_COUNT);

            tv_total_count.setText(String.valueOf(total_count));
            tv_total_value.setText(Utility.format_amount_in_cur(total_value));
            // The amount colour comes from Utility based on the value; counts keep their default
            // colour.
            tv_total_value.setTextColor(Utility.get_color_for_tv(total_value, mContext));

                        double outstanding_value =  cursor.getDouble(COL_TOTAL_OUTSTANDING_AMOUNT);
            int outstanding_count = cursor.getInt(COL_TOTAL_OUTSTANDING_COUNT);

            tv_outstanding_count.setText(String.valueOf(outstanding_count));
            tv_outstanding_value.setText(Utility.format_amount_in_cur(outstanding_value));
            tv_outstanding_value.setTextColor(Utility.get_color_for_tv(outstanding_value, mContext));


                        double credit_value = cursor.getDouble(COL_TOTAL_CREDIT_AMOUNT);
            int credit_count = cursor.getInt(COL_TOTAL_CREDIT_COUNT);

            tv_credit_count.setText(String.valueOf(credit_count));
            tv_credit_value.setText(Utility.format_amount_in_cur(credit_value));
            tv_credit_value.setTextColor(Utility.get_color_for_tv(credit_value, mContext));


                        double zero_value = cursor.getDouble(COL_TOTAL_ZERO_AMOUNT);
            int zero_count = cursor.getInt(COL_TOTAL_ZERO_COUNT);

            tv_zero_count.setText(String.valueOf(zero_count));
            tv_zero_value.setText(Utility.format_amount_in_cur(zero_value));
            tv_zero_value.setTextColor(Utility.get_color_for_tv(zero_value, mContext));


        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach before anything else uses it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
