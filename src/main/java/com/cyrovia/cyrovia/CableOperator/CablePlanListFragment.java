/*
 * Lists product rows from the local product content provider in a searchable, filterable list, and
 * lets the user select several rows and delete them on the server. A CursorLoader feeds a
 * CursorAdapter. Each restart of the loader rebuilds the WHERE clause from the current search text
 * and filter flags, which are kept in one shared args bundle. Long press starts a selection,
 * tracked both in the static CheckableRowItemProduct.positions and in local_pids_list; the menu's
 * delete action turns those ids into server ids and posts them. The list listeners read the menu
 * items, so onCreateOptionsMenu must have run before a row is clicked.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.common.primitives.Ints;
import com.cyrovia.cyrovia.CheckAblePackageView.CheckableRowItemProduct;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.AddProductNewActivity;
import com.cyrovia.cyrovia.NewUI.PlanFilterActivity;
import com.cyrovia.cyrovia.NewUI.ProductDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.MultipleProducts;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also registered as the swipe listener in onCreateView. The ActionMode callbacks at the end of
 * the class return false, so no contextual action mode is used; selection state shows through menu
 * item visibility and the action bar colour instead.
 */
public class CablePlanListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback {
    private static final String SELECTED_KEY = "selected_position";
    /**
     * Loader id used by every initLoader and restartLoader call in this class, so each call
     * replaces the same single cursor query.
     */
    private static final int PRODUCTLIST_LOADER = 1245;
    /**
     * Passed to startActivityForResult when opening the filter screen, and then compared in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_FILTER_PLAN = 181;

    /**
     * Projection for the CursorLoader. The COL_ and COLUMN_ index constants below are positions in
     * this array, for example index 4 is "channel_price" and index 6 is "gst".
     */
    private static final String[] PRODUCTLIST_COLUMNS = {
            "_id",
            "product_name",
            "product_desc",
            "is_bouquet",
            "channel_price",
            "server_pid",
            "gst",
    };


