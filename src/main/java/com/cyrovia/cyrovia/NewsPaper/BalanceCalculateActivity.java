/*
 * Lets the user pick a billing date range for one customer and then shows a bill screen for that
 * range inside a frame. onCreate fills customer summary rows from a CalculateBalanceTransfer extra
 * and starts a CursorLoader for the customer's last bill date and bill frequency. onLoadFinished
 * derives the default from and to dates and a period spinner from that frequency, and spinner and
 * date-view callbacks keep fromDate, toDate and period in step. The record button passes the range
 * to showFragment, which picks a bill fragment by role and hands it the enable/disable callback.
 * For a newly added customer the date row is hidden and the button is pressed automatically once
 * the customer has a server id.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.Adapter.SpinnerAdapter;
import com.cyrovia.cyrovia.Interfaces.BtnRecordDisableEnabled;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.CableBillNewFragment;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterBillDisplayFragment;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.model.CalculateBalanceTransfer;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.DateView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the DatePickerDialog listener that sets upd_date and as the callback for the single
 * customer query started with loader id 0.
 */
public class BalanceCalculateActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, LoaderManager.LoaderCallbacks<Cursor> {
    private final Context mContext = this;
    /**
     * Start and end of the billing range; both stay null until onLoadFinished runs, and the record
     * button does nothing while either is null.
     */
    private DateGeneral fromDate;
    private DateGeneral toDate;
    /**
     * Starts as the last date of the current month and is replaced by the date derived from the
     * last bill date when that one is later; onDateSet overwrites it.
     */
    private DateGeneral upd_date;
    private FragmentManager fragmentManager;
    private FrameLayout frame;
    private int local_cid;
    private Button btn_get_record;
    /**
     * Read from the customer row. 0 means calendar months that end on a month's last day, a
     * positive value is a cycle length in days, and a negative value is a cycle of that many
     * months, using its absolute value.
     */
    private int billFrequency = 0;
    /**
     * One-shot guard so only the first non-empty cursor sets up the dates and the spinner; without
     * it a later loader delivery would reset the range the user chose.
     */
    private boolean isLoad = true;
    private Spinner spn_period;
    /**
     * Passed to the bill fragment as a Parcelable argument so the fragment can toggle this
     * activity's record button.
     */
    private final BtnRecordDisableEnabled btnRecordDisableEnabled = new BtnRecordDisableEnabled() {
        @Override
        public void enable() {
            btn_get_record.setEnabled(true);
        }

        @Override
        public void disable() {
            btn_get_record.setEnabled(false);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }
    };
    /**
     * Number of billing cycles in the range, 1 to 12, taken as the spinner position plus one.
     */
    private int period = 1;
    private DateView dv_from_date;
    private DateView dv_to_date;
    private LinearLayout llSetDate;
    private boolean isNewCustomer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_calculate);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        spn_period = findViewById(R.id.spn_period);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        upd_date = new DateGeneral();
        try {
            upd_date = DateGeneral.get_last_date_of_month_DateGeneral();

        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        final DateGeneral today_date = new DateGeneral();

        // Carries the customer id, name, last bill date and amount, and current balance; without
        // it the screen stays empty and no loader starts.
        final CalculateBalanceTransfer cbt =
                getIntent().getExtras() != null ? (CalculateBalanceTransfer)
                        getIntent().getExtras().getSerializable(Utility.CALCULATE_BALANCE_TAG) : null;
        if (getIntent().getExtras() != null) {
            isNewCustomer = getIntent().getExtras().getBoolean("is_new_customer", false);
            if (isNewCustomer) {
                getSupportActionBar().setTitle(getString(R.string.billPreview));
            } else {
                getSupportActionBar().setTitle(R.string.calculate_balance);
            }
        }

        if (cbt != null) {
            local_cid = cbt.getCid();
            View bca_customer_name = findViewById(R.id.bca_customer_name);
            View bca_last_bill_date = findViewById(R.id.bca_last_bill_date);
            View bca_last_bill_amount = findViewById(R.id.bca_last_bill_amount);
            View bca_current_balance = findViewById(R.id.bca_current_balance);
            dv_from_date = findViewById(R.id.dv_from_date);
            dv_to_date = findViewById(R.id.dv_to_date);
            llSetDate = findViewById(R.id.ll_set_date);

            RelativeLayout rlVideo = findViewById(R.id.rl_video);
            rlVideo.setOnClickListener(v -> Utility.onYouTubeWithLanguage(this, "--_2zTQ6U0s", "OzCz8i_Z1B4"));

            // Agents whose KEY_CHANGE_BILLING_DATES preference is set cannot edit either date or
            // the period.
            if (SharedPreferencesManager.isRoleAgent() && SharedPreferencesManager.getSharedBoolean(this,
                    SharedPreferencesManager.KEY_CHANGE_BILLING_DATES)) {
                dv_from_date.setEnable(false);
                dv_to_date.setEnable(false);
                spn_period.setEnabled(false);
                spn_period.setClickable(false);
            }

            TextView tv_label = bca_customer_name.findViewById(R.id.item_label);
            TextView tv_value = bca_customer_name.findViewById(R.id.item_value);
            tv_label.setText(R.string.customer_name);
            tv_value.setText(cbt.getCust_name());

            tv_label = bca_last_bill_date.findViewById(R.id.item_label);
            tv_value = bca_last_bill_date.findViewById(R.id.item_value);
            tv_label.setText(R.string.last_bill_date);
            String bill_date_db = cbt.getLast_bill_date();

            try {
                // today_date is reset from the stored last bill date; a ParseException leaves it
                // at its initial value and also skips filling the last-bill-date value.
                today_date.set_next_date_from_dbformat(bill_date_db);
                tv_value.setText(Utility.format_date_ui_from_db(cbt.getLast_bill_date()));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            tv_label = bca_last_bill_amount.findViewById(R.id.item_label);
            tv_value = bca_last_bill_amount.findViewById(R.id.item_value);
            tv_label.setText(R.string.last_bill_amount);
            tv_value.setText(Utility.format_amount_in_cur(cbt.getLast_bill_amount()));

            tv_label = bca_current_balance.findViewById(R.id.item_label);
            tv_value = bca_current_balance.findViewById(R.id.item_value);
            tv_label.setText(R.string.current_balance);

            tv_value.setText(Utility.format_amount_in_cur(cbt.getCurrent_balnce()));

            // Keeps whichever of the two dates is later in upd_date.
            if (today_date.greater(upd_date))
                upd_date = today_date;

            frame = findViewById(R.id.frame);
            btn_get_record = findViewById(R.id.fcd_bt_record_payment);
            // Clicks before the loader has filled both dates are ignored; the button stays
            // disabled until showFragment enables it again.
            btn_get_record.setOnClickListener(view -> {
                if (fromDate == null || toDate == null)
                    return;
                btnRecordDisableEnabled.disable();
                frame.setVisibility(View.VISIBLE);
                showFragment();
            });

            // Only cable, ISP and rent roles use the period spinner, and tapping the to-date opens
            // it unless the user is an agent with KEY_CHANGE_BILLING_DATES set; other roles hide
            // the spinner.
            if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()
                    || SharedPreferencesManager.isRoleRent()) {
                dv_to_date.setOnClickListener(view -> {
                    boolean sendReciptAfterBillTransaction = SharedPreferencesManager.
                            getSharedBoolean(BalanceCalculateActivity.this,
                                    SharedPreferencesManager.KEY_CHANGE_BILLING_DATES);
                    if (SharedPreferencesManager.isRoleAgent()) {
                        if (!sendReciptAfterBillTransaction) {
                            spn_period.performClick();
                        }
                    } else {
                        spn_period.performClick();
                    }
                });
            } else {
                spn_period.setVisibility(View.GONE);
            }
            // Loader id 0 queries this customer's row, and the results arrive in onLoadFinished.
            getSupportLoaderManager().initLoader(0, null, this);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            MyApplication.sendLog("Back Button In Generate Bill");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // fragmentManager is assigned in the new-customer path of showFragment; when it holds
        // back-stack entries, back closes the bill fragment and hides the frame instead of
        // leaving.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            invalidateOptionsMenu();
            frame.setVisibility(View.GONE);
            fragmentManager.popBackStackImmediate();
        } else {
            if (frame != null)
                frame.setVisibility(View.GONE);

            // A new customer is sent to CustomerDetailNewActivity with its local id instead of
            // returning to the previous screen.
            if (isNewCustomer) {
                Intent intent = new Intent(this, CustomerDetailNewActivity.class);
                intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, local_cid);
                startActivity(intent);
                finish();
            } else {
                if (Utility.BILL_GENERATE) {
                    finish();
                } else {
                    super.onBackPressed();
                }
            }

        }
        // BILL_GENERATE is cleared on every back press, whichever branch ran.
        Utility.BILL_GENERATE = false;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        // DatePicker months start at 0, so one is added before building the DateGeneral.
        upd_date = new DateGeneral(i, i1 + 1, i2);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void showDatePickerDialog(View v) {
    }

    /**
     * Builds the bill request from the current range and opens the matching bill fragment in the
     * frame.
     */
    private void showFragment() {
        CustomerLocalServer cls = new CustomerLocalServer();
        // Maps the local customer id to its server id, and the bill transfer carries the server
        // id.
        int current_cid = cls.IDLocaltoServer(mContext).get(local_cid);
        String sync_not_done = mContext.getString(R.string.sync_not_done);

        Class<? extends Fragment> fragment_class = null;
        Fragment fragment = null;
        BillDisplayTransfer bdt = new BillDisplayTransfer();

        // New customers skip the CheckConstraint.checkNotzero test on the server id; the other
        // path proceeds only when that test passes, with sync_not_done as its message.
        if (isNewCustomer) {
            try {
                // Only cable, ISP and rent roles send the period count, while other roles send an
                // empty string in that slot. A ParseException leaves bdt as the empty transfer
                // created above.
                if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleRent()) {
                    bdt = new BillDisplayTransfer(0, toDate.format_date_db(),
                            fromDate.format_date_db(), current_cid, false,
                            0.0, 0.0, 0.0, period);
                } else
                    bdt = new BillDisplayTransfer(0, toDate.format_date_db(),
                            fromDate.format_date_db(), current_cid, false,
                            0.0, 0.0, 0.0, "");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            // A role or parent role of 6, 7, 8 or 16 gets the water bill fragment. Cable, ISP,
            // rent, coaching and gym roles get CableBillNewFragment, and all others get
            // BillDisplayFragment.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("6")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("16")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("8")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("6")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("16")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8"))
                fragment_class = WaterBillDisplayFragment.class;
            else if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()
                    || SharedPreferencesManager.isRoleRent() || SharedPreferencesManager.isRoleCoaching()
                    || SharedPreferencesManager.isRoleGym())
                fragment_class = CableBillNewFragment.class;
            else
                fragment_class = BillDisplayFragment.class;

            try {
                fragment = fragment_class.newInstance();
                Bundle args = new Bundle();
                args.putSerializable(Utility.BILL_DISPLAY_TAG, bdt);
                // called_from tells the fragment it was opened while adding a customer.
                args.putSerializable("called_from", CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER);
                args.putParcelable(Utility.INTERFACE, btnRecordDisableEnabled);

                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(args);

                // Replaces any earlier fragment in the frame and adds it to the back stack so back
                // removes it; commitAllowingStateLoss lets the commit go through even after
                // instance state has been saved, as can happen when the sync callback triggers it.
                fragmentManager.beginTransaction().addToBackStack("Tag").replace(R.id.frame, fragment, "2").commitAllowingStateLoss();
                // The record button is enabled again whether the transaction succeeded or threw.
                btnRecordDisableEnabled.enable();


            } catch (Exception e) {
                Log.d("Exception", e.toString());
                btnRecordDisableEnabled.enable();
            }
        } else if (CheckConstraint.checkNotzero(mContext, current_cid, sync_not_done)) {

            try {
                if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleRent()) {
                    bdt = new BillDisplayTransfer(0, toDate.format_date_db(),
                            fromDate.format_date_db(), current_cid, false,
                            0.0, 0.0, 0.0, period);
                } else
                    bdt = new BillDisplayTransfer(0, toDate.format_date_db(),
                            fromDate.format_date_db(), current_cid, false,
                            0.0, 0.0, 0.0, "");
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            if (SharedPreferencesManager.getRole().equalsIgnoreCase("6")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("8")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("16")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("6")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("16")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8"))
                fragment_class = WaterBillDisplayFragment.class;
            else if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()
                    || SharedPreferencesManager.isRoleRent() || SharedPreferencesManager.isRoleCoaching()
                    || SharedPreferencesManager.isRoleGym())
                fragment_class = CableBillNewFragment.class;
            else
                fragment_class = BillDisplayFragment.class;


            try {
                fragment = fragment_class.newInstance();
                Bundle args = new Bundle();
                args.putSerializable(Utility.BILL_DISPLAY_TAG, bdt);
                // Same setup as the new-customer path, but marked as a normal bill generation and
                // using a local FragmentManager rather than the field.
                args.putSerializable("called_from", CableBillNewFragment.CALLED_FROM.GENERATE_BILL);
                args.putParcelable(Utility.INTERFACE, btnRecordDisableEnabled);

                FragmentManager supportFragmentManager = getSupportFragmentManager();
                fragment.setArguments(args);

                supportFragmentManager.beginTransaction().addToBackStack("Tag").replace(R.id.frame, fragment, "2").commitAllowingStateLoss();
                btnRecordDisableEnabled.enable();


            } catch (Exception e) {
                Log.d("Exception", e.toString());
                btnRecordDisableEnabled.enable();
            }

        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        // Selects last_bill_date and bill_frequency, in that order, for the row whose _id is
        // local_cid; onLoadFinished reads them by index 0 and 1.
        return new CursorLoader(this,  // Parent activity context
                DbContract.customer_Entry.CONTENT_URI,   // Table to query
                new String[]{"last_bill_date",
                        "bill_frequency",}, // Projection to return
                "_id = " + local_cid,            // Only the current customer
                null,         // No selection arguments
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0 && isLoad) {
            isLoad = false;
            cursor.moveToFirst();

            String lbill_date = cursor.getString(0);
            DateGeneral last_bill_date = DateGeneral.getDateFromDbDateTime(lbill_date);
            billFrequency = cursor.getInt(1);
            // The range starts on the day after the last bill.
            fromDate = last_bill_date.nextDay();
            dv_to_date.setMinDate(fromDate);

            List<String> spn_period_days = new ArrayList<>();
            if (billFrequency == 0) {
                // For frequency 0 the range ends on the last day of fromDate's month, and the
                // spinner offers 1 to 12 months.
                toDate = fromDate.setLastDayOfMonth();
                int i = 1;
                while (i < 13) {
                    String day = i + " " + getString(R.string.month);
                    spn_period_days.add(day);
                    i++;
                }
            } else if (billFrequency > 0) {
                // For a positive frequency the range covers exactly billFrequency days: 30
                // starting on 1 March ends on 30 March through addDays(29). The spinner then lists
                // 30, 60 … 360 days.
                toDate = fromDate.addDays(billFrequency - 1);
                int i = 1;
                while (i < 13) {
                    int days = billFrequency * i;
                    String day = days + " " + getString(R.string.days_label);
                    spn_period_days.add(day);
                    i++;
                }
            } else {
                // For a negative frequency the range spans the absolute number of months; for
                // example, -3 lists 3, 6 … 36 months.
                toDate = fromDate.addMonths(Math.abs(billFrequency), true);
                int i = 1;
                while (i < 13) {
                    int days = Math.abs(billFrequency) * i;
                    String day = days + " " + getString(R.string.month);
                    spn_period_days.add(day);
                    i++;
                }
            }

            dv_from_date.setDate(fromDate);
            dv_to_date.setDate(toDate);

            SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_layout, spn_period_days);
            spn_period.setAdapter(adapter);

            spn_period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    MyApplication.sendLog("Period Change In Bill Generate");
                    // Recomputes toDate for period cycles from fromDate with the same three
                    // frequency rules. For example, with frequency 7 the third entry gives period
                    // 3, so toDate is fromDate plus 20 days.
                    period = i + 1;
                    if (billFrequency > 0)
                        toDate = fromDate.addDays((billFrequency * period) - 1);
                    else if (billFrequency == 0)
                        toDate = fromDate.addMonths(period).setLastDayOfLastMonth();
                    else
                        toDate = fromDate.addMonths(Math.abs(billFrequency * period), true);
                    dv_to_date.setDate(toDate);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A new from-date moves the to-date's minimum and, for cable, ISP and rent roles,
            // recomputes toDate for the current period; the lambda parameter shadows the field,
            // hence the use of this.
            dv_from_date.setCallback(fromDate -> {
                this.fromDate = fromDate;
                dv_to_date.setMinDate(this.fromDate);
                if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleRent()) {
                    if (billFrequency > 0)
                        toDate = this.fromDate.addDays((billFrequency * period) - 1);
                    else if (billFrequency == 0)
                        toDate = this.fromDate.addMonths(period).setLastDayOfLastMonth();
                    else
                        toDate = this.fromDate.addMonths(Math.abs(billFrequency * period), true);
                    dv_to_date.setDate(toDate);
                }
            });

            // A date picked in the to-date view is taken as is, without changing period.
            dv_to_date.setCallback(toDate -> this.toDate = toDate);

            // New customers skip manual date selection. The button is clicked at once if a server
            // id exists, or else after a true SYNC_COMPLETE event, which is then removed so it
            // does not fire again.
            if (isNewCustomer) {
                llSetDate.setVisibility(View.GONE);
                if (Utility.getServerIdCus(local_cid) != 0) {
                    btn_get_record.performClick();
                } else {
                    Utility.showProgressDialog(this, R.string.getting_it_from_server);
                    LiveBus.Companion.getInstance().getSingleLiveEvent("SYNC_COMPLETE",
                            Boolean.class).observe(this, it -> {
                        if (it) {
                            runOnUiThread(() -> btn_get_record.performClick());
                            LiveBus.Companion.getInstance().removeEventByTag("SYNC_COMPLETE");
                        }
                    });
                }
            } else {
                llSetDate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request 101, a denied first permission with no rationale to show means the user has
        // blocked further prompts, so the app's system settings page is opened instead.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[0])) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
