/*
 * Makes avatar initials from the first letters of the first and last words, joined by a zero-width
 * non-joiner; one word gives one letter.
 */
package com.galdatro.ejiga.utils;

public class AvatarHelper {
    public static String avatarText(String fullName){
        String[] names = fullName.trim().split(" ");
        String initials = names[0].substring(0,1);
        if(names.length>1){
            initials+='\u200c';
            initials+=names[names.length-1].substring(0,1);
        }
        return initials;
    }
}
