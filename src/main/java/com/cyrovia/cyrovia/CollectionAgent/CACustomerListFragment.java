/*
 * Shows the agent's customer list, read from DbContract.customer_Entry.CONTENT_URI, in a sectioned
 * ListView and lets the user sort, search and filter it. Five loader ids double as the sort modes.
 * Each id picks an ORDER BY in onCreateLoader and the adapter its cursor is swapped into in
 * onLoadFinished, and sortname records the current one. Search text, the filter bottom sheet, the
 * quick filter chips and the sort dialog all work the same way: they set fields on the fragment,
 * put the matching adapter on the list and restart the loader, and createSelectionQuery rebuilds
 * the WHERE text from those fields. Some state lives in statics outside the fragment, such as
 * Utility.lastsearch, Utility.EDIT, YouTubePlayActivity.mFilled and isUnpaid, and is read again
 * whenever the menu or the chips are rebuilt.
 */
package com.cyrovia.cyrovia.CollectionAgent;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.CableOperator.CableCustomerListBalanceAdapter;
import com.cyrovia.cyrovia.CableOperator.CableCustomerListBillDateAdapter;
import com.cyrovia.cyrovia.CableOperator.CableCustomerListHeaderAdapter;
import com.cyrovia.cyrovia.CableOperator.CableCustomerListLocalityAdapter;
import com.cyrovia.cyrovia.CableOperator.CableCustomerListPaymentModeAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.AddCustomerNewActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.FilterBottomSheetFragment;
import com.cyrovia.cyrovia.NewsPaper.CustomerListBalanceAdapter;
import com.cyrovia.cyrovia.NewsPaper.CustomerListHeaderAdapter;
import com.cyrovia.cyrovia.NewsPaper.CustomerListLocalityAdapter;
import com.cyrovia.cyrovia.NewsPaper.CustomerListPaymentModeAdapter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own loader callback, pull-to-refresh listener and filter-sheet callback.
 * Every restartLoader call passes this, and onFilterSet and onReset arrive here from
 * FilterBottomSheetFragment.
 */
public class CACustomerListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, FilterBottomSheetFragment.OnFilter {

    public static final int COL_ACTIVE_YN = 9;
    /**
     * These are column positions in the CUSTOMER_BILL_COLUMNS projection: 2 is locality, 7 is
     * last_bill_date, 11 is billing_address and 12 is last_payment_timestamp. They must move
     * whenever the projection order changes.
     */
    public static final int COL_LOCALITY = 2;
    public static final int COL_BILL_DATE = 7;
    public static final int COL_BILLING_ADDRESS = 11;
    public static final int COLUMN_PAYMENT_TIMESTAMP = 12;
    /**
     * The field is static, so every instance of this fragment shares the unpaid filter state and
     * it outlives a recreated view. loadFilter uses it to preselect the unpaid chip.
     */
    public static boolean isUnpaid = false;
    /**
     * The loader ids run from 0 to 4. Each id also names a sort mode stored in sortname and is the
     * item position in the sort dialog, so these values must stay in step with the sorting string
     * arrays.
     */
    private static final int CUSTOMER_LIST_LOADER = 0;
    private static final int CUSTOMER_LOCALITY_LOADER = 1;
    private static final int CUSTOMER_BALANCE_LOADER = 2;
    private static final int CUSTOMER_PAYMENT_MODE_LOADER = 3;
    private static final int CUSTOMER_BILL_DATE_MODE_LOADER = 4;
    /**
     * These are the bounds of the min/max range handed to the filter sheet. When the chip handler
     * computes flag, a range narrower than 0 to 100 counts as an active filter.
     */
    private final static int DEFAULT_MINIMUM_VALUE = 0;
    private final static int DEFAULT_MAXIMUM_VALUE = 100;
    /**
     * Bundle key under which the last tapped list position is kept across a recreation.
     */
    private static final String SELECTED_KEY = "selected_position";
    /**
     * Every loader uses this projection. The index constants read columns by position, so index 0
     * must stay _id and index 1 must stay full_name, because the item click reads them to open the
     * detail screen.
     */
    private static final String[] CUSTOMER_BILL_COLUMNS = {"_id",
            "full_name",
            "locality",
            "last_payment_mode",
            "balance_amount",
            "seq_no",
            "is_paid_online",
            "last_bill_date",
            "active_yn",
            "customer_delivery_charge_in_cur",
            "status_date",
            "billing_address",
            "last_payment_timestamp"
    };
    private static final int COL_CUSTOMER_ID = 0;
    private static final int COL_FULL_NAME = 1;
    public static String extra_tag = "EXTRA_CUSTOMER_ID";
    /**
     * While the fragment is resumed, this receiver listens for the local broadcast action
     * customer_status and reloads the locality-sorted query. It keeps the current search text when
     * a search is active.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            // A broadcast without an action is dropped here, which also keeps equals below from
            // being called on null.
            if (intent.getAction() != null)
                action = intent.getAction();
            else
                return;
            if (action
                    .equals("customer_status")) {
                // The bundle field is replaced only while searching; otherwise the bundle built in
                // onActivityResult is passed on as it is.
                if (searchFlag) {
                    bundle = new Bundle();
                    bundle.putString("searchName", Utility.lastsearch);
                }
                LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CACustomerListFragment.this);
            }
        }
    };
    /**
     * Row count of the last delivered cursor, held as text, which is shown on the most recently
     * tapped filter chip.
     */
    private String count;
    /**
     * Four of the five list adapters are typed as SectionCursorAdapter, so the role-specific
     * classes chosen in onCreateView can share these fields.
     */
    private SectionCursorAdapter mCustomerListHeaderAdapter;
    private SectionCursorAdapter mCustomerListLocalityAdapter;
    private SectionCursorAdapter mCustomerListBalanceAdapter;
    private SectionCursorAdapter mCustomerListPaymentModeAdapter;
    /**
     * This adapter is created for every role and is used whenever the list is sorted by last bill
     * date.
     */
    private CableCustomerListBillDateAdapter mCableCustomerListBillDateModeAdapter;
    /**
     * Filter state is copied in from the filter sheet or set by the chips. createSelectionQuery
     * turns these flags into WHERE clauses.
     */
    private boolean isPaid;
    private boolean isAdvance;
    private boolean isOnline;
    private boolean isOffline;
    private boolean isActive;
    private boolean isInActive;
    private FilterData filterData;
    /**
     * These flags are true when the due-date range is exactly today or exactly tomorrow.
     * loadFilter uses them to preselect the due chips.
     */
    private boolean isExpiryToday = false;
    private boolean isExpiryTomorrow = false;
    private RelativeLayout filterSelectedView;
    private ImageView closeButton;
    private TextView fiterSelected;
    /**
     * Together with startDate and endDate, isDueDate limits last_bill_date to an inclusive range
     * of date strings.
     */
    private boolean isDueDate;
    private String startDate, endDate;
    /**
     * Only the today's-follow-up chip sets this flag. onFilterSet never reads it, so it stays as
     * the chip left it.
     */
    private boolean isFollowUp;
    /**
     * These follow-up filters come from the filter sheet. createSelectionQuery applies at most one
     * of them, checked after the balance filters.
     */
    private boolean isFollowToday, isFollowTomorrow, isFollowThisMonth, isNoFollowup, isFollowCustom;
    private String isFollowCustomDate;
    /**
     * Assigned in onActivityCreated. The add button and the logout analytics event read it only
     * from click handlers, after that has run.
     */
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mUserListView;
    /**
     * Holds the current sort mode, which is one of the loader ids. It starts on locality to match
     * the adapter set in onCreateView and the loader restarted in onResume.
     */
    private int sortname = CUSTOMER_LOCALITY_LOADER;
    private SearchView searchView;
    /**
     * True while non-empty search text is applied. It adds the search clause in
     * createSelectionQuery and selects the not-found message in updateEmptyView.
     */
    private boolean searchFlag = false;
    /**
     * Set when a filter from the sheet is applied. Its only use is choosing the empty-list
     * message.
     */
    private boolean filterFlag = false;
    /**
     * Raw typed text, kept before quotes are replaced. It feeds the not-found message and restores
     * the SearchView when the menu is prepared again.
     */
    private String searchNameFor = null;
    /**
     * Fragment-level loader arguments. onActivityResult fills them, onReset clears them, and the
     * receiver and onFilterSet pass them on.
     */
    private Bundle bundle = new Bundle();
    private int minValue = DEFAULT_MINIMUM_VALUE;
    private int maxValue = DEFAULT_MAXIMUM_VALUE;
    /**
     * Selected localities. An empty list means no locality filter. onFilterSet and
     * onActivityResult replace the list with the one from the incoming bundle.
     */
    private ArrayList<String> AreaList = new ArrayList<>();
    /**
     * Position of the selected search-field chip. 0 searches all fields, 1 to 3 match name, mobile
     * and customer code exactly, and 4 to 7 match hardware_detail columns.
     */
    private int searchItemValue;
    // Declaring root view variable
    private View rootview;
    // Button to add Customer
    private RelativeLayout tv_add_customerNewsPaper;
    /**
     * Last tapped position. onSaveInstanceState stores it only after a row has actually been
     * tapped.
     */
    private int mPosition = ListView.INVALID_POSITION;

