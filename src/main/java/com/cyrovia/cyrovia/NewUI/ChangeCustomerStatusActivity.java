/*
 * Shows a month calendar for one customer or, when the "called_from" extra is true, one product.
 * It marks that item's holidays fetched from the server and lets the user pick a single day or a
 * range. From that selection it sends either a holiday add/remove or an active/inactive status
 * change. onCreate resolves the server ID, wires the tap and swipe listeners, and loads the
 * current month through getStatusDetails. The listeners keep firstDate, endDate, isAddHoliday and
 * the selection flags up to date, and the two buttons read them to open ShowBillOrPaymentDialog.
 * The dialog's update button calls SetStatusupdate, and on success that clears the selection and
 * reloads the visible month through monthChanged.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerStatusResponse;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.stacktips.view.CalendarListener;
import com.stacktips.view.CustomCalendarView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeComparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeCustomerStatusActivity extends AppCompatActivity {

    /**
     * The activity itself serves as the context for dialogs, toasts, animations and the local ID
     * lookups.
     */
    private final Context mContext = this;
    private CustomCalendarView calendarView;
    private TextView tvFromDay, tvFromMonth, tvToDay, tvToMonth, tvInactive, tvHoliday;
    private TextView tv_from_date, tv_to_date;

    /**
     * Tap state machine for onDateSelected: isFirstSelect means a start day is picked and the next
     * tap closes the range. isMultiSelect means a range is shown and the next tap clears it.
     * isAddHoliday picks add (status "0") or remove (status "1") for the holiday button.
     * cb_isChange comes from the intent and presets the dialog's last-date checkbox.
     */
    private boolean isFirstSelect = false, isMultiSelect = false, isAddHoliday = false, cb_isChange;
    /**
     * Current selection read by both buttons. After a range is completed, both are taken from the
     * first and last element of the day list, so firstDate is never later than endDate even when
     * the user picks backwards.
     */
    private Date firstDate, endDate;
    /**
     * Holidays of the month on screen. Each fetch clears it and then replaces it with the server
     * response, and every re-marking of holidays iterates over it.
     */
    private List<CustomerStatusResponse> customerStatusResponseList = new ArrayList<>();
    /**
     * alreadyPresent counts selected days that already are holidays in the swipe path. serverId is
     * the item's server-side ID. setAsDefault is sent as "set_as_default" and is 1 only for an
     * active/inactive change.
     */
    private int alreadyPresent = 0, serverId, setAsDefault = 0;
    private static final String TAG = "ChangeCustomerStatusAct";
    /**
     * Chooses the product or the customer endpoints, request keys, ID mapping and status lookup
     * throughout the class.
     */
    private boolean isProductStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_customer_status);

        tvFromDay = findViewById(R.id.tv_from_day);
        tvFromMonth = findViewById(R.id.tv_from_month);
        tvToDay = findViewById(R.id.tv_to_day);
        tvToMonth = findViewById(R.id.tv_to_month);
        ImageView iv_back = findViewById(R.id.iv_back);
        tvInactive = findViewById(R.id.tv_inactive);
        tvHoliday = findViewById(R.id.tv_holiday);

        // With extras, a given "startDate" shows the range from that day to "forever". Without it,
        // both ends show today.
        if (getIntent().getExtras() != null) {
            String startDate = getIntent().getExtras().getString("startDate");
            String endDate = getIntent().getExtras().getString("endDate");

            cb_isChange = getIntent().getExtras().getBoolean("cb_isChange");
            if (startDate != null) {

                DateGeneral fromDate = DateGeneral.getDateFromDbDateTime(startDate);
                firstDate = fromDate.getDate();
                // The end date is parsed with the same DB date-time parser as the start date, so
                // both extras are expected in that format whenever startDate is present.
                this.endDate = DateGeneral.getDateFromDbDateTime(endDate).getDate();
                tvFromDay.setText(String.valueOf(fromDate.getDay()));
                tvFromMonth.setText(fromDate.getMonthYear());
                tvToDay.setText(getString(R.string.forever));
                tvToMonth.setText("");
            } else {
                tvFromDay.setText(String.valueOf(new DateGeneral(new Date()).getDay()));
                tvFromMonth.setText(new DateGeneral(new Date()).getMonthYear());
                tvToDay.setText(String.valueOf(new DateGeneral(new Date()).getDay()));
                tvToMonth.setText(new DateGeneral(new Date()).getMonthYear());
            }
        }

        int localCustomerID = getIntent().getExtras().getInt("EXTRA_CUSTOMER_ID");
        isProductStatus = getIntent().getExtras().getBoolean("called_from");

        // The intent carries a local ID; the local-to-server map for products or customers turns
        // it into the ID every request uses.
        serverId = isProductStatus ? new ProductLocalServer().IDLocaltoServer(mContext).get(localCustomerID) : new CustomerLocalServer().IDLocaltoServer(mContext).get(localCustomerID);

        Log.e(TAG, "onCreate: customerId - " + serverId);

        calendarView = findViewById(R.id.calendarView);
        calendarView.setShowOverflowDate(false);
        calendarView.setChangeCustomerStatus(true);
        tv_from_date = findViewById(R.id.from_date_prog);
        tv_to_date = findViewById(R.id.to_date_prog);

        // The role is handed to the calendar only when it is a non-empty string, because it is
        // parsed as an integer.
        if (SharedPreferencesManager.getRole() != null && !SharedPreferencesManager.getRole().isEmpty())
            calendarView.setRole(Integer.parseInt(SharedPreferencesManager.getRole()));

        // The holiday button is shown only for roles 3, 6, 7 and 8; every other role sees only the
        // status button.
        if (SharedPreferencesManager.getRole().equals("3") || SharedPreferencesManager.getRole().equals("6") || SharedPreferencesManager.getRole().equals("7") || SharedPreferencesManager.getRole().equals("8"))
            tvHoliday.setVisibility(View.VISIBLE);
        else
            tvHoliday.setVisibility(View.GONE);

        // Status "0" adds holidays and "1" removes them over firstDate..endDate. The day count is
        // the size of the list built with the day after endDate as the bound, the same way every
        // range in this class is built.
        tvHoliday.setOnClickListener(v -> {
            if (isAddHoliday) {
                ShowBillOrPaymentDialog(String.valueOf(serverId), getString(R.string.update_holiday), getString(R.string.add_holiday_msg), "0",
                        firstDate, endDate, String.valueOf(Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(endDate)).size()));
            } else {
                ShowBillOrPaymentDialog(String.valueOf(serverId), getString(R.string.update_holiday), getString(R.string.remove_holiday_msg), "1",
                        firstDate, endDate, String.valueOf(Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(endDate)).size()));
            }
        });

        // A stored status of 1 means active, so the button offers to mark the item inactive; any
        // other value offers to mark it active.
        if (isProductStatus) {
            if (Utility.getProductStatus(serverId) == 1) {
                tvInactive.setText(R.string.lable_mark_inactive);
            } else {
                tvInactive.setText(R.string.label_mark_active);
            }

        } else {
            // Customer status is looked up by local ID, so the server ID is mapped back first.
            if (Utility.getCustomerStatus(Utility.getLocalIdCus(serverId)) == 1) {
                tvInactive.setText(R.string.lable_mark_inactive);
            } else {
                tvInactive.setText(R.string.label_mark_active);
            }

        }

        // A status change uses firstDate as both start and end and passes "-1" as the day count.
        // That value makes the dialog hide its end-date fields and set setAsDefault to 1. The
        // status sent is "0" to deactivate and "1" to activate, based on the stored status at the
        // moment of the click.
        tvInactive.setOnClickListener(v -> {
            if (isProductStatus) {
                if (Utility.getProductStatus(serverId) == 1) {
                    ShowBillOrPaymentDialog(String.valueOf(serverId), getString(R.string.lable_mark_inactive), getString(R.string.inactive_cus_msg), "0",
                            firstDate, firstDate, "-1");
                } else {
                    ShowBillOrPaymentDialog(String.valueOf(serverId), getString(R.string.label_mark_active), getString(R.string.active_cus_msg), "1",
                            firstDate, firstDate, "-1");
                }
            } else {
                if (Utility.getCustomerStatus(Utility.getLocalIdCus(serverId)) == 1) {
                    ShowBillOrPaymentDialog(String.valueOf(serverId), getString(R.string.lable_mark_inactive), getString(R.string.inactive_cus_msg), "0",
                            firstDate, firstDate, "-1");
                } else {
                    ShowBillOrPaymentDialog(String.valueOf(serverId), getString(R.string.label_mark_active), getString(R.string.active_cus_msg), "1",
                            firstDate, firstDate, "-1");
                }
            }
        });

        iv_back.setOnClickListener(v -> onBackPressed());

        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date, List<String> holidays) {

                // Second tap: builds the day list in either direction, so tapping an earlier day
                // than firstDate still yields an ascending range. Previous marks are wiped only
                // when the range spans more than one day, and then each day is marked and any
                // holiday among them is re-marked as such.
                if (isFirstSelect) {
                    try {
                        isFirstSelect = false;
                        isMultiSelect = true;
                        List<Date> daysBetweenDates;
                        if (date.before(firstDate)) {
                            daysBetweenDates = Utility.getDaysBetweenDates(date, Utility.incrementDateByOne(firstDate));
                        } else {
                            daysBetweenDates = Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(date));
                        }
                        if (daysBetweenDates.size() > 1)
                            clearSelectionFromEndDate();
                        for (int i = 0; i < daysBetweenDates.size(); i++) {
                            calendarView.markSelectedDay(daysBetweenDates.get(i));
                            if (customerStatusResponseList != null) {
                                for (int j = 0; j < customerStatusResponseList.size(); j++) {
                                    CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(j);
                                    if (DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart()).equal(new DateGeneral(daysBetweenDates.get(i))))
                                        calendarView.whenHolidaySelected(stringToDate(customerStatusResponse.getStart()), "Holiday");
                                }
                            }
                        }

                        // Provisional end; it is replaced below by the last day of the list
                        // whenever the list is non-empty.
                        endDate = date;
                        if (!daysBetweenDates.isEmpty()) {
                            firstDate = daysBetweenDates.get(0);
                            endDate = daysBetweenDates.get(daysBetweenDates.size() - 1);

                            // Stops at the first day not found in the holiday list, leaving
                            // isAddHoliday true. Containment relies on CustomerStatusResponse
                            // equality with an instance built from the DB-formatted day. If every
                            // day is found, the loop ends with isAddHoliday false.
                            for (Date date1 : daysBetweenDates) {
                                DateGeneral dateGeneral = new DateGeneral(date1);
                                if (!customerStatusResponseList.contains(new CustomerStatusResponse(dateGeneral.format_date_db()))) {
                                    isAddHoliday = true;
                                    break;
                                } else {
                                    isAddHoliday = false;
                                }
                            }

                            // The label switches to remove only when the whole range is already
                            // holidays; a partly covered range is offered as add.
                            if (!isAddHoliday) {
                                tvHoliday.setText(getString(R.string.removeHolidays));
                            } else {
                                tvHoliday.setText(getString(R.string.addHolidays));
                                isAddHoliday = true;
                            }
                        }
                        tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                        tvFromDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                        tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                        tvToDay.setText(String.valueOf(new DateGeneral(endDate).getDay()));
                        tvToDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                        tvToMonth.setText(new DateGeneral(endDate).getMonthYear());
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }

                    // With a full range, only the holiday action makes sense, so the status button
                    // is disabled until the selection is cleared.
                    tvHoliday.setEnabled(true);
                    tvInactive.setEnabled(false);
                    isMultiSelect = true;
                } else if (isMultiSelect) {
                    clearSelection();
                } else {
                    // First tap: monthly roles clear old marks and keep isFirstSelect false, so
                    // every tap picks a fresh single start day and no range can form. Other roles
                    // arm range mode for the next tap.
                    if (checkMonthlyRole()) {
                        isFirstSelect = false;
                        clearSelection();
                    } else {
                        isFirstSelect = true;
                    }
                    alreadyPresent = 0;
                    calendarView.markSelectedDay(date);
                    firstDate = date;
                    tvHoliday.setEnabled(false);
                    tvInactive.setEnabled(true);

                    // Re-applies the holiday mark if the tapped day is a holiday, since marking it
                    // as selected would otherwise hide that state.
                    if (customerStatusResponseList != null) {
                        for (int j = 0; j < customerStatusResponseList.size(); j++) {
                            CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(j);
                            if (DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart()).equal(new DateGeneral(firstDate)))
                                calendarView.whenHolidaySelected(stringToDate(customerStatusResponse.getStart()), "Holiday");
                        }
                    }

                    tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvFromDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                    tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    // Monthly roles have an open-ended period, so the end shows "forever" instead
                    // of a date.
                    if (checkMonthlyRole()) {
                        tvToDay.setText(getString(R.string.forever));
                        tvToMonth.setText("");
                    } else {
                        tvToDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                        tvToMonth.setText(new DateGeneral(firstDate).getMonthYear());
                        tvToDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                    }

                    // The action bar becomes visible when the slide animation starts, so it is
                    // hidden until the first day is picked.
                    YoYo.with(Techniques.SlideInUp)
                            .duration(300)
                            .onStart(animation -> findViewById(R.id.ll_button).setVisibility(View.VISIBLE))
                            .playOn(findViewById(R.id.ll_button));
                }
            }

            @Override
            public void onMonthChanged(boolean isNext) {
                // The calendar is moved first so getCurrentCalendar returns the new month, and
                // then that month's holidays are fetched.
                calendarView.onMonthChanged(isNext);
                monthChanged(calendarView.getCurrentCalendar());
            }
        });

        calendarView.setSwipeCallBack(new CustomCalendarView.SwipeCallBack() {
            @Override
            public void onRangeSelected(Date date, Date date2) {

            }

            @Override
            public void onStart(Date start) {
                // Swipe start: resets the holiday counter for the new range and disables the
                // holiday button until onEnd supplies an end.
                firstDate = start;
                alreadyPresent = 0;
                tvHoliday.setEnabled(false);

                if (customerStatusResponseList != null) {
                    for (int j = 0; j < customerStatusResponseList.size(); j++) {
                        CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(j);
                        if (DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart()).equal(new DateGeneral(firstDate))) {
                            calendarView.whenHolidaySelected(stringToDate(customerStatusResponse.getStart()), "Holiday");
                        }
                    }
                }

                try {
                    tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvFromDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                    tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    tvToDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvToDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                    tvToMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    // Puts the calendar into start-selected mode so the next swipe event is
                    // treated as the range end.
                    calendarView.setClickMode(CustomCalendarView.CLICK_MODE.START_DATE_SELECTED);

                    // The animation only runs when the bar is hidden, so repeated swipe starts do
                    // not replay it.
                    if (findViewById(R.id.ll_button).getVisibility() == View.GONE) {
                        YoYo.with(Techniques.SlideInUp)
                                .duration(300)
                                .onStart(animation -> findViewById(R.id.ll_button).setVisibility(View.VISIBLE))
                                .playOn(findViewById(R.id.ll_button));
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

            }

            @Override
            public void clearSelection() {
                ChangeCustomerStatusActivity.this.clearSelection();
            }

            @Override
            public void onEnd(Date end) {
                List<Date> daysBetweenDates;
                // Same ordering rule as the tap path: the earlier of firstDate and end becomes the
                // first day of the list.
                if (end.before(firstDate)) {
                    daysBetweenDates = Utility.getDaysBetweenDates(end, Utility.incrementDateByOne(firstDate));
                } else {
                    daysBetweenDates = Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(end));
                }

                if (daysBetweenDates.size() > 1)
                    ChangeCustomerStatusActivity.this.clearSelectionFromEndDate();

                for (int i = 0; i < daysBetweenDates.size(); i++) {
                    calendarView.markSelectedDay(daysBetweenDates.get(i));
                    if (customerStatusResponseList != null) {
                        for (int j = 0; j < customerStatusResponseList.size(); j++) {
                            CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(j);
                            if (DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart()).equal(new DateGeneral(daysBetweenDates.get(i))))
                                calendarView.whenHolidaySelected(stringToDate(customerStatusResponse.getStart()), "Holiday");

                            // Besides marking, each holiday is compared to the day at day
                            // granularity with Joda's date-only comparator, so times of day are
                            // ignored. Every match raises alreadyPresent, which feeds the
                            // add/remove choice below.
                            Date customerSelectedDate = stringToDate(customerStatusResponseList.get(j).getStart());

                            Date daysBetweenDatesDateFormat = daysBetweenDates.get(i);

                            int res = DateTimeComparator.getDateOnlyInstance().compare(daysBetweenDatesDateFormat,
                                    customerSelectedDate);
                            if (res == 0) {
                                alreadyPresent = alreadyPresent + 1;
                            }
                        }
                    }
                }

                // Set to the raw end first; when the list is non-empty, both ends are then
                // normalized to its first and last day.
                ChangeCustomerStatusActivity.this.endDate = end;

                try {
                    if (!daysBetweenDates.isEmpty()) {
                        firstDate = daysBetweenDates.get(0);
                        endDate = daysBetweenDates.get(daysBetweenDates.size() - 1);
                    }
                    tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvFromDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                    tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    tvToDay.setText(String.valueOf(new DateGeneral(endDate).getDay()));
                    tvToDay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                    tvToMonth.setText(new DateGeneral(endDate).getMonthYear());
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                tvHoliday.setEnabled(true);
                // Marks the range as complete so the calendar treats the next swipe as a new
                // selection.
                calendarView.setClickMode(CustomCalendarView.CLICK_MODE.END_DATE_SELECTED);

                // Example: a 3-day swipe with 3 holiday matches offers remove. With 0 or 1 matches
                // it offers add, because the partial case falls into the add branch as well.
                if (alreadyPresent == daysBetweenDates.size()) {
                    isAddHoliday = false;
                    tvHoliday.setText(getString(R.string.removeHolidays));
                } else if (alreadyPresent == 0) {
                    tvHoliday.setText(getString(R.string.addHolidays));
                    isAddHoliday = true;
                } else {
                    isAddHoliday = true;
                    tvHoliday.setText(getString(R.string.addHolidays));
                }
            }
        });

        // Initial load covers the current month from its first to its last day, matching the range
        // monthChanged builds for later months.
        DateGeneral startDate = new DateGeneral().setFirstDayOfMonth();
        DateGeneral endDate = new DateGeneral().setLastDayOfMonth();

        try {
            String start = startDate.format_date_db();
            String end = endDate.format_date_db();

            getStatusDetails(String.valueOf(serverId), start, end);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * True when the user's role or parent role is one of 5, 11, 13, 14 or 15. Such users select
     * single start days with an open-ended "forever" end instead of ranges.
     */
    private boolean checkMonthlyRole() {
        return SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("13") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("14") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("15") ||
                SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") ||
                SharedPreferencesManager.getParentRole().equalsIgnoreCase("11") ||
                SharedPreferencesManager.getParentRole().equalsIgnoreCase("13") ||
                SharedPreferencesManager.getParentRole().equalsIgnoreCase("14") ||
                SharedPreferencesManager.getParentRole().equalsIgnoreCase("15");
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, whether or not anything changed, so the caller can act on
        // every return.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Full reset after a dialog closes, a third tap or a successful update. It clears the flags,
     * redraws the current month, resets the labels to today, hides the action bar, re-marks every
     * holiday and returns the calendar to idle click mode.
     */
    private void clearSelection() {
        isFirstSelect = false;
        isMultiSelect = false;
        isAddHoliday = false;
        Calendar calendar = calendarView.getCurrentCalendar();
        // Redrawing wipes all marks, which is why the holidays are marked again below.
        calendarView.refreshCalendar(calendar);
        tv_from_date.setText("");
        tv_to_date.setText("");
        tvFromDay.setText(String.valueOf(new DateGeneral().getDay()));
        tvFromMonth.setText(new DateGeneral().getMonthYear());
        tvToDay.setText(String.valueOf(new DateGeneral().getDay()));
        tvToMonth.setText(new DateGeneral().getMonthYear());
        findViewById(R.id.ll_button).setVisibility(View.GONE);

        try {
            if (customerStatusResponseList != null) {

                for (int i = 0; i < customerStatusResponseList.size(); i++) {
                    calendarView.markSelectedDayWithText(stringToDate(customerStatusResponseList.get(i).getStart()), "Holiday");
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        calendarView.setClickMode(CustomCalendarView.CLICK_MODE.IDLE);
    }

    /**
     * Same reset as clearSelection, but it keeps the action bar visible and leaves the click mode
     * alone. Both range paths call it just before marking a multi-day range, so the bar stays up
     * and the swipe state is not reset to idle.
     */
    private void clearSelectionFromEndDate() {
        isFirstSelect = false;
        isMultiSelect = false;
        isAddHoliday = false;
        Calendar calendar = calendarView.getCurrentCalendar();
        calendarView.refreshCalendar(calendar);
        tv_from_date.setText("");
        tv_to_date.setText("");
        tvFromDay.setText(String.valueOf(new DateGeneral().getDay()));
        tvFromMonth.setText(new DateGeneral().getMonthYear());
        tvToDay.setText(String.valueOf(new DateGeneral().getDay()));
        tvToMonth.setText(new DateGeneral().getMonthYear());

        try {
            if (customerStatusResponseList != null) {

                for (int i = 0; i < customerStatusResponseList.size(); i++) {
                    calendarView.markSelectedDayWithText(stringToDate(customerStatusResponseList.get(i).getStart()), "Holiday");
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this screen's strings use the locale that
        // helper supplies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Fetches holidays for start..end (yyyy-MM-dd strings) and redraws the calendar. The list is
     * cleared before the call, so until the response arrives every lookup sees no holidays. The
     * progress dialog is not cancelable, which blocks input until the callback dismisses it.
     */
    private void getStatusDetails(String serverId, String start, String end) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        customerStatusResponseList.clear();
        Map<String, Object> map = new HashMap<>();

        if (isProductStatus) {
            map.put("product_id", serverId);
        } else {
            map.put("customer_id", serverId);
        }

        map.put("start", start);
        map.put("end", end);
        // Holiday fetch and update use the v8 media type; updateLastDate below uses v4.
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<List<CustomerStatusResponse>> call = isProductStatus ? uli.FetchProductStatus(map) : uli.FetchCustomerStatus(map);
        call.enqueue(new Callback<List<CustomerStatusResponse>>() {
            @Override
            public void onResponse(Call<List<CustomerStatusResponse>> call, Response<List<CustomerStatusResponse>> response) {
                Utility.dismissProgressDialog(ChangeCustomerStatusActivity.this, pd);
                if (response.isSuccessful()) {
                    // The response replaces the list object. On an unsuccessful HTTP status, the
                    // list stays as it was cleared above.
                    customerStatusResponseList = response.body();
                    List<CustomCalendarView.ProductModel> productModels = new ArrayList<>();
                    // One empty-text calendar entry is built per day of the requested range and
                    // handed to the calendar before the holiday marks are applied on top of it.
                    List<Date> daysBetweenDates = Utility.getDaysBetweenDates(stringToDate(start), Utility.incrementDateByOne(stringToDate(end)));
                    for (int i = 0; i < daysBetweenDates.size(); i++) {
                        productModels.add(new CustomCalendarView.ProductModel(getDateYYYYMMDD(daysBetweenDates.get(i)), ""));
                    }
                    calendarView.setProductList(productModels, true);
                    for (int i = 0; i < customerStatusResponseList.size(); i++) {
                        calendarView.markSelectedDayWithText(stringToDate(customerStatusResponseList.get(i).getStart()), "Holiday");
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CustomerStatusResponse>> call, Throwable e) {
                Utility.dismissProgressDialog(ChangeCustomerStatusActivity.this, pd);
                // Network and JSON parse errors are both reported as a connectivity problem; any
                // other error shows its own message.
                if (e instanceof IOException || e instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends start, end, status and set_as_default for the product or customer. setAsDefault is
     * read when the request is built, so the value set by ShowBillOrPaymentDialog for this dialog
     * is the one sent.
     */
    private void SetStatusupdate(String serverId, String start, String end, String status) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        Map<String, Object> map = new HashMap<>();
        map.put("start", start);
        map.put("end", end);
        map.put("status", status);
        map.put("set_as_default", setAsDefault);
        if (isProductStatus) {
            map.put("product_id", serverId);
        } else {
            map.put("customer_id", serverId);
        }
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        Call<UpdateGenralResponse> call = isProductStatus ? uli.UpdateProductStatus(map) : uli.UpdateCustomerStatus(map);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(ChangeCustomerStatusActivity.this, pd);
                if (response.isSuccessful()) {
                    // Only status_code 1 counts as success; any other body only shows its message,
                    // and a failed HTTP status just closes the progress dialog.
                    if (response.body() != null && response.body().getStatus_code() == 1) {
                        // For an active/inactive change, the button label flips to the opposite
                        // action. Status "1" means the item is now active, so it offers "mark
                        // inactive".
                        if (setAsDefault == 1) {
                            if (status.equalsIgnoreCase("1")) {
                                tvInactive.setText(R.string.lable_mark_inactive);
                            } else {
                                tvInactive.setText(R.string.label_mark_active);
                            }
                        }
                        if (isProductStatus) {
                            Utility.productIndex(ChangeCustomerStatusActivity.this);
                        } else {
                            Utility.customerIndex(ChangeCustomerStatusActivity.this);
                        }
                        Toast.makeText(mContext, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // After success, the selection is cleared and the visible month is
                        // refetched so the marks reflect the server's new state.
                        clearSelection();
                        monthChanged(calendarView.getCurrentCalendar());
                    } else if (response.body() != null)
                        Toast.makeText(mContext, response.body().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable e) {
                Utility.dismissProgressDialog(ChangeCustomerStatusActivity.this, pd);
                // Same error split as the fetch: IO and JSON failures show the connectivity
                // message.
                if (e instanceof IOException || e instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, e.getMessage());
                }

            }
        });
    }

    /**
     * Builds the month's bounds by changing the given calendar in place. For a 30-day month:
     * setting day 1 gives the start, adding one month lands on day 1 of the next month, and
     * subtracting one day gives day 30 as the end.
     */
    private void monthChanged(Calendar calendar) {

        int currentMonth = calendar.get(Calendar.MONTH);
        calendar.set(calendar.get(Calendar.YEAR), currentMonth, 1);
        String startDate = getDateYYYYMMDD(calendar.getTime());
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        String endDate = getDateYYYYMMDD(calendar.getTime());

        // Hides the action bar because no selection survives a month change.
        findViewById(R.id.ll_button).setVisibility(View.GONE);

        getStatusDetails(String.valueOf(serverId), startDate, endDate);

    }

    /**
     * Formats in the device's default zone, the same zone stringToDate parses in.
     */
    private String getDateYYYYMMDD(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }

    /**
     * Parses a yyyy-MM-dd string in the default zone. On a parse failure it returns the current
     * moment, so an unparsable holiday date would be marked on today.
     */
    private Date stringToDate(String aDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date stringDate = new Date();
        try {
            stringDate = simpledateformat.parse(aDate);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        return stringDate;
    }

    /**
     * Builds and shows the confirmation dialog. The parameters capture the ID, status and dates at
     * the moment of the click, so the request still uses them after the dialog's dismiss resets
     * the selection state.
     */
    private void ShowBillOrPaymentDialog(String serverId, String title, String message, String status, Date startDate, Date endDate, String noOfDays) {

        // For products, the lower-cased "customer" word in the message is swapped for the
        // lower-cased "plan" word.
        if (isProductStatus)
            message = message.replace(getString(R.string.customer).toLowerCase(), getString(R.string.plan).toLowerCase());

        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_holiday);
        TextView tv_maintitle = dialog.findViewById(R.id.tv_main_title);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView from_date = dialog.findViewById(R.id.from_date_prog);
        TextView to_date = dialog.findViewById(R.id.to_date_prog);
        TextView tv_noOfday = dialog.findViewById(R.id.tv_noOfDate);
        Button btn_update = dialog.findViewById(R.id.btn_update);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        CheckBox cb_setDefault = dialog.findViewById(R.id.cb_setDefault);
        RelativeLayout rl_expireOn = dialog.findViewById(R.id.rl_expire_on);
        TextView tvLastDate = dialog.findViewById(R.id.tvLastDate);
        CheckBox cb_isChangeInner = dialog.findViewById(R.id.cb_isChange);

        cb_isChangeInner.setChecked(cb_isChange);

        // When the last-date checkbox starts checked, the expire-on row is shown with the current
        // date substituted for the #Date# placeholder. If the date lookup throws, the placeholder
        // becomes an empty string.
        if (cb_isChange) {
            rl_expireOn.setVisibility(View.VISIBLE);

            String dateBefore = "";

            try {
                dateBefore = Utility.getCurrentDate();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            tvLastDate.setText(getString(R.string.clickHereToChangeDate).replaceAll("#Date#", dateBefore));
        }

        // The set-default checkbox is always hidden, so setAsDefault is decided only by the day
        // count below.
        cb_setDefault.setVisibility(View.GONE);

        tv_title.setText(message);
        tv_maintitle.setText(title);

        dialog.setCancelable(true);
        // "-1" days marks an active/inactive status change, which has no end date
        if (Integer.parseInt(noOfDays) == -1) {
            to_date.setVisibility(View.GONE);
            tv_noOfday.setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_label_nodays).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_label_todate).setVisibility(View.GONE);
            setAsDefault = 1;
        } else {
            setAsDefault = 0;
        }
        try {
            // Date.getMonth is zero-based, hence the +1 before formatting for display.
            from_date.setText(Utility.format_date_ui(startDate.getYear(), startDate.getMonth() + 1, startDate.getDate()));
            from_date.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
            if (Integer.parseInt(noOfDays) != -1) {
                to_date.setText(Utility.format_date_ui(endDate.getYear(), endDate.getMonth() + 1, endDate.getDate()));
                to_date.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
                tv_noOfday.setText(noOfDays);
                tv_noOfday.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein));
            }
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        // Both dismiss and cancel reset the selection, so closing the dialog any way, including
        // via update, clears the calendar marks.
        dialog.setOnDismissListener(dialog1 -> clearSelection());

        dialog.setOnCancelListener(dialog12 -> clearSelection());

        cb_setDefault.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked)
                setAsDefault = 1;
            else {
                setAsDefault = 0;
            }
        });

        // The dialog is dismissed first, which clears the selection; the request below still uses
        // the captured parameters. When the last-date box is checked, the last bill date is set to
        // yesterday as a separate call. Neither request waits for the other.
        btn_update.setOnClickListener(view -> {

            dialog.dismiss();

            if (cb_isChangeInner.isChecked()) {
                updateLastDate(DateGeneral.getDateFromDbDateTime(Utility.getYesterdayDate()));
            }

            SetStatusupdate(serverId, getDateYYYYMMDD(startDate), getDateYYYYMMDD(endDate), status);

        });
        btn_cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Sets the server's bill date for serverId to the given day. Only on status_code 1 does it
     * write last_bill_date and upd_timestamp into the local customer row; failures are ignored.
     */
    private void updateLastDate(DateGeneral dateGeneral) {
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        // The local row ID is resolved from the server-to-local customer map before the request,
        // so the callback can update the row.
        int customerLocalId = new CustomerLocalServer().IDServertoLocal(this).get(serverId);

        Map map = new HashMap();
        map.put("id", serverId + "");
        try {
            map.put("date", dateGeneral.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        uli.updateBillDate(map).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && (response.body() != null && response.body().getStatus_code() == 1)) {

                    try {
                        // The row is selected by its local _id, and the date is stored in the DB
                        // date-time format rather than the plain date sent to the server.
                        String whereClause = "_id = " + customerLocalId;

                        ContentValues contentValues = new ContentValues();

                        contentValues.put("last_bill_date", dateGeneral.format_date_time_db());
                        contentValues.put("upd_timestamp", Utility.getCurrentDateTime());

                        getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, contentValues, whereClause, null);

                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {

            }
        });
    }
}
