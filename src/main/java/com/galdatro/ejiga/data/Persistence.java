package com.galdatro.ejiga.data;

import android.content.Context;

import com.galdatro.data.DorfakPersistence;

/**
 * The app's own stored values, kept through DorfakPersistence's keyed data; token, login state
 * and logout come from the parent.
 */
public class Persistence extends DorfakPersistence {
    /**
     * Values are stored under these key names, so renaming one leaves earlier saved values unread.
     */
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
        String categories = getStringData(context, EX_CATEGORIES);
        return categories.isEmpty() ? "[]" : categories;
    }

    /**
     * Stored as given with no check. Text that is not a JSON array makes CategoryAdapter show an
     * empty grid.
     */
    public static void setCategories(Context context, String categories) {
        setStringData(context, EX_CATEGORIES, categories);
    }

    public static void setUserId(Context context, int userId) {
        setIntData(context, EX_USER_ID, userId);
    }

    public static String getName(Context context) {
        return getStringData(context, EX_NAME);
    }

    public static void setName(Context context, String name) {
        setStringData(context, EX_NAME, name);
    }

    public static String getMob(Context context) {
        return getStringData(context, EX_MOB);
    }

    public static void setMob(Context context, String mob) {
        setStringData(context, EX_MOB, mob);
    }

    public static String getEmail(Context context) {
        return getStringData(context, EX_EMAIL);
    }

    public static void setEmail(Context context, String email) {
        setStringData(context, EX_EMAIL, email);
    }
}
