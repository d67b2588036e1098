/*
 * Tappable date field that shows its DateGeneral as a zero-padded day, a year and a month name,
 * using a large or small layout. A click opens a DatePickerDialog seeded from the current date.
 * Every change of date, whether from either setDate overload or from the dialog, goes through
 * set(), which refreshes the three text fields and notifies the OnDateSetListener. A touch
 * listener dims and shrinks the view while it is pressed. setMinDate and setEnable only change how
 * later clicks behave.
 */
package com.cyrovia.cyrovia.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;

import java.util.Calendar;
import java.util.Date;

public class DateView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * The constructors call set() before any callback can be attached, so the listener hears only
     * later changes, not the initial date.
     */
    private OnDateSetListener callback;

    public void setCallback(OnDateSetListener callback) {
        this.callback = callback;
    }

    public interface OnDateSetListener {
        void onDateSet(DateGeneral dateGeneral);

    }

    private ImageView iv;
    private TextView tvyear, tvmonth, tvday, tvtitle;
    private String title = "";
    private boolean typeBig = true;
    /**
     * Starts as a default DateGeneral so that the first set() during init has a date to render.
     */
    private DateGeneral dateGeneral = new DateGeneral();
    private boolean isMinDate = false;
    private DateGeneral minDate;

    public DateGeneral getDateGeneral() {
        return dateGeneral;
    }

    public DateView(Context context) {
        super(context);
        title = "Title";
        init();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the title, which may be null if unset, and 1 is the
        // size flag, which defaults to the large layout. Both must be read before init(), because
        // the flag picks the layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateView);
        title = typedArray.getString(0);
        typeBig = typedArray.getBoolean(1, true);
        init();
        typedArray.recycle();
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateView);
        title = typedArray.getString(0);
        typeBig = typedArray.getBoolean(1, true);
        init();
        typedArray.recycle();
    }

    private void init() {
        if (typeBig)
            inflate(getContext(), R.layout.date_view, this);
        else
            inflate(getContext(), R.layout.date_view_small, this);
        setOnClickListener(this);
        setOnTouchListener(this);
        tvyear = findViewById(R.id.tv_year);
        tvmonth = findViewById(R.id.tv_month);
        tvday = findViewById(R.id.tv_day);
        tvtitle = findViewById(R.id.tv_title);
        iv = findViewById(R.id.iv);
        // The title is applied before set(), and in the small layout setTitle does nothing.
        setTitle(title);
        set();
    }

    public void setDate(DateGeneral dateGeneral) {
        this.dateGeneral = dateGeneral;
        set();
    }

    private void set() {
        // %02d pads single digits, so day 5 shows as "05".
        tvday.setText(String.format("%02d", dateGeneral.getDay()));
        tvyear.setText(String.valueOf(dateGeneral.getYear()));
        tvmonth.setText(dateGeneral.getMonthString());
        // Runs on every refresh, including when setDate is given the same date again.
        if (callback != null)
            callback.onDateSet(dateGeneral);
    }

    private void setTitle(String title) {
        if (typeBig) {
            this.title = title;
            tvtitle.setText(title);
        }
    }

    public void setDate(Date date) {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        // The Date is routed through a Calendar so that DateGeneral can take its fields from the
        // platform calendar.
        this.dateGeneral = DateGeneral.getDateTimeFromCal(calDate);
        set();
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker counts months 0–11 while DateGeneral uses 1–12, hence +1 here and −1
                // when seeding: March is 3 in DateGeneral and 2 in the dialog.
                dateGeneral = new DateGeneral(year, month + 1, dayOfMonth);
                set();
            }
        }, dateGeneral.getYear(), dateGeneral.getMonth() - 1, dateGeneral.getDay());
        // The minimum only limits what the dialog offers; setDate does not check it. Once set, the
        // flag stays on, and minDate must not be null.
        if (isMinDate) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getCal().getTimeInMillis());
        }
        datePickerDialog.show();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing gives 60% alpha and shrinks the view by 0.05 relative to its current scale;
            // release or cancel restores full alpha and absolute scale 1.
            v.setAlpha(0.6f);
            v.animate().scaleXBy(-0.05f);
            v.animate().scaleYBy(-0.05f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1f);
            v.animate().scaleX(1f);
            v.animate().scaleY(1f);

        }
        // Returning false leaves the event unconsumed, so normal click handling still runs and
        // onClick fires.
        return false;
    }

    public void setEnable(boolean enable) {
        if (enable) {
            setOnClickListener(this);
            iv.setVisibility(VISIBLE);
        } else {
            // When disabled, a do-nothing listener replaces this one, so taps open no dialog. The
            // touch listener stays, so the press feedback still plays.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            iv.setVisibility(GONE);

        }
    }

    public void setMinDate(DateGeneral minDate) {
        isMinDate = true;
        this.minDate = minDate;
    }
}
