/*
 * Shows a water supplier's customer list from a CursorLoader over the customer content URI, with
 * four sort orders, a search box, quick filter chips and a bottom-sheet filter. Search, sort, chip
 * and filter actions first update this fragment's search and filter fields, then restart the
 * loader whose id equals sortname. onCreateLoader turns those fields into an SQL selection through
 * createSelectionQuery. onLoadFinished swaps the cursor into the matching adapter, updates the
 * empty view and puts the row count on the last tapped chip. Local broadcasts are registered in
 * onResume and removed in onPause; they either reload the list or change the empty-list text.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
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

import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.AddCustomerNewActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.FilterBottomSheetFragment;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the loader callback for the list, the swipe-to-refresh listener and the filter sheet's
 * callback. Both the sheet and the quick chip row feed their choices back through onFilterSet.
 */
public class WaterCustomerListFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, FilterBottomSheetFragment.OnFilter {
    /**
     * Current sort choice, 0 to 3. The same number is the loader id, the checked item in the sort
     * dialog and the key for which adapter the tap handler casts to, so it must always equal one
     * of the four loader ids below. It starts at 1, the locality sort, which matches the adapter
     * attached in onCreateView.
     */
    private int sortname = 1;
    /**
     * Loader ids. Each id picks an ORDER BY in onCreateLoader and an adapter in onLoadFinished.
     * Their values match sortname and the item order of the sorting dialog, so id 2 is also dialog
     * item 2 and the balance adapter.
     */
    private static final int CUSTOMER_LIST_LOADER = 0;
    private static final int CUSTOMER_LOCALITY_LOADER = 1;
    private static final int CUSTOMER_BALANCE_LOADER = 2;
    private static final int CUSTOMER_PAYMENT_MODE_LOADER = 3;

    /**
     * One adapter per sort order. All four start with no cursor and get one in onLoadFinished.
     * Only the adapter that matches sortname is attached to the list at a time.
     */
    private WaterCustomerListHeaderAdapter mCableCustomerListHeaderAdapter;
    private WaterCustomerListLocalityAdapter mCableCustomerListLocalityAdapter;
    private WaterCustomerListBalanceAdapter mCableCustomerListBalanceAdapter;
    private WaterCustomerListPaymentModeAdapter mCableCustomerListPaymentModeAdapter;
    private ListView mUserListView;
    /**
     * Set in onActivityCreated and used as the context for the add-customer screen.
     */
    private Context mContext;

    /**
     * Row count of the last finished load, kept as text so it can be shown on the last tapped
     * filter chip.
     */
    private String count;
    //for empty list
    private TextView emptyview;

    /**
     * Projection shared by every loader. Each COL_ constant is a position in this array; for
     * example full_name sits at index 1, which is COL_FULL_NAME, and last_payment_timestamp at
     * index 10. Inserting a column before the end shifts every later constant.
     */
    final private static String[] CUSTOMER_BILL_COLUMNS = {
            "_id",
            "full_name",
            "locality",
            "last_payment_mode",
            "balance_amount",
            "seq_no",
            "is_paid_online",
            "customer_delivery_charge_in_cur",
            "active_yn",
            "status_date",
            "last_payment_timestamp"
    };
    //These indices are tied to Bill CUSTOMER_BILL_COLUMNS.
    //Index changes if projection changes
    static final int COL_CUSTOMER_ID = 0;
    static final int COL_FULL_NAME = 1;
    static final int COL_LOCALITY = 2;
    static final int COL_PAYMENT_MODE = 3;
    static final int COL_BALANCE_AMOUNT = 4;
    /**
     * Index 6 is is_paid_online, 8 is active_yn and 10 is last_payment_timestamp. seq_no at 5,
     * customer_delivery_charge_in_cur at 7 and status_date at 9 have no constant here.
     */
    static final int COL_IS_PAID_ONLINE = 6;
    static final int COL_ACTIVE_YN = 8;
    static final int COLUMN_PAYMENT_TIMESTAMP = 10;


    /**
     * Bundle key for the last clicked list position. onSaveInstanceState writes it and
     * onCreateView reads it back after recreation.
     */
    private static final String SELECTED_KEY = "selected_position";
    private int mPosition = ListView.INVALID_POSITION;
    /**
     * Label naming the active search field (All, Name, Mobile or Code) while the search-field grid
     * is hidden.
     */
    private TextView fiterSelected;
    /**
     * Active/inactive and follow-up flags, set from the filter bundle in onFilterSet.
     * createSelectionQuery checks each group in a fixed order, so only the first true flag of a
     * group takes effect.
     */
    private boolean isActive,isInActive;
    private boolean isFollowToday,isFollowTomorrow,isFollowThisMonth,isFollowCustom,isNoFollowup;
    private String isFollowCustomDate;
    /**
     * Chip the user last tapped in the quick filter row. onLoadFinished writes the new row count
     * onto it.
     */
    private FilterData filterData;
    private RecyclerView filterList;

    /**
     * Static, so its value stays with the class rather than this fragment instance and is read
     * again when loadFilter rebuilds the chips.
     */
    public static boolean isUnpaid;
    private boolean isPaid, isAdvance, isFollowup;
    private boolean isOnline, isOffline;
    /**
     * Defaults for the range filter. In the chip handler, a min above 0 or a max below 100 counts
     * as an active filter.
     */
    private static final int DEFAULT_MINIMUM_VALUE = 0;
    private static final int DEFAULT_MAXIMUM_VALUE = 100;

