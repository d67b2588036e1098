package com.stacktips.view;

import java.util.Date;
import java.util.List;

/**
 * Callbacks of CustomCalendarView.
 */
public interface CalendarListener {

    /**
     * A day of the shown month was tapped; the list holds that day's product lines (empty if
     * none).
     */
    void onDateSelected(Date date, List<String> products);

    /**
     * A month arrow was tapped. The calendar does not move by itself when a listener is set: the
     * listener calls CustomCalendarView.onMonthChanged(isNext) when it wants the move.
     */
    void onMonthChanged(boolean isNext);
}
