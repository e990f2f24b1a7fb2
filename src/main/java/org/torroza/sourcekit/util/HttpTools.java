package org.torroza.sourcekit.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

    /**
     * Pings the URL with an HTTP GET on a worker thread. Only the status line is awaited; the
     * body is not read and a failed ping is dropped.
     */
    public static void httpGetURL(Context context, final String url) {
        // Runs on a new thread because Android refuses network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Asking for the response code is what sends the request; opening the
                    // connection alone contacts nothing.
                    connection.getResponseCode();
                } catch (IOException ignored) {
                } finally {
                    if (connection != null) {
                        // Runs whether or not the request failed.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
