/*
 * Checks DateHelper and PersianCalendar conversions between Gregorian and Persian dates, time
 * strings to minutes and back, month and weekday names, month-end validity in leap and common
 * years, and the relative-time labels. Gregorian inputs are built at a fixed midday time, and
 * relative labels are produced from points set back from the current time, each with room to spare
 * inside its label's range.
 */
package com.galdatro.infrastructure.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    private static Date gregorian(int year, int month, int day) {
        // The month is given 1-based and shifted to Calendar's 0-based month. The fixed time
        // 12:34:56 keeps the day away from midnight.
        return new GregorianCalendar(year, month - 1, day, 12, 34, 56).getTime();
    }

    private static String ago(long seconds) {
        // Each age sits at least 30 s away from the next label step, so the time the test takes
        // cannot push it across.
        return DateHelper.toStyledDateTimeString(new Date(System.currentTimeMillis() - seconds * 1000)).toString();
    }

    @Test
    public void persianDatesTimesAndNames() {
        Date nowruz = gregorian(2024, 3, 20);
        assertEquals("1403/01/01", DateHelper.getPersianDate(nowruz));
        assertEquals("12:34:56", DateHelper.getPersianTime(nowruz));
        assertEquals("چهارشنبه", DateHelper.getWeekDayString(1403, 1, 1));
        assertEquals("چهارشنبه", new PersianCalendar(nowruz).strWeekDay);
        assertEquals("فروردین", DateHelper.getMonthString(1));
        assertEquals("اسفند", DateHelper.getMonthString(12));
        assertEquals("2024/03/20", DateHelper.toReadableGregorianDate(1403, 1, 1));
        Calendar back = DateHelper.toGregorianDate("1403/01/01", "08:30:15");
        // Compares whole days since the epoch (86,400,000 ms each), so the gap between 12:34:56
        // and 08:30:15 does not matter.
        assertEquals(gregorian(2024, 3, 20).getTime() / 86400000, back.getTimeInMillis() / 86400000);
        assertEquals(8, back.get(Calendar.HOUR_OF_DAY));
        // 08:30 is 8 × 60 + 30 = 510 minutes, and 135 minutes is 2 h 15 m, written 02:15.
        assertEquals(510, DateHelper.strTimeToMinute("08:30"));
        assertEquals("02:15", DateHelper.minuteToStrTime(135));
        assertEquals("1 ساعت و ربع", DateHelper.minuteToHoureMinuteStyledString(75));
    }

    @Test
    public void jalaliConversionBothWaysOnKnownDates() {
        // Each row is a Persian year, month and day followed by the matching Gregorian year, month
        // and day. Both directions are checked for each row, including days either side of Persian
        // year ends.
        int[][] known = {{1357, 11, 22, 1979, 2, 11}, {1378, 10, 11, 2000, 1, 1}, {1399, 12, 30, 2021, 3, 20},
                {1400, 1, 1, 2021, 3, 21}, {1402, 12, 29, 2024, 3, 19}, {1403, 12, 30, 2025, 3, 20}, {1404, 7, 1, 2025, 9, 23}};
        for (int[] d : known) {
            assertEquals(d[0] + "/" + String.format("%02d/%02d", d[1], d[2]), DateHelper.getPersianDate(gregorian(d[3], d[4], d[5])));
            assertEquals(d[3] + "/" + String.format("%02d/%02d", d[4], d[5]), DateHelper.toReadableGregorianDate(d[0], d[1], d[2]));
        }
    }

    @Test
    public void validDatesAtYearEnds() {
        // Month 12 has day 30 only in leap years, so 1403 and 1399 accept it while 1402 stops at
        // 29. Months 1 to 6 have 31 days and month 7 has 30.
        assertTrue(DateHelper.isValidDate(1403, 12, 30));
        assertFalse(DateHelper.isValidDate(1402, 12, 30));
        assertTrue(DateHelper.isValidDate(1402, 12, 29));
        assertTrue(DateHelper.isValidDate(1399, 12, 30));
        assertFalse(DateHelper.isValidDate(1403, 7, 31));
        assertTrue(DateHelper.isValidDate(1403, 6, 31));
        assertFalse(DateHelper.isValidDate("1402/12/30"));
        // The string form also requires two-digit, zero-padded month and day, and digits
        // throughout.
        assertFalse(DateHelper.isValidDate("1403/1/1"));
        assertFalse(DateHelper.isValidDate("1403/01/aa"));
    }

    @Test
    public void relativeTimesAtTheirBoundaries() {
        assertEquals(" لحظاتی پیش ", ago(30));
        assertEquals("14 دقیقه پیش ", ago(14 * 60 + 30));
        assertEquals(" یک ربع پیش ", ago(15 * 60 + 30));
        assertEquals(" یک ربع پیش ", ago(29 * 60 + 30));
        assertEquals(" نیم ساعت پیش", ago(30 * 60 + 30));
        assertEquals(" نیم ساعت پیش", ago(59 * 60 + 30));
        assertEquals("1 ساعت پیش", ago(60 * 60 + 30));
        assertEquals("23 ساعت پیش", ago(23 * 3600 + 59 * 60));
        // Day ages 1 and 2 have their own words and up to 7 days are counted as days. From 8 to 30
        // days the label counts weeks in Persian digits, from 31 to 389 it counts months, and from
        // 390 it counts years.
        String[][] days = {{"1", "دیروز"}, {"2", "پریروز"}, {"7", "7  روز پیش"}, {"8", " ۱ هفته پیش"}, {"13", " ۱ هفته پیش"},
                {"14", " ۲ هفته پیش"}, {"21", " ۳ هفته پیش"}, {"28", " ۴ هفته پیش"}, {"30", " ۴ هفته پیش"},
                {"31", "1 ماه پیش"}, {"389", "12 ماه پیش"}, {"390", "1 سال پیش"}, {"800", "2 سال پیش"}};
        for (String[] d : days)
            assertEquals(d[1], ago(Long.parseLong(d[0]) * 86400 + 3600));
    }
}
