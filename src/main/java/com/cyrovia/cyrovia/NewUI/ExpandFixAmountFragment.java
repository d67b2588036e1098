/*
 * Records a fixed monthly amount for one customer as a subscription, either by writing rows to the
 * local content provider or by posting to the server. onCreateView copies the launching activity's
 * intent extras into fields and wires the save button: a non-empty amount goes to addFixedAmount,
 * an empty one opens a confirm dialog. For a new customer, addFixedAmount inserts product, rate
 * and subscription rows locally and opens the bill preview. Otherwise addFixAmountSubscription
 * posts a request built by getFixAmountRequest from the product lists held by
 * ExpandPlanAmountFragment. On success it copies those products into local subscription rows,
 * queues the "SYNC" work and closes the activity.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerStatusRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ProductExpandData;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateSubscriptionRequest;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosted by an activity whose intent carries the customer and date extras. The update path reads
 * ExpandPlanAmountFragment.expandPlanAmountFragment, so that static instance must already be set
 * when save is pressed.
 */
public class ExpandFixAmountFragment extends BaseFragment {


    /**
     * Local customer id, taken from the CUSTOMER_ID extra or from CustomerStatusRequest.getCid().
     * It is written into local rows and is the key for the local-to-server customer mapping.
     */
    private int customerId;
    private EditText etAmount;
    /**
     * Server-side customer id that CustomerLocalServer maps from customerId. SparseIntArray.get
     * returns 0 when no mapping exists.
     */
    private int server_cid;
    /**
     * Timestamp string for the new-customer local rows. It is converted by
     * Utility.format_date_db_from_timestamp before it is stored.
     */
    private String start_date;
    /**
     * False only when the intent extra is_new_customer is true. It stays true when the intent has
     * no extras at all.
     */
    private boolean isUpdate = true;
    /**
     * Date range sent to the server. After a successful call, startDate is also parsed to date the
     * local subscription rows.
     */
    private String startDate, endDate;
    /**
     * Mapped to set_as_default: true sends 0 and false sends 1. Only 1 makes the success handler
     * mirror products locally.
     */
    private boolean isRangeMode = false;
    /**
     * Forwarded as the customer_name extra when CustomerDetailNewActivity is opened after a server
     * save.
     */
    private String customerName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fix_amount, container, false);
        etAmount = view.findViewById(R.id.et_amount);
        etAmount.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        // The hint and the txt_rs label both take the symbol from Utility.getCurrencySymbol(), so
        // they stay in step.
        etAmount.setHint(getString(R.string.enter_amount_per_month, Utility.getCurrencySymbol()));
        TextView txt_rs = view.findViewById(R.id.txt_rs);
        txt_rs.setText(Utility.getCurrencySymbol());
        // Without an activity, intent or extras, every field keeps its default: customerId 0, all
        // dates null and isUpdate true.
        if (getActivity() != null &&
                getActivity().getIntent() != null &&
                getActivity().getIntent().getExtras() != null) {
            isUpdate = !getActivity().getIntent().getBooleanExtra("is_new_customer", false);
            Bundle bundle = getActivity().getIntent().getExtras();
            // There are two launch shapes. Without a NEW_CUSTOMER_TAG object, each value comes
            // from its own extra. With one, only the customer id and start_date are set, and
            // startDate, endDate and customerName stay null.
            if (bundle.getSerializable(Utility.NEW_CUSTOMER_TAG) == null) {
                customerId = getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_ID);
                customerName = getActivity().getIntent().getExtras().getString("customer_name");
                start_date = getActivity().getIntent().getExtras().getString("EXTRA_DATE_SEND_TAG");
                startDate = getActivity().getIntent().getExtras().getString("START_DATE_SEND_TAG");
                endDate = getActivity().getIntent().getExtras().getString("END_DATE_SEND_TAG");
                isRangeMode = getActivity().getIntent().getExtras().getBoolean("EXTRA_SUBSCRIPTION_DATA", false);
            } else {
                CustomerStatusRequest customerStatusRequest = (CustomerStatusRequest) bundle.getSerializable(Utility.NEW_CUSTOMER_TAG);
                // The CUSTOMER_EXTRA_TAG value survives only when the cast request is null;
                // otherwise getCid() replaces it.
                customerId = getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
                if (customerStatusRequest != null) {
                    customerId = customerStatusRequest.getCid();
                    start_date = customerStatusRequest.getStart_date();
                }
            }
        }

        Button continueBtn = view.findViewById(R.id.bt_continue);
        continueBtn.setText(getString(R.string.save));
        continueBtn.setOnClickListener(view1 -> {
            // Only emptiness is checked here. addFixedAmount also rejects a lone "." and a zero
            // value.
            if (!TextUtils.isEmpty(etAmount.getText())) {
                addFixedAmount();
            } else {
                if (getActivity() != null) {
                    // Confirm only dismisses the dialog, so the user stays on the screen. Cancel
                    // leaves without saving anything.
                    SweetAlertDialog alertDailog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.no_subscription))
                            .setContentText(getString(R.string.product_not_added))
                            .setConfirmText(getString(R.string.yes))
                            .setCancelText(getString(R.string.no))
                            .setConfirmClickListener(SweetAlertDialog::cancel)
                            .setCancelClickListener(sweetAlertDialog -> {
                                sweetAlertDialog.cancel();
                                getActivity().finish();
                                // ExistingWorkPolicy.KEEP leaves an already pending "SYNC" job in
                                // place rather than replacing it.
                                WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                                // An existing customer returns RESULT_CANCELED to the caller. A
                                // new customer is sent to the detail screen with the id.
                                if (isUpdate) {
                                    getActivity().setResult(Activity.RESULT_CANCELED);
                                    getActivity().finish();
                                } else {
                                    Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                                    intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerId);
                                    startActivity(intent);
                                }
                            });
                    alertDailog.show();
                }
            }
        });
        return view;
    }

    /**
     * Validates the amount, then writes local rows for a new customer or hands over to the server
     * path for an existing one.
     */
    private void addFixedAmount() {
        // An empty field, a lone "." and a value that parses to 0.0, such as "0.00", are rejected.
        if (TextUtils.isEmpty(etAmount.getText()) || etAmount.getText().toString().equals(".") || Double.parseDouble(etAmount.getText().toString()) == 0.0) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.enterCorrectAmount), Toast.LENGTH_LONG).show();
            etAmount.requestFocus();
        } else {
            double amount = Double.parseDouble(etAmount.getText().toString());
            // A product id of 0 is treated as "no product for this amount yet", which leads to
            // creating one below.
            int productId = Utility.getProductIdByAmount(amount);
            if (!isUpdate) {

                // Rows are inserted in a fixed order: product, then rate, then subscription. The
                // rate and subscription need the product id that is parsed from the product
                // insert's returned Uri.
                if (productId == 0) {
                    ContentValues contentProductValues = new ContentValues();
                    contentProductValues.put("product_name", Utility.getProductNameForAmount(amount));
                    contentProductValues.put("product_desc", "");
                    contentProductValues.put("create_timestamp", Utility.getCurrentDateTime());
                    contentProductValues.put("upd_timestamp", Utility.getCurrentDateTime());
                    contentProductValues.put("addition_source", Utility.LOCAL);
                    contentProductValues.put("delivery_charge_in_cur", 0);
                    contentProductValues.put("active_yn", 1);
                    contentProductValues.put("status_date", Utility.LOW_DATE);
                    contentProductValues.put("gst", 0);
                    contentProductValues.put("child_ids", "");
                    contentProductValues.put("genre", "");
                    contentProductValues.put("hd_sd", "");
                    contentProductValues.put("pay_fta", "");
                    contentProductValues.put("is_bouquet", 2);
                    // The entered amount is stored here as channel_price and again as rate_amount
                    // in the rate row.
                    contentProductValues.put("channel_price", amount);
                    contentProductValues.put("product_code", "");


                    if (getActivity() != null) {
                        Uri uri_product = getActivity().getContentResolver().insert(DbContract.product_Entry.CONTENT_URI, contentProductValues);
                        // If the activity is detached, no insert happens and productId stays 0 for
                        // the rows that follow.
                        productId = DbContract.product_Entry.getProductIDFromUri(uri_product);
                    }
                    // The rate row covers LOW_DATE to HIGH_DATE, so the amount applies at every
                    // date.
                    ContentValues contentValuesProductRate = new ContentValues();
                    contentValuesProductRate.put("product_id", productId);
                    contentValuesProductRate.put("start_date", Utility.LOW_DATE);
                    contentValuesProductRate.put("end_date", Utility.HIGH_DATE);
                    contentValuesProductRate.put("create_timestamp", Utility.getCurrentDateTime());
                    contentValuesProductRate.put("upd_timestamp", Utility.getCurrentDateTime());
                    contentValuesProductRate.put("addition_source", Utility.LOCAL);
                    contentValuesProductRate.put("frequency_id", 51);
                    contentValuesProductRate.put("product_bill_type_id", 4);
                    contentValuesProductRate.put("rate_amount", amount);
                    if (getActivity() != null) {
                        getActivity().getContentResolver().insert(DbContract.product_rate_Entry.CONTENT_URI, contentValuesProductRate);
                    }
                    // The subscription has a quantity of 1 and runs from the converted start_date
                    // to HIGH_DATE.
                    ContentValues contentValuesSubscription = new ContentValues();
                    contentValuesSubscription.put("customer_id", customerId);
                    contentValuesSubscription.put("start_date", Utility.format_date_db_from_timestamp(start_date));
                    contentValuesSubscription.put("product_id", productId);
                    contentValuesSubscription.put("qty", 1f);
                    contentValuesSubscription.put("end_date", Utility.HIGH_DATE);
                    contentValuesSubscription.put("create_timestamp", Utility.getCurrentDateTime());
                    contentValuesSubscription.put("upd_timestamp", Utility.getCurrentDateTime());
                    contentValuesSubscription.put("addition_source", Utility.LOCAL);

                    if (getActivity() != null) {
                        getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, contentValuesSubscription);
                    }

                } else {
                    // An existing product for this amount is reused, and only the subscription row
                    // is inserted.
                    ContentValues contentValuesSubscription = new ContentValues();
                    contentValuesSubscription.put("customer_id", customerId);
                    contentValuesSubscription.put("start_date", Utility.format_date_db_from_timestamp(start_date));
                    contentValuesSubscription.put("product_id", productId);
                    contentValuesSubscription.put("qty", 1f);
                    contentValuesSubscription.put("end_date", Utility.HIGH_DATE);
                    contentValuesSubscription.put("create_timestamp", Utility.getCurrentDateTime());
                    contentValuesSubscription.put("upd_timestamp", Utility.getCurrentDateTime());
                    contentValuesSubscription.put("addition_source", Utility.LOCAL);

                    if (getActivity() != null)
                        getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, contentValuesSubscription);
                }
                // Called after the inserts, whether or not a product was created.
                Utility.productIndex(getActivity());
                if (getActivity() != null) {
                    // The final argument true is passed to goToBillPreview together with the
                    // customer id.
                    Utility.goToBillPreview(getActivity(), customerId, true);
                }
            } else {
                // An existing customer's subscription is changed through the server instead of
                // being written locally.
                addFixAmountSubscription();
            }

        }
    }

    /**
     * Shows a progress dialog, posts the fixed-amount request and handles the reply
     * asynchronously. Retrofit on Android delivers both callbacks on the main thread.
     */
    private void addFixAmountSubscription() {
        getFixAmountRequest();
        Utility.showProgressDialog(getActivity(), R.string.wait);
        String APIVersion = "application/x.cyrovia.v8+json";

        // The media-type string passed to createService selects the API version the service talks
        // to.
        UserListService.createService(APIVersion).storeFixAmountSubscription(getFixAmountRequest()).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                // The progress dialog is hidden before any branch, so every HTTP response closes
                // it.
                Utility.hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    // A non-zero status_code means success. A status_code of 0 shows the body's
                    // message instead.
                    if (!(response.body().getStatus_code() == 0)) {
                        // If the fragment is detached, the method returns here and skips the local
                        // writes, the sync and the navigation.
                        if (getActivity() == null) {
                            return;
                        }
                        if (isUpdate) {
                            // The request is rebuilt from the current field and list state to
                            // obtain the product list to mirror.
                            UpdateSubscriptionRequest updateSubscriptionRequest = getFixAmountRequest();
                            // Only a non-range request (set_as_default 1) copies the products into
                            // the local subscription table.
                            if (updateSubscriptionRequest.getSet_as_default() == 1) {
                                //Products
                                List<UpdateSubscriptionRequest.products> planAdded = updateSubscriptionRequest.getProducts();
                                for (int i = 0; i < planAdded.size(); i++) {
                                    UpdateSubscriptionRequest.products subscription = planAdded.get(i);
                                    // The server product id is mapped to a local id through a
                                    // table rebuilt on every pass. An unmapped id gives key 0.
                                    int server_id = subscription.getProduct_id(),
                                            key = new ProductLocalServer().IDServertoLocal(getActivity()).get(server_id);
                                    // Both values are ints, so the concatenated where clause
                                    // contains only numbers and keywords.
                                    String where = "customer_id = " + customerId + " and product_id = " + key;
                                    if (getActivity() != null) {
                                        Cursor cursor_subscription = getActivity().getContentResolver().query(DbContract.subscription_Entry.CONTENT_URI, null, where, null, null);
                                        // Parsed once per product. It sets the end date when a
                                        // product is dropped and the start date when a product is
                                        // kept.
                                        DateGeneral start_dateTemp = DateGeneral.getDateFromDbDateTime(startDate);
                                        // No local row for this customer and product means the
                                        // server's entry is inserted as new, marked SERVER,
                                        // running to HIGH_DATE.
                                        if (cursor_subscription != null && cursor_subscription.getCount() == 0) {
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("customer_id", customerId);
                                            // The insert stores startDate exactly as received. The
                                            // update branch below stores it reformatted through
                                            // format_date_db.
                                            contentValues.put("start_date", startDate);
                                            contentValues.put("product_id", key);
                                            contentValues.put("qty", subscription.getQty());
                                            contentValues.put("end_date", Utility.HIGH_DATE);
                                            contentValues.put("create_timestamp", Utility.getCurrentDateTime());
                                            contentValues.put("upd_timestamp", Utility.getCurrentDateTime());
                                            contentValues.put("addition_source", Utility.SERVER);
                                            if (getActivity() != null) {
                                                getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, contentValues);
                                            }
                                        } else {
                                            // An inactive product closes the row on the day before
                                            // startDate. For example, if startDate is the first of
                                            // a month, end_date becomes the last day of the
                                            // previous month.
                                            if (subscription.getActive_yn() == 0) {
                                                ContentValues contentValues = new ContentValues();
                                                try {
                                                    contentValues.put("end_date", start_dateTemp.prevDay().format_date_db());
                                                    if (getActivity() != null) {
                                                        getActivity().getContentResolver().update(DbContract.subscription_Entry.CONTENT_URI, contentValues, where, null);
                                                    }
                                                } catch (ParseException e) {
                                                    // When parsing fails, the exception is logged and no
                                                    // update is made, so the row keeps its old end_date.
                                                    Log.d("Exception", e.toString());
                                                }
                                            } else {
                                                ContentValues contentValues = new ContentValues();
                                                // An active product reopens the row: its qty is
                                                // refreshed, and its end_date is set back to
                                                // HIGH_DATE.
                                                contentValues.put("qty", subscription.getQty());

                                                try {
                                                    contentValues.put("start_date", start_dateTemp.format_date_db());
                                                } catch (ParseException e) {
                                                    // If parsing fails here, start_date is left out, but
                                                    // qty, end_date and the source are still updated.
                                                    Log.d("Exception", e.toString());
                                                }

                                                contentValues.put("end_date", Utility.HIGH_DATE);
                                                contentValues.put("addition_source", Utility.SERVER);
                                                if (getActivity() != null)
                                                    getActivity().getContentResolver().update(DbContract.subscription_Entry.CONTENT_URI, contentValues, where, null);
                                            }
                                        }

                                        // The cursor is closed only after both branches, since its
                                        // count decides which branch runs.
                                        if (cursor_subscription != null) {
                                            cursor_subscription.close();
                                        }
                                    }
                                }
                            }
                            SparseIntArray customerServer = new CustomerLocalServer().IDLocaltoServer(getActivity());
                            // server_cid is refreshed from a freshly built local-to-server map.
                            server_cid = customerServer.get(customerId);

                            WorkManager.getInstance(getActivity()).enqueueUniqueWork(
                                    "SYNC",
                                    ExistingWorkPolicy.KEEP,
                                    MyApplication.getWorkManagerRequest());
                            if (getActivity() != null) {
                                // RESULT_OK tells the calling activity that the subscription
                                // changed.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            WorkManager.getInstance(getActivity()).enqueueUniqueWork(
                                    "SYNC",
                                    ExistingWorkPolicy.KEEP,
                                    MyApplication.getWorkManagerRequest());
                            // The detail screen receives both the customer id and the customer
                            // name.
                            Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerId);
                            intent.putExtra("customer_name", customerName);
                            startActivity(intent);
                            if (getActivity() != null)
                                getActivity().finish();
                        }

                    } else {
                        // Shows the server's own message when status_code is 0.
                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                    }

                } else {
                    // A non-2xx response, or one with an empty body, shows the HTTP status
                    // message.
                    CheckConstraint.getbuilder(getActivity(), response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                if (getActivity() != null) {
                    // Network and JSON parsing failures both show the connect-to-internet text.
                    // Any other error shows its own message.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                    // On failure the dialog is hidden only while the fragment is still attached.
                    Utility.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Builds the request body from the amount field, the date fields and
     * ExpandPlanAmountFragment's two product lists.
     */
    private UpdateSubscriptionRequest getFixAmountRequest() {
        UpdateSubscriptionRequest updateSubscriptionRequest = new UpdateSubscriptionRequest();
        List<UpdateSubscriptionRequest.products> products = new ArrayList<>();
        // Each product is added once. First come the entries of local_pids_listTemp, then the
        // entries of local_pids_list that are absent from it, compared with equals. For example,
        // temp [A,B] and list [B,C] give A, B, C.
        List<ProductExpandData> currentList = ExpandPlanAmountFragment.expandPlanAmountFragment.local_pids_listTemp;

        CustomerLocalServer customerLocalServer = new CustomerLocalServer();
        SparseIntArray subscription = customerLocalServer.IDLocaltoServer(getActivity());
        // A customer without a server mapping is sent as id 0.
        server_cid = subscription.get(customerId);

        for (int i = 0; i < currentList.size(); i++) {

            if (ExpandPlanAmountFragment.expandPlanAmountFragment.local_pids_list.contains(currentList.get(i))) {

                // Both branches build the same entry: 0, 0f, the server id, server_cid, the
                // bouquet flag and the server id again.
                products.add(new UpdateSubscriptionRequest.products(0, 0f, currentList.get(i).getServerId(), server_cid, currentList.get(i).getIsBouquet(),
                        currentList.get(i).getServerId()));
            } else {

                products.add(new UpdateSubscriptionRequest.products(0, 0f, currentList.get(i).getServerId(), server_cid, currentList.get(i).getIsBouquet(),
                        currentList.get(i).getServerId()));
            }
        }
        for (int i = 0; i < ExpandPlanAmountFragment.expandPlanAmountFragment.local_pids_list.size(); i++) {
            if (!currentList.contains(ExpandPlanAmountFragment.expandPlanAmountFragment.local_pids_list.get(i))) {
                ProductExpandData data = ExpandPlanAmountFragment.expandPlanAmountFragment.local_pids_list.get(i);
                products.add(new UpdateSubscriptionRequest.products(0, 0f, data.getServerId(), server_cid, data.getIsBouquet(),
                        data.getServerId()));
            }
        }

        // Range mode sends 0, which also stops the success handler from mirroring products
        // locally.
        updateSubscriptionRequest.setSet_as_default(isRangeMode ? 0 : 1);
        updateSubscriptionRequest.setProducts(products);
        updateSubscriptionRequest.setStart_date(startDate);
        updateSubscriptionRequest.setEnd_date(endDate);
        // The toast and the focus request warn the user, but the method goes on to build the
        // request.
        if (TextUtils.isEmpty(etAmount.getText()) || Double.parseDouble(etAmount.getText().toString()) == 0.0) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.enterCorrectAmount), Toast.LENGTH_LONG).show();
            etAmount.requestFocus();

        }
        double amount = Double.parseDouble(etAmount.getText().toString());
        // The amount is matched to a local product id and a product name, and the id is then
        // converted to its server id.
        int fix_amount_product_id = Utility.getProductIdByAmount(amount);
        String fix_amount_product_name = Utility.getProductNameForAmount(amount);
        updateSubscriptionRequest.setCustomer_id(server_cid);
        updateSubscriptionRequest.setProduct_id(Utility.getProductServerIdFromLocalId(fix_amount_product_id));
        updateSubscriptionRequest.setProduct_name(fix_amount_product_name);
        // The entered amount itself goes into product_rate, next to the product matched for that
        // amount.
        updateSubscriptionRequest.setProduct_rate(amount);
        return updateSubscriptionRequest;
    }


}
