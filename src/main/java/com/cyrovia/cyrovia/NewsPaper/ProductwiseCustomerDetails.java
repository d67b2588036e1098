/*
 * Lists the active subscribers of one product, grouped by locality, and shows the total of their
 * quantities above the list. onCreate reads the product id and name from the intent extras and
 * wires the toolbar, adapter and click handling. onResume restarts loader 0 each time, so the list
 * is requeried whenever the screen returns to the foreground. onLoadFinished walks the whole
 * cursor to sum the qty column before handing the cursor to the adapter. Tapping a customer row
 * opens CustomerDetailNewActivity with that customer's id, and taps on header rows are ignored.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;

public class ProductwiseCustomerDetails extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These indexes must match the order of CUSTOMER_BILL_COLUMNS. They are package-visible
     * because ProductWiseCustomerLocalityAdapter reads them.
     */
    static final int COL_FULL_NAME = 1;
    static final int COL_COUNT = 2;
    static final int COL_LOCALITY = 3;

    private static final String[] CUSTOMER_BILL_COLUMNS = {
            "customer._id",
            "full_name",
            "qty",
            "locality"
    };

    private static final int COL_CUSTOMER_ID = 0;

    private ProductWiseCustomerLocalityAdapter mProductwiseCustomerLocalityAdapter;
    private ListView mUserListView;
    private TextView tv_count;
    /**
     * Stays 0 when the intent carries no extras.
     */
    private int product_id;
    private String product_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productwise_customer_details);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            product_name = bundle.getString("product_name");
            product_id = bundle.getInt("EXTRA_PRODUCT_ID");
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar_product_wise_customer);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView tv_title = findViewById(R.id.toolbar_title);
        tv_title.setText(product_name);
        tv_count = findViewById(R.id.product_count);

        mProductwiseCustomerLocalityAdapter = new ProductWiseCustomerLocalityAdapter(this, null);
        mUserListView = findViewById(R.id.lv_product_wise_customer);
        TextView emptyText = findViewById(R.id.fcl_tv_empty_list);
        // Roles 5 and 11 get plan wording in the empty message; other roles keep the layout's
        // text.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
            emptyText.setText(getString(R.string.empty_subscribers_product_plan, getString(R.string.plan).toLowerCase()));
        }

        mUserListView.setEmptyView(emptyText);
        mUserListView.setAdapter(mProductwiseCustomerLocalityAdapter);

        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ProductWiseCustomerLocalityAdapter adapter= (ProductWiseCustomerLocalityAdapter) adapterView.getAdapter();
                // -99 marks a section header row
                if(adapter.getCursorPositionWithoutSections(i)== -99){
                    return;
                }

                // The item at a non-header position is the cursor, read here at COL_CUSTOMER_ID.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                if (cursor != null) {
                    if (SharedPreferencesManager.getRole().equalsIgnoreCase(("5"))) {
                        Intent intent = new Intent(ProductwiseCustomerDetails.this, CustomerDetailNewActivity.class);
                        intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(COL_CUSTOMER_ID));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ProductwiseCustomerDetails.this, CustomerDetailNewActivity.class);
                        intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(COL_CUSTOMER_ID));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Keeps active rows for this product whose subscription end date equals Utility.HIGH_DATE.
        // The product id is concatenated as an int.
        String selection = "active_yn = 1 and " +
                "product_id = " + product_id + " and " +
                "subscription.end_date" +
                " = '" + Utility.HIGH_DATE + "'";

        return new CursorLoader(
                this,
                DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_CUSTOMER,
                CUSTOMER_BILL_COLUMNS,
                selection,
                null,
                "LOWER(trim(locality))  ASC , seq_no ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            float customer_count = (float) 0.0;
            if (data.getCount() != 0) {
                // Example: qty values 2 and 1.5 give a total of 3.5. The walk leaves the cursor
                // past its last row, and the adapter positions the cursor itself.
                while (data.moveToNext()) {

                    customer_count = customer_count + data.getFloat(COL_COUNT);
                }
            }
            tv_count.setText(getString(R.string.total_count, Utility.format_amount_float(customer_count)));
        }
        // A null cursor is also swapped in, which clears the list.
        mProductwiseCustomerLocalityAdapter.swapCursor(data);
        mUserListView.setFastScrollEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restartLoader, unlike reusing an existing loader's data, forces a fresh query on each
        // resume.
        LoaderManager.getInstance(this).restartLoader(0, null, this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
