/*
 * Creates a date picker dialog that opens on today's date. Its earliest day comes from the
 * Utility.MIN_DATE_ARG argument, and its optional latest day from the static maxDate that
 * getInstance sets. The minimum is parsed as yyyy-MM-dd in the Asia/Kolkata time zone. Picked
 * dates go to the listener given to setListener or, when none was set, to the hosting context cast
 * to DatePickerDialog.OnDateSetListener.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.cyrovia.cyrovia.model.DateGeneral;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener callback;
    /**
     * maxDate is static and shared. Each getInstance call returns a new instance and overwrites
     * maxDate, and the no-argument one clears it.
     */
    private static DateGeneral maxDate = null;

    public static synchronized DatePickerFragment getInstance() {
        maxDate = null;
        return new DatePickerFragment();
    }

    public static synchronized DatePickerFragment getInstance(DateGeneral maxdate) {
        maxDate =  maxdate;
        return new DatePickerFragment();
    }

    public void setListener(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance(Locale.US);
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePickerDialog takes.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat print_date_format;
        print_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        print_date_format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String minDate = null;

        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                minDate = bundle.getString(Utility.MIN_DATE_ARG);
            }
        } catch (Exception e) {
            // Fall back to the earliest possible date for min date
            minDate = Utility.LOW_DATE;
        }
        // The picker stays null when there is no min-date argument, when it fails to parse, or
        // when there is no activity.
        DatePickerDialog picker =  null;

        if (minDate != null) {
            Date date_min;
            try {
                date_min = print_date_format.parse(minDate);
                Calendar minDateCal = Calendar.getInstance(Locale.US);
                if (date_min != null) {
                    // If parse returns null, the minimum stays at the current moment.
                    minDateCal.setTime(date_min);
                }
                // Create a new instance of DatePickerDialog as of today

                if (getActivity() != null) {
                    if (callback == null) {
                        // Without setListener the context has to implement OnDateSetListener, or
                        // this cast throws ClassCastException.
                        picker = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getContext(), year, month, day);
                    } else {
                        picker = new DatePickerDialog(getActivity(), callback, year, month, day);
                    }
                    picker.getDatePicker().setMinDate(minDateCal.getTimeInMillis());
                    if (maxDate != null) {
                        // The minimum is parsed again into a DateGeneral so it can be compared
                        // with maxDate; the maximum is applied only when it is strictly later, so
                        // an equal or earlier maxDate leaves no upper limit.
                        DateGeneral minDateStr = DateGeneral.getDateFromDbDateTime(minDate);
                        if (maxDate.after(minDateStr)) {
                            picker.getDatePicker().setMaxDate(maxDate.getCal().getTimeInMillis());
                        }
                    }
                }

            } catch (ParseException e) {
                // A parse failure is only logged, and the method then returns null.
                Log.d("Exception", e.toString());

            }
        }
        return picker;
    }
}
