/*
 * Lets the user replace one product's rates through a three-step form: choose a start date, enter
 * rates in one of four billing groups, then save. Fifty rate fields share one array indexed by
 * frequency id minus one, where ids 1–31 are date-wise, 32–38 day-wise and 39–50 month-wise, and
 * one separate field holds the fixed rate as id 51. A radio-group listener shows one group and
 * sets the bill type and group flags that the Save handler reads to choose which slice to send.
 * Stored rates arrive through onRateLoadFinished, which fills the fields, selects their group and
 * sets the earliest allowed start date. api_call posts the built list and, on server status 1,
 * rewrites the product's rows in the local product_rate table from that same list.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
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

import moe.feng.common.stepperview.VerticalStepperItemView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the picker's chosen date through onDateSet and the stored rates through
 * onRateLoadFinished; both update upd_date or min_date, which the Save handler, the picker and the
 * local database write all read.
 */
public class WaterPlanRateEdit extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener, WaterPlanRateDisplayFragment.FragmentRateListener {

    /**
     * Both fields hold this activity so the lambdas and the Retrofit callback can use it as a
     * Context or an Activity without qualifying this.
     */
    private Context mContext = this;
    private Activity mActivity = this;


    private Button btn_Save, btn_cancel;

    /**
     * Containers for the four rate groups; the radio listener leaves only one of them visible, and
     * the Save handler tests viewFixedRate's visibility to detect the fixed group.
     */
    private View viewRODate, viewRODay, viewROMonth, viewFixedRate;

    /**
     * Local database id of the product being edited, read from the launching intent; it selects
     * the local rate rows, and ProductLocalServer maps it to the server id sent in the requests.
     */
    private int local_pid;

    private RadioButton btnDay, btnDate, btnMonth, btnFixed;
    /**
     * Per-slot fields looked up one by one in onCreate; the Save and load paths reach the same
     * fields through etRateArray, which is filled by resource name for all fifty slots.
     */
    private EditText etrate_Date1, etrate_Date2, etrate_Date3, etrate_Date4, etrate_Date5;
    private EditText etrate_Date6, etrate_Date7, etrate_Date8, etrate_Date9, etrate_Date10;
    private EditText etrate_Date11, etrate_Date12, etrate_Date13, etrate_Date14, etrate_Date15;
    private EditText etrate_Date16, etrate_Date17, etrate_Date18, etrate_Date19, etrate_Date20;
    private EditText etrate_Date21, etrate_Date22, etrate_Date23, etrate_Date24, etrate_Date25;
    private EditText etrate_Date26, etrate_Date27, etrate_Date28, etrate_Date29, etrate_Date30;
    private EditText etrate_Date31, etrate_Date39, etrate_Date40, etrate_Date41, etrate_Date42;
    private EditText etrate_Date43, etrate_Date44, etrate_Date45, etrate_Date46, etrate_Date47;
    private EditText etrate_Date48, etrate_Date49, etrate_Date50, etrate_Date32, etrate_Date33;
    private EditText etrate_Date34, etrate_Date35, etrate_Date36, etrate_Date37, etrate_Date38;

    private EditText etRateDate1;
    private static int count = 1;

    /**
     * Row that onRateLoadFinished fills with either the last plan's end date or the current plan's
     * start date, or hides when no end date is stored.
     */
    private View viewlastdate;
    private TextView tvLastDateLabel, tvLastDateValue, tvStartDate;


    private EditText et_fixed_rate;

    /**
     * Rate fields indexed by frequency id minus one: indexes 0–30 are date-wise, 31–37 day-wise
     * and 38–49 month-wise. For example frequency id 41 is held at index 40 and belongs to the
     * month-wise group.
     */
    private EditText[] etRateArray = new EditText[50];

    /**
     * Only its length of 50 is read; it ends the month-wise loop at index 49 and is tested inside
     * each group loop before a request is built.
     */
    private double[] arr_rate_value = new double[50];

    /**
     * Bill type attached to each request, 1 date-wise, 2 day-wise, 3 month-wise or 4 fixed, as set
     * by the radio listener and again inside the Save loops.
     */
    private int productBillTypeId = 0;

    /**
     * isNonZero records whether any rate in the chosen group is above zero; the four found flags
     * name the group to collect and are passed to CheckConstraint.checkProductRate, whose result
     * gates the whole Save path.
     */
    private boolean isNonZero = false;
    private boolean date_found = false;
    private boolean day_found = false;
    private boolean month_found = false;
    private boolean fix_rate_found = false;


