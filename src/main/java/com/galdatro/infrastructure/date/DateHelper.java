/*
 * Provides helpers for the Persian calendar: PersianCalendar supplies today's date and weekday,
 * and Roozh converts between Persian and Gregorian dates. Date strings use "year/month/day" and
 * time strings use "h:m:s". Weekdays are numbered with 0 for the day Calendar reports as SATURDAY,
 * and the same numbering is used when converting and when looking up names. Relative "time ago"
 * text and duration text are produced in Persian.
 */
package com.galdatro.infrastructure.date;

import android.text.TextUtils;

import com.galdatro.infrastructure.StringHelper;

import java.util.Calendar;
import java.util.Date;

// all Date string full format are like this : YYYY/M/d hh:m:s like : 1397/12/12 12:21:43

public class DateHelper {

    /**
     * Non-numeric input makes parseInt throw, which is reported as false rather than an exception.
     */
    public static boolean validTime(String hour, String minute) {
        try {
            return Integer.parseInt(hour) >= 0 && Integer.parseInt(hour) <= 23 && Integer.parseInt(minute) >= 0 && Integer.parseInt(minute) <= 59;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * One degree counts as 4 minutes, since 360 degrees make 1440 minutes; 100 degrees gives 400
     * minutes, and integer truncation gives hour 6.
     */
    public static String degreeToHore(float degree) {
        return StringHelper.add0((int) (degree * 4 / 60));
    }

    /**
     * Remainder of the same minute count, so 100 degrees gives 400 % 60 = 40.
     */
    public static String degreeToMinute(float degree) {
        return StringHelper.add0((int) (degree * 4 % 60));
    }

    public static String getPersianDate(Date date) {
        PersianCalendar persianCalendar = new PersianCalendar(date);
        return persianCalendar.year + "/" + StringHelper.add0(persianCalendar.month) + "/" + StringHelper.add0(persianCalendar.day);
    }

    public static String getPersianDate() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return persianCalendar.year + "/" + StringHelper.add0(persianCalendar.month) + "/" + StringHelper.add0(persianCalendar.day);
    }

    public static int getPersianYear() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return persianCalendar.year;
    }

    /**
     * Time of day is read from the default Calendar, because the clock time is the same in both
     * calendars.
     */
    public static String getPersianTime() {
        Calendar c = Calendar.getInstance();
        return StringHelper.add0(c.get(Calendar.HOUR_OF_DAY)) + ":" + StringHelper.add0(c.get(Calendar.MINUTE)) + ":" + StringHelper.add0(c.get(Calendar.SECOND));
    }

    public static String getPersianTime(Date date) {
        PersianCalendar persianCalendar = new PersianCalendar(date);
        return StringHelper.add0(persianCalendar.calendar.get(Calendar.HOUR_OF_DAY)) + ":" + StringHelper.add0(persianCalendar.calendar.get(Calendar.MINUTE)) + ":" + StringHelper.add0(persianCalendar.calendar.get(Calendar.SECOND));
    }

