/*
 * Holds one static, non-final base address string that any code can read or reassign at runtime.
 */
package com.galdatro.infrastructure;

public class Constant {
    public static String DORFAK_DOMAIN = "http://vendor.example";
}
