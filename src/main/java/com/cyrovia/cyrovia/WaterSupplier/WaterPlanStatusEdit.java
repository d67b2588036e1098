/*
 * Lets the user switch a water plan between active and inactive from a chosen date, first on the
 * server and then in the local product_status table. The plan's local id arrives as an intent
 * extra. onProductStatusFinished later supplies the current status and date, which decide whether
 * the screen ends or starts a period and set the earliest date the picker allows. Save maps the
 * local id to a server id and sends the flipped status with the chosen date. Only after the server
 * answers with status_code 1 is the local row rewritten. upd_date and min_date are shared by the
 * picker callback, the status callback and the save request.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.productStatusFragment;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ProductStatusUpdateRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.text.ParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own date-picker listener and as the status-callback listener, so both callbacks
 * write into the same date fields that Save reads.
 */
public class WaterPlanStatusEdit extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener,
        productStatusFragment.FragmentProductStatusListener,
        LifecycleOwner {

    private Button btn_Save, btn_cancel;
    private TextView tvStartDate, tvStartDateLabel;
    /**
     * min_date is the earliest date the picker may offer; upd_date is the date sent on save and
     * shown in tvStartDate.
     */
    private DateGeneral min_date, upd_date;
    /**
     * local_pid is the plan's id in the local database; server_pid is its server counterpart,
     * looked up again before each save.
     */
    private int local_pid, server_pid;
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog pd;

    /**
     * Reused for every response: a message and possibly a status code are written here and then
     * handed to Utility.postExecuteResult.
     */
    private UpdateGenralResponse responseUI;
    /**
     * Holds the last status reported through onProductStatusFinished; its status decides both the
     * flipped value sent to the server and which local columns change.
     */
    private ProductStatusUpdateRequest dataReceived;
    /**
     * Reference to this activity, used inside the Retrofit callback to resolve strings.
     */
    WaterPlanStatusEdit TAG = WaterPlanStatusEdit.this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = WaterPlanStatusEdit.this;
        mActivity = WaterPlanStatusEdit.this;
        responseUI = new UpdateGenralResponse();
        dataReceived = new ProductStatusUpdateRequest();
        setContentView(R.layout.activity_water_plan_status_edit);
        setUpViews();
        // Listeners need the buttons found in setUpViews, so that call must come first.
        setOnClickListeners();

    }
    private void setOnClickListeners() {

        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The internet check comes first, so nothing is looked up or disabled while
                // offline.
                if(!CheckConstraint.checkInternet(mContext))
                    return;
                server_pid = getServerPid();
                String warning_message = mContext.getString(R.string.sync_not_done);
                // A zero server id means the plan has no server counterpart yet, so the save stops
                // with the sync-not-done warning.
                if(!CheckConstraint.checkNotzero(mContext, server_pid, warning_message))
                    return;
                // Stays disabled until one of the Retrofit callbacks re-enables it, so repeated
                // taps cannot send the same change twice while a request is pending.
                WaterPlanStatusEdit.this.btn_Save.setEnabled(false);
                api_call();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    private int getServerPid() {
        // Looks up the local id in the local-to-server id mapping built by ProductLocalServer, and
        // caches the result in server_pid as well as returning it.
        server_pid = new ProductLocalServer().IDLocaltoServer(mContext).get(local_pid);
        return server_pid;
    }

    private void setUpViews() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_disable_product);
        Intent newList = getIntent();
        Bundle bundle = newList.getExtras();
        // Extras are read without a null check, so the launching intent must carry
        // PRODUCT_EXTRA_TAG.
        local_pid = bundle.getInt(Utility.PRODUCT_EXTRA_TAG);
        upd_date = new DateGeneral();
        min_date = new DateGeneral();
        tvStartDateLabel = findViewById(R.id.pdd_tv_start_date_label);
        tvStartDate = findViewById(R.id.tv_start_date);
        try {
            // Shows the initial upd_date until a status report or a picked date replaces it.
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    /**
     * Sends the status change to the server and, once it is accepted, applies the same change to
     * local storage; the outcome is shown through Utility.postExecuteResult or, on failure, an
     * alert dialog.
     */
    private void api_call() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        String update_date = "";
        try {
            // If formatting fails, the request goes out with an empty date string.
            update_date = upd_date.format_date_db();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Flips the current status: an active plan (1) is sent as 0 to disable it, and any other
        // value is sent as 1 to enable it.
        int status = (dataReceived.getStatus() == 1) ? 0 : 1;
        // Copied into a final local so the anonymous callback can write the same date into the
        // local row.
        final String finalUpdate_date = update_date;
        // Uses the v4 JSON media type and the water status-update path; enqueue returns at once
        // and the result arrives in one of the two callbacks.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json")
                .ProductStatusUpdateServer(new ProductStatusUpdateRequest(
                        server_pid,
                        status,
                        update_date
                ), "/api/water/productstatus/update").enqueue(
                new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                        // Re-enabled for every response outcome, so the user can retry after an
                        // error message.
                        WaterPlanStatusEdit.this.btn_Save.setEnabled(true);
                        if (response.isSuccessful()) {
                            UpdateGenralResponse server_response = response.body();
                            if (server_response != null) {
                                // status_code 1 is the server's acceptance. Only then is local
                                // storage touched; otherwise the server's own message is shown.
                                if (server_response.getStatus_code() == 1) {
                                    ContentValues productValues = new ContentValues();
                                    String where = "";
                                    // Disabling closes only the open period: the row for this plan
                                    // whose end_date is HIGH_DATE gets the chosen date as its end
                                    // and active_yn 0.
                                    if (WaterPlanStatusEdit.this.dataReceived.getStatus() == 1) {
                                        productValues.put("active_yn", 0);
                                        productValues.put("end_date", finalUpdate_date);
                                        productValues.put("upd_timestamp", Utility.getCurrentDateTime());
                                        where = "product_id=" + local_pid + " and end_date = \"" + Utility.HIGH_DATE + "\"";
                                    } else {
                                        // Enabling starts an open period: start_date is the chosen
                                        // date and end_date goes back to HIGH_DATE, applied to
                                        // every row of this plan.
                                        productValues.put("active_yn", 1);
                                        productValues.put("start_date", finalUpdate_date);
                                        productValues.put("end_date", Utility.HIGH_DATE);
                                        productValues.put("create_timestamp", Utility.getCurrentDateTime());
                                        productValues.put("upd_timestamp", Utility.getCurrentDateTime());
                                        where = "product_id=" + local_pid;
                                    }
                                    // Returns the number of rows changed. The where clauses are
                                    // built by string concatenation, with local_pid written as a
                                    // number.
                                    int update_status = mContext.getContentResolver().update(
                                            DbContract.product_status_Entry.CONTENT_URI,
                                            productValues,
                                            where,
                                            null
                                    );
                                    // A plan without a period row yet gets its first one.
                                    if (update_status == 0) {
                                        // product_id is added only for the insert, because the
                                        // update already selects by it.
                                        productValues.put("product_id", local_pid);
                                        update_status = mContext.getContentResolver().insert(DbContract.product_status_Entry.CONTENT_URI, productValues) != null ? 1 : 0;
                                    }

                                    // Success is reported only when exactly one row changed or the
                                    // insert returned a URI; any other count shows the local
                                    // storage message.
                                    if (update_status == 1) {
                                        responseUI.setMessage(getString(R.string.details_update_success));
                                        responseUI.setStatus_code(1);
                                    } else
                                        responseUI.setMessage(getString(R.string.local_storage_issuecon));
                                    Utility.dismissProgressDialog(mActivity, pd);
                                } else {
                                    Utility.dismissProgressDialog(mActivity, pd);
                                    responseUI.setMessage(server_response.getMessage());
                                }
                            } else {
                                Utility.dismissProgressDialog(mActivity, pd);
                                responseUI.setMessage(TAG.getString(R.string.server_issue));
                            }
                        } else {
                            // For an HTTP error status, the response's reason phrase is shown.
                            responseUI.setMessage(response.message());
                            Utility.dismissProgressDialog(mActivity, pd);
                        }
                        // Runs after every onResponse branch, using whichever message that branch
                        // set.
                        Utility.postExecuteResult(mContext, mActivity, responseUI);
                    }

                    @Override
                    public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                        WaterPlanStatusEdit.this.btn_Save.setEnabled(true);
                        // Network errors and unparsable bodies both get the connect-to-internet
                        // prompt; other failures show the exception's own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                        } else
                            CheckConstraint.getbuilder(mContext, t.getMessage());
                        Utility.dismissProgressDialog(mActivity, pd);
                    }
                }
        );

    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based: picking March delivers month 2, which is stored as 3.
        upd_date = new DateGeneral(year, month + 1, day);
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; the picker receives min_date in database
     * format under MIN_DATE_ARG.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();

        // Pass the minimum selectable date to the picker
        Bundle args = new Bundle();
        try {
            // If formatting fails, the argument is left out of the bundle.
            args.putString(Utility.MIN_DATE_ARG, min_date.format_date_db());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void onProductStatusFinished(ProductStatusUpdateRequest productStatus) {
        // A report for another plan leaves the status untouched, but the minimum-date check below
        // still runs.
        if (local_pid == productStatus.getPid()) {
            dataReceived = productStatus;
            if (dataReceived.getStatus() == 1) {
                // An active plan can be ended no earlier than the date it reports.
                min_date.setFromDbDate(dataReceived.getDate());
                tvStartDateLabel.setText(R.string.label_end_date);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(R.string.title_disable_product);
            } else {
                try {
                    // An inactive plan can be restarted no earlier than the day after its reported
                    // date.
                    min_date.set_next_date_from_dbformat(dataReceived.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvStartDateLabel.setText(R.string.label_start_date);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(R.string.title_enable_product);
            }
        }
        // Pulls the chosen date forward when it falls before the allowed minimum: an upd_date
        // before the day after the last end date becomes that next day. After this, upd_date and
        // min_date are the same object until onDateSet replaces upd_date.
        if (min_date.greater(upd_date)) {
            upd_date = min_date;
            try {
                tvStartDate.setText(upd_date.format_date_ui());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow acts like back.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this activity's resources follow the locale
        // it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
