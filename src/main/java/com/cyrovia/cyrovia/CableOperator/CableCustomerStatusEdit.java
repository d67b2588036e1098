/*
 * Screen that switches one customer between active and inactive from a chosen effective date. The
 * customer's current status and status date arrive through onCustomerStatusFinished, which sets a
 * minimum selectable date, the date label and the title, and raises the chosen date to that
 * minimum if needed. Save maps the local id to the server id, continues only if
 * CheckConstraint.checkNotzero accepts it, then sends the inverted status to one of two endpoints
 * chosen by role. On a success code from the server the local customer row's active_yn and
 * status_date are updated and the outcome is reported through Utility.postExecuteResult. Save
 * stays disabled while a request is pending and is re-enabled by both response callbacks.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.CustomerStatusFragment;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerStatusUpdateRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.IOException;
import java.text.ParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CableCustomerStatusEdit extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        CustomerStatusFragment.FragmentCustomerStatusListener, LifecycleOwner {

    private final Context mContext = this;
    private final Activity mActivity = this;
    private TextView tvStartDate;
    /**
     * Read from the intent extras; stays 0 when the activity is started without extras.
     */
    private int local_cid;
    private int server_cid;
    /**
     * The effective date sent to the server; starts as today and is changed by the picker or
     * raised to min_date.
     */
    private DateGeneral upd_date;
    private DateGeneral min_date;
    private Button btn_Save;
    private Button btn_cancel;
    private TextView tvStartDateLabel;
    private ProgressDialog pd;
    /**
     * Replaced by the status fragment's report; until then, a save inverts whatever status the
     * no-argument constructor leaves in it.
     */
    private CustomerStatusUpdateRequest dataReceived = new CustomerStatusUpdateRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_disable);
        setUpViews();
        setOnClickListeners();
    }

    private void setOnClickListeners() {
        btn_Save.setOnClickListener(view -> {
            // Looked up at click time, so a sync that completes after the screen opened is picked
            // up.
            server_cid = getServerCid();
            String error_msg = mContext.getString(R.string.sync_not_done);
            if (CheckConstraint.checkNotzero(mContext, server_cid, error_msg)) {
                // Disabled before the request so repeated taps cannot send duplicates; both
                // callbacks turn it back on.
                btn_Save.setEnabled(false);
                api_call();
            }
        });
        btn_cancel.setOnClickListener(view -> onBackPressed());
    }

    private void setUpViews() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_disable_customer);
        if (getIntent().getExtras() != null)
            local_cid = getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
        upd_date = new DateGeneral();
        min_date = new DateGeneral();
        tvStartDateLabel = findViewById(R.id.pdd_tv_start_date_label);
        tvStartDate = findViewById(R.id.tv_start_date);
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getServerCid() {
        CustomerLocalServer customerLocalServer = new CustomerLocalServer();
        // Translates the local row id to its server id using the mapping built by
        // CustomerLocalServer.
        server_cid = customerLocalServer.IDLocaltoServer(mContext).get(local_cid);
        return server_cid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar carries no menu items.
        return true;
    }

    private void api_call() {

        pd.show();

        // Starts as a failure with a generic message; every branch replaces the message, and only
        // a successful local update sets the code to 1.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        DateGeneral tdate = upd_date;

        String updDate = "";
        try {
            // If formatting fails, an empty date string is sent.
            updDate = tdate.format_date_db();
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        final String finalUpdDate = updDate;
        // Sends the opposite of the current status: 1 (active) becomes 0, any other value becomes
        // 1.
        int status = dataReceived.getStatus() == 1 ? 0 : 1;


        UserListInterface userListInterface = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v6+json");
        // Role "9" uses the agent endpoint and every other role uses the cable endpoint, with the
        // same request body.
        Call<UpdateGenralResponse> call = SharedPreferencesManager.getRole().equalsIgnoreCase("9") ?
                userListInterface.CustomerStatusUpdateServer(new CustomerStatusUpdateRequest(server_cid, status, updDate), "/api/agent/update-customer-status") :
                userListInterface.CustomerStatusUpdateServer(new CustomerStatusUpdateRequest(server_cid, status, updDate), "/api/cable/customerstatus/update");

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call,
                                   @NonNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    // This local shadows the field of the same name; the field holding the
                    // customer's current status is reached through CableCustomerStatusEdit.this
                    // below.
                    UpdateGenralResponse dataReceived = response.body();
                    if (dataReceived != null) {
                        if (dataReceived.getStatus_code() == 1) {
                            ContentValues contentValues = new ContentValues();
                            String whereClause;
                            // The two branches differ only in the active_yn value written; both
                            // store the chosen date and target the row by local id.
                            if (CableCustomerStatusEdit.this.dataReceived.getStatus() == 1) {
                                contentValues.put("active_yn", 0);
                                contentValues.put("status_date", finalUpdDate);
                                whereClause = "_id=" + local_cid;

                            } else {
                                contentValues.put("active_yn", 1);
                                contentValues.put("status_date", finalUpdDate);
                                whereClause = "_id=" + local_cid;
                            }
                            int result = getContentResolver().update(DbContract.customer_Entry.CONTENT_URI,
                                    contentValues, whereClause, null);
                            // Exactly one updated row counts as success; zero rows reports a local
                            // storage problem even though the server has already applied the
                            // change.
                            if (result == 1) {
                                responseUI.setMessage(getString(R.string.details_update_success));
                                responseUI.setStatus_code(1);
                            } else {
                                responseUI.setMessage(getString(R.string.local_storage_issuecon));
                            }
                        } else {
                            responseUI.setMessage(dataReceived.getMessage());
                        }
                    } else {
                        responseUI.setMessage(getString(R.string.server_issue));
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                // Network and JSON parsing errors show the connect-to-internet prompt; anything
                // else shows the throwable's own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
            }
        });

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so March arrives as 2 and is stored as 3.
        upd_date = new DateGeneral(year, monthOfYear + 1, dayOfMonth);
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        try {
            // The minimum date is handed to the picker in database format under MIN_DATE_ARG.
            bundle.putString(Utility.MIN_DATE_ARG, min_date.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onCustomerStatusFinished(CustomerStatusUpdateRequest data) {
        dataReceived = data;
        // Reports for a different customer change nothing here, but the minimum-date check below
        // still runs.
        if (local_cid == dataReceived.getCid()) {
            if (dataReceived.getStatus() == 1) {
                // For an active customer the status date itself becomes the minimum and the label
                // reads as an end date.
                min_date.setFromDbDate(dataReceived.getDate());
                tvStartDateLabel.setText(R.string.label_end_date);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(R.string.title_disable_customer);
            } else {
                try {
                    // For an inactive customer the minimum is set by set_next_date_from_dbformat
                    // on the status date, and the label reads as a start date.
                    min_date.set_next_date_from_dbformat(dataReceived.getDate());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                tvStartDateLabel.setText(R.string.label_start_date);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(R.string.title_enable_customer);

            }
        }
        if (min_date.greater(upd_date)) {
            // After this assignment both fields refer to the same object, so later changes to
            // min_date also move upd_date.
            upd_date = min_date;
            try {
                tvStartDate.setText(upd_date.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so this screen's resources follow the app's
        // chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
