/*
 * Shows products from the content provider in six collapsible sections: all products, bouquets,
 * packages, base packs, paid channels and free channels. A horizontal row of chips opens one
 * section at a time. The isXExpand flags hold that state, with false marking the open section.
 * onCreateLoader turns the flags into a SQL selection and sort order, and onLoadFinished uses the
 * same flags to choose which list and RecyclerView each cursor fills. Options returned by the
 * filter screen are kept in mBundle and appended to the query while isFilter is set, and each
 * section's search box narrows its loaded list in memory.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.model.productData;
import com.cyrovia.cyrovia.util.WrapContentLinearLayoutManager;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the cursor loader's callback and the swipe-to-refresh listener, so one instance
 * receives query results and pull-down gestures alike.
 */
public class CablePlanExpandListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Projection for every product query. The COL_ constants below are positions in this array, so
     * reordering or inserting a column here shifts which value each getInt or getDouble reads.
     */
    private static final String[] PRODUCTLIST_COLUMNS = {

            "_id",
            "product_name",
            "product_desc",
            "is_bouquet",
            "channel_price",
            "server_pid",
            "broadcaster",
            "gst"
    };

    /**
     * Positions inside PRODUCTLIST_COLUMNS: _id at 0, product_name at 1, is_bouquet at 3,
     * channel_price at 4, server_pid at 5 and gst at 7.
     */
    private static final int COL_PRODUCT_ID = 0;
    public static final int COL_PRODUCT_NAME = 1;
    public static final int COL_CHANNEL_PRICE = 4;
    private static final int COL_SERVER_PID = 5;
    private static final int COL_GST_PER = 7;
    private static final int COL_IS_BOUQUET = 3;
    /**
     * Every restartLoader call in this fragment uses this one id, so each restart replaces the
     * previous query instead of running beside it.
     */
    private static final int PRODUCTLIST_LOADER = 121;
    private Context mContext;
    private LinearLayout ll_all, llbouquets, llfreeChannels, ll_package, ll_basepack;
    private RecyclerView rv_all, rv_package, rv_basepack, rvfreechannels, rvbouquet, rvpayedChannels;
    /**
     * Both scroll listeners write this field before their end-of-list check, so it holds only the
     * latest count read.
     */
    private int totalItemCount;
    private final boolean isSearch = false;
    private LinearLayout llpaid;
    private boolean isFilter = false;
    /**
     * Chooses the free-channel page. True asks for the first 50 rows and false for everything
     * after them. onLoadFinished sets it false once the first page is shown, and back to true
     * after the remainder is appended.
     */
    private boolean isFirstCall = true;
    private TextView tvemptypayedChannels, tv_empty_all, tv_empty_package, tv_empty_basepack, tvemptybouquet, tvemptyfreeChannel;
    /**
     * Holds whichever adapter onLoadFinished built last, whatever section that was. The search
     * boxes push their filtered rows into this one adapter, and the free-channel append path adds
     * to it.
     */
    private Recycle_FreeChannel_ListAdapter freeChannelListAdapter = null;
    /**
     * Rows behind each section: addedSubscriptions for free channels, addedBouquet, addedAll,
     * addedPayed and addedPackage, with addedBasepack declared below. onLoadFinished refills them,
     * the chip collapse path empties all six, and the search boxes read them.
     */
    private final List<productData> addedSubscriptions = new ArrayList<>();
    private final List<productData> addedBouquet = new ArrayList<>();
    private final List<productData> addedAll = new ArrayList<>();
    private final List<productData> addedPayed = new ArrayList<>();
    private final List<productData> addedPackage = new ArrayList<>();
    private EditText et_searchBouquets;
    private EditText et_searchFree;
    private EditText et_searchPackage;
    private EditText et_searchBasepack;
    private final List<productData> addedBasepack = new ArrayList<>();
    private EditText et_searchPaid;
    /**
     * Flipped each time the search menu item is chosen; the keyboard is toggled on either branch.
     */
    private boolean searchVisible = false;
    /**
     * These flags are inverted: true means the section is closed and false means it is open.
     * onCreateLoader and onLoadFinished both branch on them, and each hide method puts its flag
     * back to true.
     */
    private boolean isFreeExpand = true;
    private boolean isPayedExpand = true;
    private boolean isBouquetExpand = true;
    private boolean isAllExpand = true;
    private boolean isPackageExpand = true;
    private boolean isBasePackExpand = true;
    /**
     * The WHERE clause last built by onCreateLoader, which starts again from null on every loader
     * creation.
     */
    private String selection = null;
    /**
     * Request code for the filter screen. onActivityResult also expects the filter screen to
     * return this same value as its result code.
     */
    public static int REQUEST_CODE_FILTER_EXPAND = 1231;
    /**
     * Extra keys shared with the filter screen, used both in the outgoing intent and in the
     * returned bundle that onCreateLoader reads as its args.
     */
    private static final String KEY_HD = "isHD";
    private static final String KEY_IS_FILTER = "isFilter";
    private static final String KEY_SD = "isSD";
    private static final String KEY_PAY = "isPay";
    private static final String KEY_FREE = "isFree";
    private static final String KEY_PACKAGE = "isPackage";
    private static final String KEY_CHANNEL = "isChannel";
    /**
     * The filter choices as last returned by the filter screen; showFilter sends them back so that
     * screen opens with the current state.
     */
    private boolean isHD;
    private boolean isSD;
    private boolean isPay;
    private boolean isFree;
    private boolean isPackage;
    private boolean isChannel;
    /**
     * The filter screen's returned extras. They are passed as loader args whenever isFilter is
     * set, so onCreateLoader can append the chosen conditions.
     */
    private Bundle mBundle;
    /**
     * The horizontal chip row built by loadFilter.
     */
    private RecyclerView filterList;
    /**
     * Saved by onCreateOptionsMenu so onActivityResult can swap the filter icon.
     */
    private Menu mMenu;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public CablePlanExpandListFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the two strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static CablePlanExpandListFragment newInstance(String param1, String param2) {
        CablePlanExpandListFragment fragment = new CablePlanExpandListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilds the chip row from scratch with only All selected, creating a new layout manager,
     * list and adapter each time. It runs at view creation, after a refresh and after a filter
     * result, so each of these resets the highlighted chip to All.
     */
    private void loadFilter() {
        filterList.setVisibility(View.VISIBLE);
        filterList.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);

        // Clicks later tell the chips apart by comparing their display names with these same
        // string resources, ignoring case, so no two labels may match.
        List<FilterData> filterDtaList = new ArrayList<>();
        filterDtaList.add(new FilterData(getString(R.string.all), true));
        filterDtaList.add(new FilterData(getString(R.string.bouquets), false));
        filterDtaList.add(new FilterData(getString(R.string.packagem), false));
        filterDtaList.add(new FilterData(getString(R.string.basePack), false));
        filterDtaList.add(new FilterData(getString(R.string.paidChannels), false));
        filterDtaList.add(new FilterData(getString(R.string.freeChannels), false));

        FilterAdapter suggestNameAdapter = new FilterAdapter(filterDtaList, false);
        filterList.setAdapter(suggestNameAdapter);

        // on filter item click
        suggestNameAdapter.SetOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click that arrives after the fragment has left its activity does nothing,
                // because the loader manager is looked up through the activity.
                if (getActivity() == null)
                    return;
                FilterData toWhom = filterDtaList.get(position);
                // Tapping All acts only while the all-products section is closed. When that
                // section is already open, only the chip list is redrawn.
                if (toWhom.getName().equalsIgnoreCase(getString(R.string.all))) {
                    if (isAllExpand) {
                        loadAll();
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                        }
                        toWhom.setIsflag(true);
                    }

                } else if (toWhom.getName().equalsIgnoreCase(getString(R.string.bouquets))) {
                    // On the first tap of a closed section, every other section closes and each
                    // hide call resets its flag to true. This section then opens with its flag set
                    // false, only this chip is marked, and the loader restarts so onCreateLoader
                    // builds the is_bouquet = 1 query. The filter bundle goes along only while
                    // isFilter is set.
                    if (isBouquetExpand) {
                        hidePayedChannels();
                        hideFreeChannels();
                        hidePackage();
                        hideBasepack();
                        hideAllChannels();
                        llbouquets.setVisibility(View.VISIBLE);
                        isBouquetExpand = false;
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                        }
                        toWhom.setIsflag(true);
                        if (isFilter) {
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, mBundle, CablePlanExpandListFragment.this);
                        } else
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                    } else {
                        // A second tap on the open section collapses it. Every section is hidden,
                        // the search box is emptied, all six lists are cleared, this section's
                        // adapter is detached and its empty label shown. The all-products section
                        // then reloads and the All chip is highlighted.
                        showAll();
                        // Setting the text fires this box's TextWatcher, which calls filter with
                        // an empty string while addedBouquet still holds its rows, because the
                        // clears come after.
                        et_searchBouquets.setText("");
                        addedPayed.clear();
                        addedBouquet.clear();
                        addedSubscriptions.clear();
                        addedPackage.clear();
                        addedBasepack.clear();
                        addedAll.clear();
                        rvbouquet.setAdapter(null);
                        llbouquets.setVisibility(View.GONE);
                        isBouquetExpand = true;
                        tvemptybouquet.setVisibility(View.VISIBLE);
                        loadAll();
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                                filterDtaList.get(i).setIsflag(true);
                        }
                    }
                } else if (toWhom.getName().equalsIgnoreCase(getString(R.string.packagem))) {
                    // Packages follow the same open and collapse steps as bouquets; an open
                    // package section makes onCreateLoader query is_bouquet = 2.
                    if (isPackageExpand) {
                        hidePayedChannels();
                        hideFreeChannels();
                        hideAllChannels();
                        hideBouquetChannels();
                        hideBasepack();
                        ll_package.setVisibility(View.VISIBLE);
                        isPackageExpand = false;
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                        }
                        toWhom.setIsflag(true);
                        if (isFilter) {
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, mBundle, CablePlanExpandListFragment.this);
                        } else
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                    } else {
                        showAll();
                        et_searchPackage.setText("");
                        addedPayed.clear();
                        addedBouquet.clear();
                        addedSubscriptions.clear();
                        addedPackage.clear();
                        addedBasepack.clear();
                        addedAll.clear();
                        rv_package.setAdapter(null);
                        ll_package.setVisibility(View.GONE);
                        isPackageExpand = true;
                        tv_empty_package.setVisibility(View.VISIBLE);
                        loadAll();
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                                filterDtaList.get(i).setIsflag(true);
                        }
                    }
                } else if (toWhom.getName().equalsIgnoreCase(getString(R.string.basePack))) {
                    // Base packs follow the same steps; while this section is open, onCreateLoader
                    // queries is_bouquet = 3.
                    if (isBasePackExpand) {
                        hidePayedChannels();
                        hideFreeChannels();
                        hideBouquetChannels();
                        hidePackage();
                        hideAllChannels();
                        ll_basepack.setVisibility(View.VISIBLE);
                        isBasePackExpand = false;
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                        }
                        toWhom.setIsflag(true);
                        if (isFilter) {
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, mBundle, CablePlanExpandListFragment.this);
                        } else
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                    } else {
                        showAll();
                        // This closing path clears the base-pack search box.
                        et_searchBasepack.setText("");
                        addedPayed.clear();
                        addedBouquet.clear();
                        addedSubscriptions.clear();
                        addedPackage.clear();
                        addedBasepack.clear();
                        addedAll.clear();
                        rv_basepack.setAdapter(null);
                        ll_basepack.setVisibility(View.GONE);
                        isBasePackExpand = true;
                        tv_empty_basepack.setVisibility(View.VISIBLE);
                        loadAll();
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                                filterDtaList.get(i).setIsflag(true);
                        }
                    }
                } else if (toWhom.getName().equalsIgnoreCase(getString(R.string.paidChannels))) {
                    // Paid channels follow the same steps; while this section is open,
                    // onCreateLoader selects channel_price != 0 AND is_bouquet = 0.
                    if (isPayedExpand) {
                        hideBouquetChannels();
                        hideFreeChannels();
                        hidePackage();
                        hideBasepack();
                        hideAllChannels();
                        llpaid.setVisibility(View.VISIBLE);
                        isPayedExpand = false;
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                        }
                        toWhom.setIsflag(true);
                        if (isFilter) {
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, mBundle, CablePlanExpandListFragment.this);
                        } else
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                    } else {
                        showAll();
                        et_searchPaid.setText("");
                        addedPayed.clear();
                        addedBouquet.clear();
                        addedSubscriptions.clear();
                        addedPackage.clear();
                        addedBasepack.clear();
                        addedAll.clear();
                        rvpayedChannels.setAdapter(null);
                        llpaid.setVisibility(View.GONE);
                        isPayedExpand = true;
                        tvemptypayedChannels.setVisibility(View.VISIBLE);
                        loadAll();
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                                filterDtaList.get(i).setIsflag(true);
                        }
                    }
                } else if (toWhom.getName().equalsIgnoreCase(getString(R.string.freeChannels))) {
                    // Free channels follow the same steps with channel_price = 0 AND is_bouquet =
                    // 0, and also restart paging from the first 50-row page.
                    if (isFreeExpand) {
                        hidePayedChannels();
                        hideBouquetChannels();
                        hidePackage();
                        hideBasepack();
                        hideAllChannels();
                        llfreeChannels.setVisibility(View.VISIBLE);
                        isFreeExpand = false;
                        // Without this reset, opening the section after a first page had been
                        // shown would query LIMIT -1 OFFSET 50 and take the append path in
                        // onLoadFinished instead of building a new adapter.
                        isFirstCall = true;
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                        }
                        toWhom.setIsflag(true);
                        if (isFilter) {
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, mBundle, CablePlanExpandListFragment.this);
                        } else
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                    } else {
                        showAll();
                        et_searchFree.setText("");
                        addedPayed.clear();
                        addedBouquet.clear();
                        addedSubscriptions.clear();
                        addedAll.clear();
                        addedPackage.clear();
                        addedBasepack.clear();
                        if (freeChannelListAdapter != null) {
                            freeChannelListAdapter.notifyDataSetChanged();
                        }
                        rvfreechannels.setAdapter(null);
                        llfreeChannels.setVisibility(View.GONE);
                        isFreeExpand = true;
                        tvemptyfreeChannel.setVisibility(View.VISIBLE);
                        loadAll();
                        for (int i = 0; i < filterDtaList.size(); i++) {
                            filterDtaList.get(i).setIsflag(false);
                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                                filterDtaList.get(i).setIsflag(true);
                        }
                    }
                }
                // Redraws the chips so the setIsflag changes show. It runs on every click,
                // including taps that changed nothing.
                suggestNameAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds the views of every section and sets the add button's label from the stored role. It
     * then wires swipe refresh, one layout manager per list, the paging scroll listeners and the
     * search boxes. Last, it builds the chips and opens the all-products section.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cable_plan_expand_list, container, false);
        llfreeChannels = rootView.findViewById(R.id.ll_freeChannels);
        ll_all = rootView.findViewById(R.id.ll_all);
        llpaid = rootView.findViewById(R.id.ll_paid);
        filterList = rootView.findViewById(R.id.filter);
        llbouquets = rootView.findViewById(R.id.ll_bouquets);
        ll_package = rootView.findViewById(R.id.ll_package);
        ll_basepack = rootView.findViewById(R.id.ll_basepack);
        RelativeLayout tv_addPlanCable = rootView.findViewById(R.id.tv_add_planCable);
        tvemptypayedChannels = rootView.findViewById(R.id.tv_empty_payedChannels);
        rvpayedChannels = rootView.findViewById(R.id.rv_payedChannels);
        tvemptybouquet = rootView.findViewById(R.id.tv_empty_bouquet);
        tv_empty_package = rootView.findViewById(R.id.tv_empty_package);
        tv_empty_basepack = rootView.findViewById(R.id.tv_empty_basepack);
        rvbouquet = rootView.findViewById(R.id.rv_bouquet);
        rv_package = rootView.findViewById(R.id.rv_package);
        rv_basepack = rootView.findViewById(R.id.rv_basepack);
        tvemptyfreeChannel = rootView.findViewById(R.id.tv_empty_freeChannel);
        tv_empty_all = rootView.findViewById(R.id.tv_empty_all);
        rvfreechannels = rootView.findViewById(R.id.rv_free_channels);
        rv_all = rootView.findViewById(R.id.rv_all);
        et_searchBouquets = rootView.findViewById(R.id.et_searchBouquets);
        et_searchPackage = rootView.findViewById(R.id.et_searchPackage);
        et_searchBasepack = rootView.findViewById(R.id.et_searchbasepack);
        et_searchPaid = rootView.findViewById(R.id.et_searchPaid);
        et_searchFree = rootView.findViewById(R.id.et_searchFree);
        EditText et_searchAll = rootView.findViewById(R.id.et_searchAll);
        TextView textView = rootView.findViewById(R.id.buttonText);


        // The stored role_name picks the add button's label. The values 5, 11 and 13 use
        // label_add_plan, 14 uses add_fee and 15 uses add_rent_plan. Any other value keeps the
        // text from the layout.
        final String text = SharedPreferencesManager.getSharedString(getActivity(), "role_name");
        if (text.compareTo("5") == 0) {
            textView.setText(getString(R.string.label_add_plan));
        } else if (text.compareTo("11") == 0) {
            textView.setText(getString(R.string.label_add_plan));
        } else if (text.compareTo("13") == 0) {
            textView.setText(getString(R.string.label_add_plan));
        }else if (text.compareTo("14") == 0) {
            textView.setText(getString(R.string.add_fee));
        }else if (text.compareTo("15") == 0) {
            textView.setText(getString(R.string.add_rent_plan));
        }

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull-down gesture calls onRefresh on this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Each RecyclerView gets its own layout manager, because one layout manager cannot be
        // attached to two RecyclerViews.
        final WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        rvfreechannels.setLayoutManager(wrapContentLinearLayoutManager);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager1 = new WrapContentLinearLayoutManager(mContext);
        rvbouquet.setLayoutManager(wrapContentLinearLayoutManager1);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager2 = new WrapContentLinearLayoutManager(mContext);
        rv_package.setLayoutManager(wrapContentLinearLayoutManager2);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager3 = new WrapContentLinearLayoutManager(mContext);
        rv_basepack.setLayoutManager(wrapContentLinearLayoutManager3);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager4 = new WrapContentLinearLayoutManager(mContext);
        rv_all.setLayoutManager(wrapContentLinearLayoutManager4);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager5 = new WrapContentLinearLayoutManager(mContext);
        rvpayedChannels.setLayoutManager(wrapContentLinearLayoutManager5);

        // When the last item is visible and isFirstCall is false, this marks the all-products
        // section open and restarts the loader without the filter bundle.
        rv_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = wrapContentLinearLayoutManager.getItemCount();

                // The count check keeps an empty list from passing. With 0 items the last visible
                // position is -1, which equals the count minus one.
                if (totalItemCount > 0 && wrapContentLinearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1 && !isFirstCall) {
                    isAllExpand = false;
                    if (getActivity() != null)
                        LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Paging trigger for free channels. After the first page has set isFirstCall false,
        // reaching the last row restarts the loader, and onCreateLoader, now seeing isFirstCall
        // false, asks for LIMIT -1 OFFSET 50.
        rvfreechannels.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = wrapContentLinearLayoutManager.getItemCount();

                if (wrapContentLinearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1 && !isFirstCall) {
                    isFreeExpand = false;
                    if (getActivity() != null)
                        LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Each search box filters its own section's list on every edit, and the matches are shown
        // through the shared freeChannelListAdapter.
        et_searchBouquets.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // filter your list from your input
                filter(s.toString(), addedBouquet);
            }
        });

        et_searchPackage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // filter your list from your input
                filter(s.toString(), addedPackage);
            }
        });

        et_searchBasepack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // filter your list from your input
                filter(s.toString(), addedBasepack);
            }
        });

        et_searchPaid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // filter your list from your input
                filter(s.toString(), addedPayed);
            }
        });

        et_searchFree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // filter your list from your input
                filter(s.toString(), addedSubscriptions);
            }
        });

        et_searchAll.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // filter your list from your input
                filter(s.toString(), addedAll);
            }
        });

        tv_addPlanCable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddProductNewActivity.class);
                startActivity(intent);
            }
        });



        // The add button is made visible for every role, whatever label was chosen above.
        tv_addPlanCable.setVisibility(View.VISIBLE);



        loadFilter();
        // Opens the all-products section and starts the first query; the chip row built just
        // before begins with All selected to match.
        loadAll();
        return rootView;
    }

    /**
     * Closes the other five sections, opens all-products by setting isAllExpand false, and
     * restarts the loader. With no other flag false, onCreateLoader leaves selection null, so
     * every product comes back sorted by name. The filter bundle goes along only while isFilter is
     * set, and nothing restarts without an activity.
     */
    private void loadAll() {
        hidePayedChannels();
        hideBouquetChannels();
        hideFreeChannels();
        hidePackage();
        hideBasepack();
        ll_all.setVisibility(View.VISIBLE);
        isAllExpand = false;
        if (getActivity() != null) {
            if (isFilter)
                LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, mBundle, CablePlanExpandListFragment.this);
            else
                LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, null, CablePlanExpandListFragment.this);
        }
    }

    /**
     * Matches the product name against the search text as a case-insensitive substring over the
     * given list. An empty text keeps every row. For example, "one" keeps "Alpha One" and "ONE
     * Two" but drops "Beta". The matches replace the data of freeChannelListAdapter, and nothing
     * happens until onLoadFinished has built an adapter.
     */
    private void filter(String searchText, List<productData> listToSearch) {
        List<productData> filteredlist = new ArrayList<>();
        for (productData item : listToSearch) {
            if (item.getProductName().toLowerCase().contains(searchText.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        if (freeChannelListAdapter != null)
            freeChannelListAdapter.updateData(filteredlist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the product query from the section flags. The checks run in a fixed order and each
     * later match overwrites selection, so when several flags are false the last check wins: paid,
     * then base pack, package, bouquet and free. An open all-products section adds no condition,
     * which leaves selection null and returns every product.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        selection = null;
        String sortOrder = "product_name ASC";
        // Free channels arrive in two pages, LIMIT 50 and then LIMIT -1 OFFSET 50, where SQLite
        // reads a negative limit as no upper bound. The clause rides at the end of the sort order
        // string, which onLoadFinished later checks for OFFSET. For 120 free channels, the first
        // query returns rows 1 to 50 and the second returns rows 51 to 120.
        if (!isFreeExpand) {
            if (isFirstCall) {
                selection = "channel_price = 0 AND is_bouquet = 0";
                sortOrder = "product_name ASC LIMIT 50";
            } else {
                selection = "channel_price = 0 AND is_bouquet = 0";
                sortOrder = "product_name ASC LIMIT -1 OFFSET 50";
            }
        }
        if (!isBouquetExpand) {
            selection = "is_bouquet = 1";
            sortOrder = "product_name ASC";
        }
        if (!isPackageExpand) {
            selection = "is_bouquet = 2";
            sortOrder = "product_name ASC";
        }
        if (!isBasePackExpand) {
            selection = "is_bouquet = 3";
            sortOrder = "product_name ASC";
        }
        if (!isPayedExpand) {
            selection = "channel_price != 0 AND is_bouquet = 0";
            sortOrder = "product_name ASC";
        }
        if (!isAllExpand) {
            sortOrder = "product_name ASC";
        }
        // The filter conditions apply only when the caller passed args. Each one is appended with
        // AND to what the open section set, or starts the clause while it is still null. For
        // example, an open bouquet section plus the HD option yields is_bouquet = 1 AND hd_sd =
        // 'HD'.
        if (isFilter && args != null) {
            if (args.getBoolean(KEY_HD)) {
                if (selection != null)
                    selection += " AND hd_sd = 'HD'";
                else
                    selection = "hd_sd = 'HD' ";
            }
            if (args.getBoolean(KEY_SD)) {
                if (selection != null)
                    selection += " AND hd_sd = 'SD'";
                else
                    selection = "hd_sd = 'SD' ";
            }
            if (args.getBoolean(KEY_PAY)) {
                if (selection != null)
                    selection += " AND upper(pay_fta) = 'PAY' ";
                else
                    selection = "upper(pay_fta) = 'PAY' ";
            }
            if (args.getBoolean(KEY_FREE)) {
                if (selection != null)
                    selection += " AND pay_fta = 'FTA'";
                else
                    selection = "pay_fta = 'FTA' ";
            }
            if (args.getBoolean(KEY_PACKAGE)) {
                if (selection != null)
                    selection += " AND is_bouquet = 1";
                else
                    selection = "is_bouquet = 1 ";
            }
            if (args.getBoolean(KEY_CHANNEL)) {
                if (selection != null)
                    selection += " AND is_bouquet = 0";
                else
                    selection = "is_bouquet = 0 ";
            }
            // A filter always resets the order to plain name order, which also drops the
            // free-channel LIMIT and OFFSET. A filtered free list therefore arrives in one query
            // and takes the first-page path in onLoadFinished.
            sortOrder = "product_name ASC";
        }
        // The query passes no selection arguments, so every condition above is literal text inside
        // selection.
        return new CursorLoader(getActivity(),
                DbContract.product_Entry.CONTENT_URI,
                PRODUCTLIST_COLUMNS,
                selection,
                null,
                sortOrder);
    }

    /**
     * Copies the cursor rows into the list of each section whose flag is false and attaches an
     * adapter for it. Each branch empties its list at once and reads the rows later, in a Runnable
     * posted to the main looper. The isClosed checks cover a cursor the loader has closed by then,
     * in which case no rows are read.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, final Cursor data) {
        // A null cursor leaves every list and view as it was.
        if (data == null) return;

        if (!isFreeExpand) {
            addedSubscriptions.clear();
            // Taken from the loader that produced this cursor, before posting: a sort order
            // containing OFFSET marks the remainder page, and anything else marks the first page.
            final boolean offsetPage = ((CursorLoader) loader).getSortOrder().contains("OFFSET");
            final Handler handler = new Handler(Looper.getMainLooper());
            // The free-channel rows are read 10 ms later, rather than on the next pass of the main
            // looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The query's sort order picks between building a new adapter from the first
                    // page and appending the offset rows to the existing one, so a cursor the
                    // loader delivers again still takes the matching path.
                    if (!offsetPage) {
                        addedSubscriptions.clear();
                        if (!data.isClosed() && data.moveToFirst()) {
                            do {
                                String profileImageUri = data.getString(COL_PRODUCT_NAME);
                                int channelId = data.getInt(COL_PRODUCT_ID);
                                int isBouquet = data.getInt(COL_IS_BOUQUET);
                                double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                                int serverPid = data.getInt(COL_SERVER_PID);
                                double gst = data.getDouble(COL_GST_PER);
                                addedSubscriptions.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                            } while (data.moveToNext());
                        }
                        // The free list's empty label follows the cursor's row count.
                        if (data.getCount() > 0) {
                            tvemptyfreeChannel.setVisibility(View.GONE);
                        } else tvemptyfreeChannel.setVisibility(View.VISIBLE);

                        // Marking the first page as shown lets the free list's scroll listener ask
                        // for the remainder.
                        isFirstCall = false;

                        // The new adapter over addedSubscriptions also becomes the shared
                        // freeChannelListAdapter that search and later appends use.
                        freeChannelListAdapter = new Recycle_FreeChannel_ListAdapter(getActivity(), addedSubscriptions);
                        rvfreechannels.setAdapter(freeChannelListAdapter);

                    } else if (isFirstCall) {
                        // The offset rows came again after they were appended, so paging starts
                        // over from the first page.
                        if (getActivity() != null)
                            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCTLIST_LOADER, isFilter ? mBundle : null, CablePlanExpandListFragment.this);
                    } else {
                        // Append path. addedSubscriptions was emptied before posting, so it holds
                        // only the remainder rows when passed to addData. With 120 free channels,
                        // that adds rows 51 to 120 after the 50 already shown. isFirstCall then
                        // returns to true so the next free query starts again at the first page.
                        if (!data.isClosed() && data.moveToFirst()) {
                            do {
                                String profileImageUri = data.getString(COL_PRODUCT_NAME);
                                int channelId = data.getInt(COL_PRODUCT_ID);
                                int isBouquet = data.getInt(COL_IS_BOUQUET);
                                double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                                int serverPid = data.getInt(COL_SERVER_PID);
                                double gst = data.getDouble(COL_GST_PER);
                                addedSubscriptions.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                            } while (data.moveToNext());
                        }

                        freeChannelListAdapter.addData(addedSubscriptions);
                        isFirstCall = true;
                    }
                }
            }, 10);
        }

        // Bouquet rows fill addedBouquet and replace the bouquet list's adapter. An empty result
        // shows the empty label but still attaches the new, empty adapter.
        if (!isBouquetExpand) {
            addedBouquet.clear();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addedBouquet.clear();
                    if (!data.isClosed() && data.moveToFirst()) {
                        do {
                            String profileImageUri = data.getString(COL_PRODUCT_NAME);
                            int channelId = data.getInt(COL_PRODUCT_ID);
                            int isBouquet = data.getInt(COL_IS_BOUQUET);
                            double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                            int serverPid = data.getInt(COL_SERVER_PID);
                            double gst = data.getDouble(COL_GST_PER);
                            addedBouquet.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                        } while (data.moveToNext());
                    }
                    if (!addedBouquet.isEmpty()) {
                        tvemptybouquet.setVisibility(View.GONE);
                    } else {
                        tvemptybouquet.setVisibility(View.VISIBLE);
                    }

                    freeChannelListAdapter = new Recycle_FreeChannel_ListAdapter(getActivity(), addedBouquet);
                    rvbouquet.setAdapter(freeChannelListAdapter);
                }
            });
        }

        // Package rows fill addedPackage in the same way, and the new adapter on rv_package also
        // becomes freeChannelListAdapter.
        if (!isPackageExpand) {
            addedPackage.clear();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                addedPackage.clear();
                if (!data.isClosed() && data.moveToFirst()) {
                    do {
                        String profileImageUri = data.getString(COL_PRODUCT_NAME);
                        int channelId = data.getInt(COL_PRODUCT_ID);
                        int isBouquet = data.getInt(COL_IS_BOUQUET);
                        double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                        int serverPid = data.getInt(COL_SERVER_PID);
                        double gst = data.getDouble(COL_GST_PER);
                        addedPackage.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                    } while (data.moveToNext());
                }

                if (!addedPackage.isEmpty()) {
                    tv_empty_package.setVisibility(View.GONE);
                } else {
                    tv_empty_package.setVisibility(View.VISIBLE);
                }

                freeChannelListAdapter = new Recycle_FreeChannel_ListAdapter(getActivity(), addedPackage);
                rv_package.setAdapter(freeChannelListAdapter);
            });
        }

        // Base-pack rows fill addedBasepack, and the new adapter on rv_basepack also becomes
        // freeChannelListAdapter.
        if (!isBasePackExpand) {
            addedBasepack.clear();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                addedBasepack.clear();
                if (!data.isClosed() && data.moveToFirst()) {
                    do {
                        String profileImageUri = data.getString(COL_PRODUCT_NAME);
                        int channelId = data.getInt(COL_PRODUCT_ID);
                        int isBouquet = data.getInt(COL_IS_BOUQUET);
                        double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                        int serverPid = data.getInt(COL_SERVER_PID);
                        double gst = data.getDouble(COL_GST_PER);
                        addedBasepack.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                    } while (data.moveToNext());
                }
                if (!addedBasepack.isEmpty()) {
                    tv_empty_basepack.setVisibility(View.GONE);
                } else {
                    tv_empty_basepack.setVisibility(View.VISIBLE);
                }

                freeChannelListAdapter = new Recycle_FreeChannel_ListAdapter(getActivity(), addedBasepack);
                rv_basepack.setAdapter(freeChannelListAdapter);
            });
        }

        // Paid rows fill addedPayed, and a non-empty result gets a new adapter that also becomes
        // freeChannelListAdapter.
        if (!isPayedExpand) {
            addedPayed.clear();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (!data.isClosed() && data.moveToFirst()) {
                    do {
                        String profileImageUri = data.getString(COL_PRODUCT_NAME);
                        int channelId = data.getInt(COL_PRODUCT_ID);
                        int isBouquet = data.getInt(COL_IS_BOUQUET);
                        double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                        int serverPid = data.getInt(COL_SERVER_PID);
                        double gst = data.getDouble(COL_GST_PER);
                        addedPayed.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                    } while (data.moveToNext());
                }
                // With no rows the earlier adapter is detached and the empty label shows.
                if (!addedPayed.isEmpty()) {
                    tvemptypayedChannels.setVisibility(View.GONE);

                    freeChannelListAdapter = new Recycle_FreeChannel_ListAdapter(getActivity(), addedPayed);
                    rvpayedChannels.setAdapter(freeChannelListAdapter);
                } else {
                    rvpayedChannels.setAdapter(null);
                    tvemptypayedChannels.setVisibility(View.VISIBLE);
                }

            });
        }

        // Runs whenever the all-products section is open, filling addedAll from the same cursor
        // that any other open section reads.
        if (!isAllExpand) {
            addedAll.clear();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (!data.isClosed() && data.moveToFirst()) {
                    do {
                        String profileImageUri = data.getString(COL_PRODUCT_NAME);
                        int channelId = data.getInt(COL_PRODUCT_ID);
                        int isBouquet = data.getInt(COL_IS_BOUQUET);
                        double channelPrice = data.getDouble(COL_CHANNEL_PRICE);
                        int serverPid = data.getInt(COL_SERVER_PID);
                        double gst = data.getDouble(COL_GST_PER);
                        addedAll.add(new productData(channelId, profileImageUri, isBouquet, channelPrice, serverPid, gst));
                    } while (data.moveToNext());
                }
                // As with paid channels, an empty result detaches the earlier adapter and shows
                // the empty label.
                if (!addedAll.isEmpty()) {
                    tv_empty_all.setVisibility(View.GONE);

                    freeChannelListAdapter = new Recycle_FreeChannel_ListAdapter(getActivity(), addedAll);
                    rv_all.setAdapter(freeChannelListAdapter);
                } else {
                    rv_all.setAdapter(null);
                    tv_empty_all.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Closes every section, all-products included, and sets every expand flag back to true, so a
     * query built right after would carry no section condition.
     */
    private void showAll() {
        hidePayedChannels();
        hideBouquetChannels();
        hideFreeChannels();
        hidePackage();
        hideBasepack();
        hideAllChannels();
    }

    /**
     * Of the six hide methods, only this one also empties its list.
     */
    private void hideFreeChannels() {
        addedSubscriptions.clear();
        llfreeChannels.setVisibility(View.GONE);
        isFreeExpand = true;
    }

    private void hidePayedChannels() {
        llpaid.setVisibility(View.GONE);
        isPayedExpand = true;
    }

    private void hideAllChannels() {
        ll_all.setVisibility(View.GONE);
        isAllExpand = true;
    }

    private void hideBouquetChannels() {
        llbouquets.setVisibility(View.GONE);
        isBouquetExpand = true;
    }

    private void hidePackage() {
        ll_package.setVisibility(View.GONE);
        isPackageExpand = true;
    }

    private void hideBasepack() {
        ll_basepack.setVisibility(View.GONE);
        isBasePackExpand = true;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Queues the unique SYNC work; under ExistingWorkPolicy.KEEP, the request is dropped while
     * SYNC work is already pending or running. The spinner stops at once without waiting for the
     * sync. The screen then resets: all sections close, all-products reloads from local data and
     * the chips return to All.
     */
    @Override
    public void onRefresh() {

        OneTimeWorkRequest oneTimeWorkRequest = MyApplication.getWorkManagerRequest();

        if (getActivity() != null)
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

        mSwipeRefreshLayout.setRefreshing(false);
        showAll();
        loadAll();
        loadFilter();
    }
    /**
     * Clears any items already in the menu, inflates this fragment's menu, and hides the filter
     * and search items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        mMenu = menu;
        menuInflater.inflate(R.menu.menu_cable_plan_expandable_list_fragment, menu);
        final MenuItem moreMenuItem = menu.findItem(R.id.action_filter);
        final MenuItem moreMenuItem2 = menu.findItem(R.id.action_searchExpand);
        moreMenuItem.setVisible(false);
        moreMenuItem2.setVisible(false);
    }

    /**
     * Returns true for every item, so each selection counts as handled even when no branch
     * matched.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_filter) {
            showFilter();
        } else if (id == R.id.action_searchExpand) {
            if (searchVisible) {
                showKeyboard();
                searchVisible = false;
            } else {
                showKeyboard();
                searchVisible = true;
            }
        } else if (id == R.id.action_refresh) {

            // Queues the same SYNC work as a pull-down and reloads without calling showAll first;
            // loadAll still closes the other sections itself.
            if (getActivity() != null) {
                WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());

                loadAll();
                loadFilter();
            }
        } else if (id == R.id.action_notificationBell) {
            startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
        } else if (id == R.id.action_delete) {
            startActivity(new Intent(getActivity(), DeleteProductsActivity.class));
        }

        // Checked apart from the chain above, so it runs on its own id match.
        if (id == R.id.action_youtube) {
            Utility.onYoutubeClick(getActivity());
        }
        return true;
    }

    /**
     * Opens the filter screen seeded with the current choices and isFilter; its answer arrives in
     * onActivityResult. Clearing selection here changes no query, because onCreateLoader rebuilds
     * it from null.
     */
    private void showFilter() {
        selection = null;
        Intent intent = new Intent(getActivity(), PlanFilterActivity.class);
        intent.putExtra(KEY_HD, isHD);
        intent.putExtra(KEY_SD, isSD);
        intent.putExtra(KEY_PAY, isPay);
        intent.putExtra(KEY_FREE, isFree);
        intent.putExtra(KEY_PACKAGE, isPackage);
        intent.putExtra(KEY_CHANNEL, isChannel);
        intent.putExtra(KEY_IS_FILTER, isFilter);
        intent.putExtra("fromExpand", true);
        startActivityForResult(intent, REQUEST_CODE_FILTER_EXPAND);
    }

    /**
     * Accepts the answer only when the returned result code equals REQUEST_CODE_FILTER_EXPAND and
     * extras are present; the request code is not compared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == REQUEST_CODE_FILTER_EXPAND && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The returned extras replace every filter flag and become mBundle, the args later
                // loader restarts pass to onCreateLoader.
                isHD = bundle.getBoolean(KEY_HD);
                isSD = bundle.getBoolean(KEY_SD);
                isPay = bundle.getBoolean(KEY_PAY);
                isFree = bundle.getBoolean(KEY_FREE);
                isPackage = bundle.getBoolean(KEY_PACKAGE);
                isChannel = bundle.getBoolean(KEY_CHANNEL);
                isFilter = bundle.getBoolean(KEY_IS_FILTER);
                mBundle = bundle;
                if (isFilter) {
                    // Position 1 comes from the item order of the inflated menu, so reordering the
                    // menu resource moves this icon change onto another item.
                    mMenu.getItem(1).setIcon(R.drawable.filter_fill);
                } else {
                    mMenu.getItem(1).setIcon(R.drawable.filter);
                }
                // The new filter shows at once: the lists reload as Refresh reloads them.
                loadAll();
                loadFilter();
            }
        }
    }

    private void showKeyboard() {
        // Uses SHOW_FORCED with toggleSoftInput, so the keyboard is shown or hidden depending on
        // its current state.
        getAvailableActivity(activity -> ((InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the target fragment, with request code -1, whenever state is saved.
        setTargetFragment(null, -1);
    }
}
