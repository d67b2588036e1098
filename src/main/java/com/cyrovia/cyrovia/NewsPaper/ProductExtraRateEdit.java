/*
 * Screen for editing one product's monthly delivery charge, entered either as an added amount or
 * as a discount. The embedded ProductExtraRateFragment loads the stored charge and hands it back
 * through onExtraRateLoadFinished, which fills the amount field and radio buttons and keeps the
 * loaded values for comparison. On save, the entered values are compared with those loaded values,
 * the local product id is swapped for the server id, an effective date is built from the month and
 * year spinners, and api_call sends the request. Only after the server reports success is the
 * local product row updated through the content resolver, and the request and result objects are
 * fields reused across saves.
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
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ProductExtraInsertRequest;
import com.cyrovia.cyrovia.model.ProductExtrasAtServer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing the fragment's listener is required, because ProductExtraRateFragment throws a
 * RuntimeException in onAttach when its host does not implement it.
 */
public class ProductExtraRateEdit extends AppCompatActivity implements ProductExtraRateFragment.FragmentExtraRateListener {

    private final Context mContext = this;
    private final Activity mActivity = this;

    private TextView tvLastDateLabel, tvLastDateValue;
    private View viewlastdate;
    private Spinner sp_month, sp_year;

    private EditText et_del_Charge_month;
    private RadioButton rbdiscount, rbadditional;

