/*
 * Stores typed values, a login token, a market score and a cached app list in one private
 * SharedPreferences file named by DORFAK_PREF. Each method opens that file again from the given
 * Context, so the class keeps no state of its own and every Context of the app sees the same data.
 * The generic getters and setters put a type tag in front of the caller's key, so one key used as
 * a boolean, a string and an int becomes three separate entries. Writes use apply(), which updates
 * memory at once and saves to disk in the background.
 */
package com.galdatro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdatro.domain.App;

import java.util.ArrayList;

import org.json.JSONException;

public class DorfakPersistence {
    private static final String DORFAK_PREF = "DORFAK_PREF";

    /**
     * Prefixes for the generic accessors: for key "x", the boolean entry is stored under
     * EX_BOOL_DATAx.
     */
    private static final String EX_BOOL_DATA = "EX_BOOL_DATA";
    private static final String EX_STRING_DATA = "EX_STRING_DATA";
    private static final String EX_INT_DATA = "EX_INT_DATA";

    /**
     * Fixed keys, used as they are with no caller suffix.
     */
    private static final String EX_TOKEN = "EX_TOKEN";
    private static final String EX_DORFAK_APPS = "EX_DORFAK_APPS";
    private static final String EX_SCORE_MARKET = "EX_SCORE_MARKET";

    public static boolean getBooleanData(Context context,String key) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        // An unset boolean reads as true, not false, so callers must store false explicitly.
        return pref.getBoolean(EX_BOOL_DATA + key, true);
    }

    public static void setBooleanData(Context context,String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(EX_BOOL_DATA + key, value).apply();
    }

    public static String getStringData(Context context,String key) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        // A missing string comes back as an empty string rather than null.
        return pref.getString(EX_STRING_DATA + key, "");
    }

    public static void setStringData(Context context,String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(EX_STRING_DATA + key, value).apply();
    }

    public static int getIntData(Context context,String key) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        // A missing int reads as 0.
        return pref.getInt(EX_INT_DATA + key, 0);
    }

    public static void setIntData(Context context,String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putInt(EX_INT_DATA + key, value).apply();
    }

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        return pref.getString(EX_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(EX_TOKEN, token).apply();
    }

    public static boolean isLogin(Context context) {
        // Login state comes only from the token: a null or empty token means logged out.
        return !TextUtils.isEmpty(getToken(context));
    }

    public static void logout(Context context) {
        // Logout stores an empty token instead of removing the key, and isLogin reads that as
        // logged out.
        setToken(context, "");
    }

    public static int getScoreMarket(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        return pref.getInt(EX_SCORE_MARKET, 0);
    }

    public static void setScoreMarket(Context context, int scoreMarket) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putInt(EX_SCORE_MARKET, scoreMarket).apply();
    }
    public static void setDorfakApps(Context context, ArrayList<App> arrayList) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        // ArrayList.toString puts each App.toString JSON object inside brackets, separated by
        // commas, which gives text that App.getList can parse back.
        pref.edit().putString(EX_DORFAK_APPS, arrayList.toString()).apply();
    }

    public static ArrayList<App> getDorfakApps(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        try {
            // A missing entry defaults to an empty JSON array and so gives an empty list. Text
            // that fails to parse also gives an empty list, through the catch below.
            return App.getList(pref.getString(EX_DORFAK_APPS, "[]"));
        } catch (JSONException e) {
            return new ArrayList<>();
        }

    }
}
