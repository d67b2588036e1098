/*
 * Shows the products stored through the product content provider in three collapsible sections
 * (free channels, paid channels, bouquets), lets the user tick products and deletes the ticked
 * ones on the server and then locally. Only one section is open at a time: opening one collapses
 * and hides the other headers and restarts the single loader. onCreateLoader builds its query from
 * whichever expand flag is false, plus the search text and filter flags. onLoadFinished fills that
 * section's list and adapter, and the adapters' callbacks collect ticked ids in local_pids_list.
 * The delete button confirms, converts those ids to server ids, sends them in one request and, on
 * a status code of 1, removes the same ids from local storage.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.primitives.Ints;
import com.cyrovia.cyrovia.Adapter.Recycle_FreeCheckChannel_ListAdapter;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.MultipleProducts;
import com.cyrovia.cyrovia.model.ProductExpandData;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own LoaderCallbacks, so every restartLoader call in this class routes back to
 * onCreateLoader and onLoadFinished here.
 */
public class DeleteProductsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView tvdeleteplanCable;
    private FrameLayout framefreeChannels;
    private TextView tvemptyfreeChannel;
    private RecyclerView rvfreechannels;
    private TextView tvfreeChannels;
    private RecyclerView rvpayedChannels;
    private TextView tvpayed;
    private FrameLayout framepayedChannels;
    private TextView tvemptypayedChannels;
    private RecyclerView rvbouquet;
    private TextView tvbouquet;
    private FrameLayout framebouquet;
    private TextView tvemptybouquet;
    private EditText etsearchSection;
    private Recycle_FreeCheckChannel_ListAdapter expandChannelAdapter;                         /*adapter for bouquets*/
    private Recycle_FreeCheckChannel_ListAdapter paidChannelAdapter;
    /**
     * Rows of the free-channel section, rebuilt from the cursor in onLoadFinished; the free
     * adapter holds this same list, which is why collapsing the section clears it and notifies
     * that adapter.
     */
    private final List<ProductExpandData> addedSubscriptions = new ArrayList<>();             /*List for free channels*/
    private final List<ProductExpandData> bouquetList = new ArrayList<>();
    private final List<ProductExpandData> paidList = new ArrayList<>();
    /**
     * Both fields alias this activity so that anonymous listeners and Runnables can pass a Context
     * or Activity without qualifying this.
     */
    private final Context mContext = this;
    private final Activity activity = this;
    /**
     * Id of the one loader shared by all three sections; restartLoader with this id discards the
     * previous query, so only the most recently opened section gets data.
     */
    private static final int PRODUCTLIST_LOADER = 121;
    /**
     * isSearch is true while the search box holds non-empty text; isFilter mirrors the flag
     * returned by the filter screen. When either is true, opening a section passes mBundle to the
     * loader instead of null.
     */
    private boolean isSearch = false, isFilter = false;
    private boolean searchVisible;
    private static final String KEY_HD = "isHD";
    private static final String KEY_SD = "isSD";
    private static final String KEY_PAY = "isPay";
    private static final String KEY_FREE = "isFree";
    private static final String KEY_CHANNEL = "isChannel";
    private static final String KEY_PACKAGE = "isPackage";
    /**
     * Current filter choices, sent to the filter screen in showFilter and overwritten from its
     * result in onActivityResult.
     */
    private boolean isHD, isSD, isPay, isFree, isPackage, isChannel;
    private static final String KEY_IS_FILTER = "isFilter";
    private Menu mMenu;
    private Recycle_FreeCheckChannel_ListAdapter freeChannelListAdapter = null;
    /**
     * These flags are true when a section is collapsed, so a click on the header expands it.
     * onCreateLoader and onLoadFinished act on the section whose flag is false.
     */
    private boolean isFreeExpand = true, isPayedExpand = true, isBouquetExpand = true;
    /**
     * Column indices into PRODUCTLIST_COLUMNS: 0 is _id, 1 product_name, 3 is_bouquet, 4
     * channel_price and 5 server_pid. Positions 2 and 6 are projected but never read from the
     * cursor.
     */
    private static final int COL_PRODUCT_ID = 0;            //columns
    private static final int COL_PRODUCT_NAME = 1;

    private static final int COL_IS_BOUQUET = 3;
    private static final int COL_CHANNEL_PRICE = 4;
    private static final int COL_SERVER_PID = 5;
    /**
     * Order here fixes the COL_ indices above, so adding or moving a column means updating those
     * constants to match.
     */
    private static final String[] PRODUCTLIST_COLUMNS = {
            "_id",
            "product_name",
            "product_desc",
            "is_bouquet",
            "channel_price",
            "server_pid",
            "broadcaster"
    };
    /**
     * Ids of the ticked products, taken from getId() of each item. The delete button copies them
     * into an int array, and after a successful delete the same values are passed to
     * Utility.removeProduct.
     */
    private final List<Integer> local_pids_list = new ArrayList<>();
    /**
     * Request code for the filter screen; onActivityResult compares the result code, not the
     * request code, against this value.
     */
    public static int REQUEST_CODE_FILTER_DELETE = 1641;
    /**
     * WHERE clause of the last loader query; onCreateLoader rebuilds it from null on each call.
     */
    private String selection = null;
    /**
     * Arguments for the loader: the search text under "searchName" and, after the filter screen
     * returns, its boolean flags too. It is replaced on each keystroke and on each filter result.
     */
    private Bundle mBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_products);

        tvdeleteplanCable = findViewById(R.id.tv_delete_planCable);
        framefreeChannels = findViewById(R.id.frame_freeChannels);
        tvemptyfreeChannel = findViewById(R.id.tv_empty_freeChannel);
        rvfreechannels = findViewById(R.id.rv_free_channels);
        tvfreeChannels = findViewById(R.id.tv_freeChannels);
        framepayedChannels = findViewById(R.id.frame_payedChannels);
        tvemptypayedChannels = findViewById(R.id.tv_empty_payedChannels);
        rvpayedChannels = findViewById(R.id.rv_payedChannels);
        tvpayed = findViewById(R.id.tv_payed);
        framebouquet = findViewById(R.id.frame_bouquet);
        tvemptybouquet = findViewById(R.id.tv_empty_bouquet);
        rvbouquet = findViewById(R.id.rv_bouquet);
        tvbouquet = findViewById(R.id.tv_bouquet);
        etsearchSection = findViewById(R.id.et_searchSection);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.title_delete_product);
        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null if no bar is set, so the up and home settings are
        // applied only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Wires the grids, section headers, search box and delete button; no data is loaded until
        // a section header is tapped.
        initView();

    }

    /**
     * Initializing views and buttons
     */

    private void initView() {
        // Each section shows its products in a two-column grid.
        rvfreechannels.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvbouquet.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvpayedChannels.setLayoutManager(new GridLayoutManager(mContext, 2));


        // Tapping the free header toggles the free section: expanding hides the other two headers
        // and queries free channels; collapsing restores all headers and empties the list.
        tvfreeChannels.setOnClickListener(v -> {

            if (isFreeExpand) {

                // The keyboard is closed and the other sections collapsed with their headers
                // hidden, so the loader result can be attributed to this section alone.
                hideSoftKeyboard(etsearchSection);
                hidePayedChannels(true);
                hideBouquetChannels(true);
                framefreeChannels.setVisibility(View.VISIBLE);
                isFreeExpand = false;
                tvfreeChannels.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_minus_circle, 0);
                // With search or filter active, the saved mBundle lets onCreateLoader add the LIKE
                // and filter terms; otherwise null args give the plain section query.
                if (isSearch || isFilter) {
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
                } else {
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
                }
            } else {
                // showAll also clears local_pids_list, so collapsing a section drops every tick
                // made so far.
                showAll();
                addedSubscriptions.clear();
                if (freeChannelListAdapter != null)
                    freeChannelListAdapter.notifyDataSetChanged();
                // Detaching the adapter blanks the grid, so reopening shows nothing until the new
                // load arrives.
                rvfreechannels.setAdapter(null);
                framefreeChannels.setVisibility(View.GONE);
                isFreeExpand = true;
                tvfreeChannels.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus_circle, 0);
            }
        });

        // Same toggle for bouquets; the list is cleared before the query so stale rows are not
        // kept alongside the new load.
        tvbouquet.setOnClickListener(v -> {

            if (isBouquetExpand) {

                hideSoftKeyboard(etsearchSection);
                hidePayedChannels(true);
                hideFreeChannels(true);
                bouquetList.clear();
                framebouquet.setVisibility(View.VISIBLE);
                isBouquetExpand = false;
                tvbouquet.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_minus_circle, 0);
                if (isSearch || isFilter) {
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
                } else {
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
                }

            } else {
                showAll();
                framebouquet.setVisibility(View.GONE);
                isBouquetExpand = true;
                tvbouquet.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus_circle, 0);
            }

        });

        // Same toggle for paid channels, using paidList and the paid frame.
        tvpayed.setOnClickListener(v -> {

            if (isPayedExpand) {

                hideSoftKeyboard(etsearchSection);
                hideBouquetChannels(true);
                hideFreeChannels(true);
                paidList.clear();
                framepayedChannels.setVisibility(View.VISIBLE);
                isPayedExpand = false;
                tvpayed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_minus_circle, 0);
                if (isSearch || isFilter) {
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
                } else {
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
                }

            } else {
                showAll();
                framepayedChannels.setVisibility(View.GONE);
                isPayedExpand = true;
                tvpayed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus_circle, 0);
            }
        });

        // Each keystroke collapses all sections and resets the selection; results refresh only
        // when the user next opens a section, which then reads the new mBundle.
        etsearchSection.addTextChangedListener(new TextWatcher() {

            // Holds the pending keyboard-hide countdown so each keystroke can cancel the previous
            // one and restart it.
            CountDownTimer timer = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Apostrophes become slashes so the text cannot close the single-quoted LIKE
                // literal that onCreateLoader builds from it.
                String searchName = s.toString().replaceAll("'", "/");
                local_pids_list.clear();
                // Passing false collapses each section but keeps its header visible.
                hidePayedChannels(false);
                hideBouquetChannels(false);
                hideFreeChannels(false);
                // A fresh Bundle drops any filter flags a previous filter result had placed in
                // mBundle, so after typing only the search name reaches the loader.
                mBundle = new Bundle();
                mBundle.putString("searchName", searchName);
                // For example, deleting the last character gives an empty string, so isSearch
                // becomes false and the next expanded section uses the unfiltered query.
                isSearch = !searchName.isEmpty();
                if (timer != null) {
                    timer.cancel();
                }
                // A 1200 ms countdown hides the keyboard about 1.2 seconds after the last
                // keystroke; onTick does nothing.
                timer = new CountDownTimer(1200, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        /*Hide Keyboard*/
                        hideSoftKeyboard(etsearchSection);
                    }
                }.start();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Ints.toArray copies the current ids into a new int array, so the conversion to server
        // ids inside api_call does not alter local_pids_list.
        tvdeleteplanCable.setOnClickListener(v -> showConfirmationDialogMultipleProds(Ints.toArray(local_pids_list)));

    }

    /**
     * @param menu is to show menu in action bar and filter
     * @return true when menu is created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onActivityResult can swap the icon of the second menu item when the filter state
        // changes.
        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cable_plan_expandable_delete, menu);
        return true;
    }

    /**
     * @param item is to get options item selected
     * @return result of the default handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation closes this screen; the filter item opens the filter screen and the search
        // item toggles the search box.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (id == R.id.action_filter) {
            showFilter();
        } else if (id == R.id.action_searchExpand) {
            // searchVisible tracks the box's visibility so each tap flips it between GONE and
            // VISIBLE.
            if (searchVisible) {
                etsearchSection.setVisibility(View.GONE);
                searchVisible = false;
            } else {
                etsearchSection.setVisibility(View.VISIBLE);
                searchVisible = true;
            }
        }

        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the ticks are dropped and all sections come back collapsed with their
        // headers shown, so an earlier result is not displayed with an empty selection.
        local_pids_list.clear();
        hideFreeChannels(false);
        hideBouquetChannels(false);
        hidePayedChannels(false);
    }

    /**
     * show all the views i.e. free channels, payed channel, bouquet
     */

    private void showAll() {

        // The selection is cleared first, so ticks made in a collapsed section are never sent by
        // the delete button.
        local_pids_list.clear();
        hidePayedChannels(false);
        hideBouquetChannels(false);
        hideFreeChannels(false);

    }

    /**
     * Collapses the free channels list
     *
     * @param text true also hides the free channels header
     */

    private void hideFreeChannels(boolean text) {
        // Only the free-channel list is emptied here; the paid and bouquet lists are cleared when
        // their sections are reopened or reloaded.
        addedSubscriptions.clear();
        if (text)
            tvfreeChannels.setVisibility(View.GONE);
        else
            tvfreeChannels.setVisibility(View.VISIBLE);
        framefreeChannels.setVisibility(View.GONE);
        isFreeExpand = true;
        tvfreeChannels.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus_circle, 0);
    }

    /**
     * Collapses the payed channels list
     *
     * @param text true also hides the payed channels header
     */
    private void hidePayedChannels(boolean text) {
        // Collapses the paid section and marks it collapsed so the next header tap expands it;
        // paidList is left as it is.
        if (text)
            tvpayed.setVisibility(View.GONE);
        else
            tvpayed.setVisibility(View.VISIBLE);
        framepayedChannels.setVisibility(View.GONE);
        isPayedExpand = true;
        tvpayed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus_circle, 0);
    }

    /**
     * Collapses the bouquet list
     *
     * @param text true also hides the bouquet header
     */
    private void hideBouquetChannels(boolean text) {
        if (text)
            tvbouquet.setVisibility(View.GONE);
        else
            tvbouquet.setVisibility(View.VISIBLE);
        framebouquet.setVisibility(View.GONE);
        isBouquetExpand = true;
        tvbouquet.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus_circle, 0);
    }

    /**
     * @param editText is passed to this function to close soft keyboard when search operation is completed
     */

    private void hideSoftKeyboard(EditText editText) {
        // Hides the keyboard using the search box's window token; it needs that view attached to a
        // window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns a Cursor Loader which loads the products of the expanded list
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With the free section collapsed, sortOrder defaults to product_name ASC, which also
        // stays in effect for a bouquet or paid search because their search branches leave it
        // unchanged.
        String sortOrder = null;                                                      /*Sorting order*/
        selection = null;                                        /*Selection query*/
        // Free channels are rows with channel_price 0 that are not bouquets; sorted by
        // broadcaster, or by name when searching.
        if (!isFreeExpand) {
            if (!isSearch) {
                selection = "channel_price = 0 AND is_bouquet = 0";
                sortOrder = "broadcaster ASC";
            } else {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%'"
                            + " AND channel_price = 0 AND is_bouquet = 0";
                }
                sortOrder = "product_name ASC";
            }
        } else {
            // Since the header taps keep only one section expanded, at most one of the three
            // blocks sets selection; if none is expanded selection stays null and all products are
            // queried.
            sortOrder = "product_name ASC";
        }
        // Bouquets are rows with is_bouquet 1 and a non-zero price. Searching "news" gives
        // product_name LIKE '%news%' AND channel_price != 0 AND is_bouquet = 1, sorted by name.
        if (!isBouquetExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%'"
                            + " AND channel_price != 0 AND is_bouquet = 1";
                }
            } else {
                selection = "channel_price != 0 AND is_bouquet = 1";
                sortOrder = "broadcaster ASC";
            }
        }
        // Paid channels are non-bouquet rows with a non-zero price. If search is on but args is
        // null, selection stays null and the query matches every product.
        if (!isPayedExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%'"
                            + " AND channel_price != 0 AND is_bouquet = 0";
                }
            } else {
                selection = "channel_price != 0 AND is_bouquet = 0";
                sortOrder = "broadcaster ASC";
            }
        }
        // Each chosen filter adds an AND term to the section query, or starts the clause when none
        // exists. For example, paid expanded with HD and Pay gives channel_price != 0 AND
        // is_bouquet = 0 AND hd_sd = 'HD' AND upper(pay_fta) = 'PAY'.
        if (isFilter) {
            if (args != null) {
                // Bundle.getBoolean returns false for a missing key, so after a keystroke replaces
                // mBundle no filter term is added.
                if (args.getBoolean(KEY_HD)) {
                    if (selection != null) {
                        selection = selection + " AND hd_sd = 'HD'";
                    } else {
                        selection = "hd_sd = 'HD' ";
                    }
                }
                if (args.getBoolean(KEY_SD)) {
                    if (selection != null) {
                        selection = selection + " AND hd_sd = 'SD'";
                    } else {
                        selection = "hd_sd = 'SD' ";
                    }
                }
                if (args.getBoolean(KEY_PAY)) {
                    if (selection != null) {
                        selection = selection + " AND upper(pay_fta) = 'PAY' ";
                    } else {
                        selection = "upper(pay_fta) = 'PAY' ";
                    }
                }
                if (args.getBoolean(KEY_FREE)) {
                    if (selection != null) {
                        selection = selection + " AND pay_fta = 'FTA'";
                    } else {
                        selection = "pay_fta = 'FTA' ";
                    }
                }
                // The package and channel flags filter on is_bouquet directly, on top of the
                // section's own is_bouquet term.
                if (args.getBoolean(KEY_PACKAGE)) {
                    if (selection != null) {
                        selection = selection + " AND is_bouquet = " + 1;
                    } else {
                        selection = "is_bouquet = " + 1 + " ";
                    }
                }
                if (args.getBoolean(KEY_CHANNEL)) {
                    if (selection != null) {
                        selection = selection + " AND is_bouquet = " + 0;
                    } else {
                        selection = "is_bouquet = " + 0 + " ";
                    }
                }
            }

        }
        // Queries the product content URI with the fixed projection and no selection arguments, so
        // every value is already inlined in the selection string.
        return new CursorLoader(mContext, DbContract.product_Entry.CONTENT_URI, PRODUCTLIST_COLUMNS, selection, null, sortOrder);
    }

    /**
     * @param loader is the cursor loader of type Cursor
     * @param data   is the data set of the loaded channels/plans
     */


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Only the expanded section consumes the cursor. Each branch reads it inside a posted
        // Runnable on the main looper, rebuilding that section's list, adapter and click handlers
        // from the first row.
        if (data != null) {

            if (!isFreeExpand) {
                // The free section runs after a 10 ms delay, while the bouquet and paid sections
                // post with no delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /*Clear addedSubscriptions array*/
                        addedSubscriptions.clear();
                        /*data.moveToFirst method is used to move to first position*/
                        if (data.moveToFirst()) {
                            do {
                                /*retrieving data from database*/
                                String productName = data.getString(COL_PRODUCT_NAME);
                                int id = data.getInt(COL_PRODUCT_ID);
                                int isBouquet = data.getInt(COL_IS_BOUQUET);
                                double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                                int local_pid = data.getInt(COL_SERVER_PID);


                                // Every row becomes an unticked ProductExpandData built from id,
                                // name, bouquet flag, price and server_pid.
                                addedSubscriptions.add(new ProductExpandData(id, productName, isBouquet, channelPrice, local_pid, false));
                            } while (data.moveToNext());
                        }
                        // An empty cursor shows the section's empty-state text, and the grid gets
                        // an adapter over the empty list.
                        if (data.getCount() > 0) {
                            tvemptyfreeChannel.setVisibility(View.GONE);
                        } else {
                            tvemptyfreeChannel.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is built on each load and kept in the field so collapsing
                        // the section can notify it after the list is cleared.
                        freeChannelListAdapter = new Recycle_FreeCheckChannel_ListAdapter(activity, addedSubscriptions);
                        rvfreechannels.setAdapter(freeChannelListAdapter);
                        // Both item taps and checkbox changes edit local_pids_list, which is what
                        // the delete button reads.
                        freeChannelListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {

                                // A tap toggles the id: present means remove, absent means add.
                                // For example, tapping id 7 twice leaves the list as it started.
                                if (local_pids_list.contains(addedSubscriptions.get(position).getId())) {
                                    int is = local_pids_list.indexOf(addedSubscriptions.get(position).getId());
                                    // The variable is an int, so List.remove(int) removes the
                                    // element at that index rather than the Integer value.
                                    local_pids_list.remove(is);
                                } else {
                                    local_pids_list.add(addedSubscriptions.get(position).getId());
                                }
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData ProductExpandData, boolean isShow) {
                                // Checking appends the id; unchecking removes the first occurrence
                                // by index, as in onItemClick.
                                if (isShow) {
                                    /*If the channel is checked add it to the list*/
                                    local_pids_list.add(ProductExpandData.getId());
                                } else {
                                    /*If the channel is unchecked remove it to the list*/
                                    int is = local_pids_list.indexOf(ProductExpandData.getId());
                                    local_pids_list.remove(is);
                                }
                            }

                            @Override
                            public void onQuantityChange(ProductExpandData ProductExpandData, Float quantity) {

                            }
                        });
                    }
                }, 10);
            }

            // Bouquet results go into bouquetList and a new bouquet adapter, with the same toggle
            // logic as the free section.
            if (!isBouquetExpand) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    /*Clear bouquetList array*/
                    bouquetList.clear();
                    /*data.moveToFirst method is used to move to first position*/
                    if (data.moveToFirst()) {
                        do {
                            /*retrieving data from database*/
                            String productName = data.getString(COL_PRODUCT_NAME);
                            int id = data.getInt(COL_PRODUCT_ID);
                            int isBouquet = data.getInt(COL_IS_BOUQUET);
                            double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                            int local_pid = data.getInt(COL_SERVER_PID);


                            bouquetList.add(new ProductExpandData(id, productName, isBouquet, channelPrice, local_pid, false));
                        } while (data.moveToNext());
                    }
                    if (data.getCount() > 0) {
                        tvemptybouquet.setVisibility(View.GONE);
                    } else {
                        tvemptybouquet.setVisibility(View.VISIBLE);
                    }
                    // The adapter shares bouquetList, so later clears of that list empty what the
                    // grid shows.
                    expandChannelAdapter = new Recycle_FreeCheckChannel_ListAdapter(activity, bouquetList);
                    rvbouquet.setAdapter(expandChannelAdapter);
                    expandChannelAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {

                            // A tap adds or removes the bouquet's id from the shared selection,
                            // the same way as the free section.
                            if (local_pids_list.contains(bouquetList.get(position).getId())) {
                                int is = local_pids_list.indexOf(bouquetList.get(position).getId());
                                local_pids_list.remove(is);
                            } else {
                                local_pids_list.add(bouquetList.get(position).getId());
                            }
                        }

                        @Override
                        public void onItemCheckChange(ProductExpandData ProductExpandData, boolean isShow) {
                            if (isShow) {
                                /*If the channel is checked add it to the list*/
                                local_pids_list.add(ProductExpandData.getId());
                            } else {
                                /*If the channel is unchecked remove it to the list*/
                                int is = local_pids_list.indexOf(ProductExpandData.getId());
                                local_pids_list.remove(is);
                            }

                        }

                        @Override
                        public void onQuantityChange(ProductExpandData ProductExpandData, Float quantity) {

                        }
                    });
                });
            }

            // Paid-channel results go into paidList and paidChannelAdapter, mirroring the other
            // two sections.
            if (!isPayedExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        /*Clear paidList array*/
                        paidList.clear();
                        /*data.moveToFirst method is used to move to first position*/
                        if (data.moveToFirst()) {
                            do {
                                /*retrieving data from database*/
                                String productName = data.getString(COL_PRODUCT_NAME);
                                int id = data.getInt(COL_PRODUCT_ID);
                                int isBouquet = data.getInt(COL_IS_BOUQUET);
                                double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                                int local_pid = data.getInt(COL_SERVER_PID);

                                paidList.add(new ProductExpandData(id, productName, isBouquet, channelPrice, local_pid, false));
                            } while (data.moveToNext());
                        }
                        if (data.getCount() > 0) {
                            tvemptypayedChannels.setVisibility(View.GONE);
                        } else {
                            tvemptypayedChannels.setVisibility(View.VISIBLE);
                        }
                        paidChannelAdapter = new Recycle_FreeCheckChannel_ListAdapter(activity, paidList);
                        rvpayedChannels.setAdapter(paidChannelAdapter);
                        paidChannelAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {

                                // A tap adds or removes the paid channel's id from the shared
                                // selection, the same way as the other sections.
                                if (local_pids_list.contains(paidList.get(position).getId())) {
                                    int is = local_pids_list.indexOf(paidList.get(position).getId());
                                    local_pids_list.remove(is);
                                } else {
                                    local_pids_list.add(paidList.get(position).getId());
                                }
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData ProductExpandData, boolean isShow) {
                                if (isShow) {
                                    /*If the channel is checked add it to the list*/
                                    local_pids_list.add(ProductExpandData.getId());
                                } else {
                                    /*If the channel is unchecked remove it to the list*/
                                    int is = local_pids_list.indexOf(ProductExpandData.getId());
                                    local_pids_list.remove(is);
                                }

                            }

                            @Override
                            public void onQuantityChange(ProductExpandData ProductExpandData, Float quantity) {

                            }
                        });
                    }
                });
            }

        }
    }


    /**
     * @param product_ids is the local id list of products to be removed
     *                    show confirmation dialog correspondingly
     */
    private void showConfirmationDialogMultipleProds(final int[] product_ids) {
        // Asks for confirmation; only the positive button sends the delete request, and cancel
        // leaves the selection as it is.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setMessage(getString(R.string.delete_product_query));
        mBuilder.setTitle(R.string.title_delete_product);
        mBuilder.setPositiveButton(R.string.btn_delete, (dialog, which) ->
                /*call api for delete the selected products*/
                api_call(product_ids));
        mBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
            /*do nothing*/
        });
        mBuilder.create().show();
    }


    /**
     * Shows a progress dialog, posts the server ids to the delete endpoint and, when the server
     * reports status 1, removes the local products and clears the selection. The outcome is shown
     * through Utility.postExecuteResult.
     */
    private void api_call(int[] prod_ids) {

        /*Showing Progress Dialog*/
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();

        /*Initializing Retrofit Api*/
        int[] server_pids = local_pids_to_server_pids(prod_ids);
        // Starts as status 0 with the generic issue message; only a successful response with
        // status 1 replaces both, so every other path reports a failure.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        MultipleProducts multipleProundts = new MultipleProducts();
        multipleProundts.setIds(server_pids);
        // The service is created with a versioned media type and the endpoint path is passed with
        // the call.
        UserListInterface request = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        // enqueue runs the request in the background and delivers onResponse or onFailure as
        // callbacks; the progress dialog stays up until one of them dismisses it.
        request.DeleteMultipleProducts(multipleProundts, "/api/cable/products/delete").enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                // An HTTP error or an empty body falls through to the else branch, which reports
                // the HTTP status message.
                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse response_body = response.body();
                    // Status code 1 means the server deleted the products; any other code shows
                    // the server's message and keeps local data and the selection.
                    if (response_body.getStatus_code() == 1) {
                        // Goes through local_pids_list, not the converted array, so
                        // Utility.removeProduct receives the local ids.
                        for (int i = 0; i < local_pids_list.size(); i++) {
                            Utility.removeProduct(mContext, local_pids_list.get(i));
                        }
                        responseUI.setStatus_code(1);
                        responseUI.setMessage(getString(R.string.details_update_success));
                        local_pids_list.clear();
                    } else {
                        // The server's message replaces the generic text, while the status stays
                        // 0.
                        responseUI.setMessage(response_body.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                // The dialog is dismissed before the result is shown, on both the success and the
                // error paths.
                Utility.dismissProgressDialog(activity, pd);         /*cancel progess dialog*/
                Utility.postExecuteResult(mContext, activity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // On a network failure the progress dialog is closed, the generic error is shown
                // and the selection list is kept.
                Utility.dismissProgressDialog(activity, pd);
                Utility.postExecuteResult(mContext, activity, responseUI);
            }
        });

    }


    /**
     * Replaces each local id with its server id in the same array and returns that array.
     * SparseIntArray.get returns 0 for an id that has no mapping.
     */
    private int[] local_pids_to_server_pids(int[] local_pids) {

        ProductLocalServer productIdLocalServer = new ProductLocalServer();
        // The local-to-server id map is built once per call and used for every element.
        SparseIntArray pidLocalServer_id = productIdLocalServer.IDLocaltoServer(mContext);      /*get local to server id conversion*/
        for (int product_local_id = 0; product_local_id < local_pids.length; product_local_id++) {
            local_pids[product_local_id] = pidLocalServer_id.get(local_pids[product_local_id]);
        }
        return local_pids;

    }

    /**
     * Opens the filter screen with the current flags so it can show them; its result arrives in
     * onActivityResult.
     */
    private void showFilter() {
        selection = null;
        Intent filterIntent = new Intent(this, PlanFilterActivity.class);
        filterIntent.putExtra(KEY_HD, isHD);
        filterIntent.putExtra(KEY_SD, isSD);
        filterIntent.putExtra(KEY_PAY, isPay);
        filterIntent.putExtra(KEY_FREE, isFree);
        filterIntent.putExtra(KEY_PACKAGE, isPackage);
        filterIntent.putExtra(KEY_CHANNEL, isChannel);
        filterIntent.putExtra(KEY_IS_FILTER, isFilter);
        // The fromDelete extra is set to true on this intent to the filter screen.
        filterIntent.putExtra("fromDelete", true);
        startActivityForResult(filterIntent, REQUEST_CODE_FILTER_DELETE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter screen's answer is recognised by its result code; a null intent or null
        // extras leaves the filter state unchanged.
        if (resultCode == REQUEST_CODE_FILTER_DELETE) {
            if (data != null) {
                Bundle args = data.getExtras();
                if (args != null) {
                    isHD = args.getBoolean(KEY_HD);
                    isSD = args.getBoolean(KEY_SD);
                    isPay = args.getBoolean(KEY_PAY);
                    isFree = args.getBoolean(KEY_FREE);
                    isPackage = args.getBoolean(KEY_PACKAGE);
                    isChannel = args.getBoolean(KEY_CHANNEL);
                    isFilter = args.getBoolean(KEY_IS_FILTER);
                    // The filter extras, with the current search text, become mBundle, and
                    // expanding a section while isFilter is true passes them to onCreateLoader.
                    args.putString("searchName", etsearchSection.getText().toString().replaceAll("'", "/"));
                    // mBundle becomes the returned extras, so the next section expanded while
                    // isFilter is true gets the filter flags and the current search text.
                    mBundle = args;
                    if (isFilter) {
                        // The second menu item's icon is filled while a filter is active and plain
                        // otherwise; mMenu must already be set by onCreateOptionsMenu.
                        mMenu.getItem(1).setIcon(R.drawable.filter_fill);
                    } else {
                        mMenu.getItem(1).setIcon(R.drawable.filter);
                    }
                }
            }
        }
    }

    /**
     * @param loader is cursor loader reset passed over cursor loader by default
     *               handled by default
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
