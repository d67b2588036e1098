/*
 * Lists the stored products in a searchable list and lets the user select several of them for
 * deletion through the server. A CursorLoader queries the product content provider, optionally
 * filtered by a search term, and each finished load replaces the adapter's cursor and rebuilds the
 * list of product ids in row order. Long clicks start a multi-selection whose rows are tracked by
 * position in CheckableRowItemProduct.positions and by local id in local_pids_list. The action bar
 * items are swapped as the selection starts and ends. Deleting maps local ids to server ids, calls
 * the delete endpoint and, on success, removes the products locally; a bill-month refresh asks the
 * server first and then queues the shared sync work.
 */
package com.cyrovia.cyrovia.NewsPaper;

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

/**
 * Acts as loader callbacks for the product cursor and as the swipe-to-refresh listener; its
 * ActionMode callbacks return false.
 */
public class ProductListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback {

    /**
     * Single loader id, used both by initLoader and by every restartLoader call, so a new search
     * replaces the running query.
     */
    private static final int PRODUCTLIST_LOADER = 0;
    /**
     * Projection for the product query; the column indices below depend on this order.
     */
    private static final String[] PRODUCTLIST_COLUMNS = {
            "_id",
            "product_name",
            "product_desc",
    };

    /**
     * Indices into PRODUCTLIST_COLUMNS; COLUMN_PID and COL_PRODUCT_ID both point at "_id" in
     * position 0.
     */
    static final int COL_PRODUCT_DESC = 2;
    public static final int COL_PRODUCT_NAME = 1;
    private static final int COL_PRODUCT_ID = 0;
    private static final int COLUMN_PID = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mProductListView;
    private ProductListAdapter mproductlistadapter;
    private static final String SELECTED_KEY = "selected_position";
    private View rootview;
    private Context mContext;
    /**
     * Local ids of the selected rows, kept in step with CheckableRowItemProduct.positions by the
     * click listeners, select-all and clear_selected_products.
     */
    private final List<Integer> local_pids_list = new ArrayList<>();
    /**
     * Ids of every row of the current cursor in cursor order, so index i is the id shown at list
     * position i; select-all reads it by position.
     */
    private final List<Integer> full_local_pids_list = new ArrayList<>();
    /**
     * Last clicked position, saved across recreation and scrolled back to after each load.
     */
    private int mPosition = ListView.INVALID_POSITION;
    /**
     * These three menu items are assigned in onCreateOptionsMenu; the list listeners dereference
     * them, so the menu has to exist before a row is clicked.
     */
    private MenuItem deleteItem;
    private MenuItem searchItem;
    private MenuItem selectAllItem;
    private RecyclerView filterList;

