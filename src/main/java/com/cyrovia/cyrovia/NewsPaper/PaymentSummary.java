/*
 * Lets the user pick a from/to date range and, when the filter button is pressed, shows a payment
 * summary fragment for that range. Two DateGeneral fields hold the current bounds, and their
 * TextViews mirror them in UI format. showDatePickerDialog sets the is_from_date flag and a
 * minimum date before the picker opens. onDateSet uses that flag to decide which bound the picked
 * date updates, and it rejects any pick that would put the from date after the to date. The filter
 * click converts both bounds to database format in a Date_Send and hands it to a freshly created
 * display fragment.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Date_Send;

import java.text.ParseException;

public class PaymentSummary extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener{

    private TextView tv_from_date_value,tv_to_date_value;
    private DateGeneral from_date_value, to_date_value;
    /**
     * Holds the last range sent to the display fragment. It starts as an empty Date_Send and is
     * replaced on each filter click.
     */
    private Date_Send date_send = new Date_Send();
    /**
     * Set by showDatePickerDialog before the picker opens and read by onDateSet to choose which
     * bound to update; it starts true.
     */
    private boolean is_from_date = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_summary);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_payment_summary);
        //initialize
        from_date_value = new DateGeneral();
        to_date_value = new DateGeneral();

        tv_from_date_value = findViewById(R.id.rf_tv_from_date_value);
        tv_to_date_value = findViewById(R.id.rf_tv_to_date_value);
        try {
            // Both labels show the initial bounds at startup; a ParseException only leaves a label
            // unset and is logged.
            tv_from_date_value.setText(from_date_value.format_date_ui());
            tv_to_date_value.setText(to_date_value.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }
        Button btn_filter_reports = findViewById(R.id.fcd_bt_record_payment);
        // If formatting fails, date_send keeps its previous value (at first the empty instance),
        // and the fragment is still shown with it.
        btn_filter_reports.setOnClickListener(v -> {
            try {
                date_send = new Date_Send(from_date_value.format_date_db(),to_date_value.format_date_db());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            showFragment();
        });
    }

    private void showFragment() {
        try {
            // Any reflection or transaction failure is only logged, which leaves the previous
            // fragment in the frame.
            Fragment fragment = PaymentSummaryDisplayFragment.class.newInstance();
            Bundle arguments = new Bundle();
            // This key must match what PaymentSummaryDisplayFragment reads in onActivityCreated.
            arguments.putSerializable("EXTRA_DATE_SEND_TAG",date_send);
            fragment.setArguments(arguments);
            // replace swaps out any earlier result, so repeated filter clicks show a single
            // summary. commitAllowingStateLoss avoids an exception if the activity state was
            // already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            Log.d("Exception",e.toString());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(is_from_date){
            // DatePicker months are zero-based, so month+1 converts them: picking March gives
            // month 2 and stores 3.
            DateGeneral picked_from = new DateGeneral(year, month+1, day);
            //check to see whether from date is after to date or not
            if (picked_from.after(to_date_value)) {
                Toast.makeText(this, getString(R.string.invalidDateSelected),
                        Toast.LENGTH_LONG).show();
                return;
            }
            from_date_value = picked_from;
            try {
                tv_from_date_value.setText(from_date_value.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception",e.toString());
            }
        }
        else{
            //check to see whether from date is after to date or not
            if (from_date_value.after(new DateGeneral(year, month+1, day))) {
                Toast.makeText(this, getString(R.string.invalidDateSelected),
                        Toast.LENGTH_LONG).show();
            }
            else{
                to_date_value = new DateGeneral(year, month+1, day);
                try {
                    tv_to_date_value.setText(to_date_value.format_date_ui());
                } catch (ParseException e) {
                    Log.d("Exception",e.toString());
                }

            }
        }
    }
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = DatePickerFragment.getInstance(new DateGeneral());
        Bundle args = new Bundle();
        //According to the clicked listener, showDialog for different dates
        if (v.getId() == R.id.btn_from_date) {
            args.putString(Utility.MIN_DATE_ARG, Utility.LOW_DATE);
            this.is_from_date = true;
        }
        else if (v.getId() == R.id.btn_to_date) {
            this.is_from_date = false;
            // If nextDay formatting fails, the to picker gets no minimum, and the check in
            // onDateSet is then the only guard.
            try {
                //to date can start at the day after the from date
                args.putString(Utility.MIN_DATE_ARG,from_date_value.nextDay().format_date_db());
            } catch (ParseException e) {
                Log.d("Exception",e.toString());
            }
        }
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base){
        // The base context is replaced with the one LocaleHelper.onAttach returns before the
        // activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

}
