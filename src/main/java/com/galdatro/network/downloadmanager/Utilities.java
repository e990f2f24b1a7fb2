/*
 * Works out a download's file name from the Content-Disposition filename value, cut to its last
 * path part, or else from the last URL segment.
 */
package com.galdatro.network.downloadmanager;

import android.text.TextUtils;

import com.galdatro.utils.LogHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utilities {
    public static String getFileName(String urlString) {
        String fileName = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Reading the header opens the connection, which is closed right after.
            String disposition = urlConnection.getHeaderField("Content-Disposition");
            urlConnection.disconnect();
            // For attachment; filename="r.pdf" this takes the text after the first equals sign,
            // stops at a semicolon and drops the quotes, giving r.pdf.
            if (disposition != null && disposition.contains("="))
                fileName = disposition.split("=")[1].split(";")[0].trim().replace("\"", ""); //getting value after '=' up to ';', unquoted
            fileName = new File(fileName).getName();
            if (fileName.equals(".") || fileName.equals(".."))
                fileName = "";
        } catch (Exception e) {
            LogHelper.e("getFileName_" + e.toString());
        }
        // Any failure or empty name falls back to the text after the last slash, query included.
        return TextUtils.isEmpty(fileName) ? urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length()) : fileName;
    }
}
