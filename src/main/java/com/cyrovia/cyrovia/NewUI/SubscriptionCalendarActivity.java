/*
 * Lets the user pick when a customer's subscription change applies on a month calendar, then
 * passes the chosen dates to the next screen, which depends on the user's role. Calendar taps
 * drive a small state machine held in calendarMode and isRangeMode. The close icon switches
 * between a single open-ended start date and a start-to-end range. Both paths rewrite the shared
 * startDate and endDate fields. Each month shown triggers a server request for that month's
 * subscriptions, and their product lines are pushed back into the calendar cells. The next button
 * carries the dates, the range flag and the last bill date forward, then closes this screen.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetMonthSubscriptionResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.stacktips.view.CalendarListener;
import com.stacktips.view.CustomCalendarView;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionCalendarActivity extends AppCompatActivity {

    private TextView tvFromDay, tvFromMonth, tvToDay, tvToMonth;
    private DateGeneral startDate;
    private DateGeneral endDate;
    /**
     * In single-date mode this stays IDLE. In range mode a first tap moves it to
     * START_DATE_SELECTED, a second to END_DATE_SELECTED, and a third back to IDLE.
     */
    private CalendarMode calendarMode = CalendarMode.IDLE;
    /**
     * True when the user chooses an end date as well; false means the change runs from startDate
     * with no end. Only the close icon flips it.
     */
    private boolean isRangeMode = false;
    private TextView tvDays, tvEndDateLabel;
    private TextView tvDes;
    /**
     * Read from the launching intent and only passed on to the next screen.
     */
    private String LastBillDate;

    private FloatingActionButton tv_next;
    /**
     * Local customer id from the extras, defaulting to 0. It is translated to a server id before
     * each request.
     */
    private int customer_id;
    private String customer_name;
    private ProgressDialog pd;

    private CustomCalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives startDate a value even when no showDate extra arrives. endDate stays null until
        // the close icon or a calendar tap sets it.
        startDate = new DateGeneral();
        setContentView(R.layout.activity_subscription_calendar);
        tvFromDay = findViewById(R.id.tv_from_day);
        tvFromMonth = findViewById(R.id.tv_from_month);
        tvToDay = findViewById(R.id.tv_to_day);
        tvToMonth = findViewById(R.id.tv_to_month);
        ImageView iv_back = findViewById(R.id.iv_back);
        calendarView = findViewById(R.id.calendarView);
        tv_next = findViewById(R.id.tv_next);
        tvDays = findViewById(R.id.tv_days);
        tvEndDateLabel = findViewById(R.id.tv_end_date_label);
        ImageView icClose = findViewById(R.id.iv_close);
        tvDes = findViewById(R.id.tv_des);
        String valueStart;

        Intent data = getIntent();
        valueStart = data.getStringExtra("showDate");
        LastBillDate = data.getStringExtra("LastBillDate");

        // showDate is parsed with getDateFromDbDateTime, so it is expected in the database
        // date-time format. A null or empty extra falls back to a no-argument DateGeneral.
        if (valueStart != null && !valueStart.isEmpty()) {
            startDate = DateGeneral.getDateFromDbDateTime(valueStart);
            tvFromDay.setText(String.valueOf(startDate.getDay()));
            String tvMonth = startDate.getMonthString() + " " + startDate.getYear();
            tvFromMonth.setText(tvMonth);
            calendarView.markSelectedDay(startDate.getDate());
        } else {
            tvFromDay.setText(String.valueOf(new DateGeneral().getDay()));
            tvFromMonth.setText(new DateGeneral().getMonthYear());
            calendarView.markSelectedDay(new DateGeneral().getDate());
        }



        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        icClose.setOnClickListener(v -> {
            // Leaving range mode: clears the marks and re-marks only the start, hides the end
            // widgets and shows "forever". endDate collapses onto startDate, so the next screen
            // gets equal dates with the range flag false.
            if (isRangeMode) {
                calendarView.refreshCalendar();
                calendarView.markSelectedDay(startDate.getDate());
                calendarMode = CalendarMode.IDLE;
                tvDays.setVisibility(View.INVISIBLE);
                tvEndDateLabel.setVisibility(View.INVISIBLE);
                tvToMonth.setVisibility(View.INVISIBLE);
                tvEndDateLabel.setText(R.string.label_end_date);
                tvDays.setVisibility(View.INVISIBLE);
                tvToDay.setText(R.string.forever);
                tvToDay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
                endDate = startDate;
                tvDes.setText(R.string.forever_des);

            } else {

                // Entering range mode: starts as a one-day range (end equals start) and waits in
                // START_DATE_SELECTED, so the next tap sets the end.
                calendarMode = CalendarMode.START_DATE_SELECTED;
                tvDays.setVisibility(View.VISIBLE);
                tvEndDateLabel.setVisibility(View.VISIBLE);
                tvToMonth.setVisibility(View.VISIBLE);
                tvDays.setVisibility(View.VISIBLE);
                tvEndDateLabel.setText(R.string.label_end_date);
                tvDays.setText(R.string.only_today);
                tvToDay.setText(String.valueOf(startDate.getDay()));
                tvToDay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
                tvToMonth.setText(startDate.getMonthYear());


                try {
                    String descText = getString(R.string.subscription_change_for) + " " + startDate.format_date_ui();
                    tvDes.setText(descText);
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                endDate = startDate;
            }
            // Flipped after the branches, because both branches test the value it had before this
            // click.
            isRangeMode = !isRangeMode;
        });
        // The floating button shows an image, so the label text is drawn into a white bitmap at
        // size 35.
        tv_next.setImageBitmap(Utility.textAsBitmap(getString(R.string.next_step), 35, Color.WHITE));
        tv_next.setOnClickListener(v -> {
            Intent intent;
            // The cable role continues to AddSubscriptionExpandViewActivity; every other role
            // continues to DailyPlanChangeActivity.
            if (SharedPreferencesManager.isRoleCable())
                intent = new Intent(SubscriptionCalendarActivity.this, AddSubscriptionExpandViewActivity.class);
            else
                intent = new Intent(SubscriptionCalendarActivity.this, DailyPlanChangeActivity.class);

            intent.putExtra(Utility.CUSTOMER_ID, customer_id);
            intent.putExtra("customer_name", customer_name);
            // If a date fails to format, the ParseException skips the remaining extras in this
            // block, yet the next screen still starts.
            try {
                intent.putExtra("START_DATE_SEND_TAG", startDate.format_date_db());
                intent.putExtra("END_DATE_SEND_TAG", endDate.format_date_db());
                intent.putExtra("EXTRA_SUBSCRIPTION_DATA", isRangeMode);
                intent.putExtra("LastBillDate", LastBillDate);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            intent.putExtra("isDefault", false);
            // This screen finishes right after starting the next one. Any instance held in either
            // target activity's static field is then finished as well.
            startActivityForResult(intent, 104);
            finish();
            if (AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity != null)
                AddSubscriptionExpandViewActivity.addSubscriptionExpandViewActivity.finish();
            if (DailyPlanChangeActivity.dailyPlanChangeActivity != null)
                DailyPlanChangeActivity.dailyPlanChangeActivity.finish();
        });
        // The customer id and name are read before the first month load at the end of onCreate,
        // which needs customer_id for its request.
        if (this.getIntent().getExtras() != null) {
            customer_id = this.getIntent().getExtras().getInt(Utility.CUSTOMER_ID, 0);
            customer_name = this.getIntent().getExtras().getString("customer_name");
        }
        // The role is stored as a string and must parse as an integer here. A null or empty role
        // leaves the calendar's role unset.
        if (SharedPreferencesManager.getRole() != null && !SharedPreferencesManager.getRole().isEmpty())
            calendarView.setRole(Integer.parseInt(SharedPreferencesManager.getRole()));
        calendarView.setShowOverflowDate(false);
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date, List<String> ProductList) {
                // A pending or completed range exists, so this tap either sets the end or clears
                // the range.
                if (calendarMode != CalendarMode.IDLE) {

                    if (calendarMode == CalendarMode.START_DATE_SELECTED) {

                        // The second tap supplies the end date.
                        endDate = new DateGeneral(date);

                        //Swapping dates if start date is after end date
                        if (startDate.after(endDate)) {
                            // Example: a start on the 10th and a tap on the 5th leave startDate on
                            // the 5th and endDate on the 10th, so the marked range always runs
                            // forward.
                            DateGeneral tempDate = startDate.clone();
                            startDate = endDate;
                            endDate = tempDate;
                        }
                        tvFromDay.setText(String.valueOf(startDate.getDay()));
                        tvFromDay.startAnimation(AnimationUtils.loadAnimation(SubscriptionCalendarActivity.this, R.anim.fadein));
                        tvFromMonth.setText(startDate.getMonthYear());
                        tvToDay.setText(String.valueOf(endDate.getDay()));
                        tvToDay.startAnimation(AnimationUtils.loadAnimation(SubscriptionCalendarActivity.this, R.anim.fadein));
                        tvToMonth.setText(endDate.getMonthYear());
                        calendarView.markRange(startDate.getDate(), endDate.getDate());
                        // The range is complete; the next tap will clear it instead of selecting a
                        // date.
                        calendarMode = CalendarMode.END_DATE_SELECTED;
                        if (tv_next.getVisibility() != View.VISIBLE)
                            YoYo.with(Techniques.SlideInUp).duration(300).onStart(animator -> tv_next.show()).playOn(tv_next);


                        try {
                            // Tapping the start day again gives one-day wording; otherwise the
                            // text shows the daysBetween count and a from-to description.
                            if (startDate.equal(endDate)) {
                                tvDays.setText(getString(R.string.only_today));
                                String descText = getString(R.string.subscription_change_for) + " " + startDate.format_date_ui();
                                tvDes.setText(descText);
                            } else {
                                String days = startDate.daysBetween(endDate) + " " + getString(R.string.days_label);
                                tvDays.setText(days);
                                tvDes.setText(getString(R.string.subscription_change_from_to, startDate.format_date_ui(), endDate.format_date_ui()));
                            }
                        } catch (ParseException e) {
                            Log.d("Exception", e.toString());
                        }

                    } else {
                        // A third tap only resets the range: the month is redrawn without marks,
                        // next is hidden and the mode returns to IDLE. The tapped date is not
                        // selected, so a further tap starts a new range.
                        calendarView.refreshCalendar(calendarView.getCurrentCalendar());
                        tvDes.setText(R.string.select_start_end_date);
                        if (tv_next.getVisibility() == View.VISIBLE)
                            YoYo.with(Techniques.SlideOutDown).duration(300).onEnd(animator -> tv_next.hide()).playOn(tv_next);
                        calendarMode = CalendarMode.IDLE;
                    }

                } else {
                    // A tap in IDLE picks a new start. The end is set to the same day, so the next
                    // screen receives both dates even in single-date mode.
                    calendarView.refreshCalendar(calendarView.getCurrentCalendar());

                    startDate = new DateGeneral(date);
                    endDate = new DateGeneral(date);
                    calendarView.markSelectedDay(date);


                    tvFromDay.setText(String.valueOf(startDate.getDay()));
                    tvFromDay.startAnimation(AnimationUtils.loadAnimation(SubscriptionCalendarActivity.this, R.anim.fadein));
                    tvFromMonth.setText(startDate.getMonthYear());
                    if (tv_next.getVisibility() != View.VISIBLE)
                        YoYo.with(Techniques.SlideInUp).duration(300).onStart(animator -> tv_next.show()).playOn(tv_next);


                    // In range mode this tap also opens a new range. The "to" fields show the same
                    // day, and the mode waits for the end tap.
                    if (isRangeMode) {
                        try {
                            String descText = getString(R.string.subscription_change_for) + " " + startDate.format_date_ui();
                            tvDes.setText(descText);
                        } catch (ParseException e) {
                            Log.d("Exception", e.toString());
                        }
                        tvToDay.setText(String.valueOf(startDate.getDay()));
                        tvToDay.startAnimation(AnimationUtils.loadAnimation(SubscriptionCalendarActivity.this, R.anim.fadein));
                        tvToMonth.setText(startDate.getMonthYear());
                        calendarMode = CalendarMode.START_DATE_SELECTED;
                        tvDays.setText(R.string.only_today);
                    }
                }


            }

            @Override
            public void onMonthChanged(boolean hasNextMonthArrow) {
                // The calendar updates its own arrows first, then the newly shown month's data is
                // loaded.
                calendarView.onMonthChanged(hasNextMonthArrow);
                monthChanged(calendarView.getCurrentCalendar());
            }


        });
        // These roles open straight into range mode. Because isRangeMode starts false, the
        // simulated click runs the entering branch.
        if (SharedPreferencesManager.isRoleWaterMilkTiffin())
            icClose.performClick();
        // Loads the current month once at startup.
        monthChanged(Calendar.getInstance());
    }


    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Turns any day of a month into that month's first and last day in database format and
     * requests that span. The next button is hidden on every load, whatever the mode.
     */
    private void monthChanged(Calendar date) {
        int month = date.get(Calendar.MONTH);
        // Moves the calendar to the first of the month.
        date.set(date.get(Calendar.YEAR), month, 1);
        YoYo.with(Techniques.SlideOutDown).duration(300).onEnd(animator -> tv_next.hide()).playOn(tv_next);
        try {
            String startDate = new DateGeneral((date.getTime())).format_date_db();
            // Example: 1 Feb 2024 plus one month is 1 Mar, minus one day is 29 Feb; for March it
            // gives 31 Mar. The passed Calendar itself is changed in place.
            date.add(Calendar.MONTH, 1);
            date.add(Calendar.DATE, -1);

            String endDate = new DateGeneral((date.getTime())).format_date_db();


            getDataFromServer(startDate, endDate);

        }catch (Exception e){
            Log.d("Exception",e.toString());
        }

    }

    /**
     * IDLE means no range is pending, START_DATE_SELECTED waits for an end tap, and
     * END_DATE_SELECTED holds a finished range that the next tap clears.
     */
    public enum CalendarMode {
        IDLE,
        START_DATE_SELECTED,
        END_DATE_SELECTED,
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED reloads the month currently shown.
        if (resultCode != RESULT_CANCELED) {
            monthChanged(calendarView.getCurrentCalendar());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so this screen uses the locale that LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * Fetches one customer's subscription entries between two database-format dates and feeds them
     * to the calendar.
     */
    private void getDataFromServer(String start, String end) {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        // The dialog cannot be cancelled, so the screen stays blocked until a callback dismisses
        // it.
        pd.setCancelable(false);
        pd.show();
        // The server expects its own customer id, looked up from the local id through the map that
        // IDLocaltoServer returns.
        int id = new CustomerLocalServer().IDLocaltoServer(this).get(customer_id);
        Map<String, String> map = new HashMap<>();
        map.put("customer_id", String.valueOf(id));
        map.put("start", start);
        map.put("end", end);
        Log.d("map", start + " " + end);

        // The service is created with a vendor media-type string that selects the versioned API.
        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        apiService.getCustomerSubscriptionNew(map).enqueue(new Callback<GetMonthSubscriptionResponse>() {
            @Override
            public void onResponse(Call<GetMonthSubscriptionResponse> call, Response<GetMonthSubscriptionResponse> response) {
                // A successful response with null or empty data only dismisses the dialog; the
                // calendar keeps the products it already had.
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("onResponse", response.toString());
                    Utility.dismissProgressDialog(SubscriptionCalendarActivity.this, pd);
                    if (response.body() != null && response.body().getData() != null && !response.body().getData().isEmpty()) {
                        setProductList(response.body().getData());
                    }
                } else {
                    Utility.dismissProgressDialog(SubscriptionCalendarActivity.this, pd);
                    // A non-success HTTP response shows its status message in a dialog.
                    CheckConstraint.getbuilder(SubscriptionCalendarActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<GetMonthSubscriptionResponse> call, Throwable t) {
                // Network errors (IOException) and unparsable bodies (JsonSyntaxException) both
                // show the connect-to-internet message; other failures show their own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(SubscriptionCalendarActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(SubscriptionCalendarActivity.this, t.getMessage());
                }
                Utility.dismissProgressDialog(SubscriptionCalendarActivity.this, pd);
            }
        });

    }

    /**
     * Converts each day's products into short text lines and hands them to the calendar for
     * display in its cells.
     */
    private void setProductList(List<GetMonthSubscriptionResponse.Datum> data) {

        List<CustomCalendarView.ProductModel> productModels = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            List<String> productD = new ArrayList<>();

            for (int j = 0; j < data.get(i).getProducts().size(); j++) {
                String message = data.get(i).getProducts().get(j).getTitle();
                // The quantity is formatted with the default locale's grouping, e.g. 1500 becomes
                // "1,500" in an English locale, giving a line like "1,500 Milk".
                String formattedInteger = NumberFormat.getInstance().format(data.get(i).getProducts().get(j).getQty());

                // Only the first four products of a day are kept; a day with six products shows
                // four lines.
                if (productD.size() < 4)
                    productD.add(formattedInteger + " " + message);
            }
            // One model per day entry, carrying that entry's date and its lines.
            productModels.add(new CustomCalendarView.ProductModel(data.get(i).getDate(), productD));
        }
        // A month load keeps a half-picked range, so its end can be tapped in another month; any
        // other mode drops back to IDLE. An empty data list never reaches here and leaves the mode
        // as it was.
        if (calendarMode != CalendarMode.START_DATE_SELECTED)
            calendarMode = CalendarMode.IDLE;
        // Hands the finished models to the calendar, which renders them on matching dates.
        calendarView.setProductList(productModels);

    }

}
