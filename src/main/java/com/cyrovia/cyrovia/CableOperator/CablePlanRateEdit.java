/*
 * Lets the user set a new single rate and start date for one cable plan, send it to the server,
 * and then rewrite that plan's local rate rows to match. Saving checks the input, turns the local
 * product id into the server id, and sends a one-item rate list through Retrofit. When the server
 * accepts, api_call replaces the product_rate rows through the content resolver and copies the
 * rate into the product's channel_price. The rate display fragment reports the last stored rate
 * through onRateLoadFinished, which sets min_date, the earliest allowed start. The date picker
 * reports the chosen start through onDateSet into upd_date, and api_call later reads upd_date and
 * local_pid when it writes the local rows.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDateSetListener so DatePickerFragment can send the picked date back, and
 * FragmentRateListener so the rate display fragment can pass in the last stored rates.
 */
public class CablePlanRateEdit extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener,CablePlanRateDisplayFragment.FragmentRateListener{
    /**
     * Both fields refer to this activity: mContext is used for strings, dialogs and the content
     * resolver, and mActivity is passed to the Utility helpers that dismiss the progress dialog
     * and post the result.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;

    /**
     * These are fields, not locals, because the anonymous TextWatchers in onCreate write into
     * them.
     */
    private EditText etrate_Date40,etrate_Date41,etrate_Date42,etrate_Date43,etrate_Date44,etrate_Date45,etrate_Date46,etrate_Date47;
    private EditText etrate_Date48,etrate_Date49,etrate_Date50,etrate_Date33,etrate_Date34,etrate_Date35,etrate_Date36,etrate_Date37;
    private EditText etrate_Date38,et_planRate;
    /**
     * Local row id of the product taken from the intent extras; it keeps the default 0 when no
     * extras arrive, and it is used both for the server id lookup and in the local where clauses.
     */
    private int local_pid;

    /**
     * Three rate sections, of which first_radio_listener shows exactly one when a known radio
     * button is checked.
     */
    private View viewRODate;
    private View viewRODay;
    private View viewROMonth;

    private TextView tvStartDate;

    private View viewlastdate;
    private TextView tvLastDateLabel;
    private TextView tvLastDateValue;

    private Button btn_Save;

