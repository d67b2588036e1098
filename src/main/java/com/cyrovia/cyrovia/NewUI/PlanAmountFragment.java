/*
 * Lists every product with the customer's current quantities so they can be changed. It then
 * writes the changes as subscription rows and waits for a sync before opening a bill preview. Two
 * cursor loaders run: one reads all products, and the other reads the customer's subscriptions
 * joined with product names. When either loader finishes, getStartDateList merges them into
 * allSubscriptionList and a new ChangeSubscriptionAdapter is set on the list. In the merge,
 * matched products take the subscribed quantity and start date, and the rest get quantity 0 with
 * the start_date argument. The continue button inserts the adapter's changed items, enqueues the
 * unique "SYNC" work and waits for the "SYNC_COMPLETE" event.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.Adapter.AddSubscriptionAdapter;
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.cyrovia.cyrovia.model.productData;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PlanAmountFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private ChangeSubscriptionAdapter adapterList;

    private int Customer_ID;
    private RecyclerView rc_products;
    private static final int PRODUCT_LOADER = 0;
    /**
     * Grows by one entry for each product row every time retrieve reads the product cursor.
     */
    public List<AddSubscriptionAdapter.AddedSubscription> addedSubscriptions = new ArrayList<>();
    /**
     * Subscriptions the customer already holds, filled by the subscription loader and by onAdd and
     * onRemove; entries are only appended or removed here.
     */
    public List<Subscriptions> subscribedList = new ArrayList<>();
    /**
     * The list the adapter shows, with one entry per product; retrieve rebuilds it and
     * getStartDateList merges subscribedList into it.
     */
    private final List<Subscriptions> allSubscriptionList = new ArrayList<>();
    /**
     * Start date in db format from the "start_date" argument, given to every product that has no
     * matching subscription.
     */
    private String start_date;
    private static final int SUBSCRIPTION_LOADER = 2;
    /**
     * Lets retrieve build the product list only once per load request; refresh sets it back to
     * true.
     */
    private boolean isLoad = true;
    private String selection = null;

    /**
     * Projection for the subscription join; changing its order changes the column indexes of each
     * row read into Subscriptions.
     */
    private static final String[] SUBSCRIPTION_COLUMN =
            {
                    "subscription._id",
                    "customer_id",
                    "product_id",
                    "qty",
                    "start_date",
                    "end_date",
                    "product_name",
                    "is_bouquet",
                    "channel_price"
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_plan_amount, container, false);

        Button bt_continue = rootView.findViewById(R.id.bt_continue);

        if (getArguments() != null) {
            Customer_ID = getArguments().getInt("Customer_ID");

            rc_products = rootView.findViewById(R.id.rc_products);
            rc_products.setLayoutManager(new LinearLayoutManager(getActivity()));
            start_date = getArguments().getString("start_date");
        }

        EditText et_searchSection = rootView.findViewById(R.id.et_searchSection);

        //======================================== BY  Search Product ======================================
        et_searchSection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter exists only after products have loaded, so typing before that
                // filters nothing.
                if (adapterList != null) {
                    adapterList.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        bt_continue.setOnClickListener(view -> {
            // Agents may continue with no changes, and addSubscription then shows the
            // no-subscription dialog; with no adapter at all, addSubscription returns at once.
            if ((adapterList != null && adapterList.getChangedList() != null &&
                    !adapterList.getChangedList().isEmpty()) || SharedPreferencesManager.isRoleAgent()) {
                addSubscription();
            }
        });

        // Both loaders start together and may finish in either order; each completion rebuilds the
        // merged list.
        LoaderManager.getInstance(this).initLoader(PRODUCT_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(SUBSCRIPTION_LOADER, null, this);
        selection = null;
        return rootView;
    }

    public void refresh() {
        if (getActivity() != null) {
            isLoad = true;
            // Only the product loader restarts; subscribedList keeps what it already holds.
            LoaderManager.getInstance(this).restartLoader(PRODUCT_LOADER, null, this);
            selection = null;
        }
    }




    private void addSubscription() {
        if (adapterList == null || getActivity() == null) return;

        List<Subscriptions> productList = adapterList.getChangedList();
        if (!productList.isEmpty()) {
            ContentValues cv;
            for (int i = 0; i < productList.size(); i++) {
                cv = new ContentValues();
                cv.put("customer_id", Customer_ID);
                try {
                    // If formatting fails, the row is inserted without a start_date value.
                    cv.put("start_date", productList.get(i).getStartDate().format_date_db());

                } catch (ParseException pe) {
                    Log.d("Exception", pe.toString());
                }
                cv.put("product_id", productList.get(i).getId());
                cv.put("qty", productList.get(i).getQuantity());
                // Every inserted row gets HIGH_DATE as end_date and LOCAL as its addition source.
                cv.put("end_date", Utility.HIGH_DATE);
                cv.put("create_timestamp", Utility.getCurrentDateTime());
                cv.put("upd_timestamp", Utility.getCurrentDateTime());
                cv.put("addition_source", Utility.LOCAL);

                getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, cv);
            }
            OneTimeWorkRequest request = MyApplication.getWorkManagerRequest();
            // ExistingWorkPolicy.KEEP leaves an already queued or running "SYNC" job in place and
            // drops this request.
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP,request);

            Utility.showProgressDialog(getActivity(), R.string.wait);

            // The observer follows the activity's lifecycle; only a true value opens the bill
            // preview, after which the "SYNC_COMPLETE" event is removed by its tag.
            LiveBus.Companion.getInstance().getSingleLiveEvent("SYNC_COMPLETE", Boolean.class).observe(getActivity(), aBoolean -> {
                if (aBoolean) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utility.goToBillPreview(getActivity(), Customer_ID, false);
                            } catch (Exception e) {
                                Log.d("Exception" , e.toString());
                            }
                        }
                    });
                    LiveBus.Companion.getInstance().removeEventByTag("SYNC_COMPLETE");
                }
            });
        } else {
            //Dialog box

            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.no_subscription))
                    .setContentText(getString(R.string.product_not_added))
                    .setConfirmText(getString(R.string.yes))
                    .setCancelText(getString(R.string.no))
                    .setConfirmClickListener(SweetAlertDialog::cancel)
                    .setCancelClickListener(sDialog -> {
                        // Yes only closes the dialog and keeps the user on this screen; No still
                        // enqueues a sync and opens the customer detail screen for this customer.
                        sDialog.cancel();
                        OneTimeWorkRequest request = MyApplication.getWorkManagerRequest();
                        WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP,request);
                        Intent customer_detail_intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                        customer_detail_intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, Customer_ID);
                        startActivity(customer_detail_intent);
                    })
                    .show();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null when there is no activity or the id matches neither loader.
        CursorLoader cursorLoader = null;
        if (getActivity() != null) {
            selection = null;
            Uri productUri = DbContract.product_Entry.CONTENT_URI;

            // retrieve reads these columns by position: 0 product_name, 1 _id, 2 is_bouquet, 3
            // channel_price, 4 server_pid.
            String[] PRODUCT_COLUMN = {
                    "product_name",
                    "_id",
                    "is_bouquet",
                    "channel_price",
                    "server_pid"
            };

            if (id == PRODUCT_LOADER) {

                // selection is null at this point, so every product row loads, bouquets first and
                // then by name compared case-insensitively.
                return new CursorLoader(getActivity(), productUri, PRODUCT_COLUMN, selection,
                        null, "is_bouquet DESC, LOWER(product_name) ASC");

            } else if (id == SUBSCRIPTION_LOADER) {

                // This local selection shadows the field and limits the join to this customer, for
                // example "customer_id = 42".
                String selection = "customer_id = " + Customer_ID;
                return new CursorLoader(getActivity(), DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_NAME, SUBSCRIPTION_COLUMN, selection, null, "end_date desc , product_name ASC");
            }
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == PRODUCT_LOADER) {
            // A null product cursor is ignored, while a null subscription cursor still triggers a
            // merge with the current lists.
            if (cursor != null )
                retrieve(cursor);

        } else if (loader.getId() == SUBSCRIPTION_LOADER) {
            retrieveSubscribed(cursor);
        }
    }

    private void retrieve(Cursor cursor) {
        // isLoad makes later deliveries from this loader, such as a reload after the data changes,
        // skip the rebuild until refresh resets it.
        if (cursor != null && isLoad && getActivity() != null) {
            isLoad = false;
            allSubscriptionList.clear();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                int id = cursor.getInt(1);
                int isBouquet = cursor.getInt(2);
                double channelPrice = cursor.getDouble(3);
                // server_pid goes into productData as productId, apart from the local _id.
                int productId = cursor.getInt(4);

                productData data = new productData(id, name, isBouquet, channelPrice, productId, 0.0);
                addedSubscriptions.add(new AddSubscriptionAdapter.AddedSubscription(data));
                allSubscriptionList.add(new Subscriptions(data));
            }
            // The merge runs before the adapter is built, so matched products show their existing
            // quantities.
            getStartDateList();
            // No adapter is set when the product list is empty or the role string equals "5".
            if (!allSubscriptionList.isEmpty() && !SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                adapterList = new ChangeSubscriptionAdapter(getActivity(), allSubscriptionList, 1.0F, false);
                rc_products.setAdapter(adapterList);
            }
        }
    }

    private void getStartDateList() {
        try {
            // Walks the list from the last index down. Each product first gets a freshly parsed
            // start_date and quantity 0, and a subscription with the same id then overrides both
            // and marks it as already subscribed. For example, product 7 with a subscribed
            // quantity of 2 ends with 2 and that subscription's date, while an unmatched product
            // keeps 0. With duplicate ids, the last match in subscribedList wins.
            for (int i = allSubscriptionList.size(); i > 0; i--) {
                DateGeneral dateGeneral = new DateGeneral();
                dateGeneral.setFromDbDate(start_date);

                allSubscriptionList.get(i - 1).setStartDate(dateGeneral);
                allSubscriptionList.get(i - 1).setQuantity(0.0F);
                for (Subscriptions subscriptions : subscribedList) {
                    if (allSubscriptionList.get(i - 1).getId() == subscriptions.getId()) {
                        allSubscriptionList.get(i - 1).setQuantity(subscriptions.getQuantity());
                        allSubscriptionList.get(i - 1).setStartDate(subscriptions.getStartDate());
                        allSubscriptionList.get(i - 1).setAlereadySubscribed(true);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e){
            Log.d("Exception" , e.toString());
        }

    }

    private void retrieveSubscribed(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Rows are appended to whatever subscribedList already holds.
                subscribedList.add(new Subscriptions(cursor));
            }
        }
        // Runs even when products have not loaded yet; the merge then has nothing to update and no
        // adapter is set.
        getStartDateList();
        if (!allSubscriptionList.isEmpty() && getActivity() != null && !SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
            adapterList = new ChangeSubscriptionAdapter(getActivity(), allSubscriptionList, 1.0F,false);
            rc_products.setAdapter(adapterList);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in later merges.
     */
    public List<Subscriptions> getSubscribedList() {
        return this.subscribedList;
    }

    /**
     * Changes only subscribedList; the displayed list picks this up at the next getStartDateList
     * call.
     */
    public void onAdd(Subscriptions addedSubscription){
        subscribedList.add(addedSubscription);
    }

    public void onRemove(Subscriptions addedSubscription) {
        // Removal relies on Subscriptions equality; if no element matches, the list stays as it
        // is.
        subscribedList.remove(addedSubscription);
    }

    public void clickMethod(String query, Context context){
        // Needs an adapter, so it should be called only after products have loaded.
        final int position = adapterList.getPositionOfProduct(query);
        // Posting puts the scroll after work already queued on the RecyclerView, such as a pending
        // layout.
        rc_products.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            // SNAP_TO_START ends the scroll with the target row aligned to the top
                            // of the list.
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(position);
                    // The scroll is skipped if the list has no layout manager.
                    if (rc_products.getLayoutManager() != null) {
                        rc_products.getLayoutManager().startSmoothScroll(smoothScroller);
                    }
                }catch (Exception e){
                    Log.d("Exception", e.toString());
                }
            }
        });
    }
}