    /**
     * Extra and bundle keys shared by showFilter, onActivityResult and onCreateLoader, so the same
     * names carry the flags to the filter screen, back, and into the loader args.
     */
    public static String KEY_HD = "isHD";
    public static String KEY_SD = "isSD";
    public static String KEY_PAY = "isPay";
    public static String KEY_FREE = "isFree";
    public static String KEY_PACKAGE = "isPackage";
    public static String KEY_CHANNEL = "isChannel";
    public static String KEY_IS_FILTER = "isFilter";
    // These indices are tied to PRODUCTLIST_COLUMNS.  If PRODUCTLIST_COLUMNS changes,
    // these must change.
    public static final int COL_PRODUCT_NAME = 1;
    public static final int COL_PRODUCT_DESC = 2;
    public static final int COL_CHANNEL_PRICE = 4;
    public static final int COL_GST_PER = 6;
    /**
     * Both COLUMN_PID and COL_PRODUCT_ID point at index 0, the local "_id" column, so the detail
     * screen and the delete path both receive local ids, not server_pid.
     */
    private static final int COLUMN_PID = 0;
    private static final int COL_PRODUCT_ID = 0;
    public List<Subscriptions> addedSubscriptions = new ArrayList<>();
    //-----added for multiselect option----------------
    private final List<Integer> local_pids_list = new ArrayList<>();
    /**
     * Every "_id" of the current cursor, in cursor order, rebuilt on each load. Select-all uses
     * list position i as an index into it, so it must stay in step with the adapter's row order.
     */
    private final List<Integer> full_local_pids_list = new ArrayList<>();
    private RelativeLayout mTv_add_planCable;
    private ListView mProductListView;
    private CablePlanListAdapter mproductlistadapter;
    /**
     * Last clicked row, or -1 (ListView.INVALID_POSITION) when none. It is saved across recreation
     * and used to scroll back after each load.
     */
    private int mPosition = -1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rootview;
    private Context mContext;
    /**
     * Args bundle reused for every loader restart. Search text and filter flags are both written
     * into it, so a restart for one keeps the other's values.
     */
    private final Bundle bundle = new Bundle();
    //////Checkbox Multiselect
    private MenuItem selectAllItem;
    private MenuItem deleteItem;
    private MenuItem searchItem;
    /**
     * Registered in onResume and unregistered in onPause for the "internet_check" local broadcast;
     * it only changes the empty-list text to the no-network message.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                TextView textView = getView().findViewById(R.id.fpl_tv_empty_list);
                if (getActivity() != null)
                    textView.setText(getActivity().getString(R.string.no_network));
            }

        }
    };
    /**
     * Set while a non-empty query is typed. onCreateLoader reads it to decide whether the
     * "searchName" arg becomes a LIKE clause.
     */
    private boolean isSearch = false;
    private boolean isHD;
    private boolean isSD;
    private boolean isPay;
    private boolean isFree;
    private boolean isPackage;
    private boolean isChannel;
    /**
     * True when the filter screen reports an active filter. Only then does onCreateLoader read the
     * six type flags from its args.
     */
    private boolean isFilter;
    /**
     * Kept so onActivityResult can swap the filter icon after the menu has been built.
     */
    private Menu mMenu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which creates the search, delete and select-all
        // items that the list listeners use.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The white background is set on the root view directly. If inflation throws, the
            // error is only logged and rootview keeps its previous value.
            rootview = inflater.inflate(R.layout.fragment_cable_plan_list, container, false);
            rootview.setBackgroundColor(0xffffffff);
        } catch (InflateException e) {
            Log.d("Exception", e.toString());
        }

        // Starts with no cursor; onLoadFinished swaps in the real one.
        mproductlistadapter = new CablePlanListAdapter(getActivity(), null, 0);

        mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mTv_add_planCable = rootview.findViewById(R.id.tv_add_planCable);
        mProductListView = rootview.findViewById(R.id.lv_product);

        TextView mtv_EmptyList = rootview.findViewById(R.id.fpl_tv_empty_list);
        mProductListView.setEmptyView(mtv_EmptyList);
        TextView buttonText = rootview.findViewById(R.id.buttonText);

        // The add button's label is chosen by the stored role code. Codes outside the listed five
        // keep the label from the layout.
        String role_name = SharedPreferencesManager.getSharedString(getActivity(), "role_name");
        if (role_name.compareTo("5") == 0
                || role_name.compareTo("11") == 0
                || role_name.compareTo("13") == 0) {
            buttonText.setText(getString(R.string.label_add_plan));
        } else if (role_name.compareTo("14") == 0) {
            buttonText.setText(getString(R.string.add_fee));
        } else if (role_name.compareTo("15") == 0) {
            buttonText.setText(getString(R.string.add_rent_plan));
        }

        mProductListView.setAdapter(mproductlistadapter);
        // Multiple choice mode lets setItemChecked keep several rows checked at once for the
        // selection UI.
        mProductListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Long press adds a row to the selection, storing both its position and its local "_id".
        // The contains check stops a second long press on the same row from adding its id twice.
        mProductListView.setOnItemLongClickListener((parent, view, position, id) -> {

            Utility.multi_selected_product = true;
            if (!CheckableRowItemProduct.positions.contains(position)) {
                CheckableRowItemProduct.positions.add(position);
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                local_pids_list.add(cursor.getInt(COL_PRODUCT_ID));
                // The flag is set to 1 only when the long-pressed row is the first in the list,
                // and to 0 otherwise.
                if (position == 0) {
                    CheckableRowItemProduct.check_anim_once = 1;
                } else {
                    CheckableRowItemProduct.check_anim_once = 0;
                }
                mProductListView.setItemChecked(position, true);
            }
            // Once anything is selected, the menu switches to selection mode: delete and
            // select-all are shown, search is hidden and the action bar turns dark grey.
            if (!CheckableRowItemProduct.positions.isEmpty()) {
                deleteItem.setVisible(true);
                if (getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar()) != null)
                    (((AppCompatActivity) getActivity()).getSupportActionBar()).setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.dark_grey)));
                searchItem.setVisible(false);
                selectAllItem.setVisible(true);
            }

            // Returning true consumes the long press, so the plain click listener does not also
            // run for it.
            return true;
        });
        // A click on a selected row deselects it. A click on any other row opens its detail screen
        // with the row's local "_id", even while a selection is active, so only long press adds
        // rows. When the last selected row is removed, the menu and action bar return to normal
        // mode.
        mProductListView.setOnItemClickListener((adapterView, view, position, l) -> {
            try {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                // Removal uses Integer.valueOf so List.remove(Object) removes the value, not the
                // element at that index.
                if (CheckableRowItemProduct.positions.contains(position)) {
                    CheckableRowItemProduct.positions.remove(Integer.valueOf(position));
                    local_pids_list.remove(Integer.valueOf(cursor.getInt(COL_PRODUCT_ID)));
                    mProductListView.setItemChecked(position, false);
                } else if (cursor != null) {

                    Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class)
                            .putExtra(Utility.PRODUCT_EXTRA_TAG, cursor.getInt(COLUMN_PID));
                    mProductListView.setItemChecked(position, false);
                    startActivity(intent);

                }

                // Runs after both branches, so deselecting the last row restores the Primary
                // action bar colour, shows search again and clears the global multi-select flag.
                if (CheckableRowItemProduct.positions.isEmpty()) {
                    deleteItem.setVisible(false);
                    selectAllItem.setVisible(false);
                    if (getActivity() != null && (AppCompatActivity) getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar()) != null)
                        (((AppCompatActivity) getActivity()).getSupportActionBar()).setBackgroundDrawable(
                                new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary)));
                    searchItem.setVisible(true);
                    Utility.multi_selected_product = false;

                }
                // We keep track of the activated position for saving the instance state.
                mPosition = position;
            } catch (ClassCastException e) {
                Log.d("Exception", e.toString());
            }

        });

        // Restores the clicked position saved by onSaveInstanceState, so onLoadFinished can scroll
        // back to it.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_KEY)) {
            mPosition = savedInstanceState.getInt(SELECTED_KEY);
        }

        mTv_add_planCable.setOnClickListener(v ->

                startActivity(new Intent(getActivity(), AddProductNewActivity.class)));

        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (getActivity() != null) {

            try {
                mContext = getActivity();
                // If the loader is already running, it is restarted with the current args bundle
                // so the search and filter values apply. Otherwise it is created with null args,
                // which onCreateLoader treats as no search and no filter.
                if (LoaderManager.getInstance(this).getLoader(PRODUCTLIST_LOADER) != null && Objects.requireNonNull(LoaderManager.getInstance(this).getLoader(PRODUCTLIST_LOADER)).isStarted())
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, bundle, this);
                else
                    LoaderManager.getInstance(this).initLoader(PRODUCTLIST_LOADER, null, this);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from a previous inflation, or from the host activity, from
        // being duplicated when the menu is rebuilt.
        menu.clear();
        mMenu = menu;
        inflater.inflate(R.menu.menu_cable_plan_list_fragment, menu);

        // The badge shows the stored notification count, turned into a string by concatenation
        // with "".
        Utility.setCount("" + SharedPreferencesManager.getNotificationCount(), menu);

        searchItem = menu.findItem(R.id.action_search_product);
        menu.findItem(R.id.action_holiday_product).setVisible(false);

        // The search item must have a SearchView action view. Its listener below drives all text
        // search.
        final SearchView actionView = (SearchView) MenuItemCompat.getActionView(searchItem);
        actionView.performClick();
        actionView.requestFocus();

        MenuItem menuItem = menu.findItem(R.id.action_filter);
        // The filter action is hidden for role codes 11, 13, 14 and 15, and stays visible for
        // other roles.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            menuItem.setVisible(false);
        }


        // Delete and select-all start hidden and are shown only once a long press has selected a
        // row.
        deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);


        selectAllItem = menu.findItem(R.id.action_select_all);
        selectAllItem.setVisible(false);


        // Submit only clears the search flag on empty text. The actual filtering happens on every
        // text change.
        actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String userSearch) {
                if (TextUtils.isEmpty(userSearch)) {
                    isSearch = false;
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String userSearch) {
                // Each apostrophe becomes a slash because the text is placed inside a quoted SQL
                // literal in onCreateLoader. For example, "kid's" is searched as "kid/s".
                userSearch = userSearch.replaceAll("'", "/");
                Utility.productLastSearch = userSearch;
                // Stored in the shared bundle so a later filter restart still carries the current
                // search text.
                bundle.putString("searchName", userSearch);
                // Detaching and reattaching the adapter resets the list view before the new query
                // results arrive.
                mProductListView.setAdapter(null);
                isSearch = true;
                mProductListView.setAdapter(mproductlistadapter);
                if (TextUtils.isEmpty(userSearch)) {
                    isSearch = false;
                }
                // Each keystroke restarts the loader. Empty text sets isSearch to false first, so
                // the LIKE clause is dropped and all rows return.
                LoaderManager.getInstance(CablePlanListFragment.this).restartLoader(PRODUCTLIST_LOADER, bundle, CablePlanListFragment.this);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_notificationBell) {
            startActivity(new Intent(getActivity(), ShopNotificationActivity.class));

        } else if (id == R.id.action_filter) {
            showFilter();
        } else if (id == R.id.action_delete) {
            // Ints.toArray copies the selected local ids into a new int array, which the delete
            // path later rewrites into server ids.
            showConfirmationDialogMultipleProds(Ints.toArray(local_pids_list));
        } else if (id == R.id.action_select_all) {
            if (getActivity() != null) {
                // Whichever way the toggle goes, the position list is rebuilt from scratch.
                CheckableRowItemProduct.positions.clear();
                // The toggle state is read from the item's current icon: its JPEG bytes are
                // compared with the select-all drawable's bytes. A match means "select
                // everything"; otherwise the item is showing select_none and the tap clears the
                // selection.
                if (Arrays.equals(getIconBytes(item.getIcon()), getIconBytes(ContextCompat.getDrawable(getActivity(), R.drawable.select_all_icon)))) {
                    local_pids_list.clear();
                    // Every adapter row i is checked and mapped to full_local_pids_list.get(i).
                    // The ISP-role branch does this without checking whether that list is empty;
                    // the other branch skips everything when no ids were loaded.
                    if (SharedPreferencesManager.isRoleISP()) {
                        int j = 0;
                        for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                            mProductListView.setItemChecked(i, true);
                            CheckableRowItemProduct.positions.add(i);
                            local_pids_list.add(full_local_pids_list.get(j++));
                        }
                        item.setIcon(R.drawable.select_none);
                    } else {
                        if (!full_local_pids_list.isEmpty()) {
                            int j = 0;
                            for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                                mProductListView.setItemChecked(i, true);
                                CheckableRowItemProduct.positions.add(i);
                                local_pids_list.add(full_local_pids_list.get(j++));
                            }
                            item.setIcon(R.drawable.select_none);
                        }
                    }
                } else {
                    // Unchecks every row and restores normal mode: Primary action bar colour,
                    // search visible, selection items hidden, and the icon set back to
                    // select_all_icon for the next toggle.
                    local_pids_list.clear();
                    for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                        mProductListView.setItemChecked(i, false);
                    }
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary));
                    if (actionBar != null) {
                        actionBar.setBackgroundDrawable(colorDrawable);
                    }
                    item.setIcon(R.drawable.select_all_icon);
                    selectAllItem.setVisible(false);
                    deleteItem.setVisible(false);
                    searchItem.setVisible(true);
                }
            }
        } else if (id == R.id.action_refresh_prod) {
            // The spinner is turned on through post so it runs once the layout is ready.
            // api_call_refresh turns it off again.
            mSwipeRefreshLayout.post(() -> {
                mSwipeRefreshLayout.setRefreshing(true);
            });
            api_call_refresh();
        }

        return true;
    }

    /**
     * Sends the current flags to the filter screen so it opens with the last choices, and waits
     * for its result in onActivityResult.
     */
    private void showFilter() {
        Intent i = new Intent(getActivity(), PlanFilterActivity.class);
        i.putExtra(KEY_HD, isHD);
        i.putExtra(KEY_SD, isSD);
        i.putExtra(KEY_PAY, isPay);
        i.putExtra(KEY_FREE, isFree);
        i.putExtra(KEY_PACKAGE, isPackage);
        i.putExtra(KEY_CHANNEL, isChannel);
        i.putExtra(KEY_IS_FILTER, isFilter);
        startActivityForResult(i, REQUEST_CODE_FILTER_PLAN);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is compared with REQUEST_CODE_FILTER_PLAN. When it matches and extras are
        // present, the returned flags replace the fields, and missing keys read as false.
        if (resultCode == REQUEST_CODE_FILTER_PLAN) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    isHD = bundle.getBoolean(KEY_HD);
                    isSD = bundle.getBoolean(KEY_SD);
                    isPay = bundle.getBoolean(KEY_PAY);
                    isFree = bundle.getBoolean(KEY_FREE);
                    isPackage = bundle.getBoolean(KEY_PACKAGE);
                    isChannel = bundle.getBoolean(KEY_CHANNEL);
                    isFilter = bundle.getBoolean(KEY_IS_FILTER);

                    // Index 3 is the fourth item of the inflated menu. It gets the filled filter
                    // icon while a filter is active and the plain one otherwise.
                    if (isFilter) {
                        mMenu.getItem(3).setIcon(R.drawable.filter_fill);
                    } else mMenu.getItem(3).setIcon(R.drawable.filter);
                    // The flags are copied into the shared args bundle, not into the local one
                    // from the intent, so later search restarts keep the filter too.
                    this.bundle.putBoolean(KEY_HD, isHD);
                    this.bundle.putBoolean(KEY_SD, isSD);
                    this.bundle.putBoolean(KEY_PAY, isPay);
                    this.bundle.putBoolean(KEY_FREE, isFree);
                    this.bundle.putBoolean(KEY_PACKAGE, isPackage);
                    this.bundle.putBoolean(KEY_CHANNEL, isChannel);
                    // Resets the list view and reloads with the new flags. Whether they apply
                    // depends on isFilter, which onCreateLoader checks.
                    mProductListView.setAdapter(null);
                    mProductListView.setAdapter(mproductlistadapter);
                    LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, this.bundle, this);
                }
            }
        }
    }

    /**
     * Asks the server to refresh product billing, then hides the spinner 300 ms later on every
     * outcome: success, HTTP error or network failure.
     */
    private void api_call_refresh() {

        // The media type string is passed to the service factory for this request.
        UserListInterface userService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = userService.refreshProdBill("api/cable/users/refresh-product-bill");

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    // The spinner is cleared 300 ms after any successful response.
                    new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false),
                            (long) (0.3 * 1000));
                    if (response.body() != null) {
                        UpdateGenralResponse user_info_response = response.body();
                        // Only status_code 1 triggers the local sync. Any other code, or an empty
                        // body, just stops the spinner.
                        if (user_info_response.getStatus_code() == 1) {
                            if (getActivity() != null) {
                                // KEEP means a pending or running "SYNC" job is left as it is and
                                // this request is dropped, so repeated refreshes do not stack
                                // syncs.
                                WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                            }
                        }
                    }
                } else {
                    new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false),
                            (long) (0.3 * 1000));
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false),
                        (long) (0.3 * 1000));
            }
        });
    }

    /**
     * Works only for drawables backed by a bitmap, because of the cast. Two icons count as the
     * same when their quality-100 JPEG encodings are byte for byte equal.
     */
    private byte[] getIconBytes(Drawable drawable) {

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skips saving when nothing was clicked (-1), so on restore the key is absent and
        // mPosition keeps its default.
        if (mPosition != ListView.INVALID_POSITION) {
            outState.putInt(SELECTED_KEY, mPosition);
        }
        // Clears any target fragment reference whenever state is saved.
        setTargetFragment(null, -1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Packages (is_bouquet = 1) come first, then rows by name within each group.
        String sortOrder = "is_bouquet DESC, product_name ASC";
        String selectionString = null;
        // The LIKE clause is used only while a search is active and args are present. A null args
        // bundle, as from initLoader, means no text filter.
        if (isSearch) {
            if (args != null) {
                selectionString = "product_name LIKE " + "'%" + args.getString("searchName") + "%'";
            }
        }

        // Each checked flag adds a condition, joined with AND to whatever is already there. For
        // example, HD plus PAY gives "hd_sd = 'HD'  AND upper(pay_fta) = 'PAY' ". PAY compares
        // upper(pay_fta), so any letter case matches, while FTA compares pay_fta as stored.
        if (isFilter) {
            if (args != null) {

                if (args.getBoolean(KEY_HD)) {
                    if (selectionString != null)
                        selectionString += " AND hd_sd = " + "'HD'";
                    else
                        selectionString = "hd_sd = " + "'HD' ";

                }
                if (args.getBoolean(KEY_SD)) {
                    if (selectionString != null)
                        selectionString += " AND hd_sd = " + "'SD'";
                    else
                        selectionString = "hd_sd = " + "'SD' ";

                }
                if (args.getBoolean(KEY_PAY)) {
                    if (selectionString != null)
                        selectionString += " AND upper(pay_fta) = " + "'PAY' ";
                    else
                        selectionString = "upper(pay_fta) = " + "'PAY' ";

                }
                if (args.getBoolean(KEY_FREE)) {
                    if (selectionString != null)
                        selectionString += " AND pay_fta = " + "'FTA'";
                    else
                        selectionString = "pay_fta = " + "'FTA' ";

                }
                if (args.getBoolean(KEY_PACKAGE)) {
                    if (selectionString != null)
                        selectionString += " AND is_bouquet = 1";
                    else
                        selectionString = "is_bouquet = 1 ";

                }
                if (args.getBoolean(KEY_CHANNEL)) {
                    if (selectionString != null)
                        selectionString += " AND is_bouquet = 0";
                    else
                        selectionString = "is_bouquet = 0 ";

                }
            }

        }

        if (getActivity() != null)
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        {
            // No selection args are passed, because every value is already written into
            // selectionString.
            return new CursorLoader(
                    getActivity(),
                    DbContract.product_Entry.CONTENT_URI,
                    PRODUCTLIST_COLUMNS,
                    selectionString,
                    null,
                    sortOrder
            );
        } else
            return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // swapCursor does not close the old cursor; the loader owns and closes the cursors it
            // delivers.
            mproductlistadapter.swapCursor(data);

            mProductListView.setFastScrollEnabled(true);
            mProductListView.setScrollingCacheEnabled(true);

            // Scrolls back to the last clicked or restored row after each load.
            if (mPosition != ListView.INVALID_POSITION) {
                mProductListView.smoothScrollToPosition(mPosition);
            }

            //To Store Full List in an ArrayList
            full_local_pids_list.clear();
            // Collects the _id column, in cursor order, so select-all can turn row positions into
            // local product ids. The cursor is rewound first, as the adapter may have moved it.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                full_local_pids_list.add(data.getInt(COL_PRODUCT_ID));

            }
            // Runs after the id list is rebuilt, so the empty text reflects the new result.
            updateEmptyView();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Paired with the registration in onResume, so the receiver is active only while the fragment
     * is resumed.
     */
    @Override
    public void onPause() {
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    /**
     * The text is found through the activity's view tree, and is set to the no-plan message only
     * when the adapter holds no rows.
     */
    private void updateEmptyView() {
        if (mproductlistadapter.getCount() == 0) {
            if (getActivity() != null) {
                TextView tv = getActivity().findViewById(R.id.fpl_tv_empty_list);
                if (tv != null) {
                    tv.setText(R.string.no_plan_statement);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // A pull-to-refresh only queues the "SYNC" job and stops the spinner right away; it
            // does not wait for the job to finish.
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (getActivity() != null) {
            // When the tab becomes visible again after a search, the loader is restarted with an
            // empty "searchName" and the saved query is cleared. isSearch is not reset here, so
            // the clause becomes product_name LIKE '%%', which matches every row with a non-null
            // name.
            if (!Utility.productLastSearch.matches("")) {
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, bundle, this);
                Utility.productLastSearch = "";
            }
            // Any leftover selection is unchecked, but the menu items keep whatever visibility
            // they had.
            if (Utility.multi_selected_product) {
                clear_selected_products();
            }

        }
    }

    // local_pid_delete Prod code
    private void showConfirmationDialogMultipleProds(final int[] local_pid_s) {
        // Deletion starts only after the user confirms. Cancel just closes the dialog.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Set up the message.
            builder.setMessage(getString(R.string.delete_product_query));
            // Title Of popup
            builder.setTitle(R.string.title_delete_product);

            // Setting the button-Yes To delete
            builder.setPositiveButton(R.string.btn_delete, (dialog, id) -> api_call(local_pid_s));

            // Setting the button-No To Cancel Button popup
            builder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> {

            });

            // Create and show the AlertDialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("internet_check"));
        // Reloads on every resume, so rows added or removed in other screens appear without a
        // manual refresh.
        LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, bundle, this);
    }

    //------Method for Checkbox Multiselect------//
    private void api_call(final int[] local_pid_s) {
        // Shown for the whole request and dismissed in both callbacks.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();

        // The array is rewritten in place, so after this line local_pid_s holds server ids.
        // local_pids_list still holds the local ids, and the success path uses those.
        int[] server_pid_s = local_pids_to_server_pids(local_pid_s);
        // Defaults to status 0 with the issue-received message. onFailure shows it unchanged, and
        // the other paths overwrite parts of it.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        MultipleProducts ids = new MultipleProducts();
        ids.setIds(server_pid_s);

        UserListInterface userService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = userService.DeleteMultipleProducts(ids, "/api/cable/products/delete");
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse serverResponse = response.body();
                    // Only status_code 1 counts as a successful delete. Then each selected local
                    // id is removed from local storage, the selection is cleared and the menu
                    // returns to normal mode.
                    if (serverResponse.getStatus_code() == 1) {
                        for (int i = 0; i < local_pids_list.size(); i++) {
                            Utility.removeProduct(mContext, local_pids_list.get(i));
                        }
                        clear_selected_products();
                        Utility.multi_selected_product = false;
                        deleteItem.setVisible(false);
                        selectAllItem.setVisible(false);
                        searchItem.setVisible(true);
                        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary)));
                        responseUI.setStatus_code(1);
                        responseUI.setMessage(mContext.getString(R.string.details_update_success));

                    } else {
                        responseUI.setMessage(serverResponse.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());

                }
                // The dialog is dismissed and the result is shown on every response path, with the
                // message set above.
                Utility.dismissProgressDialog(getActivity(), pd);
                Utility.postExecuteResultPlan(mContext, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(getActivity(), pd);
                Utility.postExecuteResultPlan(mContext, responseUI);
            }
        });
    }

    //--------Converting local pid's to Server pid's-------
    private int[] local_pids_to_server_pids(int[] local_pid_s) {
        // Builds the local-to-server id map for all products, then replaces each entry.
        // SparseIntArray.get returns 0 for a local id that has no mapping.
        ProductLocalServer localServer_all = new ProductLocalServer();
        SparseIntArray all_local = localServer_all.IDLocaltoServer(mContext);
        for (int r = 0; r < local_pid_s.length; r++) {
            local_pid_s[r] = all_local.get(local_pid_s[r]);
        }

        return local_pid_s;
    }

    //----------UnSelect Checked Views-----------------
    private void clear_selected_products() {
        // Unchecks each recorded position before clearing both the static position list and the id
        // list, so the UI and the data stay in step.
        for (int i = 0; i < CheckableRowItemProduct.positions.size(); i++) {
            mProductListView.setItemChecked((CheckableRowItemProduct.positions.get(i)), false);
        }
        CheckableRowItemProduct.positions.clear();
        local_pids_list.clear();
    }

    /**
     * Returning false from onCreateActionMode stops an action mode from being created, so none of
     * these callbacks show any contextual bar.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