    public static CharSequence getStyledDateString() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return persianCalendar.strWeekDay + " " + persianCalendar.year + "/" + StringHelper.add0(persianCalendar.month) + "/" + StringHelper.add0(persianCalendar.day);
    }

    /**
     * Day and minute differences truncate toward zero, so an age of 23 hours 59 minutes still
     * counts as day 0 and takes the minute branch.
     */
    public static CharSequence toStyledDateTimeString(Date date) {
        Date currentDate = Calendar.getInstance().getTime();

        int day = DateHelper.dateDiffInDay(date, currentDate);

        if (day == 0) {
            int min = DateHelper.dateDiffInMinute(date, currentDate);
            if (min == 0)
                return " لحظاتی پیش ";
            if (min < 15)
                return min + " دقیقه پیش ";
            if (min >= 15 && min < 30)
                return " یک ربع پیش ";
            if (min >= 30 && min < 60)
                return " نیم ساعت پیش";
            else {
                // Whole hours by integer division, for example 150 minutes gives 2; Math.floor has
                // no further effect on the int result.
                return (int) Math.floor(min / 60) + " ساعت پیش";
            }
        } else {
            if (day == 1)
                return "دیروز";
            if (day == 2)
                return "پریروز";
            else if (day >= 3 && day <= 7)
                return day + "  روز پیش";
            else if (day >= 8 && day < 14)
                return " ۱ هفته پیش";
            else if (day >= 14 && day < 21)
                return " ۲ هفته پیش";
            else if (day >= 21 && day < 28)
                return " ۳ هفته پیش";
            else if (day >= 28 && day < 31)
                return " ۴ هفته پیش";
            else {
                // Thirty-day months by integer division: 45 days gives 1 month, and 400 days gives
                // 13 months, which falls through to 13 / 12 = 1 year.
                int month = (int) Math.floor(day / 30);

                if (month <= 12) {
                    return month + " ماه پیش";
                } else {
                    return (int) Math.floor(month / 12) + " سال پیش";
                }
            }

        }

    }

    /**
     * Splits the count into hours and leftover minutes; 125 gives 2 and 5, each passed through
     * add0.
     */
    public static String minuteToStrTime(Integer minute) {
        return StringHelper.add0(minute / 60) + ":" + StringHelper.add0(minute % 60);
    }

    public static String getPersianWeekDay() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return persianCalendar.strWeekDay;
    }

    /**
     * The quarter and half wording is used alone only for exactly 15 or 30; above 59 the remainder
     * decides the suffix, so 75 gives one hour plus the quarter suffix and 125 gives 2 hours and 5
     * minutes.
     */
    public static String minuteToHoureMinuteStyledString(Integer minute) {
        if (minute == 15)
            return "یک ربع";
        if (minute == 30)
            return "نیم ساعت";
        if (minute > 59) {
            String result = (minute / 60) + " ساعت";
            if (minute % 60 == 15)
                result += " و ربع";
            else if (minute % 60 == 30)
                result += " و نیم";
            else if (minute % 60 > 0)
                result += " و " + minute % 60 + " دقیقه";
            return result;
        } else {
            return minute + " دقیقه";

        }
    }

    /**
     * The result is negative when date2 is earlier than date1; 1000*60*60*24 = 86,400,000 still
     * fits in an int.
     */
    public static int dateDiffInDay(Date date1, Date date2) {
        long time1 = date1.getTime();
        return (int) ((date2.getTime() - time1) / (1000 * 60 * 60 * 24));
    }

    public static int dateDiffInMinute(Date date1, Date date2) {
        long time1 = date1.getTime();
        return (int) ((date2.getTime() - time1) / (1000 * 60));
    }

    /**
     * Does no validation: fewer than three parts throw ArrayIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    public static int[] dateStringToArrDate(String date) {
        return new int[]{Integer.parseInt(date.split("/")[0]), Integer.parseInt(date.split("/")[1]), Integer.parseInt(date.split("/")[2])};
    }

    public static int[] timeStringToArrDate(String date) {
        return new int[]{Integer.parseInt(date.split(":")[0]), Integer.parseInt(date.split(":")[1]), Integer.parseInt(date.split(":")[2])};
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so % 7 maps SATURDAY to 0, SUNDAY to 1 and
     * FRIDAY to 6, the numbering getWeekDayString expects.
     */
    public static int getWeekDay(int year, int month, int day) {
        Roozh roozh = new Roozh();
        roozh.PersianToGregorian(year, month, day);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the -1; the hour and smaller fields keep the
        // current time, because set only replaces year, month and day.
        calendar.set(roozh.getYear(), roozh.getMonth() - 1, roozh.getDay());
        return calendar.get(Calendar.DAY_OF_WEEK) % 7;
    }

    public static Calendar toGregorianDate(int year, int month, int day) {
        Roozh roozh = new Roozh();
        roozh.PersianToGregorian(year, month, day);
        Calendar calendar = Calendar.getInstance();
        calendar.set(roozh.getYear(), roozh.getMonth() - 1, roozh.getDay());
        return calendar;
    }

    public static Calendar toGregorianDate(int year, int month, int day, int hour, int minute, int second) {
        Roozh roozh = new Roozh();
        roozh.PersianToGregorian(year, month, day);
        Calendar calendar = Calendar.getInstance();
        // Milliseconds are still taken from the moment getInstance was called.
        calendar.set(roozh.getYear(), roozh.getMonth() - 1, roozh.getDay(), hour, minute, second);
        return calendar;
    }

    public static Calendar toGregorianDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar toGregorianDate(String date) {
        int[] arrDate = dateStringToArrDate(date);
        return toGregorianDate(arrDate[0], arrDate[1], arrDate[2]);
    }

    public static Calendar toGregorianDate(String date, String time) {
        int[] arrDate = dateStringToArrDate(date);
        int[] arrTime = timeStringToArrDate(time);
        return toGregorianDate(arrDate[0], arrDate[1], arrDate[2], arrTime[0], arrTime[1], arrTime[2]);
    }

    public static String toReadableGregorianDate(int year, int month, int day) {
        Calendar calendar = toGregorianDate(year, month, day);
        // MONTH is added back by 1 to return to a 1-based month in the text.
        return calendar.get(Calendar.YEAR) + "/" + StringHelper.add0(calendar.get(Calendar.MONTH) + 1) + "/" + StringHelper.add0(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String getWeekDayString(int year, int month, int day) {
        return getWeekDayString(getWeekDay(year, month, day));
    }

    /**
     * Only hours and minutes are used, so any seconds part is ignored; "08:30" gives 510.
     */
    public static int strTimeToMinute(String time) {
        int[] arrTime = new int[]{Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1])};
        return arrTime[0] * 60 + arrTime[1];
    }

    /**
     * Accepts a date only if converting to Gregorian and back returns the same three numbers.
     */
    public static boolean isValidDate(int year, int month, int day) {
        Roozh toGregorian = new Roozh();
        toGregorian.PersianToGregorian(year, month, day);
        Roozh resultRes = new Roozh();
        resultRes.GregorianToPersian(toGregorian.getYear(), toGregorian.getMonth(), toGregorian.getDay());
        return resultRes.getYear() == year && resultRes.getMonth() == month && resultRes.getDay() == day;
    }

    public static boolean isValidDate(String date) {
        // The fixed length of 10 demands zero padding, so "1397/01/05" passes and "1397/1/5" is
        // rejected; isDigitsOnly also rejects signs.
        if (TextUtils.isEmpty(date) || date.length() != 10) return false;
        if (date.split("/").length != 3) return false;
        String year = date.split("/")[0];
        String month = date.split("/")[1];
        String day = date.split("/")[2];
        if (!TextUtils.isDigitsOnly(year) || !TextUtils.isDigitsOnly(month) || !TextUtils.isDigitsOnly(day))
            return false;
        else
            return isValidDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
    }

    /**
     * The bounds are inclusive and compared as plain strings, so all three need the same
     * zero-padded layout; unpadded, "1397/2/1" sorts after "1397/12/1".
     */
    public static boolean dateExists(String date1, String date2, String date) {
        int isAfter = date.compareTo(date1);
        int isBefore = date.compareTo(date2);
        return isAfter >= 0 && isBefore <= 0;
    }

    /**
     * Months outside 1 to 12 get a single space, not an empty string.
     */
    public static String getMonthString(int month) {
        switch (month) {
            case 1:
                return "فروردین";
            case 2:
                return "اردیبهشت";
            case 3:
                return "خرداد";
            case 4:
                return "تیر";
            case 5:
                return "مرداد";
            case 6:
                return "شهریور";
            case 7:
                return "مهر";
            case 8:
                return "آبان";
            case 9:
                return "آذر";
            case 10:
                return "دی";
            case 11:
                return "بهمن";
            case 12:
                return "اسفند";
            default:
                return " ";

        }
    }

    /**
     * Any value outside 0 to 6 gives an empty string.
     */
    public static String getWeekDayString(int weekday) {
        switch (weekday) {
            case 0:
                return "شنبه";
            case 1:
                return "یک شنبه";
            case 2:
                return "دوشنبه";
            case 3:
                return "سه شنبه";
            case 4:
                return "چهارشنبه";
            case 5:
                return "پنج شنبه";
            case 6:
                return "جمعه";
            default:
                return "";
        }
    }


}
