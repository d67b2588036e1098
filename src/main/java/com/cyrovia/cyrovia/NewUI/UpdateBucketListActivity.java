/*
 * Lets the user pick channels from the local product table to build or update a package, and shows
 * a running suggested price with optional 18% tax. A CursorLoader queries the products, narrowed
 * by search text and by the filter flags returned from PlanFilterActivity. Each load rebuilds the
 * CollectionPicker items, preselects ids already held in channelIds, and recomputes sum from the
 * product_rate table. Picker clicks then add or remove ids and adjust sum, while the tax toggle
 * only changes how sum is displayed. On the button, a zero product_id returns the ids to the
 * caller; otherwise they are sent to the server and saved to the local product row.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.CableOperator.CablePlanListFragment;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.collectionitempicker.CollectionPicker;
import com.cyrovia.cyrovia.collectionitempicker.Item;
import com.cyrovia.cyrovia.collectionitempicker.OnItemClickListener;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateBucketListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Single loader id; search and filter changes restart this same loader rather than creating
     * new ones.
     */
    private static final int PRODUCTLIST_LOADER = 0;

    /**
     * Column order matters: onLoadFinished reads server id, name and description by index 0, 1 and
     * 2.
     */
    private static final String[] PRODUCTLIST_COLUMNS = {
            "server_pid",
            "product_name",
            "product_desc",
    };

    /**
     * Server product ids of the selected channels, as strings; this is the list sent to the server
     * or returned to the caller.
     */
    private List<String> channelIds = new ArrayList<>();
    private CollectionPicker picker;
    /**
     * Filter flags mirror the extras last returned by the filter screen and are sent back to it,
     * so it reopens with the same choices.
     */
    private boolean isPay, isFree, isChannel, isPackage, isHD, isSD, isFilter;
    private Menu mMenu;
    private int product_id;
    private final Context mContext = this;
    private final Activity mActivity = this;
    private TextView tv_withGST;
    /**
     * Pre-tax total of the rates of the selected channels, rebuilt on each load and adjusted on
     * each picker click.
     */
    private double sum = 0.0;
    /**
     * True means the plain sum is shown and the toggle offers to add tax; false means the taxed
     * amount is shown.
     */
    private boolean isGST = true;
    private boolean isSearch = false;
    /**
     * Rebuilt from scratch in onCreateLoader on every load; showFilter resets it before opening
     * the filter screen.
     */
    private String selection = null;
    private TextView tv_suggestedPrice;
    private AppCompatButton btnCreatePackage;
    public static int REQUEST_CODE_FILTER_BUCKET = 281;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket_list);
        TextView tv_priceYouEntered = findViewById(R.id.tv_enteredPrice);
        tv_withGST = findViewById(R.id.tv_withGST);
        tv_suggestedPrice = findViewById(R.id.tv_suggestedPrice);
        picker = findViewById(R.id.collection_item_picker);
        btnCreatePackage = findViewById(R.id.btn_CreatePackage);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.update_package);
        }

        // Without extras, product_id stays 0 and no loader is started, so the picker stays empty
        // and the button just cancels.
        if (getIntent().getExtras() != null) {
            String enteredPrice = getIntent().getExtras().getString("enteredPrice");
            // The "no_price" marker selects update mode; any other value, including a missing one,
            // selects create mode and shows the entered price, defaulting to 0.
            if (enteredPrice != null && enteredPrice.equalsIgnoreCase("no_price")){
                tv_priceYouEntered.setVisibility(View.GONE);
                getSupportActionBar().setTitle(R.string.update_package);
                btnCreatePackage.setText(R.string.update_package);
            }else{
                getSupportActionBar().setTitle(R.string.label_create_package);
                btnCreatePackage.setText(R.string.label_create_package);
                tv_priceYouEntered.setVisibility(View.VISIBLE);
                if (enteredPrice != null && !enteredPrice.isEmpty()){
                    tv_priceYouEntered.setText(getString(R.string.priceYouEntered) + ": " + Utility.getCurrencySymbol() + " " +enteredPrice);
                }else{
                    tv_priceYouEntered.setText(getString(R.string.priceYouEntered) + ": " + Utility.getCurrencySymbol() + " 0");
                }
            }
            // A product id of 0 means there is no existing package, so the button returns the
            // selection instead of calling the server.
            product_id = getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG);
            LoaderManager.getInstance(this).initLoader(PRODUCTLIST_LOADER, null, this);
        }
        btnCreatePackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create mode: the chosen ids go back to the calling activity, or RESULT_CANCELED
                // is returned when nothing is selected.
                if (product_id == 0) {
                    if (!channelIds.isEmpty()) {
                        Intent resultIntent = new Intent();
                        // List.toString gives "[12, 15]", and stripping the brackets leaves "12,
                        // 15", so the result keeps the comma-space separators.
                        resultIntent.putExtra("result", channelIds.toString().replaceAll("\\[", "").replaceAll("]", ""));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        Intent resultIntent = new Intent();
                        setResult(RESULT_CANCELED, resultIntent);
                        finish();
                    }
                }else{
                    api_call(String.valueOf(product_id));
                }
            }
        });

        tv_withGST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle switches between sum and sum plus 18%; for a sum of 200 the taxed
                // figure is 0.18 * 200 + 200 = 236.
                if (isGST) {
                    // suggested price plus 18% tax
                    double withGSTAmount = (18.00 / 100) * sum + sum;
                    tv_suggestedPrice.setText(getString(R.string.suggestedPrice) + ": " +  Utility.format_amount_in_cur(withGSTAmount));
                    // Country code +91 gets GST-specific labels; every other code gets the generic
                    // add or remove tax labels.
                    if (!(Utility.getCountryCode().equalsIgnoreCase("+91"))){
                        tv_withGST.setText(getString(R.string.removeTax));
                    }else {
                        tv_withGST.setText(R.string.remove_gst);
                    }
                    isGST = false;
                } else {
                    tv_suggestedPrice.setText(getString(R.string.suggestedPrice) + ": " + Utility.format_amount_in_cur(sum));
                    if (!(Utility.getCountryCode().equalsIgnoreCase("+91"))){
                        tv_withGST.setText(getString(R.string.addTax));
                    }else {
                        tv_withGST.setText(R.string.label_add_gst);
                    }
                    isGST = true;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clearing first keeps items from being inflated twice if the menu is rebuilt.
        menu.clear();
        mMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bucket, menu);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Single quotes become slashes because the text is placed inside a quoted LIKE
                // pattern in onCreateLoader.
                s = s.replaceAll("'", "/");
                Bundle bundle = new Bundle();
                bundle.putString("searchName", s);
                // Once set, this stays true, so every later loader build applies the search
                // condition whenever the args carry search text.
                isSearch = true;
                // Old items are cleared before the restart so the picker only shows rows from the
                // new query.
                picker.clearItems();
                LoaderManager.getInstance(UpdateBucketListActivity.this).restartLoader(PRODUCTLIST_LOADER, bundle, UpdateBucketListActivity.this);

                return false;
            }
        });

        MenuItem mSearchFilter = menu.findItem(R.id.action_filter);
        mSearchFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showFilter();
                return true;
            }
        });

        return true;
    }

    private void showFilter() {
        // Showing the filter screen passes the current flags so it opens with the previous
        // choices.
        selection = null;
        Intent i = new Intent(UpdateBucketListActivity.this, PlanFilterActivity.class);
        i.putExtra(CablePlanListFragment.KEY_HD, isHD);
        i.putExtra(CablePlanListFragment.KEY_SD, isSD);
        i.putExtra(CablePlanListFragment.KEY_PAY, isPay);
        i.putExtra(CablePlanListFragment.KEY_FREE, isFree);
        i.putExtra(CablePlanListFragment.KEY_PACKAGE, isPackage);
        i.putExtra(CablePlanListFragment.KEY_CHANNEL, isChannel);
        i.putExtra(CablePlanListFragment.KEY_IS_FILTER, isFilter);
        i.putExtra("fromBucket", true);
        startActivityForResult(i, REQUEST_CODE_FILTER_BUCKET);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only when its result code equals REQUEST_CODE_FILTER_BUCKET and it
        // carries data.
        if (resultCode == REQUEST_CODE_FILTER_BUCKET && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                isHD = bundle.getBoolean(CablePlanListFragment.KEY_HD);
                isSD = bundle.getBoolean(CablePlanListFragment.KEY_SD);
                isPay = bundle.getBoolean(CablePlanListFragment.KEY_PAY);
                isFree = bundle.getBoolean(CablePlanListFragment.KEY_FREE);
                isPackage = bundle.getBoolean(CablePlanListFragment.KEY_PACKAGE);
                isChannel = bundle.getBoolean(CablePlanListFragment.KEY_CHANNEL);
                isFilter = bundle.getBoolean(CablePlanListFragment.KEY_IS_FILTER);
                // The second menu item's icon shows whether any filter is active, filled when
                // isFilter is true.
                if (isFilter) {
                    mMenu.getItem(1).setIcon(R.drawable.filter_fill);
                } else {
                    mMenu.getItem(1).setIcon(R.drawable.filter);
                }

                // The whole extras bundle becomes the loader args; onCreateLoader only checks that
                // it is non-null before using the flag fields.
                picker.clearItems();
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, bundle, UpdateBucketListActivity.this);
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Every query starts from non-bouquet rows, so each later condition is appended with AND.
        selection = "is_bouquet = 0";
        if (isSearch) {
            // Search text is used only once a search has started and only when these args carry
            // searchName; args from a filter restart add no name condition.
            if (args != null && args.getString("searchName") != null) {
                selection = selection + " AND product_name" + " LIKE '%" + args.getString("searchName") + "%'";
            }
        }
        // Filter conditions come from the boolean fields, which hold the extras last returned by
        // the filter screen.
        if (isFilter) {
            // Each set flag adds one equality test, so choosing both HD and SD, for example,
            // requires hd_sd to equal both values at once.
            if (args != null) {
                if (isHD) {
                    if (selection != null) {
                        selection += " AND hd_sd = 'HD'";
                    } else {
                        selection = "hd_sd" + " = 'HD' ";
                    }
                }
                if (isSD) {
                    if (selection != null) {
                        selection += " AND hd_sd = 'SD'";
                    } else {
                        selection = "hd_sd" + " = 'SD' ";
                    }
                }
                if (isPay) {
                    if (selection != null) {
                        selection += " AND upper(pay_fta) = 'PAY' ";
                    } else {
                        selection = "upper(pay_fta) = 'PAY' ";
                    }
                }
                if (isFree) {
                    if (selection != null) {
                        selection += " AND pay_fta = 'FTA'";
                    } else {
                        selection = "pay_fta = 'FTA' ";
                    }
                }

                if (isPackage) {
                    if (selection != null) {
                        selection += " AND is_bouquet = 1";
                    } else {
                        selection = "is_bouquet = 1 ";
                    }
                }
                if (isChannel) {
                    if (selection != null) {
                        selection += " AND is_bouquet = 0";
                    } else {
                        selection = "is_bouquet = 0 ";
                    }
                }
            }
        }

        // Results are sorted case-insensitively by product name, which sets the order of items in
        // the picker.
        return new CursorLoader(
                this,
                DbContract.product_Entry.CONTENT_URI,
                PRODUCTLIST_COLUMNS,
                selection,
                null,
                "LOWER(product_name) ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        final List<Item> items = new ArrayList<>();
        // The selection is seeded only while channelIds is empty, first by copying
        // ProductDetailNewActivity's list.
        if (!ProductDetailNewActivity.getAddedChannelList().isEmpty() && channelIds.isEmpty()){
            channelIds.addAll(ProductDetailNewActivity.getAddedChannelList());
        }
        // This assignment makes channelIds the same list object as
        // AddProductNewActivity.channelListToSend, so later picker adds and removes also change
        // that list.
        if (!AddProductNewActivity.channelListToSend.isEmpty() && channelIds.isEmpty()){
            channelIds = AddProductNewActivity.channelListToSend;
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int serverId = cursor.getInt(0);
                String pName = cursor.getString(1);
                String pRate = cursor.getString(2);
                // the rate shown is the description without its first four characters
                if(pRate!=null&&pRate.length()>=4){
                    pRate =  pRate.substring(4);
                }else pRate=null;
                // An item starts checked when its server id is already in channelIds, which keeps
                // selections across search and filter reloads.
                if (channelIds.contains(String.valueOf(serverId))) {
                    items.add(new Item(String.valueOf(serverId), pName + " (" + Utility.getCurrencySymbol() + pRate + ")", true));
                } else {
                    items.add(new Item(String.valueOf(serverId), pName + " (" + Utility.getCurrencySymbol() + pRate + ")", false));
                }
            }
        }

        // Picker ids are server ids, but product_rate is keyed by local id, so each id is
        // translated through this map before a price lookup.
        final SparseIntArray productIDServertoLocal = new ProductLocalServer().IDServertoLocal(this);
        // Sum is rebuilt from the checked items of this load only, so channels selected but hidden
        // by the current search or filter are not counted.
        sum = 0.0;
        for (Item item : items) {
            if (item.isSelected) {
                int sId = Integer.parseInt(item.id);
                // SparseIntArray.get returns 0 for an unmapped id, so the price lookup uses
                // product_id 0 and adds 0 unless such a rate row exists.
                int id = productIDServertoLocal.get(sId);
                sum = sum + getPlanPrice(String.valueOf(id));
            }
        }
        // Called before the click listener is set, so the label matches the preselected items as
        // soon as the list appears.
        showSuggestedPrice();
        picker.setItems(items);
        picker.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
                // The picker passes the item after toggling its selection, so isSelected is its
                // new state; the price is added on select and subtracted on deselect.
                if (item.isSelected) {
                    channelIds.add(item.id);
                    int sId = Integer.parseInt(item.id);
                    int id = productIDServertoLocal.get(sId);
                    sum = sum + getPlanPrice(String.valueOf(id));
                    showSuggestedPrice();
                } else {
                    channelIds.remove(item.id);
                    int sId = Integer.parseInt(item.id);
                    int id = productIDServertoLocal.get(sId);
                    sum = sum - getPlanPrice(String.valueOf(id));
                    showSuggestedPrice();
                }
            }

        });
        picker.drawItemView();

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Sends the package id and the chosen child ids to the server; on success it marks the local
     * product row as a bouquet with those children.
     */
    private void api_call(String product_id){

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();

        // Starts as a failure with a generic message; each branch below overwrites the message,
        // and only a full local update sets status 1.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        Map<String, Object> option = new HashMap<>();
        option.put("product_id", product_id);
        // Same bracket-stripped form as the returned result, for example "12, 15", trimmed.
        option.put("child_ids", channelIds.toString().replaceAll("\\[", "").replaceAll("]", "").trim());
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").ProductBucketListUpdate(option).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                btnCreatePackage.setEnabled(true);
                if (response.isSuccessful()) {
                    UpdateGenralResponse updateResponseModule = response.body();
                    if (updateResponseModule != null) {
                        // Status code 1 from the server means the update was accepted; any other
                        // code shows the server's own message.
                        if (updateResponseModule.getStatus_code() == 1) {
                            ContentValues cv = new ContentValues();
                            cv.put("child_ids", channelIds.toString().replaceAll("\\[", "").replaceAll("]", "").trim());
                            cv.put("is_bouquet", 1);

                            // The local write must change exactly one row to count as success;
                            // zero or several rows report a local storage issue.
                            String pSelection = "server_pid = " + product_id;
                            int rowsUpdated = mContext.getContentResolver().update(DbContract.product_Entry.CONTENT_URI, cv, pSelection, null);
                            if (rowsUpdated == 1) {
                                responseUI.setStatus_code(1);
                                responseUI.setMessage(getString(R.string.details_update_success));

                            } else {
                                responseUI.setMessage(getString(R.string.local_storage_issuecon));
                            }

                        } else {
                            responseUI.setMessage(updateResponseModule.getMessage());
                        }
                    } else {
                        responseUI.setMessage(getString(R.string.server_issue));
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, Throwable t) {
                btnCreatePackage.setEnabled(true);
                // Network and JSON parsing failures both show the connect-to-internet message;
                // other errors show the throwable's own message.
                if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                // The dialog is dismissed in both callbacks, so it closes whether the call
                // succeeds or fails.
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so resources
        // load for the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void showSuggestedPrice() {
        // Uses the same isGST meaning as the toggle: true shows plain sum, false shows sum plus
        // 18%, so recalculations keep the current tax mode.
        double shown = isGST ? sum : (18.00 / 100) * sum + sum;
        tv_suggestedPrice.setText(getString(R.string.suggestedPrice) + ": " + Utility.format_amount_in_cur(shown));
    }

    /**
     * Looks up a channel's rate by local product id and returns 0 when no rate row exists.
     */
    private double getPlanPrice(String prodID) {
        double planPrice = 0;
        String selectPrice_query = "SELECT rate_amount FROM product_rate where product_id = " + prodID;
        Cursor cursor = DbHelper.instance.getWritableDatabase().rawQuery(selectPrice_query, null);
        // Only the first matching rate row is used if several exist for the same product.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            planPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("rate_amount"));

        }
        if (cursor != null) {
            cursor.close();
        }
        return planPrice;
    }
}
