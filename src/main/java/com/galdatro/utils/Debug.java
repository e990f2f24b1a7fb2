/*
 * Appends a timestamped entry and a separator line to a text file named after name, in an app
 * folder on external storage, but only when logging is enabled.
 */
package com.galdatro.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {
    public static void writeToFile(String name, String logText, boolean isLoggingEnable) {
        if (isLoggingEnable) {
            try {
                // Append mode keeps earlier entries; any failure, such as a missing folder, is
                // swallowed.
                PrintWriter out = new PrintWriter(new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/app/" + name + ".txt"), true));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                out.println(sdf.format(new Date()) + " -> " + logText);
                out.println("---------------------------");
                out.close();
            } catch (Exception e) {
            }
        }
    }
}
