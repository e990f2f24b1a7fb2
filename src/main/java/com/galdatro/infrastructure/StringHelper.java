package com.galdatro.infrastructure;

import java.util.Locale;

public class StringHelper {

    /**
     * Replaces the Latin digits 0-9 with the Persian digits ۰-۹; other characters are kept.
     */
    public static String toPersianNumber(String text) {
        // text must not be null.
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            result.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return result.toString();
    }

    /**
     * Pads to two digits: 6 gives "06", 12 gives "12".
     */
    public static String add0(int number) {
        // Negative numbers are not padded: -5 gives "-5".
        return number >= 0 && number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * A count with thousands separators in Persian digits: 1234567 gives "۱,۲۳۴,۵۶۷".
     */
    public static String formatNumber(int number) {
        // Locale.US gives Latin digits and commas for toPersianNumber to convert; -1234 gives
        // "-۱,۲۳۴".
        return toPersianNumber(String.format(Locale.US, "%,d", number));
    }
}
