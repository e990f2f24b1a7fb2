package com.galdatro.utils;

import android.content.Context;
import android.graphics.Typeface;

public class UIHelper {

    /**
     * The app's Persian face. No font file ships with the app, so this is the system face.
     */
    public static Typeface getFace(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * The face for English text; also the system face.
     */
    public static Typeface getEnFace(Context context) {
        return Typeface.SANS_SERIF;
    }

    /**
     * Both sizes come from the current display metrics, so width and height swap when the
     * orientation changes.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
