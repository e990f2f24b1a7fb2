package com.galdatro.ejiga.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdatro.data.DorfakPersistence;

/**
 * The app's own stored values, kept in the same private preferences file as DorfakPersistence;
 * token, login state and logout come from the parent.
 */
public class Persistence extends DorfakPersistence {
    private static final String DORFAK_PREF = "DORFAK_PREF";

    private static final String EX_CATEGORIES = "EX_CATEGORIES";
    private static final String EX_USER_ID = "EX_USER_ID";
    private static final String EX_NAME = "EX_NAME";
    private static final String EX_MOB = "EX_MOB";
    private static final String EX_EMAIL = "EX_EMAIL";

    /**
     * The categories are kept as the JSON array text the server sent; an unset value reads as
     * "[]" so Category.getList gives an empty list.
     */
    public static String getCategories(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        return pref.getString(EX_CATEGORIES, "[]");
    }

    public static void setCategories(Context context, String categories) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(EX_CATEGORIES, categories).apply();
    }

    public static void setUserId(Context context, int userId) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putInt(EX_USER_ID, userId).apply();
    }

    public static String getName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        return pref.getString(EX_NAME, "");
    }

    public static void setName(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(EX_NAME, name).apply();
    }

    public static String getMob(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        return pref.getString(EX_MOB, "");
    }

    public static void setMob(Context context, String mob) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(EX_MOB, mob).apply();
    }

    public static String getEmail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        return pref.getString(EX_EMAIL, "");
    }

    public static void setEmail(Context context, String email) {
        SharedPreferences pref = context.getSharedPreferences(DORFAK_PREF, Context.MODE_PRIVATE);
        pref.edit().putString(EX_EMAIL, email).apply();
    }
}
