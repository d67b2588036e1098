/*
 * Edits one customer's delivery charge, which is stored signed: positive as an additional charge,
 * negative as a discount. The hosted CustomerExtraRateFragment reads the local customer row and
 * calls onExtraRateLoadFinished. That method fills the amount field, picks the radio button and
 * keeps the loaded values in existingExtraRates. On Save, the click handler maps the local
 * customer id to its server id and builds ExtraRatesUpdateRequest from the signed amount and the
 * first day of the chosen month. api_call then sends the request, and the local customer row is
 * updated through the content provider only after the server reports success.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerExtraInsertRequest;
import com.cyrovia.cyrovia.model.CustomerExtrasAtServer;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerExtraRateEdit extends AppCompatActivity implements CustomerExtraRateFragment.FragmentExtraRateListenerCustomer {

    private final Context mContext = this;
    private final Activity mActivity = this;
    private EditText et_del_Charge_month;
    private Spinner sp_month, sp_year;

    private Button btn_Save;
    private View viewlastdate;
    private TextView tvLastDateLabel;
    private TextView tvLastDateValue;
    private int local_pid;

    private RadioButton rbadditional,rbdiscount;
    private DateGeneral upd_date;
    /**
     * Replaced by the fragment's object on each load, so it holds the last row read; Save compares
     * against it to skip unchanged updates.
     */
    private CustomerExtrasAtServer existingExtraRates = new CustomerExtrasAtServer();
    /**
     * One request object is reused across saves; its customer id switches between the local and
     * server ids during a save (see the click handler and onResponse).
     */
    private final CustomerExtraInsertRequest ExtraRatesUpdateRequest = new CustomerExtraInsertRequest();
    /**
     * Shared result holder passed to Utility.postExecuteResult; its status code is set to 1 only
     * after both the server and the local update succeed.
     */
    private final UpdateGenralResponse responseUI =new UpdateGenralResponse();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_extra_rate_edit);
        rbadditional = findViewById(R.id.rb_additional);
        rbdiscount = findViewById(R.id.rb_discount);

        TextView iv_ruppee;
        iv_ruppee= findViewById(R.id.iv_ruppee);
        iv_ruppee.setText(Utility.getCurrencySymbol());
        /* adding toolbar*/ Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_product_extra_rate);

        if (getIntent().getExtras() != null)
            local_pid = getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
        if (SharedPreferencesManager.isRoleCableISPGymCoaching())
            rbadditional.setText(R.string.additional_charge);
        else
            rbadditional.setText(R.string.delivery_charges);
        et_del_Charge_month = findViewById(R.id.per_et_del_chrg_mnth);
        // Input is limited by NumberInputFilter(18, 2). The amount is entered unsigned, and the
        // radio buttons supply the sign.
        et_del_Charge_month.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        sp_month = findViewById(R.id.aepr_sp_month_view);
        sp_year = findViewById(R.id.aepr_sp_year_view);

        // for year option 2010 to 2040 have been selected
        int i;
        List<String> spinnerArray = new ArrayList<>();
        for (i = 2010; i <= 2040; i = i + 1) {
            spinnerArray.add(String.valueOf(i));
        }
        String[] monthList = getResources().getStringArray(R.array.frequency_array);
        // Twelve entries, indices 39 through 50 of the frequency array, serve as month names, so
        // spinner position p stands for month p+1.
        List<String> filterList = Arrays.asList(monthList).subList(39, 51);
        List<String> list_months = new ArrayList<String>(filterList);
        ArrayAdapter<String> monthArray = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, list_months);

        monthArray.setDropDownViewResource(android.R.layout.simple_list_item_1);

        sp_month.setAdapter(monthArray);

        ArrayAdapter<String> yearArray = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        yearArray.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sp_year.setAdapter(yearArray);

        viewlastdate = findViewById(R.id.aeper_view_last_date);
        tvLastDateLabel = findViewById(R.id.aeper_last_date_label);
        tvLastDateValue = findViewById(R.id.aeper_last_date_value);

        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        upd_date = new DateGeneral();
        int temp = upd_date.getMonth();
        // DateGeneral() supplies the current month, and month m sits at spinner position m-1; for
        // example, month 3 is at position 2.
        sp_month.setSelection(temp - 1);

        temp = upd_date.getYear();
            // Year y sits at position y-2010 (2015 gives 5); outside 2010-2040 the spinner keeps
            // its first entry.
            if (temp >= 2010 && temp <= 2040)
                sp_year.setSelection(temp - 2010);

            btn_Save.setOnClickListener(view -> {

                // The local id is set first so the isequal check below compares against
                // existingExtraRates, whose id the fragment also took from the intent's local id.
                ExtraRatesUpdateRequest.setCustomer_id(local_pid);
                // Maps the local row id to its server id; the save goes ahead only when
                // checkNotzero accepts the mapped id, and otherwise it shows the sync-not-done
                // message.
                int localId=new CustomerLocalServer().IDLocaltoServer(mContext).get(local_pid);
                String msg =mContext.getString(R.string.sync_not_done);
                if (CheckConstraint.checkNotzero(mContext,localId,  msg)) {
                    double delamt = Utility.getDoublefromEditText(et_del_Charge_month);
                    // Discounts are stored negative: 25 entered with discount checked becomes
                    // -25.0.
                    if (!rbadditional.isChecked())
                        delamt *= -1.0;
                    ExtraRatesUpdateRequest.setDelivery_charge_in_cur(delamt);

                    // Unchanged values only show a nothing-to-update dialog and send nothing.
                    if (ExtraRatesUpdateRequest.isequal(existingExtraRates)) {
                        CheckConstraint.getbuilder(mContext, mContext.getString(R.string.nothing_to_update));
                    } else {
                        // The request carries the server's customer id; onResponse switches back
                        // to local_pid before writing locally.
                        ExtraRatesUpdateRequest.setCustomer_id(localId);
                        try {
                            // The year comes from the item's text and the month from its position
                            // plus one. The day is fixed at 1, so the change applies from the
                            // start of the chosen month.
                            int yrIndex = Integer.parseInt(sp_year.getSelectedItem().toString());
                            int moIndex = sp_month.getSelectedItemPosition();
                            upd_date = new DateGeneral(yrIndex, moIndex + 1, 1);
                            ExtraRatesUpdateRequest.setDate(upd_date.format_date_db());
                            // Stays disabled until one of the callbacks re-enables it, so no
                            // second request goes out while this one is pending.
                            btn_Save.setEnabled(false);
                            api_call();
                        } catch (Exception exc) {
                            // Failures here are only logged, with no message shown to the user.
                            Log.d("Exception", exc.toString());
                        }
                    }
                }
            });
    }

    /**
     * Sends ExtraRatesUpdateRequest while a progress dialog is shown. Both callbacks re-enable
     * Save and dismiss the dialog; only onResponse posts responseUI through
     * Utility.postExecuteResult, while onFailure shows its own dialog.
     */
    private void api_call(){

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();

        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").CustomerExtrasUpdateServer(
                ExtraRatesUpdateRequest).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                btn_Save.setEnabled(true);

                int rows;
                // Three outcomes reach the user: an HTTP failure shows response.message(), a
                // status_code other than 1 shows the server's message, and status_code 1 leads to
                // the local update.
                if (response.isSuccessful() && response.body() != null) {
                        UpdateGenralResponse memberList = response.body();
                        if (memberList.getStatus_code() == 1) {

                            // update contentProvider
                            ExtraRatesUpdateRequest.setCustomer_id(local_pid);
                            ContentValues customerValues = new ContentValues();
                            customerValues.put("customer_delivery_charge_in_cur", ExtraRatesUpdateRequest.getDelivery_charge_in_cur());
                            Uri uri = DbContract.customer_Entry.CONTENT_URI;
                            // The where clause targets the local row by _id. Exactly one updated
                            // row counts as success; any other count reports a local storage
                            // issue, even though the server has already accepted the change.
                            String where = "_id=" + local_pid;
                            rows = getContentResolver().update(uri, customerValues, where, null);

                            // message after success update in content provider
                            if (rows == 1) {
                                responseUI.setMessage(getString(R.string.details_update_success));
                                responseUI.setStatus_code(1);
                            } else responseUI.setMessage(getString(R.string.local_storage_issuecon));
                        } else responseUI.setMessage(memberList.getMessage());
                } else responseUI.setMessage(response.message());
                Utility.dismissProgressDialog(mActivity,pd);
                Utility.postExecuteResult(mContext,mActivity,responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                btn_Save.setEnabled(true);

                // Network errors and unparsable bodies are both reported as a connection problem;
                // any other throwable shows its own message.
                if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                Utility.dismissProgressDialog(mActivity,pd);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar has no option items.
        return true;
    }

    @Override
    public void onExtraRateLoadFinished(CustomerExtrasAtServer extraRates) {
        // This is the fragment's own object, not a copy, so the fragment's later loads also change
        // the baseline used by Save.
        existingExtraRates = extraRates;
        // A zero charge leaves the field empty; otherwise the absolute value is shown, so -25
        // shows as 25 with discount checked.
        if (Math.abs(extraRates.getDelivery_charge_in_cur()) != 0)
            et_del_Charge_month.setText(Utility.fmt(Math.abs(existingExtraRates.getDelivery_charge_in_cur())));
       // A zero charge counts as an additional charge.
       if (extraRates.getDelivery_charge_in_cur() < 0)
            rbdiscount.setChecked(true);
        else
            rbadditional.setChecked(true);
       // With no start date there is no period to show, so the date row is hidden.
       if (existingExtraRates.getStart_date().isEmpty()) {
            viewlastdate.setVisibility(View.GONE);
            return;
        }
        // An end date equal to Utility.HIGH_DATE marks an open-ended rate, so its start date is
        // shown; otherwise the last end date is shown. Parse errors are only logged and leave the
        // previous text in place.
        if (existingExtraRates.getEnd_date().equals(Utility.HIGH_DATE)) {
            viewlastdate.setVisibility(View.VISIBLE);
            tvLastDateLabel.setText(R.string.label_start_date);
            try {
                tvLastDateValue.setText(Utility.format_date_ui_from_db(extraRates.getStart_date()));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else {
            viewlastdate.setVisibility(View.VISIBLE);
            tvLastDateLabel.setText(R.string.label_last_end_date);
            try {
                tvLastDateValue.setText(Utility.format_date_ui_from_db(extraRates.getEnd_date()));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper.onAttach before the activity uses it, so
        // resources resolve through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
