package com.cyrovia.cyrovia.NewUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.Adapter.Recycle_FreeCheckChannel_ListAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerStatusRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.model.GetAllSubscriptionResponse;
import com.cyrovia.cyrovia.model.ProductExpandData;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateSubscriptionRequest;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also the LoaderManager callback for its one product loader, so every
 * restartLoader call in the click methods comes back to onCreateLoader and onLoadFinished in this
 * same class.
 */
@SuppressWarnings("ALL")
public class ExpandPlanAmountFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Root view inflated in onCreateView; initView looks up the save button from it after the
     * other views have been bound.
     */
    private View view;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView so that other
     * screens can call its public click methods and read its public flags.
     */
    public static ExpandPlanAmountFragment expandPlanAmountFragment;
    /**
     * One list per section; initView gives each a vertical LinearLayoutManager, and onLoadFinished
     * gives it a new adapter every time its section loads.
     */
    private RecyclerView rvbouquet, rvfreechannels, rvpayedChannels, rvpackage,rv_all,rv_active,rvbasepack;
    /**
     * Empty-state labels are switched between VISIBLE and GONE in onLoadFinished based on whether
     * the section's list received rows; tvaddsubscriptionButton is the save button wired in
     * initView.
     */
    private TextView tvaddsubscriptionButton, tvemptybouquet,tv_empty_active,tv_empty_all, tvemptyfreeChannel, tvemptypayedChannels, tvemptypackage,tvemptybasepack;
    /**
     * etsearchSection holds the global search term that feeds the loader's LIKE clause; the other
     * seven boxes filter only the rows already loaded in their own section, in memory, through
     * filter().
     */
    private EditText etsearchSection, et_searchBouquets,et_searchFree, et_searchActive,et_searchPackage,et_searchPaid,et_searchAll,et_searchBasepack;
    /**
     * start_date is used for rows written locally and for the date shown in the cart; startDate
     * and endDate bound the range fetched in getProducts and are sent back in getRequest.
     */
    private String start_date,startDate,endDate;
    /**
     * customerId is the local customer id; server_cid is looked up through CustomerLocalServer
     * each time getRequest or deleteAllSubscription runs.
     */
    private int customerId,server_cid;
    /**
     * Loader arguments holding the "searchName" term; the global search watcher builds a new one
     * on every text change.
     */
    private Bundle mBundle;
    /**
     * The cart dialog returned by builder.show(), kept so that clicks inside cart rows can dismiss
     * or cancel it.
     */
    private AlertDialog alertDialog;
    private RecyclerView filterList;
    /**
     * Chip entries built in loadFilter; the order of the add calls there fixes each chip's
     * position, and the isflag of one entry marks the selected chip.
     */
    private ArrayList<FilterData> filterDtaList;
    /**
     * Containers for the seven sections; hiding a section sets its container to GONE, and opening
     * it sets the container to VISIBLE.
     */
    private LinearLayout ll_all,ll_active,llfreeChannels, llbouquets, llpaid, llpackage,llbasepack;
    /**
     * Row lists for each section; addedSubscriptions belongs to free channels. The hide methods
     * clear them, onLoadFinished refills them, and each section's adapter and search box read
     * them.
     */
    private final List<ProductExpandData> addedSubscriptions = new ArrayList<>(), addedbouquet = new ArrayList<>(), addedPackage = new ArrayList<>(),addedBasepack = new ArrayList<>(), addedPayed = new ArrayList<>(), addedAll = new ArrayList<>(),addedActive = new ArrayList<>();
    /**
     * True while the global search box holds text; it decides whether restartLoader gets mBundle
     * (a LIKE filter) or null.
     */
    private boolean isSearch = false;
    /**
     * Section adapters stay null until their section has loaded once; filter() and the cart's
     * delayed scroll code have to handle that null case.
     */
    private Recycle_FreeCheckChannel_ListAdapter freeChannelListAdapter = null, bouquetListAdapter = null, payedListAdapter = null,allListAdapter = null,activeListAdapter = null, packageListAdapter = null, basepackListAdapter = null;
    private FilterAdapter suggestNameAdapter;
    /**
     * Starts true, so the first loader run fills the All section.
     */
    private boolean isAllExpand = true;
    /**
     * Public so that code outside the class can inspect which section is open; the click methods
     * keep at most one of these flags, plus isAllExpand, true at a time.
     */
    public boolean isFreeExpand = false, isPayedExpand = false, isBouquetExpand = false, isActiveExpand = false, isPackageExpand = false, isBasepackExpand = false;
    /**
     * Every section reuses this single loader id, so restartLoader throws away the previous
     * section's query and starts the new one.
     */
    private static final int PRODUCTLIST_LOADER = 121;
    // Specify the columns we need.
    private static final String[] PRODUCTLIST_COLUMNS = {
            "_id",
            "product_name",
            "product_desc",
            "is_bouquet",
            "channel_price",
            "server_pid",
            "broadcaster"
    };

    // These indices are tied to PRODUCTLIST_COLUMNS.
    private static final int COL_PRODUCT_ID = 0, COL_PRODUCT_NAME = 1,COL_CHANNEL_PRICE = 4,COL_SERVER_PID = 5, COL_IS_BOUQUET = 3;
    /**
     * Local product ids of the chosen products, appended and removed together with
     * local_pids_list; the cart's fallback removal path assumes both lists have the same order.
     */
    private final List<Integer> local_Pid = new ArrayList<>();
    /**
     * local_pids_list is the current cart, and matching against it uses ProductExpandData equality
     * through contains and indexOf. local_pids_listTemp is the baseline of subscriptions fetched
     * from the server, which getRequest compares against the cart.
     */
    public List<ProductExpandData> local_pids_list = new ArrayList<>(), local_pids_listTemp = new ArrayList<>();
    /**
     * False when the intent carries is_new_customer=true; OK in the cart then takes the
     * local-insert path (addSubscriptins) instead of the server update path.
     */
    private boolean isUpdate = true;
        /**
         * Read from the EXTRA_SUBSCRIPTION_DATA extra; getRequest turns it into set_as_default 0
         * when true and 1 when false.
         */
        private boolean isRangeMode = false;



    /**
     * Android needs a public no-argument constructor so that it can recreate the fragment; all
     * setup happens in onCreateView.
     */
    public ExpandPlanAmountFragment() {
    }

    /**
     * Toggles the active-plans section. If the section is closed, it opens it and reloads the
     * products. If it is already open, it closes it, empties every row list and goes back to the
     * All section with the All chip selected.
     */
    public void activeClick(int pos){
        if(!isActiveExpand){
            // Hides the keyboard that belongs to the global search box before the section changes.
            hideSoftKeyboard(etsearchSection);
            // Each hide call sets its container to GONE and also clears that section's row list,
            // so lists of closed sections never keep stale rows.
            hidePayedChannels();
            hideFreeChannels();
            hidePackage();
            hideAllChannels();
            hideBasepack();
            hideBouquetChannels();
            if(ll_active!=null)
                ll_active.setVisibility(View.VISIBLE);
            // Exactly one section flag is set to true so that onCreateLoader and onLoadFinished
            // take only the active-plans branch.
            isActiveExpand=true;
            isFreeExpand = false;
            isBouquetExpand = false;
            isPayedExpand = false;
            isAllExpand = false;
            isPackageExpand = false;
            isBasepackExpand = false;
            // All chips are cleared first so that only the chip at pos stays highlighted; pos must
            // be a valid index into filterDtaList.
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
            }
            filterDtaList.get(pos).setIsflag(true);
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

            // Passing mBundle keeps the global search term applied to the new section; null gives
            // the unfiltered query for the section.
            if(isSearch)
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            else
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
        }else{
            // In the close branch, showAll hides every section and empties their lists before the
            // state is reset.
            showAll();
            // Clearing the box fires its TextWatcher; showAll has already emptied addedActive at
            // this point, so filter passes an empty list to the adapter.
            et_searchActive.setText("");
            addedPayed.clear();
            addedAll.clear();
            addedbouquet.clear();
            addedSubscriptions.clear();
            addedPackage.clear();
            addedBasepack.clear();
            addedActive.clear();
            // Detaching the adapter removes the rows that were drawn before the section closed.
            rv_active.setAdapter(null);
            tv_empty_active.setVisibility(View.VISIBLE);
            ll_active.setVisibility(View.GONE);
            isActiveExpand=false;
            // loadAll opens the All section and restarts the loader for it.
            loadAll();
            // Chips are matched by their localized label and not by position, so the All chip is
            // found wherever it is in the list.
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
                if(filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                    filterDtaList.get(i).setIsflag(true);
            }
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The same toggle as activeClick, for the bouquets section, whose query in onCreateLoader asks
     * for is_bouquet = 1 with a non-zero channel_price.
     */
    public void bouquetClick(int pos) {
        if (!isBouquetExpand) {
            hideSoftKeyboard(etsearchSection);
            hidePayedChannels();
            hideFreeChannels();
            hidePackage();
            hideAllChannels();
            hideBasepack();
            hideActive();
            // The null check lets this run from the cart dialog or from another screen even before
            // the container is bound.
            if(llbouquets!=null)
                llbouquets.setVisibility(View.VISIBLE);
            isFreeExpand = false;
            isBouquetExpand = true;
            isPayedExpand = false;
            isAllExpand = false;
            isPackageExpand = false;
            isBasepackExpand = false;
            isActiveExpand=false;
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
            }
            filterDtaList.get(pos).setIsflag(true);
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

            // Restarting with the same loader id replaces whatever query the previously open
            // section was running.
            if (isSearch)
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            else
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
        } else {
            showAll();
            // Clearing the bouquet search box fires its watcher, which filters the list that
            // showAll has just emptied.
            et_searchBouquets.setText("");
            addedPayed.clear();
            addedAll.clear();
            addedbouquet.clear();
            addedSubscriptions.clear();
            addedPackage.clear();
            addedBasepack.clear();
            addedActive.clear();
            // The adapter is detached, so a later opening builds a new one in onLoadFinished from
            // newly read rows.
            rvbouquet.setAdapter(null);
            tvemptybouquet.setVisibility(View.VISIBLE);
            llbouquets.setVisibility(View.GONE);
            isBouquetExpand = false;
            loadAll();
            // Puts the chip selection back on All, matching the switch that loadAll made a few
            // lines above.
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
                if(filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                    filterDtaList.get(i).setIsflag(true);
            }
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Toggles the packages section, which onCreateLoader queries with is_bouquet = 2 and a
     * non-zero channel_price.
     */
    public void packageClick(int pos) {
        if (!isPackageExpand) {
            hideSoftKeyboard(etsearchSection);
            hidePayedChannels();
            hideFreeChannels();
            hideBouquetChannels();
            hideBasepack();
            hideAllChannels();
            hideActive();
            if(llpackage!=null)
                llpackage.setVisibility(View.VISIBLE);
            isFreeExpand = false;
            isBouquetExpand = false;
            isPayedExpand = false;
            isPackageExpand = true;
            isBasepackExpand = false;
            isAllExpand = false;
            isActiveExpand=false;
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
            }
            // Marks the chip the user tapped; the cart dialog passes the index it found by label,
            // so both callers select the same chip.
            filterDtaList.get(pos).setIsflag(true);
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

            // The global search term, if there is one, narrows the package query by product_name.
            if (isSearch)
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            else
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
        } else {
            // On a second tap the section collapses, all selections shown in lists are dropped,
            // and the view goes back to All.
            showAll();
            et_searchPackage.setText("");
            addedPayed.clear();
            addedbouquet.clear();
            addedSubscriptions.clear();
            addedBasepack.clear();
            addedPackage.clear();
            addedAll.clear();
            addedActive.clear();
            rvpackage.setAdapter(null);
            tvemptypackage.setVisibility(View.VISIBLE);
            llpackage.setVisibility(View.GONE);
            isPackageExpand = false;
            // loadAll sets isAllExpand, so the next onLoadFinished fills rv_all.
            loadAll();
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
                if(filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                    filterDtaList.get(i).setIsflag(true);
            }
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the base-pack section, which onCreateLoader queries with is_bouquet = 3 and a
     * non-zero channel_price.
     */
    public void basePackClick(int pos) {
        if (!isBasepackExpand) {
            hideSoftKeyboard(etsearchSection);
            hidePayedChannels();
            hideFreeChannels();
            hideBouquetChannels();
            hidePackage();
            hideAllChannels();
            hideActive();
            llbasepack.setVisibility(View.VISIBLE);
            isFreeExpand = false;
            isBouquetExpand = false;
            isPayedExpand = false;
            isPackageExpand = false;
            isAllExpand = false;
            // Only the base-pack flag stays true, so the cursor delivered next fills
            // addedBasepack.
            isBasepackExpand = true;
            isActiveExpand=false;
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
            }
            filterDtaList.get(pos).setIsflag(true);
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

            // The query is restarted here, and onLoadFinished later builds basepackListAdapter
            // from the rows it returns.
            if (isSearch)
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            else
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
        } else {
            showAll();
            et_searchBasepack.setText("");
            addedPayed.clear();
            addedbouquet.clear();
            addedSubscriptions.clear();
            addedBasepack.clear();
            addedPackage.clear();
            addedAll.clear();
            addedActive.clear();
            // Detaches basepackListAdapter so that rvbasepack shows no rows while the section is
            // closed.
            rvbasepack.setAdapter(null);
            tvemptybasepack.setVisibility(View.VISIBLE);
            llbasepack.setVisibility(View.GONE);
            isBasepackExpand = false;
            loadAll();
            // Moves the chip highlight back to All after the base-pack section has been closed.
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
                if(filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                    filterDtaList.get(i).setIsflag(true);
            }
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the paid-channels section: plain channels (is_bouquet = 0) with a non-zero
     * channel_price.
     */
    public void paidChannelClick(int pos) {
        if (!isPayedExpand) {
            hideSoftKeyboard(etsearchSection);
            hideBouquetChannels();
            hideFreeChannels();
            hidePackage();
            hideBasepack();
            hideAllChannels();
            hideActive();
            llpaid.setVisibility(View.VISIBLE);
            isFreeExpand = false;
            isBouquetExpand = false;
            // This flag alone selects the paid-channel branch in both onCreateLoader and
            // onLoadFinished.
            isPayedExpand = true;
            isPackageExpand = false;
            isAllExpand = false;
            isBasepackExpand = false;
            isActiveExpand=false;
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
            }
            filterDtaList.get(pos).setIsflag(true);
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();

            // With a search active, the paid-channel query also carries the LIKE condition on
            // product_name.
            if (isSearch)
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            else
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
        } else {
            showAll();
            // Clearing the paid search box runs filter over an already emptied addedPayed.
            et_searchPaid.setText("");
            addedPayed.clear();
            addedAll.clear();
            addedbouquet.clear();
            addedSubscriptions.clear();
            addedPackage.clear();
            addedBasepack.clear();
            addedActive.clear();
            rvpayedChannels.setAdapter(null);
            llpaid.setVisibility(View.GONE);
            isPayedExpand = false;
            tvemptypayedChannels.setVisibility(View.VISIBLE);
            // The view falls back to All after the paid section closes.
            loadAll();
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
                if(filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                    filterDtaList.get(i).setIsflag(true);
            }
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the free-channels section: plain channels (is_bouquet = 0) whose channel_price is 0.
     * Unlike the other click methods, it restarts the loader before it updates the chips.
     */
    public void freeChanneClick(int pos) {
        if (!isFreeExpand) {
            hideSoftKeyboard(etsearchSection);
            hidePayedChannels();
            hideBouquetChannels();
            hidePackage();
            hideAllChannels();
            hideBasepack();
            hideActive();
            llfreeChannels.setVisibility(View.VISIBLE);
            isFreeExpand = true;
            isBouquetExpand = false;
            isPayedExpand = false;
            isPackageExpand = false;
            isBasepackExpand = false;
            isAllExpand = false;
            isActiveExpand=false;
            // The restart happens right after the flags are set, so onCreateLoader sees
            // isFreeExpand as true.
            if (isSearch) {
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
            }

            // Chip highlighting is updated after the restart; the loader delivers its result
            // later, so the chip state is already set by the time rows are drawn.
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
            }
            filterDtaList.get(pos).setIsflag(true);
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();
        }
        else {
            showAll();
            et_searchFree.setText("");
            addedPayed.clear();
            addedbouquet.clear();
            addedSubscriptions.clear();
            addedPackage.clear();
            addedBasepack.clear();
            addedAll.clear();
            addedActive.clear();
            // Throws away the pool's cached row views and refreshes the old adapter before it is
            // detached below.
            if (freeChannelListAdapter != null) {
                rvfreechannels.getRecycledViewPool().clear();
                freeChannelListAdapter.notifyDataSetChanged();
            }
            rvfreechannels.setAdapter(null);
            llfreeChannels.setVisibility(View.GONE);
            // The empty label is shown while the section is closed; onLoadFinished hides it again
            // once rows arrive.
            tvemptyfreeChannel.setVisibility(View.VISIBLE);
            isFreeExpand = false;
            loadAll();
            for(int i=0;i<filterDtaList.size();i++){
                filterDtaList.get(i).setIsflag(false);
                if(filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.all)))
                    filterDtaList.get(i).setIsflag(true);
            }
            if(suggestNameAdapter!=null)
                suggestNameAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds the horizontal chip row and sends each chip tap to the matching click method. The
     * order of the add calls fixes the positions: 0 active, 1 all, 2 bouquets, 3 packages, 4 base
     * packs, 5 paid and 6 free, with All selected at the start.
     */
    private void loadFilter() {
        filterList.setVisibility(View.VISIBLE);
        // The chip row has a fixed set of seven entries, so its size does not depend on its
        // content.
        filterList.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterDtaList =new ArrayList<>();
        filterDtaList.add(new FilterData(getString(R.string.activePlans),false));
        filterDtaList.add(new FilterData(getString(R.string.all),true));
        filterDtaList.add(new FilterData(getString(R.string.bouquets),false));
        filterDtaList.add(new FilterData(getString(R.string.packagem),false));
        filterDtaList.add(new FilterData(getString(R.string.basePack),false));
        filterDtaList.add(new FilterData(getString(R.string.paidChannels),false));
        filterDtaList.add(new FilterData(getString(R.string.freeChannels),false));
        // The second constructor argument is passed as false; FilterAdapter decides what it does.
        suggestNameAdapter=new FilterAdapter(filterDtaList,false);
        filterList.setAdapter(suggestNameAdapter);

        // The tapped chip is identified by its localized label, so each branch compares against
        // the same string resource that loadFilter used to create the chip.
        suggestNameAdapter.SetOnItemClickListener((view, position) -> {
            FilterData filterData= filterDtaList.get(position);
            // Tapping All always reloads the All section and never toggles, unlike the other
            // chips, which collapse back to All when they are tapped a second time.
            if (filterData.getName().equalsIgnoreCase(getString(R.string.all))) {
                loadAll();
                for(int i=0;i<filterDtaList.size();i++){
                    filterDtaList.get(i).setIsflag(false);
                }
                filterData.setIsflag(true);
            }
            else if (filterData.getName().equalsIgnoreCase(getString(R.string.bouquets))) {
               bouquetClick(position);
            }
            else if (filterData.getName().equalsIgnoreCase(getString(R.string.packagem))) {
               packageClick(position);
            }
            else if (filterData.getName().equalsIgnoreCase(getString(R.string.basePack))) {
               basePackClick(position);
            }
            else if (filterData.getName().equalsIgnoreCase(getString(R.string.paidChannels))) {
                paidChannelClick(position);
            }
            else if (filterData.getName().equalsIgnoreCase(getString(R.string.freeChannels))) {
                freeChanneClick(position);
            }
            else if (filterData.getName().equalsIgnoreCase(getString(R.string.activePlans))) {
                activeClick(position);
            }
            // Redraws the chips after any branch, because every click method changes isflag
            // values.
            suggestNameAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Opens the All section and reloads it, using the current search term if there is one. It does
     * nothing when the fragment is not attached, which covers a network callback that arrives
     * after the activity has gone.
     */
    public void loadAll() {
        if(getActivity()!=null){
            hideSoftKeyboard(etsearchSection);
            hidePayedChannels();
            hideBouquetChannels();
            hideFreeChannels();
            hidePackage();
            hideBasepack();
            hideActive();
            // ll_all may still be unbound if this runs before onCreateView has finished.
            if(ll_all!=null)
                ll_all.setVisibility(View.VISIBLE);
            // With isAllExpand set and no search, onCreateLoader leaves the selection null and
            // every product is loaded.
            isAllExpand = true;
            isFreeExpand = false;
            isPayedExpand = false;
            isBouquetExpand = false;
            isPackageExpand = false;
            isBasepackExpand = false;
            isActiveExpand=false;
            if (isSearch)
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, mBundle, this);
            else
                LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent and without attaching it; the returned view is
        // what the fragment manager places.
        view = inflater.inflate(R.layout.fragment_expand_plan_amount, null, false);
        // The static handle is published before any view work, so outside callers can reach this
        // instance once onCreateView starts.
        expandPlanAmountFragment = this;
        filterList = view.findViewById(R.id.filter);
        ll_all = view.findViewById(R.id.ll_all);
        ll_active = view.findViewById(R.id.ll_active);
        llfreeChannels = view.findViewById(R.id.ll_freeChannels);
        llpaid = view.findViewById(R.id.ll_paid);
        llbouquets = view.findViewById(R.id.ll_bouquets);
        llpackage = view.findViewById(R.id.ll_package);
        llbasepack = view.findViewById(R.id.ll_basepack);
        tvemptyfreeChannel = view.findViewById(R.id.tv_empty_freeChannel);
        rvfreechannels = view.findViewById(R.id.rv_free_channels);
        tvemptypayedChannels = view.findViewById(R.id.tv_empty_payedChannels);
        tv_empty_all = view.findViewById(R.id.tv_empty_all);
        tv_empty_active = view.findViewById(R.id.tv_empty_active);
        rvpayedChannels = view.findViewById(R.id.rv_payedChannels);
        rv_all = view.findViewById(R.id.rv_all);
        rv_active = view.findViewById(R.id.rv_active);
        tvemptybouquet = view.findViewById(R.id.tv_empty_bouquet);
        tvemptypackage = view.findViewById(R.id.tv_empty_package);
        tvemptybasepack = view.findViewById(R.id.tv_empty_basepack);
        rvbouquet = view.findViewById(R.id.rv_bouquet);
        rvpackage = view.findViewById(R.id.rv_package);
        rvbasepack = view.findViewById(R.id.rv_basepack);
        etsearchSection = view.findViewById(R.id.et_searchSection);
        et_searchBouquets = view.findViewById(R.id.et_searchBouquets);
        et_searchPackage = view.findViewById(R.id.et_searchPackage);
        et_searchBasepack = view.findViewById(R.id.et_searchbasepack);
        et_searchPaid = view.findViewById(R.id.et_searchPaid);
        et_searchAll= view.findViewById(R.id.et_searchAll);
        et_searchActive = view.findViewById(R.id.et_searchActive);
        et_searchFree = view.findViewById(R.id.et_searchFree);

        // Missing extras default to false, which makes isUpdate true, so the server update path is
        // the default.
        isUpdate=!(getActivity().getIntent().getBooleanExtra("is_new_customer",false));
        // Two entry modes exist. Without NEW_CUSTOMER_TAG the fragment edits an existing customer
        // and first fetches the customer's subscriptions. With the tag it starts an empty cart for
        // a customer described by CustomerStatusRequest.
        if(getActivity().getIntent().getExtras().getSerializable(Utility.NEW_CUSTOMER_TAG)==null){
            customerId = getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_ID);
            start_date = getActivity().getIntent().getExtras().getString("EXTRA_DATE_SEND_TAG");
            startDate = getActivity().getIntent().getExtras().getString("START_DATE_SEND_TAG");
            endDate = getActivity().getIntent().getExtras().getString("END_DATE_SEND_TAG");
            // The EXTRA_SUBSCRIPTION_DATA extra is read as a boolean for range mode, which
            // getRequest turns into set_as_default.
            isRangeMode = getActivity().getIntent().getExtras().getBoolean("EXTRA_SUBSCRIPTION_DATA",false);
            // getProducts is asynchronous; its response fills local_pids_list and then calls
            // loadAll, so the first product list is drawn with the existing subscriptions already
            // checked.
            getProducts();
            // initView has to run before loadFilter's chip taps can trigger filter() or the search
            // watchers, because it installs those watchers and the layout managers.
            initView();
            // Hides every section until a load opens one.
            showAll();
            loadFilter();
        }else{
            // Here the customer id is read under CUSTOMER_EXTRA_TAG, and it is replaced by the
            // request's cid when a CustomerStatusRequest is present.
            CustomerStatusRequest data = (CustomerStatusRequest) getActivity().getIntent().getExtras().getSerializable(Utility.NEW_CUSTOMER_TAG);
            customerId = getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
            if (data!=null){
                customerId = data.getCid();
                // Only start_date is taken from the request; startDate and endDate stay null in
                // this mode.
                start_date = data.getStart_date();
            }
            initView();
            showAll();
            loadFilter();
            // With no server subscriptions to wait for, the All section loads at once.
            loadAll();
        }

        return view;
    }

    /**
     * Hides the keyboard through the window token of the given field; it does nothing when the
     * fragment is detached or the input service is unavailable.
     */
    private void hideSoftKeyboard(EditText editText) {
        if(getActivity()!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }

    }


    /**
     * Sets up layout managers, the per-section search watchers, the global search watcher and the
     * save button. It has to run after the views have been bound in onCreateView.
     */
    private void initView() {
        rv_all.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_active.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvfreechannels.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvbouquet.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvpackage.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvbasepack.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvpayedChannels.setLayoutManager(new LinearLayoutManager(getActivity()));

        // These scroll listeners only call the default onScrolled and add no behaviour.
        rvpayedChannels.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rvbouquet.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rvpackage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rvbasepack.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rv_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        rv_active.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Each section's search box filters that section's current rows in memory on every edit,
        // without going back to the database.
        et_searchBouquets.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // bouquetListAdapter may still be null here, in which case filter computes the
                // match and drops it.
                filter(editable.toString(), addedbouquet,bouquetListAdapter);
            }
        });

        et_searchPackage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Package rows are filtered by name against the list the package adapter was built
                // from.
                filter(editable.toString(), addedPackage,packageListAdapter);
            }
        });
        et_searchBasepack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Base-pack rows are filtered against addedBasepack with the same case-insensitive
                // substring match.
                filter(editable.toString(), addedBasepack,basepackListAdapter);
            }
        });

        et_searchPaid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Paid-channel rows are filtered against addedPayed.
                filter(editable.toString(), addedPayed,payedListAdapter);
            }
        });
        et_searchAll.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All-section rows are filtered against addedAll, which holds every product when
                // no global search is active.
                filter(editable.toString(), addedAll,allListAdapter);
            }
        });
        et_searchActive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Active rows are filtered against addedActive, which contains only products found
                // in the cart.
                filter(editable.toString(), addedActive,activeListAdapter);
            }
        });

        et_searchFree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The free-channel search works on addedSubscriptions, the list that belongs to
                // the free section.
                filter(editable.toString(), addedSubscriptions,freeChannelListAdapter);
            }
        });

        // The global search only records the term and collapses every section; it does not restart
        // the loader, so the term takes effect the next time a chip or loadAll restarts it.
        etsearchSection.addTextChangedListener(new TextWatcher() {
            // One timer per watcher; it is kept so that each new keystroke can cancel the pending
            // keyboard hide.
            CountDownTimer timer = null;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Apostrophes are changed to "/" so that the term cannot end the single-quoted
                // LIKE literal that onCreateLoader builds by concatenation.
                String data = charSequence.toString().replaceAll("'", "/");
                hidePayedChannels();
                hideBouquetChannels();
                hideFreeChannels();
                hideBasepack();
                hidePackage();
                hideAllChannels();
                hideActive();
                addedbouquet.clear();
                addedBasepack.clear();
                addedPackage.clear();
                addedPayed.clear();
                addedAll.clear();
                addedSubscriptions.clear();
                addedAll.clear();
                // A new Bundle is made for every edit, so mBundle always holds the latest term.
                mBundle = new Bundle();
                mBundle.putString("searchName", data);
                // Deleting all the text turns search off, and later restarts pass null args for
                // the unfiltered query.
                isSearch = !data.isEmpty();
                if(timer!=null)
                    timer.cancel();
                // onTick does nothing; the only effect is onFinish hiding the keyboard 1200 ms
                // after the most recent edit, because every edit cancels the previous timer.
                timer = new CountDownTimer(1200, 1000) {
                    @Override
                    public void onTick(long l) {
                    }
                    @Override
                    public void onFinish() {
                        hideSoftKeyboard(etsearchSection);
                    }
                }.start();
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        tvaddsubscriptionButton = view.findViewById(R.id.tvaddsubscriptionButton);
        // The label is set in code to the save string no matter what the layout says.
        tvaddsubscriptionButton.setText(getString(R.string.save));
        tvaddsubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save button always opens the cart with its OK button shown.
                showDialog(true);
            }
        });
    }

    /**
     * Chooses among three dialogs. With a non-empty cart it shows the cart list with Cancel, Clear
     * and optionally OK. With an empty cart and no changes to send it offers to leave. With an
     * empty cart but a baseline to remove, it asks to confirm and then pushes the removals.
     * Example: the baseline has two products and the user unchecks both; the cart is empty,
     * getRequest yields two entries built with 0, so the third dialog is shown.
     */
    public void showDialog(boolean showPositive) {
        if (getActivity() != null) {
            if (local_pids_list != null && !local_pids_list.isEmpty()) {
                // tempList is the same list object as local_pids_list, so the cart rows reflect
                // the live selection.
                List<ProductExpandData> tempList = local_pids_list;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getString(R.string.addedProduct));
                // The cart rows show start_date as the date of every product.
                CartAdapter adapter = new CartAdapter(getActivity(), tempList, start_date);
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    MyApplication.sendLog("Cancel Button In Add Subscription Cable");
                    dialog.dismiss();
                });
                // The Clear button is added only when the user's role is not "9"; the inner
                // isEmpty test repeats the outer check.
                if (!SharedPreferencesManager.getRole().equals("9"))
                    if (!local_pids_list.isEmpty())
                        builder.setNeutralButton(getString(R.string.clear), (dialog, which) -> {
                            if (getActivity() != null) {
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getString(R.string.delete_subscription_query))
                                        .setContentText(getString(R.string.title_delete_subscription))
                                        .setConfirmText(getString(R.string.yes))
                                        .setCancelText(getString(R.string.no))
                                        .setConfirmClickListener(SweetAlertDialog::cancel)
                                        .setConfirmClickListener(sDialog -> {
                                            sDialog.cancel();
                                            deleteAllSubscription();
                                        })
                                        .show();
                                // The cart dialog closes as soon as the warning opens; the
                                // warning's own buttons decide what happens next.
                                dialog.dismiss();
                            }
                        });
                // When showPositive is false the cart can only be viewed, cleared or cancelled.
                if (showPositive)
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        MyApplication.sendLog("Okay Button In Add Subscription Cable");
                        // New customers (isUpdate false) get local inserts; existing customers get
                        // the server update path after the duplicate check.
                        if (!isUpdate)
                            addSubscriptins();
                        else
                            updateSubscriptionExapnd();
                    });
                // The no-op item listener is only there so the builder shows the adapter's rows;
                // clicks are handled by listeners set inside CartAdapter.getView.
                builder.setAdapter(adapter, (dialog, which) -> {
                });
                // Keeps the shown dialog so that cart row handlers can dismiss or cancel it later.
                alertDialog = builder.show();
            } else if(getRequest().getProducts() == null || getRequest().getProducts().isEmpty()){
                if (getActivity() != null)
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.no_subscription))
                            .setContentText(getString(R.string.product_not_added))
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .setConfirmClickListener(SweetAlertDialog::cancel)
                            .setCancelClickListener(sDialog -> {
                                sDialog.cancel();
                                getActivity().finish();
                                // A unique work named "SYNC" is queued with KEEP, so if a SYNC is
                                // already queued or running this request is dropped instead of
                                // replacing it.
                                WorkManager.getInstance(getActivity()).enqueueUniqueWork(
                                        "SYNC",
                                        ExistingWorkPolicy.KEEP,
                                        MyApplication.getWorkManagerRequest());
                                // In update mode the caller receives RESULT_CANCELED; otherwise
                                // the customer detail screen is opened for the same local customer
                                // id.
                                if (isUpdate) {
                                    getActivity().setResult(Activity.RESULT_CANCELED);
                                    getActivity().finish();
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                                intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerId);
                                startActivity(intent);
                            })
                            .show();
            }else{
                // Reached when the cart is empty but the baseline had products, so the request
                // consists only of removals.
                if (getActivity() != null)
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.delete_subscription_query))
                            .setContentText(getString(R.string.title_delete_subscription))
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .setConfirmClickListener(SweetAlertDialog::cancel)
                            .setConfirmClickListener(sDialog -> {
                                sDialog.cancel();
                                updateOnServer();
                            })
                            .show();
            }
        }

    }

    /**
     * Builds the server update by comparing the baseline with the cart. Each baseline product
     * still in the cart is sent with 1 and its cart quantity, each baseline product no longer in
     * the cart with 0 and quantity 0, and each cart product missing from the baseline with 1 and
     * its quantity. Example: baseline {A, B}, cart {B qty 2, C qty 1} gives A(0, 0), B(1, 2.0),
     * C(1, 1.0).
     */
    private UpdateSubscriptionRequest getRequest() {
        UpdateSubscriptionRequest request = new UpdateSubscriptionRequest();
        List<UpdateSubscriptionRequest.products> productsList = new ArrayList<>();
        // duplicateList refers to the baseline built in setProductsInAdapter; for a new customer
        // it is empty, so every cart product falls into the second loop.
        List<ProductExpandData> duplicateList = local_pids_listTemp;
        // The local customer id is mapped to the server id before any entry is built, and the same
        // server_cid goes into every product entry.
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(customerId);
        for (int i = 0; i < duplicateList.size(); i++) {
            // Matching relies on ProductExpandData's equality, so the quantity is taken from the
            // cart's instance and not from the baseline copy.
            if (local_pids_list.contains(duplicateList.get(i))) {
                ProductExpandData category = local_pids_list.get(local_pids_list.indexOf(duplicateList.get(i)));
                // The quantity goes through its string form into Float.valueOf; the product server
                // id is passed in two argument positions.
                productsList.add(new UpdateSubscriptionRequest.products(1, Float.valueOf(category.getQuantity()+""), duplicateList.get(i).getServerId(), server_cid, duplicateList.get(i).getIsBouquet(), duplicateList.get(i).getServerId()));
            } else {
                productsList.add(new UpdateSubscriptionRequest.products(0, 0f, duplicateList.get(i).getServerId(), server_cid, duplicateList.get(i).getIsBouquet(),duplicateList.get(i).getServerId()));
            }
        }

        // The second pass only adds products new to the cart, so no product is sent twice.
        for (int i = 0; i < local_pids_list.size(); i++) {
            if (!duplicateList.contains(local_pids_list.get(i))) {
                ProductExpandData category = local_pids_list.get(i);
                productsList.add(new UpdateSubscriptionRequest.products(1, Float.valueOf(category.getQuantity()+""), category.getServerId(), server_cid, category.getIsBouquet(), category.getServerId()));
            }
        }

        // Range mode sends 0, which updateOnServer later treats as keeping the request's end date
        // for local rows; otherwise 1 makes the local rows open-ended.
        request.setSet_as_default(isRangeMode ? 0 : 1);
        request.setProducts(productsList);
        // startDate and endDate come from the intent extras; in the new-customer entry mode they
        // stay null.
        request.setStart_date(startDate);
        request.setEnd_date(endDate);
        return request;
    }
    /**
     * Saves a new customer's cart straight into the local subscription table, after checking that
     * no channel is chosen twice, either alone and inside a bouquet or inside two bouquets. With
     * duplicates it asks first; without them it inserts, queues a sync and opens the bill preview.
     */
    private void addSubscriptins() {
        List<String> dupcheck = new ArrayList<>();
        if (!local_pids_list.isEmpty()) {
            for (int i = 0; i < local_pids_list.size(); i++) {
                // Bouquets (is_bouquet 1) add their comma-separated child ids from
                // Utility.getChildIds with whitespace removed; all other products add their own
                // server id. Example: a bouquet with children "12, 15" plus a channel with server
                // id 15 gives ["12", "15", "15"].
                if (local_pids_list.get(i).getIsBouquet() == 1) {
                    String product_id = Utility.getChildIds(local_pids_list.get(i).getId());
                    if (product_id != null) {
                        String replace = product_id.replaceAll("\\s", "");
                        String[] aaProductId = replace.split(",");
                        // Packages and base packs are not expanded here; only is_bouquet 1
                        // contributes child ids.
                        dupcheck.addAll(Arrays.asList(aaProductId));
                    }
                } else {
                    dupcheck.add(String.valueOf(local_pids_list.get(i).getServerId()));
                }
            }

            // For the example above the duplicate set is {"15"}.
            Set<String> dupSet = findDuplicates(dupcheck);

            if (!dupSet.isEmpty()) {
                List<String> productDuplicateName = new ArrayList<>();
                for (Object serverDuplicate_id : dupSet) {
                    try {
                        // Each duplicate id is turned into a product name; an id that fails to
                        // parse as an integer, or a failed lookup, is logged and left out of the
                        // dialog.
                        productDuplicateName.add(Utility.getProductNameFromServer(Integer.parseInt(serverDuplicate_id.toString())));
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
                // true marks the local-insert mode, so "add anyway" writes rows instead of calling
                // the server.
                DuplicateProductDialog(productDuplicateName, local_pids_list, true);
            } else {
                // One row is written per cart product, starting at start_date, with end date
                // Utility.HIGH_DATE and source LOCAL; the background sync is queued afterwards.
                for (int i = 0; i < local_pids_list.size(); i++) {
                    ContentValues productValue2 = new ContentValues();
                    productValue2.put("customer_id", customerId);
                    productValue2.put("start_date", Utility.format_date_db_from_timestamp(start_date));
                    productValue2.put("product_id", local_pids_list.get(i).getId());
                    productValue2.put("qty", local_pids_list.get(i).getQuantity());
                    productValue2.put("end_date", Utility.HIGH_DATE);
                    productValue2.put("create_timestamp", Utility.getCurrentDateTime());
                    productValue2.put("upd_timestamp", Utility.getCurrentDateTime());
                    productValue2.put("addition_source", Utility.LOCAL);
                    if (getActivity() != null)
                        getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, productValue2);
                }
                if (!isUpdate) {
                    // Disabling the button stops a second tap from inserting the same rows again
                    // while the bill preview opens.
                    tvaddsubscriptionButton.setEnabled(false);
                    if (getActivity() != null) {
                        WorkManager.getInstance(getActivity()).enqueueUniqueWork(
                                "SYNC",
                                ExistingWorkPolicy.KEEP,
                                MyApplication.getWorkManagerRequest());
                        // The bill preview is opened with true here, whereas the duplicate
                        // dialog's local path passes false.
                        Utility.goToBillPreview(getActivity(), customerId, true);
                    }
                }
            }
        } else {
            // Empty cart: a warning is shown whose cancel ("No") button queues a sync and leaves,
            // either returning RESULT_CANCELED or opening the customer detail screen.
            if (getActivity() != null)
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.no_subscription))
                        .setContentText(getString(R.string.product_not_added))
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .setConfirmClickListener(SweetAlertDialog::cancel)
                        .setCancelClickListener(sDialog -> {
                            sDialog.cancel();
                            WorkManager.getInstance(getActivity()).enqueueUniqueWork(
                                    "SYNC",
                                    ExistingWorkPolicy.KEEP,
                                    MyApplication.getWorkManagerRequest());
                            if (isUpdate) {
                                getActivity().setResult(Activity.RESULT_CANCELED);
                                getActivity().finish();
                                return;
                            }
                            Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerId);
                            startActivity(intent);
                            // Unlike the matching path in showDialog, the activity is finished
                            // after the detail screen is started.
                            getActivity().finish();
                        })
                        .show();

        }
    }

    /**
     * Returns each value that appears more than once, reported once: Set.add returns false for a
     * value already seen. Example: [a, b, a, a] gives {a}; an empty or duplicate-free list gives
     * an empty set.
     */
    private static Set<String> findDuplicates(List<String> listContainingDuplicates) {
        final Set<String> setToReturn = new HashSet<>();
        final Set<String> set1 = new HashSet<>();

        for (String value : listContainingDuplicates) {
            if (!set1.add(value)) {
                setToReturn.add(value);
            }
        }
        return setToReturn;
    }

    /**
     * Lists the names of channels chosen more than once and lets the user cancel or continue.
     * Continuing either inserts the whole cart locally (isAddedLocally true) or pushes it to the
     * server through updateOnServer.
     */
    private void DuplicateProductDialog(List<String> productDuplicateName, List<ProductExpandData> listProducts, boolean isAddedLocally) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getString(R.string.already_in_bouquet));
            // Each name becomes one simple_list_item_1 row; names whose lookup failed earlier are
            // simply absent.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            for (int i = 0; i < productDuplicateName.size(); i++) {
                arrayAdapter.add(productDuplicateName.get(i));
            }
            // Cancel only closes the dialog, so the cart stays as it was and can be edited.
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                MyApplication.sendLog("Cancel Button In Add Subscription Cable");
                dialog.dismiss();
            });

            builder.setPositiveButton(getString(R.string.add_anyway), (dialog, which) -> {
                MyApplication.sendLog("Add Anyway Button In Add Subscription Cable");
                // The local path writes the same columns as addSubscriptins, for every product in
                // listProducts, duplicates included.
                if (isAddedLocally) {
                    for (int i = 0; i < listProducts.size(); i++) {
                        ContentValues productValue2 = new ContentValues();
                        productValue2.put("customer_id", customerId);
                        productValue2.put("start_date", Utility.format_date_db_from_timestamp(start_date));
                        productValue2.put("product_id", listProducts.get(i).getId());
                        productValue2.put("qty", listProducts.get(i).getQuantity());
                        productValue2.put("end_date", Utility.HIGH_DATE);
                        productValue2.put("create_timestamp", Utility.getCurrentDateTime());
                        productValue2.put("upd_timestamp", Utility.getCurrentDateTime());
                        productValue2.put("addition_source", Utility.LOCAL);
                        getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, productValue2);
                    }
                    // Runs Utility.productIndex after the inserts, as both server success paths do
                    // after their writes.
                    Utility.productIndex(getActivity());

                    // The bill preview opens only for new customers; in both cases this screen
                    // closes afterwards.
                    if (!isUpdate)
                        Utility.goToBillPreview(getActivity(), customerId, false);

                    getActivity().finish();
                } else {
                    updateOnServer();
                }
            });
            // The item listener does nothing; the rows are only for reading.
            builder.setAdapter(arrayAdapter, (dialog, which) -> {

            });

            builder.show();
        }
    }

    /**
     * Update path for an existing customer: the same duplicate scan as addSubscriptins, then the
     * duplicate dialog in server mode, or updateOnServer at once when nothing repeats. An empty
     * cart gives the same "no subscription" warning as elsewhere.
     */
    private void updateSubscriptionExapnd() {
        List<String> dupcheck = new ArrayList<>();
        if (!local_pids_list.isEmpty()) {
            for (int i = 0; i < local_pids_list.size(); i++) {
                // Bouquets again expand to their child ids so that overlap with single channels or
                // with other bouquets is found.
                if (local_pids_list.get(i).getIsBouquet() == 1) {
                    String product_id = Utility.getChildIds(local_pids_list.get(i).getId());
                    if (product_id != null) {
                        String replace = product_id.replaceAll("\\s", "");
                        String[] aaProductId = replace.split(",");
                        dupcheck.addAll(Arrays.asList(aaProductId));
                    }
                } else {
                    dupcheck.add(String.valueOf(local_pids_list.get(i).getServerId()));
                }
            }

            Set<String> dupSet = findDuplicates(dupcheck);

            if (!dupSet.isEmpty()) {
                List<String> productDuplicateName = new ArrayList<>();
                for (Object serverDuplicate_id : dupSet) {
                    try {
                        productDuplicateName.add(Utility.getProductNameFromServer(Integer.parseInt(serverDuplicate_id.toString())));
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
                // false tells the dialog to call updateOnServer when the user continues.
                DuplicateProductDialog(productDuplicateName, local_pids_list, false);
            } else {
                updateOnServer();
            }
        } else {
            if (getActivity() != null)
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.no_subscription))
                        .setContentText(getString(R.string.product_not_added))
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .setConfirmClickListener(SweetAlertDialog::cancel)
                        .setCancelClickListener(sDialog -> {
                            // The cancel ("No") button leaves by finishing the activity, queuing a
                            // sync and opening the customer detail screen, without a separate
                            // update-mode branch.
                            sDialog.cancel();
                            getActivity().finish();
                            WorkManager.getInstance(getActivity()).enqueueUniqueWork(
                                    "SYNC",
                                    ExistingWorkPolicy.KEEP,
                                    MyApplication.getWorkManagerRequest());
                            Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerId);
                            startActivity(intent);
                        })
                        .show();
        }
    }

    /**
     * Asks the server to delete the customer's subscriptions for every product now in the cart,
     * showing a non-cancelable progress dialog while the call runs. On a status code other than 0
     * it refreshes local data through Utility.productIndex and closes with RESULT_OK; otherwise it
     * shows the server's message.
     */
    private void deleteAllSubscription() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        String loading = getString(R.string.loadingdot);
        pd.setMessage(loading);
        pd.setCancelable(false);
        pd.show();

        final Map<String, Object> jsonData = new HashMap<>();
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(customerId);
        jsonData.put("customer_id", server_cid);
        // The server ids are joined with commas, and the separator goes in only after the first
        // id. Example: ids 7, 9 and 14 give "7,9,14".
        StringBuilder product_id = new StringBuilder();
        for (int i = 0; i < local_pids_list.size(); i++) {
            if (product_id.length() != 0) {
                product_id.append(",");
            }
            product_id.append(local_pids_list.get(i).getServerId());
        }
        jsonData.put("product_id", product_id.toString());

        // The second argument to createService is the versioned media type string that every
        // server call in this class uses.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json")
                .deleteAllSubscriptions(jsonData)
                .enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                        Utility.dismissProgressDialog(getActivity(), pd);

                        // HTTP success alone is not enough; the body must be present and its
                        // status_code must be non-zero before the activity finishes.
                        if (response.isSuccessful() && response.body() != null) {
                            Utility.dismissProgressDialog(getActivity(), pd);
                            if (response.body().getStatus_code() != 0 && getActivity() != null) {
                                Utility.productIndex(getActivity());
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                            }
                        } else {
                            // When the HTTP call fails, the response's own message text is shown.
                            CheckConstraint.getbuilder(getActivity(), response.message());
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                        if (getActivity() != null) {
                            // IOException (no connection or timeout) and JsonSyntaxException (body
                            // could not be parsed) both show the connect-to-internet message; any
                            // other error shows its own message.
                            if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                            } else {
                                CheckConstraint.getbuilder(getActivity(), t.getMessage());
                            }
                            Utility.dismissProgressDialog(getActivity(), pd);
                        }

                    }
                });
    }

    /**
     * Sends getRequest to the server and, after a success, repeats the same changes in the local
     * subscription table so that local data matches without waiting for a sync. The request is
     * built again after the response, from the cart and baseline as they are then.
     */
    private void updateOnServer() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        String loading = getString(R.string.loadingdot);
        pd.setMessage(loading);
        pd.setCancelable(false);
        pd.show();
        // Both branches of the role "9" test build the same updateSubscriptions call.
        Call<UpdateGenralResponse> call = SharedPreferencesManager.getRole().equalsIgnoreCase("9") ? UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json")
                .updateSubscriptions(getRequest()) :
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json")
                        .updateSubscriptions(getRequest());
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(getActivity(), pd);

                // The activity must still exist, because every following step uses its content
                // resolver.
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // A status code of 0 means the server refused the update, and its message is
                    // shown instead of any local write.
                    if (response.body().getStatus_code() != 0) {
                        UpdateSubscriptionRequest data = getRequest();
                        List<UpdateSubscriptionRequest.products> list = data.getProducts();
                        ProductLocalServer productLocalServer = new ProductLocalServer();
                        for (int i = 0; i < list.size(); i++) {
                            UpdateSubscriptionRequest.products products = list.get(i);
                            // The product id in each entry is a server id and is mapped back to
                            // the local id used by the subscription table.
                            int pid = productLocalServer.IDServertoLocal(getActivity()).get(products.getProduct_id());
                            // The selection is built from two integers, so every subscription row
                            // of this customer and product matches, whatever its dates.
                            String selection = "customer_id = " + customerId + " and product_id = " + pid;
                            Cursor cursor = getActivity().getContentResolver().query(DbContract.subscription_Entry.CONTENT_URI,
                                    null, selection, null, null);
                            // No local row yet means the product is new: a row is inserted with
                            // source SERVER, open-ended when set_as_default is 1 and ending at the
                            // request's end date in range mode.
                            if (cursor != null && cursor.getCount() == 0) {
                                ContentValues productValue2 = new ContentValues();
                                productValue2.put("customer_id", customerId);
                                productValue2.put("start_date", data.getStart_date());
                                productValue2.put("product_id", pid);
                                productValue2.put("qty", products.getQty());
                                if (data.getSet_as_default() == 1)
                                    productValue2.put("end_date", Utility.HIGH_DATE);
                                else
                                    productValue2.put("end_date", data.getEnd_date());

                                productValue2.put("create_timestamp", Utility.getCurrentDateTime());
                                productValue2.put("upd_timestamp", Utility.getCurrentDateTime());
                                productValue2.put("addition_source", Utility.SERVER);
                                getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, productValue2);
                            } else if (products.getActive_yn() == 0) {
                                ContentValues productValue = new ContentValues();
                                if (data.getSet_as_default() == 1) {
                                    try {
                                        productValue.put("end_date", DateGeneral.getDateFromDbDateTime(data.getEnd_date()).prevDay().format_date_db());
                                        getActivity().getContentResolver().delete(DbContract.subscription_Entry.CONTENT_URI, selection, null);
                                    } catch (ParseException ex) {
                                        Log.d("Exception", ex.toString());
                                    }
                                }
                            } else {
                                // Any other existing row is updated in place with the new
                                // quantity, start date, end date and source SERVER; the end date
                                // follows the same set_as_default rule as inserts.
                                ContentValues productValue = new ContentValues();
                                productValue.put("qty", products.getQty());
                                productValue.put("start_date", data.getStart_date());
                                productValue.put("end_date", Utility.HIGH_DATE);
                                if (data.getSet_as_default() == 1)
                                    productValue.put("end_date", Utility.HIGH_DATE);
                                else
                                    productValue.put("end_date", data.getEnd_date());

                                productValue.put("addition_source", Utility.SERVER);
                                getActivity().getContentResolver().update(DbContract.subscription_Entry.CONTENT_URI,
                                        productValue,
                                        selection,
                                        null);
                            }
                            // The cursor is closed in every iteration, after whichever branch ran.
                            if (cursor != null)
                                cursor.close();
                        }

                        // After all entries are applied, local data is refreshed and the caller
                        // receives RESULT_OK.
                        Utility.productIndex(getActivity());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();

                    } else {
                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(getActivity(), response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                if (getActivity() != null) {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                    // On failure the progress dialog is dismissed only while the activity still
                    // exists.
                    Utility.dismissProgressDialog(getActivity(), pd);
                }

            }
        });


    }

    /**
     * Shows only the rows whose product name contains the text, ignoring case, by passing a new
     * list to the adapter; the backing list is not changed, so deleting text brings rows back.
     * Empty text matches every row, because every string contains "". Example: "sp" matches
     * "Sports HD" but not "News".
     */
    private void filter(String text, List<ProductExpandData> productList, Recycle_FreeCheckChannel_ListAdapter productListAdapter) {
        //new array list that will hold the filtered data
        List<ProductExpandData> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (ProductExpandData s : productList) {
            //if the existing elements contains the search input
            if (s.getProductName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s);
            }
        }
        if(productListAdapter!=null)
            //calling a method of the adapter class and passing the filtered list
            productListAdapter.updateData(filterdNames);
    }


    /**
     * Hides all seven sections and clears all seven row lists; every section flag is left as it
     * was.
     */
    private void showAll() {
        hideAllChannels();
        hidePayedChannels();
        hideBouquetChannels();
        hideFreeChannels();
        hidePackage();
        hideBasepack();
        hideActive();
    }

    /**
     * The hide methods check their container for null, so they can run before onCreateView has
     * bound the views; the list is cleared only together with hiding.
     */
    private void hideFreeChannels() {
        if(llfreeChannels!=null) {
            llfreeChannels.setVisibility(View.GONE);
            addedSubscriptions.clear();
        }
    }

    private void hideBouquetChannels() {
        if(llbouquets!=null) {
            llbouquets.setVisibility(View.GONE);
            addedbouquet.clear();
        }
    }

    private void hidePackage() {
        if(llpackage!=null) {
            llpackage.setVisibility(View.GONE);
            addedPackage.clear();
        }
    }

    private void hideAllChannels() {
        if(ll_all!=null)
        {
            ll_all.setVisibility(View.GONE);
            addedAll.clear();
        }
    }

    private void hideBasepack() {
        if(llbasepack!=null) {
            llbasepack.setVisibility(View.GONE);
            addedBasepack.clear();
        }
    }

    private void hidePayedChannels() {
        if(llpaid!=null) {
            llpaid.setVisibility(View.GONE);
            addedPayed.clear();
        }
    }
    private void hideActive() {
        if(ll_active!=null) {
            ll_active.setVisibility(View.GONE);
            addedActive.clear();
        }
    }
    /**
     * Fetches the customer's subscriptions between startDate and endDate, makes them the cart and
     * the baseline, then loads the All section so those products show as checked. It shows a
     * non-cancelable progress dialog during the call.
     */
    private void getProducts() {

        ProgressDialog pd = new ProgressDialog(getActivity());
        String loading = getString(R.string.loadingdot);
        pd.setMessage(loading);
        pd.setCancelable(false);
        pd.show();

        final Map<String, Object> jsonData = new HashMap<>();
        // The local customer id is converted to the server id before it is sent.
        jsonData.put("customer_id", Utility.getServerIdCus(customerId));
        jsonData.put("start_date", startDate);
        jsonData.put("end_date", endDate);

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<List<GetAllSubscriptionResponse>> call = apiService.getAllSubscriptionOfRange(jsonData);
        call.enqueue(new Callback<List<GetAllSubscriptionResponse>>() {
            @Override
            public void onResponse(@NonNull Call<List<GetAllSubscriptionResponse>> call, @NonNull Response<List<GetAllSubscriptionResponse>> response) {
                Utility.dismissProgressDialog(getActivity(), pd);
                if (response.isSuccessful()) {
                    // An empty or missing body means there is nothing to check, and the list loads
                    // with an empty cart.
                    if (response.body() == null || response.body().isEmpty()){
                        loadAll();
                        return;
                    }
                    // The cart must be filled before loadAll, because onLoadFinished marks rows as
                    // checked by looking them up in local_pids_list.
                    setProductsInAdapter(response.body());
                    loadAll();
                    // The host activity gets the subscription count as a string through addAll,
                    // when it is alive.
                    if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                        AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.addAll(response.body().size()+"");
                }else{
                    if(getActivity()!=null)
                        getActivity().finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<GetAllSubscriptionResponse>> call, @NonNull Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // On a network failure the activity is finished, and the message is then shown
                    // through CheckConstraint.
                    getActivity().finish();
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet) + " " + t.getMessage());
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Converts each server subscription into a ProductExpandData, appends it to the cart and its
     * local id to local_Pid, then stores the baseline through Utility.duplicateList only after all
     * have been added.
     */
    private void setProductsInAdapter(List<GetAllSubscriptionResponse> body) {
        ProductExpandData product;
        for (GetAllSubscriptionResponse prod : body) {
            product = new ProductExpandData(prod);
            local_pids_list.add(product);
            local_Pid.add(product.getId());
        }
        local_pids_listTemp=Utility.duplicateList(local_pids_list);
    }

    /**
     * Builds the product query for the open section. is_bouquet 0 is a plain channel (free when
     * channel_price is 0, paid otherwise), 1 is a bouquet, 2 a package and 3 a base pack, and
     * every section except free requires a non-zero price. All and Active with no search leave the
     * selection null and load every product. Example with the term "news" in bouquets:
     * product_name LIKE '%news%' AND channel_price != 0 AND is_bouquet = 1.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String selection = null;
        if (isFreeExpand) {
            if (!isSearch)
                selection = "channel_price = 0 AND " +
                        "is_bouquet = 0";
            else {
                // If search is on but no args were passed, the selection stays null and the
                // section query loses its filters.
                if (args != null)
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' AND channel_price = 0 AND " +
                            "is_bouquet = 0";
            }
        }

        if (isBouquetExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' AND channel_price != 0 AND " +
                            "is_bouquet = 1";
                }
            } else {
                selection = "channel_price != 0 AND " +
                        "is_bouquet = 1";
            }
        }
        if (isPackageExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' AND channel_price != 0 AND " +
                            "is_bouquet = 2";
                }
            } else {
                selection = "channel_price != 0 AND " +
                        "is_bouquet = 2";
            }
        }
        if (isBasepackExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' AND channel_price != 0 AND " +
                            "is_bouquet = 3";
                }
            } else {
                selection = "channel_price != 0 AND " +
                        "is_bouquet = 3";
            }
        }
        if (isPayedExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' AND channel_price != 0 AND " +
                            "is_bouquet = 0";
                }
            } else {
                selection = "channel_price != 0 AND " +
                        "is_bouquet = 0";
            }
        }
        // All only adds a selection when searching; without a term every product is loaded.
        if (isAllExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' ";
                }
            }
        }

        // Active queries every product (or only the matching names) and narrows to cart items
        // later, in onLoadFinished.
        if (isActiveExpand) {
            if (isSearch) {
                if (args != null) {
                    selection = "product_name LIKE '%" + args.getString("searchName") + "%' ";
                }
            }
        }

        // Rows are sorted by product_name in ascending order, so every section lists products
        // alphabetically.
        return new CursorLoader(getActivity(), DbContract.product_Entry.CONTENT_URI, PRODUCTLIST_COLUMNS, selection, null, "product_name ASC");
    }

    /**
     * Fills the open section from the cursor on the main looper. Every row becomes a
     * ProductExpandData, and a row found in the cart is marked checked and given the cart's
     * quantity. A new adapter is then attached whose callbacks change the cart and ask the host
     * activity to refresh its cart.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            if (isFreeExpand) {
                // The free branch runs after a 10 ms delay; the other branches are posted with no
                // delay.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isSearch) {
                        // Only the search case clears addedSubscriptions here; otherwise the list
                        // relies on hideFreeChannels having cleared it before the reload.
                        addedSubscriptions.clear();
                        // The runnable runs after this callback returns, so the cursor may have
                        // been closed by then; a closed cursor gives an empty list.
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    // Equality decides membership, so a product already in the
                                    // cart gets its stored quantity instead of the default.
                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    addedSubscriptions.add(productExpandData);
                                } while (data.moveToNext());
                            }

                        // In search mode the empty label is only hidden when rows exist; it is not
                        // set back to VISIBLE for an empty result.
                        if (data.getCount() > 0) {
                            tvemptyfreeChannel.setVisibility(View.GONE);
                        }

                        freeChannelListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedSubscriptions);
                        rvfreechannels.setAdapter(freeChannelListAdapter);
                        freeChannelListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {}

                            @Override
                            public void onQuantityChange(ProductExpandData pid, Float qty) {
                                // A quantity change is ignored for a product not in the cart, so
                                // quantities count only for checked rows.
                                int index = local_pids_list.indexOf(pid);
                                if (index != -1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    // Checking adds the row's own object to the cart; it is added
                                    // even if an equal product is already there.
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    // pid is an int, so remove(int) removes by position; that is
                                    // why indexOf runs first.
                                    int pid = local_Pid.indexOf(products.getId());
                                    local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    } else {

                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    addedSubscriptions.add(productExpandData);
                                } while (data.moveToNext());
                            }
                        // Outside search the empty label follows the list in both directions.
                        if (!addedSubscriptions.isEmpty())
                            tvemptyfreeChannel.setVisibility(View.GONE);
                        else
                            tvemptyfreeChannel.setVisibility(View.VISIBLE);

                        freeChannelListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedSubscriptions);
                        rvfreechannels.setAdapter(freeChannelListAdapter);
                        freeChannelListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {}

                            @Override
                            public void onQuantityChange(ProductExpandData pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if (index != -1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    int pid = local_Pid.indexOf(products.getId());
                                    // Here the index is checked, so unchecking a product whose id
                                    // is not in local_Pid does not throw.
                                    if (pid >= 0)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                }, 10);

            }
            if (isBouquetExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Bouquet rows are read only if the cursor is still open when the posted
                        // runnable runs.
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    // addedbouquet is not cleared in this branch; bouquetClick's
                                    // hide calls cleared it before the loader was restarted.
                                    addedbouquet.add(productExpandData);
                                } while (data.moveToNext());
                            }

                        if (!addedbouquet.isEmpty())
                            tvemptybouquet.setVisibility(View.GONE);
                        else
                            tvemptybouquet.setVisibility(View.VISIBLE);

                        // A new adapter is built on every load, replacing the one that filter()
                        // and the cart's scroll code refer to.
                        bouquetListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedbouquet);
                        rvbouquet.setAdapter(bouquetListAdapter);
                        bouquetListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                            }

                            @Override
                            public void onQuantityChange(ProductExpandData pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if(index!=-1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    // Checking a bouquet adds it to the cart; the duplicate scan
                                    // later expands it to its child channels.
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    int pid = local_Pid.indexOf(products.getId());
                                    if (pid != -1)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                });

            }
            if (isPackageExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Package rows come from the is_bouquet = 2 query.
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    // Checked state and quantity come from the cart, so a package
                                    // chosen in another section or fetched from the server shows
                                    // as checked here.
                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    addedPackage.add(productExpandData);
                                } while (data.moveToNext());
                            }

                        if (!addedPackage.isEmpty())
                            tvemptypackage.setVisibility(View.GONE);
                        else
                            tvemptypackage.setVisibility(View.VISIBLE);

                        // packageListAdapter is replaced here, and the cart dialog's scroll code
                        // reads the new instance.
                        packageListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedPackage);
                        rvpackage.setAdapter(packageListAdapter);
                        packageListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                            }

                            @Override
                            public void onQuantityChange(ProductExpandData   pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if(index!=-1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    // The local id is removed by position after indexOf, and only
                                    // when it is found.
                                    int pid = local_Pid.indexOf(products.getId());
                                    if (pid != -1)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                });
            }

            if (isBasepackExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Base-pack rows come from the is_bouquet = 3 query.
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    addedBasepack.add(productExpandData);
                                } while (data.moveToNext());
                            }

                        if (!addedBasepack.isEmpty()) {
                            tvemptybasepack.setVisibility(View.GONE);
                        } else {
                            tvemptybasepack.setVisibility(View.VISIBLE);
                        }

                        // basepackListAdapter now refers to the rows just loaded, which filter()
                        // uses for the base-pack search box.
                        basepackListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedBasepack);
                        rvbasepack.setAdapter(basepackListAdapter);
                        basepackListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {
                            }

                            @Override
                            public void onQuantityChange(ProductExpandData   pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if(index!=-1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    // Base packs join the cart like any other product and are sent
                                    // with their own server id.
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    int pid = local_Pid.indexOf(products.getId());
                                    if (pid != -1)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                });
            }

            if (isPayedExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Paid-channel rows come from plain channels with a non-zero price.
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    addedPayed.add(productExpandData);
                                } while (data.moveToNext());
                            }

                        if (!addedPayed.isEmpty()) {
                            tvemptypayedChannels.setVisibility(View.GONE);
                        } else {
                            tvemptypayedChannels.setVisibility(View.VISIBLE);
                        }

                        // The paid adapter is replaced, and the cart's paid-channel scroll reads
                        // it after its delay.
                        payedListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedPayed);
                        rvpayedChannels.setAdapter(payedListAdapter);
                        payedListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {

                            }

                            @Override
                            public void onQuantityChange(ProductExpandData pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if(index!=-1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }

                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    // Checking a paid channel adds it to the cart and its local id
                                    // to local_Pid.
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    int pid = local_Pid.indexOf(products.getId());
                                    if (pid != -1)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                });
            }
            if (isAllExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // All is cleared here because, unlike the section branches, loadAll may
                        // run while All is already open and hideAllChannels has not run.
                        addedAll.clear();
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                    // Every product is listed, checked or not.
                                    addedAll.add(productExpandData);
                                } while (data.moveToNext());
                            }

                        if (!addedAll.isEmpty()) {
                            tv_empty_all.setVisibility(View.GONE);
                        } else {
                            tv_empty_all.setVisibility(View.VISIBLE);
                        }

                        // allListAdapter is created from the full list, which et_searchAll then
                        // filters.
                        allListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedAll);
                        rv_all.setAdapter(allListAdapter);
                        allListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {

                            }
                            @Override
                            public void onQuantityChange(ProductExpandData pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if(index!=-1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }
                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    local_pids_list.remove(products);
                                    int pid = local_Pid.indexOf(products.getId());
                                    if (pid != -1)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                });
            }



            if (isActiveExpand) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Active is also cleared at the start so that repeated loads do not stack
                        // rows.
                        addedActive.clear();
                        if (!data.isClosed())
                            if (data.moveToFirst()) {
                                do {
                                    String plan = data.getString(COL_PRODUCT_NAME);
                                    int id = data.getInt(COL_PRODUCT_ID);
                                    int isBouquet = data.getInt(COL_IS_BOUQUET);
                                    double price = data.getDouble(COL_CHANNEL_PRICE);
                                    int server_pid = data.getInt(COL_SERVER_PID);
                                    ProductExpandData productExpandData = new ProductExpandData(id, plan, isBouquet, price, server_pid,false);

                                    // Only products already subscribed are shown in the active list
                                    if (local_pids_list.contains(productExpandData)) {
                                        ProductExpandData oldData = local_pids_list.get(local_pids_list.indexOf(productExpandData));
                                        productExpandData.setChecked(true);
                                        // Only cart products are added, so this section lists the
                                        // chosen products that exist in the product table, in name
                                        // order.
                                        addedActive.add(productExpandData);
                                        productExpandData.setQuantity(oldData.getQuantity());
                                    }
                                } while (data.moveToNext());
                            }

                        if (!addedActive.isEmpty()) {
                            tv_empty_active.setVisibility(View.GONE);
                        } else {
                            tv_empty_active.setVisibility(View.VISIBLE);
                        }

                        // activeListAdapter is rebuilt from the cart-only list.
                        activeListAdapter = new Recycle_FreeCheckChannel_ListAdapter(getActivity(), addedActive);
                        rv_active.setAdapter(activeListAdapter);
                        activeListAdapter.setOnItemClickListener(new Recycle_FreeCheckChannel_ListAdapter.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View v) {

                            }
                            @Override
                            public void onQuantityChange(ProductExpandData pid, Float qty) {
                                int index = local_pids_list.indexOf(pid);
                                if(index!=-1)
                                    local_pids_list.get(index).setQuantity(qty);
                            }
                            @Override
                            public void onItemCheckChange(ProductExpandData products, boolean isChecked) {
                                if (isChecked) {
                                    local_pids_list.add(products);
                                    local_Pid.add(products.getId());
                                } else {
                                    // Unchecking here removes the product from the cart, but the
                                    // row stays in addedActive until the section reloads.
                                    local_pids_list.remove(products);
                                    int pid = local_Pid.indexOf(products.getId());
                                    if (pid != -1)
                                        local_Pid.remove(pid);
                                }
                                if(AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity!=null)
                                    AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.updateCart();
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Nothing is released here: the lists hold ProductExpandData objects built from the cursor,
     * not the cursor itself.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * List adapter for the cart dialog. Row 0 is a header, rows 1 to n are the cart products, and
     * for role "5" (own role or parent role) two more rows show the tax sum and the grand total.
     * price and gst hold per-product amounts, written as product rows are drawn and summed by
     * getTotalGst when a summary row is drawn.
     */
    class CartAdapter extends BaseAdapter {
        List<ProductExpandData> list = new ArrayList<>();
        Context context;
        double[] price, gst;
        String startDate;
        /**
         * These hold the sums from the last getTotalGst call and are recomputed every time a
         * summary row is drawn.
         */
        Double gstTotal = 0.0, total = 0.0;

        CartAdapter(Context context, List<ProductExpandData> list2, String start_date) {
            super();
            this.context = context;
            list = list2;
            // The arrays are sized to the cart at construction and indexed by position - 1; the
            // removal handlers resize them to the new cart size.
            price = new double[list2.size()];
            gst = new double[list2.size()];

            startDate = start_date;
        }

        /**
         * Example with four products: 7 rows (header, four products, tax, total) for role "5",
         * otherwise 5 (header and four products).
         */
        @Override
        public int getCount() {
            // Tax and total rows are only shown for role 5
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5"))
                return list.size() + 3;

            return list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The position is used as given, without the header offset that getView applies.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call and convertView is never reused, so no state is
            // carried over from recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart, null);
            TextView tvPrice = convertView.findViewById(R.id.tv_price);
            TextView tvDate = convertView.findViewById(R.id.tv_date);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvindex = convertView.findViewById(R.id.tv_index);
            ImageView ivCross = convertView.findViewById(R.id.iv_cross);
            TextView tvquantity = convertView.findViewById(R.id.tv_quantity);
            // The header row labels the columns and hides the date, remove icon and index.
            if (position == 0) {
                tvquantity.setText(getString(R.string.quantity));
                tvName.setText(R.string.plan);
                tvPrice.setText(R.string.rate);
                try {
                    convertView.setBackgroundColor(Color.parseColor("#D5D0CD"));
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                tvDate.setVisibility(View.GONE);
                ivCross.setVisibility(View.INVISIBLE);
                tvindex.setVisibility(View.INVISIBLE);
            } else {
                // Positions past the last product are summary rows: list.size() + 1 is tax and the
                // one after it is the total. Example with four products: 5 is tax and 6 is total.
                if (position > list.size()) {
                    if (position == list.size() + 1) {
                        // The tax label is chosen by comparing the country code with the fixed
                        // code "+91".
                        if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                            tvName.setText(getString(R.string.taxAmount));
                        } else
                            tvName.setText(getString(R.string.gstAmount));
                        tvindex.setVisibility(View.INVISIBLE);
                        ivCross.setVisibility(View.INVISIBLE);
                        tvquantity.setVisibility(View.INVISIBLE);
                        // Element 0 of getTotalGst is the summed tax, already formatted as
                        // currency.
                        tvPrice.setText(getTotalGst()[0]);
                        try {
                            // Odd positions are white and even ones use the other shade, so
                            // summary rows continue the shading of the product rows.
                            if (position % 2 == 1) {
                                convertView.setBackgroundColor(Color.WHITE);
                            } else
                                convertView.setBackgroundColor(Color.parseColor("#D5D0CD"));
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    } else {
                        tvName.setText(R.string.total_amount);
                        tvindex.setVisibility(View.INVISIBLE);
                        ivCross.setVisibility(View.INVISIBLE);
                        tvquantity.setVisibility(View.INVISIBLE);
                        // Element 1 is products plus tax, formatted as currency.
                        tvPrice.setText(getTotalGst()[1]);
                        try {
                            if (position % 2 == 1) {
                                convertView.setBackgroundColor(Color.WHITE);
                            } else
                                convertView.setBackgroundColor(Color.parseColor("#D5D0CD"));
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }

                } else {
                    // Product rows are shifted by one because of the header: position 1 shows list
                    // entry 0.
                    final ProductExpandData productItem = list.get(position - 1);
                    // The remove icon opens the section that matches the product type, if it is
                    // not open already, and after 1 s asks that section's adapter for the item's
                    // position through getPositionOfItem and scrolls there. It then resizes the
                    // arrays, redraws and closes the cart. Products whose is_bouquet is not 0 to 3
                    // go to the last branch, which removes them from the cart directly.
                    ivCross.setOnClickListener(view -> {
                        if (productItem.getIsBouquet() == 1) {
                            rvbouquet.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The section is opened only when it is not already open;
                                    // calling bouquetClick on an open section would collapse it
                                    // back to All.
                                    if (!isBouquetExpand && filterDtaList != null) {
                                        for (int i = 0; i < filterDtaList.size(); i++) {
                                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.bouquets))) {
                                                bouquetClick(i);
                                                if (suggestNameAdapter != null)
                                                    suggestNameAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    // The one-second delay gives the restarted loader time to
                                    // deliver and the new adapter time to be attached; if the
                                    // adapter is still null the exception is logged and nothing
                                    // scrolls.
                                    new Handler().postDelayed(() -> {
                                        try {
                                            int positionOfItem = bouquetListAdapter.getPositionOfItem(productItem.getId());
                                            if (rvbouquet.getLayoutManager() != null)
                                                rvbouquet.getLayoutManager().scrollToPosition(positionOfItem);
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                    }, 1000);
                                    // The arrays are resized to the current cart size because
                                    // every getView for a product row writes to price[position -
                                    // 1].
                                    price = new double[local_pids_list.size()];
                                    gst = new double[local_pids_list.size()];
                                    notifyDataSetChanged();
                                    // The cart closes so that the section underneath is visible.
                                    if (alertDialog != null)
                                        if (alertDialog.isShowing())
                                            alertDialog.cancel();
                                }
                            });
                        } else if (productItem.getIsBouquet() == 2) {
                            // The package branch follows the bouquet steps with the package chip,
                            // rvpackage and packageListAdapter.
                            rvpackage.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPackageExpand && filterDtaList != null) {
                                        for (int i = 0; i < filterDtaList.size(); i++) {
                                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.packagem))) {
                                                packageClick(i);
                                                if (suggestNameAdapter != null)
                                                    suggestNameAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    new Handler().postDelayed(() -> {
                                        try {
                                            int positionOfItem = packageListAdapter.getPositionOfItem(productItem.getId());
                                            if (rvpackage.getLayoutManager() != null)
                                                rvpackage.getLayoutManager().scrollToPosition(positionOfItem);
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                    }, 1000);
                                    price = new double[local_pids_list.size()];
                                    gst = new double[local_pids_list.size()];
                                    notifyDataSetChanged();
                                    if (alertDialog != null)
                                        if (alertDialog.isShowing())
                                            alertDialog.cancel();
                                }
                            });
                        } else if (productItem.getIsBouquet() == 3) {
                            // Base packs use basePackClick and rvbasepack with the same one-second
                            // delayed scroll.
                            rvbasepack.post(() -> {
                                if (!isBasepackExpand && filterDtaList != null) {
                                    for (int i = 0; i < filterDtaList.size(); i++) {
                                        if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.basePack))) {
                                            basePackClick(i);
                                            if (suggestNameAdapter != null)
                                                suggestNameAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                new Handler().postDelayed(() -> {
                                    try {
                                        int positionOfItem = basepackListAdapter.getPositionOfItem(productItem.getId());
                                        if (rvbasepack.getLayoutManager() != null)
                                            rvbasepack.getLayoutManager().scrollToPosition(positionOfItem);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }, 1000);
                                price = new double[local_pids_list.size()];
                                gst = new double[local_pids_list.size()];
                                notifyDataSetChanged();
                                if (alertDialog != null)
                                    if (alertDialog.isShowing())
                                        alertDialog.cancel();
                            });
                        } else if (productItem.getIsBouquet() == 0 && productItem.getPrice() == 0.0) {
                            rvfreechannels.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFreeExpand && filterDtaList != null) {
                                        for (int i = 0; i < filterDtaList.size(); i++) {
                                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.freeChannels))) {
                                                freeChanneClick(i);
                                                if (suggestNameAdapter != null)
                                                    suggestNameAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    new Handler().postDelayed(() -> {
                                        try {
                                            int positionOfItem = freeChannelListAdapter.getPositionOfItem(productItem.getId());
                                            if (rvfreechannels.getLayoutManager() != null)
                                                rvfreechannels.getLayoutManager().scrollToPosition(positionOfItem);
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                    }, 1000);
                                    price = new double[local_pids_list.size()];
                                    gst = new double[local_pids_list.size()];
                                    notifyDataSetChanged();
                                    if (alertDialog != null)
                                        if (alertDialog.isShowing())
                                            alertDialog.cancel();
                                }
                            });
                        } else if (productItem.getIsBouquet() == 0 && productItem.getPrice() != 0.0) {
                            rvpayedChannels.post(() -> {
                                if (!isPayedExpand && filterDtaList != null) {
                                    for (int i = 0; i < filterDtaList.size(); i++) {
                                        if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.paidChannels))) {
                                            paidChannelClick(i);
                                            if (suggestNameAdapter != null)
                                                suggestNameAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                new Handler().postDelayed(() -> {
                                    try {
                                        int positionOfItem = payedListAdapter.getPositionOfItem(productItem.getId());
                                        if (rvpayedChannels.getLayoutManager() != null)
                                            rvpayedChannels.getLayoutManager().scrollToPosition(positionOfItem);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }, 1000);
                                price = new double[local_pids_list.size()];
                                gst = new double[local_pids_list.size()];
                                notifyDataSetChanged();
                                if (alertDialog != null)
                                    if (alertDialog.isShowing())
                                        alertDialog.cancel();
                            });
                        } else {
                            // Fallback removal: the index found in local_Pid is also used to
                            // remove from local_pids_list, so both lists must be in the same
                            // order. An id that is not present gives index -1, and remove(-1)
                            // throws.
                            int indexOfDeletedPid = local_Pid.indexOf(productItem.getId());
                            local_Pid.remove(indexOfDeletedPid);
                            local_pids_list.remove(indexOfDeletedPid);
                            price = new double[local_pids_list.size()];
                            gst = new double[local_pids_list.size()];
                            notifyDataSetChanged();
                            // The host activity gets the new cart size as a string through addAll.
                            if (AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity != null)
                                AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.addAll(local_pids_list.size() + "");
                        }

                    });
                    // Tapping a product row closes the cart, opens the matching section, and after
                    // 2 s scrolls to the item through getPositionOfItemWithoutRemove; the cart
                    // itself is not changed.
                    convertView.setOnClickListener(view -> {
                        try {
                            if (alertDialog != null)
                                alertDialog.dismiss();
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                        if (productItem.getIsBouquet() == 1) {
                            // This branch opens the bouquet section when needed before the delayed
                            // scroll; the other branches below do the same for their own type.
                            rvbouquet.post(() -> {
                                if (!isBouquetExpand && filterDtaList != null) {
                                    for (int i = 0; i < filterDtaList.size(); i++) {
                                        if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.bouquets))) {
                                            bouquetClick(i);
                                            if (suggestNameAdapter != null)
                                                suggestNameAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                new Handler().postDelayed(() -> {
                                    int positionOfItemWithoutRemove = bouquetListAdapter.getPositionOfItemWithoutRemove(productItem.getId());
                                    if (rvbouquet.getLayoutManager() != null)
                                        rvbouquet.getLayoutManager().scrollToPosition(positionOfItemWithoutRemove);
                                }, 2000);
                            });
                        } else if (productItem.getIsBouquet() == 2) {
                            rvpackage.post(() -> {
                                if (!isPackageExpand && filterDtaList != null) {
                                    for (int i = 0; i < filterDtaList.size(); i++) {
                                        if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.packagem))) {
                                            packageClick(i);
                                            if (suggestNameAdapter != null)
                                                suggestNameAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                new Handler().postDelayed(() -> {
                                    // The package and base-pack branches check their adapter for
                                    // null before scrolling; the bouquet, free and paid branches
                                    // do not.
                                    if (packageListAdapter != null) {
                                        int positionOfItemWithoutRemove = packageListAdapter.getPositionOfItemWithoutRemove(productItem.getId());
                                        if ((rvpackage != null) && rvpackage.getLayoutManager() != null)
                                            rvpackage.getLayoutManager().scrollToPosition(positionOfItemWithoutRemove);
                                    }
                                }, 2000);
                            });
                        }  else if (productItem.getIsBouquet() == 3) {
                            rvbasepack.post(() -> {
                                if (!isBasepackExpand && filterDtaList != null) {
                                    for (int i = 0; i < filterDtaList.size(); i++) {
                                        if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.basePack))) {
                                            basePackClick(i);
                                            if (suggestNameAdapter != null)
                                                suggestNameAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                new Handler().postDelayed(() -> {
                                    if (basepackListAdapter != null) {
                                        int positionOfItemWithoutRemove = basepackListAdapter.getPositionOfItemWithoutRemove(productItem.getId());
                                        if (rvbasepack.getLayoutManager() != null)
                                            rvbasepack.getLayoutManager().scrollToPosition(positionOfItemWithoutRemove);
                                    }
                                }, 2000);
                            });
                        } else if (productItem.getIsBouquet() == 0 && productItem.getPrice() == 0.0) {
                            rvfreechannels.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFreeExpand && filterDtaList != null) {
                                        for (int i = 0; i < filterDtaList.size(); i++) {
                                            if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.freeChannels))) {
                                                freeChanneClick(i);
                                                if (suggestNameAdapter != null)
                                                    suggestNameAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    new Handler().postDelayed(() -> {
                                        int positionOfItemWithoutRemove = freeChannelListAdapter.getPositionOfItemWithoutRemove(productItem.getId());
                                        if (rvfreechannels.getLayoutManager() != null)
                                            rvfreechannels.getLayoutManager().scrollToPosition(positionOfItemWithoutRemove);
                                    }, 2000);
                                }
                            });
                        } else if (productItem.getIsBouquet() == 0 && productItem.getPrice() != 0.0) {
                            rvpayedChannels.post(() -> {
                                if (!isPayedExpand && filterDtaList != null) {
                                    for (int i = 0; i < filterDtaList.size(); i++) {
                                        if (filterDtaList.get(i).getName().equalsIgnoreCase(getString(R.string.paidChannels))) {
                                            paidChannelClick(i);
                                            if (suggestNameAdapter != null)
                                                suggestNameAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                new Handler().postDelayed(() -> {
                                    int positionOfItemWithoutRemove = payedListAdapter.getPositionOfItemWithoutRemove(productItem.getId());
                                    if (rvpayedChannels.getLayoutManager() != null)
                                        rvpayedChannels.getLayoutManager().scrollToPosition(positionOfItemWithoutRemove);
                                }, 2000);
                            });
                        }
                    });
                    try {
                        // Shading by position parity: position 1 is white and position 2 uses the
                        // other shade.
                        if (position % 2 == 1) {
                            convertView.setBackgroundColor(Color.WHITE);
                        } else
                            convertView.setBackgroundColor(Color.parseColor("#D5D0CD"));
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    // The quantity is shown as a whole number, so 2.5 is shown as "2".
                    tvquantity.setText(String.valueOf(productItem.getQuantity().intValue()));
                    tvName.setText(productItem.getProductName());
                    // The index shown is the 1-based row position among the products.
                    tvindex.setText(String.valueOf(position));
                    try {
                        // Every row shows the date passed to the constructor; if formatting fails,
                        // the date text is left as it is in the layout and the error is logged.
                        tvDate.setText(Utility.format_date_ui_from_db(startDate));
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    // The line amount is unit price times quantity, and tax is Utility.getGST for
                    // the product and price, also times quantity. Example: price 10.0 with
                    // quantity 3 stores 30.0.
                    price[position - 1] = productItem.getPrice() * productItem.getQuantity();
                    gst[position - 1] = Utility.getGST(productItem.getId(), productItem.getPrice()) * productItem.getQuantity();
                    // Users who are neither role "5" nor have parent role "5" do not see the price
                    // column; the summary rows are also left out for them by getCount.
                    if (!SharedPreferencesManager.getRole().equalsIgnoreCase("5") && !SharedPreferencesManager.getParentRole().equalsIgnoreCase("5")) {
                        tvPrice.setVisibility(View.INVISIBLE);
                    } else {
                        tvPrice.setText(Utility.format_amount_in_cur(price[position - 1]));
                        tvPrice.setVisibility(View.VISIBLE);
                    }
                    ivCross.setVisibility(View.VISIBLE);
                    tvPrice.setText(Utility.format_amount_in_cur(price[position - 1]));
                }
            }
            return convertView;
        }

        /**
         * Adds up every stored tax amount and every stored line amount, adds the tax to the total,
         * and returns both formatted as currency. Example: prices {30, 20} and tax {5.4, 3.6} give
         * tax 9.0 and total 59.0. Array slots of rows not drawn yet count as 0.
         */
        private String[] getTotalGst() {
            gstTotal = 0.00;
            total = 0.00;
            for (double aGst : gst) {
                gstTotal += aGst;
            }
            for (double aPrice : price) {
                total = total + aPrice;
            }
            total = total + gstTotal;
            return new String[]{Utility.format_amount_in_cur(gstTotal), Utility.format_amount_in_cur(total)};
        }

    }
}
