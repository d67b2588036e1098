/*
 * Shows the shop's customers from the local customer content provider in a list, narrowed by one
 * of four filter chips (unpaid, paid, advance, today's follow-up) and by text typed into a search
 * field or the toolbar search view. Every load goes through one CursorLoader: the chips, loadData,
 * onRefresh and onResume all clear customerList and restart loader 0, onCreateLoader builds the
 * WHERE text from the shared filter flags, and onLoadFinished turns rows into CustomerAtServer
 * objects, rebuilds the adapter and writes the row count onto the last tapped chip. Two local
 * broadcast receivers are registered while the fragment is resumed: one swaps the empty-list text
 * for a no-network message, the other reloads after a sync. Pull to refresh queues a unique
 * background sync before reloading, and the options menu opens notifications, balance stats,
 * language choice or a logout dialog.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SpCustomerListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SpCustomerListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Local broadcast action that syncBroadcastReceiver listens for; when it arrives the list is
     * reloaded through onResume. It is public so code outside this class can send it.
     */
    public static final String ACTION_FINISHED_SYNC = "com.cyrovia.cyrovia.ShopManager.ACTION_FINISHED_SYNC";

    /**
     * Argument keys that newInstance writes into the fragment's Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Loader id passed to every restartLoader call and matched in onCreateLoader and
     * onLoadFinished; any other id would leave the sort order null and the results unread.
     */
    private static final int CUSTOMER_LIST_LOADER = 0;
    /**
     * Projection for the customer query. onLoadFinished reads columns by position, so this order
     * must stay in step with the indexes used there (0 _id, 1 full_name, 2 balance_amount, 4
     * email, 5 mobile1, 6 mobile2, 7 delivery_address).
     */
    private static final String[] CUSTOMER_BILL_COLUMNS = {
            "_id",
            "full_name",
            "balance_amount",
            "server_cid",
            "email",
            "mobile1",
            "mobile2",
            "delivery_address",
            "seq_no",
            "follow_up_date",
    };
    /**
     * One filter instance shared by each registration of syncBroadcastReceiver in
     * onActivityCreated and onResume.
     */
    private static final IntentFilter syncIntentFilter = new IntentFilter(ACTION_FINISHED_SYNC);
    //views
    private Context mContext = getActivity();
    /**
     * Root of the inflated layout, kept so onLoadFinished can look up the list view again when its
     * field is null.
     */
    private View rootview;
    private RecyclerView recycler_shopCustomerList;
    /**
     * Replaced by a new adapter on every non-empty load; the search listeners call getFilter on
     * whichever adapter is current when the text changes.
     */
    private Recycle_shopCustomer_ListAdapter adapter;
    /**
     * Empty-state text: shows the empty-list message, or the no-network message when an
     * internet_check broadcast arrives.
     */
    private TextView tv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rows of the latest load; cleared before each loader restart and again when results arrive,
     * then handed to the new adapter.
     */
    private final ArrayList<CustomerAtServer> customerList = new ArrayList<>();
    private EditText etsearchSection;
    /**
     * Row count of the latest load as text, for example "12" for twelve rows; null until the first
     * load finishes.
     */
    private String count;
    private SearchView searchView;
    /**
     * Filter flags read by createSelectionQuery. After any chip tap at most one of the four is
     * true; with none true the query carries no balance or date condition.
     */
    private boolean isUnpaid;
    private boolean isPaid;
    private boolean isAdvance;
    private boolean isFollowup;
    private RecyclerView filterList;
    private FilterAdapter suggestNameAdapter;
    /**
     * Chip the user tapped last; onLoadFinished writes the new row count onto it.
     */
    private FilterData filterData;
    /**
     * Date captured once when the view is created; the follow-up filter compares against this day
     * until the view is rebuilt.
     */
    private DateGeneral recordTimeDateGeneral;

    public SpCustomerListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SpCustomerListFragment.
     */
    public static SpCustomerListFragment newInstance(String param1, String param2) {
        SpCustomerListFragment fragment = new SpCustomerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here stay with the fragment when the system recreates it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the "internet_check" local broadcast. The getView check skips the text change when
     * the fragment currently has no view.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                tv.setText(R.string.empty_customer_list_no_network);
            }
        }
    };

    /**
     * Builds the horizontal chip row, each chip seeded from its current flag, and wires taps to
     * update the flags and reload.
     */
    private void loadFilter() {
        filterList.setVisibility(View.VISIBLE);
        filterList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);

        // The order here (unpaid, paid, advance, follow-up) fixes the positions later passed to
        // onItemClick.
        List<FilterData> filterDtaList = new ArrayList<>();
        filterDtaList.add(new FilterData(getString(R.string.unpaid), isUnpaid));
        filterDtaList.add(new FilterData(getString(R.string.paid), isPaid));
        filterDtaList.add(new FilterData(getString(R.string.advance), isAdvance));
        filterDtaList.add(new FilterData(getString(R.string.todaysFollowUp), isFollowup));

        suggestNameAdapter = new FilterAdapter(filterDtaList, false);
        filterList.setAdapter(suggestNameAdapter);

        suggestNameAdapter.SetOnItemClickListener(new FilterAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // position indexes filterDtaList, the same list the adapter shows, so the chip
                // tapped and the object edited are the same.
                filterData = filterDtaList.get(position);
                // Tapping the active chip turns it off and clears its flag, leaving no filter for
                // the next query.
                if (filterData.isIsflag()) {
                    filterData.setIsflag(false);
                    if (filterData.getName().equals(getString(R.string.unpaid))) {
                        isUnpaid = false;
                    } else if (filterData.getName().equals(getString(R.string.paid))) {
                        isPaid = false;
                    } else if (filterData.getName().equals(getString(R.string.advance))) {
                        isAdvance = false;
                    } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                        isFollowup = false;
                    }
                } else {
                    // Tapping an inactive chip makes it the only active filter: its flag goes
                    // true, the other three go false, and every chip's mark is cleared before this
                    // one is set. Example: with paid active, tapping advance leaves isAdvance
                    // true, isPaid false and only the advance chip marked.
                    if (filterData.getName().equals(getString(R.string.unpaid))) {
                        isUnpaid = true;
                        isPaid = false;
                        isAdvance = false;
                        isFollowup = false;
                    } else if (filterData.getName().equals(getString(R.string.paid))) {
                        isPaid = true;
                        isUnpaid = false;
                        isAdvance = false;
                        isFollowup = false;
                    } else if (filterData.getName().equals(getString(R.string.advance))) {
                        isUnpaid = false;
                        isPaid = false;
                        isAdvance = true;
                        isFollowup = false;
                    } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                        isUnpaid = false;
                        isPaid = false;
                        isAdvance = false;
                        isFollowup = true;
                    }
                    for (int i = 0; i < filterDtaList.size(); i++) {
                        filterDtaList.get(i).setIsflag(false);
                    }
                    filterData.setIsflag(true);
                }
                // The loader runs asynchronously, so count still holds the previous load's figure
                // here; onLoadFinished replaces it on this same chip once the filtered rows
                // arrive.
                loadData();
                filterData.setShowName(count);
                suggestNameAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties the in-memory list and restarts loader 0, which makes onCreateLoader read the
     * current filter flags again.
     */
    public void loadData() {
        customerList.clear();
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);
    }

    /**
     * Reloads the list when ACTION_FINISHED_SYNC arrives by calling onResume, which also renews
     * both receiver registrations.
     */
    private final BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResume();
        }
    };

    /**
     * Last text typed in the toolbar search view; onPrepareOptionsMenu puts it back when the menu
     * is prepared again.
     */
    private String searchNameFor = null;

    @Override
    public void onRefresh() {        // logic for refresh layout (pull to refresh)
        // WorkManager needs the activity, so nothing happens while the fragment is detached.
        if (getActivity() != null) {
            // Unique work named "SYNC" with KEEP: if that work is already queued or running, this
            // request is dropped instead of starting a second sync.
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            // Shows the locally stored rows at once; a later ACTION_FINISHED_SYNC broadcast
            // reloads again through syncBroadcastReceiver.
            customerList.clear();
            LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);

            // The spinner is turned off straight away, without waiting for the sync or the loader.
            mSwipeRefreshLayout.setRefreshing(false);            //disable the spinner
        }

    }

    /**
     * Builds the query for loader 0 from the customer content URI, the projection above, the WHERE
     * text from the filter flags, and full names sorted case-insensitively.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        String sortQuery = null;
        switch (loaderId) {

            case CUSTOMER_LIST_LOADER:
                sortQuery = "LOWER(full_name) ASC";
                break;

        }
        // This string goes into the CursorLoader's last parameter, which is the sort order; the
        // selection has no placeholders, so the selection-args parameter is null.
        String selectionArgs = sortQuery;

        String selection = createSelectionQuery();

        CursorLoader mCursorLoaderCustomer;
        // Uses mContext, which onActivityCreated sets to the activity before onResume starts any
        // load.
        mCursorLoaderCustomer = new CursorLoader(mContext,
                DbContract.customer_Entry.CONTENT_URI,
                CUSTOMER_BILL_COLUMNS,
                selection,
                null,
                selectionArgs);
        return mCursorLoaderCustomer;
    }

    /**
     * Turns the flags into a WHERE clause, checked in the order advance, unpaid, paid, follow-up:
     * advance is balance_amount < 0, unpaid > 0, paid = 0. Example: isUnpaid alone gives
     * "balance_amount > 0 "; with no flag set the result is "".
     */
    private String createSelectionQuery() {
        StringBuilder queryString = new StringBuilder();
        if (isAdvance) {
            queryString.append("balance_amount").append(" < 0").append(" ");
        } else if (isUnpaid) {
            queryString.append("balance_amount").append(" > 0").append(" ");
        } else if (isPaid) {
            queryString.append("balance_amount").append(" = 0").append(" ");
        } else if (isFollowup) {
            // Both sides go through DATE(), so only the calendar day is compared and a
            // follow_up_date at any time on the captured day matches. If formatting throws,
            // nothing is appended and the query has no date condition.
            try {
                String dateShown = recordTimeDateGeneral.format_date_time_dbYYYY();
                queryString.append("DATE(").append("follow_up_date").append(")").append(" = ").append("DATE(").append("'").append(dateShown).append("'").append(")");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
        return queryString.toString();
    }

    /**
     * Builds one CustomerAtServer per row, then either shows the empty message or installs a fresh
     * adapter, and finally records the row count on the tapped chip.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the list and the views as they were.
        if (cursor != null) {
            final int id = loader.getId();
            // Cleared so the list holds exactly this cursor's rows.
            customerList.clear();
            switch (id) {
                case CUSTOMER_LIST_LOADER: {
                    if (cursor.moveToFirst()) {

                        while (!cursor.isAfterLast()) {

                            int cId = cursor.getInt(0);
                            String fullName = cursor.getString(1);
                            // balance_amount goes into the unbilled amount: negative for advance,
                            // positive for unpaid, zero for paid, as createSelectionQuery splits
                            // them.
                            double balanceRs = cursor.getDouble(2);
                            String email = cursor.getString(4);
                            String mobile1 = cursor.getString(5);
                            String mobile2 = cursor.getString(6);
                            String address = cursor.getString(7);
                            //setup customer
                            CustomerAtServer customerAtServer = new CustomerAtServer();
                            customerAtServer.setName(fullName);
                            customerAtServer.setUnbilled_amount(balanceRs);
                            customerAtServer.setId(cId);
                            customerAtServer.setEmail(email);
                            customerAtServer.setMobile1(mobile1);
                            customerAtServer.setMobile2(mobile2);
                            customerAtServer.setDelivery_address(address);
                            customerList.add(customerAtServer);
                            //move to next row
                            cursor.moveToNext();
                        }

                    }
                    // With no rows the swipe layout is hidden along with the list inside it, and
                    // the empty text is shown instead.
                    if ((customerList.isEmpty())) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.empty_customer_list);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        //hides the text shown if customer list is empty
                        if (recycler_shopCustomerList == null) {
                            // Looks the list up again through the root view kept from onCreateView
                            // if the field is null.
                            recycler_shopCustomerList = rootview.findViewById(R.id.recycler_shopCustomerList);
                        }
                        tv.setVisibility(View.GONE);

                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        // A new adapter is built around customerList on every non-empty load.
                        adapter = new Recycle_shopCustomer_ListAdapter(getActivity(), customerList);

                        recycler_shopCustomerList.setAdapter(adapter);
                        adapter.setOnItemClickListener(new Recycle_shopCustomer_ListAdapter
                                .MyClickListener() {

                            @Override
                            public void onItemClick(int position, View v) {
                                // The position is checked against the adapter's current item count
                                // before getItem; the customer's local _id is sent as the
                                // "customer_data" extra.
                                if (adapter.getItemCount() > (position)) {
                                    CustomerAtServer customer = adapter.getItem(position);
                                    int shopCustomerId = customer.getId();
                                    startActivity(new Intent(getActivity(), ShopCustomerDetailActivity.class)
                                            .putExtra("customer_data", shopCustomerId));

                                }
                            }
                        });
                    }

                    // Count of all cursor rows, not of search-filtered items; seven rows give "7".
                    count = cursor.getCount() + "";

                    // filterData is null until the first chip tap, so the count appears only on a
                    // chip the user has tapped.
                    if (filterData != null) {
                        filterData.setShowName(count);
                        suggestNameAdapter.notifyDataSetChanged();
                    }
                    break;
                }

            }
        }
    }

    /**
     * Nothing to release here: rows are copied out of the cursor into customerList, and no adapter
     * holds the cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Clears whatever the menu held, then inflates the shop menu. Language, sign text, balance and
     * logout are hidden but keep their listeners; every listener returns false, so the click is
     * not reported as consumed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_shop_list, menu);
        MenuItem action_language = menu.findItem(R.id.action_language);
        MenuItem action_sign_text = menu.findItem(R.id.action_sign_text);
        MenuItem balance = menu.findItem(R.id.action_balance);
        MenuItem notificationBell = menu.findItem(R.id.action_notificationBell);
        MenuItem logout = menu.findItem(R.id.action_logout);

        action_language.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the language chooser with only the activity given; the other five
                // arguments are null.
                Utility.chooseLanguage(getActivity(), null, null, null, null, null);
                return false;
            }
        });
        action_language.setVisible(false);
        action_sign_text.setVisible(false);
        action_sign_text.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                return false;
            }
        });
        balance.setVisible(false);
        balance.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(getActivity(), ShopBalanceStatsActivity.class));
                return false;
            }
        });

        logout.setVisible(false);

        logout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Logs a "Logout" analytics event with Logout_Button_Pressed set to "yes" before
                // the dialog opens, so the event is recorded even if the user then cancels.
                Bundle params = new Bundle();
                String yes = "yes";

                // Adding parameters to the bundle.
                params.putString("Logout_Button_Pressed", yes);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

                // Logging the event.
                mFirebaseAnalytics.logEvent("Logout", params);

                showDialogLogoutOption(getActivity());

                return false;
            }
        });

        notificationBell.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
                return false;
            }
        });
    }

    /**
     * Asks whether to log out from this device or from all devices and, on OK, passes 0 or 1 to
     * Utility.showTokenExpirynDialog.
     */
    private void showDialogLogoutOption(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Set the dialog title
        builder.setTitle("Choose an option");

        // Add the choices
        final int[] selectedOption = new int[1];
        // The one-element array lets the anonymous listeners share a changing value. Item 0 is
        // pre-checked and the array starts at 0, so pressing OK without a tap means this device
        // only.
        builder.setSingleChoiceItems(new String[]{getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedOption[0] = which;
            }
        });

        // Add OK and Cancel buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Handle the OK button click event based on selected option
                if (selectedOption[0] == 0) {
                    // Logout from this device
                    Utility.showTokenExpirynDialog(getActivity(), context, 0);
                } else {
                    // Logout from all devices
                    Utility.showTokenExpirynDialog(getActivity(), context, 1);
                }

            }
        });
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton("Cancel", null); // Create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Wires the toolbar search view each time the menu is prepared: it takes action_search, or the
     * first menu item if that id is absent, and restores searchNameFor into it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem item = menu.findItem(R.id.action_search);
            if (item == null) item = menu.getItem(0);
            if (item != null) {
                searchView = (SearchView) item.getActionView();

                if (searchView == null) {
                    searchView = (SearchView) item.getActionView();
                }
                // Both change and submit store the text and push it through the current adapter's
                // filter; returning true marks the event as handled.
                SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                    public boolean onQueryTextChange(String newText) {
                        searchNameFor = newText;
                        adapter.getFilter().filter(newText);
                        return true;
                    }


                    public boolean onQueryTextSubmit(String query) {

                        searchNameFor = query;
                        adapter.getFilter().filter(query);
                        return true;
                    }
                };

                searchView.setOnQueryTextListener(queryTextListener);

                // restore the previous query, if any
                if (searchView != null) {
                    // An empty saved query clears the view; otherwise the view is expanded and the
                    // saved text set without submitting it.
                    if (TextUtils.isEmpty(searchNameFor)) {
                        searchView.setQuery("", false);
                    } else {
                        searchView.setIconified(false);

                        searchView.setQuery(searchNameFor, false);

                    }
                }


            }
        } catch (Exception e) {
            // Any exception from the lookup, the cast or the listener setup is logged, and the
            // menu is still passed to the superclass.
            Log.d("Exception", e.toString());
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the fragment is visible and is told it is no longer shown to the user, onResume is
     * called to reload the list and renew the receivers.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && !isVisibleToUser) {
            onResume();

        }

    }

    /**
     * Sets mContext before any loader is created and registers both local receivers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null) {
            mContext = getActivity();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("internet_check"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncBroadcastReceiver, syncIntentFilter);   // registering the Sync BroadcastReceiver
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Every resume reloads from the provider with the current flags; syncBroadcastReceiver and
     * setUserVisibleHint also come through here.
     */
    @Override   // reload the customer list
    public void onResume() {
        super.onResume();
        customerList.clear();
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);
        if (getActivity() != null) {
            // Removing before adding keeps a single registration, also when onResume is called directly.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncBroadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("internet_check"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncBroadcastReceiver, syncIntentFilter);
        }

    }

    /**
     * Stops both receivers while paused; onResume registers them again.
     */
    @Override
    public void onPause() {
        //unregister internet_check broadcast receiver
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncBroadcastReceiver);
        super.onPause();
    }

    /**
     * Inflates the layout, wires the views and filter chips, and installs an empty adapter so the
     * search watcher has a filter before the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {

            rootview = inflater.inflate(R.layout.fragment_sp_customer_list, container, false);
            filterList = this.rootview.findViewById(R.id.filter);
            etsearchSection = rootview.findViewById(R.id.et_searchSection);
            recycler_shopCustomerList = rootview.findViewById(R.id.recycler_shopCustomerList);
            tv = rootview.findViewById(R.id.fcl_tv_empty_list);
            RelativeLayout tv_add_shopCustomer = rootview.findViewById(R.id.tv_add_shopCustomer);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recycler_shopCustomerList.setLayoutManager(linearLayoutManager);
            adapter = new Recycle_shopCustomer_ListAdapter(getActivity(), new ArrayList<>());
            // Calendar in the US locale; this captured time is the "today" of the follow-up
            // filter.
            recordTimeDateGeneral = DateGeneral.getDateTimeFromCal(Calendar.getInstance(Locale.US));

            loadFilter();
            mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);         //pull to refresh
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);                     //set the color scheme for refresh layout
            mSwipeRefreshLayout.setOnRefreshListener(this);

            // A search view left from an earlier menu is reset to empty and collapsed.
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }

            tv_add_shopCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the add-customer screen without a transition animation; on return,
                    // onResume reloads the list.
                    startActivity(new Intent(getActivity(), AddShopCustomerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            });

        } catch (InflateException e) {
            Log.d("Exception", e.toString());
        }

        // Both onTextChanged and afterTextChanged pass the current text to the filter of whichever
        // adapter is current at that moment.
        etsearchSection.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });
        return rootview;
    }
}
