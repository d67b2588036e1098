package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.CableOperator.CablePlanAdditionalRateFragment;
import com.cyrovia.cyrovia.CableOperator.CablePlanRateDisplayFragment;
import com.cyrovia.cyrovia.CableOperator.CablePlanRateEdit;
import com.cyrovia.cyrovia.CableOperator.UpdateCablePlanDetailActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.ProductDescEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductExtraRateEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductExtraRateFragment;
import com.cyrovia.cyrovia.NewsPaper.ProductRateDisplayFragment;
import com.cyrovia.cyrovia.NewsPaper.ProductRateEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductwiseCustomerDetails;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.productStatusFragment;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanAdditionalRateFragment;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanRateDisplayFragment;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanRateEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanStatusEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanStatusFragment;
import com.cyrovia.cyrovia.WaterSupplier.WaterProductwiseCustomerDetails;
import com.cyrovia.cyrovia.collectionitempicker.Item;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductExtrasAtServer;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.model.ProductStatusUpdateRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one product or plan: name and description, the channels of a cable bouquet, and the rate,
 * extra-rate and status fragments of the account's line of business, with links to their edit
 * screens and to the product's subscribers. Every hosted fragment reads the product id from this
 * activity's intent under Utility.PRODUCT_EXTRA_TAG and reports its load here.
 */