    private int local_pid;
    private Button btn_Save;
    /**
     * Starts as an empty object and is replaced by the fragment's object once loading finishes, so
     * a save before the load completes is compared against these defaults.
     */
    private ProductExtrasAtServer existingExtraRates = new ProductExtrasAtServer();
    //Productextra_server request
    private final ProductExtraInsertRequest ExtraRatesUpdateRequest = new ProductExtraInsertRequest();
    /**
     * Outcome passed to Utility.postExecuteResult; its status code is set to 1 only after both the
     * server and the local update succeed, and the object is kept between saves.
     */
    private final UpdateGenralResponse responseUI = new UpdateGenralResponse();
    /**
     * Starts as the current date to preset the spinners, then is replaced on save by the first day
     * of the chosen month.
     */
    private DateGeneral upd_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_extra_rate_edit);

        sp_year = findViewById(R.id.aepr_sp_year_view);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_product_extra_rate);
        }
        TextView ruppee_symbol=this.findViewById(R.id.iv_ruppee);
        ruppee_symbol.setText(Utility.getCurrencySymbol());

        sp_year = findViewById(R.id.aepr_sp_year_view);
        // Local product id; without extras it stays 0.
        if (null != this.getIntent().getExtras())
            local_pid = this.getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG);

        rbadditional = findViewById(R.id.UCrs);
        rbdiscount = findViewById(R.id.rb_discount);
        et_del_Charge_month = findViewById(R.id.per_et_del_chrg_mnth);
        et_del_Charge_month.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        sp_month = findViewById(R.id.aepr_sp_month_view);
        // Thirty-one years, 2010 to 2040, so a year's spinner position is year minus 2010, e.g.
        // 2025 is position 15.
        List years = new ArrayList<String>();
        for (int i = 2010; i <= 2040; i++)
            years.add(String.valueOf(i));

        String frequencyArray[] = getResources().getStringArray(R.array.frequency_array);
        ArrayList freqlist = new ArrayList<>(Arrays.asList(frequencyArray));
        // Takes the twelve entries at indexes 39 to 50; the save handler treats spinner position
        // plus one as the month number, so these entries must run in month order.
        ArrayList monthsPassed = new ArrayList(freqlist.subList(39, 51));

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, monthsPassed);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sp_month.setAdapter(monthAdapter);


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sp_year.setAdapter(dataAdapter);
        viewlastdate = findViewById(R.id.aeper_view_last_date);
        tvLastDateLabel = findViewById(R.id.aeper_last_date_label);
        tvLastDateValue = findViewById(R.id.aeper_last_date_value);


        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        Button btn_Cancel = findViewById(R.id.btn_cancel);

        upd_date = new DateGeneral();
        int currentMonth = upd_date.getMonth();
        // DateGeneral's month is taken as 1-based here, e.g. month 3 selects position 2.
        sp_month.setSelection(currentMonth - 1);

        int DateGenyear = upd_date.getYear();
        // A year outside 2010 to 2040 leaves the spinner on its default first entry.
        if (DateGenyear >= 2010 && DateGenyear <= 2040)
            sp_year.setSelection(DateGenyear - 2010);

        //checking validity and setting save_update button click listener
        btn_Save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The comparison runs with the local id, the same id the fragment puts in the
                // loaded object.
                ExtraRatesUpdateRequest.setProduct_id(local_pid);
                // Maps the local id to its server id; the save goes on only when checkNotzero
                // passes, and it is handed the sync_not_done message.
                int server_pid = new ProductLocalServer().IDLocaltoServer(mContext).get(local_pid);
                String error = mContext.getString(R.string.sync_not_done);

                if (CheckConstraint.checkNotzero(mContext, server_pid, error)) {
                    // a discount is stored as a negative delivery charge
                    double dvAmt = Utility.getDoublefromEditText(et_del_Charge_month);
                    // Example: 50 entered with the discount button selected is sent as -50.
                    if (!rbadditional.isChecked())
                        dvAmt = dvAmt * -1;
                    ExtraRatesUpdateRequest.setDelivery_charge_in_cur(dvAmt);
                    // The other three rate fields are always sent as zero, and the fragment also
                    // zeroes them in the loaded values, so only the delivery charge can make the
                    // two differ.
                    ExtraRatesUpdateRequest.setDelivery_charge_in_perc(0);
                    ExtraRatesUpdateRequest.setProduct_discount_in_cur(0);
                    ExtraRatesUpdateRequest.setProduct_discount_in_perc(0);


                    // When nothing differs, a message is shown and no request is made.
                    if (ExtraRatesUpdateRequest.isequal(existingExtraRates)) {
                        CheckConstraint.getbuilder(mContext, mContext.getString(R.string.nothing_to_update));
                        return;
                    }
                    // The server id replaces the local one only after the comparison, because the
                    // server expects its own id.
                    ExtraRatesUpdateRequest.setProduct_id(server_pid);
                    try {
                        int year = Integer.parseInt(sp_year.getSelectedItem().toString());
                        int month = sp_month.getSelectedItemPosition() + 1;
                        // Example: year 2024 with month position 4 gives DateGeneral(2024, 5, 1),
                        // formatted for the request by format_date_db.
                        upd_date = new DateGeneral(year, month, 1);
                        ExtraRatesUpdateRequest.setDate(upd_date.format_date_db());
                        //call server requests
                        btn_Save.setEnabled(false);
                        api_call();
                        return;
                    } catch (Exception ex) {
                        Log.d("Exception", ex.toString());
                        return;
                    }
                }
            }
        });

        btn_Cancel.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Shows a progress dialog, builds the service for the given media type and enqueues the update
     * asynchronously; Retrofit on Android delivers both callbacks on the main thread, so they can
     * touch views directly.
     */
    private void api_call(){
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        Call<UpdateGenralResponse> call = apiService.ProductExtrasUpdateServer(ExtraRatesUpdateRequest);

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                btn_Save.setEnabled(true);
                if (response.isSuccessful() && null != response.body()) {
                    UpdateGenralResponse resp = response.body();
                    // A status code of 1 means the server accepted the update; any other code
                    // shows the server's message.
                    if (resp.getStatus_code() == 1) {

                        //updation of server success, now update local data
                        ExtraRatesUpdateRequest.setProduct_id(local_pid);
                        ContentValues cv = new ContentValues();

                        Uri mCu = DbContract.product_Entry.CONTENT_URI;
                        // Only the delivery charge column is written; the sign already encodes
                        // discount or addition.
                        cv.put("delivery_charge_in_cur", ExtraRatesUpdateRequest.getDelivery_charge_in_cur());

                        String selection = "_id=" + local_pid;
                        // The local row is selected by its _id, and exactly one updated row counts
                        // as success.
                        int rowS = getContentResolver().update(mCu, cv, selection, null);
                        if (rowS == 1) {
                            responseUI.setMessage(getString(R.string.details_update_success));
                            responseUI.setStatus_code(1);
                        } else {
                            // Zero or several updated rows show the local storage message, and the
                            // status code is not set here.
                            responseUI.setMessage(getString(R.string.local_storage_issuecon));
                        }

                    } else {
                        responseUI.setMessage(resp.getMessage());
                    }
                } else {
                    // An HTTP error or an empty body falls back to the HTTP status message.
                    responseUI.setMessage(response.message());
                }

                // The dialog is dismissed and the result shown on every path of onResponse.
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                btn_Save.setEnabled(true);
                // Network and JSON parse failures both show the connect-to-internet message; any
                // other throwable shows its own message.
                if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    //options of menu(android) is navigated to this call back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //data populated, set it to ui
    @Override
    public void onExtraRateLoadFinished(ProductExtrasAtServer extraRates) {
        // Keeps the fragment's own object by reference; the fragment reuses that instance, so each
        // reload changes these values in place.
        existingExtraRates = extraRates;

        // The field shows the absolute amount, and the sign is carried by the radio buttons; a
        // zero charge leaves the field unchanged.
        if (Math.abs(extraRates.getDelivery_charge_in_cur()) != 0)
            et_del_Charge_month.setText(Utility.fmt(Math.abs(extraRates.getDelivery_charge_in_cur())));
        // A negative charge selects discount, while zero or a positive charge selects additional.
        if (extraRates.getDelivery_charge_in_cur() < 0) {
            if (null != rbdiscount) rbdiscount.setChecked(true);
        } else {
            if (null != rbadditional) rbadditional.setChecked(true);
        }

        // An empty start date hides the date row and skips the date handling below.
        if (extraRates.getStart_date().isEmpty()) {
            viewlastdate.setVisibility(View.GONE);
            return;
        }

        // When the end date equals Utility.HIGH_DATE, the row shows the start date under the start
        // date label.
        if (extraRates.getEnd_date().equals(Utility.HIGH_DATE)) {
            viewlastdate.setVisibility(View.VISIBLE);
            tvLastDateLabel.setText(R.string.label_start_date);
            try {
                tvLastDateValue.setText(Utility.format_date_ui_from_db(extraRates.getStart_date()));
            } catch (ParseException e) {
                Log.d("exception", e.toString());
            }
            return;
        }

        // Otherwise the row shows the end date under the last end date label.
        viewlastdate.setVisibility(View.VISIBLE);
        tvLastDateLabel.setText(R.string.label_last_end_date);
        try {
            // A date that fails to parse is only logged, and the value text keeps whatever it held
            // before.
            tvLastDateValue.setText(Utility.format_date_ui_from_db(extraRates.getEnd_date()));
        } catch (ParseException e) {
            Log.d("exception", e.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before it is attached.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
