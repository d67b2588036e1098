/*
 * Shows a month calendar of one user's holidays and lets the user pick a date range, by two taps
 * or by a swipe, to add or remove holidays over it. onCreateView wires the views, reads the user
 * id under "did" and loads the current month through getStatusDetails, whose response replaces
 * customerStatusResponseList and marks each holiday on the calendar. The tap listener and the
 * swipe callback share firstDate, endDate and the selection flags. Once a range is set, they
 * compare its days with the loaded holidays and label tvHoliday as add or remove. Tapping
 * tvHoliday opens a confirmation dialog whose update button calls SetStatusupdate. A successful
 * update clears the selection, queues the unique "SYNC" work and reloads the displayed month.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerStatusResponse;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.HolidayData;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;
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

public class NewsPaperMagazineListFragg extends BaseFragment {

    private static final String TAG = "ChangeCustomerStatusAct";
    private CustomCalendarView calendarView;
    private TextView tv_from_date, tv_to_date, tv_no_of_holidays, tvHoliday, tvToDay, tvToMonth, tvFromDay, tvFromMonth;
    /**
     * Set by the first tap of a range; while it is true, the next tap completes the range between
     * firstDate and the tapped day.
     */
    private boolean isFirstSelect = false;
    /**
     * Set once a range is complete; while it is true and isFirstSelect is false, any tap clears
     * the selection instead of starting a new one.
     */
    private boolean isMultiSelect = false;
    /**
     * Chooses what tapping tvHoliday sends: true sends status 0 with the add message, false sends
     * status 1 with the remove message. It ends up true when at least one selected day is not yet
     * a holiday.
     */
    private boolean isAddHoliday = false;
    /**
     * After a range completes, firstDate holds the range's first listed day and endDate its last,
     * whichever order the two ends were picked in.
     */
    private Date firstDate;
    private Date endDate;
    /**
     * Holidays of the month last loaded. getStatusDetails clears it before each request and then
     * replaces it with the response data, so it is empty while a load is running.
     */
    private List<CustomerStatusResponse> customerStatusResponseList = new ArrayList<>();
    /**
     * Number of day-to-holiday matches counted by the swipe onEnd; it is compared with the range
     * length to choose add or remove.
     */
    private int alreadyPresent = 0;
    private View rootView;
    /**
     * Sent as set_as_default by SetStatusupdate. The dialog sets it to 1 when shown with a day
     * count of -1 and to 0 otherwise, and its checkbox listener can override it.
     */
    private int setAsDefault = 0;
    /**
     * User whose holidays are loaded and updated, read once from shared preferences under "did".
     */
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_paper_magazine_list, container, false);
        tvFromDay = rootView.findViewById(R.id.tv_from_day);
        tvFromMonth = rootView.findViewById(R.id.tv_from_month);
        tvToDay = rootView.findViewById(R.id.tv_to_day);
        tvToMonth = rootView.findViewById(R.id.tv_to_month);
        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        tvHoliday = rootView.findViewById(R.id.tv_holiday);
        userId = SharedPreferencesManager.getSharedInt(getActivity(), "did");

        // Before any selection, both the from and to headers show today's day and month-year.
        tvFromDay.setText(String.valueOf(new DateGeneral(new Date()).getDay()));
        tvFromMonth.setText(new DateGeneral(new Date()).getMonthYear());
        tvToDay.setText(String.valueOf(new DateGeneral(new Date()).getDay()));
        tvToMonth.setText(new DateGeneral(new Date()).getMonthYear());

        calendarView = rootView.findViewById(R.id.calendarView);
        calendarView.setShowOverflowDate(false);
        calendarView.setChangeCustomerStatus(true);
        tv_from_date = rootView.findViewById(R.id.from_date_prog);
        tv_to_date = rootView.findViewById(R.id.to_date_prog);
        tv_no_of_holidays = rootView.findViewById(R.id.no_);

        // The role goes to the calendar only when one is stored and non-empty; it has to be
        // numeric text for parseInt.
        if (SharedPreferencesManager.getRole() != null && !SharedPreferencesManager.getRole().isEmpty())
            calendarView.setRole(Integer.parseInt(SharedPreferencesManager.getRole()));

        // The day count is the size of the day list from firstDate up to the day after endDate,
        // passed to the dialog as text. isAddHoliday picks status 0 with the add message,
        // otherwise status 1 with the remove message.
        tvHoliday.setOnClickListener(view -> {
            if (isAddHoliday)
                ShowBillOrPaymentDialog(userId, getString(R.string.update_holiday), getString(R.string.add_holiday_msg), 0, firstDate, endDate, String.valueOf(Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(endDate)).size()));
            else
                ShowBillOrPaymentDialog(userId, getString(R.string.update_holiday), getString(R.string.remove_holiday_msg), 1, firstDate, endDate, String.valueOf(Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(endDate)).size()));
        });

        ivBack.setOnClickListener(view -> {
            if (getActivity() != null)
                getActivity().onBackPressed();
        });

        // Taps move through three states: with no flag set, a tap starts a range; with
        // isFirstSelect set, it completes the range; with isMultiSelect set, it clears it.
        calendarView.setCalendarListener(new CalendarListener() {


                                             @Override
                                             public void onDateSelected(Date date, List<String> list) {
                                                 // Second tap: the range is built between the stored
                                                 // start and this day, then the flags move on so that
                                                 // the next tap clears.
                                                 if (isFirstSelect) {
                                                     try {

                                                         isFirstSelect = false;
                                                         isMultiSelect = true;
                                                         List<Date> dates;

                                                         // The earlier day is always passed first, with the
                                                         // later day plus one as the bound, so tapping the
                                                         // end before the start gives the same range.
                                                         // Example: start on the 10th and then tap the 7th;
                                                         // the list is built from the 7th with the 11th as
                                                         // bound, and its first and last entries later become
                                                         // firstDate and endDate.
                                                         if (date.before(firstDate)) {
                                                             dates = Utility.getDaysBetweenDates(date, Utility.incrementDateByOne(firstDate));
                                                         } else {
                                                             dates = Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(date));
                                                         }

                                                         // The calendar is redrawn before the days are
                                                         // marked, because clearSelectionFromEndDate
                                                         // refreshes it and would wipe marks made earlier; a
                                                         // one-day range skips this. The redraw also resets
                                                         // all three flags, which is why isMultiSelect is set
                                                         // again at the end of this branch.
                                                         if (dates.size() > 1)
                                                             clearSelectionFromEndDate();

                                                         for (int i = 0; i < dates.size(); i++) {
                                                             calendarView.markSelectedDay(dates.get(i));
                                                             // Each selected day that is also a loaded holiday
                                                             // gets the holiday-selected look; the holiday list
                                                             // is scanned once for every day in the range.
                                                             if (customerStatusResponseList != null) {
                                                                 for (int j = 0; j < customerStatusResponseList.size(); j++) {
                                                                     CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(j);
                                                                     DateGeneral dbDate = DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart());
                                                                     DateGeneral dbDate1 = new DateGeneral(dates.get(i));
                                                                     if (dbDate.equal(dbDate1)) {
                                                                         Date startDate = stringToDate(customerStatusResponse.getStart());
                                                                         calendarView.whenHolidaySelected(startDate, "Holiday");
                                                                     }
                                                                 }

                                                             }

                                                         }
                                                         // The tapped date stays as endDate only if the day
                                                         // list is empty; otherwise both ends are taken from
                                                         // the list's first and last entries.
                                                         endDate = date;
                                                         if (!dates.isEmpty()) {
                                                             firstDate = dates.get(0);
                                                             endDate = dates.get(dates.size() - 1);
                                                             // Remove is offered only if every day in the range
                                                             // is in the holiday list: the loop keeps
                                                             // isAddHoliday false while days match and sets it
                                                             // true at the first day that does not, then stops. A
                                                             // match relies on CustomerStatusResponse equality
                                                             // against an instance built from that day's
                                                             // db-format string.
                                                             for (Date d : dates) {
                                                                 DateGeneral dateGeneral = new DateGeneral(d);
                                                                 if (customerStatusResponseList.contains(new CustomerStatusResponse(dateGeneral.format_date_db()))) {
                                                                     isAddHoliday = false;
                                                                 } else {
                                                                     isAddHoliday = true;
                                                                     break;
                                                                 }
                                                             }

                                                             if (!isAddHoliday) {
                                                                 tvHoliday.setText(getString(R.string.removeHolidays));
                                                             } else {
                                                                 isAddHoliday = true;
                                                                 tvHoliday.setText(getString(R.string.addHolidays));
                                                             }


                                                         }

                                                         // The headers now show the full range, with a
                                                         // fade-in on both day numbers.
                                                         tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                                                         tvFromDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                                                         tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                                                         tvToDay.setText(String.valueOf(new DateGeneral(endDate).getDay()));
                                                         tvToDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                                                         tvToMonth.setText(new DateGeneral(endDate).getMonthYear());


                                                     } catch (ParseException e) {
                                                         Log.d("Exception", e.toString());

                                                     }
                                                     tvHoliday.setEnabled(true);
                                                     isMultiSelect = true;
                                                 } else if (isMultiSelect) {
                                                     clearSelection();
                                                 } else {
                                                     // alreadyPresent is reset here, on the first tap
                                                     // of a new range, and when a swipe starts.
                                                     alreadyPresent = 0;
                                                     // First tap: the day becomes the range start, and
                                                     // tvHoliday stays disabled until an end is chosen.
                                                     isFirstSelect = true;
                                                     calendarView.markSelectedDay(date);
                                                     firstDate = date;
                                                     tvHoliday.setEnabled(false);
                                                     // If the start day is already a holiday, it gets the
                                                     // holiday-selected look.
                                                     if (customerStatusResponseList != null) {
                                                         for (int i = 0; i < customerStatusResponseList.size(); i++) {
                                                             CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(i);
                                                             DateGeneral dbDate = DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart());
                                                             DateGeneral dbDate1 = new DateGeneral(firstDate);
                                                             if (dbDate.equal(dbDate1)) {
                                                                 Date startDate = stringToDate(customerStatusResponse.getStart());
                                                                 calendarView.whenHolidaySelected(startDate, "Holiday");
                                                             }
                                                         }
                                                     }
                                                     // Both halves of the header show the start day until
                                                     // an end is chosen.
                                                     tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                                                     tvFromDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                                                     tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                                                     tvToDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                                                     tvToDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                                                     tvToMonth.setText(new DateGeneral(firstDate).getMonthYear());

                                                     // The button row ll_button is made visible as its
                                                     // slide-in animation starts.
                                                     YoYo.with(Techniques.SlideInUp)
                                                             .duration(300)
                                                             .onStart(animator -> rootView.findViewById(R.id.ll_button).setVisibility(View.VISIBLE)).playOn(rootView.findViewById(R.id.ll_button));

                                                 }
                                             }

                                             @Override
                                             public void onMonthChanged(boolean isMonthAdd) {
                                                 calendarView.onMonthChanged(isMonthAdd);
                                                 monthChanged(calendarView.getCurrentCalendar());

                                             }

                                         }

        );
        // The swipe path shares firstDate, endDate and alreadyPresent with the tap listener but
        // sets neither isFirstSelect nor isMultiSelect.
        calendarView.setSwipeCallBack(new CustomCalendarView.SwipeCallBack() {
            @Override
            public void onStart(Date startDate1) {
                // A swipe starts a new range, so its start is stored and the holiday match count
                // starts again from zero.
                firstDate = startDate1;
                alreadyPresent = 0;
                tvHoliday.setEnabled(false);

                if (customerStatusResponseList != null) {
                    for (int i = 0; i < customerStatusResponseList.size(); i++) {
                        CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(i);
                        DateGeneral dbDate = DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart());
                        DateGeneral dbDate1 = new DateGeneral(firstDate);
                        if (dbDate.equal(dbDate1)) {
                            Date startDate = stringToDate(customerStatusResponse.getStart());
                            calendarView.whenHolidaySelected(startDate, "Holiday");
                        }
                    }

                }

                try {
                    tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvFromDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                    tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    tvToDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvToDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                    tvToMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    // The calendar is switched to START_DATE_SELECTED, and the button row slides
                    // in only when it is hidden, so a swipe made while it shows does not replay
                    // the animation.
                    calendarView.setClickMode(CustomCalendarView.CLICK_MODE.START_DATE_SELECTED);
                    if (rootView.findViewById(R.id.ll_button).getVisibility() == View.GONE) {
                        YoYo.with(Techniques.SlideInUp)
                                .duration(300)
                                .onStart(animator -> rootView.findViewById(R.id.ll_button).setVisibility(View.VISIBLE)).playOn(rootView.findViewById(R.id.ll_button));
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());

                }
            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }

            @Override
            public void clearSelection() {
                // Delegates to the fragment's full reset, so a clear from the view also hides the
                // button row and returns to IDLE.
                NewsPaperMagazineListFragg.this.clearSelection();
            }

            @Override
            public void onEnd(Date endDate) {
                // The swipe end mirrors the second tap: same range building, redraw and marking,
                // plus counting the days that are already holidays.
                List<Date> dates;

                // As with taps, the earlier day goes first and the later day plus one is the
                // bound, so swiping backwards gives the same range.
                if (endDate.before(firstDate)) {
                    dates = Utility.getDaysBetweenDates(endDate, Utility.incrementDateByOne(firstDate));
                } else {
                    dates = Utility.getDaysBetweenDates(firstDate, Utility.incrementDateByOne(endDate));
                }

                // The redraw comes before marking so the new marks survive it; a one-day range is
                // not redrawn.
                if (dates.size() > 1)
                    clearSelectionFromEndDate();

                for (int i = 0; i < dates.size(); i++) {
                    calendarView.markSelectedDay(dates.get(i));
                    if (customerStatusResponseList != null) {
                        for (int j = 0; j < customerStatusResponseList.size(); j++) {
                            CustomerStatusResponse customerStatusResponse = customerStatusResponseList.get(j);
                            DateGeneral dbDate = DateGeneral.getDateFromDbDateTime(customerStatusResponse.getStart());
                            DateGeneral dbDate1 = new DateGeneral(dates.get(i));
                            if (dbDate.equal(dbDate1)) {
                                Date startDate = stringToDate(customerStatusResponse.getStart());
                                calendarView.whenHolidaySelected(startDate, "Holiday");
                            }
                        }

                        // count selected days that are already holidays
                        for (int k = 0; k < customerStatusResponseList.size(); k++) {
                            Date otherHolidayDate = stringToDate(customerStatusResponseList.get(k).getStart());
                            // The comparison is date-only, so time parts are ignored; a day that
                            // matches two list entries adds two to the count.
                            if ((DateTimeComparator.getDateOnlyInstance().compare(dates.get(i), otherHolidayDate)) == 0) {

                                alreadyPresent++;
                            }
                        }

                    }
                }
                // Here endDate is the callback parameter, which shadows the field, so the field is
                // reached through the outer class name.
                NewsPaperMagazineListFragg.this.endDate = endDate;

                try {
                    if (!dates.isEmpty()) {
                        firstDate = dates.get(0);
                        NewsPaperMagazineListFragg.this.endDate = dates.get(dates.size() - 1);

                    }
                    tvFromDay.setText(String.valueOf(new DateGeneral(firstDate).getDay()));
                    tvFromDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                    tvFromMonth.setText(new DateGeneral(firstDate).getMonthYear());
                    tvToDay.setText(String.valueOf(new DateGeneral(NewsPaperMagazineListFragg.this.endDate).getDay()));
                    tvToDay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                    tvToMonth.setText(new DateGeneral(NewsPaperMagazineListFragg.this.endDate).getMonthYear());
                } catch (Exception e) {
                    Log.d("Exception", e.toString());

                }

                // The range is complete, so tvHoliday is enabled and the calendar is switched to
                // END_DATE_SELECTED.
                tvHoliday.setEnabled(true);
                calendarView.setClickMode(CustomCalendarView.CLICK_MODE.END_DATE_SELECTED);

                // Remove is shown only when every day matched; any other count shows add. Example:
                // a three-day swipe over two holidays gives alreadyPresent 2, not 3, so add is
                // shown; over three holidays it gives 3, and remove is shown. An empty day list
                // gives 0 == 0, so remove is shown.
                if (alreadyPresent == dates.size()) {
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

        // The first load covers the current month, from its first day to its last.
        DateGeneral dateGeneral = new DateGeneral().setFirstDayOfMonth();
        DateGeneral dateGeneral1 = new DateGeneral().setLastDayOfMonth();

        try {
            String startDate = dateGeneral.format_date_db();
            String endStr = dateGeneral1.format_date_db();
            getStatusDetails(userId, startDate, endStr);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());

        }

        return rootView;

    }


    /**
     * Full reset, used by the third tap, by the swipe clear, when the dialog closes and after a
     * successful update. It clears the flags, redraws the calendar, sets the headers back to
     * today, hides the button row, marks the holidays again and sets click mode to IDLE.
     */
    private void clearSelection() {
        isFirstSelect = false;
        isMultiSelect = false;
        isAddHoliday = false;
        calendarView.refreshCalendar(calendarView.getCurrentCalendar());
        tv_from_date.setText("");
        tv_to_date.setText("");
        tv_no_of_holidays.setText("");
        tvFromDay.setText(String.valueOf(new DateGeneral().getDay()));
        tvFromMonth.setText(new DateGeneral().getMonthYear());
        tvToDay.setText(String.valueOf(new DateGeneral().getDay()));
        tvToMonth.setText(new DateGeneral().getMonthYear());
        rootView.findViewById(R.id.ll_button).setVisibility(View.GONE);
        // Redrawing drops every mark, so each loaded holiday is marked again; a failure is only
        // logged.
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
     * Same reset as clearSelection, except that the button row stays visible and the click mode is
     * left as it is, because it runs in the middle of completing a range.
     */
    private void clearSelectionFromEndDate() {
        isFirstSelect = false;
        isMultiSelect = false;
        isAddHoliday = false;
        calendarView.refreshCalendar(calendarView.getCurrentCalendar());
        tv_from_date.setText("");
        tv_to_date.setText("");
        tv_no_of_holidays.setText("");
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

    /**
     * Loads the holidays between start and end, both as yyyy-MM-dd strings, for the user, and
     * redraws the calendar with them when the response arrives.
     */
    private void getStatusDetails(int userId, String start, String end) {
        // A non-cancelable progress dialog blocks input until the callback dismisses it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        // The list is emptied before the request is sent, so handlers that run during the load see
        // no holidays.
        customerStatusResponseList.clear();
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("user_id", userId);
        userMap.put("start", start);
        userMap.put("end", end);

        // The service is created with this API media type string; SetStatusupdate uses the same
        // one.
        UserListInterface customerService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<HolidayData> call = customerService.FetchUserStatus(userMap);
        call.enqueue(new Callback<HolidayData>() {
            @Override
            public void onResponse(Call<HolidayData> call, Response<HolidayData> response) {
                Utility.dismissProgressDialog(getActivity(), pd);
                if (response.isSuccessful() && response.body() != null) {
                    // The response list replaces the field instead of filling it.
                    customerStatusResponseList = response.body().getData();
                    List<CustomCalendarView.ProductModel> productList = new ArrayList<>();
                    // Every day from start to end gets a ProductModel keyed by its yyyy-MM-dd date
                    // with an empty label; holidays are marked only after setProductList has taken
                    // that list.
                    List<Date> dates = Utility.getDaysBetweenDates(stringToDate(start), Utility.incrementDateByOne(stringToDate(end)));

                    for (int i = 0; i < dates.size(); i++) {
                        productList.add(new CustomCalendarView.ProductModel(getDateYYYYMMDD(dates.get(i)), ""));
                    }

                    calendarView.setProductList(productList, true);

                    /* Mark the holidays */
                    for (int i = 0; i < customerStatusResponseList.size(); i++) {
                        calendarView.markSelectedDayWithText(stringToDate(customerStatusResponseList.get(i).getStart()), "Holiday");
                    }

                }
            }

            @Override
            public void onFailure(Call<HolidayData> call, Throwable t) {
                Utility.dismissProgressDialog(getActivity(), pd);
                // Network and JSON parse failures both show the connect-to-internet message; any
                // other error shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(getActivity(), t.getMessage());
                }
            }
        });
    }

    /**
     * Sends one add or remove request for the range. The status is 0 or 1 from the tvHoliday
     * handler, and set_as_default is whatever the field holds at the time of the call.
     */
    private void SetStatusupdate(int userId, String startDate, String endDate, int status) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        Map<String, Object> userMap = new HashMap<>();
        userMap.put("start", startDate);
        userMap.put("end", endDate);
        userMap.put("status", status);
        userMap.put("set_as_default", setAsDefault);
        userMap.put("user_id", userId);

        UserListInterface customerService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<UpdateGenralResponse> call = customerService.UpdateUserStatus(userMap);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(getActivity(), pd);
                // Only a body with status_code 1 and an attached activity counts as success; any
                // other body just shows its message, and an unsuccessful HTTP response only closes
                // the progress dialog.
                if (response.isSuccessful()) {

                    if (response.body() != null && response.body().getStatus_code() == 1 && getActivity() != null) {
                        // With KEEP, an already queued "SYNC" work stays in place and this request
                        // is dropped, so repeated updates do not stack syncs.
                        WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // The selection is cleared and the displayed month reloaded so that the
                        // changed holidays appear.
                        clearSelection();
                        monthChanged(calendarView.getCurrentCalendar());
                    } else if (response.body() != null) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(getActivity(), pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(getActivity(), t.getMessage());
                }
            }
        });
    }

    /**
     * Works on the passed Calendar in place and leaves it at the month's last day. Example: in a
     * 30-day month, it moves to day 1, formats the start, moves one month on to day 1 of the next
     * month, steps back one day to day 30 and formats the end.
     */
    private void monthChanged(Calendar currentCalendar) {


        int month = currentCalendar.get(Calendar.MONTH);
        currentCalendar.set(currentCalendar.get(Calendar.YEAR), month, 1);
        String startOfMonth = getDateYYYYMMDD(currentCalendar.getTime());
        currentCalendar.add(Calendar.MONTH, 1);
        currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        String endOfMonth = getDateYYYYMMDD(currentCalendar.getTime());
        rootView.findViewById(R.id.ll_button).setVisibility(View.GONE);
        getStatusDetails(userId, startOfMonth, endOfMonth);
    }

    private String getDateYYYYMMDD(Date date) {
        // Locale.US keeps the digits and pattern output the same whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates are formatted in the device default zone, the same zone stringToDate parses in.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    /**
     * Parses the leading yyyy-MM-dd part in the default zone. DateFormat.parse(String) need not
     * use the whole text, so anything after the date is ignored. On a parse error, the method logs
     * and returns the current moment instead.
     */
    private Date stringToDate(String dateString) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        Date date = new Date();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        return date;
    }

    /**
     * Builds and shows the confirmation dialog for a range; the update button sends the request,
     * and closing the dialog in any way clears the selection.
     */
    private void ShowBillOrPaymentDialog(int userId, String mainTitle, String title, int status, Date startDate, Date endDate, String noOfDays) {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_holiday);
            TextView tvMainTitle = dialog.findViewById(R.id.tv_main_title);
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            TextView tvStartDate = dialog.findViewById(R.id.from_date_prog);
            TextView tvEndDate = dialog.findViewById(R.id.to_date_prog);
            TextView tvNoOfDays = dialog.findViewById(R.id.tv_noOfDate);
            Button btnUpdate = dialog.findViewById(R.id.btn_update);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            CheckBox checkBox = dialog.findViewById(R.id.cb_setDefault);
            // The set-as-default checkbox is hidden, so setAsDefault comes from the day count
            // below.
            checkBox.setVisibility(View.GONE);

            tvTitle.setText(title);
            tvMainTitle.setText(mainTitle);
            dialog.setCancelable(true);
            // A count of -1 shows only the start date, hiding the end date, the count and their
            // labels, and sets setAsDefault to 1.
            if (Integer.parseInt(noOfDays) == -1) {
                tvEndDate.setVisibility(View.GONE);
                tvNoOfDays.setVisibility(View.GONE);
                dialog.findViewById(R.id.tv_label_nodays).setVisibility(View.GONE);
                dialog.findViewById(R.id.tv_label_todate).setVisibility(View.GONE);
                setAsDefault = 1;
            } else {

                setAsDefault = 0;
            }
            try {
                // Date.getMonth is zero-based, so one is added before the date is formatted for
                // display.
                tvStartDate.setText(Utility.format_date_ui(startDate.getYear(), (startDate.getMonth() + 1), startDate.getDate()));
                tvStartDate.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                if (Integer.parseInt(noOfDays) != -1) {
                    tvEndDate.setText(Utility.format_date_ui(endDate.getYear(), (endDate.getMonth() + 1), endDate.getDate()));
                    tvEndDate.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                    tvNoOfDays.setText(noOfDays);
                    tvNoOfDays.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
                }
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            // Cancelling a Dialog also dismisses it, so a cancel runs clearSelection through both
            // listeners.
            dialog.setOnDismissListener(dialogInterface -> clearSelection());

            dialog.setOnCancelListener(dialogInterface -> clearSelection());

            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    setAsDefault = 1;

                } else {
                    setAsDefault = 0;
                }

            });
            // The dialog is dismissed first, which runs clearSelection; the request still gets the
            // range because it uses this method's startDate and endDate parameters, not the
            // fields.
            btnUpdate.setOnClickListener(v -> {
                dialog.dismiss();
                SetStatusupdate(userId, getDateYYYYMMDD(startDate), getDateYYYYMMDD(endDate), status);
            });

            btnCancel.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }

    }
}
