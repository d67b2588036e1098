/*
 * Renders one month as a fixed six-by-seven grid of day cells, built once in the constructor and
 * restyled in place. refreshCalendar works out the 42 dates, starting on the locale's first day of
 * the week, and which of them lie in the month. Each marking call or product update changes maps
 * keyed by yyyy-MM-dd and then repaints every cell through drawDays. Cell touches drive a small
 * drag state (touchDownIndex, swiping, swipeStart, swipeEnd) that colours the range live and
 * reports it through SwipeCallBack; plain taps go through dayClicked. The month moves by itself
 * only when no CalendarListener is set.
 */
package com.stacktips.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.widget.DayTextView;
import com.zaldarix.calendarview.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar: a title with previous/next arrows, the week day names and a grid of DayTextView
 * cells. Each day shows its number and, below it, its product lines or the text it was marked
 * with. Days can be marked selected, as part of a range, as a holiday, or as a selected holiday;
 * refreshing the month clears the marks but keeps the product lines. Taps go to the
 * CalendarListener; on the status screens a drag across days selects a range through the
 * SwipeCallBack.
 */
public class CustomCalendarView extends LinearLayout {

    /**
     * Six weeks of seven days fits any month wherever it starts, since at most 6 + 31 = 37 cells
     * are needed.
     */
    private static final int DAYS_IN_GRID = 42;

    /**
     * A day holds at most one mark. A later call for the same day replaces the earlier mark.
     */
    private static final int MARK_SELECTED = 1;
    private static final int MARK_RANGE = 2;
    private static final int MARK_HOLIDAY = 3;
    private static final int MARK_SELECTED_HOLIDAY = 4;

    /**
     * Locale.US keeps the digits ASCII, so the keys match the product dates and sort in calendar
     * order as plain strings.
     */
    private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Read once from the default locale when the view is created. The week header and the grid
     * offset both use it.
     */
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    /**
     * Read from the styled attributes, falling back to the library colours. Final because only the
     * constructor sets them.
     */
    private final int calendarTitleTextColor;
    private final int currentDayOfMonthColor;
    private final int dayOfMonthTextColor;
    private final int dayOfWeekTextColor;
    private final int disabledDayBackgroundColor;
    private final int disabledDayTextColor;
    private final int selectedDayBackgroundColor;
    private final int selectedDayTextColor;

    private final TextView dateTitle;
    private final LinearLayout daysContainer;
    /**
     * dayViews, cellDates, cellDayNumbers and cellInMonth share the same index, 0 to 41, equal to
     * row * 7 + column.
     */
    private final DayTextView[] dayViews = new DayTextView[DAYS_IN_GRID];
    private final Date[] cellDates = new Date[DAYS_IN_GRID];
    private final int[] cellDayNumbers = new int[DAYS_IN_GRID];
    private final boolean[] cellInMonth = new boolean[DAYS_IN_GRID];

    /** First day of the shown month, at midnight. */
    private Calendar currentCalendar;
    /** Product lines per day, keyed yyyy-MM-dd; kept across refreshes. */
    private final Map<String, List<String>> products = new HashMap<>();
    /** Marks and mark texts per day, keyed yyyy-MM-dd; cleared by a refresh. */
    private final Map<String, Integer> marks = new HashMap<>();
    private final Map<String, String> markTexts = new HashMap<>();

    private CalendarListener calendarListener;
    private SwipeCallBack swipeCallBack;
    /**
     * The host reports this. Only END_DATE_SELECTED changes behaviour here: the old selection is
     * cleared on the next tap or drag.
     */
    private CLICK_MODE clickMode = CLICK_MODE.IDLE;
    /**
     * Only swipeEnabled reads this, comparing it with fixed values.
     */
    private int role;
    private boolean changeCustomerStatus;
    /**
     * True by default, so days of the neighbouring months show greyed.
     */
    private boolean showOverflowDate = true;