    /**
     * min_date is the earliest start the picker may offer; upd_date is the start date that is
     * shown and later written to the local rows.
     */
    private DateGeneral min_date;
    private DateGeneral upd_date;
    /**
     * Rebuilt on every save tap and read again in onResponse, where its size and first frequency
     * id pick how the local table is rewritten.
     */
    private List<ProductRateInsertRequest> rates_update_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_plan_rate_edit);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_product_rate_Edit);
        }

        ((TextView) findViewById(R.id.iv_ruppee)).setText(Utility.getCurrencySymbol());

        // Without extras the id stays 0, so the later server id lookup and the where clauses use
        // 0.
        if (getIntent().getExtras() != null) local_pid = getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG);

        viewRODate = findViewById(R.id.ro_date_wise);
        viewRODay = findViewById(R.id.ro_day_wise);
        viewROMonth = findViewById(R.id.ro_month_wise);

        ((TextView) findViewById(R.id.Date1)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date2)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date3)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date4)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date5)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date6)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date7)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date8)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date9)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date10)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date11)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date12)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date13)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date14)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date15)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date16)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date17)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date18)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date19)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date20)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date21)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date22)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date23)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date24)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date25)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date26)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date27)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date28)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date29)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date30)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date31)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date32)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.Date33)).setText(Utility.getCurrencySymbol());

        ((TextView) findViewById(R.id.DAY1)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.DAY2)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.DAY3)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.DAY4)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.DAY5)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.DAY6)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.DAY7)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH1)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH2)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH3)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH4)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH5)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH6)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH7)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH8)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH9)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH10)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH11)).setText(Utility.getCurrencySymbol());
        ((TextView) findViewById(R.id.MONTH12)).setText(Utility.getCurrencySymbol());

        // This is the only input read when saving; the date, day and month fields do not feed the
        // request.
        et_planRate  = findViewById(R.id.et_planRate);

        // Kept local because only its own watcher needs it.
        EditText rate_date39 = findViewById(R.id.rate_Date39);

        etrate_Date40 = findViewById(R.id.rate_Date40);
        etrate_Date41= findViewById(R.id.rate_Date41);
        etrate_Date42 = findViewById(R.id.rate_Date42);
        etrate_Date43 = findViewById(R.id.rate_Date43);
        etrate_Date44 = findViewById(R.id.rate_Date44);
        etrate_Date45 = findViewById(R.id.rate_Date45);
        etrate_Date46 = findViewById(R.id.rate_Date46);
        etrate_Date47 = findViewById(R.id.rate_Date47);
        etrate_Date48 = findViewById(R.id.rate_Date48);
        etrate_Date49 = findViewById(R.id.rate_Date49);
        etrate_Date50 = findViewById(R.id.rate_Date50);

        EditText rate_date32 = findViewById(R.id.rate_Date32);
        etrate_Date33 = findViewById(R.id.rate_Date33);
        etrate_Date34 = findViewById(R.id.rate_Date34);
        etrate_Date35 = findViewById(R.id.rate_Date35);
        etrate_Date36 = findViewById(R.id.rate_Date36);
        etrate_Date37  = findViewById(R.id.rate_Date37);
        etrate_Date38 = findViewById(R.id.rate_Date38);

        // Copies every change of this field into the six fields 33 to 38; typing "250" sets each
        // of them to "2", then "25", then "250".
        rate_date32.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                etrate_Date33.setText(charSequence.toString());
                etrate_Date34.setText(charSequence.toString());
                etrate_Date35.setText(charSequence.toString());
                etrate_Date36.setText(charSequence.toString());
                etrate_Date37.setText(charSequence.toString());
                etrate_Date38.setText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same mirroring as above, but into the eleven fields 40 to 50.
        rate_date39.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                etrate_Date40.setText(charSequence.toString());
                etrate_Date41.setText(charSequence.toString());
                etrate_Date42.setText(charSequence.toString());
                etrate_Date43.setText(charSequence.toString());
                etrate_Date44.setText(charSequence.toString());
                etrate_Date45.setText(charSequence.toString());
                etrate_Date46.setText(charSequence.toString());
                etrate_Date47.setText(charSequence.toString());
                etrate_Date48.setText(charSequence.toString());
                etrate_Date49.setText(charSequence.toString());
                etrate_Date50.setText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Starts the new rate date with its day set to 1; onRateLoadFinished may later move it
        // forward to min_date.
        upd_date = new DateGeneral();
        upd_date.setDay(1);
        // Placeholder floor until onRateLoadFinished replaces or resets it.
        min_date = new DateGeneral();

        ((TextView) findViewById(R.id.pdd_tv_start_date_label)).setText(R.string.label_new_rate_start_date);
        tvStartDate = findViewById(R.id.tv_start_date);
        // format_date_ui declares ParseException; on failure the label keeps its layout text and
        // the error is only logged.
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        viewlastdate = findViewById(R.id.aepr_view_last_date);
        tvLastDateLabel = findViewById(R.id.aepr_last_date_label);
        tvLastDateValue = findViewById(R.id.aepr_last_date_value);

        btn_Save = findViewById(R.id.btn_save);
        // The save button is relabelled because this screen updates an existing rate.
        btn_Save.setText(R.string.label_update);

        RadioGroup rg_product_rate_Frequency = findViewById(R.id.rg_product_frequency);

        rg_product_rate_Frequency.setOnCheckedChangeListener(first_radio_listener);

        // Save path: read the rate, validate, map the local id to the server id, build one
        // request, disable the button, then call api_call; both Retrofit callbacks re-enable the
        // button.
        btn_Save.setOnClickListener(view->{

            double rate_value = Utility.getDoublefromEditText(et_planRate);

            rates_update_list = new ArrayList<>();

            for(int i = 0; i < 12; i++){
                arr_rate_value[i] =rate_value;
            }

            // If this check rejects the input, nothing is built or sent and the button stays
            // enabled.
            if(CheckConstraint.checkProductRate(mContext,false,false,true)){
                ProductLocalServer product_local_server_obj = new ProductLocalServer();
                // IDLocaltoServer gives a map from local to server product ids; the value for
                // local_pid is unboxed into an int.
                int pid_server = product_local_server_obj.IDLocaltoServer(mContext).get(local_pid);
                String err_msg = mContext.getString(R.string.sync_not_done);
                // A server id of 0 stops the save and shows the sync_not_done message, so only
                // products known to the server are sent.
                if(CheckConstraint.checkNotzero(mContext, pid_server,err_msg)) {
                    ProductRateInsertRequest pri = new ProductRateInsertRequest();
                    pri.setProduct_id(pid_server);
                    // The frequency id 51 set here is the value onResponse checks to take its
                    // single-rate branch.
                    pri.setFrequency_id(51);
                    pri.setRate(rate_value);
                    pri.setProduct_bill_type_id(4);
                    rates_update_list.add(pri);
                    // Disabled so a second tap can't send a duplicate request while this one is
                    // pending.
                    btn_Save.setEnabled(false);
                    api_call();
                }
            }
        });

    }

    /**
     * Receives the id of the checked button; an id matching none of the three leaves all
     * visibility unchanged.
     */
    private final RadioGroup.OnCheckedChangeListener first_radio_listener = (radioGroup, i) -> {
        if(i == R.id.rb_day_wise){
            viewRODate.setVisibility(View.GONE);
            viewROMonth.setVisibility(View.GONE);
            viewRODay.setVisibility(View.VISIBLE);

        }else if(i == R.id.rb_date_wise){
            viewRODay.setVisibility(View.GONE);
            viewROMonth.setVisibility(View.GONE);
            viewRODate.setVisibility(View.VISIBLE);

        }else if(i == R.id.rb_month_wise){
            viewRODate.setVisibility(View.GONE);
            viewRODay.setVisibility(View.GONE);
            viewROMonth.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before anything else, so resources resolve
        // in the locale it chooses.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private final double[] arr_rate_value = new double[50];

    /**
     * Posts rates_update_list to the server and, on success, applies the same change to the local
     * tables; the outcome is reported through temp_resp.
     */
    private void api_call(){
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.show();

        // Starts as a failure (status 0, generic issue message); each branch below overwrites
        // status or message, and whatever is left is what postExecuteResult shows.
        final UpdateGenralResponse temp_resp = new UpdateGenralResponse(0,getString(R.string.issue_received));

        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        Call<UpdateGenralResponse> call = service.ProductRateUpdateServer(rates_update_list);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched directly.
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                // Re-enabled first so every path through onResponse leaves the button usable.
                CablePlanRateEdit.this.btn_Save.setEnabled(true);

                try {

                    // A non-2xx reply or an empty body skips the local writes and shows the HTTP
                    // status message.
                    if(response.isSuccessful() && response.body() != null){
                        UpdateGenralResponse temp_resp_tmp = response.body();
                        // Only status_code 1 leads to local writes; any other code passes the
                        // server's message through.
                        if (temp_resp_tmp.getStatus_code() == 1){

                            Uri rate_uri = DbContract.product_rate_Entry.CONTENT_URI;
                            Uri pro_uri = DbContract.product_Entry.CONTENT_URI;

                            // Both where clauses embed the int local_pid directly: one selects
                            // this product's rate rows, the other its product row.
                            String where_clause = "product_id = " + local_pid;

                            String pid_where = "_id = " + local_pid;

                            // A single entry with frequency 0 only closes the current rate:
                            // end_date becomes the day before upd_date, so a start on the 10th
                            // gives an end date of the 9th.
                            if((rates_update_list.size() == 1) && (rates_update_list.get(0).getFrequency_id() == 0)){
                                //Just the end date update
                                ContentValues cv_age = new ContentValues();
                                cv_age.put("end_date", DateGeneral.get_prev_date_from_DateGeneral(upd_date).format_date_db());
                                cv_age.put("upd_timestamp", Utility.getCurrentDateTime());
                                mContext.getContentResolver().update(rate_uri,cv_age, where_clause, null);
                                temp_resp.setStatus_code(1);
                                temp_resp.setMessage(getString(R.string.details_update_success));
                            }
                            else if((rates_update_list.size() == 1) && (rates_update_list.get(0).getFrequency_id() == 51)){
                                // Deleting first leaves exactly one rate row for the product after
                                // the insert below.
                                mContext.getContentResolver().delete(rate_uri,where_clause,null);

                                ProductRateInsertRequest pri = rates_update_list.get(0);
                                ContentValues cv_age = new ContentValues();
                                cv_age.put("product_id", local_pid);
                                cv_age.put("addition_source", Utility.SERVER);
                                cv_age.put("frequency_id", pri.getFrequency_id());
                                cv_age.put("rate_amount", pri.getRate());
                                cv_age.put("product_bill_type_id", pri.getProduct_bill_type_id());
                                cv_age.put("start_date", upd_date.format_date_db());
                                // HIGH_DATE as the end date leaves the new rate open-ended.
                                cv_age.put("end_date", Utility.HIGH_DATE);
                                mContext.getContentResolver().insert(rate_uri,cv_age);

                                ContentValues cv_age_tmp1 = new ContentValues();
                                cv_age_tmp1.put("channel_price", pri.getRate());
                                mContext.getContentResolver().update(pro_uri, cv_age_tmp1, pid_where, null);

                                temp_resp.setStatus_code(1);
                                temp_resp.setMessage(getString(R.string.details_update_success));

                            }else{
                                mContext.getContentResolver().delete(rate_uri,where_clause,null);

                                // The array is sized to the list, so the counter fills every slot
                                // before bulkInsert.
                                ContentValues[] cv_update = new ContentValues[rates_update_list.size()];
                                int cv_update_counter = 0;

                                for(ProductRateInsertRequest pri : rates_update_list){
                                    ContentValues cv_age = new ContentValues();
                                    cv_age.put("product_id", local_pid);
                                    cv_age.put("addition_source", Utility.SERVER);
                                    cv_age.put("frequency_id", pri.getFrequency_id());
                                    cv_age.put("rate_amount", pri.getRate());
                                    cv_age.put("product_bill_type_id", pri.getProduct_bill_type_id());
                                    cv_age.put("start_date", upd_date.format_date_db());
                                    cv_age.put("end_date", Utility.HIGH_DATE);
                                    cv_update[cv_update_counter++] = cv_age;
                                }

                                // Success is reported only if bulkInsert returns a positive count;
                                // otherwise status stays 0 and the initial issue message is shown,
                                // while the delete above has already run.
                                if((mContext.getContentResolver().bulkInsert(rate_uri, cv_update)) > 0){
                                    temp_resp.setStatus_code(1);
                                    temp_resp.setMessage(getString(R.string.details_update_success));
                                }

                            }
                        }else{
                            temp_resp.setMessage(temp_resp_tmp.getMessage());
                        }
                    }else{
                        temp_resp.setMessage(response.message());
                    }

                }catch (ParseException e){
                    temp_resp.setMessage(e.getMessage());
                }

                // The dialog is dismissed before the result is posted, so the result is not shown
                // behind it.
                Utility.dismissProgressDialog(mActivity, progressDialog);

                Utility.postExecuteResult(mContext, mActivity, temp_resp);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                CablePlanRateEdit.this.btn_Save.setEnabled(true);

                // Network errors (IOException) and bodies that can't be parsed
                // (JsonSyntaxException) both show the connect-to-internet prompt; any other
                // throwable shows its own message.
                if((t instanceof IOException) || (t instanceof JsonSyntaxException)){
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                }else{
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }

                // The failure path only shows the dialog and does not call postExecuteResult.
                Utility.dismissProgressDialog(mActivity, progressDialog);
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is 0-based and DateGeneral takes a 1-based month, so March arrives as
        // 2 and is stored as 3.
        upd_date = new DateGeneral(year, month + 1, day);
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Opens DatePickerFragment with min_date in database format under MIN_DATE_ARG, so the
     * fragment can bound the earliest date; if formatting fails, the bundle has no floor.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        try {
            bundle.putString(Utility.MIN_DATE_ARG, min_date.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        newFragment.setArguments(bundle);

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow (android.R.id.home) closes this screen; other items go to the
        // default handler.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu.
        return true;
    }

    @Override
    public void onRateLoadFinished(List<ProductRateInsertRequest> last_rate_list) {

        ProductRateInsertRequest last_rate;

        last_rate = last_rate_list.get(0);

        if(last_rate.getFrequency_id() == 0){
            String min_date_string;
            // An empty date means there is no earlier rate, so the last-date row is hidden and a
            // fixed early floor is used.
            if(last_rate.getDate().isEmpty()){
                viewlastdate.setVisibility(View.GONE);
                min_date = new DateGeneral(2000,1,1);
            }else{
                min_date_string = last_rate.getDate();
                viewlastdate.setVisibility(View.VISIBLE);
                tvLastDateLabel.setText(R.string.label_last_end_date);
                try {
                    tvLastDateValue.setText(Utility.format_date_ui_from_db(min_date_string));
                    // The floor is the day after the last end date, so a new rate can't start on
                    // or before it.
                    min_date.setFromDbDate(Utility.get_next_date_from_dbformat(min_date_string)); //actually next date
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }

        }
        else{
            String min_date_string = last_rate.getDate();
            viewlastdate.setVisibility(View.VISIBLE);
            tvLastDateLabel.setText(R.string.label_start_date);
            try {
                tvLastDateValue.setText(Utility.format_date_ui_from_db(min_date_string));
                // For a running rate the floor is the day after its start date, which keeps the
                // new start after the old one.
                min_date.setFromDbDate(Utility.get_next_date_from_dbformat(min_date_string)); //actually next date
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            // Fills the rate field from every entry with a non-zero frequency that belongs to
            // local_pid; when several match, the last one wins.
            for(ProductRateInsertRequest pri : last_rate_list){
                if((pri.getFrequency_id() != 0) && (pri.getProduct_id() == local_pid)){
                    et_planRate.setText(Utility.fmt(pri.getRate()));
                }
            }

        }

        // Only ever moves the start date forward: if the floor is after the current start, the
        // start jumps to the floor; otherwise the current start stays.
        if(min_date.greater(upd_date)){
            // After this both fields point to the same object, so a later setFromDbDate on
            // min_date also moves upd_date.
            upd_date = min_date;
            try {
                tvStartDate.setText(upd_date.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
    }
}
