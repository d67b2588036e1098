/*
 * Lets the user set per-product quantities for one customer's subscription, then either inserts
 * new subscription rows locally (add mode) or sends the changes to the server and mirrors them
 * locally (change mode). onCreateView reads the launching intent, starts a product cursor load
 * and, in change mode, fetches the customer's current subscriptions over the network. Both async
 * paths end in getList, which copies subscribed quantities onto the adapter's product list, so
 * either may finish first. The Continue button builds a diff-based request through getRequest and
 * checkChanges, checks for products repeated across bouquets, then updateSubscripton and update
 * apply it.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionAdapter;
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionWithSectionListAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetAllSubscriptionResponse;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateSubscriptionRequest;
import com.cyrovia.cyrovia.model.productData;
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
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyPlanAmountFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ID for the product query; onCreateLoader also answers ID 1 with a customer-name
     * query, whose result onLoadFinished ignores.
     */
    private static final int PRODUCT_LOADER = 0;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView.
     */
    public static DailyPlanAmountFragment dailyPlanAmountFragment;
    public ChangeSubscriptionAdapter adapter;
    public RecyclerView rc_products;
    public Button bt_continue;
    public ChangeSubscriptionWithSectionListAdapter adapterSub;
    private String customerName;
    /**
     * isDefault picks the add path (local insert only) over the change path (server update);
     * isRangeMode makes getRequest send set_as_default 0 instead of 1.
     */
    private boolean isDefault, isRangeMode;
    private ProgressDialog pd;
    private String startDate, endDate;
    private int Customer_ID;
    private ProgressDialog pdStart;
    private String selection = null;
    /**
     * One entry per product row from the cursor, in query order; it is the adapter's backing list
     * and is cleared in onCreateLoader before each load.
     */
    private final List<Subscriptions> addedSubscriptions = new ArrayList<>();
    /**
     * Lets onLoadFinished process only the first delivery after the loader starts; recallLoad sets
     * it back to true before restarting.
     */
    private boolean isLoad = true;
    /**
     * When non-empty, updateSubscripton only proceeds if the chosen start date is strictly after
     * this date.
     */
    private String lastBillDate;
    /**
     * Quantities the customer currently has, filled by setSubscriptions in change mode; getList
     * copies them onto matching products by local ID.
     */
    public List<Subscriptions> subscribedSubscriptions = new ArrayList<>();
    /**
     * Baseline captured when subscriptions arrive from the server; checkChanges diffs the edited
     * list against it so only changed, added or removed products are sent.
     */
    private List<Subscriptions> subscribedSubscriptionsForCompare = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_fix_amount, container, false);

        rc_products = view.findViewById(R.id.rc_products);
        bt_continue = view.findViewById(R.id.bt_continue);

        dailyPlanAmountFragment = this;

        // Every field below comes from the activity's intent; with no extras Customer_ID stays 0,
        // the dates stay null and the list gets no layout manager here.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            Bundle activity_intent_extras = getActivity().getIntent().getExtras();
            Customer_ID = activity_intent_extras.getInt(Utility.CUSTOMER_ID);
            customerName = getActivity().getIntent().getExtras().getString("customer_name");
            isDefault = getActivity().getIntent().getExtras().getBoolean("isDefault");
            startDate = getActivity().getIntent().getExtras().getString("START_DATE_SEND_TAG");
            endDate = getActivity().getIntent().getExtras().getString("END_DATE_SEND_TAG");
            isRangeMode = getActivity().getIntent().getExtras().getBoolean("EXTRA_SUBSCRIPTION_DATA", false);
            rc_products.setLayoutManager(new LinearLayoutManager(getActivity()));
            lastBillDate = getActivity().getIntent().getExtras().getString("LastBillDate");
        }
        // For role "5" no ChangeSubscriptionAdapter is attached at this point and search filtering
        // goes to adapterSub instead; getList later attaches a ChangeSubscriptionAdapter for every
        // role.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
            Log.d("Cable", "Cable");
        } else {
            adapter = new ChangeSubscriptionAdapter(getActivity(), addedSubscriptions, 1.0f, true);
            rc_products.setAdapter(adapter);
        }

        // Blocking dialog shown until the product cursor is delivered; onLoadFinished and getList
        // both dismiss it.
        pdStart = new ProgressDialog(getActivity());
        pdStart.setMessage(getString(R.string.loadingdot));
        pdStart.setCancelable(false);
        pdStart.show();


        EditText et_searchSection = view.findViewById(R.id.et_searchSection);

        et_searchSection.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filtering is routed by role to whichever adapter that role uses, and is skipped
            // while that adapter is still null.
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                    if (adapterSub != null) {
                        adapterSub.getFilter().filter(text);
                    }
                } else {
                    if (adapter != null) {
                        adapter.getFilter().filter(text);
                    }
                }
            }

        });

        // Starts with no subscribed quantities, so the first getList pass from the loader sets
        // every product to 0 until server data arrives.
        subscribedSubscriptions.clear();
        // The LoaderManager is taken from the activity, not the fragment, so the loader is tied to
        // the activity's lifecycle.
        LoaderManager.getInstance(getActivity()).initLoader(PRODUCT_LOADER, null, this);
        selection = null;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        mLayoutManager.setAutoMeasureEnabled(true);


        bt_continue.setOnClickListener((v) -> {
            if (isDefault) {
                // getRequest rebuilds the diff on every call, so an empty product list means
                // nothing differs from the baseline, not that the adapter is empty.
                if (!getRequest().getProducts().isEmpty()) {
                    List<String> SubProductIds = new ArrayList<>();
                    for (int a = 0; a < getRequest().getProducts().size(); a++) {
                        String[] childIds = new String[0];
                        // A bouquet contributes its child IDs from a comma list with all
                        // whitespace stripped, e.g. "12, 15" becomes "12" and "15"; a single
                        // product contributes its server ID only when its quantity is above 0, so
                        // removals never count as duplicates.
                        if (getRequest().getProducts().get(a).getIsBouquet() == 1) {
                            try {
                                String tempValue = Utility.getChildIds(getRequest().getProducts().get(a).getProduct_id()).replaceAll("\\s", "");
                                childIds = tempValue.split(",");
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                            SubProductIds.addAll(Arrays.asList(childIds));
                        } else if (getRequest().getProducts().get(a).getQty() > 0) {
                            SubProductIds.add(String.valueOf(getRequest().getProducts().get(a).getServerId()));
                        }

                    }
                    // Any ID listed twice, e.g. a channel that is also inside a selected bouquet,
                    // is shown by name, and the user can still submit through the dialog's
                    // add-anyway button.
                    Set<String> duplicateBouquet = findDuplicates(SubProductIds);
                    if (!duplicateBouquet.isEmpty()) {
                        List<String> list = new ArrayList<>();
                        for (String productData : duplicateBouquet) {
                            // Each duplicate must parse as an int; a non-numeric ID throws
                            // NumberFormatException here.
                            list.add(Utility.getProductNameFromServer(Integer.parseInt(productData.toString())));
                        }

                        DuplicateProductDialog(list);
                    } else {
                        updateSubscripton();
                    }
                } else {
                    // With nothing to send, confirm dismisses the warning and keeps the user
                    // editing, while cancel dismisses it and leaves the screen.
                    String str = getString(R.string.product_not_added);
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.no_subscription))
                            .setContentText(str)
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .setConfirmClickListener(Dialog::dismiss)
                            .setCancelClickListener(dialog -> {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            })
                            .show();
                }
            } else {
                // Same flow as the add branch, but child IDs come from the server-side lookup, and
                // a null result simply adds nothing for that bouquet.
                if (!getRequest().getProducts().isEmpty()) {
                    List<String> SubProductIds = new ArrayList<>();
                    for (int a = 0; a < getRequest().getProducts().size(); a++) {
                        String childIds = "";
                        if (getRequest().getProducts().get(a).getIsBouquet() == 1) {
                            childIds = Utility.getChildIdsFromServer(getRequest().getProducts().get(a).getProduct_id());
                            if (childIds != null) {
                                String tempValue = childIds.replaceAll("\\s", "");
                                String[] arrayChild = tempValue.split(",");
                                SubProductIds.addAll(Arrays.asList(arrayChild));
                            }
                        } else if (getRequest().getProducts().get(a).getQty() > 0) {
                            SubProductIds.add(String.valueOf(getRequest().getProducts().get(a).getServerId()));
                        }

                    }
                    Set<String> duplicateBouquet = findDuplicates(SubProductIds);
                    if (!duplicateBouquet.isEmpty()) {
                        List<String> list = new ArrayList<>();
                        for (String productData : duplicateBouquet) {
                            list.add(Utility.getProductNameFromServer(Integer.parseInt(productData.toString())));
                        }

                        DuplicateProductDialog(list);
                    } else {
                        updateSubscripton();
                    }
                } else {
                    String str = getString(R.string.product_not_added);
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.no_subscription))
                            .setContentText(str)
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .setConfirmClickListener(Dialog::dismiss)
                            .setCancelClickListener(dialog -> {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            })
                            .show();
                }
            }
        });
        // Only change mode fetches the existing subscriptions; in add mode the baseline stays
        // empty, so every edited item counts as new.
        if (isDefault) {
            MyApplication.sendLogScreen("Add Subscription Screen");
        } else {
            MyApplication.sendLogScreen("Change Subscription Screen");
            getProducts();
        }
        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle loaderArgs) {
        // A null selection makes the product query return every product row.
        selection = null;

        Uri productQueryUri = DbContract.product_Entry.CONTENT_URI;
        Uri customerQueryUri = DbContract.customer_Entry.CONTENT_URI;

        String[] mProjection = new String[]{
                "product_name",
                "_id",
                "is_bouquet",
                "channel_price"
        };
        String[] mPro = new String[]{
                "full_name",
        };
        // Built from the numeric Customer_ID and used only by the customer query for loader ID 1.
        String where = "_id = " + Customer_ID;

        // Clearing here means a restarted load rebuilds the adapter list from scratch rather than
        // appending a second copy of every product.
        addedSubscriptions.clear();
        if (loaderID == PRODUCT_LOADER && getActivity() != null) {
            // Sort puts bouquets first (is_bouquet DESC), then orders names case-insensitively,
            // which fixes the list order the adapter shows.
            return new CursorLoader(getActivity(),
                    productQueryUri,
                    mProjection,
                    selection,
                    null,
                    "is_bouquet DESC, LOWER(product_name) ASC ");
        } else if (loaderID == 1 && getActivity() != null) {
            return new CursorLoader(getActivity(),
                    customerQueryUri,
                    mPro,
                    where,
                    null,
                    null);
        }
        // Loader IDs other than 0 and 1, or a detached fragment, yield no loader.
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Later deliveries of the same loader, such as after a provider change notification, are
        // skipped so products are not added twice.
        if (loader.getId() == PRODUCT_LOADER && data != null && isLoad) {
            isLoad = false;
            while (data.moveToNext()) {
                // Column indexes follow mProjection: 0 name, 1 _id, 2 is_bouquet, 3 channel_price.
                String name = data.getString(0);
                int id = data.getInt(1);
                int is_bouquet = data.getInt(2);
                double price = data.getDouble(3);
                productData productData = new productData(id, name, is_bouquet, price);
                Subscriptions subscriptions = new Subscriptions(productData);
                addedSubscriptions.add(subscriptions);
            }
            getList();
        }
        // Runs on every delivery, including ignored ones, so the startup dialog never stays up
        // after the first cursor arrives.
        if (pdStart != null) {
            pdStart.dismiss();
        }
    }

    private void getList() {
        if (getActivity() == null) {
            return;
        }
        try {
            // Walks the list backwards, first resetting each quantity to 0 and then copying any
            // subscribed quantity with the same local ID; e.g. subscribed product 7 with quantity
            // 2 leaves product 7 at 2 and all others at 0. If the subscribed list holds an ID
            // twice, the later entry wins.
            for (int i = addedSubscriptions.size(); i > 0; i--) {
                addedSubscriptions.get(i - 1).setQuantity(0f);
                for (Subscriptions subscriptions : subscribedSubscriptions) {
                    if (addedSubscriptions.get(i - 1).getId() == subscriptions.getId()) {
                        addedSubscriptions.get(i - 1).setQuantity(subscriptions.getQuantity());
                    }
                }
            }

            // Reports the subscribed count to the host activity's cart when that activity instance
            // exists.
            if (DailyPlanChangeActivity.dailyPlanChangeActivity != null) {
                DailyPlanChangeActivity.dailyPlanChangeActivity.count = subscribedSubscriptions.size();
                DailyPlanChangeActivity.dailyPlanChangeActivity.addAllItemToCart(subscribedSubscriptions.size());
            }

            // Third adapter argument is 0.25f for role "7", or for role "9" under parent role "7",
            // and 1.0f otherwise; a new adapter is built on each call, so any active search filter
            // is dropped.
            if (SharedPreferencesManager.getRole().equals("7") || (SharedPreferencesManager.getParentRole().equals("7") && SharedPreferencesManager.getRole().equals("9"))) {
                adapter = new ChangeSubscriptionAdapter(getActivity(), addedSubscriptions, 0.25f, true);
                rc_products.setAdapter(adapter);

            } else {
                adapter = new ChangeSubscriptionAdapter(getActivity(), addedSubscriptions, 1.0f, true);
                rc_products.setAdapter(adapter);
            }
            pdStart.dismiss();
        } catch (IndexOutOfBoundsException e) {
            Log.d("Exception", e.toString());
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Resets the screen to the unedited product list: subscribed quantities are cleared, so every
     * product reloads at 0, while the server baseline in subscribedSubscriptionsForCompare is
     * kept.
     */
    public void recallLoad() {
        if (getActivity() != null) {
            isLoad = true;
            subscribedSubscriptions.clear();
            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCT_LOADER, null, this);
            selection = null;
        }

    }


    /**
     * Two-way diff against the baseline. Example: baseline {A:2, B:1} and edited {A:3, C:1} yield
     * A (quantity changed), C (not in baseline) and B set to 0 (removed); a product whose quantity
     * is unchanged is left out.
     */
    public List<Subscriptions> checkChanges(List<Subscriptions> subscriptionsList) {
        boolean flag;
        List<Subscriptions> list = new ArrayList<>();
        for (int i = 0; i < subscriptionsList.size(); i++) {
            flag = false;
            for (int j = 0; j < subscribedSubscriptionsForCompare.size(); j++) {
                if (subscriptionsList.get(i).getId() == subscribedSubscriptionsForCompare.get(j).getId()) {
                    flag = true;
                    if (!Objects.equals(subscriptionsList.get(i).getQuantity(), subscribedSubscriptionsForCompare.get(j).getQuantity())) {
                        list.add(subscriptionsList.get(i));
                    }
                }
            }
            if (!flag) {
                list.add(subscriptionsList.get(i));
            }
        }
        // The quantity is set on the baseline object itself, so that entry reads 0 from then on
        // and is returned with 0 again on later calls.
        for (int i = 0; i < subscribedSubscriptionsForCompare.size(); i++) {
            flag = false;
            for (int j = 0; j < subscriptionsList.size(); j++) {
                if (subscribedSubscriptionsForCompare.get(i).getId() == subscriptionsList.get(j).getId()) {
                    flag = true;
                }
            }
            Subscriptions subscriptions = subscribedSubscriptionsForCompare.get(i);
            // Only a baseline item missing from the edited list is zeroed, so quantities of items
            // still in the edited list stay as the server returned them.
            if (!flag) {
                subscriptions.setQuantity(0f);
                list.add(subscriptions);
            }
        }
        return list;
    }


    /**
     * Builds a fresh request from the adapter's current edits each time it is called; adapter must
     * already be set, since its changed list feeds checkChanges.
     */
    private UpdateSubscriptionRequest getRequest() {
        UpdateSubscriptionRequest updateSubscriptionRequest = new UpdateSubscriptionRequest();
        // Range mode sends 0 so the change applies only between startDate and endDate; otherwise 1
        // makes it the open-ended default.
        updateSubscriptionRequest.setSet_as_default(isRangeMode ? 0 : 1);
        List<UpdateSubscriptionRequest.products> productsList = new ArrayList<>();
        List<Subscriptions> list = checkChanges(adapter.getChangedList());

        // The local customer ID must be present in the local-to-server map; unboxing a missing
        // entry throws NullPointerException.
        int serverCustomerId = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        for (int i = 0; i < list.size(); i++) {
            // First flag is active, 0 only for quantity 0. Add mode sends the local product ID
            // because addSubscription stores it directly in local rows; change mode sends the
            // server ID, which the server and the local mirror in update expect.
            if (isDefault) {
                productsList.add(new UpdateSubscriptionRequest.products(list.get(i).getQuantity() == 0 ? 0 : 1, list.get(i).getQuantity(), list.get(i).getId(), serverCustomerId, list.get(i).getIsBouquet(), list.get(i).getServer_id()));
            } else {
                productsList.add(new UpdateSubscriptionRequest.products(list.get(i).getQuantity() == 0 ? 0 : 1, list.get(i).getQuantity(), list.get(i).getServer_id(), serverCustomerId, list.get(i).getIsBouquet(), list.get(i).getServer_id()));
            }
        }
        updateSubscriptionRequest.setProducts(productsList);
        updateSubscriptionRequest.setStart_date(startDate);
        updateSubscriptionRequest.setEnd_date(endDate);
        return updateSubscriptionRequest;
    }

    /**
     * Returns each value seen more than once, ignoring empty strings; e.g. ["3", "5", "3", "", ""]
     * gives {"3"}.
     */
    private static Set<String> findDuplicates(List<String> listContainingDuplicates) {

        final Set<String> setToReturn = new HashSet<>();
        final Set<String> set1 = new HashSet<>();

        for (String value : listContainingDuplicates) {
            // HashSet.add returns false when the value was already present, which marks the second
            // and later occurrences.
            if (!set1.add(value) && !TextUtils.isEmpty(value)) {
                setToReturn.add(value);
            }
        }
        return setToReturn;
    }

    /**
     * Lists the repeated product names; cancel only closes the dialog, add-anyway continues to
     * updateSubscripton, and tapping a name does nothing.
     */
    private void DuplicateProductDialog(List<String> listDuplicateProducts) {
        if (getActivity() != null) {

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
            builderSingle.setIcon(R.mipmap.ic_launcher);
            builderSingle.setTitle(getString(R.string.already_in_bouquet));

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            for (int i = 0; i < listDuplicateProducts.size(); i++) {
                arrayAdapter.add(listDuplicateProducts.get(i));
            }
            builderSingle.setNegativeButton(
                    getString(R.string.cancel),
                    (dialog, which) -> dialog.dismiss());
            builderSingle.setPositiveButton(getString(R.string.add_anyway),
                    (dialog, which) -> updateSubscripton());

            builderSingle.setAdapter(
                    arrayAdapter, (dialog, which) -> {
                    });
            builderSingle.show();
        }
    }


    private void updateSubscripton() {
        // The start date must be strictly after the last bill date, so a start date equal to the
        // last bill date is refused with a warning.
        if (lastBillDate != null && !lastBillDate.isEmpty()) {
            DateGeneral dateGeneralLastDate = DateGeneral.getDateFromDbDateTime(lastBillDate);
            DateGeneral dateGeneralStartDate = DateGeneral.getDateFromDbDateTime(startDate);
            if (dateGeneralStartDate.after(dateGeneralLastDate)) {
                update();
            } else {
                // Closes any progress dialog still set from an earlier attempt before showing the
                // warning.
                Utility.dismissProgressDialog(getActivity(), pd);
                String str = getString(R.string.subscriptionAddWarning);
                dateGeneralLastDate = DateGeneral.getDateFromDbDateTime(lastBillDate);
                // Fills the #lastBillDate# placeholder with the UI-formatted date, falling back to
                // the raw stored string if formatting throws.
                try {
                    str = str.replaceAll("#lastBillDate#", dateGeneralLastDate.format_date_ui());
                } catch (Exception e) {
                    str = str.replaceAll("#lastBillDate#", lastBillDate);
                }
                CheckConstraint.getbuilder(getActivity(), str);
            }
        } else {
            update();
        }
    }

    private void update() {
        // Add mode touches only the local database; change mode posts to the server first and
        // writes locally only after a successful response.
        if (isDefault) {
            addSubscription();
        } else {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.loadingdot));
            pd.setCancelable(false);
            pd.show();
            // Sends a freshly built request over the versioned media type; the dialog blocks input
            // until the callback runs.
            UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").updateSubscriptions(getRequest()).enqueue(new Callback<UpdateGenralResponse>() {
                @Override
                public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    if (response.isSuccessful() && response.body() != null) {
                        Utility.dismissProgressDialog(getActivity(), pd);
                        // A non-zero status_code counts as success; a zero code shows the server's
                        // message and leaves the screen open.
                        if (response.body().getStatus_code() != 0) {
                            if (isDefault) {
                                if (getActivity() != null) {
                                    WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                                    Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                                    intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, Customer_ID);
                                    intent.putExtra("customer_name", customerName);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            } else {
                                // Local rows are mirrored only for default (non-range) changes;
                                // range-mode updates are left to the server.
                                if (getRequest().getSet_as_default() == 1) {
                                    // getRequest is rebuilt, so the local mirror matches what was
                                    // posted as long as the adapter's edits have not changed
                                    // during the call.
                                    List<UpdateSubscriptionRequest.products> updateSubscriptionRequest = getRequest().getProducts();
                                    for (int i = 0; i < updateSubscriptionRequest.size(); i++) {
                                        UpdateSubscriptionRequest.products products = updateSubscriptionRequest.get(i);
                                        // The request carries server product IDs in change mode,
                                        // so each is mapped back to the local ID; a missing
                                        // mapping throws NullPointerException on unboxing.
                                        int localProductId = new ProductLocalServer().IDServertoLocal(getActivity()).get(products.getProduct_id());
                                        // Matches every subscription row for this customer and
                                        // product, so an update below changes all of them.
                                        String where = "customer_id = " + Customer_ID + " and product_id = " + localProductId;
                                        if (getActivity() != null) {
                                            Cursor mCursor = getActivity().getContentResolver().query(
                                                    DbContract.subscription_Entry.CONTENT_URI,
                                                    null,
                                                    where,
                                                    null,
                                                    null
                                            );
                                            DateGeneral dateGeneralStartDate = DateGeneral.getDateFromDbDateTime(startDate);
                                            // No existing row means a new product: it is inserted
                                            // as an open-ended row from startDate. A null cursor
                                            // falls to the update branch instead.
                                            if ((null != mCursor) && (mCursor.getCount() == 0)) {
                                                ContentValues values = new ContentValues();
                                                values.put("customer_id", Customer_ID);
                                                values.put("start_date", startDate);
                                                values.put("product_id", localProductId);
                                                values.put("qty", products.getQty());
                                                values.put("end_date", Utility.HIGH_DATE);
                                                values.put("create_timestamp", Utility.getCurrentDateTime());
                                                values.put("upd_timestamp", Utility.getCurrentDateTime());
                                                values.put("addition_source", Utility.SERVER);
                                                getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, values);
                                            } else {
                                                // A removed product (active flag 0) gets its end
                                                // date set to the day before the new start date, so
                                                // it stops just before the change takes effect.
                                                if (products.getActive_yn() == 0) {
                                                    ContentValues values = new ContentValues();
                                                    try {
                                                        values.put("end_date", dateGeneralStartDate.prevDay().format_date_db());
                                                        getActivity().getContentResolver().update(
                                                                DbContract.subscription_Entry.CONTENT_URI,
                                                                values,
                                                                where,
                                                                null
                                                        );
                                                    } catch (ParseException e) {
                                                        Log.d("Exception", e.toString());
                                                    }

                                                } else {
                                                    // An active product gets the new quantity, restarts
                                                    // at startDate and becomes open-ended; if the start
                                                    // date cannot be formatted, only start_date is left
                                                    // unchanged.
                                                    ContentValues values = new ContentValues();
                                                    values.put("qty", products.getQty());
                                                    try {
                                                        values.put("start_date", dateGeneralStartDate.format_date_db());
                                                    } catch (ParseException e) {
                                                        Log.d("Exception", e.toString());
                                                    }
                                                    values.put("end_date", Utility.HIGH_DATE);
                                                    values.put("addition_source", Utility.SERVER);
                                                    getActivity().getContentResolver().update(
                                                            DbContract.subscription_Entry.CONTENT_URI,
                                                            values,
                                                            where,
                                                            null);
                                                }
                                            }
                                            // Each per-product query cursor is closed inside the
                                            // loop.
                                            if (mCursor != null) {
                                                mCursor.close();
                                            }
                                        }
                                    }
                                }
                                // Refreshes the product index, then returns RESULT_OK so the
                                // caller can reload.
                                if (getActivity() != null) {
                                    Utility.productIndex(getActivity());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                        } else {
                            CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                        }
                    } else {
                        // A non-2xx or empty response shows the HTTP status message.
                        CheckConstraint.getbuilder(getActivity(), response.message());
                    }
                }

                @Override
                public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        // Network and JSON parse failures get the connectivity message; any other
                        // throwable shows its own message.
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
    }

    /**
     * Inserts one local row per changed product with source LOCAL, then opens the bill preview;
     * nothing is sent to the server on this path.
     */
    private void addSubscription() {
        // Every getRequest call rebuilds the diff, so all values read in one iteration come from
        // the same adapter state as long as it does not change mid-loop.
        for (int i = 0; i < getRequest().getProducts().size(); i++) {
            ContentValues values = new ContentValues();
            values.put("customer_id", Customer_ID);
            values.put("start_date", getRequest().getStart_date());
            // Default mode ends the row at HIGH_DATE; range mode ends it at the chosen end date.
            if (getRequest().getSet_as_default() == 1) {
                values.put("end_date", Utility.HIGH_DATE);
            } else {
                values.put("end_date", getRequest().getEnd_date());
            }
            values.put("product_id", getRequest().getProducts().get(i).getProduct_id());
            values.put("qty", getRequest().getProducts().get(i).getQty());
            values.put("create_timestamp", Utility.getCurrentDateTime());
            values.put("upd_timestamp", Utility.getCurrentDateTime());
            values.put("addition_source", Utility.LOCAL);
            if (getActivity() != null) {
                getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, values);
            }
        }
        // Refreshes the product index before the bill preview so the new rows are reflected there.
        if (getActivity() != null) {
            Utility.productIndex(getActivity());
            Utility.goToBillPreview(getActivity(), Customer_ID, false);
        }
    }

    /**
     * Fetches the customer's subscriptions for the chosen range using the server customer ID; the
     * progress dialog here is a local, separate from the pd field used by update.
     */
    private void getProducts() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        Map<String, Object> params = new HashMap<>();
        params.put("customer_id", Utility.getServerIdCus(Customer_ID));
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<List<GetAllSubscriptionResponse>> call = userListInterface.getAllSubscriptionOfRange(params);
        call.enqueue(new Callback<List<GetAllSubscriptionResponse>>() {
            @Override
            public void onResponse(Call<List<GetAllSubscriptionResponse>> call, Response<List<GetAllSubscriptionResponse>> response) {
                Utility.dismissProgressDialog(getActivity(), pd);
                // An empty or failed body leaves subscribedSubscriptions and the baseline empty,
                // so getRequest treats every edited product as newly added.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    setSubscriptions(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<GetAllSubscriptionResponse>> call, Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // Unlike update, the connectivity message here also appends the exception
                    // text.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet) + " " + t.getMessage());
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Converts the server response into the subscribed list and the diff baseline, then merges
     * quantities into the product list shown by the adapter.
     */
    private void setSubscriptions(List<GetAllSubscriptionResponse> responseBody) {
        // A new list object is assigned rather than cleared, so it replaces the list that
        // recallLoad and onCreateView clear.
        subscribedSubscriptions = new ArrayList<>();
        for (GetAllSubscriptionResponse data : responseBody) {
            Subscriptions subscriptions = new Subscriptions();
            // Server product IDs are mapped to local IDs so getList can match them against the
            // cursor's _id values.
            subscriptions.setId(Utility.getProductLocalIdFromServerId(data.getProductId()));
            subscriptions.setProductName(data.getName());
            subscriptions.setQuantity(data.getQty());
            subscriptions.setProductPrice(data.getChannelPrice());
            subscriptions.setServerId(data.getProductId());
            subscriptions.setServer_id(data.getProductId());
            subscribedSubscriptions.add(subscriptions);
        }
        // The baseline is taken from Utility.duplicateList over the just-built list and later
        // compared by checkChanges.
        subscribedSubscriptionsForCompare = Utility.duplicateList(subscribedSubscriptions);
        // Merges into whatever products the loader has delivered so far; if the cursor arrives
        // later, onLoadFinished runs getList again with this list already in place.
        getList();
        if (DailyPlanChangeActivity.dailyPlanChangeActivity != null) {
            DailyPlanChangeActivity.dailyPlanChangeActivity.addAllItemToCart(subscribedSubscriptions.size());
        }
    }

    /**
     * Smoothly scrolls the product list so the item at position ends up at the top.
     */
    public void setpositionMethod(Context context, int position) {

        // Posting defers the scroll until the RecyclerView has handled pending layout.
        rc_products.post(() -> {
            try {
                // SNAP_TO_START aligns the target item's top edge with the list's top instead of
                // stopping once it is merely visible.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(position);
                // Skips the scroll when the view or its layout manager is gone; any other
                // exception is only logged.
                if (rc_products != null && rc_products.getLayoutManager() != null) {
                    rc_products.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });
    }
}