    /**
     * Set in onCreate and used to resolve the ids rate_Date1 to rate_Date50 by name.
     */
    private static String PACKAGE_NAME;

    /**
     * min_date is the lower bound handed to the date picker and is raised by onRateLoadFinished;
     * upd_date is the chosen start date, written to new local rows as start_date and used to
     * derive the previous plan's end_date.
     */
    private DateGeneral min_date, upd_date;

    /**
     * Rebuilt on each Save press and read again in api_call's callback to write the same rates
     * locally; Save stays disabled while a request is pending, so the list is not replaced
     * mid-request.
     */
    private List<ProductRateInsertRequest> rates_update_list;
    WaterPlanRateEdit TAG = WaterPlanRateEdit.this;


    /**
     * Switches the visible rate group when a frequency button is checked and sets the bill type
     * and group flags that Save reads. It also runs when onCreate or onRateLoadFinished checks a
     * button in code, so loading stored rates selects their group automatically.
     */
    private RadioGroup.OnCheckedChangeListener first_radio_listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_date_wise:
                    viewRODay.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.GONE);
                    viewRODate.setVisibility(View.VISIBLE);
                    productBillTypeId = 1;
                    day_found = false;
                    date_found = true;
                    month_found = false;
                    break;
                case R.id.rb_day_wise:
                    viewRODate.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.GONE);
                    viewRODay.setVisibility(View.VISIBLE);
                    productBillTypeId = 2;
                    day_found = true;
                    date_found = false;
                    month_found = false;

                    break;
                case R.id.rb_month_wise:
                    viewRODate.setVisibility(View.GONE);
                    viewRODay.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.VISIBLE);
                    productBillTypeId = 3;
                    day_found = false;
                    date_found = false;
                    month_found = true;
                    break;
                // The fixed case only sets the bill type and leaves the found flags as they were;
                // Save sets fix_rate_found and clears the others itself when the fixed field is
                // visible and not empty.
                case R.id.rb_fixed_rate:
                    viewRODate.setVisibility(View.GONE);
                    viewRODay.setVisibility(View.GONE);
                    viewROMonth.setVisibility(View.GONE);
                    viewFixedRate.setVisibility(View.VISIBLE);
                    productBillTypeId = 4;
                    break;
            }
        }
    };
    /**
     * One stepper item per stage of the form, start date, rates and save, moved between by
     * onDateSet, the Save handler and the layout click handlers at the end.
     */
    private VerticalStepperItemView[] mSteppers = new VerticalStepperItemView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_plan_rate_edit);

        // The steppers must be found and bound before anything calls setState or nextStep on them,
        // including the Save handler and onDateSet.
        mSteppers[0] = findViewById(R.id.stepper_0);
        mSteppers[1] = findViewById(R.id.stepper_1);
        mSteppers[2] = findViewById(R.id.stepper_2);

        mSteppers[0].setDoneIconResource(R.mipmap.right_mark);
        mSteppers[1].setDoneIconResource(R.mipmap.right_mark);
        mSteppers[2].setDoneIconResource(R.mipmap.right_mark);

        // Links the three items so nextStep and prevStep on one move to its neighbour.
        VerticalStepperItemView.bindSteppers(mSteppers);

        // Uses the layout toolbar as the action bar with an up arrow, which onOptionsItemSelected
        // handles by finishing the activity.
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_product_rate_Edit);

        // The launching intent must carry the product id extra; getExtras returns null for an
        // intent without extras, and this line would then throw.
        local_pid = getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG);
        PACKAGE_NAME = getPackageName();
        viewRODate = this.findViewById(R.id.ro_date_wise);
        viewRODay = this.findViewById(R.id.ro_day_wise);
        viewROMonth = this.findViewById(R.id.ro_month_wise);
        viewFixedRate = this.findViewById(R.id.ro_fixed_rate);

        // Individual references by resource id; the array used for reading and filling rates is
        // built later by the loop over rate_Date1 to rate_Date50.
        etrate_Date1 = this.findViewById(R.id.rate_Date1);
        etrate_Date2 = this.findViewById(R.id.rate_Date2);
        etrate_Date3 = this.findViewById(R.id.rate_Date3);
        etrate_Date4 = this.findViewById(R.id.rate_Date4);
        etrate_Date5 = this.findViewById(R.id.rate_Date5);
        etrate_Date6 = this.findViewById(R.id.rate_Date6);
        etrate_Date7 = this.findViewById(R.id.rate_Date7);
        etrate_Date8 = this.findViewById(R.id.rate_Date8);
        etrate_Date9 = this.findViewById(R.id.rate_Date9);
        etrate_Date10 = this.findViewById(R.id.rate_Date10);
        etrate_Date11 = this.findViewById(R.id.rate_Date11);
        etrate_Date12 = this.findViewById(R.id.rate_Date12);
        etrate_Date13 = this.findViewById(R.id.rate_Date13);
        etrate_Date14 = this.findViewById(R.id.rate_Date14);
        etrate_Date15 = this.findViewById(R.id.rate_Date15);
        etrate_Date16 = this.findViewById(R.id.rate_Date16);
        etrate_Date17 = this.findViewById(R.id.rate_Date17);
        etrate_Date18 = this.findViewById(R.id.rate_Date18);
        etrate_Date19 = this.findViewById(R.id.rate_Date19);
        etrate_Date20 = this.findViewById(R.id.rate_Date20);
        etrate_Date21 = this.findViewById(R.id.rate_Date21);
        etrate_Date22 = this.findViewById(R.id.rate_Date22);
        etrate_Date22 = this.findViewById(R.id.rate_Date23);
        etrate_Date24 = this.findViewById(R.id.rate_Date24);
        etrate_Date25 = this.findViewById(R.id.rate_Date25);
        etrate_Date26 = this.findViewById(R.id.rate_Date26);
        etrate_Date27 = this.findViewById(R.id.rate_Date27);
        etrate_Date28 = this.findViewById(R.id.rate_Date28);
        etrate_Date29 = this.findViewById(R.id.rate_Date29);
        etrate_Date30 = this.findViewById(R.id.rate_Date30);
        etrate_Date31 = this.findViewById(R.id.rate_Date31);
        etrate_Date39 = this.findViewById(R.id.rate_Date39);
        etrate_Date40 = this.findViewById(R.id.rate_Date40);
        etrate_Date41 = this.findViewById(R.id.rate_Date41);
        etrate_Date42 = this.findViewById(R.id.rate_Date42);
        etrate_Date43 = this.findViewById(R.id.rate_Date43);
        etrate_Date44 = this.findViewById(R.id.rate_Date44);
        etrate_Date45 = this.findViewById(R.id.rate_Date45);
        etrate_Date46 = this.findViewById(R.id.rate_Date46);
        etrate_Date47 = this.findViewById(R.id.rate_Date47);
        etrate_Date48 = this.findViewById(R.id.rate_Date48);
        etrate_Date49 = this.findViewById(R.id.rate_Date49);
        etrate_Date50 = this.findViewById(R.id.rate_Date50);
        etrate_Date32 = this.findViewById(R.id.rate_Date32);
        etrate_Date33 = this.findViewById(R.id.rate_Date33);
        etrate_Date34 = this.findViewById(R.id.rate_Date34);
        etrate_Date35 = this.findViewById(R.id.rate_Date35);
        etrate_Date36 = this.findViewById(R.id.rate_Date36);
        etrate_Date37 = this.findViewById(R.id.rate_Date37);
        etrate_Date38 = this.findViewById(R.id.rate_Date38);

        etRateDate1 = this.findViewById(R.id.rate_Date1);
        // Each Date, DAY and MONTH label beside a rate field shows the currency symbol from
        // Utility.
        TextView tv;
        tv = this.findViewById(R.id.Date1);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date2);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date3);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date4);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date5);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date6);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date7);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date8);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date9);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date10);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date11);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date12);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date13);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date14);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date15);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date16);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date17);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date18);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date19);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date20);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date21);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date22);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date23);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date24);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date25);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date26);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date27);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date28);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date29);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date30);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date31);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date32);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.Date33);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.DAY1);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.DAY2);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.DAY3);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.DAY4);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.DAY5);
        tv.setText(Utility.getCurrencySymbol());


        tv = this.findViewById(R.id.DAY6);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.DAY7);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH1);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH2);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH3);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH4);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH5);
        tv.setText(Utility.getCurrencySymbol());


        tv = this.findViewById(R.id.MONTH6);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH7);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH8);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH9);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH10);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH11);
        tv.setText(Utility.getCurrencySymbol());

        tv = this.findViewById(R.id.MONTH12);
        tv.setText(Utility.getCurrencySymbol());

        //-----------------------------------------------------------------------
        RadioButton rbDate = findViewById(R.id.rb_fixed_rate);
        // These lines hide the fixed and date-wise buttons and show the month-wise one, while the
        // day-wise button keeps its layout visibility. A hidden button can still be checked in
        // code, which onRateLoadFinished does for stored date-wise or fixed plans.
        RadioButton rbFixed = findViewById(R.id.rb_date_wise);
        RadioButton rb_DaY = findViewById(R.id.rb_month_wise);

        rb_DaY.setVisibility(View.VISIBLE);
        rbFixed.setVisibility(View.GONE);
        rbDate.setVisibility(View.GONE);

        // Single field for the fixed rate, sent as frequency id 51 and filled from a stored id 51
        // entry.
        et_fixed_rate = findViewById(R.id.rate_fix);

        // Default start date is a DateGeneral with its day set to 1, shown in tvStartDate until
        // the user picks a date or onRateLoadFinished raises it to min_date.
        upd_date = new DateGeneral();
        upd_date.setDay(1);

        // Starts as a plain DateGeneral and is reset or replaced from the loaded rates;
        // showDatePickerDialog formats it as the picker's lower bound.
        min_date = new DateGeneral();
        TextView labelStartDate = this.findViewById(R.id.pdd_tv_start_date_label);
        labelStartDate.setText(R.string.label_new_rate_start_date);
        tvStartDate = this.findViewById(R.id.tv_start_date);
        // A format failure is only logged and the label keeps its layout text.
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewlastdate = this.findViewById(R.id.aepr_view_last_date);
        tvLastDateLabel = this.findViewById(R.id.aepr_last_date_label);
        tvLastDateValue = this.findViewById(R.id.aepr_last_date_value);

        // The save button is relabelled as an update action for this edit screen.
        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        btn_cancel = findViewById(R.id.btn_cancel);
        // Cancel behaves like the back key.
        btn_cancel.setOnClickListener(view -> onBackPressed());

        // The listener is attached before btnDay is checked so that this first check runs it,
        // showing the day-wise group and setting bill type 2 with day_found true.
        final RadioGroup rg1 = findViewById(R.id.rg_product_frequency);
        rg1.setOnCheckedChangeListener(first_radio_listener);

        btnDay = findViewById(R.id.rb_day_wise);
        btnDate = findViewById(R.id.rb_date_wise);
        btnMonth = findViewById(R.id.rb_month_wise);
        btnFixed = findViewById(R.id.rb_fixed_rate);
        btnDay.setChecked(true);

        // Builds etRateArray from ids found by name, so slot i holds the field rate_DateN with N
        // equal to i + 1, e.g. slot 0 holds rate_Date1 and slot 49 holds rate_Date50, and gives
        // each field a NumberInputFilter(18, 2).
        for (int i = 1; i < 51; i++) {
            int j = getResources().getIdentifier("rate_Date" + i, "id", PACKAGE_NAME);
            etRateArray[i - 1] = this.findViewById(j);
            etRateArray[i - 1].setFilters(
                    new InputFilter[]{new NumberInputFilter(18, 2)});
        }

        // Collects the visible group's rates into rates_update_list and sends them only when
        // checkProductRate accepts the flags, checkNotzero accepts the server id, and at least one
        // rate is above zero.
        btn_Save.setOnClickListener(view -> {
            // The save step is set to state 2 and advanced before any check, so the stepper moves
            // even when validation later stops the save.
            mSteppers[2].setState(2);
            mSteppers[2].nextStep();
            // A fresh list and a cleared isNonZero on each press keep rates from an earlier
            // attempt out of this request.
            rates_update_list = new ArrayList<>();
            isNonZero = false;
            // A visible, non-empty fixed field overrides the radio flags so the fixed branch below
            // is taken; an empty fixed field leaves the flags as the listener set them.
            if ((viewFixedRate.getVisibility() == View.VISIBLE) &&
                    (!TextUtils.isEmpty(et_fixed_rate.getText().toString()))) {
                productBillTypeId = 4;
                fix_rate_found = true;
                date_found = false;
                day_found = false;
                month_found = false;
            }
            if (CheckConstraint.checkProductRate(mContext, date_found,
                    day_found, month_found, fix_rate_found)) {
                // Looks up the product's server id from its local id through ProductLocalServer;
                // checkNotzero then decides, with that id and the sync_not_done message, whether
                // saving may continue.
                int prodIdServer = new ProductLocalServer().IDLocaltoServer(
                        mContext).get(local_pid);
                String print = mContext.getString(R.string.sync_not_done);
                boolean canContinue = CheckConstraint.checkNotzero(mContext,
                        prodIdServer, print);
                if (canContinue) {
                    try {
                        // Only a ParseException from formatting the start date is caught here; it
                        // is logged and the save carries on.
                        upd_date.format_date_db();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    // Exactly one group branch runs. Date-wise sends slots 0–30 as frequency ids
                    // 1–31 with bill type 1, and every slot in that range is added whatever its
                    // value.
                    if (date_found) {
                        for (int i = 0; i < 31; i++) {
                            productBillTypeId = 1;
                            if (arr_rate_value.length > 0) {
                                ProductRateInsertRequest rate = new ProductRateInsertRequest();
                                rate.setProduct_id(prodIdServer);
                                rate.setFrequency_id(i + 1);
                                rate.setRate(Utility.getDoublefromEditText(etRateArray[i]));
                                rate.setProduct_bill_type_id(productBillTypeId);
                                if (Utility.getDoublefromEditText(etRateArray[i]) > 0) {
                                    isNonZero = true;
                                }
                                rates_update_list.add(rate);
                            }
                        }
                    } else if (day_found) {
                        // Day-wise covers slots 31–37, so frequency ids run 32–38 with bill type
                        // 2; slot 31, for example, goes out as frequency id 32.
                        for (int i = 31; i < 38; i++) {
                            productBillTypeId = 2;
                            if (arr_rate_value.length > 0) {
                                ProductRateInsertRequest rate = new ProductRateInsertRequest();
                                rate.setProduct_id(prodIdServer);
                                rate.setFrequency_id(i + 1);
                                rate.setRate(Utility.getDoublefromEditText(etRateArray[i]));
                                rate.setProduct_bill_type_id(productBillTypeId);
                                if (Utility.getDoublefromEditText(etRateArray[i]) > 0) {
                                    isNonZero = true;
                                }
                                rates_update_list.add(rate);
                            }
                        }
                    } else if (month_found) {
                        // Month-wise runs from slot 38 to the end of the 50-slot range, giving
                        // twelve requests with frequency ids 39–50 and bill type 3.
                        for (int i = 38; i < arr_rate_value.length; i++) {
                            productBillTypeId = 3;
                            if (arr_rate_value.length > 0) {
                                ProductRateInsertRequest rate = new ProductRateInsertRequest();
                                rate.setProduct_id(prodIdServer);
                                rate.setFrequency_id(i + 1);
                                rate.setRate(Utility.getDoublefromEditText(etRateArray[i]));
                                rate.setProduct_bill_type_id(productBillTypeId);
                                if (Utility.getDoublefromEditText(etRateArray[i]) > 0) {
                                    isNonZero = true;
                                }
                                rates_update_list.add(rate);
                            }
                        }
                    } else if (fix_rate_found) {
                        // Fixed sends one request with frequency id 51 and the bill type set when
                        // the fixed group was detected.
                        ProductRateInsertRequest rate = new ProductRateInsertRequest();
                        rate.setProduct_id(prodIdServer);
                        rate.setFrequency_id(51);
                        rate.setRate(Utility.getDoublefromEditText(et_fixed_rate));
                        rate.setProduct_bill_type_id(productBillTypeId);
                        if (Utility.getDoublefromEditText(et_fixed_rate) > 0) {
                            isNonZero = true;
                        }
                        rates_update_list.add(rate);
                    }
                    // Only a plan with a positive rate is sent, and Save stays disabled until the
                    // callback re-enables it. An all-zero plan leaves Save enabled, sets the first
                    // stepper to state 2, advances it, and shows the label_non_zero message.
                    if (isNonZero) {
                        api_call();
                        btn_Save.setEnabled(false);
                    } else {
                        btn_Save.setEnabled(true);
                        mSteppers[0].setState(2);
                        mSteppers[0].nextStep();
                        String nonZeroStr = getString(R.string.label_non_zero);
                        CheckConstraint.getbuilder(mContext, nonZeroStr);
                    }
                }
            }
        });
    }

    /**
     * Sends rates_update_list to the server and, when the reply has status code 1, replaces the
     * product's local rows with the same data. responseUI starts at status 0 with the
     * issue_received message and is switched to success only after the local write; whatever it
     * holds is shown through Utility.postExecuteResult once the progress dialog is dismissed.
     */
    private void api_call() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        String pdMessage = getString(R.string.updating);
        pd.setMessage(pdMessage);
        pd.show();
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0,
                getString(R.string.issue_received));
        // Creates the service with this media type string and calls the rate-update endpoint with
        // the whole list in one request.
        Call<UpdateGenralResponse> call =
                UserListService.createService(UserListInterface.class,
                        "application/x.cyrovia.v8+json").ProductRateUpdateServer(rates_update_list);
        // Retrofit delivers onResponse and onFailure on Android's main thread, which lets both
        // callbacks touch views and show dialogs directly.
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call,
                                   Response<UpdateGenralResponse> response) {
                // Save is re-enabled as soon as any response arrives, whether or not it succeeded.
                btn_Save.setEnabled(true);
                try {
                    if (response.isSuccessful()) {
                        UpdateGenralResponse updGenralResponse = response.body();
                        if (updGenralResponse != null) {
                            if (updGenralResponse.getStatus_code() == 1) {
                                Uri CONTENT_URI = DbContract.product_rate_Entry.CONTENT_URI;
                                // Every local write below targets all rows of this product by its
                                // local id, not by the server id that was sent.
                                String selection = "product_id = " + local_pid;
                                // A single-entry list is split further by frequency id; any other
                                // size takes the bulk replace in the outer else.
                                if (rates_update_list.size() == 1) {
                                    ProductRateInsertRequest rate =
                                            rates_update_list.get(0);
                                    // Frequency id 0 closes the current plan instead of replacing
                                    // it: every row of the product gets an end_date one day before
                                    // upd_date, so a start on day 10 of a month gives an end_date
                                    // on day 9.
                                    if (rate.getFrequency_id() == 0) {
                                        // update end_Date
                                        ContentValues values = new ContentValues();
                                        values.put("end_date",
                                                DateGeneral.get_prev_date_from_DateGeneral(upd_date).format_date_db());
                                        values.put("upd_timestamp",
                                                Utility.getCurrentDateTime());
                                        mContext.getContentResolver().update(CONTENT_URI,
                                                values,
                                                selection,
                                                null);
                                        responseUI.setStatus_code(1);
                                        responseUI.setMessage(getString(R.string.details_update_success));
                                    } else if (rate.getFrequency_id() == 51) {
                                        mContext.getContentResolver().delete(CONTENT_URI, selection, null);
                                        ContentValues u_values;
                                        u_values = new ContentValues();
                                        u_values.put("product_id",
                                                local_pid);
                                        u_values.put("addition_source",
                                                Utility.SERVER);
                                        u_values.put("frequency_id",
                                                rate.getFrequency_id());
                                        u_values.put("rate_amount",
                                                rate.getRate());
                                        u_values.put("product_bill_type_id",
                                                rate.getProduct_bill_type_id());
                                        u_values.put("start_date",
                                                upd_date.format_date_db());
                                        u_values.put("end_date",
                                                Utility.HIGH_DATE);
                                        mContext.getContentResolver().insert(CONTENT_URI, u_values);
                                        responseUI.setStatus_code(1);
                                        responseUI.setMessage(getString(R.string.details_update_success));
                                    } else {
                                        // Any other single entry goes through the same delete and
                                        // bulk insert as a longer list.
                                        mContext.getContentResolver().delete(CONTENT_URI, selection, null);
                                        ContentValues u_values;
                                        // One row per request, each sharing upd_date as start_date
                                        // and HIGH_DATE as end_date and marked with Utility.SERVER
                                        // as its addition_source.
                                        ContentValues[] valuesArray = new ContentValues[rates_update_list.size()];
                                        int i = 0;
                                        for (ProductRateInsertRequest r :
                                                rates_update_list) {
                                            u_values = new ContentValues();
                                            u_values.put("product_id",
                                                    local_pid);
                                            u_values.put("addition_source",
                                                    Utility.SERVER);
                                            u_values.put("frequency_id",
                                                    r.getFrequency_id());
                                            u_values.put("rate_amount",
                                                    r.getRate());
                                            u_values.put("product_bill_type_id",
                                                    r.getProduct_bill_type_id());
                                            u_values.put("start_date",
                                                    upd_date.format_date_db());
                                            u_values.put("end_date",
                                                    Utility.HIGH_DATE);
                                            valuesArray[i++] = u_values;
                                        }
                                        // Success is reported only when bulkInsert reports at
                                        // least one row; otherwise responseUI keeps status 0 and
                                        // the issue_received message while the product's earlier
                                        // rows are already deleted.
                                        if (mContext.getContentResolver().bulkInsert(CONTENT_URI,
                                                valuesArray) > 0) {
                                            responseUI.setStatus_code(1);
                                            responseUI.setMessage(getString(R.string.details_update_success));
                                        }
                                    }
                                } else {
                                    // Replaces the whole plan by deleting the product's rows and
                                    // inserting one per request, e.g. twelve rows with frequency
                                    // ids 39–50 for a month-wise plan.
                                    mContext.getContentResolver().delete(CONTENT_URI, selection, null);
                                    ContentValues u_values;
                                    ContentValues[] valuesArray = new ContentValues[rates_update_list.size()];
                                    int i = 0;
                                    for (ProductRateInsertRequest r :
                                            rates_update_list) {
                                        u_values = new ContentValues();
                                        u_values.put("product_id",
                                                local_pid);
                                        u_values.put("addition_source",
                                                Utility.SERVER);
                                        u_values.put("frequency_id",
                                                r.getFrequency_id());
                                        u_values.put("rate_amount",
                                                r.getRate());
                                        u_values.put("product_bill_type_id",
                                                r.getProduct_bill_type_id());
                                        u_values.put("start_date",
                                                upd_date.format_date_db());
                                        u_values.put("end_date",
                                                Utility.HIGH_DATE);
                                        valuesArray[i++] = u_values;
                                    }
                                    if (mContext.getContentResolver().bulkInsert(CONTENT_URI,
                                            valuesArray) > 0) {
                                        responseUI.setStatus_code(1);
                                        responseUI.setMessage(getString(R.string.details_update_success));
                                    }
                                }
                            } else {
                                // A status other than 1 shows the server's own message and leaves
                                // the local table as it was.
                                responseUI.setMessage(updGenralResponse.getMessage());
                            }
                        } else {
                            // A successful HTTP status with no body falls back to the server_issue
                            // message.
                            String message = mContext.getString(R.string.server_issue);
                            responseUI.setMessage(message);
                        }
                    } else {
                        // A status outside the 2xx range shows the HTTP reason text from the
                        // response.
                        responseUI.setMessage(response.message());
                    }
                } catch (ParseException e) {
                    // Formatting start_date or end_date failed; its message replaces the default,
                    // and any rows deleted before the failure stay deleted.
                    e.printStackTrace();
                    responseUI.setMessage(e.getMessage());
                }
                // Runs after every branch above, including the parse failure, so the dialog is
                // closed and the result shown on each of those paths.
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Nothing is written locally here. An IOException or Gson's JsonSyntaxException
                // shows the connect-to-internet message, any other throwable shows its own
                // message, and the result goes through CheckConstraint.getbuilder instead of
                // postExecuteResult.
                btn_Save.setEnabled(true);
                if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                    String message = mContext.getString(R.string.please_connect_to_internet);
                    CheckConstraint.getbuilder(mContext, message);
                } else {
                    String message = t.getMessage();
                    CheckConstraint.getbuilder(mContext, message);
                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }


    /**
     * DatePicker months count from zero, so month + 1 gives the month number DateGeneral is built
     * with elsewhere, e.g. a picked month 0 becomes month 1. The only lower bound this activity
     * supplies is the MIN_DATE_ARG passed in showDatePickerDialog.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        upd_date = new DateGeneral(year, month + 1, day);
        // Picking a date completes the first stepper and advances to the rates step.
        mSteppers[0].setState(2);
        mSteppers[0].nextStep();
        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens DatePickerFragment with min_date in database format under Utility.MIN_DATE_ARG; its
     * View parameter matches the signature Android needs for an XML onClick handler. If formatting
     * fails the argument is left out and the fragment is shown without it.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        try {
            args.putString(Utility.MIN_DATE_ARG, min_date.format_date_db());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newFragment.setArguments(args);
        newFragment.show(this.getSupportFragmentManager(), "datePicker");
    }


    /**
     * The up arrow finishes the activity directly instead of going through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the first entry to decide what its date means: frequency id 0 carries the last plan's
     * end date, any other id means the date is the current plan's start date and the list holds
     * its rates. Either way min_date becomes the next day, and upd_date is raised to it if
     * earlier. The list must not be empty, since get(0) throws on an empty list.
     */
    @Override
    public void onRateLoadFinished(List<ProductRateInsertRequest> rates) {
        ProductRateInsertRequest latestRate = rates.get(0);
        if (latestRate.getFrequency_id() == 0) {
            String endDate = latestRate.getDate();
            // With no end date stored the last-date row is hidden and min_date is replaced by a
            // new object holding a fixed early date.
            if (endDate.equals("")) {
                viewlastdate.setVisibility(View.GONE);
                min_date = new DateGeneral(2000, 01, 01);
            } else {
                endDate = latestRate.getDate();
                viewlastdate.setVisibility(View.VISIBLE);
                tvLastDateLabel.setText(R.string.label_last_end_date);
                try {
                    tvLastDateValue.setText(Utility.format_date_ui_from_db(endDate));
                    // Adding 1 day in last end date to set minimum valid start date
                    min_date.setFromDbDate(Utility.get_next_date_from_dbformat(endDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else { // when startDate has been fetched
            // Here the date is the current plan's start date, shown under the start-date label,
            // and min_date moves to the day after it so a new plan cannot start on or before that
            // day.
            String startDate = latestRate.getDate();
            viewlastdate.setVisibility(View.VISIBLE);
            tvLastDateLabel.setText(R.string.label_start_date);
            try {
                tvLastDateValue.setText(Utility.format_date_ui_from_db(startDate));
                // Adding 1 day in start date to set minimum valid start date
                min_date.setFromDbDate(Utility.get_next_date_from_dbformat(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Fills each stored rate of this product into its slot and checks the matching radio
            // button, which through first_radio_listener shows that group and sets its flags.
            // Frequency id 35, for example, fills etRateArray[34] and checks btnDay. Entries with
            // id 0 or another product_id are skipped, and the last matching entry decides the
            // selected group.
            for (ProductRateInsertRequest r : rates) {
                if (r.getFrequency_id() != 0){
                    if (r.getProduct_id() == local_pid) {
                        int freqId = r.getFrequency_id();
                        if (freqId == 51) {
                            et_fixed_rate.setText(Utility.fmt(r.getRate()));
                        } else {
                            etRateArray[freqId - 1].setText(Utility.fmt(r.getRate()));
                        }
                        if ((freqId >= 1) && (freqId < 32)) {
                            btnDate.setChecked(true);
                        } else if ((freqId >= 32) && (freqId < 39)) {
                            btnDay.setChecked(true);
                        } else if ((freqId >= 39) && (freqId < 51)) {
                            btnMonth.setChecked(true);
                        } else if (freqId == 51) {
                            btnFixed.setChecked(true);
                        }
                    }
                }
            }
        }
        // Keeps the shown start date no earlier than min_date; the assignment shares the object,
        // so upd_date and min_date refer to one DateGeneral from here on.
        if (min_date.greater(upd_date)) {
            upd_date = min_date;
            try {
                tvStartDate.setText(upd_date.format_date_ui());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the base context through LocaleHelper before the activity is created, so the
     * activity's resources come from the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * Layout click handler that finishes the rates step by setting the second stepper to state 2
     * and advancing to the save step.
     */
    public void settingRatesDone(View view) {
        mSteppers[1].setState(2);
        mSteppers[1].nextStep();
    }

    /**
     * Goes back from the rates step by resetting the save stepper to state 0 and stepping back
     * from the second item.
     */
    public void goToStepOne(View view) {
        mSteppers[2].setState(0);
        mSteppers[1].prevStep();
    }

    /**
     * Goes back from the save step, resetting the rates stepper to state 1, setting the first to
     * state 2, and stepping back from the third item.
     */
    public void goToStepTwo(View view) {
        mSteppers[1].setState(1);
        mSteppers[0].setState(2);
        mSteppers[2].prevStep();
    }

    /**
     * Only changes states: the save stepper gets state 1 and the two earlier ones state 2, without
     * calling nextStep or prevStep.
     */
    public void goToStepThree(View view) {
        mSteppers[2].setState(1);
        mSteppers[0].setState(2);
        mSteppers[1].setState(2);
    }

    /**
     * No items are added; returning true keeps the options menu enabled with nothing in it, while
     * the up arrow is still handled by onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