    /**
     * -1 until a press is matched to a day cell.
     */
    private int touchDownIndex = -1;
    private boolean swiping;
    /**
     * The two ends of the live drag; the end may fall before the start. They are only meaningful
     * during a drag and its report.
     */
    private Date swipeStart;
    private Date swipeEnd;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Attributes missing from the XML fall back to colour resources. The finally block
        // recycles the TypedArray even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCalendarView, 0, 0);
        int calendarBackgroundColor;
        int titleLayoutBackgroundColor;
        int weekLayoutBackgroundColor;
        try {
            calendarBackgroundColor = a.getColor(R.styleable.CustomCalendarView_calendarBackgroundColor,
                    ContextCompat.getColor(context, R.color.white));
            calendarTitleTextColor = a.getColor(R.styleable.CustomCalendarView_calendarTitleTextColor,
                    ContextCompat.getColor(context, R.color.black));
            currentDayOfMonthColor = a.getColor(R.styleable.CustomCalendarView_currentDayOfMonthColor,
                    ContextCompat.getColor(context, R.color.current_day_of_month));
            dayOfMonthTextColor = a.getColor(R.styleable.CustomCalendarView_dayOfMonthTextColor,
                    ContextCompat.getColor(context, R.color.black));
            dayOfWeekTextColor = a.getColor(R.styleable.CustomCalendarView_dayOfWeekTextColor,
                    ContextCompat.getColor(context, R.color.dark_grey));
            disabledDayBackgroundColor = a.getColor(R.styleable.CustomCalendarView_disabledDayBackgroundColor,
                    ContextCompat.getColor(context, R.color.day_disabled_background_color));
            disabledDayTextColor = a.getColor(R.styleable.CustomCalendarView_disabledDayTextColor,
                    ContextCompat.getColor(context, R.color.day_disabled_text_color));
            selectedDayBackgroundColor = a.getColor(R.styleable.CustomCalendarView_selectedDayBackgroundColor,
                    ContextCompat.getColor(context, R.color.selected_day_background));
            selectedDayTextColor = a.getColor(R.styleable.CustomCalendarView_selectedDayTextColor,
                    ContextCompat.getColor(context, R.color.white));
            titleLayoutBackgroundColor = a.getColor(R.styleable.CustomCalendarView_titleLayoutBackgroundColor,
                    ContextCompat.getColor(context, R.color.white));
            weekLayoutBackgroundColor = a.getColor(R.styleable.CustomCalendarView_weekLayoutBackgroundColor,
                    ContextCompat.getColor(context, R.color.white));
        } finally {
            a.recycle();
        }

        // Inflates into this view with attach true, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_layout, this, true);
        setBackgroundColor(calendarBackgroundColor);
        findViewById(R.id.titleLayout).setBackgroundColor(titleLayoutBackgroundColor);
        dateTitle = findViewById(R.id.dateTitle);
        dateTitle.setTextColor(calendarTitleTextColor);
        // Both arrows go through monthArrowClicked, which hands the move to a listener when one is
        // set.
        findViewById(R.id.leftButton).setOnClickListener(v -> monthArrowClicked(false));
        findViewById(R.id.rightButton).setOnClickListener(v -> monthArrowClicked(true));

