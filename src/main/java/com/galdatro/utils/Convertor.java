package com.galdatro.utils;

import android.content.Context;

public class Convertor {

    /**
     * Pixels to density-independent pixels, rounded to the nearest whole dp.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.75 is 17.5, which gives 18 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
