/*
 * Lets the user edit one product's rate schedule: pick a billing mode with a radio group, enter
 * rates, send them to the server and, on success, replace the product's local rate rows. The rate
 * fields are indexed by frequency id, with 1–31 for dates, 32–38 for weekdays, 39–50 for months
 * and 51 for the fixed rate; each mode maps to a bill type from 1 to 4. onRateLoadFinished, called
 * by ProductRateDisplayFragment, fills the fields with the current rates and sets the earliest
 * allowed start date. The save handler then builds rates_update_list from the fields, and api_call
 * posts it and rewrites the local rows from that same list.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonSyntaxException;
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
 * Gets the chosen start date through onDateSet and the existing rates through the display
 * fragment's onRateLoadFinished callback.
 */
public class ProductRateEdit extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, ProductRateDisplayFragment.FragmentRateListener {

    /**
     * Hold this activity so the lambdas and Retrofit callbacks can pass it to the Utility and
     * CheckConstraint helpers.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;
    /**
     * Local database id of the product, read from the launching intent; it stays 0 when the intent
     * has no extras.
     */
    private int local_pid;
    /**
     * Bill type sent with each rate: 1 date-wise, 2 day-wise, 3 month-wise, 4 fixed. It starts at
     * 2 to match the day-wise button that onCreate checks by default.
     */
    private int productBillTypeId = 2;

    private View viewRODate, viewRODay, viewROMonth, viewFixedRate;
    private RadioButton btnDate, btnDay, btnMonth, btnFixed;
    /**
     * Rate inputs where slot i holds frequency id i+1, so slots 0–30 are dates, 31–37 weekdays and
     * 38–49 months; the fixed rate has its own field.
     */
    private final EditText[] etRateArray = new EditText[50];
    /**
     * Only its length of 50 is read here, as the upper bound of the month loop.
     */
    private final double[] arr_rate_value = new double[50];
    private TextView tvStartDate, tvLastDateLabel, tvLastDateValue;
    private View viewlastdate;
    /**
     * Start date for the new rates; it is written to every saved row and later replaced by
     * onDateSet or raised to min_date.
     */
    private DateGeneral upd_date;
    /**
     * Earliest date the picker may offer; onRateLoadFinished sets it from the existing rates.
     */
    private DateGeneral min_date;
    private Button btn_Save;
    private EditText et_fixed_rate;

    /**
     * Built fresh on each Save press and read again in api_call's response handler, so it must not
     * be rebuilt while a request is in flight.
     */
    private List<ProductRateInsertRequest> rates_update_list;

    /**
     * The radio listener keeps at most one of date, day and month true; fix_rate_found is only set
     * by the save handler.
     */
    private boolean date_found = false;
    private boolean day_found = false;
    private boolean month_found = false;
    private boolean fix_rate_found = false;