        ViewGroup weekLayout = findViewById(R.id.weekLayout);
        weekLayout.setBackgroundColor(weekLayoutBackgroundColor);
        String[] weekDayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < weekLayout.getChildCount(); i++) {
            TextView weekDay = (TextView) weekLayout.getChildAt(i);
            // getShortWeekdays is 1-based with Sunday as 1, and this rotates from the first day of
            // the week. With Monday (2) first, i = 0 gives (2 - 1 + 0) % 7 + 1 = 2, Monday, and i
            // = 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            weekDay.setText(weekDayNames[(firstDayOfWeek - 1 + i) % 7 + 1]);
            weekDay.setTextColor(dayOfWeekTextColor);
        }

        daysContainer = findViewById(R.id.daysContainer);
        int minCellHeight = getResources().getDimensionPixelSize(R.dimen.minDayCellHeight);
        // The six week rows are built once. Later months only change the text and colours of these
        // same cells.
        for (int row = 0; row < DAYS_IN_GRID / 7; row++) {
            LinearLayout week = new LinearLayout(context);
            week.setOrientation(HORIZONTAL);
            for (int column = 0; column < 7; column++) {
                int index = row * 7 + column;
                DayTextView day = new DayTextView(context);
                day.setGravity(Gravity.CENTER);
                day.setMinHeight(minCellHeight);
                day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // index is a fresh variable on each iteration, so every click lambda keeps its own
                // cell. onDayTouch returns false until a drag starts, so a still press falls
                // through to this click.
                day.setOnClickListener(v -> dayClicked(index));
                day.setOnTouchListener(this::onDayTouch);
                // Width 0 with weight 1 gives all seven cells an equal share of the row width.
                week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                dayViews[index] = day;
            }
            daysContainer.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Starts on the current month. It must come after dayViews and daysContainer are filled,
        // because drawDays uses them.
        refreshCalendar(Calendar.getInstance());
    }

    /**
     * A copy of the shown month (its first day), so callers may change it freely.
     */
    public Calendar getCurrentCalendar() {
        return (Calendar) currentCalendar.clone();
    }

    /**
     * Shows the month of the given calendar with all marks cleared.
     */
    public void refreshCalendar(Calendar calendar) {
        // Works on a clone, so the caller's calendar is untouched. The time is cut to midnight on
        // day 1, so the stored month is exact.
        Calendar month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        currentCalendar = month;
        // Marks and any drag in progress are dropped. Product lines stay, so the same data still
        // shows in the new month.
        marks.clear();
        markTexts.clear();
        swiping = false;

        dateTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        // Steps back to the grid's first cell. With Monday (2) first and a month starting on
        // Thursday (5), (5 - 2 + 7) % 7 = 3, so the grid starts three days before the 1st. A month
        // that starts on the first day of the week steps back 0.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        for (int i = 0; i < DAYS_IN_GRID; i++) {
            cellDates[i] = day.getTime();
            cellDayNumbers[i] = day.get(Calendar.DAY_OF_MONTH);
            // Comparing only the month field is enough, because the grid spans just 42 days around
            // the month.
            cellInMonth[i] = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            day.add(Calendar.DATE, 1);
        }
        drawDays();
    }

    /**
     * Redraws the shown month with all marks cleared.
     */
    public void refreshCalendar() {
        // Reuses the stored month. refreshCalendar clones it, so currentCalendar is replaced
        // rather than changed.
        refreshCalendar(currentCalendar);
    }

    /**
     * Moves one month on (true) or back (false).
     */
    public void onMonthChanged(boolean isNext) {
        Calendar month = (Calendar) currentCalendar.clone();
        // Calendar.add rolls the year over, so December plus one becomes January of the next year.
        month.add(Calendar.MONTH, isNext ? 1 : -1);
        refreshCalendar(month);
    }

    public void markSelectedDay(Date date) {
        // Any date can be marked. Days outside the shown month keep their entry, but drawDay never
        // paints marks on them.
        marks.put(keyFormat.format(date), MARK_SELECTED);
        drawDays();
    }

    /**
     * Marks the day as a holiday and shows the text under its number.
     */
    public void markSelectedDayWithText(Date date, String text) {
        String key = keyFormat.format(date);
        // While this text is set, it replaces the day's product lines in drawDay.
        marks.put(key, MARK_HOLIDAY);
        markTexts.put(key, text);
        drawDays();
    }

    /**
     * Marks a holiday that lies in the current selection, with the text under its number.
     */
    public void whenHolidaySelected(Date date, String text) {
        String key = keyFormat.format(date);
        marks.put(key, MARK_SELECTED_HOLIDAY);
        markTexts.put(key, text);
        drawDays();
    }

    /**
     * Marks the shown days from start to end (either order): the two ends as selected, the days
     * between as range.
     */
    public void markRange(Date start, Date end) {
        // Ordered by Date, then turned into keys. yyyy-MM-dd strings sort like dates, so compareTo
        // serves as the range test below.
        String first = keyFormat.format(start.before(end) ? start : end);
        String last = keyFormat.format(start.before(end) ? end : start);
        for (int i = 0; i < DAYS_IN_GRID; i++) {
            String key = keyFormat.format(cellDates[i]);
            // Only in-month cells are marked, so a range running past the month marks just its
            // shown part.
            if (cellInMonth[i] && key.compareTo(first) >= 0 && key.compareTo(last) <= 0) {
                // For the 3rd to the 6th, days 3 and 6 are selected and 4 and 5 are range. Equal
                // start and end give a single selected day.
                marks.put(key, key.equals(first) || key.equals(last) ? MARK_SELECTED : MARK_RANGE);
            }
        }
        drawDays();
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * On the status screens (true) a drag across days selects a range.
     */
    public void setChangeCustomerStatus(boolean changeCustomerStatus) {
        this.changeCustomerStatus = changeCustomerStatus;
    }

    /**
     * Whether the leading and trailing days of the neighbouring months are shown (greyed) or left
     * blank.
     */
    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
        // Redraws at once, because row visibility depends on this flag.
        drawDays();
    }

    public void setClickMode(CLICK_MODE clickMode) {
        // No redraw happens; this only changes what the next tap or drag does.
        this.clickMode = clickMode;
    }

    public void setProductList(List<ProductModel> productList) {
        setProductList(productList, false);
    }

    /**
     * Replaces the product lines shown under the days. With clearMarks the marks go too, so the
     * caller can mark the new month's days afresh.
     */
    public void setProductList(List<ProductModel> productList, boolean clearMarks) {
        products.clear();
        for (ProductModel model : productList) {
            // Keeps the first ten characters, so a value such as yyyy-MM-ddTHH:mm matches the
            // yyyy-MM-dd cell key. A later model for the same day replaces an earlier one.
            String key = model.date != null && model.date.length() > 10 ? model.date.substring(0, 10) : model.date;
            products.put(key, model.products);
        }
        if (clearMarks) {
            marks.clear();
            markTexts.clear();
        }
        drawDays();
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void setSwipeCallBack(SwipeCallBack swipeCallBack) {
        this.swipeCallBack = swipeCallBack;
    }

    private void monthArrowClicked(boolean isNext) {
        // With a listener set, the arrow only reports. The listener must call onMonthChanged for
        // the month to move.
        if (calendarListener != null) {
            calendarListener.onMonthChanged(isNext);
        } else {
            onMonthChanged(isNext);
        }
    }

    private void dayClicked(int index) {
        // Taps on neighbouring-month cells are ignored.
        if (!cellInMonth[index]) {
            return;
        }
        // A tap after a dragged range starts a new selection.
        if (clickMode == CLICK_MODE.END_DATE_SELECTED && swipeCallBack != null) {
            swipeCallBack.clearSelection();
        }
        if (calendarListener != null) {
            // Copied, so the listener can change the list without changing what the calendar
            // shows.
            List<String> dayProducts = products.get(keyFormat.format(cellDates[index]));
            calendarListener.onDateSelected(cellDates[index],
                    dayProducts == null ? new ArrayList<>() : new ArrayList<>(dayProducts));
        }
    }

    /**
     * Roles billed by the month pick one start date, so they get no drag ranges.
     */
    private boolean swipeEnabled() {
        // The role values are fixed here. Any other role, including the default 0, can drag.
        boolean monthlyRole = role == 5 || role == 11 || role == 13 || role == 14 || role == 15;
        // All three conditions must hold. Otherwise onDayTouch returns false at once and cells
        // respond only to taps.
        return swipeCallBack != null && changeCustomerStatus && !monthlyRole;
    }

    /**
     * A press that moves onto another day of the month becomes a drag: onStart with the pressed
     * day, the range drawn as the finger moves, and onEnd with the day it is lifted on. A press
     * that stays on its day is left to the click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onDayTouch(View view, MotionEvent event) {
        if (!swipeEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Finds the cell the listener fired for by identity. The down event is not
                // consumed, so a click can still follow.
                touchDownIndex = -1;
                for (int i = 0; i < DAYS_IN_GRID; i++) {
                    if (dayViews[i] == view) {
                        touchDownIndex = i;
                    }
                }
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen coordinates because the finger can leave the pressed cell, whose
                // own coordinates would then no longer fit.
                int index = dayAt(event.getRawX(), event.getRawY());
                if (!swiping) {
                    // A drag starts only from an in-month cell, and only once the finger is over a
                    // different cell. Moves inside the first cell remain a press.
                    if (touchDownIndex < 0 || !cellInMonth[touchDownIndex] || index < 0 || index == touchDownIndex) {
                        return false;
                    }
                    // Clears the cell's press feedback and any pending long click. From here on,
                    // returning true keeps the cell's own touch handling, and so its click, out of
                    // the drag.
                    view.setPressed(false);
                    view.cancelLongPress();
                    // Stops a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (clickMode == CLICK_MODE.END_DATE_SELECTED) {
                        swipeCallBack.clearSelection();
                    }
                    swiping = true;
                    swipeStart = cellDates[touchDownIndex];
                    swipeEnd = swipeStart;
                    // onStart receives the pressed day, not the day the finger has reached.
                    swipeCallBack.onStart(swipeStart);
                }
                // Moves outside the month or off the grid keep the last valid end, so the range
                // never ends on a blank or greyed cell.
                if (index >= 0 && cellInMonth[index]) {
                    swipeEnd = cellDates[index];
                    drawDays();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // Redrawn with swiping false, so the live range colouring disappears until marks
                // are set for it.
                drawDays();
                swipeCallBack.onEnd(swipeEnd);
                // Reported in date order even for a backward drag: dragging from the 10th back to
                // the 4th reports the 4th to the 10th.
                swipeCallBack.onRangeSelected(swipeStart.before(swipeEnd) ? swipeStart : swipeEnd,
                        swipeStart.before(swipeEnd) ? swipeEnd : swipeStart);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag clears the selection instead of reporting a range.
                if (swiping) {
                    swiping = false;
                    drawDays();
                    swipeCallBack.clearSelection();
                }
                return false;
            default:
                // Other actions, such as a second finger, are consumed only during a drag.
                return swiping;
        }
    }

    private int dayAt(float rawX, float rawY) {
        int[] location = new int[2];
        for (int i = 0; i < DAYS_IN_GRID; i++) {
            DayTextView day = dayViews[i];
            // Hidden cells, in rows set GONE, are skipped so their old screen positions cannot
            // match.
            if (!day.isShown()) {
                continue;
            }
            day.getLocationOnScreen(location);
            // Left and top edges are inclusive and right and bottom exclusive, so a point on a
            // shared border belongs to exactly one cell.
            if (rawX >= location[0] && rawX < location[0] + day.getWidth()
                    && rawY >= location[1] && rawY < location[1] + day.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    private void drawDays() {
        // Today is read on each redraw, so the highlight follows a date change at the next redraw.
        String today = keyFormat.format(new Date());
        for (int row = 0; row < DAYS_IN_GRID / 7; row++) {
            boolean anyInMonth = false;
            for (int column = 0; column < 7; column++) {
                anyInMonth |= cellInMonth[row * 7 + column];
            }
            // A row is hidden only when it has no in-month day and overflow days are off, such as
            // the sixth row of a month that fits in five.
            daysContainer.getChildAt(row).setVisibility(anyInMonth || showOverflowDate ? VISIBLE : GONE);
        }
        for (int i = 0; i < DAYS_IN_GRID; i++) {
            drawDay(i, today);
        }
    }

    private void drawDay(int index, String today) {
        DayTextView day = dayViews[index];
        if (!cellInMonth[index]) {
            if (showOverflowDate) {
                day.setText(String.valueOf(cellDayNumbers[index]));
                day.setBackgroundColor(disabledDayBackgroundColor);
                day.setTextColor(disabledDayTextColor);
            } else {
                day.setText("");
                day.dontShow();
            }
            return;
        }

        String key = keyFormat.format(cellDates[index]);
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(cellDayNumbers[index]));
        // Mark text takes priority over product lines. A day shows one or the other, never both.
        List<String> lines = markTexts.containsKey(key)
                ? Collections.singletonList(markTexts.get(key)) : products.get(key);
        if (lines != null) {
            for (String line : lines) {
                // Empty lines are skipped, so an empty list shows only the day number.
                if (!TextUtils.isEmpty(line)) {
                    int start = text.length();
                    text.append('\n').append(line);
                    // Each extra line is drawn at 60% of the cell text size. The span starts at
                    // the line's newline.
                    text.setSpan(new RelativeSizeSpan(0.6f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        day.setText(text);

        Integer mark = marks.get(key);
        int look = mark == null ? 0 : mark;
        // During a drag the range overlays the marks: plain days look selected and holidays look
        // like selected holidays. The marks map itself does not change.
        if (swiping && inSwipeRange(key)) {
            look = look == MARK_HOLIDAY || look == MARK_SELECTED_HOLIDAY ? MARK_SELECTED_HOLIDAY : MARK_SELECTED;
        }
        switch (look) {
            case MARK_SELECTED:
                day.setBackgroundResource(R.drawable.select_bg);
                day.setTextColor(selectedDayTextColor);
                break;
            case MARK_RANGE:
                day.setBackgroundColor(selectedDayBackgroundColor);
                day.setTextColor(selectedDayTextColor);
                break;
            case MARK_HOLIDAY:
                day.setBackgroundResource(R.drawable.holiday_bg);
                day.setTextColor(selectedDayTextColor);
                break;
            case MARK_SELECTED_HOLIDAY:
                day.setBackgroundResource(R.drawable.select_bg_holiday);
                day.setTextColor(selectedDayTextColor);
                break;
            default:
                // A day gets the current-day look and colour only when it has no mark.
                if (key.equals(today)) {
                    day.markAsCurrentDay();
                    day.setTextColor(currentDayOfMonthColor);
                } else {
                    day.markAsNoramlDay();
                    day.setTextColor(dayOfMonthTextColor);
                }
        }
    }

    /**
     * Compares keys, not Dates, so the time of day is ignored and both ends count as inside.
     */
    private boolean inSwipeRange(String key) {
        String start = keyFormat.format(swipeStart);
        String end = keyFormat.format(swipeEnd);
        String first = start.compareTo(end) <= 0 ? start : end;
        String last = start.compareTo(end) <= 0 ? end : start;
        return key.compareTo(first) >= 0 && key.compareTo(last) <= 0;
    }

    /**
     * Where a selection stands, as the screens report it back with setClickMode.
     */
    public enum CLICK_MODE {
        IDLE,
        START_DATE_SELECTED,
        END_DATE_SELECTED
    }

    /**
     * Product lines (or a status text) shown under one day, keyed by its yyyy-MM-dd date.
     */
    public static class ProductModel {
        private final String date;
        private final List<String> products;

        public ProductModel(String date, String text) {
            // Empty or null text gives no lines, so the day shows only its number.
            this(date, TextUtils.isEmpty(text) ? new ArrayList<>() : Collections.singletonList(text));
        }

        public ProductModel(String date, List<String> products) {
            this.date = date;
            // The list is stored as given, and setProductList keeps this same reference.
            this.products = products;
        }
    }

    /**
     * Drag selection: onStart when a drag leaves its first day, onEnd and onRangeSelected when it
     * ends, clearSelection when a new drag or tap replaces a finished range.
     */
    public interface SwipeCallBack {
        void onStart(Date start);

        void onEnd(Date end);

        void onRangeSelected(Date start, Date end);

        void clearSelection();
    }
}
