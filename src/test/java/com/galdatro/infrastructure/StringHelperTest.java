/*
 * Checks that StringHelper turns ASCII digits into Persian digits and leaves other characters as
 * they are, pads numbers below 10 to two digits, and formats numbers with Persian digits and
 * thousands commas.
 */
package com.galdatro.infrastructure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHelperTest {

    @Test
    public void persianDigitsAndZeroPadding() {
        assertEquals("a۱۲ ۰۹-۵", StringHelper.toPersianNumber("a12 09-5"));
        assertEquals("۰۶", StringHelper.toPersianNumber(StringHelper.add0(6)));
        assertEquals("00", StringHelper.add0(0));
        assertEquals("09", StringHelper.add0(9));
        assertEquals("10", StringHelper.add0(10));
        assertEquals("123", StringHelper.add0(123));
        assertEquals("۱,۲۳۴,۵۶۷", StringHelper.formatNumber(1234567));
        assertEquals("۹۹۹", StringHelper.formatNumber(999));
    }
}