    /**
     * Shows the input block for the checked mode, hides the others and records the matching bill
     * type and flags.
     */
    private final RadioGroup.OnCheckedChangeListener first_radio_listener =
            (group, checkedId) -> {
                if (checkedId == R.id.rb_day_wise) {
                    // Day Rate
                    viewRODate.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.GONE);
                    viewRODay.setVisibility(View.VISIBLE);
                    productBillTypeId = 2;
                    day_found = true;
                    date_found = false;
                    month_found = false;
                } else if (checkedId == R.id.rb_date_wise) {
                    // Date Rate
                    viewRODay.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.GONE);
                    viewRODate.setVisibility(View.VISIBLE);
                    productBillTypeId = 1;
                    day_found = false;
                    date_found = true;
                    month_found = false;
                } else if (checkedId == R.id.rb_month_wise) {
                    // Month Rate
                    viewRODate.setVisibility(View.GONE);
                    viewRODay.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.VISIBLE);
                    productBillTypeId = 3;
                    day_found = false;
                    date_found = false;
                    month_found = true;
                } else if (checkedId == R.id.rb_fixed_rate) {
                    // fixed Rate
                    viewRODate.setVisibility(View.GONE);
                    viewRODay.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.VISIBLE);
                    // The fixed branch leaves the flags unchanged; the save handler sets them when
                    // the fixed field is visible and filled.
                    productBillTypeId = 4;
                }

            };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper.onAttach before the activity uses it, so
        // resources resolve through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rate_edit);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_product_rate_Edit);

        // The product id comes in under Utility.PRODUCT_EXTRA_TAG; every rate sent and every local
        // row deleted or inserted is keyed to it.
        if (getIntent().getExtras() != null) {

            Bundle arg = getIntent().getExtras();
            local_pid = arg.getInt(Utility.PRODUCT_EXTRA_TAG);

        }

        final String packageName = getPackageName();

        viewRODate = findViewById(R.id.ro_date_wise);
        viewRODay = findViewById(R.id.ro_day_wise);
        viewROMonth = findViewById(R.id.ro_month_wise);

        // Puts the currency symbol on the labels next to the date, weekday and month rate fields.
        TextView moneyUnit1 = findViewById(R.id.Date1);
        moneyUnit1.setText(Utility.getCurrencySymbol());
        TextView moneyUnit2 = findViewById(R.id.Date2);
        moneyUnit2.setText(Utility.getCurrencySymbol());
        TextView moneyUnit3 = findViewById(R.id.Date3);
        moneyUnit3.setText(Utility.getCurrencySymbol());
        TextView moneyUnit4 = findViewById(R.id.Date4);
        moneyUnit4.setText(Utility.getCurrencySymbol());
        TextView moneyUnit5 = findViewById(R.id.Date5);
        moneyUnit5.setText(Utility.getCurrencySymbol());
        TextView moneyUnit6 = findViewById(R.id.Date6);
        moneyUnit6.setText(Utility.getCurrencySymbol());
        TextView moneyUnit7 = findViewById(R.id.Date7);
        moneyUnit7.setText(Utility.getCurrencySymbol());
        TextView moneyUnit8 = findViewById(R.id.Date8);
        moneyUnit8.setText(Utility.getCurrencySymbol());
        TextView moneyUnit9 = findViewById(R.id.Date9);
        moneyUnit9.setText(Utility.getCurrencySymbol());
        TextView moneyUnit10 = findViewById(R.id.Date10);
        moneyUnit10.setText(Utility.getCurrencySymbol());
        TextView moneyUnit11 = findViewById(R.id.Date11);
        moneyUnit11.setText(Utility.getCurrencySymbol());
        TextView moneyUnit12 = findViewById(R.id.Date12);
        moneyUnit12.setText(Utility.getCurrencySymbol());
        TextView moneyUnit13 = findViewById(R.id.Date13);
        moneyUnit13.setText(Utility.getCurrencySymbol());
        TextView moneyUnit14 = findViewById(R.id.Date14);
        moneyUnit14.setText(Utility.getCurrencySymbol());
        TextView moneyUnit15 = findViewById(R.id.Date15);
        moneyUnit15.setText(Utility.getCurrencySymbol());
        TextView moneyUnit16 = findViewById(R.id.Date16);
        moneyUnit16.setText(Utility.getCurrencySymbol());
        TextView moneyUnit17 = findViewById(R.id.Date17);
        moneyUnit17.setText(Utility.getCurrencySymbol());
        TextView moneyUnit18 = findViewById(R.id.Date18);
        moneyUnit18.setText(Utility.getCurrencySymbol());
        TextView moneyUnit19 = findViewById(R.id.Date19);
        moneyUnit19.setText(Utility.getCurrencySymbol());
        TextView moneyUnit20 = findViewById(R.id.Date20);
        moneyUnit20.setText(Utility.getCurrencySymbol());
        TextView moneyUnit21 = findViewById(R.id.Date21);
        moneyUnit21.setText(Utility.getCurrencySymbol());
        TextView moneyUnit22 = findViewById(R.id.Date22);
        moneyUnit22.setText(Utility.getCurrencySymbol());
        TextView moneyUnit23 = findViewById(R.id.Date23);
        moneyUnit23.setText(Utility.getCurrencySymbol());
        TextView moneyUnit24 = findViewById(R.id.Date24);
        moneyUnit24.setText(Utility.getCurrencySymbol());
        TextView moneyUnit25 = findViewById(R.id.Date25);
        moneyUnit25.setText(Utility.getCurrencySymbol());
        TextView moneyUnit26 = findViewById(R.id.Date26);
        moneyUnit26.setText(Utility.getCurrencySymbol());
        TextView moneyUnit27 = findViewById(R.id.Date27);
        moneyUnit27.setText(Utility.getCurrencySymbol());
        TextView moneyUnit28 = findViewById(R.id.Date28);
        moneyUnit28.setText(Utility.getCurrencySymbol());
        TextView moneyUnit29 = findViewById(R.id.Date29);
        moneyUnit29.setText(Utility.getCurrencySymbol());
        TextView moneyUnit30 = findViewById(R.id.Date30);
        moneyUnit30.setText(Utility.getCurrencySymbol());
        TextView moneyUnit31 = findViewById(R.id.Date31);
        moneyUnit31.setText(Utility.getCurrencySymbol());
        TextView moneyUnit32 = findViewById(R.id.Date32);
        moneyUnit32.setText(Utility.getCurrencySymbol());
        TextView moneyUnit33 = findViewById(R.id.Date33);
        moneyUnit33.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday1 = findViewById(R.id.DAY1);
        moneyUnitday1.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday2 = findViewById(R.id.DAY2);
        moneyUnitday2.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday3 = findViewById(R.id.DAY3);
        moneyUnitday3.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday4 = findViewById(R.id.DAY4);
        moneyUnitday4.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday5 = findViewById(R.id.DAY5);
        moneyUnitday5.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday6 = findViewById(R.id.DAY6);
        moneyUnitday6.setText(Utility.getCurrencySymbol());
        TextView moneyUnitday7 = findViewById(R.id.DAY7);
        moneyUnitday7.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth1 = findViewById(R.id.MONTH1);
        moneyUnitmonth1.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth2 = findViewById(R.id.MONTH2);
        moneyUnitmonth2.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth3 = findViewById(R.id.MONTH3);
        moneyUnitmonth3.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth4 = findViewById(R.id.MONTH4);
        moneyUnitmonth4.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth5 = findViewById(R.id.MONTH5);
        moneyUnitmonth5.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth6 = findViewById(R.id.MONTH6);
        moneyUnitmonth6.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth7 = findViewById(R.id.MONTH7);
        moneyUnitmonth7.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth8 = findViewById(R.id.MONTH8);
        moneyUnitmonth8.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth9 = findViewById(R.id.MONTH9);
        moneyUnitmonth9.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth10 = findViewById(R.id.MONTH10);
        moneyUnitmonth10.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth11 = findViewById(R.id.MONTH11);
        moneyUnitmonth11.setText(Utility.getCurrencySymbol());
        TextView moneyUnitmonth12 = findViewById(R.id.MONTH12);
        moneyUnitmonth12.setText(Utility.getCurrencySymbol());

        viewFixedRate = findViewById(R.id.ro_fixed_rate);
        et_fixed_rate = findViewById(R.id.rate_fix);
        // upd_date starts from a default DateGeneral with its day set to 1. onRateLoadFinished may
        // later raise it to min_date.
        upd_date = new DateGeneral();
        upd_date.setDay(1);

        min_date = new DateGeneral();
        TextView startDateLabel = findViewById(R.id.pdd_tv_start_date_label);
        startDateLabel.setText(R.string.label_new_rate_start_date);

        tvStartDate = findViewById(R.id.tv_start_date);
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        viewlastdate = findViewById(R.id.aepr_view_last_date);
        tvLastDateLabel = findViewById(R.id.aepr_last_date_label);
        tvLastDateValue = findViewById(R.id.aepr_last_date_value);
        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);

        // radio buttons
        RadioGroup first_rg = findViewById(R.id.rg_product_frequency);
        // The listener is attached before btnDay.setChecked below so that this default check runs
        // the listener and sets up the day-wise view and flags.
        first_rg.setOnCheckedChangeListener(first_radio_listener);

        // radio buttons
        btnDay = findViewById(R.id.rb_day_wise);
        btnDate = findViewById(R.id.rb_date_wise);
        btnMonth = findViewById(R.id.rb_month_wise);
        btnFixed = findViewById(R.id.rb_fixed_rate);

        btnDay.setChecked(true);
        // For the milk role the date-wise option is hidden, leaving day, month and fixed modes.
        if (SharedPreferencesManager.isRoleMilk()) {
            btnDate.setVisibility(View.GONE);
        }
        // Looks up the views rate_Date1 to rate_Date50 by resource name into slots 0–49. This
        // needs every one of those ids to exist in the layout.
        for (int i = 1; i < 51; i++) {
            int id = getResources().getIdentifier("rate_Date" + i, "id", packageName);
            etRateArray[i - 1] = findViewById(id);
            etRateArray[i - 1].setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        }
        // Save turns the visible inputs into one request per frequency id and sends them only if
        // CheckConstraint accepts the mode and the product has a server id.
        btn_Save.setOnClickListener(v -> {
            rates_update_list = new ArrayList<>();
            // A filled fixed field overrides the radio flags. For the dhobi role the single value
            // is saved as day-wise rates (type 2), and otherwise as a fixed rate (type 4).
            if (viewFixedRate.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(et_fixed_rate.getText().toString())) {
                if (SharedPreferencesManager.isRoleDhobi()) {
                    productBillTypeId = 2;
                    fix_rate_found = false;
                    day_found = true;
                } else {
                    productBillTypeId = 4;
                    fix_rate_found = true;
                    day_found = false;
                }
                date_found = false;
                month_found = false;
            }
            // checkProductRate receives all four flags and gates the whole save.
            if (CheckConstraint.checkProductRate(mContext, date_found, day_found, month_found, fix_rate_found)) {
                ProductLocalServer plocal = new ProductLocalServer();
                // Maps the local product id to its server id using the lookup returned by
                // IDLocaltoServer; requests must carry the server id.
                int server_pid = (plocal.IDLocaltoServer(mContext)).get(local_pid);

                // Nothing is sent unless the server id is non-zero; otherwise checkNotzero is
                // given the sync-not-done message.
                if (CheckConstraint.checkNotzero(mContext, server_pid, mContext.getString(R.string.sync_not_done))) {

                    // frequency ids: 1-31 dates, 32-38 weekdays, 39-50 months, 51 fixed rate
                    if (date_found) {
                        // Date Rate
                        for (int i = 0; i < 31; i++) {
                            productBillTypeId = 1;
                            if (arr_rate_value.length > 0) {
                                ProductRateInsertRequest rate_insertUpdt = new ProductRateInsertRequest();
                                rate_insertUpdt.setProduct_id(server_pid);
                                rate_insertUpdt.setFrequency_id(i + 1);
                                rate_insertUpdt.setRate(Utility.getDoublefromEditText(etRateArray[i]));
                                rate_insertUpdt.setProduct_bill_type_id(productBillTypeId);
                                rates_update_list.add(rate_insertUpdt);
                            }
                        }
                    } else if (day_found) {
                        // Day Rate
                        for (int i = 31; i < 38; i++) {
                            productBillTypeId = 2;
                            if (arr_rate_value.length > 0) {
                                ProductRateInsertRequest rate_insertUpdt = new ProductRateInsertRequest();
                                rate_insertUpdt.setProduct_id(server_pid);
                                rate_insertUpdt.setFrequency_id(i + 1);
                                if (SharedPreferencesManager.isRoleDhobi()) {
                                    rate_insertUpdt.setRate(Utility.getDoublefromEditText(et_fixed_rate));
                                } else {
                                    rate_insertUpdt.setRate(Utility.getDoublefromEditText(etRateArray[i]));
                                }
                                rate_insertUpdt.setProduct_bill_type_id(productBillTypeId);
                                rates_update_list.add(rate_insertUpdt);
                            }
                        }
                    } else if (month_found) {

                        productBillTypeId = 3;
                        // Month Rate
                        for (int i = 38; i < arr_rate_value.length; i++) {
                            ProductRateInsertRequest rate_insertUpdt = new ProductRateInsertRequest();
                            rate_insertUpdt.setProduct_id(server_pid);
                            rate_insertUpdt.setFrequency_id(i + 1);
                            rate_insertUpdt.setRate(Utility.getDoublefromEditText(etRateArray[i]));
                            rate_insertUpdt.setProduct_bill_type_id(productBillTypeId);
                            rates_update_list.add(rate_insertUpdt);
                        }
                    } else if (fix_rate_found) {
                        // Fixed Rate
                        ProductRateInsertRequest rate_insertUpdt = new ProductRateInsertRequest();
                        rate_insertUpdt.setProduct_id(server_pid);
                        rate_insertUpdt.setFrequency_id(51);
                        rate_insertUpdt.setRate(Utility.getDoublefromEditText(et_fixed_rate));
                        rate_insertUpdt.setProduct_bill_type_id(productBillTypeId);
                        rates_update_list.add(rate_insertUpdt);
                    }
                    // The button is disabled right after the call is queued and re-enabled in both
                    // Retrofit callbacks, which blocks a second submit while the request is
                    // pending.
                    api_call();
                    btn_Save.setEnabled(false);
                }
            }
        });


        if (SharedPreferencesManager.isRoleDhobi()) {
            viewRODay.setVisibility(View.GONE);
            viewRODate.setVisibility(View.GONE);
            viewROMonth.setVisibility(View.GONE);
            viewFixedRate.setVisibility(View.VISIBLE);
            RadioGroup rg_product_frequency = findViewById(R.id.rg_product_frequency);
            rg_product_frequency.setVisibility(View.GONE);
        }
    }

    /**
     * Posts rates_update_list with a progress dialog. On a status_code of 1 it deletes the
     * product's local rate rows and inserts rows built from the same list, all starting at
     * upd_date and ending at Utility.HIGH_DATE.
     */
    private void api_call() {


        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        // Starts with status 0 and a generic issue message; only the success paths below raise it
        // to 1.
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        // The service is created with this versioned JSON media type string and calls
        // ProductRateUpdateServer with the whole list.
        Call<UpdateGenralResponse> call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").ProductRateUpdateServer(rates_update_list);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                // Re-enables Save as soon as any response arrives, whatever its outcome.
                btn_Save.setEnabled(true);
                String message;
                try {
                    if (response.isSuccessful()) {
                        UpdateGenralResponse result = response.body();
                        if (result != null) {
                            // Local rows are changed only when the server reports status_code 1.
                            if (result.getStatus_code() == 1) {
                                Uri uri_pr;
                                uri_pr = DbContract.product_rate_Entry.CONTENT_URI;
                                // The filter is built from the local product id, not the server id
                                // that was sent.
                                String where = "product_id = " + local_pid;
                                boolean iscomplete = false;
                                // A one-entry list is handled apart: frequency 0 closes the
                                // current rates, and frequency 51 swaps in the fixed rate.
                                if (rates_update_list.size() == 1) {
                                    ProductRateInsertRequest rateUpd = rates_update_list.get(0);
                                    // Frequency 0 updates instead of replacing: every local row of
                                    // the product gets, as its end date, the date
                                    // get_prev_date_from_DateGeneral returns for upd_date.
                                    if (rateUpd.getFrequency_id() == 0) {
                                        iscomplete = true;
                                        ContentValues cv = new ContentValues();
                                        cv.put("end_date", DateGeneral.get_prev_date_from_DateGeneral(upd_date).format_date_db());
                                        cv.put("upd_timestamp", Utility.getCurrentDateTime());
                                        getContentResolver().update(uri_pr, cv, where, null);
                                        responseUI.setStatus_code(1);
                                        message = getString(R.string.details_update_success);
                                        responseUI.setMessage(message);
                                    } else if (rateUpd.getFrequency_id() == 51) {
                                        iscomplete = true;
                                        getContentResolver().delete(uri_pr, where, null);

                                        ContentValues ratecv = new ContentValues();
                                        ratecv.put("product_id", local_pid);
                                        ratecv.put("addition_source", Utility.SERVER);
                                        ratecv.put("frequency_id", rateUpd.getFrequency_id());
                                        ratecv.put("rate_amount", rateUpd.getRate());
                                        ratecv.put("product_bill_type_id", rateUpd.getProduct_bill_type_id());
                                        ratecv.put("start_date", upd_date.format_date_db());
                                        ratecv.put("end_date", Utility.HIGH_DATE);
                                        getContentResolver().insert(uri_pr, ratecv);
                                        responseUI.setStatus_code(1);
                                        message = getString(R.string.details_update_success);
                                        responseUI.setMessage(message);
                                    }
                                }
                                // All other lists replace the product's rows in one bulkInsert,
                                // each row running from upd_date to HIGH_DATE.
                                if (!iscomplete) {
                                    getContentResolver().delete(uri_pr, where, null);
                                    ContentValues[] cvRate = new ContentValues[rates_update_list.size()];
                                    int cntr = 0;
                                    for (ProductRateInsertRequest rateUpd : rates_update_list) {
                                        ContentValues ratecv = new ContentValues();
                                        ratecv.put("product_id", local_pid);
                                        ratecv.put("addition_source", Utility.SERVER);
                                        ratecv.put("frequency_id", rateUpd.getFrequency_id());
                                        ratecv.put("rate_amount", rateUpd.getRate());
                                        ratecv.put("product_bill_type_id", rateUpd.getProduct_bill_type_id());
                                        ratecv.put("start_date", upd_date.format_date_db());
                                        ratecv.put("end_date", Utility.HIGH_DATE);
                                        cvRate[cntr] = ratecv;
                                        cntr = cntr + 1;
                                    }
                                    int insertCounts = getContentResolver().bulkInsert(uri_pr, cvRate);
                                    // Success is reported only if bulkInsert says at least one row
                                    // went in; otherwise the generic issue message stays.
                                    if (insertCounts > 0) {
                                        responseUI.setStatus_code(1);
                                        message = getString(R.string.details_update_success);
                                        responseUI.setMessage(message);
                                    }

                                }
                            } else {
                                // A non-1 status shows the server's own message and leaves the
                                // local rows untouched.
                                message = result.getMessage();
                                responseUI.setMessage(message);
                            }
                        } else {
                            message = getString(R.string.server_issue);
                            responseUI.setMessage(message);
                        }
                    } else {
                        // For a non-2xx HTTP reply the HTTP status message is shown.
                        message = response.message();
                        responseUI.setMessage(message);
                    }
                } catch (ParseException pe) {
                    message = pe.getMessage();
                    responseUI.setMessage(message);
                }
                // The dialog is closed before the result is shown, so the outcome is not hidden
                // behind it.
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);


            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {

                btn_Save.setEnabled(true);
                // Network errors and malformed JSON both show the connect-to-internet prompt.
                // Other errors show their own message, and postExecuteResult is not called.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));

                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());

                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are 0-based while DateGeneral takes 1-based months, hence the +1. The
        // new object replaces upd_date instead of changing it.
        upd_date = new DateGeneral(year, monthOfYear + 1, dayOfMonth);
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Opens DatePickerFragment with min_date in database format under Utility.MIN_DATE_ARG.
     */
    public void showDatePickerDialog(View v) {

        DialogFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        try {
            // If formatting fails the bundle has no minimum date and the dialog opens anyway.
            bundle.putString(Utility.MIN_DATE_ARG, min_date.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow just closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }


    /**
     * Fills the form from the fragment's current rates and sets min_date so the new start date
     * cannot fall on or before an existing one. It requires a non-empty list, because only the
     * first entry decides the mode.
     */
    @Override
    public void onRateLoadFinished(List<ProductRateInsertRequest> rateList) {
        ProductRateInsertRequest rateUpd = rateList.get(0);
        // A first entry with frequency 0 means no rate is active; its date, if any, is when the
        // last rate ended.
        if (rateUpd.getFrequency_id() == 0) {
            if (rateUpd.getDate().isEmpty()) {
                viewlastdate.setVisibility(View.GONE);
                // With no previous end date the lower bound is 2000-01-01 and the last-date row is
                // hidden.
                min_date = new DateGeneral(2000, 1, 1);
            } else {
                String last_date = rateUpd.getDate();
                viewlastdate.setVisibility(View.VISIBLE);
                tvLastDateLabel.setText(R.string.label_last_end_date);
                try {
                    tvLastDateValue.setText(Utility.format_date_ui_from_db(last_date));
                    // The new start must be the day after the last end date, as given by
                    // get_next_date_from_dbformat.
                    min_date.setFromDbDate(Utility.get_next_date_from_dbformat(last_date));
                } catch (ParseException pe) {
                    Log.d("Exception", pe.toString());
                }
            }
        } else {

            // Here the first entry is a live rate, so its date is shown as the start date and the
            // next day becomes the minimum.
            String last_date = rateUpd.getDate();
            viewlastdate.setVisibility(View.VISIBLE);
            tvLastDateLabel.setText(R.string.label_start_date);
            try {
                tvLastDateValue.setText(Utility.format_date_ui_from_db(last_date));
                min_date.setFromDbDate(Utility.get_next_date_from_dbformat(last_date));
            } catch (ParseException pe) {
                Log.d("Exception", pe.toString());
            }

            // Only non-zero frequencies for this local product fill inputs; frequency 51 goes to
            // the fixed field and the rest to slot id-1.
            for (ProductRateInsertRequest rateUD : rateList) {
                if (rateUD.getFrequency_id() != 0) {
                    if (rateUD.getProduct_id() == local_pid) {
                        int i = rateUD.getFrequency_id();
                        if (i == 51) {
                            et_fixed_rate.setText(Utility.fmt(rateUD.getRate()));
                        } else {
                            etRateArray[i - 1].setText(Utility.fmt(rateUD.getRate()));
                        }
                        // Checking a radio button runs first_radio_listener, so the last matching
                        // entry decides the visible mode and the flags.
                        if (i >= 1 && i < 32) {
                            btnDate.setChecked(true);
                        } else if (i >= 32 && i < 39) {
                            btnDay.setChecked(true);
                            // For the dhobi role a weekday rate is also copied into the fixed
                            // field, which is the only field that role sees.
                            if (SharedPreferencesManager.isRoleDhobi()) {
                                et_fixed_rate.setText(Utility.fmt(rateUD.getRate()));
                            }

                        } else if (i >= 39 && i < 51) {
                            btnMonth.setChecked(true);
                        } else if (i == 51) {
                            btnFixed.setChecked(true);
                        }
                    }
                }
            }
        }
        // Raises the start date to min_date when min_date is later, so the default date is never
        // before the allowed range.
        if (min_date.greater(upd_date)) {
            // After this assignment upd_date and min_date are the same object until onDateSet
            // replaces upd_date.
            upd_date = min_date;
            try {
                tvStartDate.setText(upd_date.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
    }
}
