/*
 * Returns initials: the first word's first letter, plus U+200C and the last word's first letter
 * when there are several words.
 */
package com.galdatro.utils;

public class AvatarHelper {

    public static String avatarText(String txt) {
        String nameav = "";
        String[] namearr = txt.trim().split(" ");
        nameav = namearr[0].substring(0, 1);

        if (namearr.length > 1) {
            nameav = nameav + "\u200c" + namearr[namearr.length - 1].charAt(0);
        }

        return nameav;
    }
}
