package com.galdatro.infrastructure.date;

import java.util.Calendar;
import java.util.Date;

/**
 * The Persian date of a moment: year, month (1-12), day, the week day's name, and the Gregorian
 * calendar of that moment (for its time of day).
 */
public class PersianCalendar {
    public int year;
    public int month;
    public int day;
    public String strWeekDay;
    public Calendar calendar;

    public PersianCalendar() {
        this(new Date());
    }

    public PersianCalendar(Date date) {
        // The device's default time zone decides which day a moment falls on.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        Roozh roozh = new Roozh();
        // Calendar months run 0-11 and Roozh expects 1-12.
        roozh.GregorianToPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = roozh.getYear();
        month = roozh.getMonth();
        day = roozh.getDay();
        // Saturday is 0, as in DateHelper.getWeekDay.
        strWeekDay = DateHelper.getWeekDayString(calendar.get(Calendar.DAY_OF_WEEK) % 7);
    }
}
