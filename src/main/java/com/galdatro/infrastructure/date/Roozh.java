package com.galdatro.infrastructure.date;

/**
 * Converts between Persian (Jalali) and Gregorian dates through the Julian day number. Months are
 * 1-12 on both sides. Persian leap years follow the 33-year cycle (years whose remainder by 33 is
 * 1, 5, 9, 13, 17, 22, 26 or 30), so 1403 is leap and 1 Farvardin 1403 is 2024-03-20. An out of
 * range day rolls over, e.g. 1402/12/30 becomes 1403/01/01.
 */
public class Roozh {
    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};
    // Days in one 33-year cycle: 33 * 365 + 8 leap days.
    private static final int CYCLE_DAYS = 12053;
    // Julian day number of 1/1/1 in this cycle, fixed so that 1403/1/1 falls on 2024-03-20.
    private static final int PERSIAN_EPOCH = 1948320;

    /**
     * Both conversions write their result into these fields. The getters give Gregorian values
     * after PersianToGregorian and Persian values after GregorianToPersian.
     */
    private int year;
    private int month;
    private int day;

    public void PersianToGregorian(int year, int month, int day) {
        // Months 1-6 have 31 days and later months 30, so month 8 starts 216 days into the year.
        int daysBefore = month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30;
        // For 1403/1/1 this gives 1948320 + 365 * 1402 + 340 leap days = 2460390, the Julian day
        // number of 2024-03-20.
        int jdn = PERSIAN_EPOCH + 365 * (year - 1) + leapYearsUpTo(year - 1) + daysBefore + day - 1;

        // Julian day number to Gregorian (Fliegel and Van Flandern).
        int a = jdn + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        this.day = e - (153 * m + 2) / 5 + 1;
        this.month = m + 3 - 12 * (m / 10);
        this.year = 100 * b + d - 4800 + m / 10;
    }

    public void GregorianToPersian(int year, int month, int day) {
        // January and February count as months 10 and 11 of the year before, so a leap day falls
        // at the end of the counted year.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        int jdn = day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;

        // Expects a date on or after Persian 1/1/1, so days is not negative.
        int days = jdn - PERSIAN_EPOCH;
        // Whole 33-year cycles are counted first. For example, 2024-03-20 gives 512070 days, which
        // is 42 cycles, so the year starts at 1387 with 5844 days left. The loop then walks
        // through 1402 to reach 1403 with 0 days left, and it runs at most 32 times.
        int persianYear = 33 * (days / CYCLE_DAYS) + 1;
        days %= CYCLE_DAYS;
        while (days >= (isLeap(persianYear) ? 366 : 365)) {
            days -= isLeap(persianYear) ? 366 : 365;
            persianYear++;
        }
        this.year = persianYear;
        // The first 186 days are six 31-day months, so day index 200 is month 7, day 15.
        if (days < 186) {
            this.month = days / 31 + 1;
            this.day = days % 31 + 1;
        } else {
            this.month = (days - 186) / 30 + 7;
            this.day = (days - 186) % 30 + 1;
        }
    }

    private static boolean isLeap(int year) {
        int remainder = year % 33;
        for (int r : LEAP_REMAINDERS)
            if (r == remainder)
                return true;
        return false;
    }

    // Leap years among 1..year
    private static int leapYearsUpTo(int year) {
        // Each full cycle adds 8 leap years, then the remainders up to year % 33 are added: 1402
        // gives 8 * 42 + 4 = 340.
        int count = 8 * (year / 33);
        for (int r : LEAP_REMAINDERS)
            if (r <= year % 33)
                count++;
        return count;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
