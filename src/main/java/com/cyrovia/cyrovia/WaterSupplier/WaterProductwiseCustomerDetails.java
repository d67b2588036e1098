/*
 * Lists the customers with an open, active subscription to one product, ordered by locality, with
 * the total subscribed quantity shown above the list. The product id and name come from intent
 * extras. The query runs through a CursorLoader that is restarted in onResume, so the list and the
 * total refresh whenever the screen returns to the foreground. Tapping a customer row opens that
 * customer's detail screen; taps on section headers do nothing.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.ProductWiseCustomerLocalityAdapter;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;

public class WaterProductwiseCustomerDetails extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection order matters: customer._id is index 0 and qty is index 2, matching the constants
     * below.
     */
    private static final String[] CUSTOMER_BILL_COLUMNS = {
            "customer._id",
            "full_name",
            "qty",
            "locality"

    };
    private static final int COL_CUSTOMER_ID = 0;
    private static final int COL_COUNT = 2;

    private ProductWiseCustomerLocalityAdapter mProductwiseCustomerLocalityAdapter;
    private ListView mUserListView;
    private int product_id;
    private String product_name;
    private TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_water_productwise_customer_details);
        Bundle bundle = getIntent().getExtras();
        // Without extras, product_id stays 0 and the toolbar title gets no text.
        if (bundle != null) {
            product_name = bundle.getString("product_name");
            product_id = bundle.getInt("EXTRA_PRODUCT_ID");
        }

        /**
         * Set up View
         */
        Toolbar myToolbar = findViewById(R.id.my_toolbar_product_wise_customer);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(product_name);

        tv_count = findViewById(R.id.product_count);

        // Starts with no cursor; onLoadFinished swaps in the query result.
        mProductwiseCustomerLocalityAdapter = new ProductWiseCustomerLocalityAdapter(this, null);

        mUserListView = findViewById(R.id.lv_product_wise_customer);

        TextView tv = findViewById(R.id.fcl_tv_empty_list);
        // Fills the empty-list message with the lowercased product word.
        tv.setText(getString(R.string.empty_subscribers_product_plan,getString(R.string.product).toLowerCase()));
        mUserListView.setEmptyView(tv);

        mUserListView.setAdapter(mProductwiseCustomerLocalityAdapter);

        mUserListView.setOnItemClickListener((parent, view, position, id) -> {
            //Take care of sections.
            ProductWiseCustomerLocalityAdapter items_adapter;
            items_adapter = (ProductWiseCustomerLocalityAdapter) parent.getAdapter();
            // -99 marks a section header rather than a cursor row, so there is no customer to
            // open.
            if (items_adapter.getCursorPositionWithoutSections(position) == -99)
                return;
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null) {
                Intent name = new Intent(WaterProductwiseCustomerDetails.this, CustomerDetailNewActivity.class);
                // Passes the customer's local id, read from column 0 of the clicked row.
                name.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(COL_CUSTOMER_ID));
                WaterProductwiseCustomerDetails.this.startActivity(name);
            }

        });

    }

    /**
     * The loader id is not checked, because this screen uses only one loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only active customers' subscriptions to this product whose period is still open
        // (end_date HIGH_DATE).
        String select = "active_yn = 1" +
                " and product_id = " + product_id +
                " and subscription.end_date = '" + Utility.HIGH_DATE + "'";
        // Sorting on the trimmed, lowercased locality keeps entries that differ only in case or
        // surrounding spaces together; seq_no then orders customers within each locality.
        return new CursorLoader(
                this,
                DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_CUSTOMER,
                CUSTOMER_BILL_COLUMNS,
                select,
                null,
                "LOWER(trim(locality))  ASC , seq_no ASC"
        );

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        /*
        Sum the quantities of all subscribers and show it
        as the total quantity for this product.
         */
        if (data != null) {
            int count = 0;
            if (data.getCount() != 0) {
                // Sums qty over all rows: subscribers with 2, 1 and 3 give a total of 6. A fresh
                // cursor starts before the first row, so moveToNext visits each row once.
                while (data.moveToNext()) {
                    count = count + data.getInt(COL_COUNT);
                }
            }
            tv_count.setText(getString(R.string.total_count, String.valueOf(count)));
            // The total is computed before the cursor is handed to the adapter.
            mProductwiseCustomerLocalityAdapter.swapCursor(data);
            // Fast scroll is turned on only once data has arrived.
            mUserListView.setFastScrollEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        /*
        This method will be called if you came back from another activity, to refresh
        the data which has been changed in the DATABASE.
         */
        super.onResume();
        // No loader is started in onCreate, so this call also starts the first query; restarting
        // on each resume re-queries after returning from the customer detail screen.
        LoaderManager.getInstance(this).restartLoader(0, null, this);

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow acts like back.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this activity's resources follow the locale
        // it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
