/*
 * Shows the locally stored product rows in a ListView, fed by a CursorLoader over
 * DbContract.product_Entry.CONTENT_URI, sorted by lower-cased name and narrowed by the search box.
 * Long-pressing rows starts a multi-selection whose positions live in the static
 * CheckableRowItemProduct.positions list and whose local ids live in local_pids_list; the delete
 * item maps those ids to server ids, deletes them on the server and then removes them locally.
 * onLoadFinished also rebuilds full_local_pids_list so select-all can turn row indexes into ids.
 * The menu items set in onCreateOptionsMenu must exist before the list listeners touch them, and
 * refreshes either call a server endpoint first or enqueue the "SYNC" unique work directly.
 */
package com.cyrovia.cyrovia.WaterSupplier;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.primitives.Ints;
import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.CheckAblePackageView.CheckableRowItemProduct;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.AddProductNewActivity;
import com.cyrovia.cyrovia.NewUI.ProductDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.ProductListAdapter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.UserHolidaysActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.model.MultipleProducts;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaterPlanListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        ActionMode.Callback {

    /**
     * Created anew in each onCreateView with no cursor; onLoadFinished swaps the loaded cursor in.
     */
    private WaterPlanListAdapter mproductlistadapter;
    private ListView mProductListView;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rootview;
    private static final int PRODUCTLIST_LOADER = 0;
    private MenuItem deleteItem;
    private MenuItem selectAllItem;
    /**
     * Local ids of the selected rows, added and removed alongside
     * CheckableRowItemProduct.positions and read by the delete call.
     */
    private final List<Integer> local_pids_list = new ArrayList<>();
    /**
     * Local id of every row in the latest cursor, in cursor order, so index i matches list
     * position i for select-all.
     */
    private final List<Integer> full_local_pids_list = new ArrayList<>();
    static final int COL_PRODUCT_DESC = 2;
    static final int COL_PRODUCT_PRICE = 3;
    /**
     * Index 0 is "_id" in PRODUCTLIST_COLUMNS; COL_PRODUCT_ID holds the same index.
     */
    private static final int COLUMN_PID = 0;
    public static final int COL_PRODUCT_NAME = 1;
    private MenuItem searchItem;
    private static final int COL_PRODUCT_ID = 0;

    private static final String SELECTED_KEY = "selected_position";

    private RecyclerView filterList;
    /**
     * The order here fixes the column indexes: _id is 0, product_name 1, product_desc 2 and
     * channel_price 3, which the COL_ constants rely on.
     */
    private static final String[] PRODUCTLIST_COLUMNS = {
            "_id",
            "product_name",
            "product_desc",
            "channel_price"
    };


    // The selected list item; ListView.INVALID_POSITION when none is selected.
    private int mPosition = ListView.INVALID_POSITION;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and deleteItem, selectAllItem and
        // searchItem stay null.
        setHasOptionsMenu(true);
    }

    // broadcast receiver to receive any network change
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Registered for "internet_check" only between onResume and onPause; it rewrites the
        // empty-view text, which is only visible while the list has no rows.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                TextView textView = getView().findViewById(R.id.fpl_tv_empty_list);
                if (getActivity() != null)
                    textView.setText(getActivity().getString(R.string.no_network));
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The CursorAdapter will take data from our cursor and populate the ListView
        mproductlistadapter = new WaterPlanListAdapter(getActivity(), null, 0);
        // A root view kept from an earlier onCreateView may still sit in its old parent, so it is
        // detached before a new one is inflated.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null)
                parent.removeView(rootview);
        }
        // An InflateException is only logged, leaving rootview at its earlier value.
        try {
            rootview = inflater.inflate(R.layout.fragment_product_list, container, false);
        } catch (InflateException inflateException) {
            Log.d("Exception", inflateException.toString());
        }

        mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RelativeLayout addProduct = rootview.findViewById(R.id.tv_add_productListNewsPaper);
        mProductListView = rootview.findViewById(R.id.lv_product);
        View emptyView = rootview.findViewById(R.id.fpl_tv_empty_list);
        // The ListView shows this view by itself whenever the adapter has no rows.
        mProductListView.setEmptyView(emptyView);
        mProductListView.setAdapter(mproductlistadapter);
        // Multiple choice mode is what lets setItemChecked mark several rows at once.
        mProductListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // A long press selects the row once; pressing an already selected row adds nothing but
        // still switches the menu to delete and select-all with a dark grey bar.
        mProductListView.setOnItemLongClickListener((adapterView, view, position, id) -> {
            Utility.multi_selected_product = true;
            if (!CheckableRowItemProduct.positions.contains(position)) {
                CheckableRowItemProduct.positions.add(position);
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                local_pids_list.add(cursor.getInt(COLUMN_PID));
                if (position == 0) {
                    CheckableRowItemProduct.check_anim_once = 1;
                } else {
                    CheckableRowItemProduct.check_anim_once = 0;
                }

                mProductListView.setItemChecked(position, true);

            }
            if (!CheckableRowItemProduct.positions.isEmpty()) {
                // deleteItem, searchItem and selectAllItem are assigned in onCreateOptionsMenu, so
                // the menu must have been built before a long press.
                deleteItem.setVisible(true);
                if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.dark_grey)));
                searchItem.setVisible(false);
                selectAllItem.setVisible(true);
            }
            return true;
        });

        addProduct.setOnClickListener(v -> {
            Intent addJobIntent = new Intent(getActivity(), AddProductNewActivity.class);
            startActivity(addJobIntent);
        });
        mProductListView.setOnItemClickListener((adapterView, view, position, l) -> {
                    // a selected item is deselected, otherwise its details are opened
                    Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                    if (CheckableRowItemProduct.positions.contains(position)) {
                        // The cast makes List.remove(Object) remove the value, not an index; with
                        // positions [5], remove(5) as an int would ask for index 5 and throw
                        // IndexOutOfBoundsException.
                        CheckableRowItemProduct.positions.remove((Integer) position);
                        // Boxed for the same reason, so the id value is removed rather than the
                        // element at that index.
                        local_pids_list.remove((Integer) cursor.getInt(COLUMN_PID));
                        mProductListView.setItemChecked(position, false);
                    } else if (cursor != null) {
                        Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
                        intent.putExtra(Utility.PRODUCT_EXTRA_TAG, cursor.getInt(COLUMN_PID));
                        mProductListView.setItemChecked(position, false);
                        startActivity(intent);
                    }
                    // Once the last selected row is deselected, the menu, bar colour and shared
                    // flag go back to the normal search state.
                    if (CheckableRowItemProduct.positions.isEmpty()) {
                        deleteItem.setVisible(false);
                        selectAllItem.setVisible(false);
                        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary)));
                        searchItem.setVisible(true);
                        Utility.multi_selected_product = false;
                    }


                    // Saved in onSaveInstanceState and used by onLoadFinished to scroll back to
                    // this row.
                    mPosition = position;
                }
        );
        // If there's instance state, restore the selected position.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_KEY)) {
            // The listview probably hasn't even been populated yet; scrolling happens in onLoadFinished.
            mPosition = savedInstanceState.getInt(SELECTED_KEY);
        }

        filterList = rootview.findViewById(R.id.filter);
        // Needs filterList set just above, since loadFilter configures it.
        loadFilter();
        return rootview;
    }


    /**
     * Roles "6", "7" and "8" get a horizontal list of two filter entries; every other role gets
     * the list hidden.
     */
    private void loadFilter() {
        if (SharedPreferencesManager.getRole().equals("6") || SharedPreferencesManager.getRole().equals("7") || SharedPreferencesManager.getRole().equals("8")) {
            filterList.setVisibility(View.VISIBLE);
            filterList.setHasFixedSize(true);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getActivity());
            horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
            filterList.setLayoutManager(horizontalLayoutManagaer);

            List<FilterData> filterDataList = new ArrayList<>();

            FilterData filterData = new FilterData(getString(R.string.action_prod_check), false);
            filterDataList.add(filterData);

            FilterData filterData1 = new FilterData(getString(R.string.addHolidays), false);
            filterDataList.add(filterData1);

            FilterAdapter adapter = new FilterAdapter(filterDataList, false);
            filterList.setAdapter(adapter);

            adapter.SetOnItemClickListener((view, position) -> {
                // Entries are told apart by comparing their label, ignoring case, with the
                // holidays string; any other entry runs the bill-month check.
                if (filterDataList.get(position).getName().equalsIgnoreCase(getString(R.string.addHolidays))) {
                    startActivity(new Intent(getActivity(), UserHolidaysActivity.class));
                } else {
                    if (mproductlistadapter != null) {
                        // Same steps as the refresh menu item: the static flag is set, rows
                        // redrawn, and api_call_refresh later clears it.
                        ProductListAdapter.isCheckBillMonth = true;
                        mproductlistadapter.notifyDataSetChanged();
                        api_call_refresh();
                    }
                }
            });
        } else {
            filterList.setVisibility(View.GONE);
        }
    }

    //initilize everything here
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mContext is read later by the delete call, the id mapping and the result message. The
        // loader starts with a null bundle, so onCreateLoader uses no search filter.
        mContext = getActivity();
        //Initialize loader
        LoaderManager.getInstance(this).initLoader(PRODUCTLIST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onPause, so the receiver only listens while the fragment
        // is resumed.
        super.onResume();
        //register for broadcast receiver
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("internet_check"));
    }

    //called while initializing the optionsMenu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from an earlier inflation or from the activity from appearing
        // twice.
        menu.clear();
        inflater.inflate(R.menu.menu_cable_plan_list_fragment, menu);
        // Passes the stored notification count to Utility.setCount as a string.
        Utility.setCount(SharedPreferencesManager.getNotificationCount() + "", menu);
        //add search button to our menu
        searchItem = menu.findItem(R.id.action_search_product);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.performClick();
        searchView.requestFocus();

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        MenuItem holdayItem = menu.findItem(R.id.action_holiday_product);
        // Roles 6, 7, 8 and 16 lose the filter item; the holiday item below is hidden for every
        // role.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
            filterItem.setVisible(false);
        }
        holdayItem.setVisible(false);

        //delete menu item
        deleteItem = menu.findItem(R.id.action_delete);
        // Delete and select-all stay hidden until a long press selects a row.
        deleteItem.setVisible(false);
        selectAllItem = menu.findItem(R.id.action_select_all);
        selectAllItem.setVisible(false);
        // Configure the search info and add any event listeners...
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //replace apostrophe's with slashes so we avoid a sql injection
                String searchFilterValStr = newText.replaceAll("'", "/");
                // Stored so setUserVisibleHint can tell a search is active and reset it.
                Utility.productLastSearch = searchFilterValStr;
                Bundle bundle = new Bundle();
                bundle.putString("searchName", searchFilterValStr);
                // The adapter is detached and set again before the loader restarts with the new
                // search.
                mProductListView.setAdapter(null);
                mProductListView.setAdapter(mproductlistadapter);
                if (getActivity() != null)
                    LoaderManager.getInstance(WaterPlanListFragment.this).restartLoader(PRODUCTLIST_LOADER, bundle, WaterPlanListFragment.this);
                return true;
            }

        });

    }

    //called when a menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.action_refresh_prod:
                // Turns the spinner on; api_call_refresh turns it off 300 ms after the call ends.
                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                });
                if (mproductlistadapter != null) {
                    ProductListAdapter.isCheckBillMonth = true;
                    mproductlistadapter.notifyDataSetChanged();
                    api_call_refresh();
                }

                break;

            case R.id.action_delete:
                // Ints.toArray copies into a new int[], so the in-place id mapping in
                // local_pids_to_server_pids leaves local_pids_list holding local ids for the later
                // local delete.
                int[] locals = Ints.toArray(local_pids_list); // guava library to convert List<Integer> to int[]
                showConfirmationDialogMultipleProds(locals);
                break;

            case R.id.action_holiday_product:
                startActivity(new Intent(getActivity(), UserHolidaysActivity.class));
                break;

            case R.id.action_notificationBell:
                Intent shopNotification = new Intent(getActivity(), ShopNotificationActivity.class);
                startActivity(shopNotification);
                break;
            case R.id.action_select_all:
                // Acts as a toggle keyed on the item's current icon. Positions are cleared first
                // in both branches, so select-all rebuilds them from 0 to count-1 and select-none
                // leaves them empty.
                CheckableRowItemProduct.positions.clear();
                byte[] curr_img = getIconBytes(item.getIcon());
                if (getActivity() != null) {
                    // Icons are compared by the bytes from getIconBytes, not by reference, since
                    // the item returns its own Drawable.
                    if (Arrays.equals(curr_img, getIconBytes(ContextCompat.getDrawable(getActivity(), R.drawable.select_all_icon)))) {
                        local_pids_list.clear();
                        for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                            mProductListView.setItemChecked(i, true);
                            CheckableRowItemProduct.positions.add(i);
                            // Relies on full_local_pids_list having one entry per adapter row,
                            // which onLoadFinished keeps true for the current cursor.
                            local_pids_list.add(full_local_pids_list.get(i));
                        }
                        item.setIcon(R.drawable.select_none);

                    } else {
                        local_pids_list.clear();
                        for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                            mProductListView.setItemChecked(i, false);
                        }
                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary));
                        if (actionBar != null)
                            actionBar.setBackgroundDrawable(colorDrawable);
                        item.setIcon(R.drawable.select_all_icon);
                        // Back to the normal menu, matching the state after the last row is
                        // deselected by tapping.
                        selectAllItem.setVisible(false);
                        deleteItem.setVisible(false);
                        searchItem.setVisible(true);

                    }
                }
                break;

        }
        return true;
    }

    /**
     * Asks the server to refresh product bills. On status_code 1 it enqueues the "SYNC" work and
     * clears the bill-month flag when that work ends; any other status clears it at once. Every
     * outcome, including onFailure, stops the spinner after 300 ms.
     */
    private void api_call_refresh() {

        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        final String url = "api/water/users/refresh-product-bill";

        final Call<UpdateGenralResponse> userListCall = apiService.refreshProdBill(url);

        userListCall.enqueue(new Callback<UpdateGenralResponse>() { // SERVER CALL
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    UpdateGenralResponse responseR = response.body();

                    if (responseR.getStatus_code() == 1) {
                        OneTimeWorkRequest workManagerRequest = MyApplication.getWorkManagerRequest();
                        // APPEND queues this request after any "SYNC" work already pending instead
                        // of dropping it, unlike the KEEP used by onRefresh.
                        WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.APPEND, workManagerRequest);
                        // The bill-month flag set before the call is cleared once this request
                        // ends as SUCCEEDED, FAILED or CANCELLED, so the rows
                        // redraw without that state.
                        WorkManager.getInstance(getActivity()).getWorkInfoByIdLiveData(workManagerRequest.getId()).observe(getActivity(), workInfo -> {
                            // ENQUEUED, RUNNING and BLOCKED states match none of these branches,
                            // so the flag stays set until a final state arrives.
                            if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                if (mproductlistadapter != null) {
                                    ProductListAdapter.isCheckBillMonth = false;
                                    mproductlistadapter.notifyDataSetChanged();
                                }
                            } else if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) {
                                if (mproductlistadapter != null) {
                                    ProductListAdapter.isCheckBillMonth = false;
                                    mproductlistadapter.notifyDataSetChanged();
                                }
                            } else if (workInfo != null && workInfo.getState() == WorkInfo.State.CANCELLED) {
                                if (mproductlistadapter != null) {
                                    ProductListAdapter.isCheckBillMonth = false;
                                    mproductlistadapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else if (mproductlistadapter != null) {
                        ProductListAdapter.isCheckBillMonth = false;
                        mproductlistadapter.notifyDataSetChanged();
                    }

                    // The 300 ms delay applies to success and failure alike.
                    new android.os.Handler().postDelayed(
                            () -> {
                                mSwipeRefreshLayout.setRefreshing(false);
                            },
                            300);
                } else {
                    new android.os.Handler().postDelayed(
                            () -> {
                                mSwipeRefreshLayout.setRefreshing(false);
                            },
                            300);
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                new android.os.Handler().postDelayed(
                        () -> {
                            mSwipeRefreshLayout.setRefreshing(false);
                        },
                        300);
            }
        });
    }


    /**
     * Renders the drawable's bitmap as a JPEG at quality 100 so two icons can be compared by
     * content with Arrays.equals. The drawable must be a BitmapDrawable, or the cast throws
     * ClassCastException.
     */
    private byte[] getIconBytes(Drawable icon) {
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the selected list item, if there is one.
        if (mPosition != ListView.INVALID_POSITION) {
            // Only a real position is saved; onCreateView reads it back only when the key is
            // present.
            outState.putInt(SELECTED_KEY, mPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Sorting on LOWER(product_name) orders names without regard to case.
        String sortOrder = "LOWER(product_name) ASC";
        String searchString = "";
        // Any bundle, even the empty search sent by setUserVisibleHint, yields a LIKE selection
        // wrapping the text in %; a null bundle yields a null selection and every row.
        if (bundle != null) {
            searchString = bundle.getString("searchName");
            searchString = "product_name" + " LIKE " + "'%" + searchString + "%'";
        } else
            searchString = null;
        return new CursorLoader(getActivity(),
                DbContract.product_Entry.CONTENT_URI,
                PRODUCTLIST_COLUMNS,
                searchString,
                null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null cursor skips the swap and the id rebuild, but the empty-view message is still
        // updated.
        if (cursor != null) {
            mproductlistadapter.swapCursor(cursor);
            mProductListView.setFastScrollEnabled(true);
            mProductListView.setScrollingCacheEnabled(true);
            if (mPosition != ListView.INVALID_POSITION) {
                //If we don't need to restart the loader, and there's a desired position to restore to, do so now
                mProductListView.smoothScrollToPosition(mPosition);
            }
            // keep the ids in step with the rows of the current cursor
            full_local_pids_list.clear();
            // The adapter may have moved the cursor already; rewinding to -1 makes the loop start
            // at row 0 so full_local_pids_list lines up with list positions.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                full_local_pids_list.add(cursor.getInt(COLUMN_PID));
            }
        }
        updateEmptyView();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
        //ignore
    }

    @Override
    public void onPause() {
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    private void updateEmptyView() {
        // Only an empty list gets this message, which replaces any no-network text set by the
        // receiver.
        if (mproductlistadapter.getCount() == 0 && getView() != null) {
            // the list is empty, so show why
            TextView tvEmpty = getView().findViewById(R.id.fpl_tv_empty_list);
            if (tvEmpty != null) {
                // set the message
                tvEmpty.setText(R.string.no_plan_statement);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // KEEP drops this request while a "SYNC" work is already pending or running, and the
            // spinner is stopped at once rather than when the work ends.
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * These action-mode callbacks all return false or do nothing; selection is driven by the
     * options menu instead.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }

    /**
     * Runs on every visibility change, shown or hidden. It resets a stored search to an empty one
     * and clears any multi-selection, once the fragment is attached to an activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            // matches("") is true only for an empty string, so the loader restarts only when a
            // search was stored.
            if (!Utility.productLastSearch.matches("")) {
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, bundle, this);
                Utility.productLastSearch = "";
            }
            if (Utility.multi_selected_product) {
                clear_selected_products();
            }
        }
    }

    /**
     * The dialog has only a Delete button; dismissing it another way deletes nothing and keeps the
     * selection.
     */
    private void showConfirmationDialogMultipleProds(final int[] plan_id) {
        // Create an AlertDialog.Builder and set the message and the click listener
        // for the positive button on the dialog.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.delete_product_query));
            builder.setTitle(R.string.title_delete_product);
            builder.setPositiveButton(R.string.btn_delete, (dialog, id) -> {
                // Clicked the "Delete" button, so delete the products.
                api_call(plan_id);
            });

            // Create and show the AlertDialog
            AlertDialog alertdialog = builder.create();
            alertdialog.show();
        }

    }

    /**
     * Shows a progress dialog, turns the local ids into server ids, and posts them for deletion.
     * On status_code 1 it removes the rows locally, clears the selection and restores the menu.
     * Either way it dismisses the dialog and reports responseUI.
     */
    private void api_call(int[] delete_ids) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();

        int[] server_delete_ids = local_pids_to_server_pids(delete_ids);
        // Starts as status 0 with a generic message; onFailure reports it unchanged, and a
        // non-success reply replaces only the message.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        MultipleProducts multipleProducts = new MultipleProducts();
        multipleProducts.setIds(server_delete_ids);

        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        final String url = "/api/water/products/delete";

        final Call<UpdateGenralResponse> userListCall = apiService.DeleteMultipleProducts(multipleProducts, url);

        userListCall.enqueue(new Callback<UpdateGenralResponse>() { // SERVER CALL
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse updateGenralResponse = response.body();
                    if (updateGenralResponse.getStatus_code() == 1) {
                        //delete in local server
                        for (int i = 0; i < local_pids_list.size(); i++) {
                            // Local rows are removed by the ids in local_pids_list, since
                            // delete_ids now holds server ids after the in-place mapping.
                            Utility.removeProduct(mContext, local_pids_list.get(i));
                        }

                        // Must come after the local delete loop, because it empties
                        // local_pids_list.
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
                        responseUI.setMessage(updateGenralResponse.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());
                }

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


    /**
     * Replaces each element in place using the local-to-server map and returns the same array.
     * With map 12→340 and 15→341, {12, 15} becomes {340, 341}; a local id missing from the map
     * becomes 0, the SparseIntArray.get default.
     */
    private int[] local_pids_to_server_pids(int[] locals) {
        SparseIntArray IDPair = new ProductLocalServer().IDLocaltoServer(mContext);
        for (int i = 0; i < locals.length; i++) {
            locals[i] = IDPair.get(locals[i]);
        }
        return locals;
    }

    /**
     * Unchecks each stored position before emptying the shared positions list and the selected
     * ids; menu items and Utility.multi_selected_product are left to the caller.
     */
    private void clear_selected_products() {
        for (int i = 0; i < CheckableRowItemProduct.positions.size(); i++) {
            mProductListView.setItemChecked(CheckableRowItemProduct.positions.get(i), false);
        }
        CheckableRowItemProduct.positions.clear();
        local_pids_list.clear();
    }

}
