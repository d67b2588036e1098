/*
 * Holds a calendar date as plain int fields, optionally with hour and minute, and converts it
 * between database strings (yyyy-MM-dd and time variants) and display strings (dd-MMM-yy). Much of
 * the date arithmetic writes out-of-range fields, such as day 0 or day 32, and then round-trips
 * through a lenient SimpleDateFormat whose parse rolls the overflow into a real date.
 * setFromDbDate then reads the normalized string back into the fields. Newer helpers instead build
 * a Calendar with getCal, call Calendar.add, and copy the result back with getDateTimeFromCal.
 * Factories built on the no-argument constructor start from today and leave hour and minute at 0
 * unless they set them.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

//This class use for date operation
public class DateGeneral implements Serializable {
    //database date format
    private SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    //user interface date format
    private SimpleDateFormat dt2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);

    /**
     * Database date-time format without seconds. format_date_time_ui, format_date_time_ui_two and
     * format_date_time_ui_d1 parse with it.
     */
    private SimpleDateFormat dt3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    //user interface date format with time
    private SimpleDateFormat dt4 = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.US);

    //database date time format with seconds
    private SimpleDateFormat dt5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * month is 1-based (January = 1), unlike Calendar.MONTH, and hour is on a 24-hour clock. No
     * field is range-checked, so a value like day 0 stays as it is until a lenient format call
     * normalizes it. sec is set only by the int constructor and getDateTimeFromCal, and only
     * format_date_time_uiSec reads it.
     */
    private int year, month, day, hour, min, sec;

    // set current date
    public DateGeneral() {
        // Reads today in the default time zone. hour, min and sec keep their default 0.
        final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

   // set current date AND time
    public DateGeneral(int any) {
        // The argument only selects this overload. Unlike the no-argument constructor, it also
        // captures the current hour (0-23), minute and second.
        final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);
        sec = cal.get(Calendar.SECOND);
    }

    // set  date from calendar
    public DateGeneral(int year, int month, int day) {
        // Values are stored without validation. For example, (2024, 2, 30) stays as day 30 until
        // formatted.
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DateGeneral(Date date) {
        // Uses the default time zone and keeps only the date part of the Date, so hour and min
        // stay 0.
        final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(date);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Normalization happens in the last step. For 2024-03-01, the day becomes 0, format_date_db
     * parses "2024-3-0" leniently to 2024-02-29, and setFromDbDate stores that. The result's hour
     * and min are 0 whatever the input held.
     */
    public static DateGeneral get_prev_date_from_DateGeneral(DateGeneral dtgeneral) throws ParseException {
        DateGeneral dt = new DateGeneral();

        dt.setDay(dtgeneral.getDay() - 1);
        dt.setMonth(dtgeneral.getMonth());
        dt.setYear(dtgeneral.getYear());
        dt.setFromDbDate(dt.format_date_db());
        return dt;
    }

    /**
     * Worked through the same lenient roll: 2024-03-10 gives 2024-01-10, exactly 60 days earlier.
     * set60daysBack steps back 59 days instead.
     */
    public static DateGeneral get_60DaysBackDate(DateGeneral dtgeneral) throws ParseException {
        DateGeneral dt = new DateGeneral();
        dt.setDay(dtgeneral.getDay() - 60);
        dt.setMonth(dtgeneral.getMonth());
        dt.setYear(dtgeneral.getYear());
        dt.setFromDbDate(dt.format_date_db());
        return dt;
    }

    /**
     * range_date may be negative. For 2024-02-28 with range_date 2, the day becomes 30, and
     * "2024-2-30" parses to 2024-03-01.
     */
    public static DateGeneral get_DaysDate(DateGeneral dtgeneral, int range_date) throws ParseException {
        DateGeneral dt = new DateGeneral();
        dt.setDay(dtgeneral.getDay() + range_date);
        dt.setMonth(dtgeneral.getMonth());
        dt.setYear(dtgeneral.getYear());
        dt.setFromDbDate(dt.format_date_db());
        return dt;
    }

    /**
     * Returns the previous day as a zero-padded yyyy-MM-dd string. The rollover comes from
     * format_date_db, for example day 0 of March 2024 becomes "2024-02-29".
     */
    public static String get_prev_date_from_Date(DateGeneral dtgeneral) throws ParseException {
        DateGeneral dt = new DateGeneral();

        dt.setDay(dtgeneral.getDay() - 1);
        dt.setMonth(dtgeneral.getMonth());
        dt.setYear(dtgeneral.getYear());

        return dt.format_date_db();
    }

    /**
     * Day 32 of December rolls over, so 2024-12-31 yields "2025-01-01".
     */
    public static String get_next_date_from_DateGeneral(DateGeneral dtgeneral) throws ParseException {
        DateGeneral dt = new DateGeneral();

        dt.setDay(dtgeneral.getDay() + 1);
        dt.setMonth(dtgeneral.getMonth());
        dt.setYear(dtgeneral.getYear());
        return dt.format_date_db();
    }


    /**
     * Moves to day 1 of the next month, then takes the day before it. In February 2024 this gives
     * day 0 of month 3, which is 2024-02-29. In December the month becomes 13, and the lenient
     * parse still lands on December 31.
     */
    public static DateGeneral get_last_date_of_month_DateGeneral() throws ParseException {
        DateGeneral dt = new DateGeneral();
        dt.setDay(1);
        dt.setMonth(dt.getMonth() + 1);
        dt = DateGeneral.get_prev_date_from_DateGeneral(dt);
        dt.setFromDbDate(dt.format_date_db());
        return dt;
    }

    public static DateGeneral getDateTimeFromCal(Calendar cal) {
        DateGeneral d = new DateGeneral();
        d.setYear(cal.get(Calendar.YEAR));
        d.setMonth(cal.get(Calendar.MONTH) + 1);
        d.setDay(cal.get(Calendar.DAY_OF_MONTH));
        d.setHour(cal.get(Calendar.HOUR_OF_DAY));
        d.setMin(cal.get(Calendar.MINUTE));
        // sec has no setter, so the field is assigned directly. This keeps all of the Calendar's
        // time down to seconds.
        d.sec = cal.get(Calendar.SECOND);
        return d;
    }

    public static DateGeneral getDateFromCal(Calendar cal) {
        DateGeneral d = new DateGeneral();
        d.setYear(cal.get(Calendar.YEAR));
        d.setMonth(cal.get(Calendar.MONTH) + 1);
        d.setDay(cal.get(Calendar.DAY_OF_MONTH));
        return d;
    }

    public static DateGeneral getDateFromDbDate(String date) {
        try {
            DateGeneral date1 = new DateGeneral();
            // Splits on dash, space or colon, so "2024-03-05 10:30" becomes
            // ["2024","03","05","10","30"]. Only the first three parts are read.
            String[] arr = date.split("[- :]");
            date1.setYear(Integer.parseInt(arr[0]));
            date1.setMonth(Integer.parseInt(arr[1]));
            date1.setDay(Integer.parseInt(arr[2]));
            return date1;
        } catch (Exception e) {
            // Any failure, such as a null input, fewer than three parts or a non-number, falls
            // back to today's date.
            e.printStackTrace();
            return new DateGeneral();
        }
    }

    // accepts yyyy-MM-dd, optionally followed by HH:mm or HH:mm:ss
    public static DateGeneral getDateFromDbDateTime(String date) {
        try {
            DateGeneral date1 = new DateGeneral();
            String[] arr = date.split("[- :]");
            date1.setYear(Integer.parseInt(arr[0]));
            date1.setMonth(Integer.parseInt(arr[1]));
            date1.setDay(Integer.parseInt(arr[2]));
            // Only hour and minute are read, so seconds in "2024-03-05 10:30:15" are dropped. A
            // string with exactly four parts, such as "2024-03-05 10", throws on arr[4] and falls
            // back to today.
            if (arr.length > 3) {
                date1.setHour(Integer.parseInt(arr[3]));
                date1.setMin(Integer.parseInt(arr[4]));
            }
            return date1;
        } catch (Exception e) {
            e.printStackTrace();
            return new DateGeneral();
        }
    }

    private static int getMonthDays(int month, int year) {
        // February has 29 days whenever year % 4 == 0, e.g. 2024 gives 29 and 2023 gives 28.
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        } else if (month == 2) {
            if (year % 4 == 0)
                return 29;
            else
                return 28;
        } else
            return 31;
    }

    @Override
    public DateGeneral clone() {
        // Built through the constructor, not super.clone, and only the date fields are copied, so
        // the copy's hour, min and sec are 0.
        DateGeneral date = new DateGeneral();
        date.setDay(getDay());
        date.setMonth(getMonth());
        date.setYear(getYear());
        return date;
    }

    public Date getDate() {
        // getCal does not set seconds or milliseconds, so the Date carries those from the clock at
        // the time of the call.
        return getCal().getTime();
    }

    public String getMonthYear() {
        // For example, month 3 of 2024 gives "Mar 2024".
        String month = getMonthString();
        return month + " " + year;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    // converting calendar date to user interface format
    public String format_date_ui() throws ParseException {
        // Both formatters use the Asia/Kolkata zone, so parse and format agree and the day cannot
        // shift. For example, 2024-3-5 gives "05-Mar-24".
        String date_str = year + "-" + month + "-" + day;
        dt1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt1.parse(date_str);
        return dt2.format(date);
    }

    // converting database date to user interface format
    public String format_date_ui_from_db(String date) throws ParseException {
        dt1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // parse reads from the start of the string and ignores trailing text, so "2024-03-05
        // 10:30" also gives "05-Mar-24".
        Date date_temp = dt1.parse(date);
        return dt2.format(date_temp);
    }


    public String format_date_ui_from_dbNEW(String date) throws ParseException {
        dt5.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The input must include seconds, as in "2024-03-05 10:30:00". Without them, parsing
        // throws ParseException.
        Date date_temp = dt5.parse(date);
        return dt2.format(date_temp);
    }

    // convert calendar date to database date

    public String format_date_db() throws ParseException {
        // Serves as the normalizer for the static helpers. Fields 2024, 2, 30 give "2024-03-01".
        // The output is zero-padded, which is what setFromDbDate's fixed offsets need.
        String date_str = year + "-" + month + "-" + day;
        dt1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt1.parse(date_str);
        return dt1.format(date);
    }

    // convert calendar date to database date

    public String format_date_db_simple() {
        // Returns the same string as format_date_db but prints a ParseException instead of
        // declaring it.
        String date_str = year + "-" + month + "-" + day;
        dt1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = null;
        try {
            date = dt1.parse(date_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt1.format(date);
    }

    //get year from database date
    private void get_year_from_db(String date) {
        // Offsets assume a zero-padded "yyyy-MM-dd": for "2024-03-05" they read "2024", then "03"
        // (5-7), then "05" (8-10).
        year = Integer.parseInt(date.substring(0, 4));
    }

    //get month from database date
    private void get_month_from_db(String date) {
        month = Integer.parseInt(date.substring(5, 7));
    }

    //get day from database date
    private void get_day_from_db(String date) {
        day = Integer.parseInt(date.substring(8, 10));
    }

    //set the date from database date
    public void setFromDbDate(String db_date) {
        try {
            // Fields are set in order. If a later one fails, the earlier ones keep their new
            // values and the error is only printed.
            this.get_year_from_db(db_date);
            this.get_month_from_db(db_date);
            this.get_day_from_db(db_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates this object. For "2024-02-29", day 30 is normalized to 2024-03-01.
     */
    public void set_next_date_from_dbformat(String db_date) throws ParseException {
        this.setFromDbDate(db_date);
        this.setDay(this.getDay() + 1);
        this.setFromDbDate(this.format_date_db());
    }


    @Override
    public String toString() {
        // sec is not included.
        return "DateGeneral{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", min=" + min +
                '}';
    }

    public boolean greater(DateGeneral dt2) {
        if ((this.getYear() > dt2.getYear()) ||
                (this.getYear() >= dt2.getYear() &&
                        (this.getMonth() > dt2.getMonth()) ||
                        (this.getYear() >= dt2.getYear() && this.getMonth() >= dt2.getMonth() &&
                                this.getDay() > dt2.getDay()))) {
            return true;
        } else
            return false;
    }

    public String format_date_time_ui() throws ParseException {
        // Single digits are accepted on parse and padded on output, e.g. 2024-3-5 14:7 gives
        // "05-Mar-24 14:07".
        String date_str = year + "-" + month + "-" + day + " " + hour + ":" + min;
        dt3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt4.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt3.parse(date_str);
        return dt4.format(date);
    }

    /* without miliseconds*/
    public String format_date_time_uiSec() throws ParseException {
        // Output is the zero-padded database format with seconds, e.g. "2024-03-05 09:07:03", not
        // the dd-MMM-yy display form.
        String date_str = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
        dt3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt5.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt5.parse(date_str);
        return dt5.format(date);
    }

    public String format_date_time_ui_two(String date) throws ParseException {
        dt3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt4.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // Converts "yyyy-MM-dd HH:mm" to "dd-MMM-yy HH:mm", e.g. "2024-03-05 14:07" becomes
        // "05-Mar-24 14:07".
        Date date1 = dt3.parse(date);
        return dt4.format(date1);
    }

    public String format_date_time_ui_d1(String date) throws ParseException {
        dt3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dt1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // Keeps only the date, e.g. "2024-03-05 14:07" becomes "2024-03-05".
        Date date1 = dt3.parse(date);
        return dt1.format(date1);
    }

    public String format_date_time_db() throws ParseException {
        // Seconds are always written as 00.
        String date_str = year + "-" + month + "-" + day + " " + hour + ":" + min + ":00";
        dt5.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt5.parse(date_str);
        return dt5.format(date);
    }

    public String format_date_time_dbYYYYMMDD() throws ParseException {
        // Ignores the hour and minute fields and always yields midnight.
        String date_str = year + "-" + month + "-" + day + " " + "00" + ":" + "00" + ":00";
        dt5.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt5.parse(date_str);
        return dt5.format(date);
    }

    public String format_date_time_dbYYYY() throws ParseException {
        // Produces the same string as format_date_db.
        String date_str = year + "-" + month + "-" + day;
        dt1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = dt1.parse(date_str);
        return dt1.format(date);
    }

    public String getMonthString() {
        Calendar cal = Calendar.getInstance(Locale.US);
        // Day 1 is set before the month so that a current day of 29-31 cannot roll a short month
        // forward. Otherwise, on the 31st, month 2 would display as "Mar".
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month - 1);
        return cal.getDisplayName(Calendar.MONTH,
                Calendar.SHORT, Locale.US);
    }

    public String format_date_time_ui_am_pm() throws ParseException {
        // Uses the default locale and time zone instead of the fixed zone. Parsing stops at
        // minutes, so the trailing ":00" is ignored. In an English locale 2024-03-05 14:30 gives
        // "05-Mar-2024 2:30 PM". It returns null if parsing fails.
        String dateTimeStr = year + "-" + month + "-" + day + " " + hour + ":" + min + ":00";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a", Locale.getDefault());
        try {
            Date date = inputFormat.parse(dateTimeStr);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    public Calendar getCal() {

        // Starts from the current instant in the default zone. Seconds and milliseconds are left
        // at the clock's values, and month is converted back to 0-based.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        return cal;
    }

    public boolean after(DateGeneral d2) {
        // Compares strictly from year down to minute, so equal values return false and seconds are
        // ignored. For example, 10:31 is after 10:30 on the same day.
        if (this.year > d2.year) {
            return true;
        }
        else if (this.year == d2.year) {
            if (this.month > d2.month) {
                return true;
            }
            else if (this.month == d2.month) {
                if (this.day > d2.day) {
                    return true;
                }
                else if (this.day == d2.day) {
                    if (this.hour > d2.hour) {
                        return true;
                    }
                    else if (this.hour == d2.hour) {
                        if (this.min > d2.min) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }



    public boolean afterDateTime(DateGeneral d2) {
        // Same comparison as after: strictly later to the minute.
        if (this.year > d2.year) {
            return true;
        }
        else if (this.year == d2.year) {
            if (this.month > d2.month) {
                return true;
            }
            else if (this.month == d2.month) {
                if (this.day > d2.day) {
                    return true;
                }
                else if (this.day == d2.day) {
                    if (this.hour > d2.hour) {
                        return true;
                    }
                    else if (this.hour == d2.hour) {
                        if (this.min > d2.min) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean afterEqual(DateGeneral d2) {
        // Compares the date only. Any time on the same day returns true.
        if (this.year > d2.year) {
            return true;
        }
        else if (this.year == d2.year) {
            if (this.month > d2.month) {
                return true;
            }
            else if (this.month == d2.month) {
                if (this.day > d2.day) {
                    return true;
                }
                else if (this.day == d2.day) {
                        return true;

                }
            }
        }
        return false;
    }

    public boolean equal(DateGeneral d2) {
         // Compares the date only, ignoring time.
         return (this.year==d2.year && this.month==d2.month && this.day==d2.day);
    }

    public boolean equalDateTime(DateGeneral d2) {
        // Equality down to the minute, ignoring sec.
        return (this.year==d2.year && this.month==d2.month && this.day==d2.day && this.hour==d2.hour && this.min==d2.min
        );
    }

    public Calendar getCorrectCal() {

        // Builds the same Calendar as getCal.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        return cal;
    }

    public DateGeneral getExactPrevYear() {
        // Fields are copied without normalization. 2024-02-29 gives year 2023, month 2, day 29,
        // which a lenient formatter reads as 2023-03-01.
        DateGeneral from_date = new DateGeneral();
        from_date.setYear(this.getYear() - 1);
        from_date.setMonth(this.getMonth());
        from_date.setDay(this.getDay());
        return from_date;
    }

    public DateGeneral getExactNextYear() {
        DateGeneral to_date = new DateGeneral();
        to_date.setYear(this.getYear() + 1);
        to_date.setMonth(this.getMonth());
        to_date.setDay(this.getDay());
        return to_date;
    }

    public DateGeneral setFirstDayOfMonth() {
        // Returns a new object and leaves this one unchanged.
        DateGeneral dt = new DateGeneral();

        dt.setYear(this.getYear());
        dt.setMonth(this.getMonth());
        dt.setDay(1);
        return dt;
    }

    public DateGeneral setLastDayOfMonth() {
        // For April 2024 the day is 30, and for February 2024 it is 29.
        DateGeneral dt = new DateGeneral();
        dt.setYear(this.getYear());
        dt.setMonth(this.getMonth());
        dt.setDay(this.getMonthDays(this.getMonth(),this.getYear()));
        return dt;
    }

    public DateGeneral setFirstDayOfLastMonth() {
        // Returns a new object with day 1 and the month minus one. The year is not changed.
        DateGeneral dt = new DateGeneral();
        dt.setYear(this.getYear());
        dt.setMonth(this.getMonth() - 1);
        dt.setDay(1);
        return dt;
    }

    public DateGeneral set60daysBack(){
        // Subtracting 59 days counts the start day as one of the 60. 2024-03-10 gives 2024-01-11.
        Calendar c = this.getCal();
        c.add(Calendar.DAY_OF_MONTH, -59);
        return getDateTimeFromCal(c);
    }


    public DateGeneral setLastDayOfLastMonth() {

        DateGeneral dt = new DateGeneral();
        // January wraps to December of the previous year. Otherwise the month drops by one, e.g.
        // March 2024 gives 2024-02-29.
        if(this.getMonth()==1){
            dt.setYear(this.getYear()-1);
            dt.setMonth(12);
            dt.setDay(this.getMonthDays(12,this.getYear()));
        }
        else{
            dt.setYear(this.getYear());
            dt.setMonth(this.getMonth()-1);
            dt.setDay(this.getMonthDays(this.getMonth()-1,this.getYear()));
        }




        return dt;
    }





    public String set_noOfDays_date_from_dbformat(String db_date,int NoOfDays) throws ParseException {
        // Mutates this object and also returns the normalized string. "2024-02-28" with 2 gives
        // "2024-03-01".
        this.setFromDbDate(db_date);
        this.setDay(this.getDay()+NoOfDays);
        this.setFromDbDate(this.format_date_db());
        return this.format_date_db();
    }

    public void setNextMonthFirstDate() {
        // Mutates in place without wrapping the year, so December becomes month 13.
        // nextMonthFirstDay wraps the year instead.
        this.setDay(1);
        this.setMonth(this.getMonth()+1);
    }

    public DateGeneral nextMonthFirstDay() {
        DateGeneral nextMonth=new DateGeneral();
        // December wraps to January of the next year. The result's time fields are 0.
        if(this.month==12){
            nextMonth.year=this.year+1;
            nextMonth.month=1;
        }
        else{
            nextMonth.year=this.year;
            nextMonth.month=this.month+1;
        }
        nextMonth.day=1;
        return nextMonth;
    }

    public DateGeneral nextDay() {
        // Calendar.add handles month and year ends, e.g. 2024-12-31 becomes 2025-01-01. Hour and
        // minute carry over.
        Calendar cal=getCal();
        cal.add(Calendar.DATE,1);
        return getDateTimeFromCal(cal);
    }
    public DateGeneral prevDay() {
        Calendar cal=getCal();
        cal.add(Calendar.DATE,-1);
        return getDateTimeFromCal(cal);
    }

    public DateGeneral addDays(int res){
        // res may be negative to move backwards.
        Calendar cal=getCal();
        cal.add(Calendar.DATE,res);
        return getDateTimeFromCal(cal);
    }

    public DateGeneral addMonths(int offset){

        Calendar cal = this.getCal();
            // keep the result on the last day of the month when starting from a month end
            if(this.getMonthDays(this.month,this.year)== this.day){
                // 2024-04-30 is a month end, so adding 1 gives May 30 and is then pinned to May
                // 31. 2024-01-15 plus 1 simply gives 2024-02-15.
                cal.add(Calendar.MONTH,offset);
                cal.set(Calendar.DAY_OF_MONTH,this.getMonthDays( cal.get(Calendar.MONTH)+1,cal.get(Calendar.YEAR)));
            }
            else{
                cal.add(Calendar.MONTH,offset);
             }
            return getDateTimeFromCal(cal);


    }

    public DateGeneral addMonths(int offset,boolean newlogic){

        Calendar cal = this.getCal();
            cal.add(Calendar.MONTH,offset);
        // Adds the months and then steps back one day. 2024-01-15 with offset 1 gives 2024-02-14.
        cal.add(Calendar.DATE,-1);
        return getDateTimeFromCal(cal);

    }


    public boolean isTodayOrTommorrow(){
        DateGeneral today = new DateGeneral();
        // Tomorrow comes from Calendar arithmetic, so month and year ends are handled. Only the
        // date fields are compared, not the time.
        DateGeneral tommorrow = new DateGeneral().nextDay();
        if(today.getYear()==this.getYear() &&today.getMonth()==this.getMonth() &&today.getDay()==this.getDay())
            return true;
        if (tommorrow.getYear()==this.getYear() &&tommorrow.getMonth()==this.getMonth() &&tommorrow.getDay()==this.getDay())
            return true;
        return false;
    }

    public static long getDifferenceDays(Date dateBefore, Date dateCurr) {
        // TimeUnit.convert truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
        long diff = dateCurr.getTime() - dateBefore.getTime();
        return (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
    }

    public static int daysBetween(DateGeneral d1, DateGeneral d2){
        long diff = d1.getCal().getTimeInMillis() - d2.getCal().getTimeInMillis();
        // Rounding absorbs the leftover seconds from getCal and daylight-saving hour shifts. The
        // +1 makes the count inclusive: d1 2024-03-05 minus d2 2024-03-01 gives 4 + 1 = 5. If d1
        // is earlier, the result is negative plus one, e.g. -3.
        int differenceDate= Long.valueOf((Math.round((double) diff / TimeUnit.DAYS.toMillis(1)) +1)).intValue();
        return  differenceDate;
    }

    public int daysBetween(DateGeneral d2){
        // Same formula with the order reversed: the argument minus this.
        long diff = d2.getCal().getTimeInMillis() - this.getCal().getTimeInMillis();
        int differenceDate= Long.valueOf((Math.round((double) diff / TimeUnit.DAYS.toMillis(1)) +1)).intValue();
        return  differenceDate;
    }



}
