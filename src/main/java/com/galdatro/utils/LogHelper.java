/*
 * Sends debug and error messages to android.util.Log under one fixed tag.
 */
package com.galdatro.utils;

import android.util.Log;

public class LogHelper {
    public static void d(String message) {
        Log.d("dorfak_log", message);
    }

    /**
     * Joins each argument's string form, with " *** " after every one, the last included.
     */
    public static void d(Object ...messages) {
        String message = "";
        for (Object s:messages){
            message += s + " *** ";
        }
        Log.d("dorfak_log", message);
    }

    public static void e(String message) {
        Log.e("dorfak_log", message);
    }

    public static void e(Object ...messages) {
        String message = "";
        for (Object s:messages){
            message += s + " *** ";
        }
        Log.e("dorfak_log", message);
    }
}