public class ProductDetailNewActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ProductRateDisplayFragment.FragmentRateListener,
        ProductExtraRateFragment.FragmentExtraRateListener,
        productStatusFragment.FragmentProductStatusListener,
        CablePlanRateDisplayFragment.FragmentRateListener,
        CablePlanAdditionalRateFragment.FragmentExtraRateListener,
        WaterPlanRateDisplayFragment.FragmentRateListener,
        WaterPlanAdditionalRateFragment.FragmentExtraRateListener,
        WaterPlanStatusFragment.FragmentProductStatusListener {

    /**
     * The channels of the bouquet on screen, one selected Item per child id. ProductDescEdit
     * offers the "Channel" type only while this is empty.
     */
    public static List<Item> itemList = new ArrayList<>();
    /**
     * Server ids of the same channels. UpdateBucketListActivity starts from them.
     */
    private static final List<String> channelList = new ArrayList<>();

    /**
     * Loader ids of the activity's LoaderManager. The cable and newspaper rate fragments use id 1
     * on it and the newspaper status fragment id 2, so this screen keeps to 0.
     */
    private static final int PRODUCT_DESC_LOADER = 0;
    private static final String[] DESC_COLUMNS = {
            "_id",
            "product_name",
            "product_desc",
            "server_pid",
            "is_bouquet",
            "child_ids"
    };
    private static final int COL_PRODUCT_NAME = 1;
    private static final int COL_PRODUCT_DESC = 2;
    private static final int COL_SERVER_PID = 3;
    private static final int COL_IS_BOUQUET = 4;
    private static final int COL_CHILD_IDS = 5;

    private int Product_id;
    private int server_pid;
    private String productName;
    private boolean isCable;
    private TextView tv_product_name;
    private TextView tv_product_desc;
    private View ll_channels;
    private TextView tv_channels;

    public static List<String> getAddedChannelList() {
        return channelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.plan_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without extras the id stays 0, and the fragments then find nothing.
        if (getIntent().getExtras() != null) {
            Product_id = getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG);
        }

        tv_product_name = findViewById(R.id.tv_product_name);
        tv_product_desc = findViewById(R.id.tv_product_desc);
        ll_channels = findViewById(R.id.ll_channels);
        tv_channels = findViewById(R.id.tv_channels);
        View ll_status = findViewById(R.id.ll_status);
        TextView tv_edit_extra_rate = findViewById(R.id.tv_edit_extra_rate);

        Fragment rateFragment;
        Fragment extraRateFragment;
        Fragment statusFragment = null;
        final Class<?> descEdit;
        final Class<?> rateEdit;
        final Class<?> subscribers;
        if (SharedPreferencesManager.isRoleWaterMilkTiffin()) {
            rateFragment = new WaterPlanRateDisplayFragment();
            extraRateFragment = new WaterPlanAdditionalRateFragment();
            statusFragment = new WaterPlanStatusFragment();
            descEdit = ProductDescEdit.class;
            rateEdit = WaterPlanRateEdit.class;
            subscribers = WaterProductwiseCustomerDetails.class;
            // The water lines have no screen of their own for the additional rate.
            tv_edit_extra_rate.setVisibility(View.GONE);
            findViewById(R.id.tv_edit_status).setOnClickListener(v -> openWithProduct(WaterPlanStatusEdit.class));
        } else if (SharedPreferencesManager.isRoleCableISPGymCoaching() || SharedPreferencesManager.isRoleRent()) {
            isCable = true;
            rateFragment = new CablePlanRateDisplayFragment();
            extraRateFragment = new CablePlanAdditionalRateFragment();
            descEdit = ProductDescEdit.class;
            rateEdit = CablePlanRateEdit.class;
            subscribers = ProductwiseCustomerDetails.class;
            // Plans have no status of their own; their extra charge is edited with name and rate.
            ll_status.setVisibility(View.GONE);
            tv_edit_extra_rate.setOnClickListener(v -> openWithProduct(UpdateCablePlanDetailActivity.class));
            findViewById(R.id.tv_edit_channels).setOnClickListener(v -> {
                // The bouquet is updated on the server by its server id, so it must be synced.
                if (CheckConstraint.checkNotzero(this, server_pid, getString(R.string.sync_not_done))) {
                    Intent intent = new Intent(this, UpdateBucketListActivity.class);
                    intent.putExtra("enteredPrice", "no_price");
                    intent.putExtra(Utility.PRODUCT_EXTRA_TAG, server_pid);
                    startActivity(intent);
                }
            });
        } else {
            rateFragment = new ProductRateDisplayFragment();
            extraRateFragment = new ProductExtraRateFragment();
            statusFragment = new productStatusFragment();
            descEdit = ProductDescEdit.class;
            rateEdit = ProductRateEdit.class;
            subscribers = ProductwiseCustomerDetails.class;
            tv_edit_extra_rate.setOnClickListener(v -> openWithProduct(ProductExtraRateEdit.class));
            findViewById(R.id.tv_edit_status).setOnClickListener(v -> {
                // The status calendar works on the product's server id, so it must be synced.
                if (CheckConstraint.checkNotzero(this, server_pid, getString(R.string.sync_not_done))) {
                    Intent intent = new Intent(this, ChangeCustomerStatusActivity.class);
                    intent.putExtra("EXTRA_CUSTOMER_ID", Product_id);
                    intent.putExtra("called_from", true);
                    startActivity(intent);
                }
            });
        }

        findViewById(R.id.tv_edit_details).setOnClickListener(v -> openWithProduct(descEdit));
        findViewById(R.id.tv_edit_rate).setOnClickListener(v -> openWithProduct(rateEdit));
        findViewById(R.id.tv_subscribers).setOnClickListener(v -> {
            Intent intent = new Intent(this, subscribers);
            intent.putExtra(Utility.PRODUCT_EXTRA_TAG, Product_id);
            intent.putExtra("product_name", productName);
            startActivity(intent);
        });

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_rate, rateFragment)
                    .replace(R.id.frame_extra_rate, extraRateFragment);
            if (statusFragment != null) {
                transaction.replace(R.id.frame_status, statusFragment);
            }
            transaction.commit();
        }

        LoaderManager.getInstance(this).initLoader(PRODUCT_DESC_LOADER, null, this);
    }

    private void openWithProduct(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra(Utility.PRODUCT_EXTRA_TAG, Product_id);
        startActivity(intent);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                DbContract.product_Entry.CONTENT_URI,
                DESC_COLUMNS,
                "_id = ?",
                new String[]{String.valueOf(Product_id)},
                null);
    }

    /**
     * Runs again whenever the product row changes, e.g. after an edit or a bouquet update, and
     * rebuilds the static channel lists from the row's child_ids.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        itemList.clear();
        channelList.clear();
        if (data == null || !data.moveToFirst()) {
            return;
        }
        productName = data.getString(COL_PRODUCT_NAME);
        tv_product_name.setText(productName);
        String desc = data.getString(COL_PRODUCT_DESC);
        tv_product_desc.setText(desc);
        tv_product_desc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        server_pid = data.getInt(COL_SERVER_PID);

        if (isCable && data.getInt(COL_IS_BOUQUET) == 1) {
            // child_ids is a comma-separated list of the channels' server ids, e.g. "12, 15".
            String childIds = data.getString(COL_CHILD_IDS);
            List<String> names = new ArrayList<>();
            if (childIds != null) {
                for (String id : childIds.replaceAll("\\s", "").split(",")) {
                    if (!id.isEmpty()) {
                        String name = CheckConstraint.GetProductNameFromServerId(this, id);
                        channelList.add(id);
                        itemList.add(new Item(id, name, true));
                        names.add(name);
                    }
                }
            }
            tv_channels.setText(TextUtils.join(", ", names));
            ll_channels.setVisibility(View.VISIBLE);
        } else {
            ll_channels.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * The rate, extra-rate and status fragments show their own values; the loaded data is only
     * needed by the edit screens that host the same fragments.
     */
    @Override
    public void onRateLoadFinished(List<ProductRateInsertRequest> dataToSend) {
        Log.d("ProductDetail", "rates loaded: " + dataToSend.size());
    }

    @Override
    public void onExtraRateLoadFinished(ProductExtrasAtServer extraRates) {
        Log.d("ProductDetail", "extra rate loaded");
    }

    @Override
    public void onProductStatusFinished(ProductStatusUpdateRequest dataTransferObject) {
        Log.d("ProductDetail", "status loaded");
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
    protected void onDestroy() {
        super.onDestroy();
        // The lists are static, so they are emptied when the screen is left for good; otherwise
        // a new package made from AddProductNewActivity would start with these channels.
        if (isFinishing()) {
            itemList.clear();
            channelList.clear();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