    public ProductListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts without a cursor; onLoadFinished supplies one.
        mproductlistadapter = new ProductListAdapter(getActivity(), null, 0);
        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null)
                parent.removeView(rootview);
        }
        // If inflation throws, rootview keeps its earlier value and the lookups below run on it.
        try {
            rootview = inflater.inflate(R.layout.fragment_product_list, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RelativeLayout addProduct = rootview.findViewById(R.id.tv_add_productListNewsPaper);

        // Get a reference to the ListView, and attach this adapter to it.
        mProductListView = rootview.findViewById(R.id.lv_product);
        View emptyview = rootview.findViewById(R.id.fpl_tv_empty_list);
        // The list shows this text view whenever the adapter is empty; updateEmptyView and the
        // network receiver change its text.
        mProductListView.setEmptyView(emptyview);
        mProductListView.setAdapter(mproductlistadapter);
        // Multiple choice lets several rows stay checked at once while a selection is in progress.
        mProductListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // A long click adds the row to the selection and switches the action bar into selection
        // mode.
        mProductListView.setOnItemLongClickListener((parent, view, position, id) -> {

            //a multi-selection is now in progress
            Utility.multi_selected_product = true;


            // A row that is already selected is not added twice, so positions and local_pids_list
            // hold no duplicates.
            if (!(CheckableRowItemProduct.positions.contains(position))) {
                CheckableRowItemProduct.positions.add(position);
                Cursor item = (Cursor) parent.getItemAtPosition(position);
                local_pids_list.add(item.getInt(COLUMN_PID));
                // check_anim_once is 1 only when the first row was the one long-clicked, otherwise
                // 0.
                if (position == 0) {
                    CheckableRowItemProduct.check_anim_once = 1;
                } else {
                    CheckableRowItemProduct.check_anim_once = 0;
                }

                mProductListView.setItemChecked(position, true);

            }
            // Delete and select-all appear, search is hidden and the bar turns dark grey while any
            // row is selected.
            if (!(CheckableRowItemProduct.positions.isEmpty())) {
                deleteItem.setVisible(true);

                if ((AppCompatActivity) getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar() != null)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.dark_grey)));
                }

                searchItem.setVisible(false);
                selectAllItem.setVisible(true);

            }
            return true;

        });


        addProduct.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), AddProductNewActivity.class))
        );

        //set all the item click listeners now here-----------
        mProductListView.setOnItemClickListener((parent, view, position, id) -> {
            // A plain click either deselects a selected row or, when the row is not selected,
            // opens its detail screen.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if ((CheckableRowItemProduct.positions.contains(position))) {
                // The casts make remove take the value: remove(Object) rather than remove(int
                // index), which would drop by index.
                CheckableRowItemProduct.positions.remove((Integer) position);
                local_pids_list.remove(Integer.valueOf(cursor.getInt(COLUMN_PID)));
                mProductListView.setItemChecked(position, false);

            } else if (cursor != null) {
                Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
                intent.putExtra(Utility.PRODUCT_EXTRA_TAG, cursor.getInt(COLUMN_PID));
                // The row is unchecked before opening details because choice mode would otherwise
                // leave it checked.
                mProductListView.setItemChecked(position, false);
                startActivity(intent);
            }
            // Once the last selected row is released, the normal menu and primary bar colour
            // return and the selection flag is cleared.
            if (CheckableRowItemProduct.positions.isEmpty()) {
                deleteItem.setVisible(false);
                selectAllItem.setVisible(false);

                if ((AppCompatActivity) getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar() != null)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary)));
                }

                searchItem.setVisible(true);
                Utility.multi_selected_product = false;
            }

            mPosition = position;
        });

        // If there's instance state, mine it for useful information.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_KEY)) {
            mPosition = savedInstanceState.getInt(SELECTED_KEY);
        }

        filterList = rootview.findViewById(R.id.filter);
        loadFilter();

        return rootview;
    }
    /**
     * Shows a horizontal strip of two filter chips only when the stored role equals "3"; for any
     * other role the strip is hidden.
     */
    private void loadFilter() {
        if (SharedPreferencesManager.getRole().equals("3")) {
            filterList.setVisibility(View.VISIBLE);
            filterList.setHasFixedSize(true);
            LinearLayoutManager llmHorizontal = new LinearLayoutManager(getActivity());
            llmHorizontal.setOrientation(RecyclerView.HORIZONTAL);
            filterList.setLayoutManager(llmHorizontal);
            List<FilterData> mData = new ArrayList<>();
            mData.add(new FilterData(getString(R.string.checkThisMonthBilling),false));
            mData.add(new FilterData(getString(R.string.addHolidays),false));
            FilterAdapter filter = new FilterAdapter(mData,false);
            filterList.setAdapter(filter);
            // Chips are told apart by their displayed text: the holidays chip opens
            // UserHolidaysActivity, the other sets the bill-month flag, redraws the rows and
            // starts api_call_refresh.
            filter.SetOnItemClickListener((view, position) -> {
                if(mData.get(position).getName().equalsIgnoreCase(getString(R.string.addHolidays)))
                {
                    startActivity(new Intent(getActivity(), UserHolidaysActivity.class));
                }else if(mproductlistadapter != null){
                    ProductListAdapter.isCheckBillMonth = true;
                    mproductlistadapter.notifyDataSetChanged();
                    api_call_refresh();
                }
            });
        } else {
            filterList.setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loader is started only while attached; mContext is also set here and later used by
        // the delete call and the id mapping.
        if (getActivity() != null) {
            mContext = getActivity();
            LoaderManager.getInstance(this).initLoader(PRODUCTLIST_LOADER, null, this);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Registered on resume and unregistered in onPause, so the empty-list text is changed
            // only while the fragment is in the foreground.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("internet_check"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the host activity or an earlier inflation from appearing
        // twice.
        menu.clear();
        inflater.inflate(R.menu.menu_product_list_fragment, menu);
        // The stored notification count is turned into text and handed to Utility.setCount for
        // this menu.
        String count = "" + SharedPreferencesManager.getNotificationCount();
        Utility.setCount(count,menu);
        searchItem = menu.findItem(R.id.action_search_product);
        final SearchView productSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        productSearchView.performClick();
        productSearchView.requestFocus();

        // Delete and select-all start hidden and are shown by the long-click listener.
        deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);

        selectAllItem = menu.findItem(R.id.action_select_all);
        selectAllItem.setVisible(false);

        productSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Apostrophes become slashes because the term is spliced into a quoted LIKE clause
                // in onCreateLoader, where an apostrophe would end the literal.
                Utility.productLastSearch = newText.replaceAll("'", "/");

                Bundle bundle = new Bundle();
                bundle.putString("searchName", Utility.productLastSearch);

                // Detaching and reattaching the adapter resets the list view's row state before
                // the filtered cursor arrives.
                mProductListView.setAdapter(null);
                mProductListView.setAdapter(mproductlistadapter);

                // Restarting with the bundle makes onCreateLoader build a selection from the new
                // term; an empty term gives LIKE '%%', which keeps every row.
                LoaderManager.getInstance(ProductListFragment.this).restartLoader(PRODUCTLIST_LOADER, bundle, ProductListFragment.this);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // Ints.toArray copies the selected ids into a new array, which the delete path later
            // rewrites in place with server ids.
            case R.id.action_delete:
                showConfirmationDialogMultipleProds(Ints.toArray(local_pids_list));
                break;
            case R.id.action_refresh_prod:
                // The spinner is switched on through post so it shows even if the layout has not
                // been laid out yet; api_call_refresh switches it off.
                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);

                });
                if(mproductlistadapter != null){
                    ProductListAdapter.isCheckBillMonth = true;
                    mproductlistadapter.notifyDataSetChanged();
                    api_call_refresh();
                }
                break;

            // Select-all toggles: positions are cleared first, then refilled for every row or left
            // empty depending on which icon the item shows.
            case R.id.action_select_all:
                // the icon tells whether to select all products or clear the selection
                CheckableRowItemProduct.positions.clear();
                // The icons are compared by their compressed bitmap bytes, so the check is true
                // only while the item shows the select-all drawable.
                byte[] imgByte = getIconBytes(item.getIcon());
                if (getActivity() != null) {
                    boolean check = Arrays.equals(imgByte, getIconBytes(ContextCompat.getDrawable(getActivity(), R.drawable.select_all_icon)));
                    if (check) {
                        local_pids_list.clear();
                        // Reads full_local_pids_list by list position, which works because it was
                        // built from the same cursor in the same order; with 3 rows, positions 0
                        // to 2 map to its entries 0 to 2.
                        for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                            mProductListView.setItemChecked(i, true);
                            CheckableRowItemProduct.positions.add(i);
                            local_pids_list.add(full_local_pids_list.get(i));
                        }

                        item.setIcon(R.drawable.select_none);

                    } else {
                        // In the clearing branch positions were already emptied above, so only the
                        // ids and the checked states still need resetting.
                        local_pids_list.clear();
                        for (int i = 0; i < mProductListView.getAdapter().getCount(); i++) {
                            mProductListView.setItemChecked(i, false);
                        }

                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        ColorDrawable colorDrawable
                                = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.Primary));
                        if (actionBar != null) {
                            actionBar.setBackgroundDrawable(colorDrawable);
                        }
                        item.setIcon(R.drawable.select_all_icon);
                        selectAllItem.setVisible(false);
                        deleteItem.setVisible(false);
                        searchItem.setVisible(true);

                    }
                }

                break;
            case R.id.action_notificationBell:
                startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
                break;
            case R.id.action_youtube:
                Utility.onYoutubeClick(getActivity());
                break;

        }
        return true;
    }

    /**
     * Asks the server to refresh product billing; a status code of 1 queues the sync work, and any
     * other outcome just clears the bill-month flag. In every branch the refresh spinner is
     * switched off 300 ms later.
     */
    private void api_call_refresh() {
        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        apiService.refreshProdBill().enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getStatus_code() == 1) {
                        //success , do refresh
                        OneTimeWorkRequest oneTimeWorkRequest = MyApplication.getWorkManagerRequest();
                        if (getActivity() != null) {
                            WorkManager.getInstance(getActivity())
                                    .enqueueUniqueWork("SYNC", ExistingWorkPolicy.APPEND, oneTimeWorkRequest);
                            // Observing with the activity as lifecycle owner stops updates when
                            // the activity is destroyed.
                            WorkManager.getInstance(getActivity()).getWorkInfoByIdLiveData(oneTimeWorkRequest.getId()).observe(getActivity(), workInfo -> {
                                // Succeeded, failed and cancelled all clear the
                                // bill-month flag and redraw the list.
                                if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    if(mproductlistadapter != null){
                                        ProductListAdapter.isCheckBillMonth = false;
                                        mproductlistadapter.notifyDataSetChanged();
                                    }
                                } else if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) {
                                    if(mproductlistadapter != null){
                                        ProductListAdapter.isCheckBillMonth = false;
                                        mproductlistadapter.notifyDataSetChanged();
                                    }
                                } else if (workInfo != null && workInfo.getState() == WorkInfo.State.CANCELLED) {
                                    if(mproductlistadapter != null){
                                        ProductListAdapter.isCheckBillMonth = false;
                                        mproductlistadapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else if (mproductlistadapter != null) {
                        ProductListAdapter.isCheckBillMonth = false;
                        mproductlistadapter.notifyDataSetChanged();
                    }
                    new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 300);
                } else {
                    new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 300);
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 300);
            }
        });
    }

    /**
     * Cast to BitmapDrawable, so the icon must be bitmap based; the JPEG bytes are used only for
     * the equality check in select-all.
     */
    private byte[] getIconBytes(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The currently selected list item needs to be saved.
        // When no item is selected, mPosition will be set to ListView.INVALID_POSITION,
        // so check for that before storing.
        if (mPosition != ListView.INVALID_POSITION) {
            outState.putInt(SELECTED_KEY, mPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // LOWER makes the alphabetical order ignore case, so "apple" sorts before "Banana".
        String sortOrder = "LOWER(product_name) ASC";
        String selection = null;
        // Without arguments, as on the first initLoader call, the selection stays null and every
        // product is returned.
        if (args != null) {
            selection = "product_name LIKE '%" + args.getString("searchName") + "%'";
        }
        return new CursorLoader(getActivity(), DbContract.product_Entry.CONTENT_URI, PRODUCTLIST_COLUMNS, selection, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // The adapter now draws the new cursor; swapCursor hands back the previous one.
            mproductlistadapter.swapCursor(data);

            mProductListView.setFastScrollEnabled(true);
            mProductListView.setScrollingCacheEnabled(true);

            // Scrolls back to the last clicked row after each load, including after a search.
            if (mPosition != ListView.INVALID_POSITION) {
                mProductListView.smoothScrollToPosition(mPosition);
            }

            // The id list is rebuilt from scratch on each load; moving to -1 first lets the loop
            // read from the first row even if the adapter already moved the cursor. A cursor of 3
            // rows gives 3 ids in sort order, 1 row is read through moveToFirst, and 0 rows leave
            // the list empty.
            full_local_pids_list.clear();
            data.moveToPosition(-1);
            if (data.getCount() > 1) {
                while (data.moveToNext()) {
                    full_local_pids_list.add(data.getInt(COLUMN_PID));
                }
            } else if (data.getCount() == 1) {
                data.moveToFirst();
                full_local_pids_list.add(data.getInt(COLUMN_PID));
            }
            // Called last so it sees the adapter's new row count.
            updateEmptyView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume; unregistering also happens only while the activity
        // is present.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onPause();
    }

    /**
     * Receives the local "internet_check" broadcast and replaces the empty-list text with the
     * no-network message.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                TextView empty = getView().findViewById(R.id.fpl_tv_empty_list);
                if (getActivity() != null) {
                    empty.setText(getActivity().getString(R.string.no_network));
                }
            }
        }
    };

    /**
     * Only an empty adapter sets the empty-product text; otherwise the text, which may hold the
     * no-network message, is left as it is.
     */
    private void updateEmptyView() {
        if (mproductlistadapter.getCount() == 0) {
            if (getView() != null) {
                TextView tv = getView().findViewById(R.id.fpl_tv_empty_list);
                if (null != tv) {
                    tv.setText(R.string.empty_product_list);
                }
            }
        }
    }

    /**
     * KEEP leaves a sync that is already queued under the same name in place instead of adding
     * another; the spinner is stopped at once rather than waiting for the work.
     */
    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            WorkManager.getInstance(getActivity())
                    .enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * On any visibility change while attached, a leftover search term is cleared by reloading all
     * products and an open selection is dropped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            if (!(Utility.productLastSearch.matches(""))) {

                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                LoaderManager.getInstance(ProductListFragment.this).restartLoader(PRODUCTLIST_LOADER, bundle, ProductListFragment.this);
                Utility.productLastSearch = "";
            }

            if (Utility.multi_selected_product) {
                clear_selected_products();
            }
        }
    }

    /*
     * A dialog box pops up to confirm that the products should be deleted
     * before such a step is performed.
     */
    private void showConfirmationDialogMultipleProds(int[] pids) {
        // Nothing is deleted unless the user confirms; the cancel button only closes the dialog.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getString(R.string.delete_product_query));
            builder.setTitle(R.string.title_delete_product);

            builder.setPositiveButton(R.string.btn_delete, (dialog, which) -> {
                // The array passed here is the one from the delete menu item, and api_call
                // overwrites its entries with server ids.
                api_call(pids);
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                        //do nothing
                    }
            );
            builder.create().show();
        }

    }

    /**
     * Shows a progress dialog, sends the server ids to the delete endpoint and, when the server
     * answers with status code 1, removes the same products from local storage. Every outcome
     * closes the dialog and reports responseUI through Utility.postExecuteResultPlan.
     */
    private void api_call(int[] pids) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();
        // Local ids are translated because the server knows products by its own ids.
        final int[] server_pids = local_pids_to_server_pids(pids);
        // Starts as a failure with the generic issue message; only a success response sets status
        // 1, and other branches replace just the message.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        MultipleProducts pojoInfo = new MultipleProducts();
        pojoInfo.setIds(server_pids);
        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        apiService.DeleteMultipleProducts(pojoInfo).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse apiResponse = response.body();
                    if (apiResponse.getStatus_code() == 1) {
                        //success, remove the products locally
                        for (int i = 0; i < (local_pids_list).size(); i++) {
                            Utility.removeProduct(mContext, local_pids_list.get(i));
                        }

                        // Unchecks the rows, empties positions and ids, then restores the normal
                        // menu and bar colour.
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
                        // A successful HTTP reply with another status code shows the server's own
                        // message.
                        responseUI.setMessage(apiResponse.getMessage());
                    }
                } else {
                    // An HTTP error, or a reply with no body, shows the HTTP status message.
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(getActivity(), pd);
                Utility.postExecuteResultPlan(mContext, responseUI);

            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // On a network failure the progress dialog is closed and the generic error is shown.
                Utility.dismissProgressDialog(getActivity(), pd);
                // responseUI still holds status 0 and the generic issue message here.
                Utility.postExecuteResultPlan(mContext, responseUI);
            }
        });
    }

    /**
     * Looks up each local id in the local-to-server map and writes the result into the same array,
     * which is then returned. SparseIntArray.get returns 0 for an id the map does not contain.
     */
    private int[] local_pids_to_server_pids(int[] pids) {
        int[] server_pids;
        ProductLocalServer idMapping = new ProductLocalServer();
        SparseIntArray pidsArray = idMapping.IDLocaltoServer(mContext);
        server_pids = pids;
        for (int i = 0; i < server_pids.length; i++) {
            server_pids[i] = pidsArray.get(server_pids[i]);
        }
        return server_pids;
    }

    /*
     * Clears the current multi-selection of products.
     */
    private void clear_selected_products() {
        // Unchecks each recorded position before clearing, so rows checked through choice mode do
        // not stay checked.
        for (int i = 0; i < CheckableRowItemProduct.positions.size(); i++) {
            mProductListView.setItemChecked(CheckableRowItemProduct.positions.get(i), false);
        }
        CheckableRowItemProduct.positions.clear();
        local_pids_list.clear();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false means no action mode is started, so the selection UI is handled only
        // through the options menu.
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
