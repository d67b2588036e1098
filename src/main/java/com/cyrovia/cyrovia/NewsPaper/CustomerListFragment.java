/*
 * Lists customers in a ListView, with the rows supplied by a CursorLoader over the customer
 * content URI. One of four section adapters is picked by the sort index sortname. Search text, the
 * quick-filter chips, the filter bottom sheet and activity results all write into shared flag
 * fields, and each change restarts the loader for the current sort. onCreateLoader then rebuilds
 * the SQL selection from those flags through createSelectionQuery. onLoadFinished swaps the cursor
 * into the matching adapter, sets the empty-list text and, for role "3" with no rows and no search
 * text, shows a help video. Receivers registered in onResume and removed in onPause reload on a
 * "customer_status" broadcast and change the empty text on an "internet_check" broadcast.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own loader callbacks, swipe-refresh listener and filter-sheet callback. Every reload
 * path therefore ends in onCreateLoader and onLoadFinished in this class.
 */
public class CustomerListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
        , SwipeRefreshLayout.OnRefreshListener
        , FilterBottomSheetFragment.OnFilter {
    /**
     * Projection for every customer loader. The COL_ constants below are indices into this array,
     * so the order of these names must not change without updating them. For example,
     * COL_BALANCE_AMOUNT = 4 reads "balance_amount" and COL_ACTIVE_YN = 8 reads "active_yn".
     */
    private static final String[] CUSTOMER_BILL_COLUMNS = {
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
            "last_payment_timestamp",
            "billing_address",
            "last_bill_date"
    };
    private static final String SELECTED_KEY = "selected_position";
    /**
     * Cursor column indices matching the projection above: 11 is "billing_address", 12 is
     * "last_bill_date" and 10 is "last_payment_timestamp".
     */
    static final int COL_BILLING_ADDRESS = 11;
    static final int COL_BILL_DATE = 12;
    static final int COLUMN_PAYMENT_TIMESTAMP = 10;
    public static final int COL_CUSTOMER_ID = 0;
    public static final int COL_FULL_NAME = 1;
    static final int COL_ACTIVE_YN = 8;
    static final int COL_IS_PAID_ONLINE = 6;
    public static final int COL_LOCALITY = 2;
    static final int COL_PAYMENT_MODE = 3;
    static final int COL_BALANCE_AMOUNT = 4;
    /**
     * Loader ids use the same numbers as the sortname values 0 to 3. onResume and the status
     * receiver pass sortname directly as the loader id, so the two sets must stay equal.
     * onCreateLoader treats any id other than 0, 1 or 2 as the payment-mode sort.
     */
    private static final int CUSTOMER_LIST_LOADER = 0;
    private static final int CUSTOMER_LOCALITY_LOADER = 1;
    private static final int CUSTOMER_BALANCE_LOADER = 2;
    private static final int CUSTOMER_PAYMENT_MODE_LOADER = 3;
    private ListView mUserListView;
    private CustomerListHeaderAdapter mCustomerListHeaderAdapter;
    private CustomerListLocalityAdapter mCustomerListLocalityAdapter;
    private CustomerListBalanceAdapter mCustomerListBalanceAdapter;
    private CustomerListPaymentModeAdapter mCustomerListPaymentModeAdapter;
    /**
     * Selected sort, and also the checked index in the R.array.sorting dialog. It decides which
     * adapter the list shows and which loader is restarted. It starts at 1 (locality), matching
     * the locality adapter set in onCreateView.
     */
    private int sortname = 1;
    /**
     * Range values exchanged with the filter sheet. Outside the defaults 0 and 100 they make the
     * chip handler mark a filter as active, though createSelectionQuery does not read them.
     */
    private int minValue = DEFAULT_MINIMUM_VALUE;
    private int maxValue = DEFAULT_MAXIMUM_VALUE;
    private Context mContext;
    private TextView emptyview;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // Shows the no-network message when the connectivity broadcast arrives
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Reached only while registered between onResume and onPause.
        @Override
        public void onReceive(Context context, Intent intent) {
            // getView() is null before the view exists or after it is destroyed, so the text is
            // only changed while a view is attached.
            if (getView() != null) {
                TextView emptyView = getView().findViewById(R.id.fcl_tv_empty_list);
                emptyView.setText(R.string.empty_customer_list_no_network);
            }
        }
    };
    /**
     * Assigned in onPrepareOptionsMenu. The scope-chip handler and the query listeners use it
     * after the menu has been prepared.
     */
    private SearchView searchView;
    private FilterAdapter searchAdapter;
    private FilterAdapter suggestNameAdapter;
    /**
     * When true, createSelectionQuery appends a clause built from Utility.lastsearch, and the
     * empty view shows a not-found message.
     */
    private boolean searchFlag = false;
    /**
     * When true, the empty view shows the out-of-range message and the options menu shows the
     * filled filter icon.
     */
    private boolean filterFlag = false;
    /**
     * Untouched query text, used in the not-found message and to restore the SearchView. While it
     * is empty, the help video may appear over an empty list.
     */
    private String searchNameFor = "";
    private RecyclerView search_list;
    private RelativeLayout filterSelectedView;
    private TextView fiterSelected;
    private TextView moreSearchFilter;
    private RecyclerView filterList;
    private static final int DEFAULT_MINIMUM_VALUE = 0;
    private static final int DEFAULT_MAXIMUM_VALUE = 100;
    private Bundle bundle = new Bundle();
    /**
     * Selected localities. A non-empty list adds a locality IN clause. It can become null when a
     * bundle lacks "AreaList", so every use checks for null first.
     */
    private ArrayList<String> AreaList = new ArrayList<>();
    private boolean isPaid;
    /**
     * Static, so its value is shared by all instances of this fragment. It also seeds the initial
     * state of the unpaid chip in loadFilter.
     */
    public static boolean isUnpaid;
    private boolean isAdvance;
    private boolean isOnline;
    private boolean isOffline;
    private boolean isActive;
    private boolean isInActive;
    /**
     * Set only by the "today's follow-up" chip and cleared by onReset. It is not put into the
     * filter bundles, so onFilterSet leaves it untouched.
     */
    private boolean isFollowUp;
    private boolean isNoFollowup;
    private boolean isFollowToday;
    private boolean isFollowTomorrow;
    private boolean isFollowCustom;
    private String isFollowCustomDate;
    private boolean isFollowThisMonth;

    private ImageView closeButton;
    /**
     * Index of the selected search-scope chip: 0 is All, 1 Name, 2 Mobile, 3 Customer code,
     * following the order built in loadFilter. createSelectionQuery reads it to pick the search
     * clause.
     */
    private int searchItemValue;

    /**
     * Null until the player reports onReady for role "3". Every use checks for null first.
     */
    private YouTubePlayer youTubePlayer;
    private RelativeLayout rl_video_button;
    private TextView tv_english, tv_hindi;
    /**
     * isVideoPlay records whether a video was loaded and not since paused. isVideoStop is set by
     * any quick-chip tap and is not cleared anywhere in this class, so the video stays hidden
     * after that. isCount is true when the last load returned rows, which stops onReady from
     * auto-playing.
     */
    private boolean isVideoPlay = false;
    private boolean isVideoStop;
    private boolean isCount = false;

    /**
     * Stores the position of the last clicked customer in the list.
     */
    private int mPosition = -1;
    /**
     * Kept between onCreateView calls so a previous view can be detached from its old parent.
     */
    private View rootview;

    /**
     * setHasOptionsMenu is needed for onCreateOptionsMenu and onPrepareOptionsMenu to run. Those
     * methods create the SearchView and close button that the chip handlers use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A View can have only one parent, so the view left from an earlier call is removed from
        // its container before a new one is inflated.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }
        // If inflation throws, rootview keeps its previous value. The setup block below runs only
        // when rootview is non-null.
        try {
            rootview = inflater.inflate(R.layout.fragment_customer_list, container, false);
        } catch (InflateException e) {
            e.getStackTrace();
        }


        if (rootview != null) {
            RelativeLayout addCustomer = rootview.findViewById(R.id.tv_add_customerNewsPaper);

            mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            if (getActivity() != null) {
                // Adapters start with no cursor. onLoadFinished swaps each loaded cursor into the
                // adapter that matches the loader id.
                mCustomerListHeaderAdapter = new CustomerListHeaderAdapter(getActivity(), null, false);
                mCustomerListLocalityAdapter = new CustomerListLocalityAdapter(getActivity(), null, false);
                mCustomerListBalanceAdapter = new CustomerListBalanceAdapter(getActivity(), null, false);
                mCustomerListPaymentModeAdapter = new CustomerListPaymentModeAdapter(getActivity(), null, false);
            }
            mUserListView = rootview.findViewById(R.id.lv_user);
            emptyview = rootview.findViewById(R.id.fcl_tv_empty_list);
            rl_video_button = rootview.findViewById(R.id.rl_video_button);
            tv_english = rootview.findViewById(R.id.tv_english);
            tv_hindi = rootview.findViewById(R.id.tv_hindi);
            // The filled background marks the language button whose video is loaded. The Hindi
            // button starts filled because onReady auto-loads the same id that the Hindi button
            // loads.
            tv_english.setBackgroundResource(R.drawable.btn_empty);
            tv_hindi.setBackgroundResource(R.drawable.btn_record_payment);
            YouTubePlayerView youTubePlayerView = rootview.findViewById(R.id.youtube_player_view);
            // Registering the player view as a lifecycle observer ties it to this fragment's
            // view lifecycle.
            getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                // Only role "3" keeps a player reference. The video auto-loads when no rows have
                // been loaded yet, nothing is playing and no chip has stopped the video. Otherwise
                // the player is paused.
                @Override
                public void onReady(YouTubePlayer youTubePlayerView) {
                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("3")) {
                        youTubePlayer = youTubePlayerView;
                        if (!isCount && !isVideoPlay && !isVideoStop) {
                            youTubePlayer.loadVideo("B0aG-V9ABGc", 0F);
                            isVideoPlay = true;
                        } else {
                            youTubePlayer.pause();
                            isVideoPlay = false;
                        }
                    }

                }
            });
            // Each language button loads its video from the start and swaps the filled background
            // to itself. Taps do nothing until onReady has stored a player.
            tv_english.setOnClickListener(v -> {
                if (youTubePlayer != null) {
                    youTubePlayer.loadVideo("sGXn9ISMh1A", 0F);
                    isVideoPlay = true;
                    tv_english.setBackgroundResource(R.drawable.btn_record_payment);
                    tv_hindi.setBackgroundResource(R.drawable.btn_empty);
                }
            });
            tv_hindi.setOnClickListener(v -> {
                if (youTubePlayer != null) {
                    youTubePlayer.loadVideo("B0aG-V9ABGc", 0F);
                    isVideoPlay = true;
                    tv_english.setBackgroundResource(R.drawable.btn_empty);
                    tv_hindi.setBackgroundResource(R.drawable.btn_record_payment);
                }
            });
            // The empty view is shown by the ListView whenever the adapter has no rows.
            // onLoadFinished also sets its visibility directly.
            mUserListView.setEmptyView(emptyview);
            // Matches the initial sortname of 1.
            mUserListView.setAdapter(mCustomerListLocalityAdapter);

            addCustomer.setOnClickListener(view -> {

                // A stored limit of 0 means none has been saved, so the default limit from Utility
                // is used instead. For example, with a stored limit of 100, a count of 99 opens
                // the add screen and a count of 100 shows the premium prompt.
                int customerCount = Utility.getCustomerCount();
                int customerLimit = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);
                int customer_limit = customerLimit != 0 ? customerLimit : Utility.getDefaultCustomerLimit(getActivity());
                if (customerCount < customer_limit) {
                    startActivity(new Intent(mContext, AddCustomerNewActivity.class));
                } else {
                    Utility.showPremiumFeature(getActivity(), true);
                }
            });

            /* Attach item click listener to the ListView */
            mUserListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                //Get the cursor, positioned to the corresponding row in the result set
                int SavedPosition = 0;
                // Section adapters mix header rows with customer rows. The cast must match the
                // adapter set for the current sortname, which every reload keeps in step. A result
                // of -99 is treated as a non-customer row and the click is ignored.
                if (sortname == 0)
                    SavedPosition = ((CustomerListHeaderAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
                else if (sortname == 1)
                    SavedPosition = ((CustomerListLocalityAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
                else if (sortname == 2)
                    SavedPosition = ((CustomerListBalanceAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
                else if (sortname == 3)
                    SavedPosition = ((CustomerListPaymentModeAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);

                if (SavedPosition != -99) {

                    /* If cursor is valid, open up the customer detail view for that cursor */
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    if (cursor != null) {
                        Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                        intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(COL_CUSTOMER_ID));
                        intent.putExtra("customer_name", cursor.getString(COL_FULL_NAME));
                        startActivity(intent);
                    }
                    // Saved by onSaveInstanceState.
                    mPosition = position;
                }
            });

            // Restores the position that onSaveInstanceState stored, when one was saved.
            if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_KEY)) {
                mPosition = savedInstanceState.getInt(SELECTED_KEY);
            }
            filterList = rootview.findViewById(R.id.filter);
            search_list = rootview.findViewById(R.id.search_list);
            filterSelectedView = rootview.findViewById(R.id.filterSelectedView);
            moreSearchFilter = rootview.findViewById(R.id.moreSearchFilter);
            fiterSelected = rootview.findViewById(R.id.fiterSelected);
            // Reopens the search-scope grid and hides the label showing the chosen scope.
            moreSearchFilter.setOnClickListener(v -> {
                search_list.setVisibility(View.VISIBLE);
                filterSelectedView.setVisibility(View.GONE);

            });
            // Called last because it needs filterList, search_list, filterSelectedView and
            // fiterSelected, which are found above.
            loadFilter();
        }
        return rootview;
    }

    /**
     * Search-scope chips. An entry's index is the value stored in searchItemValue when that chip
     * is chosen.
     */
    private List<FilterData> list;
    /**
     * Last quick chip tapped. onLoadFinished writes the row count into its shown name.
     */
    private FilterData filterData;


    /**
     * Load Filter List.
     */
    private void loadFilter() {
        // Only role "3" gets the chip rows. Other roles hide the quick-chip row, and the scope
        // grid is left without an adapter.
        if (SharedPreferencesManager.getRole().equals("3")) {
            filterList.setVisibility(View.VISIBLE);
            filterList.setHasFixedSize(true);
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(getActivity());
            horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            filterList.setLayoutManager(horizontalLayoutManager);

            search_list.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            search_list.setLayoutManager(layoutManager);

            // The order sets the searchItemValue meanings used in createSelectionQuery. "All"
            // starts selected.
            list = new ArrayList<>();
            list.add(new FilterData(getString(R.string.all), true));
            list.add(new FilterData(getString(R.string.name), false));
            list.add(new FilterData(getString(R.string.mobNo), false));
            list.add(new FilterData(getString(R.string.cusCode), false));

            // Each chip's initial state comes from the current flags, so rebuilding through the
            // close button or a forced onFilterSet keeps the selections. The Edit chip reflects
            // Utility.NEWSPAPER_EDIT.
            List<FilterData> filterList1 = new ArrayList<>();
            filterList1.add(new FilterData(getString(R.string.edit), Utility.NEWSPAPER_EDIT));
            filterList1.add(new FilterData(getString(R.string.unpaid), isUnpaid));
            filterList1.add(new FilterData(getString(R.string.todaysFollowUp), isFollowUp));
            filterList1.add(new FilterData(getString(R.string.paid), isPaid));
            filterList1.add(new FilterData(getString(R.string.advance), isAdvance));
            suggestNameAdapter = new FilterAdapter(filterList1, false);
            filterList.setAdapter(suggestNameAdapter);
            searchAdapter = new FilterAdapter(list, true);
            search_list.setAdapter(searchAdapter);
            // Tapping the selected scope deselects it, falls back to "All" and sets
            // searchItemValue to 0. Tapping another scope selects only that one and stores its
            // position. For example, tapping Mobile (position 2) makes a later search compare
            // lower(mobile1) exactly.
            searchAdapter.SetOnItemClickListener((view, position) -> {
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                FilterData data = list.get(position);
                if (data.isIsflag()) {
                    data.setIsflag(false);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName().equals(getString(R.string.all))) {
                            list.get(i).setIsflag(true);
                            filterSelectedView.setVisibility(View.VISIBLE);
                            fiterSelected.setText(getString(R.string.all));
                            search_list.setVisibility(View.GONE);
                            break;
                        }
                    }
                    // Reloads with the current sort after falling back to "All".
                    if (getActivity() != null) {
                        if (sortname == 0) {
                            mUserListView.setAdapter(mCustomerListHeaderAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle, this);
                        } else if (sortname == 1) {
                            mUserListView.setAdapter(mCustomerListLocalityAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
                        } else if (sortname == 2) {
                            mUserListView.setAdapter(mCustomerListBalanceAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, this);
                        } else {
                            mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                            LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, this);
                        }
                    }
                    searchItemValue = 0;
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIsflag(false);
                    }
                    data.setIsflag(true);
                    filterSelectedView.setVisibility(View.VISIBLE);
                    fiterSelected.setText(data.getName());
                    search_list.setVisibility(View.GONE);
                    searchItemValue = position;
                }

                // Any scope change clears the search text and searchFlag, so the reload below
                // shows the list without a search clause.
                searchFlag = false;
                searchView.setQuery("", false);
                closeButton.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    // Maps sortname to its adapter and loader: 0 uses the name header adapter, 1
                    // locality, 2 balance, and anything else payment mode. The adapter is attached
                    // before the restart so that the swapped cursor lands in the adapter the list
                    // is showing.
                    if (sortname == 0) {
                        mUserListView.setAdapter(mCustomerListHeaderAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle, this);
                    } else if (sortname == 1) {
                        mUserListView.setAdapter(mCustomerListLocalityAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
                    } else if (sortname == 2) {
                        mUserListView.setAdapter(mCustomerListBalanceAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, this);
                    } else {
                        mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, this);
                    }
                }
                searchAdapter.notifyDataSetChanged();
            });
            // Any quick-chip tap hides and pauses the help video and sets isVideoStop, so an empty
            // list no longer brings the video back.
            suggestNameAdapter.SetOnItemClickListener((view, position) -> {
                isVideoStop = true;
                rl_video_button.setVisibility(View.GONE);
                if (youTubePlayer != null) {
                    try {
                        youTubePlayer.pause();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    isVideoPlay = false;
                }
                Bundle bundle = new Bundle();
                filterData = filterList1.get(position);
                // Tapping a selected chip turns it off and clears only its own flag. Edit instead
                // switches Utility.NEWSPAPER_EDIT off and redraws the locality rows.
                if (filterData.isIsflag()) {
                    filterData.setIsflag(false);

                    if (filterData.getName().equals(getString(R.string.edit))) {
                        Utility.NEWSPAPER_EDIT = false;
                        mCustomerListLocalityAdapter.notifyDataSetChanged();
                    } else if (filterData.getName().equals(getString(R.string.unpaid))) {
                        isUnpaid = false;
                    } else if (filterData.getName().equals(getString(R.string.paid))) {
                        isPaid = false;
                    } else if (filterData.getName().equals(getString(R.string.advance))) {
                        isAdvance = false;
                    } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                        isFollowUp = false;
                    }
                } else {
                    // Edit turns Utility.NEWSPAPER_EDIT on without touching other chips. The paid,
                    // unpaid, advance and follow-up chips are exclusive: one sets its flag and
                    // clears the other three, and the loop unchecks every chip except Edit. For
                    // example, with Paid on, tapping Unpaid leaves isUnpaid true, isPaid false and
                    // only Unpaid and Edit checked.
                    if (filterData.getName().equals(getString(R.string.edit))) {
                        Utility.NEWSPAPER_EDIT = true;
                        mCustomerListLocalityAdapter.notifyDataSetChanged();
                    } else {
                        if (filterData.getName().equals(getString(R.string.unpaid))) {
                            isPaid = false;
                            isUnpaid = true;
                            isAdvance = false;
                            isFollowUp = false;
                        } else if (filterData.getName().equals(getString(R.string.paid))) {
                            isPaid = true;
                            isUnpaid = false;
                            isAdvance = false;
                            isFollowUp = false;
                        } else if (filterData.getName().equals(getString(R.string.advance))) {
                            isAdvance = true;
                            isPaid = false;
                            isUnpaid = false;
                            isFollowUp = false;
                        } else if (filterData.getName().equals(getString(R.string.todaysFollowUp))) {
                            isAdvance = false;
                            isPaid = false;
                            isUnpaid = false;
                            isFollowUp = true;
                        }
                        for (int i = 0; i < filterList1.size(); i++) {
                            if (filterList1.get(i).getName().equals(getString(R.string.edit))) {
                                filterList1.get(i).setIsflag(Utility.NEWSPAPER_EDIT);
                            } else {
                                filterList1.get(i).setIsflag(false);
                            }
                        }
                    }
                    filterData.setIsflag(true);
                }


                // "flag" is put only when some filter is active, including a null area list.
                // Without it, onFilterSet treats the bundle as a reset and clears its flags. For
                // example, with only Unpaid on, flag becomes 1 and isUnpaid survives. With nothing
                // on, areas empty and a range of 0 to 100, flag stays absent.
                if (AreaList == null || !AreaList.isEmpty() || minValue > 0 || maxValue < 100 || isPaid || isUnpaid
                        || isAdvance || isOnline || isOffline || isActive || isInActive || isFollowToday || isFollowTomorrow || isFollowThisMonth || isFollowCustom || isNoFollowup) {
                    bundle.putInt("flag", 1);
                }
                // The full filter state is copied so that onFilterSet, which reads every key,
                // leaves the values that are not chip-driven unchanged.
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

                // forceCall is false so the chips are not rebuilt. Rebuilding would replace the
                // adapter whose list this handler is iterating.
                onFilterSet(bundle, false);

                // count still holds the previous load's row count, and may be null before the
                // first load. onLoadFinished overwrites the label once the restarted loader
                // delivers.
                filterData.setShowName(count);
                if (suggestNameAdapter != null)
                    suggestNameAdapter.notifyDataSetChanged();
            });
        } else {
            filterList.setVisibility(View.GONE);
        }

    }


    /**
     * mContext is used by the add-customer click to start the add screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null) {

            mContext = getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * ListView.INVALID_POSITION is -1, the initial value of mPosition, so nothing is saved until a
     * customer has been clicked.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep the last clicked position, if one was selected.
        if (mPosition != ListView.INVALID_POSITION) {
            outState.putInt(SELECTED_KEY, mPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The args bundle is not read here. The selection comes entirely from the fields through
     * createSelectionQuery, and only the sort order depends on the id. For example, id 1 groups
     * rows by lowercased, trimmed locality and then seq_no. Id 3 groups by payment mode with the
     * highest balance first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder;

        if (id == CUSTOMER_LIST_LOADER)
            sortOrder = "LOWER(full_name) ASC";
        else if (id == CUSTOMER_LOCALITY_LOADER)
            sortOrder = "LOWER(trim(locality))  , seq_no ASC";
        else if (id == CUSTOMER_BALANCE_LOADER)
            sortOrder = "balance_amount DESC";
        else {
            sortOrder = "LOWER(trim(last_payment_mode))  , balance_amount DESC";
        }

        // No selection args are passed, so every value is written into the selection string
        // itself.
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI,
                CUSTOMER_BILL_COLUMNS,
                createSelectionQuery(),
                null,
                sortOrder);

    }

    /**
     * Builds the WHERE clause. It starts with an active_yn condition in every case, so each later
     * part can begin with " AND ". For example, isInActive with areas ["North"] and isUnpaid gives
     * "active_yn =  0 AND locality IN ('North') AND balance_amount > 0 ".
     */
    private String createSelectionQuery() {
        final StringBuilder query = new StringBuilder();
        if (isActive) {
            query.append("active_yn").append(" =  1");
        } else if (isInActive) {
            query.append("active_yn").append(" =  0");
        } else {
            query.append("active_yn").append(" IN  (0,1)");
        }

        // An empty or null area list adds no locality restriction.
        if (AreaList != null && !AreaList.isEmpty()) {
            StringBuilder areaBuilder = new StringBuilder("(");
            for (String area : AreaList) {
                // Escape quotes so locality names cannot break the SQL literal
                areaBuilder.append("'").append(String.valueOf(area).replace("'", "''")).append("',");
            }
            // Turns the trailing comma into the closing bracket. For example, "('A','B'," becomes
            // "('A','B')". This is reached only for a non-empty list, so a comma is always
            // present.
            areaBuilder.setCharAt(areaBuilder.lastIndexOf(","), ')');
            query.append(" AND ").append("locality").append(" IN ").append(areaBuilder);
        }

        // Only the first true flag in this chain is used: advance, unpaid, paid, today's
        // follow-up, tomorrow, this month, custom date, no follow-up. The balance sign decides
        // payment state: below 0 is advance, above 0 is unpaid and 0 is paid.
        if (isAdvance)
            query.append(" AND ").append("balance_amount").append(" < 0 ");
        else if (isUnpaid)
            query.append(" AND ").append("balance_amount").append(" > 0 ");
        else if (isPaid)
            query.append(" AND ").append("balance_amount").append(" = 0 ");
        else if (isFollowUp || isFollowToday) {
            // If formatting today's date throws, the exception is logged and the list loads
            // without a follow-up condition.
            DateGeneral dateToday;
            try {
                Calendar now = Calendar.getInstance(Locale.US);
                dateToday = DateGeneral.getDateTimeFromCal(now);
                String today = dateToday.format_date_time_dbYYYY();
                query.append(" AND ").append("DATE(").append("follow_up_date").append(")").append(" = DATE('").append(today).append("')");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowTomorrow) {
            // Today is formatted as a database date, parsed back and moved one day forward before
            // being compared with DATE(follow_up_date).
            String dateTomorrow = null;
            try {
                Calendar now = Calendar.getInstance(Locale.US);
                final DateGeneral dateToday = DateGeneral.getDateTimeFromCal(now);
                dateTomorrow = DateGeneral.get_next_date_from_DateGeneral(
                        DateGeneral.getDateFromDbDateTime(dateToday.format_date_time_dbYYYY()));
                query.append(" AND ").append("DATE(").append("follow_up_date").append(")").append(" = DATE('").append(dateTomorrow).append("')");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowThisMonth) {
            String dateBegin = null;
            String dateEnd = null;
            try {
                // Both the first and the last day of the current month are included, because both
                // ends use DATE() with >= and <=.
                dateBegin = new DateGeneral().setFirstDayOfMonth().format_date_time_dbYYYY();
                dateEnd = new DateGeneral().setLastDayOfMonth().format_date_time_dbYYYY();

                query.append(" AND ").append("DATE(").append("follow_up_date").append(")")
                        .append(" >= DATE('").append(dateBegin).append("')").
                        append(" AND DATE(").append("follow_up_date").append(")")
                        .append(" <= DATE('").append(dateEnd).append("')");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowCustom) {
            // The custom date is written as given by the filter sheet and must be in a form that
            // SQLite's DATE() accepts.
            query.append(" AND ").append("DATE(").append("follow_up_date").append(")").append(" = DATE('").append(isFollowCustomDate).append("')");
        } else if (isNoFollowup) {
            // A null follow-up date and an empty one both count as no follow-up.
            query.append(" AND (").append("follow_up_date").append(" is null or ").append("follow_up_date").append(" = '')");
        }
        // The online or offline condition is independent of the balance chain above and can
        // combine with it.
        if (isOnline)
            query.append(" AND ").append("is_paid_online").append(" = 1 ");
        else if (isOffline)
            query.append(" AND ").append("is_paid_online").append(" = 0 ");

        // Scopes 1 to 3 require an exact, lower-cased match on one column. Scope 0 looks for the
        // text anywhere in seven columns. For example, with "98", scope 2 matches only a mobile1
        // equal to "98", while scope 0 matches any of those columns containing "98".
        if (searchFlag) {
            if (searchItemValue == 1) {
                query.append(" AND ( ").append("lower(").append("full_name").append(")").append(" = '").append(Utility.lastsearch.toLowerCase()).append("')");
            } else if (searchItemValue == 2) {
                query.append(" AND ( ").append("lower(").append("mobile1").append(")").append(" = '").append(Utility.lastsearch.toLowerCase()).append("')");
            } else if (searchItemValue == 3) {
                query.append(" AND ( ").append("lower(").append("customer_code").append(")").append(" = '").append(Utility.lastsearch.toLowerCase()).append("')");
            } else {
                query.append(" AND (").append("full_name").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%' OR ").append("mobile1").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%' OR ")
                        .append("mobile2").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%' OR ")
                        .append("seq_no").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%' OR ")
                        .append("lower(").append("customer_code").append(")").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%' OR ")
                        .append("billing_address").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%' OR ")
                        .append("bill_name").append(" LIKE '%")
                        .append(Utility.lastsearch).append("%')");
            }
        }
        return query.toString();
    }

    /**
     * Puts the cursor into the adapter that belongs to the finishing loader's id. A null cursor
     * leaves the list unchanged.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            switch (loader.getId()) {
                case CUSTOMER_LIST_LOADER:
                    mCustomerListHeaderAdapter.swapCursor(data);
                    mUserListView.setFastScrollEnabled(true);
                    break;
                case CUSTOMER_LOCALITY_LOADER:
                    mCustomerListLocalityAdapter.swapCursor(data);
                    mUserListView.setFastScrollEnabled(true);
                    break;
                case CUSTOMER_BALANCE_LOADER:
                    mCustomerListBalanceAdapter.swapCursor(data);
                    mUserListView.setFastScrollEnabled(true);
                    break;
                default:
                    mCustomerListPaymentModeAdapter.swapCursor(data);
                    mUserListView.setFastScrollEnabled(true);
                    break;
            }
            // Runs before the visibility changes below. It picks the empty-view text from the
            // adapter count and the search and filter flags.
            updateEmptyView();

            // When there are rows, the help video is hidden and paused, and the guide preference
            // is set to true.
            if (data.getCount() > 0) {
                isCount = true;
                mUserListView.setVisibility(View.VISIBLE);
                emptyview.setVisibility(View.GONE);
                rl_video_button.setVisibility(View.GONE);
                if (youTubePlayer != null) {
                    try {
                        youTubePlayer.pause();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    isVideoPlay = false;
                }
                SharedPreferencesManager.setSharedBooleanGuide(SharedPreferencesManager.KEY_IS_NEW_USER_GUIDE, true);


            } else {
                // With no rows, the help video appears only for role "3", when the search text is
                // empty and no chip has stopped it. It reloads only when nothing is already
                // playing. Every other case hides the video and pauses the player.
                isCount = false;
                mUserListView.setVisibility(View.GONE);
                emptyview.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("3")) {
                    if (searchNameFor != null && searchNameFor.isEmpty()) {
                        if (!isVideoStop) {
                            rl_video_button.setVisibility(View.VISIBLE);
                            if (youTubePlayer != null && !isVideoPlay) {
                                youTubePlayer.loadVideo("B0aG-V9ABGc", 0F);
                                isVideoPlay = true;
                            }
                        } else {
                            rl_video_button.setVisibility(View.GONE);
                            if (youTubePlayer != null) {
                                try {
                                    youTubePlayer.pause();
                                } catch (Exception e) {
                                    Log.d("Exception", e.toString());
                                }
                                isVideoPlay = false;
                            }
                        }
                    } else {
                        rl_video_button.setVisibility(View.GONE);
                        isVideoPlay = false;
                        if (youTubePlayer != null) {
                            try {
                                youTubePlayer.pause();
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        }
                    }
                } else {
                    rl_video_button.setVisibility(View.GONE);
                    isVideoPlay = false;
                    if (youTubePlayer != null) {
                        try {
                            youTubePlayer.pause();
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                }

            }
            // The row count as text, shown on the last tapped quick chip.
            count = "" + data.getCount();
            if (filterData != null) {
                filterData.setShowName(count);
                suggestNameAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Written by onLoadFinished and read by the chip handler.
     */
    private String count;


    /**
     * Public so that code outside this fragment can hide the video. It does nothing before
     * onCreateView has found the video container.
     */
    public void stopVideo() {
        if (rl_video_button != null) {
            rl_video_button.setVisibility(View.GONE);
            isVideoPlay = false;
            if (youTubePlayer != null) {
                try {
                    youTubePlayer.pause();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
    }

    /**
     * Updates the empty list view with contextually relevant information that the user can
     * use to determine why they aren't seeing customers.
     */
    private void updateEmptyView() {
        // Picks a message only when the attached adapter has no rows. A search takes priority over
        // a filter. For example, a search for Ram with no match shows the notFound text followed
        // by " ' Ram ' ".
        if (mUserListView.getAdapter() != null && mUserListView.getAdapter().getCount() == 0) {
            if (getView() != null) {
                TextView textView = getView().findViewById(R.id.fcl_tv_empty_list);
                if (textView != null) {
                    String message;
                    if (searchFlag) {
                        message = getResources().getString(R.string.notFound) + " ' " + searchNameFor + " ' ";
                        textView.setText(message);
                    } else if (filterFlag) {
                        textView.setText(R.string.not_in_range);
                    } else {
                        textView.setText(R.string.empty_customer_list);
                    }
                }
            }
        }
    }

    /**
     * Nothing is released here. The adapters keep their last cursor until the next load swaps it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Both receivers are removed here. onResume registers both of them again.
     */
    @Override
    public void onPause() {
        // Both receivers are looked up on the activity's LocalBroadcastManager, the same instance
        // onResume registers them with.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onPause();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing items before inflating this fragment's menu, so the items do not appear
        // twice.
        menu.clear();
        inflater.inflate(R.menu.menu_user_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // The video help action is shown only for the cable, ISP and newspaper roles.
            menu.findItem(R.id.action_youtube).setVisible(SharedPreferencesManager.isRoleCable()
                    || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleNewspaper());
            try {
                MenuItem searchItem = menu.findItem(R.id.action_search);
                // Falls back to the first menu item when no search action is found.
                if (searchItem == null) {
                    searchItem = menu.getItem(0);
                }

                if (searchItem != null) {

                    // Show the filled filter icon while a filter is active
                    if (filterFlag) {
                        // Index 2 is taken as the filter action in menu_user_list. It gets the
                        // filled icon while filterFlag is set. Filter changes call
                        // invalidateOptionsMenu so this method runs again.
                        menu.getItem(2).setIcon(R.drawable.filter_fill);
                    }

                    // Falls back to MenuItemCompat when the item returns no action view.
                    searchView = (SearchView) searchItem.getActionView();
                    if (searchView == null) {
                        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                    }
                    closeButton = searchView.findViewById(R.id.search_close_btn);
                    // Closing collapses the search, hides the scope UI, shows the quick chips,
                    // resets the scope to All and rebuilds the chips from the current flags.
                    closeButton.setOnClickListener(v -> {
                        searchView.onActionViewCollapsed();

                        search_list.setVisibility(View.GONE);
                        filterSelectedView.setVisibility(View.GONE);
                        filterList.setVisibility(View.VISIBLE);
                        searchItemValue = 0;
                        loadFilter();
                    });
                    ImageView searchButton = searchView.findViewById(R.id.search_button);
                    // Opening expands the search field and shows the chosen-scope label in place
                    // of the quick chips.
                    searchButton.setOnClickListener(v -> {
                        searchView.setIconified(false);
                        searchView.onActionViewExpanded();

                        closeButton.setVisibility(View.VISIBLE);

                        search_list.setVisibility(View.GONE);
                        filterSelectedView.setVisibility(View.VISIBLE);
                        filterList.setVisibility(View.GONE);
                        Log.d("search_button", "search_button");

                    });

                    SearchView.OnQueryTextListener onQueryListener = new SearchView.OnQueryTextListener() {
                        // The untouched text goes to searchNameFor. Single quotes are turned into
                        // '/' before the text is stored in Utility.lastsearch, which the SQL
                        // clause reads, so "D'Souza" is searched as "D/Souza". Detaching the
                        // adapter first forces the ListView to rebind when it is set again.
                        @Override
                        public boolean onQueryTextSubmit(String queryString) {
                            searchNameFor = queryString;
                            queryString = queryString.replaceAll("'", "/");
                            Utility.lastsearch = queryString;
                            Bundle bundle = new Bundle();
                            bundle.putString("searchName", queryString);
                            mUserListView.setAdapter(null);
                            if (TextUtils.isEmpty(queryString))
                                searchFlag = false;
                            else
                                searchFlag = true;

                            if (sortname == 0) {
                                mUserListView.setAdapter(mCustomerListHeaderAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, CustomerListFragment.this);
                            } else if (sortname == 1) {
                                mUserListView.setAdapter(mCustomerListLocalityAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CustomerListFragment.this);
                            } else if (sortname == 2) {
                                mUserListView.setAdapter(mCustomerListBalanceAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, CustomerListFragment.this);
                            } else {
                                mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, CustomerListFragment.this);
                            }
                            return true;
                        }

                        // Same as submit, except searchNameFor is trimmed, while
                        // Utility.lastsearch keeps the spaces. Clearing the text turns searchFlag
                        // off, so the reload drops the search clause and the close button stays
                        // visible.
                        @Override
                        public boolean onQueryTextChange(String queryString) {
                            searchNameFor = queryString.trim();
                            queryString = queryString.replaceAll("'", "/");
                            Utility.lastsearch = queryString;
                            Bundle bundle = new Bundle();
                            bundle.putString("searchName", queryString);
                            mUserListView.setAdapter(null);

                            if (TextUtils.isEmpty(queryString))
                                searchFlag = false;
                            else
                                searchFlag = true;

                            if (!searchFlag)
                                closeButton.setVisibility(View.VISIBLE);
                            if (sortname == 0) {
                                mUserListView.setAdapter(mCustomerListHeaderAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, CustomerListFragment.this);
                            } else if (sortname == 1) {
                                mUserListView.setAdapter(mCustomerListLocalityAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CustomerListFragment.this);
                            } else if (sortname == 2) {
                                mUserListView.setAdapter(mCustomerListBalanceAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, CustomerListFragment.this);
                            } else {
                                mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, CustomerListFragment.this);
                            }
                            return true;
                        }
                    };
                    // Assigned before the text is restored below, so that any text restored there
                    // reaches this listener.
                    searchView.setOnQueryTextListener(onQueryListener);
                    // Re-applies the remembered text each time the menu is prepared, keeping
                    // searchFlag in step with it. Empty text leaves the search off.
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

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Opening the filter sheet first turns off the search clause. The sheet later calls back into
     * onFilterSet or onReset.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sortSF) {
            showAlertDialog();
        } else if (id == R.id.action_filter) {
            searchFlag = false;
            MyApplication.sendLog("Customer_Filter_Button");
            showFilter();
        } else if (id == R.id.action_notificationBell) {
            startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
        } else if (id == R.id.action_youtube) {
            Utility.onYoutubeClick(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog opens with the current sortname checked. Each choice clears the search, stores
     * the new sortname, attaches its adapter and restarts the loader with the same id. Null args
     * are fine because onCreateLoader does not read them.
     */
    private void showAlertDialog() {
        if (getActivity() != null) {
            MyApplication.sendLog("Customer_Sort_Button");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.choose_option);

            alertDialog.setSingleChoiceItems(R.array.sorting, sortname, (dialog, which) -> {
                switch (which) {
                    case 0:
                        searchFlag = false;
                        sortname = 0;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCustomerListHeaderAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, null, CustomerListFragment.this);
                        break;
                    case 1:
                        searchFlag = false;
                        sortname = 1;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCustomerListLocalityAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, CustomerListFragment.this);
                        break;
                    case 2:
                        searchFlag = false;
                        sortname = 2;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCustomerListBalanceAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, null, CustomerListFragment.this);
                        break;
                    case 3:
                        searchFlag = false;
                        sortname = 3;
                        mUserListView.setAdapter(null);
                        mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, CustomerListFragment.this);
                        break;
                }
                dialog.dismiss();
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }

    }


    /**
     * Refresh the mSwipe Layout and reload content
     */
    @Override
    public void onRefresh() {
        // Begin new sync to refresh data
        if (getActivity() != null) {
            // Unique work named "SYNC" with KEEP is ignored while a sync of that name is already
            // pending or running. The spinner is stopped at once instead of when the sync
            // finishes.
            WorkManager.getInstance(getActivity())
                    .enqueueUniqueWork(
                            "SYNC",
                            ExistingWorkPolicy.KEEP,
                            MyApplication.getWorkManagerRequest());
            // Stop the refreshing indicator
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends the current filter state to the bottom sheet and registers this fragment as its
     * callback. isFollowUp is not included.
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
        FilterBottomSheetFragment addPhotoBottomDialogFragment =
                new FilterBottomSheetFragment();
        addPhotoBottomDialogFragment.setArguments(bundle);
        addPhotoBottomDialogFragment.setCallback(this);
        addPhotoBottomDialogFragment.show(getChildFragmentManager(),
                "filter");
    }

    /**
     * A result code of 1 with extras applies the returned filter and reloads with the current
     * sort. Any other result code clears every filter and search flag, restores the 0 to 100 range
     * and reloads. YouTubePlayActivity.mFilled is set to 1 or 0 to mirror whether a filter is on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                Bundle bundle1 = data.getExtras();
                if (bundle1 != null) {
                    minValue = bundle1.getInt("min");
                    maxValue = bundle1.getInt("max");
                    isPaid = bundle1.getBoolean("isPaid");
                    isUnpaid = bundle1.getBoolean("isUnpaid");
                    isAdvance = bundle1.getBoolean("isAdvance");
                    isOnline = bundle1.getBoolean("isOnline");
                    isOffline = bundle1.getBoolean("isOffline");
                    isActive = bundle1.getBoolean("isActive");
                    isInActive = bundle1.getBoolean("isInActive");

                    if (AreaList != null)
                        AreaList.clear();

                    // A "flag" of 0 means the filter was cleared, so the flags read just above are
                    // reset.
                    if (bundle1.getInt("flag") != 0) {
                        YouTubePlayActivity.mFilled = 1;
                    } else {
                        YouTubePlayActivity.mFilled = 0;
                        isPaid = false;
                        isUnpaid = false;
                        isAdvance = false;
                        isOnline = false;
                        isOffline = false;
                        isActive = false;
                        isInActive = false;
                    }
                    // Rebuilds the options menu so that onPrepareOptionsMenu updates the filter
                    // icon.
                    getAvailableActivity(Activity::invalidateOptionsMenu);
                    // Replaces the cleared list with the returned one, which is null when the
                    // extras lack "AreaList".
                    AreaList = bundle1.getStringArrayList("AreaList");
                    bundle.putString("first", String.valueOf(minValue));
                    bundle.putString("second", String.valueOf(maxValue));
                    bundle.putBoolean("isPaid", isPaid);
                    bundle.putBoolean("isUnpaid", isUnpaid);
                    bundle.putBoolean("isAdvance", isAdvance);
                    bundle.putBoolean("isOnline", isOnline);
                    bundle.putBoolean("isOffline", isOffline);
                    bundle.putBoolean("isActive", isActive);
                    bundle.putBoolean("isInActive", isInActive);
                    filterFlag = true;
                    mUserListView.setAdapter(null);
                    searchFlag = false;
                    if (sortname == 0) {
                        mUserListView.setAdapter(mCustomerListHeaderAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, bundle, CustomerListFragment.this);
                    } else if (sortname == 1) {
                        mUserListView.setAdapter(mCustomerListLocalityAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CustomerListFragment.this);
                    } else if (sortname == 2) {
                        mUserListView.setAdapter(mCustomerListBalanceAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, CustomerListFragment.this);
                    } else {
                        mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, CustomerListFragment.this);
                    }
                }
            }
        } else {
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
            minValue = DEFAULT_MINIMUM_VALUE;
            maxValue = DEFAULT_MAXIMUM_VALUE;
            if (sortname == 0) {
                mUserListView.setAdapter(mCustomerListHeaderAdapter);
                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LIST_LOADER, null, CustomerListFragment.this);
            } else if (sortname == 1) {
                mUserListView.setAdapter(mCustomerListLocalityAdapter);
                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, CustomerListFragment.this);
            } else if (sortname == 2) {
                mUserListView.setAdapter(mCustomerListBalanceAdapter);
                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_BALANCE_LOADER, null, CustomerListFragment.this);
            } else {
                mUserListView.setAdapter(mCustomerListPaymentModeAdapter);
                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, null, CustomerListFragment.this);
            }
        }
    }

    /**
     * When the visibility hint changes while a search is still stored in Utility.lastsearch, the
     * search is cleared and loader id 1 (locality) is restarted.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() != null) {
            if (!Utility.lastsearch.matches("")) {
                Bundle bundle = new Bundle();
                bundle.putString("searchName", "");
                Utility.lastsearch = "";
                searchFlag = false;
                LoaderManager.getInstance(CustomerListFragment.this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, CustomerListFragment.this);
            }
        }
    }

    @Override
    public void onResume() {
        Bundle bundle = null;

        // Search text is passed along only while a search is active.
        if (searchFlag) {
            bundle = new Bundle();
            bundle.putString("searchName", Utility.lastsearch);
        }

        // Reloads through the loader whose id matches the current sortname.
        LoaderManager.getInstance(CustomerListFragment.this).restartLoader(sortname, bundle, CustomerListFragment.this);
        // Registration here pairs with the unregistering in onPause, so the receivers are active
        // only while the fragment is resumed.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("customer_status"));
            // Register broadcast receiver that will inform us when network connectivity changes
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                    new IntentFilter("internet_check"));
        }

        super.onResume();
    }

    /**
     * Reloads the list for the current sort when a "customer_status" broadcast arrives. It is registered in
     * onResume and removed in onPause.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only the "customer_status" action triggers a reload. While searching, it replaces the
        // bundle field with the current search text before restarting the loader with the sortname
        // id.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("customer_status")) {
                    if (searchFlag) {
                        bundle = new Bundle();
                        bundle.putString("searchName", Utility.lastsearch);
                    }
                    LoaderManager.getInstance(CustomerListFragment.this).restartLoader(sortname, bundle, CustomerListFragment.this);
                }
            }
        }
    };

    /**
     * Receives a full filter state from the bottom sheet or the quick-chip handler. A missing or
     * zero "flag" turns filterFlag off and clears the payment, online, active and follow-up flags.
     * The area list, range, custom date and isFollowUp are kept as received or as they were. For
     * example, flag 1 with isPaid true keeps isPaid and sets mFilled to 1.
     */
    @Override
    public void onFilterSet(Bundle bundle1, boolean forceCall) {

        minValue = bundle1.getInt("min");
        maxValue = bundle1.getInt("max");
        isPaid = bundle1.getBoolean("isPaid");
        isUnpaid = bundle1.getBoolean("isUnpaid");
        isAdvance = bundle1.getBoolean("isAdvance");
        isOnline = bundle1.getBoolean("isOnline");
        isOffline = bundle1.getBoolean("isOffline");
        isActive = bundle1.getBoolean("isActive");
        isInActive = bundle1.getBoolean("isInActive");
        AreaList = bundle1.getStringArrayList("AreaList");
        isFollowToday = bundle1.getBoolean("isFollowToday");
        isFollowTomorrow = bundle1.getBoolean("isFollowTomorrow");
        isFollowThisMonth = bundle1.getBoolean("isFollowThisMonth");
        isFollowCustom = bundle1.getBoolean("isFollowCustom");
        isFollowCustomDate = bundle1.getString("isFollowCustomDate");
        isNoFollowup = bundle1.getBoolean("isNoFollowup");


        if (bundle1.getInt("flag") != 0) {
            YouTubePlayActivity.mFilled = 1;
            filterFlag = true;
        } else {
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
        // Rebuilds the options menu so the filter icon matches filterFlag.
        getAvailableActivity(activity -> {
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        });

        // The restart passes the bundle field, not bundle1. The selection comes from the fields
        // updated above.
        if (getActivity() != null) {
            if (sortname == 0) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LIST_LOADER, bundle, this);
            } else if (sortname == 1) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, bundle, this);
            } else if (sortname == 2) {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_BALANCE_LOADER, bundle, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(CUSTOMER_PAYMENT_MODE_LOADER, bundle, this);
            }
        }
        // forceCall rebuilds the chips so that their checked state matches the new flags.
        if (forceCall) {
            loadFilter();
        }

    }

    /**
     * Clears every filter and search flag, including isFollowUp. It also empties the area list and
     * the bundle field, restores the 0 to 100 range and reloads the current sort without args. If
     * first is true, the chips are rebuilt so none stay checked.
     */
    @Override
    public void onReset(boolean first) {

        YouTubePlayActivity.mFilled = 0;
        getAvailableActivity(activity -> {
            if (activity != null) {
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
        isFollowUp = false;
        bundle.clear();
        if (AreaList != null) {
            AreaList.clear();
        }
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
        if (first) {
            loadFilter();
        }

    }
}
