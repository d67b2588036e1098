/*
 * Lets a user define a new product and its rates, then writes one product row and its rate rows
 * through the content resolver. onCreate wires the form and shows or hides sections by the stored
 * role and country code. Radio buttons choose which rate block (date, day, month or fixed) is
 * visible, and text watchers copy the first rate of each block into the rest of that block. For
 * non-channel product types the user picks child channels in UpdateBucketListActivity, whose
 * comma-separated result comes back in onActivityResult and fills the static channel lists.
 * Pressing save validates the input, inserts the product, uses its returned id for the rate rows,
 * then either opens the product detail screen or returns a result, while a cursor loader callback
 * builds a static item list of existing products marked by whether they were picked.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.collectionitempicker.CollectionPicker;
import com.cyrovia.cyrovia.collectionitempicker.Item;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddProductNewActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for onCreateLoader; onLoadFinished reads the columns by position, so reordering
     * this array changes which values it gets.
     */
    private static final String[] PRODUCTLIST_COLUMNS = new String[]{"server_pid", "product_name", "product_desc", "genre", "hd_sd", "pay_fta", "product_code"};
    /**
     * Bill type written to each rate row: 1 date-wise, 2 day-wise, 3 month-wise, 4 fixed rate, as
     * set by the frequency radio listener; onClick recomputes it from the filled rate fields and
     * the role before saving.
     */
    private int productBillTypeId = 2;
    /**
     * Comma-separated child channel ids returned by the channel picker, with whitespace removed;
     * null until a pick result arrives, empty after a cancelled pick. Saved as child_ids only when
     * the product type is not Channel.
     */
    private String channelIds;
    private CardView cardbucketView;
    private EditText et_del_Charge_month, et_product_code, et_hsn_code;
    private EditText et_tax_value;
    private LinearLayout ll_listOfchannel;
    private Spinner spgenrevalue, etgstvalue;
    /**
     * Server ids of the chosen channels, held statically and exposed by getAddedChannelList. It is
     * replaced on each accepted pick and cleared on back and after saving from the default source,
     * and keeps its contents between screens until one of these clears it.
     */
    public static List<String> channelListToSend = new ArrayList<>();
    /**
     * Items shown in the collection picker for the chosen channels, rebuilt in onActivityResult;
     * being static, it is cleared in the same places as channelListToSend.
     */
    private static final List<Item> itemListAdded = new ArrayList<>();
    /**
     * Built by onLoadFinished from the product cursor and exposed through getList; null until the
     * loader has delivered once.
     */
    private static List<Item> itemList;
    private CollectionPicker collectionitempicker;
    /**
     * Ties the picker launched from tv_openBucket to the matching branch in onActivityResult.
     */
    private static final int BucketRequestCode = 121;
    private TextView tv_openBucket;
    private CardView card_channel_type;

    /**
     * Returns the instance last built by onLoadFinished, so callers share it with this class.
     */
    public static List<Item> getList() {
        return itemList;
    }

    /**
     * Returns the live static list; an accepted pick replaces the instance, so a reference held
     * from earlier no longer follows later picks.
     */
    public static List<String> getAddedChannelList() {
        return channelListToSend;
    }

    /**
     * The toolbar up arrow goes through onBackPressed so the static channel lists are cleared just
     * as with the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Input fileld:-----------------------------------------------------------------------------------------------------//
    private final RadioGroup.OnCheckedChangeListener first_radio_listener = new RadioGroup.OnCheckedChangeListener() {

        // Shows only the rate block that matches the chosen frequency and records its bill type:
        // day-wise 2, date-wise 1, month-wise 3, fixed rate 4. The field default of 2 matches the
        // day-wise button that onCreate checks.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_day_wise) {
                viewRODate.setVisibility(View.GONE);
                viewROMonth.setVisibility(View.GONE);
                viewFixedRate.setVisibility(View.GONE);
                viewRODay.setVisibility(View.VISIBLE);
                productBillTypeId = 2;
            } else if (checkedId == R.id.rb_date_wise) {
                viewRODay.setVisibility(View.GONE);
                viewROMonth.setVisibility(View.GONE);
                viewFixedRate.setVisibility(View.GONE);
                viewRODate.setVisibility(View.VISIBLE);
                productBillTypeId = 1;
            } else if (checkedId == R.id.rb_month_wise) {
                viewRODate.setVisibility(View.GONE);
                viewRODay.setVisibility(View.GONE);
                viewFixedRate.setVisibility(View.GONE);
                viewROMonth.setVisibility(View.VISIBLE);
                productBillTypeId = 3;
            } else if (checkedId == R.id.rb_fixed_rate) {
                viewRODate.setVisibility(View.GONE);
                viewRODay.setVisibility(View.GONE);
                viewROMonth.setVisibility(View.GONE);
                viewFixedRate.setVisibility(View.VISIBLE);
                productBillTypeId = 4;
            }
        }
    };
    // Date wise:---------------------------------------------------------------------------------------------------------//
    private View viewRODate, viewRODay, viewROMonth, viewFixedRate;
    private final DateGeneral currentDate = new DateGeneral();
    /**
     * Fifty rate inputs filled in onCreate from ids rate_Date1 to rate_Date50, so index i holds
     * field number i + 1. Indices 0-30 form the date-wise block, 31-37 the day-wise block and
     * 38-49 the month-wise block, the same ranges onClick uses to set the bill type.
     */
    private final EditText[] et_rate_array = new EditText[50];
    /**
     * Parsed rates from the last save attempt, parallel to et_rate_array; -1 marks a field with no
     * rate, and on the general path only entries other than -1 become rate rows.
     */
    private final double[] arr_rate_value = new double[50];
    // -------------------------------------------------------------------------------------------------------------------//
    private EditText etproductname;
    private EditText rate_fix;
    private final Context mContext = this;
    /**
     * Read from the launching intent's extras; 0, which is also the fallback when reading fails,
     * makes a successful save open ProductDetailNewActivity, while any other value returns result
     * code 1 to the caller.
     */
    private int PROD_ADD_SOURCE = 0;
    private AppCompatButton btnsave;
    /**
     * Tax percentage saved in the gst column; set from the spinner on selection and read again in
     * onClick from the spinner or, outside "+91", from et_tax_value.
     */
    private double gst_value = 0;
    private String genre = "";
    /**
     * Stored as pay_fta; only the cable role sets it, to "FTA" or to "PAY" when the fixed rate is
     * above zero, so other roles save an empty string.
     */
    private String pay_ftp = "";
    private String hd_sd = "SD";
    /**
     * Position of the chosen product type in sp_productType (0 Channel, 1 Bouquet, 2 Package, 3
     * Base Pack), saved as is_bouquet; the default 2 matches the Package selection made in
     * onCreate.
     */
    private int isBucket = 2;
    /**
     * Must run after onCreate has filled et_rate_array, or these calls would reach null entries.
     */
    private void setTextWatchListener() {
        // Typing in the first field of a block copies the text into the rest of that block, so one
        // entry fills them all while later fields can still be edited one by one. Example:
        // entering 20 in field 1 sets fields 2 to 31 to 20. The target fields carry no watcher, so
        // these setText calls do not trigger further copying.
        et_rate_array[0].addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                {

                    et_rate_array[1].setText(s.toString());
                    et_rate_array[2].setText(s.toString());
                    et_rate_array[3].setText(s.toString());
                    et_rate_array[4].setText(s.toString());
                    et_rate_array[5].setText(s.toString());
                    et_rate_array[6].setText(s.toString());
                    et_rate_array[7].setText(s.toString());
                    et_rate_array[8].setText(s.toString());
                    et_rate_array[9].setText(s.toString());
                    et_rate_array[10].setText(s.toString());
                    et_rate_array[11].setText(s.toString());
                    et_rate_array[12].setText(s.toString());
                    et_rate_array[13].setText(s.toString());
                    et_rate_array[14].setText(s.toString());
                    et_rate_array[15].setText(s.toString());
                    et_rate_array[16].setText(s.toString());
                    et_rate_array[17].setText(s.toString());
                    et_rate_array[18].setText(s.toString());
                    et_rate_array[19].setText(s.toString());
                    et_rate_array[20].setText(s.toString());
                    et_rate_array[21].setText(s.toString());
                    et_rate_array[22].setText(s.toString());
                    et_rate_array[23].setText(s.toString());
                    et_rate_array[24].setText(s.toString());
                    et_rate_array[25].setText(s.toString());
                    et_rate_array[26].setText(s.toString());
                    et_rate_array[27].setText(s.toString());
                    et_rate_array[28].setText(s.toString());
                    et_rate_array[29].setText(s.toString());
                    et_rate_array[30].setText(s.toString());


                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Field 32 (index 31) leads the day-wise block and copies into fields 33 to 38.
        et_rate_array[31].addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                {

                    et_rate_array[32].setText(s.toString());
                    et_rate_array[33].setText(s.toString());
                    et_rate_array[34].setText(s.toString());
                    et_rate_array[35].setText(s.toString());
                    et_rate_array[36].setText(s.toString());
                    et_rate_array[37].setText(s.toString());

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Field 39 (index 38) leads the month-wise block and copies into fields 40 to 50.
        et_rate_array[38].addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                {

                    et_rate_array[39].setText(s.toString());
                    et_rate_array[40].setText(s.toString());
                    et_rate_array[41].setText(s.toString());
                    et_rate_array[42].setText(s.toString());
                    et_rate_array[43].setText(s.toString());
                    et_rate_array[44].setText(s.toString());
                    et_rate_array[45].setText(s.toString());
                    et_rate_array[46].setText(s.toString());
                    et_rate_array[47].setText(s.toString());
                    et_rate_array[48].setText(s.toString());
                    et_rate_array[49].setText(s.toString());

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Signed monthly amount saved as delivery_charge_in_cur: positive when the additional option
     * is checked, negative otherwise, and 0 when the text does not parse.
     */
    private float discountAdditionalCharge;

    /**
     * Keeps discountAdditionalCharge and the tv_des description in step with both the amount field
     * and the add/subtract choice; a change in either re-reads the other. Example: amount 50 with
     * the other option checked gives -50, and tv_des shows the absolute 50 with the subtracted
     * wording. The local field looked up here uses the same view id as the et_del_Charge_month
     * field.
     */
    private void setUpUiForAdditionalDiscount() {

        EditText et_del_Charge_month = findViewById(R.id.per_et_del_chrg_mnth);
        RadioButton rb_additional = findViewById(R.id.rb_additional);
        RadioGroup rgChargeOptions = findViewById(R.id.rg_charge_option);
        TextView tvdes = findViewById(R.id.tvdes);
        TextView tv_des = findViewById(R.id.tv_des);

        // Switching the option parses the current text again; an empty or unparsable amount falls
        // into the catch, resetting the charge to 0 and the wording to added.
        rgChargeOptions.setOnCheckedChangeListener((group, checkedId) -> {
            try {
                if (checkedId == rb_additional.getId()) {
                    discountAdditionalCharge = Float.parseFloat(et_del_Charge_month.getText().toString());
                    tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                } else {
                    discountAdditionalCharge = Float.parseFloat(et_del_Charge_month.getText().toString()) * -1;
                    tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.subtracted)));
                }
            } catch (Exception exception) {
                discountAdditionalCharge = 0.0F;
                tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
            }

        });

        // For these role codes the option and heading take the additional-charge wording; the same
        // five codes choose the fixed-rate layout in onCreate and the single fixed-rate row in
        // onClick.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            rb_additional.setText(R.string.additional_charge);
            tvdes.setText(R.string.additional_discount_charge_per_month);
        }

        // Initial description for a charge of 0 before any input.
        tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));

        // Each edit is parsed against the option checked at that moment; Float.parseFloat throws
        // NumberFormatException on an empty string, so clearing the field resets the charge to 0.
        et_del_Charge_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (rb_additional.isChecked()) {
                        discountAdditionalCharge = Float.parseFloat(s.toString());
                        tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                    } else {
                        discountAdditionalCharge = Float.parseFloat(s.toString()) * -1;
                        tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.subtracted)));
                    }

                } catch (NumberFormatException ex) {
                    discountAdditionalCharge = 0.0F;
                    tv_des.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper.onAttach before the activity uses it, so
        // resources are resolved from the context that helper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; the Date, DAY and MONTH labels
        // that follow only receive the currency symbol.
        setContentView(R.layout.activity_add_product_new);

        ((TextView) findViewById(R.id.iv_ruppee)).setText(Utility.getCurrencySymbol());
        TextView fcd_tv_edit_addedchannel = findViewById(R.id.fcd_tv_edit_addedchannel);
        TextView totalGstPercentage = findViewById(R.id.totalGstPercentage);
        collectionitempicker = findViewById(R.id.collection_item_picker);
        Spinner sp_productType = findViewById(R.id.sp_productType);
        ll_listOfchannel = findViewById(R.id.ll_listOfchannel);
        tv_openBucket = findViewById(R.id.tv_openBucket);
        cardbucketView = findViewById(R.id.card_bucketView);
        spgenrevalue = findViewById(R.id.sp_genre_value);
        RadioGroup rgHdSd = findViewById(R.id.rg_hd_sd);
        CardView card_gstView = findViewById(R.id.card_gstView);
        btnsave = findViewById(R.id.btn_save);
        etproductname = findViewById(R.id.et_product_name);
        et_product_code = findViewById(R.id.et_product_code);
        et_hsn_code = findViewById(R.id.et_hsn_code);
        etgstvalue = findViewById(R.id.et_gst_value);
        rate_fix = findViewById(R.id.rate_fix);
        View view_extra_deliveryRate = findViewById(R.id.view_extra_deliveryRate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        viewRODate = findViewById(R.id.ro_date_wise);
        viewRODay = findViewById(R.id.ro_day_wise);
        viewROMonth = findViewById(R.id.ro_month_wise);
        viewFixedRate = findViewById(R.id.ro_fixed_rate);
        et_del_Charge_month = findViewById(R.id.per_et_del_chrg_mnth);

        et_tax_value = findViewById(R.id.et_tax_value);
        RadioGroup rg_product_frequency = findViewById(R.id.rg_product_frequency);
        RelativeLayout rl_video = findViewById(R.id.rl_video);
        RadioButton rb_date_wise = findViewById(R.id.rb_date_wise);
        RadioButton rb_month_wise = findViewById(R.id.rb_month_wise);
        RadioButton rb_day_wise = findViewById(R.id.rb_day_wise);

        rl_video.setOnClickListener(view -> Utility.onYouTubeWithLanguage(this, "v65x0BlLKJ4", "v3xnO-FarLA"));
        CardView card_product_type = findViewById(R.id.card_product_type);
        card_channel_type = findViewById(R.id.card_channel_type);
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


        // The up arrow enabled here is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_add_product);
        }
        // Looks up rate_Date1 to rate_Date50 by name, so the layout must define all fifty ids; a
        // missing one resolves to 0, findViewById returns null and setFilters throws. Each field
        // gets a NumberInputFilter(18, 2).
        for (int i = 1; i < 51; i++) {
            int resID = getResources().getIdentifier("rate_Date" + i, "id", getPackageName());
            et_rate_array[i - 1] = findViewById(resID);
            et_rate_array[i - 1].setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        }
        // Tax percentages offered by the spinner; the code below selects by index, so inserting an
        // entry shifts which value index 4 picks.
        List<String> categories1 = new ArrayList<>();
        categories1.add("0");
        categories1.add("3");
        categories1.add("5");
        categories1.add("12");
        categories1.add("18");
        categories1.add("28");


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(this, R.layout.spinner_layout, categories1);

        // Drop down layout style - list view with radio button
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        etgstvalue.setAdapter(dataAdapter1);
        // Parses the chosen label into gst_value; every listed label is numeric, so the parse
        // branch handles each of them.
        etgstvalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                String label = parent.getItemAtPosition(position).toString();
                if (label.trim().equalsIgnoreCase("Select Total GST Percentage"))
                    gst_value = 0;
                else
                    gst_value = Double.parseDouble(parent.getItemAtPosition(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Index 4 is "18" in the list above, so cable and ISP roles start at 18 percent and all
        // other roles start at "0".
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
            etgstvalue.setSelection(4);
        } else {
            etgstvalue.setSelection(0);
        }

        // "Select Genre" at position 0 leaves genre empty; any other choice is stored as its label
        // text.
        List<String> categoriesGenre = new ArrayList<>();
        categoriesGenre.add("Select Genre");
        categoriesGenre.add("Business News");
        categoriesGenre.add("Comedy");
        categoriesGenre.add("Entertainment");
        categoriesGenre.add("Cooking");
        categoriesGenre.add("Music");
        categoriesGenre.add("News");
        categoriesGenre.add("Movies");
        categoriesGenre.add("Religious");
        categoriesGenre.add("Infotainment");
        categoriesGenre.add("Lifestyle");
        categoriesGenre.add("Kids");
        categoriesGenre.add("Shopping");
        categoriesGenre.add("Sports");


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapterGenre = new ArrayAdapter<>(this, R.layout.spinner_layout, categoriesGenre);

        // Drop down layout style - list view with radio button
        dataAdapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spgenrevalue.setAdapter(dataAdapterGenre);
        spgenrevalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                String label = parent.getItemAtPosition(position).toString();
                if (label.trim().equalsIgnoreCase("Select Genre"))
                    genre = "";
                else
                    genre = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                genre = "";
            }
        });
        // The edit label simply triggers the same click handler as tv_openBucket.
        fcd_tv_edit_addedchannel.setOnClickListener(view -> tv_openBucket.performClick());
        // Opens the channel picker with the current fixed rate text and a product id extra of 0;
        // its answer is handled under BucketRequestCode in onActivityResult.
        tv_openBucket.setOnClickListener(view -> {
            Intent intent = new Intent(this, UpdateBucketListActivity.class);
            intent.putExtra("enteredPrice", rate_fix.getText().toString().trim());
            intent.putExtra(Utility.PRODUCT_EXTRA_TAG, 0);
            startActivityForResult(intent, BucketRequestCode);
        });


        rg_product_frequency.setOnCheckedChangeListener(first_radio_listener);
        // Any checked id other than rb_hd, including -1 for a cleared group, stores "SD".
        rgHdSd.setOnCheckedChangeListener((rg, checkedId) -> {
            if (checkedId == R.id.rb_hd) hd_sd = "HD";
            else hd_sd = "SD";
        });
        // isBucket stores the position, so Channel must stay at 0 for the child_ids rule in
        // onClick to hold.
        List<String> product_type_list = new ArrayList<>();
        product_type_list.add("Channel");
        product_type_list.add("Bouquet");
        product_type_list.add("Package");
        product_type_list.add("Base Pack");

        ArrayAdapter<String> dataAdapterGstValue = new ArrayAdapter<>(this, R.layout.spinner_layout, product_type_list);
        dataAdapterGstValue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_productType.setAdapter(dataAdapterGstValue);


        // Package sits at position 2, matching the default value of isBucket.
        sp_productType.setSelection(2);

        // Channel shows the channel-type card and genre spinner and hides the picker card; the
        // other types do the reverse, and the position is kept in isBucket.
        sp_productType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                String label = parent.getItemAtPosition(position).toString();

                if (label.trim().equalsIgnoreCase("Channel")) {
                    cardbucketView.setVisibility(View.GONE);
                    card_channel_type.setVisibility(View.VISIBLE);
                    spgenrevalue.setVisibility(View.VISIBLE);
                } else {
                    cardbucketView.setVisibility(View.VISIBLE);
                    card_channel_type.setVisibility(View.GONE);
                    spgenrevalue.setVisibility(View.GONE);
                }
                isBucket = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Every role branch below also leaves this card hidden; only the product type listener
        // shows it again.
        cardbucketView.setVisibility(View.GONE);

        // Must come after the radio listener is attached above, so the day-wise choice goes
        // through that listener.
        rb_day_wise.setChecked(true);
        // Must run after the loop that fills et_rate_array.
        setTextWatchListener();
        setUpUiForAdditionalDiscount();

        btnsave.setOnClickListener(this);

        // A missing key reads as 0 from the Bundle, and any exception here also falls back to 0.
        try {
            if (getIntent().getExtras() != null)
                PROD_ADD_SOURCE = getIntent().getExtras().getInt(Utility.PRODUCT_ADD_SOURCE_TAG);
        } catch (Exception e) {
            PROD_ADD_SOURCE = 0;
        }

        // set display according to role:---------------------------------------------------------------------------------//
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            // For roles 5, 13, 14, 11 and 15 only the fixed-rate block shows and the frequency
            // buttons are hidden. Role 5 also gets the product type, channel type, genre and HSN
            // inputs; role 11 gets only the HSN input.
            etproductname.setHint(R.string.label_plan_name);
            viewRODate.setVisibility(View.GONE);
            viewRODay.setVisibility(View.GONE);
            viewROMonth.setVisibility(View.GONE);
            viewFixedRate.setVisibility(View.VISIBLE);
            rb_date_wise.setVisibility(View.GONE);
            rb_month_wise.setVisibility(View.GONE);
            rb_day_wise.setVisibility(View.GONE);
            view_extra_deliveryRate.setVisibility(View.GONE);
            card_gstView.setVisibility(View.VISIBLE);

            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                cardbucketView.setVisibility(View.GONE);
                spgenrevalue.setVisibility(View.VISIBLE);
                card_product_type.setVisibility(View.VISIBLE);
                card_channel_type.setVisibility(View.VISIBLE);
                et_hsn_code.setVisibility(View.VISIBLE);
            } else {
                cardbucketView.setVisibility(View.GONE);
                spgenrevalue.setVisibility(View.GONE);
                card_product_type.setVisibility(View.GONE);
                card_channel_type.setVisibility(View.GONE);
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
                    et_hsn_code.setVisibility(View.VISIBLE);
                } else {
                    et_hsn_code.setVisibility(View.GONE);
                }
            }

        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
            // Roles 6, 7, 8 and 16 hide GST and the product type inputs and set gst_value to 0;
            // role 16 shows only the fixed rate, while the others get the day and month choices
            // with the day-wise block visible.
            etproductname.setHint(R.string.product_name);
            viewRODate.setVisibility(View.GONE);
            viewROMonth.setVisibility(View.GONE);
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
                viewFixedRate.setVisibility(View.VISIBLE);
                rb_month_wise.setVisibility(View.GONE);
                rb_day_wise.setVisibility(View.GONE);
                view_extra_deliveryRate.setVisibility(View.GONE);
                viewRODay.setVisibility(View.GONE);
            } else {
                viewFixedRate.setVisibility(View.GONE);
                rb_month_wise.setVisibility(View.VISIBLE);
                rb_day_wise.setVisibility(View.VISIBLE);
                view_extra_deliveryRate.setVisibility(View.VISIBLE);
                viewRODay.setVisibility(View.VISIBLE);
            }
            rb_date_wise.setVisibility(View.GONE);
            card_gstView.setVisibility(View.GONE);
            gst_value = 0;
            cardbucketView.setVisibility(View.GONE);
            spgenrevalue.setVisibility(View.GONE);
            card_product_type.setVisibility(View.GONE);
            card_channel_type.setVisibility(View.GONE);

        } else {
            // All other roles get the date, day and month choices with GST hidden and gst_value 0;
            // the visible block stays the day-wise one set by the radio listener.
            rb_date_wise.setVisibility(View.VISIBLE);
            rb_month_wise.setVisibility(View.VISIBLE);
            rb_day_wise.setVisibility(View.VISIBLE);
            view_extra_deliveryRate.setVisibility(View.VISIBLE);
            card_gstView.setVisibility(View.GONE);
            gst_value = 0;
            cardbucketView.setVisibility(View.GONE);
            spgenrevalue.setVisibility(View.GONE);
            card_product_type.setVisibility(View.GONE);
            card_channel_type.setVisibility(View.GONE);
        }
        // Outside country code "+91" the spinner is replaced by a free-text tax field, and onClick
        // reads gst_value from that field instead.
        if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
            etgstvalue.setVisibility(View.GONE);
            et_tax_value.setVisibility(View.VISIBLE);
            totalGstPercentage.setText(getString(R.string.label_total_tax_percentage));
        }
    }

    /**
     * Only the bucket request is handled: RESULT_OK rebuilds the chosen channels from the "result"
     * string, RESULT_CANCELED clears channelIds and shows the add prompt again, and other result
     * codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BucketRequestCode) {
            if (resultCode == RESULT_OK) {

                // Both lists are cleared first so a new pick replaces, rather than adds to, the
                // previous one.
                channelListToSend.clear();
                itemListAdded.clear();
                channelIds = data.getStringExtra("result");
                tv_openBucket.setText(getString(R.string.clickToViewAddedChannels));
                // Strips all whitespace before splitting; for example "12, 15 ,7" becomes
                // "12,15,7" and then ["12", "15", "7"], while an empty result gives a single empty
                // id.
                channelIds = channelIds.replaceAll("\\s", "");
                channelListToSend = new ArrayList<>(Arrays.asList(channelIds.split(",")));
                for (int i = 0; i < channelListToSend.size(); i++) {
                    // Each id is looked up through CheckConstraint for the name the picker shows,
                    // and the item is added already selected.
                    String name = CheckConstraint.GetProductNameFromServerId(mContext, channelListToSend.get(i));
                    itemListAdded.add(new Item(channelListToSend.get(i), name, true));
                }
                tv_openBucket.setVisibility(View.GONE);
                ll_listOfchannel.setVisibility(View.VISIBLE);
                collectionitempicker.setItems(itemListAdded);
                collectionitempicker.drawItemView();

            }
            // Cancel keeps the list contents from any earlier pick but hides them and empties
            // channelIds, so no child ids are saved.
            if (resultCode == RESULT_CANCELED) {
                tv_openBucket.setText(getString(R.string.clickToAddChannels));
                channelIds = "";
                ll_listOfchannel.setVisibility(View.GONE);
                tv_openBucket.setVisibility(View.VISIBLE);

            }
        }
    }

    //Add New Product Block click----------------------------------------------------------------------------------------//
    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        if (v.equals(btnsave)) {
            String productName = etproductname.getText().toString().trim();
            String product_code = et_product_code.getText().toString().trim();
            String hsn_code = et_hsn_code.getText().toString().trim();

            // Nothing is saved unless CheckConstraint.checkProductName accepts the trimmed name.
            if (CheckConstraint.checkProductName(mContext, productName)) {

                boolean dateRateChecked = false, dayRateChecked = false, monthRateChecked = false;
                // Reads all fifty fields; each filled one sets the bill type of its block, so the
                // last filled block wins. Example: with fields 5 and 40 filled, dateRateChecked
                // and monthRateChecked are true and productBillTypeId ends at 3.
                for (int i = 1; i < 51; i++) {

                    arr_rate_value[i - 1] = Utility.getDoublefromEditTextProduct(et_rate_array[i - 1]);

                    // -1 stands for a field with no rate, here and in the rate insert below.
                    if (arr_rate_value[i - 1] != -1) {
                        if (i >= 1 && i <= 31) {
                            productBillTypeId = 1;
                            dateRateChecked = true;
                        } else if (i > 31 && i <= 38) {
                            productBillTypeId = 2;
                            dayRateChecked = true;
                        } else if (i > 38 && i <= 50) {
                            productBillTypeId = 3;
                            monthRateChecked = true;
                        }
                    }
                }
                boolean isFixedRate = false;
                // These roles always save as fixed rate, bill type 4, whatever the rate fields
                // hold.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
                    productBillTypeId = 4;
                    isFixedRate = true;
                }
                // The three block flags and the fixed-rate flag let
                // CheckConstraint.checkProductRate decide whether enough rates were given; saving
                // stops here if it returns false.
                if (CheckConstraint.checkProductRate(mContext, dateRateChecked, dayRateChecked, monthRateChecked, isFixedRate)) {
                    // Outside "+91" the tax comes from the text field, with empty meaning 0;
                    // otherwise the spinner's current label is parsed.
                    if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {

                        if (et_tax_value.getText().toString().trim().isEmpty())
                            gst_value = 0;
                        else
                            gst_value = Double.parseDouble(et_tax_value.getText().toString());
                    } else {
                        String label = etgstvalue.getSelectedItem().toString();
                        if (label.trim().equalsIgnoreCase("Select Total GST Percentage"))
                            gst_value = 0;
                        else
                            gst_value = Double.parseDouble(etgstvalue.getSelectedItem().toString());
                    }

                    // Fixed rate from rate_fix, 0 when empty; saved as channel_price and, for
                    // fixed-rate roles and role 16, as the rate amount.
                    Double rate_fixedUpdate = 0.0;

                    // Cable role: a fixed rate above 0 marks the product "PAY", an empty or zero
                    // rate leaves it "FTA".
                    if (SharedPreferencesManager.isRoleCable()) {
                         pay_ftp = "FTA";

                        if (!TextUtils.isEmpty(rate_fix.getText())) {
                             rate_fixedUpdate = Double.parseDouble(rate_fix.getText().toString());
                             if(rate_fixedUpdate>0)
                             pay_ftp = "PAY";
                        }
                    } else {
                        if (!TextUtils.isEmpty(rate_fix.getText()))
                            rate_fixedUpdate = Double.parseDouble(rate_fix.getText().toString());
                    }

                    ContentValues values = new ContentValues();
                    values.put("product_name", productName);
                    values.put("product_desc", "");
                    values.put("hsn_code", hsn_code);
                    values.put("create_timestamp", Utility.getCurrentDateTime());
                    values.put("upd_timestamp", Utility.getCurrentDateTime());
                    values.put("addition_source", Utility.LOCAL);
                    // Already signed by the add/subtract choice, so a discount is stored as a
                    // negative amount.
                    values.put("delivery_charge_in_cur", discountAdditionalCharge);
                    values.put("active_yn", 1);
                    values.put("status_date", Utility.LOW_DATE);
                    values.put("gst", gst_value);

                    // Child channel ids are saved for every type except Channel, position 0,
                    // when channels were picked. Otherwise an empty string is stored.
                    if (isBucket != 0 && channelIds != null)
                        values.put("child_ids", channelIds);
                    else values.put("child_ids", "");

                    values.put("genre", genre);
                    values.put("hd_sd", hd_sd);
                    values.put("pay_fta", pay_ftp);
                    // Product type position, 0 to 3, as kept by the product type spinner listener.
                    values.put("is_bouquet", isBucket);
                    values.put("channel_price", rate_fixedUpdate);
                    values.put("product_code", product_code);

                    //  insert in product table::-------------------------------------------------------------------------------//
                    Uri productReturnUri = getContentResolver().insert(DbContract.product_Entry.CONTENT_URI, values);

                    // Local id of the new row, parsed from the returned uri; every rate row built
                    // below refers to it.
                    int product_local_id_new = DbContract.product_Entry.getProductIDFromUri(productReturnUri);

                    List<ContentValues> ListRate = new ArrayList<>();
                    // Fixed-rate roles get a single rate row with frequency_id 51, bill type 4 and
                    // the fixed rate, valid from LOW_DATE to HIGH_DATE.
                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
                        ContentValues valueRate = new ContentValues();
                        valueRate.put("product_id", product_local_id_new);
                        valueRate.put("start_date", Utility.LOW_DATE);
                        valueRate.put("end_date", Utility.HIGH_DATE);
                        valueRate.put("create_timestamp", Utility.getCurrentDateTime());
                        valueRate.put("upd_timestamp", Utility.getCurrentDateTime());
                        valueRate.put("addition_source", Utility.LOCAL);
                        valueRate.put("frequency_id", 51);
                        valueRate.put("product_bill_type_id", productBillTypeId);
                        valueRate.put("rate_amount", rate_fixedUpdate);

                        ListRate.add(valueRate);
                    } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
                        productBillTypeId = 2;
                        int month = 32;
                        for (int j = 0; j < 7; j++) {
                            ContentValues valueRate = new ContentValues();
                            valueRate.put("product_id", product_local_id_new);
                            valueRate.put("start_date", Utility.LOW_DATE);
                            valueRate.put("end_date", Utility.HIGH_DATE);
                            valueRate.put("create_timestamp", Utility.getCurrentDateTime());
                            valueRate.put("upd_timestamp", Utility.getCurrentDateTime());
                            valueRate.put("addition_source", Utility.LOCAL);
                            valueRate.put("frequency_id", month);
                            valueRate.put("product_bill_type_id", productBillTypeId);
                            valueRate.put("rate_amount", rate_fixedUpdate);
                            month = month + 1;
                            ListRate.add(valueRate);
                        }
                    } else {
                        // Other roles get one row per filled field, with frequency_id equal to the
                        // field number (j + 1) and that field's rate; all rows share the single
                        // productBillTypeId chosen above. Example: field 3 filled with 12.5 gives
                        // frequency_id 3 and rate_amount 12.5.
                        for (int j = 0; j < arr_rate_value.length; j++) {
                            if (arr_rate_value[j] != -1) {
                                ContentValues valueRate = new ContentValues();
                                valueRate.put("product_id", product_local_id_new);
                                valueRate.put("start_date", Utility.LOW_DATE);
                                valueRate.put("end_date", Utility.HIGH_DATE);
                                valueRate.put("create_timestamp", Utility.getCurrentDateTime());
                                valueRate.put("upd_timestamp", Utility.getCurrentDateTime());
                                valueRate.put("addition_source", Utility.LOCAL);
                                valueRate.put("frequency_id", j + 1);
                                valueRate.put("product_bill_type_id", productBillTypeId);
                                valueRate.put("rate_amount", arr_rate_value[j]);

                                ListRate.add(valueRate);
                            }

                        }
                    }

                    // Rates are inserted in one bulk call after the product insert because they
                    // need its id; an empty list inserts no rows.
                    getContentResolver().bulkInsert(DbContract.product_rate_Entry.CONTENT_URI, ListRate.toArray(new ContentValues[ListRate.size()]));

                    // Default source: clears the static channel lists, calls Utility.productIndex,
                    // opens the new product's detail screen with its id and bill type, and closes
                    // this one.
                    if (PROD_ADD_SOURCE == 0) {
                        channelListToSend.clear();
                        itemListAdded.clear();
                        Utility.productIndex(this);
                        Intent intent = new Intent(AddProductNewActivity.this, ProductDetailNewActivity.class);
                        intent.putExtra(Utility.PRODUCT_EXTRA_TAG, product_local_id_new);
                        intent.putExtra("productAdded", true);
                        intent.putExtra("productBillTypeId", productBillTypeId);
                        startActivity(intent);
                        finish();
                    } else {
                        // Other sources return result code 1 with an empty intent; the static
                        // lists are not cleared on this path.
                        Intent intent = new Intent();
                        setResult(1, intent);
                        finish();
                    }

                    // Runs on both paths, since finish() only schedules closing and does not end
                    // this method.
                    Utility.addProduct = true;
                }
            }
        }
    }

    /**
     * The static lists outlive the activity, so leaving the screen clears them after the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (channelListToSend != null)
            channelListToSend.clear();
        if (itemListAdded != null)
            itemListAdded.clear();
    }

    /**
     * Sorting on the lower-cased name keeps the order independent of letter case.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {

        String SORT_BY = "LOWER(product_name) ASC";

        return new CursorLoader(this, DbContract.product_Entry.CONTENT_URI, PRODUCTLIST_COLUMNS, null, null, SORT_BY);
    }

    /**
     * Rebuilds itemList on every delivery; a null cursor leaves it empty rather than null.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        itemList = new ArrayList<>();
        if (data != null) {
            while (data.moveToNext()) {
                // Columns are read by position in PRODUCTLIST_COLUMNS: 0 server_pid, 1
                // product_name, 2 product_desc, 3 genre, 4 hd_sd, 5 pay_fta.
                int serverId = data.getInt(0);
                String productName = data.getString(1);
                String price = data.getString(2);
                String gen = data.getString(3);
                String HD = data.getString(4);
                String pay_or_fta = data.getString(5);
                // Takes product_desc from its fifth character on: "ABCD120" gives "120", exactly
                // four characters give an empty string and fewer give null. The result is shown in
                // the item label after the currency symbol.
                String productcode = price.length() >= 4 ? price.substring(4) : null;

                // An item is preselected when its server id, compared as a string, is among the
                // chosen channels.
                if (channelListToSend.contains(String.valueOf(serverId))) {
                    itemList.add(new Item(String.valueOf(serverId), productName + " (" + Utility.getCurrencySymbol() + productcode + ")", true, HD, pay_or_fta, gen));
                } else {
                    itemList.add(new Item(String.valueOf(serverId), productName + " (" + Utility.getCurrencySymbol() + productcode + ")", false, HD, pay_or_fta, gen));
                }
            }
        }
    }

    /**
     * No cursor is held by this class, so a reset has nothing to release.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {


    }

}
