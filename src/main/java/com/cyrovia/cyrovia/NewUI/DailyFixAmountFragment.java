/*
 * Lets the user set a fixed amount for a customer's subscription, saving it in the local
 * content-provider tables or sending it to the server depending on the launch extras. The continue
 * button checks the start date against the customer's last bill date, then calls addFixedAmount or
 * addFixAmountSubscription. The server path builds its request with getFixAmountRequest, which
 * also reads the changed product list held by a static DailyPlanAmountFragment instance. The
 * progress dialog in pd is shared by all three methods, and every exit path is expected to dismiss
 * it.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateSubscriptionRequest;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyFixAmountFragment extends BaseFragment {


    /**
     * The only input; both addFixedAmount and getFixAmountRequest re-read and re-validate its text
     * instead of caching a parsed value.
     */
    private EditText etAmount;
    /**
     * Local customer id from the launching intent; getFixAmountRequest maps it to the server id,
     * while local table writes use it unchanged.
     */
    private int Customer_ID;
    private String startDate, customerName, endDate, lastBillDate;
    /**
     * isDefault picks between local-table writes and the server call, and also how product ids are
     * filled in requests; isRangeMode decides the request's set_as_default flag.
     */
    private boolean isDefault, isRangeMode;
    /**
     * Created on each button press and dismissed by whichever branch finishes the work, including
     * the network callbacks.
     */
    private ProgressDialog pd;

    public DailyFixAmountFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the launch extras once, so the fields above keep their defaults if the activity was
     * started without extras.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fix_amount, container, false);
        TextView txtRs = rootView.findViewById(R.id.txt_rs);
        txtRs.setText(Utility.getCurrencySymbol());

        etAmount = rootView.findViewById(R.id.et_amount);
        // Adding the filter to EditText.
        etAmount.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        // The hint string is formatted with the currency symbol, the same symbol shown in txt_rs.
        etAmount.setHint(getString(R.string.enter_amount_per_month, Utility.getCurrencySymbol()));

        Button bt_continue = rootView.findViewById(R.id.bt_continue);

        // Every field below comes from the host activity's intent, not from fragment arguments.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            Customer_ID = getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_ID);
            customerName = getActivity().getIntent().getExtras().getString("customer_name");
            startDate = getActivity().getIntent().getExtras().getString("START_DATE_SEND_TAG");
            isDefault = getActivity().getIntent().getExtras().getBoolean("isDefault");
            // if true then its range subscription mode.
            isRangeMode = getActivity().getIntent().getExtras().getBoolean("EXTRA_SUBSCRIPTION_DATA", false);
            endDate = getActivity().getIntent().getExtras().getString("END_DATE_SEND_TAG");
            lastBillDate = getActivity().getIntent().getExtras().getString("LastBillDate");
        }
        // The dialog is shown before any check, so each branch below must dismiss it itself or
        // hand it to a method that does.
        bt_continue.setOnClickListener((View v) -> {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.loadingdot));
            pd.setCancelable(false);
            pd.show();

            if (isDefault) {
                // Agents take no action on the default path; the dialog is simply closed.
                if (SharedPreferencesManager.isRoleAgent()) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                } else {
                    // With no last bill date there is nothing to conflict with, so the amount is
                    // saved directly.
                    if (lastBillDate == null || lastBillDate.isEmpty()) {
                        addFixedAmount();
                    } else {
                        DateGeneral endDateN = DateGeneral.getDateFromDbDateTime(lastBillDate);
                        DateGeneral startDateN = DateGeneral.getDateFromDbDateTime(startDate);
                        // after is strict, so a start date on the same day as the last bill date
                        // is refused and only a later day goes through.
                        if (startDateN.after(endDateN))
                            addFixedAmount();
                        else {
                            Utility.dismissProgressDialog(getActivity(), pd);
                            String warningSubs = getString(R.string.subscriptionAddWarning);
                            DateGeneral lastBillDate_N = DateGeneral.getDateFromDbDateTime(lastBillDate);
                            // If the stored date cannot be formatted for display, the raw database
                            // string fills the #lastBillDate# placeholder instead.
                            try {
                                warningSubs = warningSubs.replaceAll("#lastBillDate#", lastBillDate_N.format_date_ui());
                            } catch (Exception e) {
                                warningSubs = warningSubs.replaceAll("#lastBillDate#", lastBillDate);
                            }
                            CheckConstraint.getbuilder(getActivity(), warningSubs);
                        }
                    }
                }
            } else {
                // The non-default path uses the same last-bill-date rule but goes straight to the
                // server request.
                if (lastBillDate == null || lastBillDate.isEmpty()) {
                    addFixAmountSubscription();
                } else {
                    DateGeneral endDateN = DateGeneral.getDateFromDbDateTime(lastBillDate);
                    DateGeneral startDateN = DateGeneral.getDateFromDbDateTime(startDate);
                    // Strict comparison as above: the start date must fall after the last billed
                    // day.
                    if (startDateN.after(endDateN))
                        addFixAmountSubscription();
                    else {
                        Utility.dismissProgressDialog(getActivity(), pd);
                        String warningSubs = getString(R.string.subscriptionAddWarning);
                        DateGeneral lastBillDate_N = DateGeneral.getDateFromDbDateTime(lastBillDate);
                        try {
                            warningSubs = warningSubs.replaceAll("#lastBillDate#", lastBillDate_N.format_date_ui());
                        } catch (Exception e) {
                            warningSubs = warningSubs.replaceAll("#lastBillDate#", lastBillDate);
                        }
                        CheckConstraint.getbuilder(getActivity(), warningSubs);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Saves the amount locally by reusing a product with the same amount or creating one, then
     * subscribing the customer from startDate with no end; invalid input shows a toast and keeps
     * focus on the field.
     */
    private void addFixedAmount() {
        // Rejects empty text, a lone "." and any value that parses to zero, so "0" and "0.00" both
        // fail.
        if (!TextUtils.isEmpty(etAmount.getText()) && !etAmount.getText().toString().equals(".") && Double.parseDouble(etAmount.getText().toString()) != 0) {
            Double p_amount = Double.parseDouble(etAmount.getText().toString());
            // A result of 0 means no product with this amount exists yet, which selects the
            // create-product branch below.
            int p_id = Utility.getProductIdByAmount(p_amount);
            if (isDefault) {
                // An existing product only needs a subscription row: quantity 1, starting at
                // startDate and open-ended via HIGH_DATE.
                if (p_id != 0) {
                    ContentValues value = new ContentValues();
                    value.put("customer_id", Customer_ID);
                    value.put("start_date", startDate);
                    value.put("product_id", p_id);
                    value.put("qty", 1.0f);
                    value.put("end_date", Utility.HIGH_DATE);
                    value.put("create_timestamp", Utility.getCurrentDateTime());
                    value.put("upd_timestamp", Utility.getCurrentDateTime());
                    value.put("addition_source", Utility.LOCAL);
                    if (getActivity() != null)
                        getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, value);
                } else {
                    // Builds a new product whose name comes from the amount and whose
                    // channel_price is the amount itself.
                    ContentValues value = new ContentValues();
                    value.put("product_name", Utility.getProductNameForAmount(p_amount));
                    value.put("product_desc", "");
                    value.put("create_timestamp", Utility.getCurrentDateTime());
                    value.put("upd_timestamp", Utility.getCurrentDateTime());
                    value.put("addition_source", Utility.LOCAL);
                    value.put("delivery_charge_in_cur", 0);
                    value.put("active_yn", 1);
                    value.put("status_date", Utility.LOW_DATE);
                    value.put("gst", 0);
                    value.put("child_ids", "");
                    value.put("genre", "");
                    value.put("hd_sd", "");
                    value.put("pay_fta", "");
                    value.put("is_bouquet", 0);
                    value.put("channel_price", p_amount);
                    value.put("product_code", "");
                    // The new product's id is taken from the returned insert URI and used for the
                    // rate rows and subscription below.
                    if (getActivity() != null)
                        p_id = DbContract.product_Entry.getProductIDFromUri(getActivity().getContentResolver().insert(DbContract.product_Entry.CONTENT_URI, value));

                    // ProductRate Table Insert and bulkInsert
                    List<ContentValues> prValues = new ArrayList<>();
                    // Writes twelve rate rows for the new product, all carrying the same amount
                    // and the full LOW_DATE to HIGH_DATE range.
                    for (int i = 0; i < 12; i++) {
                        ContentValues pr_value = new ContentValues();
                        pr_value.put("product_id", p_id);
                        pr_value.put("start_date", Utility.LOW_DATE);
                        pr_value.put("end_date", Utility.HIGH_DATE);
                        pr_value.put("create_timestamp", Utility.getCurrentDateTime());
                        pr_value.put("upd_timestamp", Utility.getCurrentDateTime());
                        pr_value.put("addition_source", Utility.LOCAL);
                        // i runs from 0 to 11, so frequency_id takes the values 39 through 50, one
                        // per row.
                        pr_value.put("frequency_id", i + 39);
                        pr_value.put("product_bill_type_id", 3);
                        pr_value.put("rate_amount", p_amount);
                        prValues.add(pr_value);
                    }

                    ContentValues[] add_PR_VALUES = new ContentValues[prValues.size()];
                    add_PR_VALUES = prValues.toArray(add_PR_VALUES);
                    if (getActivity() != null)
                        getActivity().getContentResolver().bulkInsert(DbContract.product_rate_Entry.CONTENT_URI, add_PR_VALUES);

                    // Same subscription row as the existing-product branch, now pointing at the
                    // newly created product id.
                    ContentValues value1 = new ContentValues();
                    value1.put("customer_id", Customer_ID);
                    value1.put("start_date", startDate);
                    value1.put("product_id", p_id);
                    value1.put("qty", 1.0f);
                    value1.put("end_date", Utility.HIGH_DATE);
                    value1.put("create_timestamp", Utility.getCurrentDateTime());
                    value1.put("upd_timestamp", Utility.getCurrentDateTime());
                    value1.put("addition_source", Utility.LOCAL);
                    if (getActivity() != null)
                        getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, value1);
                }
                // refresh the product index
                Utility.productIndex(getActivity());
                // Goes to the bill preview for this customer once the local rows are written.
                Utility.goToBillPreview(getActivity(), Customer_ID, true);
            } else {
                // Hands the amount to the server request path.
                addFixAmountSubscription();
            }
        } else {
            // The invalid-amount path closes the dialog opened by the button.
            Utility.dismissProgressDialog(getActivity(), pd);
            Toast.makeText(getActivity(), getString(R.string.enterCorrectAmount), Toast.LENGTH_LONG).show();
            etAmount.requestFocus();
        }
    }

    /**
     * Sends the fixed-amount subscription to the server, then mirrors the products locally or
     * opens customer details, depending on isDefault.
     */
    private void addFixAmountSubscription() {
        // A null request means the amount failed validation; getFixAmountRequest has already shown
        // the toast, so only the dialog is closed here.
        if (getFixAmountRequest() == null) {
            Utility.dismissProgressDialog(getActivity(), pd);
            return;
        }
        // This second, shared dialog is separate from pd and is closed with hideProgressDialog in
        // both callbacks.
        Utility.showProgressDialog(getActivity(), R.string.wait);
        UserListService service = UserListService.createService("application/x.cyrovia.v8+json");
        // The request is built again for the body; validation passed a moment ago, so the same
        // field text gives an equivalent request.
        service.storeFixAmountSubscription(getFixAmountRequest()).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                Utility.hideProgressDialog();
                // Skips all work if the fragment is no longer attached, because every branch below
                // needs the activity.
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // A status code of 0 counts as a server-side refusal and shows its message;
                    // any other value is success.
                    if (response.body().getStatus_code() != 0) {
                        // On the default path the server owns the result, so a sync is queued and
                        // the customer details screen replaces this one.
                        if (isDefault) {
                            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                            Intent intent1 = new Intent(getActivity(), CustomerDetailNewActivity.class);
                            intent1.putExtra(Utility.CUSTOMER_EXTRA_TAG, Customer_ID);
                            intent1.putExtra("customer_name", customerName);
                            startActivity(intent1);
                            getActivity().finish();
                        } else {
                            // The request is rebuilt to learn the products that were sent, since
                            // the callback has no copy of the body.
                            UpdateSubscriptionRequest subscription = getFixAmountRequest();
                            // Only set_as_default equal to 1, the non-range mode, updates local
                            // subscriptions right away; range requests leave that to the queued
                            // sync.
                            if (subscription.getSet_as_default() == 1) {
                                List<UpdateSubscriptionRequest.products> productList = subscription.getProducts();
                                for (int i = 0; i < productList.size(); i++) {
                                    UpdateSubscriptionRequest.products product = productList.get(i);
                                    // Maps the product's server id to its local id, because local
                                    // subscription rows use local ids.
                                    int localId = new ProductLocalServer().IDServertoLocal(getActivity()).get(product.getProduct_id());
                                    String where = "customer_id = " + Customer_ID + " and product_id = " + localId;
                                    if (getActivity() != null) {
                                        // Looks for an existing subscription of this customer to
                                        // this product to choose insert, end or update.
                                        Cursor cursor = getActivity().getContentResolver().query(DbContract.subscription_Entry.CONTENT_URI, null, where, null, null);
                                        DateGeneral newSubscriptionDate = DateGeneral.getDateFromDbDateTime(startDate);
                                        // No row yet: insert one starting at startDate and
                                        // open-ended, marked as coming from the server.
                                        if (cursor != null && cursor.getCount() == 0) {
                                            ContentValues value = new ContentValues();
                                            value.put("customer_id", Customer_ID);
                                            value.put("start_date", startDate);
                                            value.put("product_id", localId);
                                            value.put("qty", product.getQty());
                                            value.put("end_date", Utility.HIGH_DATE);
                                            value.put("create_timestamp", Utility.getCurrentDateTime());
                                            value.put("upd_timestamp", Utility.getCurrentDateTime());
                                            value.put("addition_source", Utility.SERVER);
                                            if (getActivity() != null)
                                                getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, value);
                                        } else if (product.getActive_yn() == 0) {
                                            ContentValues value2 = new ContentValues();
                                            try {
                                                // ParseException from prevDay or the formatter is
                                                // only logged, which leaves the row unchanged.
                                                String sub_end_date = newSubscriptionDate.prevDay().format_date_db();
                                                value2.put("end_date", sub_end_date);
                                                if (getActivity() != null)
                                                    getActivity().getContentResolver().update(DbContract.subscription_Entry.CONTENT_URI, value2, where, null);
                                            } catch (ParseException e) {
                                                Log.d("Exception", e.toString());
                                            }
                                        } else {
                                            // An active product that is already subscribed gets
                                            // its quantity, start date and open end refreshed; if
                                            // the start date cannot be formatted, only the other
                                            // columns change.
                                            ContentValues value = new ContentValues();
                                            value.put("qty", product.getQty());
                                            try {
                                                value.put("start_date", newSubscriptionDate.format_date_db());
                                            } catch (ParseException e) {
                                                Log.d("Exception", e.toString());
                                            }
                                            value.put("end_date", Utility.HIGH_DATE);
                                            value.put("addition_source", Utility.SERVER);
                                            if (getActivity() != null)
                                                getActivity().getContentResolver().update(DbContract.subscription_Entry.CONTENT_URI, value, where, null);
                                        }
                                        if (cursor != null)
                                            cursor.close();
                                    }
                                }

                            }
                            // KEEP leaves any sync already queued under the name "SYNC" in place
                            // instead of adding a second one.
                            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                            // RESULT_OK tells the calling activity the subscription was saved
                            // before this screen closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else
                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                } else {
                    // An HTTP error or empty body shows Retrofit's status message.
                    Utility.dismissProgressDialog(getActivity(), pd);
                    CheckConstraint.getbuilder(getActivity(), response.message());
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (getActivity() != null) {
                    // Network errors and malformed JSON both show the connect-to-internet message;
                    // other failures show the throwable's own text.
                    if ((t instanceof IOException) || (t instanceof JsonSyntaxException))
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    else
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    // Both dialogs are closed, but only while the fragment is still attached.
                    Utility.dismissProgressDialog(getActivity(), pd);
                    Utility.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Builds the server request from the launch fields, the changed product list and the typed
     * amount; returns null, with a toast, when the amount is invalid.
     */
    private UpdateSubscriptionRequest getFixAmountRequest() {


        UpdateSubscriptionRequest request = new UpdateSubscriptionRequest();
        // Range mode sends 0 and normal mode sends 1; onResponse reads this flag back to decide
        // whether to update local rows.
        request.setSet_as_default(isRangeMode ? 0 : 1);
        List<UpdateSubscriptionRequest.products> productsList = new ArrayList<>();
        List<Subscriptions> fixedAmountList = null;

        // The product list comes from a static DailyPlanAmountFragment instance, so it stays empty
        // when that fragment is not present.
        if (DailyPlanAmountFragment.dailyPlanAmountFragment != null) {
            List<Subscriptions> oldList = DailyPlanAmountFragment.dailyPlanAmountFragment.adapter.getChangedList();
            fixedAmountList = DailyPlanAmountFragment.dailyPlanAmountFragment.checkChanges(oldList);
        }

        // Converts the local customer id to the server id through a local-to-server map.
        int fixAmountCustId = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        if (fixedAmountList != null) {
            for (int i = 0; i < fixedAmountList.size(); i++) {
                // The third argument is the item's local id on the default path and its server id
                // otherwise; the last argument is always the server id.
                if (isDefault) {
                    productsList.add(new UpdateSubscriptionRequest.products(0, 0f, fixedAmountList.get(i).getId(), fixAmountCustId, fixedAmountList.get(i).getIsBouquet(), fixedAmountList.get(i).getServer_id()));
                } else {
                    productsList.add(new UpdateSubscriptionRequest.products(0, 0f, fixedAmountList.get(i).getServer_id(), fixAmountCustId, fixedAmountList.get(i).getIsBouquet(), fixedAmountList.get(i).getServer_id()));
                }
            }
        }
        request.setProducts(productsList);

        request.setStart_date(startDate);
        request.setEnd_date(endDate);

        // Same amount check as addFixedAmount, but here it runs after the products and dates are
        // already set.
        if (!TextUtils.isEmpty(etAmount.getText()) && !etAmount.getText().toString().equals(".") && Double.parseDouble(etAmount.getText().toString()) != 0) {

            double amount = Double.parseDouble(etAmount.getText().toString());

            int local_product_id = Utility.getProductIdByAmount(amount);
            String productName = Utility.getProductNameForAmount(amount);

            request.setCustomer_id(fixAmountCustId);
            // The product is looked up locally by amount, and its server id is what goes to the
            // server.
            request.setProduct_id(Utility.getProductServerIdFromLocalId(local_product_id));
            request.setProduct_name(productName);
            request.setProduct_rate(amount);
        } else {
            // Shows the same toast as the local path and returns null, which callers treat as "do
            // not send".
            Toast.makeText(getActivity(), getString(R.string.enterCorrectAmount), Toast.LENGTH_LONG).show();
            etAmount.requestFocus();
            return null;
        }
        return request;
    }
}