    private RecyclerView filterList;


    // search List for serach item suggestion
    private RecyclerView search_list;

    // adapter Filter Adapter to search data
    private FilterAdapter searchAdapter;

    // suggestNameAdapter Filter Adapter to show suggest name for Filetr
    private FilterAdapter suggestNameAdapter;


    /**
     * Registers for options-menu callbacks. Without this, onCreateOptionsMenu and
     * onPrepareOptionsMenu would not run, and the SearchView is wired in those methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the list screen and its listeners only. The rows arrive later, through the loader
     * restarted in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in a field. A view from an earlier call is therefore detached from
        // its old parent before a new one is inflated in its place.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }
        try {
            // Inflated without attaching to the container, because the fragment manager adds the
            // returned view itself.
            rootview = inflater.inflate(R.layout.fragment_agent_customer_list,
                    container, false);
        } catch (InflateException e) {
            Log.d("Exception", e.toString());
        }
        // Reference of add customer button
        tv_add_customerNewsPaper = rootview.findViewById(R.id.tv_add_customerNewsPaper);

        // Reference of SwipeRefreshLayout
        mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color
        // resource ids
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull on the list calls onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);


        // Cable and ISP roles get the cable adapter classes, and all other roles get the newspaper
        // ones. Only the newspaper constructors take the extra true argument.
        if(SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()){
            mCustomerListHeaderAdapter = new CableCustomerListHeaderAdapter(getActivity(), null);
            mCustomerListLocalityAdapter = new CableCustomerListLocalityAdapter(getActivity(), null);
            mCustomerListBalanceAdapter = new CableCustomerListBalanceAdapter(getActivity(), null);
            mCustomerListPaymentModeAdapter = new CableCustomerListPaymentModeAdapter(getActivity(), null);
        }
        else{
            mCustomerListHeaderAdapter = new CustomerListHeaderAdapter(getActivity(), null, true);
            mCustomerListLocalityAdapter = new CustomerListLocalityAdapter(getActivity(), null, true);
            mCustomerListBalanceAdapter = new CustomerListBalanceAdapter(getActivity(), null, true);
            mCustomerListPaymentModeAdapter = new CustomerListPaymentModeAdapter(getActivity(), null, true);
        }
        // The bill-date adapter has a single class used for every role.
        mCableCustomerListBillDateModeAdapter = new CableCustomerListBillDateAdapter(getActivity(), null);
        mUserListView = rootview.findViewById(R.id.lv_user);
        // The list shows this view whenever its adapter reports no rows, and updateEmptyView sets
        // its text.
        View emptyView = rootview.findViewById(R.id.fcl_tv_empty_list);
        mUserListView.setEmptyView(emptyView);
        // The list starts on the locality adapter, matching the initial sortname.
        mUserListView.setAdapter(mCustomerListLocalityAdapter);

        tv_add_customerNewsPaper.setOnClickListener(view -> {

            // A stored limit of 0 means no limit was saved, so the default limit is used instead.
            // For example, with a limit of 50 and 50 customers, 50 < 50 is false and the premium
            // prompt shows instead of the add screen.
            int count= Utility.getCustomerCount();
            int maxCount=SharedPreferencesManager.getSharedInt(getActivity(),SharedPreferencesManager.KEY_CUSTOMER_LIMIT,0);
            if(maxCount==0){
                maxCount=Utility.getDefaultCustomerLimit(getActivity());
            }
            if(count<maxCount)
                startActivity(new Intent(mContext, AddCustomerNewActivity.class));
            else
                Utility.showPremiumFeature(getActivity(),true);
        });

        // Maps the tapped row to a cursor position through whichever adapter is on the list. Every
        // SectionCursorAdapter branch calls the same method; the bill-date adapter needs its own
        // cast because it is stored under its concrete class.
        mUserListView.setOnItemClickListener((parent, view, position, id) -> {
            int pos = 0;
            // CursorAdapter returns a cursor at the correct position for
            // getItem(), or null
            // if it cannot seek to that position.
            if (sortname == CUSTOMER_LIST_LOADER)
                pos = ((SectionCursorAdapter) parent.getAdapter()).getCursorPositionWithoutSections(
                        position);
            else if (sortname == CUSTOMER_LOCALITY_LOADER)
                pos = ((SectionCursorAdapter) parent.getAdapter()).getCursorPositionWithoutSections(
                        position);
            else if (sortname == CUSTOMER_BALANCE_LOADER)
                pos = ((SectionCursorAdapter) parent.getAdapter()).getCursorPositionWithoutSections(
                        position);
            else if (sortname == CUSTOMER_PAYMENT_MODE_LOADER)
                pos = ((SectionCursorAdapter) parent.getAdapter()).getCursorPositionWithoutSections(
                        position);
            else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER)
                pos = ((CableCustomerListBillDateAdapter) parent.getAdapter()).getCursorPositionWithoutSections(
                        position);
            // When the adapter reports -99 for a row, the row opens nothing and mPosition stays
            // unchanged.
            if (pos != -99) {
                // Columns 0 and 1 of the returned cursor are _id and full_name from the
                // projection. They are passed to the detail screen as the customer id and name.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class)
                            .putExtra(
                                    Utility.CUSTOMER_EXTRA_TAG,
                                    cursor.getInt(COL_CUSTOMER_ID))
                            .putExtra(
                                    "customer_name",
                                    cursor.getString(COL_FULL_NAME));
                    startActivity(intent);
                }
                mPosition = position;
            }
        });

        if (savedInstanceState != null
                && savedInstanceState.containsKey(SELECTED_KEY)) {
            // Restores the position stored by onSaveInstanceState so a later save keeps it.
            mPosition = savedInstanceState.getInt(SELECTED_KEY);
        }
        filterList = rootview.findViewById(R.id.filter);
        search_list = rootview.findViewById(R.id.search_list);

        filterSelectedView = rootview.findViewById(R.id.filterSelectedView);
        TextView moreSearchFilter = rootview.findViewById(R.id.moreSearchFilter);
        fiterSelected = rootview.findViewById(R.id.fiterSelected);

        // Tapping the more link opens the grid of search-field chips and hides the selected-field
        // label until a field is chosen.
        moreSearchFilter.setOnClickListener(view -> {
            search_list.setVisibility(View.VISIBLE);
            filterSelectedView.setVisibility(View.GONE);
        });

        // The chips are built here, and again after a reset or when the search is closed. Each
        // build starts from the current filter fields.
        loadFilter();

        return rootview;
    }

    // Load filter items
    private void loadFilter() {
        // Only role 9 gets the chip rows. For every other role the filter row is hidden and no
        // chip listeners are set.
        if (SharedPreferencesManager.getRole().equals("9")) {
            filterList.setVisibility(View.VISIBLE);

            filterList.setHasFixedSize(true);
            LinearLayoutManager filterListmanager = new LinearLayoutManager(getActivity());
            filterListmanager.setOrientation(LinearLayoutManager.HORIZONTAL);

            filterList.setLayoutManager(filterListmanager);

            search_list.setHasFixedSize(true);
            // Search-field chips are laid out three per row.
            GridLayoutManager searchListmanager = new GridLayoutManager(getActivity(), 3);

            search_list.setLayoutManager(searchListmanager);

            //Add Search Filter List Data();
            final List<FilterData> searchlistData = new ArrayList<>();
            // All is the only search field selected at the start.
            searchlistData.add(new FilterData(getString(R.string.all), true));
            searchlistData.add(new FilterData(getString(R.string.name), false));
            searchlistData.add(new FilterData(getString(R.string.mobNo), false));
            searchlistData.add(new FilterData(getString(R.string.cusCode), false));
            if (SharedPreferencesManager.getParentRole().equals("5")) {
                searchlistData.add(new FilterData(getString(R.string.setup_box_name), false));
                searchlistData.add(new FilterData(getString(R.string.setup_box_number), false));
                searchlistData.add(new FilterData(getString(R.string.card_number), false));
                searchlistData.add(new FilterData(getString(R.string.membership_number), false));
            } else if (SharedPreferencesManager.getParentRole().equals("11")) {
                searchlistData.add(new FilterData(getString(R.string.router_no), false));
                searchlistData.add(new FilterData(getString(R.string.iPNo), false));
                searchlistData.add(new FilterData(getString(R.string.mACNo), false));
                searchlistData.add(new FilterData(getString(R.string.membership_number), false));
            }

            //Add Item Filter List Data();
            final List<FilterData> listData = new ArrayList<>();
            // Parent roles other than 3, 6, 7, 8 and 16 get the due-today and due-tomorrow chips.
            // Roles 6, 7 and 8 get a today-delivery chip bound to Utility.EDIT instead. Roles 3
            // and 16 get neither.
            if (!SharedPreferencesManager.getParentRole().equalsIgnoreCase("3") && !SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") && !SharedPreferencesManager.getParentRole().equalsIgnoreCase("7") && !SharedPreferencesManager.getParentRole().equalsIgnoreCase("8") && !SharedPreferencesManager.getParentRole().equalsIgnoreCase("16")) {
                listData.add(new FilterData(getString(R.string.dueToday), isExpiryToday));
                listData.add(new FilterData(getString(R.string.dueTomorrow), isExpiryTomorrow));
            } else if (SharedPreferencesManager.getParentRole().equals("6") || SharedPreferencesManager.getParentRole().equals("7") || SharedPreferencesManager.getParentRole().equals("8")) {
                listData.add(new FilterData(getString(R.string.todayDelivery), Utility.EDIT));
            }

            // Chip selection starts from the current fields, so rebuilding the chips keeps
            // whatever filter is already applied.
            listData.add(new FilterData(getString(R.string.unpaid), isUnpaid));
            listData.add(new FilterData(getString(R.string.todaysFollowUp), isFollowUp));
            listData.add(new FilterData(getString(R.string.paid), isPaid));
            listData.add(new FilterData(getString(R.string.advance), isAdvance));

            suggestNameAdapter = new FilterAdapter(listData, false);
            filterList.setAdapter(suggestNameAdapter);

            searchAdapter = new FilterAdapter(searchlistData, true);
            search_list.setAdapter(searchAdapter);

            // Tapping a search-field chip makes it the only selected field, and tapping the
            // selected one again falls back to All. Either way the typed query is cleared and the
            // list reloads without a search clause; the chosen field applies to the next text
            // typed. searchView and closeButton are assigned only in onPrepareOptionsMenu, so this
            // handler needs the menu to have been prepared.
            searchAdapter.SetOnItemClickListener((view, position) -> {
                // This local bundle shadows the field and carries an empty search name to the
                // loader.
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                FilterData data = searchlistData.get(position);
                if (data.isIsflag()) {
                    data.setIsflag(false);
                    // The All chip is found by its label, so its name must equal R.string.all.
                    for (int i = 0; i < searchlistData.size(); i++) {
                        if (searchlistData.get(i).getName().equals(getString(R.string.all))) {
                            searchlistData.get(i).setIsflag(true);
                            filterSelectedView.setVisibility(View.VISIBLE);
                            fiterSelected.setText(getString(R.string.all));
                            search_list.setVisibility(View.GONE);
                            break;
                        }
                    }
                    if (getActivity() != null) {
                        // Start the loader to refresh data

                        if (sortname == CUSTOMER_LIST_LOADER) {
                            mUserListView.setAdapter(mCustomerListHeaderAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle, this);
                        } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                            mUserListView.setAdapter(mCustomerListLocalityAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
                        } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                            mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, bundle, this);
                        } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                            mUserListView.setAdapter(mCustomerListBalanceAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, this);
                        } else {
                            mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, this);
                        }
                    }
                    // A value of 0 makes createSelectionQuery use the wide LIKE search across all
                    // fields.
                    searchItemValue = 0;
                } else {
                    for (int i = 0; i < searchlistData.size(); i++) {
                        searchlistData.get(i).setIsflag(false);
                    }
                    data.setIsflag(true);
                    filterSelectedView.setVisibility(View.VISIBLE);
                    fiterSelected.setText(data.getName());
                    search_list.setVisibility(View.GONE);
                    // The chip's list position is stored directly as the field code. For example,
                    // position 2 (mobile number) gives an exact match on mobile1.
                    searchItemValue = position;
                }
                // The flag is cleared before the restart below, so that reload carries no search
                // clause until new text is typed.
                searchFlag = false;
                searchView.setQuery("", false);
                closeButton.setVisibility(View.VISIBLE);

                if (getActivity() != null) {
                    if (sortname == CUSTOMER_LIST_LOADER) {
                        mUserListView.setAdapter(mCustomerListHeaderAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle, this);
                    } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                        mUserListView.setAdapter(mCustomerListLocalityAdapter);
                        LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
                    } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                        mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, bundle, this);
                    } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                        mUserListView.setAdapter(mCustomerListBalanceAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, this);
                    } else {
                        mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, this);
                    }
                }
                searchAdapter.notifyDataSetChanged();
            });

            // Tapping a filter chip toggles one quick filter. The balance, due and follow-up chips
            // exclude each other, while the today-delivery chip toggles Utility.EDIT on its own.
            // The result is packed under the same keys the filter sheet sends and applied through
            // onFilterSet.
            suggestNameAdapter.SetOnItemClickListener((view, position) -> {

                Bundle bundle1 = new Bundle();
                // Kept in the field so that onLoadFinished can later put the new row count on this
                // chip.
                filterData = listData.get(position);
                if (listData.get(position).isIsflag()) {
                    listData.get(position).setIsflag(false);

                    // Deselecting a chip clears only the state that belongs to it; all other
                    // filters stay as they are.
                    if (filterData.getName().equals(getString(R.string.dueToday)) || filterData.getName().equals(getString(R.string.dueTomorrow))) {
                        startDate = "";
                        endDate = "";
                        isDueDate = false;
                    } else if (filterData.getName().equals(getString(R.string.unpaid))) {
                        isUnpaid = false;
                    } else if (filterData.getName().equals(getString(R.string.paid))) {
                        isPaid = false;
                    } else if (filterData.getName().equals(getString(R.string.advance))) {
                        isAdvance = false;
                    } else if (filterData.getName().equals(getString(R.string.todayDelivery))) {
                        // Today-delivery changes no query field. The adapters are refreshed so
                        // their rows rebind with the new Utility.EDIT value.
                        Utility.EDIT = false;
                        if (mCustomerListHeaderAdapter != null)
                            mCustomerListHeaderAdapter.notifyDataSetChanged();
                        if (mCustomerListLocalityAdapter != null)
                            mCustomerListLocalityAdapter.notifyDataSetChanged();
                        if (mCustomerListBalanceAdapter != null)
                            mCustomerListBalanceAdapter.notifyDataSetChanged();
                        if (mCustomerListPaymentModeAdapter != null)
                            mCustomerListPaymentModeAdapter.notifyDataSetChanged();
                        if (mCableCustomerListBillDateModeAdapter != null)
                            mCableCustomerListBillDateModeAdapter.notifyDataSetChanged();
                    } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                        isFollowUp = false;
                    }
                } else {
                    // Selecting a due chip sets a one-day range, for example from today to today.
                    // It also clears the balance and follow-up flags, so only one of these chips
                    // is active at a time.
                    if (filterData.getName().equals(getString(R.string.dueToday))) {
                        startDate = Utility.getTodayDate();
                        endDate = Utility.getTodayDate();
                        isDueDate = true;
                        isPaid = false;
                        isUnpaid = false;
                        isAdvance = false;
                        isFollowUp = false;
                    } else if (filterData.getName().equals(getString(R.string.dueTomorrow))) {
                        startDate = Utility.getTomorrowDate();
                        endDate = Utility.getTomorrowDate();
                        isDueDate = true;
                        isPaid = false;
                        isUnpaid = false;
                        isAdvance = false;
                        isFollowUp = false;
                    } else if (filterData.getName().equals(getString(R.string.unpaid))) {
                        isDueDate = false;
                        startDate = "";
                        endDate = "";
                        isPaid = false;
                        isUnpaid = true;
                        isAdvance = false;
                        isFollowUp = false;
                    } else if (filterData.getName().equals(getString(R.string.paid))) {
                        isDueDate = false;
                        startDate = "";
                        endDate = "";
                        isPaid = true;
                        isUnpaid = false;
                        isAdvance = false;
                        isFollowUp = false;
                    } else if (filterData.getName().equals(getString(R.string.advance))) {
                        isDueDate = false;
                        isPaid = false;
                        isAdvance = true;
                        startDate = "";
                        endDate = "";
                        isUnpaid = false;
                        isFollowUp = false;
                    } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                        isDueDate = false;
                        isPaid = false;
                        isAdvance = false;
                        startDate = "";
                        endDate = "";
                        isUnpaid = false;
                        isFollowUp = true;
                    }
                    // Picking any chip other than today-delivery clears the other chips. The
                    // delivery chip keeps its Utility.EDIT state.
                    if (filterData.getName().equals(getString(R.string.todayDelivery))) {
                        Utility.EDIT = true;
                        if (mCustomerListHeaderAdapter != null)
                            mCustomerListHeaderAdapter.notifyDataSetChanged();
                        if (mCustomerListLocalityAdapter != null)
                            mCustomerListLocalityAdapter.notifyDataSetChanged();
                        if (mCustomerListBalanceAdapter != null)
                            mCustomerListBalanceAdapter.notifyDataSetChanged();
                        if (mCustomerListPaymentModeAdapter != null)
                            mCustomerListPaymentModeAdapter.notifyDataSetChanged();
                        if (mCableCustomerListBillDateModeAdapter != null)
                            mCableCustomerListBillDateModeAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getName().equals(getString(R.string.todayDelivery))) {
                                listData.get(i).setIsflag(Utility.EDIT);
                            } else {
                                listData.get(i).setIsflag(false);

                            }
                        }
                    }

                    // The tapped chip is marked last, after the loop above has cleared it.
                    listData.get(position).setIsflag(true);
                }
                // flag 1 marks the filter as active when any area, a range narrowed from 0 to 100
                // or any boolean filter is set. For example, only isPaid set gives flag 1. With
                // nothing set, flag is absent; getInt reads that as 0 and onFilterSet treats it as
                // a full reset. isFollowUp is not part of this test.
                if (AreaList == null || (!AreaList.isEmpty()) || minValue > 0 || maxValue < 100 || isPaid || isUnpaid || isAdvance || isOnline || isOffline || isActive || isInActive || isDueDate || isFollowToday || isFollowTomorrow || isFollowThisMonth || isFollowCustom || isNoFollowup)
                    bundle1.putInt("flag", 1);

                // Values the chips do not own are passed back unchanged, so onFilterSet does not
                // wipe filters that were set in the sheet.
                bundle1.putBoolean("isPaid", isPaid);
                bundle1.putBoolean("isUnpaid", isUnpaid);
                bundle1.putBoolean("isAdvance", isAdvance);
                bundle1.putBoolean("isDueDate", isDueDate);
                bundle1.putString("startDate", startDate);
                bundle1.putString("endDate", endDate);
                bundle1.putStringArrayList("AreaList", AreaList);
                bundle1.putBoolean("resetButtonClicked", false);
                bundle1.putInt("min", minValue);
                bundle1.putInt("max", maxValue);
                bundle1.putBoolean("isOnline", isOnline);
                bundle1.putBoolean("isOffline", isOffline);
                bundle1.putBoolean("isActive", isActive);
                bundle1.putBoolean("isInActive", isInActive);
                bundle1.putBoolean("isFollowToday", isFollowToday);
                bundle1.putBoolean("isFollowTomorrow", isFollowTomorrow);
                bundle1.putBoolean("isFollowThisMonth", isFollowThisMonth);
                bundle1.putBoolean("isFollowCustom", isFollowCustom);
                bundle1.putString("isFollowCustomDate", isFollowCustomDate);
                bundle1.putBoolean("isNoFollowup", isNoFollowup);
                bundle1.putBoolean("resetButtonClicked", false);
                // Passing false skips loadFilter, so the current chip lists and their selection
                // stay in place.
                onFilterSet(bundle1, false);

                // At this point count still holds the previous load's total. onLoadFinished
                // overwrites it on the chip once the restarted loader delivers.
                filterData.setShowName(count);
                suggestNameAdapter.notifyDataSetChanged();
                if (mCustomerListHeaderAdapter != null)
                    mCustomerListHeaderAdapter.notifyDataSetChanged();
                if (mCustomerListLocalityAdapter != null)
                    mCustomerListLocalityAdapter.notifyDataSetChanged();
                if (mCustomerListBalanceAdapter != null)
                    mCustomerListBalanceAdapter.notifyDataSetChanged();
                if (mCustomerListPaymentModeAdapter != null)
                    mCustomerListPaymentModeAdapter.notifyDataSetChanged();
                if (mCableCustomerListBillDateModeAdapter != null)
                    mCableCustomerListBillDateModeAdapter.notifyDataSetChanged();
            });


        } else {
            filterList.setVisibility(View.GONE);
        }
    }

    /**
     * mContext is set here, so it is still null while onCreateView runs. The add button reads it
     * only when clicked.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When tables are loaded the selected item will be centered. Only
        // do this when the list position has changed.
        if (mPosition != ListView.INVALID_POSITION) {
            outState.putInt(SELECTED_KEY, mPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The ORDER BY comes from the loader id and the WHERE clause from the fragment's fields, so
     * callers must update those fields before calling restartLoader. For example, id 2 sorts by
     * balance_amount DESC. No selection arguments are used; every value is written into the
     * selection text.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String sortOrder;
        if (id == CUSTOMER_LIST_LOADER) {
            sortOrder = "LOWER(full_name) ASC";

            //selection is done with createSelectionQuery()
        } else if (id == CUSTOMER_LOCALITY_LOADER) {

            //LOWER makes grouping case-insensitive, so the same locality typed
            // in different cases is not shown as separate towns
            sortOrder = "LOWER(trim(locality))  , seq_no ASC";

        } else if (id == CUSTOMER_BILL_DATE_MODE_LOADER) {
            sortOrder = "last_bill_date DESC";

        } else if (id == CUSTOMER_BALANCE_LOADER) {
            sortOrder = "balance_amount DESC";

        } else
            sortOrder = "LOWER(trim(last_payment_mode))  , balance_amount DESC";

        String selectionQuery = createSelectionQuery();

        // Queries the customer content URI with the shared projection, so column positions are the
        // same for every sort.
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI,
                CUSTOMER_BILL_COLUMNS, selectionQuery, null, sortOrder);
    }

    /**
     * Builds the WHERE text by appending AND clauses to an activity condition. For example,
     * isInActive, areas North and O'Hara and isUnpaid give: active_yn =  0 AND locality IN
     * ('North','O''Hara') AND balance_amount > 0.
     */
    private String createSelectionQuery() {

        StringBuilder selectionQuery = new StringBuilder();

        // Active and inactive exclude each other, and with neither set both values pass. The
        // string therefore always starts with a condition that later clauses can join with AND.
        if (isActive)
            selectionQuery.append("active_yn =  1");
        else if (isInActive)
            selectionQuery.append("active_yn =  0");
        else
            selectionQuery.append("active_yn IN  (0,1)");

        if (!AreaList.isEmpty()) {
            StringBuilder areaList = new StringBuilder("(");
            for (String area : AreaList) {
                // quotes inside a locality name are doubled for SQL
                areaList.append("'").append(area.replace("'", "''")).append("',");
            }
            // The loop leaves a trailing comma, which is swapped for the closing parenthesis. The
            // isEmpty check above guarantees at least one comma exists.
            areaList.setCharAt(areaList.lastIndexOf(","), ')');
            selectionQuery.append(" AND locality IN ").append(areaList);
        }

        // The balance and follow-up filters share one chain, so only the first true flag applies.
        // The order is advance, unpaid, paid, follow-up today, tomorrow, this month, custom date,
        // then no follow-up.
        if (isAdvance)
            selectionQuery.append(" AND balance_amount < 0 ");
        else if (isUnpaid)
            selectionQuery.append(" AND balance_amount > 0 ");
        else if (isPaid)
            selectionQuery.append(" AND balance_amount = 0 ");
        else if (isFollowUp || isFollowToday) {
            // Uses today's date in the database format. If formatting throws, the clause is left
            // out and the query is not narrowed by follow-up date.
            try {
                Calendar myTime = Calendar.getInstance(Locale.US);
                String todaysDate = DateGeneral.getDateTimeFromCal(myTime).format_date_time_dbYYYY();
                selectionQuery.append(" AND DATE(follow_up_date) = DATE('").append(todaysDate).append("')");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowTomorrow) {
            try {
                Calendar myTime = Calendar.getInstance(Locale.US);
                String yourDATE = DateGeneral.getDateTimeFromCal(myTime).format_date_time_dbYYYY();
                // Today's date is formatted, parsed back into a DateGeneral and moved forward one
                // day to get tomorrow's date.
                DateGeneral Date = DateGeneral.getDateFromDbDateTime(yourDATE);

                String SINGLEDATE = DateGeneral.get_next_date_from_DateGeneral(Date);

                selectionQuery.append(" AND DATE(follow_up_date) = DATE('").append(SINGLEDATE).append("')");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowThisMonth) {
            try {
                // The first and last day of the current month bound the range, and both ends are
                // included.
                String startDate = (new DateGeneral().setFirstDayOfMonth()).format_date_time_dbYYYY();
                String endDate = (new DateGeneral().setLastDayOfMonth()).format_date_time_dbYYYY();
                selectionQuery.append(" AND DATE(")
                        .append("follow_up_date")
                        .append(") >= DATE('").append(startDate).append("')")
                        .append(" AND DATE(")
                        .append("follow_up_date")
                        .append(")")
                        .append(" <= DATE('").append(endDate).append("')");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowCustom) {
            // isFollowCustomDate is written into the text exactly as the filter sheet supplied it.
            selectionQuery.append(" AND DATE(").append("follow_up_date").append(") = DATE('").append(isFollowCustomDate).append("')");

        }else if(isNoFollowup){
            // Matches customers whose follow-up date is null or an empty string.
            selectionQuery.append(" AND (follow_up_date is null or follow_up_date = '')");
        }
        // The online/offline filter is independent of the chain above and combines with it.
        if (isOnline) {
            selectionQuery.append(" AND is_paid_online = 1 ");
        } else if (isOffline) {
            selectionQuery.append(" AND is_paid_online = 0 ");
        }

        // This is a plain string comparison, inclusive at both ends, so last_bill_date and the two
        // bounds need the same sortable format. A due-today chip gives the same date for both
        // bounds.
        if (isDueDate) {
            selectionQuery.append(" AND last_bill_date >= '")
                    .append(startDate).append("' AND last_bill_date <= '")
                    .append(endDate).append("'");
        }


        // A specific field chip compares the lowercased search text for exact equality. Any other
        // value, including 0, ORs LIKE substring tests over the customer columns and a
        // hardware_detail subquery. Utility.lastsearch is the text after the query listeners have
        // replaced its quotes.
        if (searchFlag) {
            if (searchItemValue == 1)
                selectionQuery.append(" AND ( lower(").append("full_name").append(") = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else if (searchItemValue == 2)
                selectionQuery.append(" AND ( lower(").append("mobile1").append(") = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else if (searchItemValue == 3)
                selectionQuery.append(" AND ( lower(").append("customer_code").append(") = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else if (searchItemValue == 4)
                selectionQuery.append(" AND ").append("_id").append(" IN (SELECT  c_id FROM hardware_detail WHERE lower(stb_name) = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else if (searchItemValue == 5)
                selectionQuery.append(" AND ").append("_id").append(" IN (SELECT  c_id FROM hardware_detail WHERE lower(stb_no) = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else if (searchItemValue == 6)
                selectionQuery.append(" AND ").append("_id").append(" IN (SELECT  c_id FROM hardware_detail WHERE lower(card_no) = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else if (searchItemValue == 7)
                selectionQuery.append(" AND ").append("_id").append(" IN (SELECT  c_id FROM hardware_detail WHERE lower(membership_no) = '").append((Utility.lastsearch).toLowerCase()).append("')");
            else
                selectionQuery.append(" AND ( lower(").append("full_name").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(").append("mobile1").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(").append("mobile2").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(").append("seq_no").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(").append("customer_code").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(").append("billing_address").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(").append("bill_name").append(") LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR ").append("_id").append(" IN (SELECT  c_id FROM hardware_detail WHERE lower(stb_no) LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(stb_name) LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(membership_no) LIKE '%").append(Utility.lastsearch).append("%'")
                        .append(" OR lower(card_no) LIKE '%").append(Utility.lastsearch).append("%')").append(")");
        }
        return selectionQuery.toString();

    }

    /**
     * Hands the new cursor to the adapter that belongs to the loader id, then refreshes the
     * empty-list text and the chip count. A null cursor changes nothing.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (data != null) {
            if (id == CUSTOMER_LIST_LOADER) {
                // swapCursor leaves the old cursor open, because the loader owns it and closes it.
                mCustomerListHeaderAdapter.swapCursor(data);
                mUserListView.setFastScrollEnabled(true);
            } else if (id == CUSTOMER_LOCALITY_LOADER) {
                mCustomerListLocalityAdapter.swapCursor(data);
                mUserListView.setFastScrollEnabled(true);
            } else if (id == CUSTOMER_BALANCE_LOADER) {
                mCustomerListBalanceAdapter.swapCursor(data);
                mUserListView.setFastScrollEnabled(true);
            } else if (id == CUSTOMER_BILL_DATE_MODE_LOADER) {
                mCableCustomerListBillDateModeAdapter.swapCursor(data);
                mUserListView.setFastScrollEnabled(true);
            } else {
                mCustomerListPaymentModeAdapter.swapCursor(data);
                mUserListView.setFastScrollEnabled(true);
            }
            // Runs after the swap, so the adapter count it checks is the new one.
            updateEmptyView();

            // Any non-empty result marks the new-user guide flag.
            if (data.getCount() > 0) {
                SharedPreferencesManager.setSharedBooleanGuide(SharedPreferencesManager.KEY_IS_NEW_USER_GUIDE, true);
            }
            // For example, 12 rows give the label 12 on whichever filter chip was tapped last.
            count = "" + data.getCount();
            if (filterData != null) {
                filterData.setShowName(count);
                suggestNameAdapter.notifyDataSetChanged();
            }


        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    // Show empty view according to search and filter
    private void updateEmptyView() {
        try {
            // Text is set only when the list is empty, and search text takes precedence over a
            // filter. For example, a search for abc with no hits shows the notFound string
            // followed by ' abc '. Otherwise the out-of-range message or the default empty-list
            // message is shown.
            if (mUserListView.getAdapter() != null && mUserListView.getAdapter().getCount() == 0) {
                if (getView() != null) {
                    TextView tv = getView().findViewById(R.id.fcl_tv_empty_list);
                    if (tv != null) {
                        if (searchFlag)
                            tv.setText(getResources().getString(R.string.notFound) + " ' " + searchNameFor + " ' ");
                        else if (filterFlag)
                            tv.setText(R.string.not_in_range);
                        else
                            tv.setText(R.string.empty_customer_list);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so status broadcasts reload the list only while
        // the fragment is resumed.
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every menu item is wired each time the menu is prepared, which happens again after each
        // invalidateOptionsMenu call. Any exception is logged, and items wired before it keep
        // their listeners.
        try {
            MenuItem searchItemMenu = menu.findItem(R.id.action_search);
            MenuItem sort_item = menu.findItem(R.id.action_sort);
            MenuItem logout = menu.findItem(R.id.action_logout);
            MenuItem language = menu.findItem(R.id.action_language);
            MenuItem notification = menu.findItem(R.id.action_notification);
            MenuItem complaint = menu.findItem(R.id.action_complaints);
            // Shows the filled filter icon while a filter is active. The item is taken by position
            // 2, so this depends on the item order in the menu resource.
            if (YouTubePlayActivity.mFilled == 1 && getActivity() != null) {
                menu.getItem(2).setIcon(
                        ContextCompat.getDrawable(getActivity(), R.drawable.filter_fill));
            }
            if (complaint != null)
                complaint.setVisible(false);
            if (complaint != null)
                complaint.setOnMenuItemClickListener(menuItem -> {
                    startActivity(new Intent(getActivity(), CACompliantActivity.class));
                    return false;
                });
            if (language != null)
                language.setOnMenuItemClickListener(menuItem -> {
                    Utility.chooseLanguage(getActivity(), null, null, null,
                            null, null);

                    return false;
                });
            if (sort_item != null)
                sort_item.setOnMenuItemClickListener(menuItem -> {
                    showAlertDialog();
                    return true;
                });
            if (logout != null) {
                logout.setOnMenuItemClickListener(menuItem -> {

                    // The Logout analytics event is logged before the user chooses how to log out,
                    // so it is sent even if the dialog is cancelled.
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("Logout_Button_Pressed", "yes");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    mFirebaseAnalytics.logEvent("Logout", bundle1);

                    showDialogLogoutOption(getActivity());
                    return true;
                });
            }

            if (notification != null) {
                notification.setOnMenuItemClickListener(menuItem -> {
                    startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
                    return true;
                });
            }
            if (searchItemMenu != null) {
                // searchView and closeButton are assigned here, and the search-chip handler in
                // loadFilter uses them as well.
                searchView = (SearchView) searchItemMenu.getActionView();
                closeButton = searchView.findViewById(R.id.search_close_btn);
                // Closing the search collapses the view, hides the field grid and label, shows the
                // chips again and resets the field to All. loadFilter then rebuilds the chips from
                // the current filters.
                closeButton.setOnClickListener(view -> {
                    searchView.onActionViewCollapsed();
                    search_list.setVisibility(View.GONE);
                    filterSelectedView.setVisibility(View.GONE);
                    filterList.setVisibility(View.VISIBLE);
                    searchItemValue = 0;
                    loadFilter();

                });

                ImageView searchButton = searchView.findViewById(R.id.search_button);

                // Opening the search swaps the chip row for the selected-field label.
                searchButton.setOnClickListener(view -> {
                    searchView.setIconified(false);
                    searchView.onActionViewExpanded();
                    closeButton.setVisibility(View.VISIBLE);
                    search_list.setVisibility(View.GONE);
                    filterSelectedView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(View.GONE);
                    Log.d("search_button", "search_button");

                });

                SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchNameFor = query;
                        //Replace "'" by "/" so the search text can't break the SQL selection
                        query = query.replaceAll("'", "/");
                        Utility.lastsearch = query;

                        //send searched string by bundle
                        Bundle bundle = new Bundle();
                        bundle.putString("searchName", query);

                        mUserListView.setAdapter(null);
                        // Empty text turns the search clause off, so emptying the box reloads the
                        // full list.
                        searchFlag = !TextUtils.isEmpty(query);

                        //Start the loader to refresh data
                        if (sortname == CUSTOMER_LIST_LOADER) {
                            mUserListView.setAdapter(mCustomerListHeaderAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, CACustomerListFragment.this);
                        } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                            mUserListView.setAdapter(mCustomerListLocalityAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CACustomerListFragment.this);
                        } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                            mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, bundle, CACustomerListFragment.this);
                        } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                            mUserListView.setAdapter(mCustomerListBalanceAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, CACustomerListFragment.this);
                        } else {
                            mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, CACustomerListFragment.this);
                        }

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchNameFor = newText;

                        //Replace "'" by "/" so the search text can't break the SQL selection
                        newText = newText.replaceAll("'", "/");
                        Utility.lastsearch = newText;

                        //send searched string by bundle
                        Bundle bundle = new Bundle();
                        bundle.putString("searchName", newText);

                        mUserListView.setAdapter(null);
                        searchFlag = !TextUtils.isEmpty(newText);

                        // The close button stays visible when the box is emptied, so the search
                        // can still be dismissed.
                        if (!searchFlag)
                            closeButton.setVisibility(View.VISIBLE);
                        //Start the loader to refresh data
                        if (sortname == CUSTOMER_LIST_LOADER) {
                            mUserListView.setAdapter(mCustomerListHeaderAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, CACustomerListFragment.this);
                        } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                            mUserListView.setAdapter(mCustomerListLocalityAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CACustomerListFragment.this);
                        } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                            mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, bundle, CACustomerListFragment.this);
                        } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                            mUserListView.setAdapter(mCustomerListBalanceAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, CACustomerListFragment.this);
                        } else {
                            mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, CACustomerListFragment.this);
                        }
                        return true;
                    }
                };

                searchView.setOnQueryTextListener(queryTextListener);
                // Puts the raw text back after the menu is rebuilt, so an active search stays
                // visible. Passing false to setQuery does not submit it.
                if (TextUtils.isEmpty(searchNameFor)) {
                    searchView.setQuery("", false);
                } else {
                    searchView.setIconified(false);
                    searchView.setQuery(searchNameFor, false);
                }
                // Keeps searchFlag in line with the text just restored.
                searchFlag = !TextUtils.isEmpty(searchNameFor);

            }
            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in this menu before inflating the agent menu, so the items are
        // not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_agent_user_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Asks whether to log out on this device or on all devices, and passes 0 or 1 to
     * Utility.showTokenExpirynDialog when OK is pressed. Cancel does nothing.
     */
    private void showDialogLogoutOption(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose an option");

        // A one-element array lets the lambdas update the choice. It starts at 0, the first
        // option, which is also the checked item.
        final int[] selectedOption = {0};
        final CharSequence[] options = {getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)};
        // checkedItem, which is the index of the currently selected item
        builder.setSingleChoiceItems(options, selectedOption[0], (dialog, which) -> selectedOption[0] = which);

        // Set up the buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            // see which radio button is selected
            if (selectedOption[0] == 0) {
                Utility.showTokenExpirynDialog(getActivity(), context, 0);
            } else {
                Utility.showTokenExpirynDialog(getActivity(), context, 1);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export_db) {
            if (getActivity() != null && Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Utility.showdialogWritePermissionPopup(getActivity(), false);
            } else {
                Utility.exportDB(getActivity());
            }
        } else if (item.getItemId() == R.id.action_filter) {
            // The search flag is turned off before the filter sheet opens.
            searchFlag = false;
            MyApplication.sendLog("Customer_Filter_Button");
            showFilter();

        }
        return true;
    }

    // show alert dialog to choose sort option
    private void showAlertDialog() {
        if (getActivity() != null) {

            MyApplication.sendLog("Customer_Sort_Button");
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle(R.string.choose_option);
            // Parent role 11 gets its own label array. Both arrays are handled the same way, with
            // the current sortname as the checked item.
            String parentRole = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");

            if (parentRole.equalsIgnoreCase("11")) {
                builder.setSingleChoiceItems(getActivity().getResources().getStringArray(R.array.sorting_isp), sortname, (dialog, which) -> {
                    // The case labels are the loader ids used as item positions: 0 name, 1
                    // locality, 2 balance, 3 payment mode, 4 last bill date. Each choice drops the
                    // search flag, puts the matching adapter on the list and restarts with null
                    // arguments. The reloaded list has no search clause but keeps the other
                    // filters.
                    switch (which) {
                        case CUSTOMER_LIST_LOADER: // A to Z
                            searchFlag = false;
                            sortname = CUSTOMER_LIST_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListHeaderAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_LIST_LOADER, null, CACustomerListFragment.this);
                            break;
                        case CUSTOMER_LOCALITY_LOADER: // Location
                            searchFlag = false;
                            sortname = CUSTOMER_LOCALITY_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListLocalityAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_LOCALITY_LOADER, null, CACustomerListFragment.this);
                            break;
                        case CUSTOMER_BILL_DATE_MODE_LOADER: //Last Bill Date
                            searchFlag = false;
                            sortname = CUSTOMER_BILL_DATE_MODE_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_BILL_DATE_MODE_LOADER, null, CACustomerListFragment.this);
                            break;
                        case CUSTOMER_BALANCE_LOADER: // High to Low
                            searchFlag = false;
                            sortname = CUSTOMER_BALANCE_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListBalanceAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_BALANCE_LOADER, null, CACustomerListFragment.this);
                            break;
                        case 3: // Payment Mode
                            searchFlag = false;
                            sortname = CUSTOMER_PAYMENT_MODE_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_PAYMENT_MODE_LOADER, null, CACustomerListFragment.this);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                });
            } else {
                builder.setSingleChoiceItems(getActivity().getResources().getStringArray(R.array.sorting), sortname, (dialog, which) -> {
                    // Uses the same position-to-loader mapping as the role 11 branch.
                    switch (which) {
                        case CUSTOMER_LIST_LOADER: // A to Z
                            searchFlag = false;
                            sortname = CUSTOMER_LIST_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListHeaderAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_LIST_LOADER, null, CACustomerListFragment.this);
                            break;
                        case CUSTOMER_LOCALITY_LOADER: // Location
                            searchFlag = false;
                            sortname = CUSTOMER_LOCALITY_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListLocalityAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_LOCALITY_LOADER, null, CACustomerListFragment.this);
                            break;
                        case CUSTOMER_BILL_DATE_MODE_LOADER: //Last Bill Date
                            searchFlag = false;
                            sortname = CUSTOMER_BILL_DATE_MODE_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_BILL_DATE_MODE_LOADER, null, CACustomerListFragment.this);
                            break;
                        case CUSTOMER_BALANCE_LOADER: // High to Low
                            searchFlag = false;
                            sortname = CUSTOMER_BALANCE_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListBalanceAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_BALANCE_LOADER, null, CACustomerListFragment.this);
                            break;
                        case 3: // Payment Mode
                            searchFlag = false;
                            sortname = CUSTOMER_PAYMENT_MODE_LOADER;
                            mUserListView.setAdapter(null);
                            mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(
                                    CUSTOMER_PAYMENT_MODE_LOADER, null, CACustomerListFragment.this);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                });
            }

            builder.create().show();
        }

    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC",
                    ExistingWorkPolicy.KEEP,
                    MyApplication.getWorkManagerRequest());
            mSwipeRefreshLayout.setRefreshing(false);

        }

    }

    /**
     * Sends the current filter state to FilterBottomSheetFragment as its arguments, so the sheet
     * opens showing it.
     */
    private void showFilter() {
        Bundle bundle = new Bundle();
        bundle.putInt("min", minValue);
        bundle.putInt("max", maxValue);
        bundle.putStringArrayList("AreaList", AreaList);
        bundle.putBoolean("isPaid", isPaid);
        bundle.putBoolean("isUnpaid", isUnpaid);
        bundle.putBoolean("isAdvance", isAdvance);
        bundle.putBoolean("isOnline", isOnline);
        bundle.putBoolean("isOffline", isOffline);
        bundle.putBoolean("isActive", isActive);
        bundle.putBoolean("isInActive", isInActive);
        bundle.putBoolean("isDueDate", isDueDate);
        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        bundle.putBoolean("isFollowToday", isFollowToday);
        bundle.putBoolean("isFollowTomorrow", isFollowTomorrow);
        bundle.putBoolean("isFollowThisMonth", isFollowThisMonth);
        bundle.putBoolean("isFollowCustom", isFollowCustom);
        bundle.putString("isFollowCustomDate", isFollowCustomDate);
        bundle.putBoolean("isNoFollowup", isNoFollowup);
        FilterBottomSheetFragment addPhotoBottomDialogFragment =
                new FilterBottomSheetFragment();
        addPhotoBottomDialogFragment.setArguments(bundle);
        // Interface used by the Dialog to communicate with the hosting activity
        // or fragment.
        addPhotoBottomDialogFragment.setCallback(this);
        // Using the child fragment manager ties the sheet to this fragment rather than to the
        // activity.
        addPhotoBottomDialogFragment.show(getChildFragmentManager(),
                "filter");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    minValue = bundle.getInt("min");
                    maxValue = bundle.getInt("max");
                    isPaid = bundle.getBoolean("isPaid");
                    isUnpaid = bundle.getBoolean("isUnpaid");
                    isAdvance = bundle.getBoolean("isAdvance");
                    isOnline = bundle.getBoolean("isOnline");
                    isOffline = bundle.getBoolean("isOffline");
                    isActive = bundle.getBoolean("isActive");
                    isInActive = bundle.getBoolean("isInActive");

                    if (AreaList != null)
                        AreaList.clear();

                    // flag 0 means the result carries no active filter, so the booleans just read
                    // are cleared and the filled icon is turned off.
                    if (bundle.getInt("flag") == 0) {
                        YouTubePlayActivity.mFilled = 0;
                        isPaid = false;
                        isUnpaid = false;
                        isAdvance = false;
                        isOnline = false;
                        isOffline = false;
                        isActive = false;
                        isInActive = false;
                    } else {
                        YouTubePlayActivity.mFilled = 1;

                    }
                    // Rebuilds the menu so that the filter icon reflects mFilled.
                    getAvailableActivity(Activity::invalidateOptionsMenu);

                    // The old list was cleared above and is now replaced by the list from the
                    // result bundle.
                    AreaList = bundle.getStringArrayList("AreaList");

                    //add it in the fragment's bundle object.
                    this.bundle.putString("first", String.valueOf(minValue));
                    this.bundle.putString("second", String.valueOf(maxValue));
                    this.bundle.putBoolean("isPaid", isPaid);
                    this.bundle.putBoolean("isUnpaid", isUnpaid);
                    this.bundle.putBoolean("isAdvance", isAdvance);
                    this.bundle.putBoolean("isOnline", isOnline);
                    this.bundle.putBoolean("isOffline", isOffline);
                    this.bundle.putBoolean("isActive", isActive);
                    this.bundle.putBoolean("isInActive", isInActive);
                    // Marks a filter as applied for the empty-list message and drops any search
                    // clause before the reload.
                    filterFlag = true;
                    mUserListView.setAdapter(null);
                    searchFlag = false;

                    if (sortname == CUSTOMER_LIST_LOADER) {
                        mUserListView.setAdapter(mCustomerListHeaderAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, this.bundle, this);
                    } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                        mUserListView.setAdapter(mCustomerListLocalityAdapter);
                        LoaderManager.getInstance(CACustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, this.bundle, CACustomerListFragment.this);
                    } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                        mUserListView.setAdapter(mCustomerListBalanceAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, this.bundle, this);
                    } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                        mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, this.bundle, this);
                    } else {
                        mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, this.bundle, this);
                    }
                }
            }
        } else {
            // Any other result code clears all filter and search state before reloading with null
            // arguments.
            YouTubePlayActivity.mFilled = 0;
            mUserListView.setAdapter(null);
            filterFlag = false;
            searchFlag = false;
            isPaid = false;
            isUnpaid = false;
            isAdvance = false;
            isOnline = false;
            isOffline = false;
            isActive = false;
            isInActive = false;
            getAvailableActivity(Activity::invalidateOptionsMenu);

            if (AreaList != null)
                AreaList.clear();
            // The range returns to the defaults, so the flag test no longer sees a narrowed range.
            minValue = DEFAULT_MINIMUM_VALUE;
            maxValue = DEFAULT_MAXIMUM_VALUE;
            if (sortname == CUSTOMER_LIST_LOADER) {
                mUserListView.setAdapter(mCustomerListHeaderAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);
            } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                mUserListView.setAdapter(mCustomerListLocalityAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, this);
            } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                mUserListView.setAdapter(mCustomerListBalanceAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, null, this);
            } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                mUserListView.setAdapter(mCableCustomerListBillDateModeAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, null, this);
            } else {
                mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, this);
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            // matches("") is true only for an empty string, so this branch runs only when some
            // search text is stored.
            if (!Utility.lastsearch.matches("")) {
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                Utility.lastsearch = "";
                searchFlag = false;
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CACustomerListFragment.this);
            }
        }
    }

    @Override
    public void onResume() {
        Bundle searchbundle = null;
        //send searched string by bundle
        if (searchFlag) {
            searchbundle = new Bundle();
            searchbundle.putString("searchName", Utility.lastsearch);
        }
        //Start the loader to refresh data
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, searchbundle, CACustomerListFragment.this);

        if (getActivity() != null) {

            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(
                            receiver,
                            new IntentFilter(
                                    "customer_status"));
            // Re-checks the add permission each time the fragment resumes.
            onPermissionChange();
        }
        super.onResume();
    }

    /**
     * Shows the add-customer button only when the saved permission allows adding customers. It
     * does nothing before the view exists.
     */
    public void onPermissionChange() {

        if (getActivity() != null && tv_add_customerNewsPaper != null) {
            if (SharedPreferencesManager
                    .getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADD_CUSTOMER))
                tv_add_customerNewsPaper.setVisibility(View.VISIBLE);
            else
                tv_add_customerNewsPaper.setVisibility(View.GONE);
        }
    }

    /**
     * Copies every value from the filter sheet or a chip into the fields, then either marks the
     * filter active or clears the flags, depending on flag. It restarts the current sort's loader
     * with the fragment bundle and does not set an adapter, so the adapter already on the list
     * receives the cursor.
     */
    @Override
    public void onFilterSet(Bundle filterData, boolean resetButtonClicked) {
        //set in local variable of activity
        minValue = filterData.getInt("min");
        maxValue = filterData.getInt("max");
        isPaid = filterData.getBoolean("isPaid");
        isUnpaid = filterData.getBoolean("isUnpaid");
        isAdvance = filterData.getBoolean("isAdvance");
        isOnline = filterData.getBoolean("isOnline");
        isOffline = filterData.getBoolean("isOffline");
        isActive = filterData.getBoolean("isActive");
        isInActive = filterData.getBoolean("isInActive");

        isDueDate = filterData.getBoolean("isDueDate");
        startDate = filterData.getString("startDate");
        endDate = filterData.getString("endDate");

        isFollowToday = filterData.getBoolean("isFollowToday");
        isFollowTomorrow = filterData.getBoolean("isFollowTomorrow");
        isFollowThisMonth = filterData.getBoolean("isFollowThisMonth");
        isFollowCustom = filterData.getBoolean("isFollowCustom");
        isFollowCustomDate = filterData.getString("isFollowCustomDate");
        isNoFollowup = filterData.getBoolean("isNoFollowup");

        AreaList = filterData.getStringArrayList("AreaList");

        //show data as per bundle
        if (filterData.getInt("flag") != 0) {
            // The filled icon is shown, and the menu is rebuilt so that onPrepareOptionsMenu
            // applies it.
            YouTubePlayActivity.mFilled = 1;
            filterFlag = true;

            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            // isExpiryToday follows isDueDate only when both bounds equal today's date. For
            // example, start and end both today with isDueDate true preselects the due-today chip
            // on the next loadFilter.
            if (startDate != null && !startDate.isEmpty() && startDate.equals(Utility.getTodayDate()) && endDate != null && !endDate.isEmpty() && endDate.equals(Utility.getTodayDate())) {
                isExpiryToday = isDueDate;
            } else {
                isExpiryToday = false;
            }
            if (startDate != null && !startDate.isEmpty() && startDate.equals(Utility.getTomorrowDate()) && endDate != null && !endDate.isEmpty() && endDate.equals(Utility.getTomorrowDate())) {
                isExpiryTomorrow = isDueDate;
            } else {
                isExpiryTomorrow = false;
            }

        } else {
            // flag 0 (or a missing flag) clears the boolean and date filters. The area list and
            // range keep the values just read.
            YouTubePlayActivity.mFilled = 0;
            filterFlag = false;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            isPaid = false;
            isUnpaid = false;
            isAdvance = false;
            isOnline = false;
            isOffline = false;
            isActive = false;
            isInActive = false;

            isDueDate = false;
            startDate = "";
            endDate = "";
            isExpiryToday = false;
            isExpiryTomorrow = false;

            isFollowToday = false;
            isFollowTomorrow = false;
            isFollowThisMonth = false;
            isNoFollowup = false;
            isFollowCustom = false;
        }

        // Reloads in the current sort. Only the loader id depends on sortname here.
        if (getActivity() != null) {

            if (sortname == CUSTOMER_LIST_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle, this);
            } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
            } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, this);
            } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, bundle, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, this);
            }
        }
        // A reset from the sheet rebuilds the chips so that none stays selected.
        if (resetButtonClicked) {
            loadFilter();
        }

    }

    @Override
    public void onReset(boolean resetButtonClicked) {
        YouTubePlayActivity.mFilled = 0;
        //to apply filters
        filterFlag = false;
        searchFlag = false;
        isPaid = false;
        isUnpaid = false;
        isAdvance = false;
        isOnline = false;
        isOffline = false;
        isActive = false;
        isInActive = false;

        isDueDate = false;
        startDate = "";
        endDate = "";
        isExpiryToday = false;
        isExpiryTomorrow = false;

        isFollowToday = false;
        isFollowTomorrow = false;
        isFollowThisMonth = false;
        isFollowCustom = false;
        isNoFollowup = false;
        // Empties the fragment bundle so that the receiver no longer passes the old filter values.
        bundle.clear();

        if (AreaList != null)
            AreaList.clear();

        // These are the same values as DEFAULT_MINIMUM_VALUE and DEFAULT_MAXIMUM_VALUE.
        minValue = 0;
        maxValue = 100;

        if (getActivity() != null) {
            // Rebuilding the menu re-inflates the filter icon, and with mFilled now 0 it is not
            // swapped for the filled one.
            getActivity().invalidateOptionsMenu();
            if (sortname == CUSTOMER_LIST_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);
            } else if (sortname == CUSTOMER_LOCALITY_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, this);
            } else if (sortname == CUSTOMER_BALANCE_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, null, this);
            } else if (sortname == CUSTOMER_BILL_DATE_MODE_LOADER) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BILL_DATE_MODE_LOADER, null, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, this);
            }
        }

        //Reload the fitler layout
        if (resetButtonClicked) {
            loadFilter();
        }
    }

}