    private View rootview;
    private SearchView searchView;
    private ImageView closeButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Handles the "internet_check" broadcast while the fragment is resumed. It only swaps the
     * empty-list text for the no-network message and starts no reload.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                TextView emptyView = getView().findViewById(R.id.fcl_tv_empty_list);
                emptyView.setText(R.string.empty_customer_list_no_network);
            }
        }
    };

    // This flag is used when searching filter
    private boolean searchFlag = false;
    private RecyclerView search_list;
    private RelativeLayout filterSelectedView;
    /**
     * suggestNameAdapter drives the horizontal quick filter chips; searchAdapter drives the
     * three-column grid of search fields.
     */
    private FilterAdapter suggestNameAdapter, searchAdapter;
    /**
     * True once a filter has been applied. It selects the not-in-range empty text and the filled
     * filter icon in the menu.
     */
    private boolean filterFlag= false;
    /**
     * Query text exactly as typed, before apostrophes are replaced. It appears in the not-found
     * message and is put back into the search box in onPrepareOptionsMenu.
     */
    private String searchNameFor = null;
    /**
     * Argument bundle shared by the status receiver, onActivityResult and onFilterSet, and cleared
     * by onReset. onCreateLoader never reads loader args, so reloads follow the fields, not this
     * bundle.
     */
    private Bundle bundle = new Bundle();
    /**
     * Index of the chosen search field in the search grid: 0 All, 1 Name, 2 Mobile, 3 Code.
     * createSelectionQuery uses it to choose between an exact match on one column and the broad
     * LIKE search.
     */
    private int searchItemValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu, onPrepareOptionsMenu or
        // onOptionsItemSelected for the search, sort, filter and bell items.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If a root view from an earlier call still has a parent, it is detached from that parent
        // before a new layout is inflated.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup)rootview.getParent();
            if (parent != null)
                parent.removeView(rootview);
        }
        try {
            rootview = inflater.inflate(R.layout.fragment_customer_list, container, false);
        } catch (InflateException e) {
            e.getStackTrace();
        }
        // A pull on the list calls onRefresh, which queues the shared sync work.
        mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Every adapter starts with a null cursor, so the list stays empty until the first load
        // finishes.
        mCableCustomerListHeaderAdapter = new WaterCustomerListHeaderAdapter(getActivity(), null);
        mCableCustomerListLocalityAdapter = new WaterCustomerListLocalityAdapter(getActivity(), null);
        mCableCustomerListBalanceAdapter = new WaterCustomerListBalanceAdapter(getActivity(), null);
        mCableCustomerListPaymentModeAdapter = new WaterCustomerListPaymentModeAdapter(getActivity(), null);
        RelativeLayout addCustomerFab = rootview.findViewById(R.id.tv_add_customerNewsPaper);
        mUserListView = rootview.findViewById(R.id.lv_user);
        emptyview = rootview.findViewById(R.id.fcl_tv_empty_list);
        search_list = rootview.findViewById(R.id.search_list);
        filterSelectedView = rootview.findViewById(R.id.filterSelectedView);
        // The "more" link brings back the search-field grid and hides the selected-field label.
        TextView more = rootview.findViewById(R.id.moreSearchFilter);
        fiterSelected = rootview.findViewById(R.id.fiterSelected);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_list.setVisibility(View.VISIBLE);
                filterSelectedView.setVisibility(View.GONE);

            }
        });


        // The empty view shows whenever the attached adapter has no rows. The locality adapter
        // goes on first because sortname starts at 1.
        mUserListView.setEmptyView(emptyview);
        mUserListView.setAdapter(mCableCustomerListLocalityAdapter);


        // The attached adapter is cast by sortname, so the adapter on the list must match sortname
        // or the cast fails. When getCursorPositionWithoutSections returns -99, the tap opens
        // nothing and mPosition keeps its old value.
        mUserListView.setOnItemClickListener((parent, view, position, id) -> {
            int cursorPosition = 0;
            if (sortname == 0) {
                cursorPosition = ((WaterCustomerListHeaderAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
            } else if (sortname == 1) {
                cursorPosition = ((WaterCustomerListLocalityAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
            } else if (sortname == 2) {
                cursorPosition = ((WaterCustomerListBalanceAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
            } else if (sortname == 3) {
                cursorPosition = ((WaterCustomerListPaymentModeAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
            }
            if (cursorPosition != -99) {
                // The tapped item is read as a Cursor, and the customer id and full name are taken
                // from its current row through the COL_ indices.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                    intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(COL_CUSTOMER_ID));
                    intent.putExtra("customer_name", cursor.getString(COL_FULL_NAME));
                    startActivity(intent);

                }
                mPosition = position;
            }

        });
        // Adding a customer is allowed only below the customer limit. A stored limit of 0 means
        // none was saved, so the default limit applies instead. For example, with 50 customers and
        // a stored limit of 50, 50 < 50 is false and the premium prompt shows in place of the add
        // screen.
        addCustomerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cusCount = Utility.getCustomerCount();
                int cusLimit = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);
                if (cusCount < (cusLimit == 0 ?  Utility.getDefaultCustomerLimit(getActivity()) : cusLimit)) {
                    Intent intent = new Intent(mContext, AddCustomerNewActivity.class);
                    startActivity(intent);
                }
                else
                    Utility.showPremiumFeature(getActivity(),true);
            }
        });
        // Restores the position that onSaveInstanceState stored under SELECTED_KEY.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_KEY)) {
            mPosition = savedInstanceState.getInt(SELECTED_KEY);
        }

        filterList = rootview.findViewById(R.id.filter);

        // Must run after filterList and search_list are found, since loadFilter gives both of them
        // layout managers and adapters.
        loadFilter();


        return rootview;
    }

    /**
     * For the listed role codes, builds the chip row and the search-field grid; every other role
     * gets the chip row hidden. Each call creates new lists, adapters and click handlers, so chip
     * states are rebuilt from the current flag fields. onFilterSet, onReset and the search close
     * button call it again.
     */
    private void loadFilter() {
        if (SharedPreferencesManager.getRole().equals("6") || SharedPreferencesManager.getRole().equals("7")
                || SharedPreferencesManager.getRole().equals("8") || SharedPreferencesManager.getRole().equals("16")) {
            filterList.setVisibility(View.VISIBLE);
            // Fixed size tells each RecyclerView that item changes do not alter its own size, so
            // it can skip re-measuring.
            filterList.setHasFixedSize(true);
            LinearLayoutManager filtermanager = new LinearLayoutManager(getActivity());
            filtermanager.setOrientation(LinearLayoutManager.HORIZONTAL);
            filterList.setLayoutManager(filtermanager);
            search_list.setHasFixedSize(true);
            GridLayoutManager search = new GridLayoutManager(getActivity(), 3);
            search_list.setLayoutManager(search);

            // Search fields in a fixed order, whose positions become searchItemValue. All starts
            // selected.
            List<FilterData> searchList = new ArrayList<>();
            searchList.add(new FilterData(getString(R.string.all), true));
            searchList.add(new FilterData(getString(R.string.name), false));
            searchList.add(new FilterData(getString(R.string.mobNo), false));
            searchList.add(new FilterData(getString(R.string.cusCode), false));

            List<FilterData> filterDtaList = new ArrayList<>();

            // The today-delivery chip is added for the first three role codes only. Its checked
            // state mirrors the shared Utility.EDIT flag.
            if (SharedPreferencesManager.getRole().equals("6") || SharedPreferencesManager.getRole().equals("7")
                    || SharedPreferencesManager.getRole().equals("8") ) {
                filterDtaList.add(new FilterData(getString(R.string.todayDelivery), Utility.EDIT));
            }

            // The payment and follow-up chips take their checked state from the current fields, so
            // a rebuild keeps the active chip marked.
            filterDtaList.add(new FilterData(getString(R.string.unpaid), isUnpaid));
            filterDtaList.add(new FilterData(getString(R.string.todaysFollowUp), isFollowup));
            filterDtaList.add(new FilterData(getString(R.string.paid), isPaid));
            filterDtaList.add(new FilterData(getString(R.string.advance), isAdvance));

            suggestNameAdapter = new FilterAdapter(filterDtaList,false);
            filterList.setAdapter(suggestNameAdapter);
            searchAdapter = new FilterAdapter(searchList,true);
            search_list.setAdapter(searchAdapter);
            // Tapping the selected search field deselects it, falls back to All and reloads.
            // Tapping any other field makes it the only selected one. Both paths then clear the
            // query text and reload for the current sort.
            searchAdapter.SetOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchName", "");
                    FilterData filterData = searchList.get(pos);
                    if (filterData.isIsflag()) {
                        filterData.setIsflag(false);
                        // Finds the All entry by its label, marks it and shows it in the
                        // selected-field label.
                        for (int i = 0; i < searchList.size(); i++) {
                            if (searchList.get(i).getName().equals(getString(R.string.all))) {
                                searchList.get(i).setIsflag(true);
                                filterSelectedView.setVisibility(View.VISIBLE);
                                fiterSelected.setText(getString(R.string.all));
                                search_list.setVisibility(View.GONE);
                                break;
                            }
                        }
                        // Reloads the current sort right after falling back to All; the shared
                        // reload below then runs as well.
                        if (getActivity() != null) {
                                if (sortname == 0) {
                                    mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                                    LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, WaterCustomerListFragment.this);
                                } else if (sortname == 1) {
                                    mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                                    LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, WaterCustomerListFragment.this);
                                } else if (sortname == 2) {
                                    mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                                    LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, WaterCustomerListFragment.this);
                                } else {
                                    mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                                    LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, WaterCustomerListFragment.this);
                                }
                        }
                        // 0 selects the broad LIKE search across several columns.
                        searchItemValue = 0;

                    } else {
                        // Single choice: every field is cleared, then the tapped one is marked.
                        for (int i = 0; i < searchList.size(); i++) {
                            searchList.get(i).setIsflag(false);
                        }
                        filterData.setIsflag(true);
                        filterSelectedView.setVisibility(View.VISIBLE);
                        fiterSelected.setText(filterData.getName());
                        search_list.setVisibility(View.GONE);

                        // pos is the grid index, so 1, 2 and 3 select exact matches on full_name,
                        // mobile1 and customer_code.
                        searchItemValue = pos;

                    }
                    // With searchFlag off, the next load has no search clause until new text
                    // arrives.
                    searchFlag = false;
                    // searchView and closeButton are assigned in onPrepareOptionsMenu, so this
                    // handler needs the options menu to have been prepared first.
                    searchView.setQuery("", false);
                    closeButton.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        if (sortname == 0) {
                            mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, WaterCustomerListFragment.this);
                        } else if (sortname == 1) {
                            mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, WaterCustomerListFragment.this);
                        } else if (sortname == 2) {
                            mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, WaterCustomerListFragment.this);
                        } else {
                            mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, WaterCustomerListFragment.this);
                        }
                    }

                    // Redraws the grid so its checked marks follow the flags changed above.
                    searchAdapter.notifyDataSetChanged();
                }

            });
            // Tapping a checked chip unchecks it and clears its flag. Tapping an unchecked payment
            // or follow-up chip makes it the only checked chip of those four, while the
            // today-delivery chip toggles on its own. The result is then packed into a bundle and
            // applied through onFilterSet, just like a result from the filter sheet.
            suggestNameAdapter.SetOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    Bundle bundle = new Bundle();
                    // Kept in the field so onLoadFinished can put the new row count on this chip.
                    filterData = filterDtaList.get(pos);
                    if (filterData.isIsflag()) {
                        filterData.setIsflag(false);
                        // Today-delivery adds nothing to the query. It flips the shared
                        // Utility.EDIT flag and asks all four adapters to redraw.
                        if (filterData.getName().equals(getString(R.string.todayDelivery))) {
                            Utility.EDIT = false;
                            mCableCustomerListHeaderAdapter.notifyDataSetChanged();
                            mCableCustomerListLocalityAdapter.notifyDataSetChanged();
                            mCableCustomerListBalanceAdapter.notifyDataSetChanged();
                            mCableCustomerListPaymentModeAdapter.notifyDataSetChanged();
                        } else if (filterData.getName().equals(getString(R.string.unpaid))) {
                            isUnpaid = false;
                        } else if (filterData.getName().equals(getString(R.string.paid))) {
                            isPaid = false;
                        } else if (filterData.getName().equals(getString(R.string.advance))) {
                            isAdvance = false;
                        }else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                            isFollowup = false;
                        }

                    } else {
                        if (filterData.getName().equals(getString(R.string.todayDelivery))) {
                            Utility.EDIT = true;
                            mCableCustomerListLocalityAdapter.notifyDataSetChanged();
                            mCableCustomerListHeaderAdapter.notifyDataSetChanged();
                            mCableCustomerListLocalityAdapter.notifyDataSetChanged();
                            mCableCustomerListBalanceAdapter.notifyDataSetChanged();
                            mCableCustomerListPaymentModeAdapter.notifyDataSetChanged();
                        } else {
                            // Unpaid, paid, advance and today's follow-up exclude each other:
                            // setting one clears the other three.
                            if (filterData.getName().equals(getString(R.string.unpaid))) {
                                isPaid = false;
                                isUnpaid = true;
                                isAdvance = false;
                                isFollowup = false;
                            } else if (filterData.getName().equals(getString(R.string.paid))) {
                                isPaid = true;
                                isUnpaid = false;
                                isAdvance = false;
                                isFollowup = false;
                            } else if (filterData.getName().equals(getString(R.string.advance))) {
                                isAdvance = true;
                                isPaid = false;
                                isUnpaid = false;
                                isFollowup = false;
                            } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                                isAdvance = false;
                                isPaid = false;
                                isUnpaid = false;
                                isFollowup = true;
                            }

                            // Unchecks every chip except today-delivery, which keeps the
                            // Utility.EDIT state. The tapped chip is checked just after.
                            for (int i = 0; i < filterDtaList.size(); i++) {
                                if (filterDtaList.get(i).getName().equals(getString(R.string.todayDelivery))) {
                                    filterDtaList.get(i).setIsflag(Utility.EDIT);
                                } else {
                                    filterDtaList.get(i).setIsflag(false);
                                }
                            }
                        }
                        filterData.setIsflag(true);
                    }
                    // flag 1 tells onFilterSet that some filter is active. If every condition is
                    // false the key is never put, getInt returns 0 and onFilterSet clears all
                    // filter flags. For example, unchecking the only checked chip with the default
                    // 0 to 100 range, no areas and no sheet flags leaves flag at 0.
                    if (AreaList == null || !AreaList.isEmpty() || minValue > DEFAULT_MINIMUM_VALUE
                            || maxValue < DEFAULT_MAXIMUM_VALUE || isPaid || isUnpaid || isAdvance || isFollowup
                            || isOnline || isOffline || isActive || isInActive || isFollowToday || isFollowTomorrow || isFollowThisMonth || isFollowCustom || isNoFollowup) {
                        bundle.putInt("flag", 1);
                    }

                    // Every current filter field is copied in because onFilterSet overwrites each
                    // field from the bundle. This way the sheet's earlier choices survive a chip
                    // tap.
                    bundle.putBoolean("isPaid", isPaid);
                    bundle.putBoolean("isUnpaid", isUnpaid);
                    bundle.putBoolean("isAdvance", isAdvance);
                    bundle.putStringArrayList("AreaList", AreaList);
                    bundle.putBoolean("resetButtonClicked", false);
                    bundle.putInt("min", minValue);
                    bundle.putInt("max", maxValue);
                    bundle.putBoolean("isOnline", isOnline);
                    bundle.putBoolean("isOffline", isOffline);
                    bundle.putBoolean("isActive", isActive);
                    bundle.putBoolean("isInActive", isInActive);

                    bundle.putBoolean("isFollowToday", isFollowToday);
                    bundle.putBoolean("isFollowTomorrow", isFollowTomorrow);
                    bundle.putBoolean("isFollowThisMonth", isFollowThisMonth);
                    bundle.putBoolean("isFollowCustom", isFollowCustom);
                    bundle.putString("isFollowCustomDate", isFollowCustomDate);
                    bundle.putBoolean("isNoFollowup", isNoFollowup);



                    // false keeps onFilterSet from calling loadFilter, so these lists and adapters
                    // are not replaced while one of their own clicks is being handled.
                    onFilterSet(bundle,false);

                    // count still holds the previous load's value here, because the restarted load
                    // finishes later. onLoadFinished then writes the fresh count onto the same
                    // chip.
                    filterData.setShowName(count);

                    suggestNameAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Roles outside the listed codes get no chip row.
            filterList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // mContext is set only while the fragment is attached to an activity.
            mContext = getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = null;
        // Not searching leaves the bundle null. onCreateLoader takes the search clause from
        // searchFlag and Utility.lastsearch, not from this bundle.
        if (searchFlag) {
            bundle = new Bundle();
            bundle.putString("searchName", Utility.lastsearch);
        }
        // Every resume reloads the list for the current sort, carrying the last search text while
        // search is on.
        LoaderManager.getInstance(this).restartLoader(sortname, bundle, this);
        if (getActivity() != null) {
            // Registering here and unregistering in onPause means broadcasts reach the fragment
            // only while it is resumed. "customer_status" reloads the list and "internet_check"
            // changes the empty text.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("customer_status"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("internet_check"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When no item is selected, mPosition will be set to Listview.INVALID_POSITION,
        // so check for that before storing.
        if (mPosition != ListView.INVALID_POSITION) {
            outState.putInt(SELECTED_KEY, mPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * args is not read. The selection comes from the fragment's fields at the moment the loader is
     * created, so fields must be set before restartLoader is called. The id picks only the ORDER
     * BY clause.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selectionQuery;

        //Sort Order of data - according to name/locality/balance/payment mode
        String sortOrder;

        CursorLoader cursorLoader = null;
        if (id == CUSTOMER_LIST_LOADER) {
            sortOrder = "LOWER(full_name) ASC";
        } else if (id == CUSTOMER_LOCALITY_LOADER) {
            // The locality sort groups rows by trimmed, lower-case locality, then orders by seq_no
            // within each group.
            sortOrder = "LOWER(trim(locality))  , seq_no ASC";
        } else if (id == CUSTOMER_BALANCE_LOADER) {
            // The balance sort puts the largest balance first.
            sortOrder = "balance_amount DESC";
        } else {
            // Any other id, which here means 3, groups by trimmed, lower-case payment mode and
            // then lists the largest balance first.
            sortOrder = "LOWER(trim(last_payment_mode))  , balance_amount DESC";
        }

        selectionQuery = createSelectionQuery();
        // Queries the customer content URI with the shared projection and no selection arguments,
        // so every value is written into the selection string itself.
        cursorLoader = new CursorLoader(getActivity()
                , DbContract.customer_Entry.CONTENT_URI, CUSTOMER_BILL_COLUMNS, selectionQuery, null, sortOrder);

        return cursorLoader;
    }

    //Method to create query string for filter.
    private String createSelectionQuery() {
        // Every branch below starts with an active_yn clause, so each later part can begin with "
        // AND ". For example, inactive plus areas North and Hill's End plus unpaid gives active_yn
        // =  0 AND locality IN ('North','Hill''s End') AND balance_amount > 0 .
        StringBuilder selectionQuery = new StringBuilder();

        //active YN 1 means active, 0 means inactive
        if (isActive) {
            selectionQuery.append("active_yn" + " =  " + "1");
        } else if (isInActive) {
            selectionQuery.append("active_yn" + " =  " + "0");
        } else {
            // With neither active flag set, both values are listed, so the leading clause is still
            // present.
            selectionQuery.append("active_yn" + " IN  " + "(0,1)");
        }

        // Builds a quoted IN list from the chosen areas. A single quote inside a name is doubled
        // so the name stays one SQL literal, and the last comma is replaced by the closing
        // parenthesis.
        if (!AreaList.isEmpty()) {
            StringBuilder ar = new StringBuilder("(");
            for (String s : AreaList) {
                ar.append("'").append(String.valueOf(s).replace("'", "''")).append("',");
            }
            ar.setCharAt(ar.lastIndexOf(","), ')');
            selectionQuery = selectionQuery.append(" AND " + "locality" + " IN " + ar);
        }
        // Balance below 0 is advance, above 0 is unpaid, and exactly 0 is paid. Only the first
        // true flag in this chain applies, and the follow-up filters sit in the same chain, so a
        // payment filter and a follow-up filter never combine.
        if(isAdvance){
            selectionQuery = selectionQuery.append(" AND " + "balance_amount" + " < " + "0" + " ");
        } else if (isUnpaid) {
            selectionQuery = selectionQuery.append(" AND " + "balance_amount" + " > " + "0" + " ");
        } else if (isPaid) {
            selectionQuery = selectionQuery.append(" AND " + "balance_amount" + " = " + "0" + " ");
        } else if (isFollowup || isFollowToday) {
            String toDate = null;
            try {
                toDate = DateGeneral.getDateTimeFromCal(Calendar.getInstance(Locale.US)).format_date_time_dbYYYY();
                selectionQuery.append( " AND DATE(follow_up_date) = DATE('" + toDate + "')");
            }  catch (ParseException e){
                Log.d("Exception",e.toString());
            }
        } else if (isFollowTomorrow) {
            try{
                // Today's date is formatted, parsed back into a DateGeneral and moved one day
                // ahead to give tomorrow's date string.
                DateGeneral nextday = DateGeneral.getDateFromDbDateTime(DateGeneral.getDateTimeFromCal(Calendar.getInstance(Locale.US)).format_date_time_dbYYYY());
                String date = DateGeneral.get_next_date_from_DateGeneral(nextday);
                selectionQuery.append(" AND DATE(follow_up_date) = DATE('" +date+ "')");
            }catch (ParseException e){
                Log.d("Exception",e.toString());
            }
        } else if (isFollowThisMonth) {
            try{
                // Covers the first to the last day of the current month, both ends included.
                String firstDate = new DateGeneral().setFirstDayOfMonth().format_date_time_dbYYYY();
                String lastDate = new DateGeneral().setLastDayOfMonth().format_date_time_dbYYYY();
                selectionQuery.append(" AND DATE(follow_up_date) >= DATE('" +firstDate+ "')");
                selectionQuery.append(" AND DATE(follow_up_date)" + " <= DATE('" +lastDate+ "')");
            }catch (ParseException e){
                Log.d("Exception",e.toString());
            }

        } else if (isFollowCustom) {
            selectionQuery.append(" AND DATE(follow_up_date) = DATE('" +isFollowCustomDate+ "')");
        } else if (isNoFollowup) {
            // Both NULL and empty text count as having no follow-up.
            selectionQuery.append(" AND (follow_up_date is null or follow_up_date = '')");
        }
        //for online, offline payment
        if (isOnline) {
            selectionQuery = selectionQuery.append(" AND " + "is_paid_online" + " = " + "1" + " ");
        } else if (isOffline) {
            selectionQuery = selectionQuery.append(" AND " + "is_paid_online" + " = " + "0" + " ");
        }

        // Search text comes from Utility.lastsearch, where the query listeners have already
        // changed each apostrophe to '/'.
        if (searchFlag) {
            // quotes are doubled so the search text stays inside the SQL literal
            String search = Utility.lastsearch.replace("'", "''");
            // Exact-match fields compare the lower-cased column with the lower-cased text, so case
            // is ignored. All (0) wraps the text in % and runs LIKE over seven columns; searching
            // "ram" matches any of them that contains "ram".
            if (searchItemValue == 1) {
                selectionQuery.append(" AND ( lower(full_name) = '" + search.toLowerCase() + "')");
            }
            else if (searchItemValue == 2) {
                selectionQuery.append(" AND ( lower(mobile1) = '" + search.toLowerCase() + "')");
            } else if (searchItemValue == 3) {
                selectionQuery.append(" AND ( lower(customer_code) = '" + search.toLowerCase() + "')");
            } else {
                selectionQuery.append(" AND (full_name LIKE '%" + search
                        + "%' OR mobile1 LIKE '%" + search + "%' OR mobile2 LIKE '%" + search +
                        "%' OR seq_no LIKE '%" + search +
                        "%' OR lower(customer_code) LIKE '%" + search +
                        "%' OR billing_address LIKE '%" + search +
                        "%' OR bill_name LIKE '%" + search + "%')");
            }
        }

        return selectionQuery.toString();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null cursor is ignored. The loader id, not the current sortname, decides which adapter
        // receives the cursor.
        if (data != null) {
            int id = loader.getId();
            if (id == CUSTOMER_LIST_LOADER) {
                mCableCustomerListHeaderAdapter.swapCursor(data);

                mUserListView.setFastScrollEnabled(true);
            } else if (id == CUSTOMER_LOCALITY_LOADER) {
                mCableCustomerListLocalityAdapter.swapCursor(data);

                mUserListView.setFastScrollEnabled(true);
            } else if (id == CUSTOMER_BALANCE_LOADER) {
                mCableCustomerListBalanceAdapter.swapCursor(data);

                mUserListView.setFastScrollEnabled(true);
            } else {
                mCableCustomerListPaymentModeAdapter.swapCursor(data);

                mUserListView.setFastScrollEnabled(true);
            }
            // A non-empty result shows the list and sets the KEY_IS_NEW_USER_GUIDE preference to
            // true. An empty one shows only the empty view.
            int count = data.getCount();
            if (count > 0) {
                mUserListView.setVisibility(View.VISIBLE);
                emptyview.setVisibility(View.GONE);
                SharedPreferencesManager.setSharedBooleanGuide(SharedPreferencesManager.KEY_IS_NEW_USER_GUIDE, true);
            } else {
                mUserListView.setVisibility(View.GONE);
                emptyview.setVisibility(View.VISIBLE);
            }


            // Runs after visibility is set, so the empty text reflects the current search and
            // filter state.
            updateEmptyView();
            this.count = count + "";
            // Puts the new count on the last tapped chip, if one exists, and redraws the chip row.
            if (filterData != null) {
                filterData.setShowName(this.count);
                suggestNameAdapter.notifyDataSetChanged();
            }
        }
    }

    //Sets the empty list text depending on search and filter state
    private void updateEmptyView() {
        // Acts only when the attached adapter has zero rows. Search takes priority over filter: a
        // search for abc that finds nothing shows the not-found text followed by ' abc ' , even if
        // a filter is also set.
        if (getView() != null) {
            TextView emptyView = getView().findViewById(R.id.fcl_tv_empty_list);
            int message;
            if (mUserListView.getAdapter() != null && mUserListView.getAdapter().getCount() == 0) {
                if (emptyView != null) {
                    if (searchFlag) {
                        message = R.string.notFound;
                        String res = getResources().getString(message)+ " ' " + searchNameFor + " ' ";
                        emptyview.setText(res);
                    }
                    else if (filterFlag) {
                        emptyview.setText(R.string.not_in_range);
                    } else {
                        emptyview.setText(R.string.empty_customer_list);
                    }
                }
            }
        }
    }





    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Matches the two registrations in onResume.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onPause();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Wires up the search view each time the menu is prepared, since searchView and closeButton
     * come from the current menu item. Any exception is logged and the rest of the setup is
     * skipped.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
            try {
                // The YouTube item shows only for cable or ISP roles.
                menu.findItem(R.id.action_youtube).setVisible(SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP());
                MenuItem item = menu.findItem(R.id.action_search);
                // If the search item is not found, the first menu item is used.
                if (item == null) {
                    item = menu.getItem(0);
                }

                if (item != null) {
                    // With a filter applied, the third menu item gets the filled filter icon.
                    if(filterFlag)
                    {
                        MenuItem menuItem = menu.getItem(2);
                        menuItem.setIcon(R.drawable.filter_fill);
                    }
                    searchView = (SearchView) item.getActionView();
                    if (searchView == null) {
                        searchView = (SearchView) MenuItemCompat.getActionView(item);
                    }

                    closeButton = searchView.findViewById(R.id.search_close_btn);
                    // Close collapses the search view, hides the search-field grid and the
                    // selected-field label, shows the chip row again, resets to the All field and
                    // rebuilds the chips.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchView.onActionViewCollapsed();
                            search_list.setVisibility(View.GONE);
                            filterSelectedView.setVisibility(View.GONE);
                            filterList.setVisibility(View.VISIBLE);
                            searchItemValue = 0;
                            loadFilter();
                        }
                    });
                    ImageView searchButton = searchView.findViewById(R.id.search_button);
                    // The search icon opens the box and swaps the chip row for the selected-field
                    // label.
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchView.setIconified(false);
                            searchView.onActionViewExpanded();
                            closeButton.setVisibility(View.VISIBLE);
                            search_list.setVisibility(View.GONE);
                            filterSelectedView.setVisibility(View.VISIBLE);
                            filterList.setVisibility(View.GONE);
                        }
                    });



                // Submit and each text change run the same steps: store the text, set searchFlag
                // and reload the current sort.
                SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        searchNameFor = s;
                        // Apostrophes become '/' in the stored search text, while searchNameFor
                        // keeps the text as typed for the not-found message.
                        s = s.replaceAll("'", "/");
                        Utility.lastsearch = s;
                        Bundle bundle = new Bundle();
                        bundle.putString("searchName", s);
                        // The list is detached, then given the adapter for sortname before the
                        // matching loader restarts.
                        mUserListView.setAdapter(null);
                        // Empty text turns search off, so the reload shows the list without a
                        // search clause.
                        searchFlag = !TextUtils.isEmpty(s);
                        if (sortname == 0) {
                            mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, WaterCustomerListFragment.this);
                        } else if (sortname == 1) {
                            mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, WaterCustomerListFragment.this);
                        } else if (sortname == 2) {
                            mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, WaterCustomerListFragment.this);
                        } else {
                            mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, WaterCustomerListFragment.this);
                        }

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        searchNameFor = s;
                        s = s.replaceAll("'", "/");
                        Utility.lastsearch = s;
                        Bundle bundle = new Bundle();
                        bundle.putString("searchName", s);
                        mUserListView.setAdapter(null);
                        searchFlag = !TextUtils.isEmpty(s);
                        // With empty text the close button stays visible.
                        if(!searchFlag)
                        {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                        if (sortname == 0) {
                            mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, WaterCustomerListFragment.this);
                        } else if (sortname == 1) {
                            mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, WaterCustomerListFragment.this);
                        } else if (sortname == 2) {
                            mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, WaterCustomerListFragment.this);
                        } else {
                            mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, WaterCustomerListFragment.this);
                        }
                        return true;
                    }
                };
                searchView.setOnQueryTextListener(queryTextListener);

                // Restores the earlier query after the menu is rebuilt. An empty saved query turns
                // search off; otherwise the box opens with that text and search stays on.
                if (searchView != null) {
                    if (TextUtils.isEmpty(searchNameFor)) {
                        searchFlag = false;
                        searchView.setQuery("", false);
                    } else {
                        searchView.setIconified(false);
                        searchView.setQuery(searchNameFor, false);
                        searchFlag = true;
                    }
                }
            }
        }catch (Exception e)
        {
            Log.d("Exception",e.toString());
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only the list menu's items remain after inflation.
        menu.clear();
        inflater.inflate(R.menu.menu_user_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort opens the choice dialog; filter turns search off and opens the bottom sheet; the
        // bell opens the notification screen.
        if (item.getItemId() == R.id.action_sortSF) {
            showAlertDialog();
        }
        else if(item.getItemId() == R.id.action_filter){
            searchFlag=false;
            MyApplication.sendLog("Customer_Filter_Button");
            showFilter();
        }
        else if (item.getItemId() == R.id.action_notificationBell) {
            Intent notification = new Intent(getActivity(), ShopNotificationActivity.class);
            startActivity(notification);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a single-choice dialog with sortname checked. Each choice turns search off, sets
     * sortname, attaches the matching adapter, restarts the matching loader with no args and
     * closes the dialog. The dialog item index, sortname and loader id are the same number.
     */
    private void showAlertDialog() {
        if (getActivity() != null) {
            MyApplication.sendLog("Customer_Sort_Button");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.choose_option);

            builder.setSingleChoiceItems(R.array.sorting, sortname, (dialog, which) -> {
                switch (which) {
                    case 0:
                        searchFlag = false;
                        sortname = 0;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                        LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, null, WaterCustomerListFragment.this);
                        break;
                    case 1:
                        searchFlag = false;
                        sortname = 1;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                        LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, WaterCustomerListFragment.this);
                        break;
                    case 2:
                        searchFlag = false;
                        sortname = 2;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                        LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, null, WaterCustomerListFragment.this);
                        break;
                    case 3:
                        searchFlag = false;
                        sortname = 3;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, WaterCustomerListFragment.this);
                        break;
                }
                dialog.dismiss();
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Queues the shared sync request under the unique name "SYNC". With KEEP, a sync already
     * queued or running is left in place and no second one is added. The refresh spinner stops at
     * once rather than when the sync ends.
     */
    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * On "customer_status", reloads the current sort. While a search is on, it first puts a new
     * bundle holding the current search text into the shared field.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals("customer_status")) {
                if (searchFlag) {
                    WaterCustomerListFragment.this.bundle = new Bundle();
                    WaterCustomerListFragment.this.bundle.putString("searchName", Utility.lastsearch);
                }
                LoaderManager.getInstance(WaterCustomerListFragment.this).restartLoader(sortname, WaterCustomerListFragment.this.bundle, WaterCustomerListFragment.this);
            }
        }
    };

    /**
     * Range and area filter state. AreaList is replaced by whatever list the filter bundle
     * carries.
     */
    private int minValue = DEFAULT_MINIMUM_VALUE;
    private int maxValue = DEFAULT_MAXIMUM_VALUE;
    private ArrayList<String> AreaList = new ArrayList<>();

    /**
     * Hands the current filter state to the bottom sheet and sets this fragment as its callback,
     * so the sheet's choices come back through onFilterSet or onReset.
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

        bundle.putBoolean("isFollowToday", isFollowToday);
        bundle.putBoolean("isFollowTomorrow", isFollowTomorrow);
        bundle.putBoolean("isFollowThisMonth", isFollowThisMonth);
        bundle.putBoolean("isFollowCustom", isFollowCustom);
        bundle.putString("isFollowCustomDate", isFollowCustomDate);
        bundle.putBoolean("isNoFollowup", isNoFollowup);
        FilterBottomSheetFragment filterBottomSheetFragment = new FilterBottomSheetFragment();
        filterBottomSheetFragment.setArguments(bundle);
        filterBottomSheetFragment.setCallback(this);
        filterBottomSheetFragment.show(getChildFragmentManager(), "filter");

    }
    /**
     * Result code 1 with extras applies the returned filter; any other code clears every filter
     * and reloads with defaults. Under code 1, a bundle flag of 0 also clears the payment, mode
     * and active flags. Neither path touches the follow-up flags.
     */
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
                    // AreaList is emptied here and then replaced by the bundle's list further
                    // down.
                    AreaList.clear();
                    if(bundle.getInt("flag")!=0){
                        YouTubePlayActivity.mFilled = 1;
                    }
                    else{
                        YouTubePlayActivity.mFilled = 0;
                        isPaid = false;
                        isUnpaid = false;
                        isAdvance = false;
                        isOnline = false;
                        isOffline = false;
                        isActive = false;
                        isInActive = false;
                    }
                    // Asks the activity, through getAvailableActivity, to rebuild the options menu
                    // so onPrepareOptionsMenu can update the filter icon.
                    getAvailableActivity(new IActivityEnabledListener() {
                        @Override
                        public void onActivityEnabled(FragmentActivity activity) {
                            activity.invalidateOptionsMenu();
                        }
                    });
                    AreaList = bundle.getStringArrayList("AreaList");


                    // This is the shared field bundle itself, not a copy, so these values stay in
                    // it for later reloads until onReset clears it.
                    Bundle bundle1 = this.bundle;
                    bundle1.putString("first", String.valueOf(minValue));
                    bundle1.putString("second", String.valueOf(maxValue));
                    bundle1.putBoolean("isPaid", isPaid);
                    bundle1.putBoolean("isUnpaid", isUnpaid);
                    bundle1.putBoolean("isAdvance", isAdvance);
                    bundle1.putBoolean("isOnline", isOnline);
                    bundle1.putBoolean("isOffline", isOffline);
                    bundle1.putBoolean("isActive", isActive);
                    bundle1.putBoolean("isInActive", isInActive);

                    filterFlag = true;
                    mUserListView.setAdapter(null);
                    searchFlag = false;

                    if (sortname == 0) {
                        mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle1, this);
                    } else if (sortname == 1) {
                        mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle1, this);
                    } else if (sortname == 2) {
                        mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle1, this);
                    } else {
                        mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle1, this);
                    }
                }
            }
        }
        else {
            // Any other result code: search and filters are reset to their defaults and the
            // current sort reloads with no args.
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
            getAvailableActivity(new IActivityEnabledListener() {
                @Override
                public void onActivityEnabled(FragmentActivity activity) {
                    activity.invalidateOptionsMenu();
                }
            });
            AreaList.clear();
            minValue = DEFAULT_MINIMUM_VALUE;
            maxValue = DEFAULT_MAXIMUM_VALUE;

            if (sortname == 0) {
                mUserListView.setAdapter(mCableCustomerListHeaderAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);
            } else if (sortname == 1) {
                mUserListView.setAdapter(mCableCustomerListLocalityAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, this);
            } else if (sortname == 2) {
                mUserListView.setAdapter(mCableCustomerListBalanceAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, null, this);
            } else {
                mUserListView.setAdapter(mCableCustomerListPaymentModeAdapter);
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, this);
            }
        }
    }

    /**
     * When the fragment becomes visible while a search is saved, the search is cleared and the
     * locality loader restarts, whatever sortname is.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            // matches("") is true only for empty text, so nothing happens when no search is saved.
            if(!Utility.lastsearch.matches("")) {
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                Utility.lastsearch = "";
                searchFlag = false;
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
            }
        }
    }

    /**
     * Copies every filter field from the bundle, so a key the bundle lacks resets its field to
     * false, 0 or null. A flag of 0 then clears every boolean filter flag, keeping the range,
     * areas and custom date as read. Both the filter sheet and the chip row call this.
     */
    @Override
    public void onFilterSet(Bundle bundle,boolean call) {
        minValue = bundle.getInt("min");
        maxValue = bundle.getInt("max");
        isPaid = bundle.getBoolean("isPaid");
        isUnpaid = bundle.getBoolean("isUnpaid");
        isAdvance = bundle.getBoolean("isAdvance");
        isOnline = bundle.getBoolean("isOnline");
        isOffline = bundle.getBoolean("isOffline");
        isActive = bundle.getBoolean("isActive");
        isInActive = bundle.getBoolean("isInActive");
        AreaList = bundle.getStringArrayList("AreaList");

        isFollowToday = bundle.getBoolean("isFollowToday");
        isFollowTomorrow = bundle.getBoolean("isFollowTomorrow");
        isFollowThisMonth = bundle.getBoolean("isFollowThisMonth");
        isFollowCustom = bundle.getBoolean("isFollowCustom");
        isFollowCustomDate = bundle.getString("isFollowCustomDate");
        isNoFollowup = bundle.getBoolean("isNoFollowup");

        // A non-zero flag marks a filter as applied, which selects the not-in-range empty text and
        // the filled menu icon.
        if(bundle.getInt("flag")!=0){
            filterFlag = true;
        }
        else{
            YouTubePlayActivity.mFilled = 0;
            filterFlag = false;
            isPaid = false;
            isUnpaid = false;
            isAdvance = false;
            isOnline = false;
            isOffline = false;
            isActive = false;
            isInActive = false;

            isFollowToday = false;
            isFollowTomorrow = false;
            isFollowThisMonth = false;
            isNoFollowup = false;
            isFollowCustom = false;


        }
        getAvailableActivity(new IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FragmentActivity activity) {
                if(activity!=null)
                    activity.invalidateOptionsMenu();
            }
        });
        // Reloads the current sort. The new field values take effect because onCreateLoader reads
        // them; the bundle passed is the shared field.
        if (getActivity() != null) {
            if (sortname == 0) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, this.bundle, this);
            } else if (sortname == 1) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, this.bundle, this);
            } else if (sortname == 2) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, this.bundle, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, this.bundle, this);
            }
        }
        // call true rebuilds the chips so they show the new flags. The chip row itself passes
        // false.
        if(call)
            loadFilter();
    }

    /**
     * Clears search and every filter, empties the shared bundle and the area list, restores the
     * default range and reloads the current sort with no args.
     */
    @Override
    public void onReset(boolean call) {
        YouTubePlayActivity.mFilled = 0;
        getAvailableActivity(new IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FragmentActivity activity) {
                activity.invalidateOptionsMenu();
            }
        });
        filterFlag = false;
        searchFlag = false;
        isPaid = false;
        isUnpaid = false;
        isAdvance = false;
        isOnline = false;
        isOffline = false;
        isActive = false;
        isInActive = false;
        isFollowToday = false;
        isFollowTomorrow = false;
        isFollowThisMonth = false;
        isFollowCustom = false;
        isNoFollowup = false;
        bundle.clear();
        getAvailableActivity(new IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FragmentActivity activity) {
                activity.invalidateOptionsMenu();
            }
        });
        AreaList.clear();
        minValue = DEFAULT_MINIMUM_VALUE;
        maxValue = DEFAULT_MAXIMUM_VALUE;
        if (getActivity() != null) {
            if (sortname == 0) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, null, this);
            } else if (sortname == 1) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, this);
            } else if (sortname == 2) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, null, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, this);
            }
        }
        // As in onFilterSet, call decides whether the chips are rebuilt.
        if(call)
            loadFilter();
    }

}
