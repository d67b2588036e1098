/*
 * Marks the calendar days found in a given set with a fixed drawable background and keeps those
 * days enabled. The calendar view asks shouldDecorate for each day and applies decorate to the
 * days that return true.
 */
package com.cyrovia.cyrovia.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class EventDecoratorCalendar implements DayViewDecorator {


    private final int color;
    private final HashSet<CalendarDay> dates;

    private Context context;

    private float dpHeight;


    public EventDecoratorCalendar(int color, Collection<CalendarDay> dates, float dpHeight, Context context) {
        this.color = color;
        // The dates are copied into a new HashSet, so later changes to the caller's collection
        // have no effect. Each lookup is a hash check based on CalendarDay equality.
        this.dates = new HashSet<>(dates);
        this.context = context;
        this.dpHeight = dpHeight;

    }





    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }



    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.show_date_from_server));
        // Enables the decorated days so they stay selectable.
        view.setDaysDisabled(false);
    }




}
