/*
 * Lets the user pick a from date and a to date, then shows a payment summary for that range in a
 * child fragment placed in R.id.frame. onCreateView sets up both dates, reading "type" and "id"
 * from the host activity's intent. It then clicks the get-data button itself, so a summary appears
 * without a tap. The date buttons open a picker through onClick, which records in is_from_date
 * which field the answer belongs to, and onDateSet checks and stores the picked date. showFragment
 * and onUpdateDate both rebuild the display fragment, passing the range through the shared
 * date_send field together with the agent, area and filter values.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.PaymentSummaryDisplayFragment;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Date_Send;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.text.ParseException;

public class PaymentSummaryFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private DateGeneral from_date_value;
    private DateGeneral to_date_value;
    /**
     * Set by onClick before each picker opens and read by onDateSet to choose which date to
     * update; starts as true.
     */
    private boolean is_from_date = true;
    private TextView tv_from_date_value;
    private TextView tv_to_date_value;
    private Button btn_get_data;
    /**
     * Holds the range handed to the display fragment; the button click and onUpdateDate overwrite
     * it, and so does showFragment whenever it gets both dates.
     */
    private Date_Send date_send = new Date_Send();
    /**
     * Taken from the intent extra "id", which reads as 0 when absent, and passed to the display
     * fragment on each load started by the button.
     */
    private int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_payment_summary, container, false);

        from_date_value = new DateGeneral();
        to_date_value = new DateGeneral();

        tv_from_date_value = rootView.findViewById(R.id.rf_tv_from_date_value);
        Button btn_from_date = rootView.findViewById(R.id.btn_from_date);
        tv_to_date_value = rootView.findViewById(R.id.rf_tv_to_date_value);
        Button btn_to_date = rootView.findViewById(R.id.btn_to_date);

        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            int type = getActivity().getIntent().getIntExtra("type", 0);
            id = getActivity().getIntent().getIntExtra("id", 0);
            // For a monthly collection summary the range starts at the value from
            // setFirstDayOfMonth; other types keep the freshly constructed from date.
            if (type == Utility.SUMMARY_TYPE_MONTHLY_COLLECTION) {
                from_date_value = new DateGeneral().setFirstDayOfMonth();
            }
        }

        try {
            tv_from_date_value.setText(from_date_value.format_date_ui());
            tv_to_date_value.setText(to_date_value.format_date_ui());

        } catch (ParseException pe) {
            Log.d("Exception" , pe.toString());
        }


        btn_get_data = rootView.findViewById(R.id.fcd_bt_record_payment);
        // showFragment takes the upper date before the lower one, so to_date fills the um_date
        // slot and from_date fills the lm_date slot.
        btn_get_data.setOnClickListener(view -> {
            try {
                date_send = new Date_Send(from_date_value.format_date_db(), to_date_value.format_date_db());
                showFragment(0,false ,false ,id ,"",
                        to_date_value.format_date_db(),
                        from_date_value.format_date_db(), -1, "");
            } catch (ParseException e) {
                Log.d("Exception" , e.toString());
            }
        });

        // The callback clicks the button in code, so the first summary loads with the initial
        // range as soon as the callback runs.
        getAvailableActivity(activity -> btn_get_data.performClick());


        btn_from_date.setOnClickListener(this);
        btn_to_date.setOnClickListener(this);


        return rootView;
    }

    public void showFragment(int agentId, boolean isUser, boolean isSupervisior, int id, String area, String um_date, String lm_date, int filterModeId, String filterDataShown) {
        try {
            Fragment fragment;
            try {
                fragment = PaymentSummaryDisplayFragment.class.newInstance();
                // date_send is replaced only when both dates are non-null; otherwise the last
                // stored range is passed on. Date_Send takes the lower date first.
                if (lm_date != null && um_date != null) {
                    date_send = new Date_Send(lm_date, um_date);
                }
                Bundle args = new Bundle();
                args.putSerializable("EXTRA_DATE_SEND_TAG", date_send);
                args.putInt("AgentId", agentId);
                args.putBoolean("isUser", isUser);
                args.putBoolean("isSupervisor", isSupervisior);
                args.putInt("id", id);
                args.putString("area", area);
                args.putInt("filterModeId", filterModeId);
                args.putString("filterDataShown", filterDataShown);
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the replace go through even after the fragment's
                // state is saved, but then the change may not survive a state restore; each call
                // replaces whatever summary the frame held.
                getChildFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                Log.d("Exception" , e.toString());
            }
        } catch (Exception e) {
            Log.d("Exception" , e.toString());
        }

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        if (is_from_date) {
            // DatePicker months run from 0 to 11, so month + 1 turns a March pick (2) into 3.
            DateGeneral date_selected = new DateGeneral(year, month + 1, day);
            // A from date after the to date is rejected, and the previous from date stays in place.
            if (date_selected.after(to_date_value)) {
                Toast.makeText(getActivity(), getString(R.string.invalidDateSelected),
                        Toast.LENGTH_LONG).show();
                return;
            }
            from_date_value = date_selected;
            try {
                tv_from_date_value.setText(from_date_value.format_date_ui());
            } catch (ParseException pe) {
                Log.d("Exception" , pe.toString());
            }
        } else {

            DateGeneral date_selected = new DateGeneral(year, month + 1, day);
            // This mirrors the from-date check: a to date earlier than the from date is rejected,
            // and the old to date is kept.
            if (from_date_value.after(date_selected)) {
                Toast.makeText(getActivity(), getString(R.string.invalidDateSelected),
                        Toast.LENGTH_LONG).show();
                return;
            }


            to_date_value = date_selected;
            try {
                tv_to_date_value.setText(to_date_value.format_date_ui());
            } catch (ParseException pe) {
                Log.d("Exception" , pe.toString());
            }
        }
    }

    @Override
    public void onClick (View view){

        DatePickerFragment mDatePickerFragment = DatePickerFragment.getInstance(new DateGeneral());

        Bundle args = new Bundle();

        // The from picker gets LOW_DATE as its lower bound, while the to picker's bound is the day
        // after the current from date; a from date on the 10th lets the to picker start at the
        // 11th.
        if (view.getId() == R.id.btn_from_date) {
            args.putString(Utility.MIN_DATE_ARG, Utility.LOW_DATE);
            this.is_from_date = true;
        } else if (view.getId() == R.id.btn_to_date) {
            this.is_from_date = false;
            try {
                args.putString(Utility.MIN_DATE_ARG, from_date_value.nextDay().format_date_db());
            } catch (ParseException pe) {
                // On failure args gets no MIN_DATE_ARG, and the to picker opens without it.
                Log.d("Exception" , pe.toString());
            }
        }

        mDatePickerFragment.setListener(this);
        mDatePickerFragment.setArguments(args);
        // SHOW THE DATE PICKER DIALOG
        mDatePickerFragment.show(getChildFragmentManager(), "datePicker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home action closes the whole host activity, not only this fragment.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onUpdateDate(String lm_date, String um_date, int agentId,
                             int id, String farea, int filterModeId, String filterDataShown) {
        // lm_date is the lower bound and um_date the upper one; showFragment takes them in the
        // reverse order, which is why the arguments below are swapped.
        PaymentSummaryFragment.this.date_send = new Date_Send(lm_date, um_date);
        PaymentSummaryFragment.this.showFragment(agentId, false,
                false, id, farea, um_date, lm_date, filterModeId, filterDataShown);
    }
}
