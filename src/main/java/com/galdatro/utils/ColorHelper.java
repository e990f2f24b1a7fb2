/*
 * Picks colors from a fixed palette of twenty in one of three ways: by text hash, so equal strings
 * get the same color; in a rotating sequence shared across calls; or as a random opaque color.
 */
package com.galdatro.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Random;

public class ColorHelper {
    /**
     * Shared cursor for randomStaticColor, reset to zero once it reaches the palette size.
     */
    private static int indRnd = 0;
    /**
     * Order matters: getColor maps a hash to a position here, so reordering entries changes each
     * text's color.
     */
    public ArrayList<Integer> colors = new ArrayList<>();

    public ColorHelper() {
        colors.add(Color.parseColor("#00838f"));
        colors.add(Color.parseColor("#00ACC1"));
        colors.add(Color.parseColor("#BA68C8"));
        colors.add(Color.parseColor("#64B5F6"));
        colors.add(Color.parseColor("#0277BD"));
        colors.add(Color.parseColor("#C0CA33"));
        colors.add(Color.parseColor("#26A69A"));
        colors.add(Color.parseColor("#774b13"));
        colors.add(Color.parseColor("#FFCC80"));
        colors.add(Color.parseColor("#9575CD"));
        colors.add(Color.parseColor("#26C6DA"));
        colors.add(Color.parseColor("#8D6E63"));
        colors.add(Color.parseColor("#757575"));
        colors.add(Color.parseColor("#C51162"));
        colors.add(Color.parseColor("#4A148C"));
        colors.add(Color.parseColor("#00B8D4"));
        colors.add(Color.parseColor("#933ec5"));
        colors.add(Color.parseColor("#F44336"));
        colors.add(Color.parseColor("#F06292"));
        colors.add(Color.parseColor("#1DE9B6"));
    }

    public Integer getColor(String text) {
        // The remainder is taken before Math.abs, so a hash of Integer.MIN_VALUE still gives an
        // index inside the palette.
        int ind = Math.abs(text.hashCode() % colors.size());
        LogHelper.d("getColor_ind", ind);
        return colors.get(ind);
    }

    /**
     * Yields palette entries in order, 0 through 19, then starts again at 0.
     */
    public static int randomStaticColor() {
        ArrayList<Integer> colors = new ColorHelper().colors;
        if (indRnd >= colors.size())
            indRnd = 0;
        return colors.get(indRnd++);
    }

    public static int randomColor() {
        Random rnd = new Random();
        // nextInt(255) gives 0 to 254, so no channel ever reaches full intensity.
        return Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
    }
}
