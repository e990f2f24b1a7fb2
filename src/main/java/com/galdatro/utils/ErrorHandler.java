/*
 * Turns a crash into a report of the exception, its stack frames and its direct cause's frames.
 * The report is logged and passed to Utils.saveLog on the UI thread, then the process exits after
 * two seconds.
 */
package com.galdatro.utils;

import android.app.Activity;

import com.galdatro.domain.Market;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private Activity act;

    public ErrorHandler(Activity act) {
        this.act = act;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        final StringBuffer report = new StringBuffer(e.toString());
        final String lineSeperator = "-------------------------------\n\n";

        report.append("--------- Stack trace ---------\n\n");
        for (int i = 0; i < stackTrace.length; i++) {
            // Each frame on its own line.
            report.append("    ")
                    .append(stackTrace[i].toString()).append("\n");
        }
        report.append(lineSeperator);
        // The underlying exception, if any, is reported via getCause
        report.append("--------- Cause ---------\n\n");
        // Only one level of cause is reported; deeper causes are not walked.
        Throwable cause = e.getCause();
        if (cause != null) {
            report.append(cause.toString());
            stackTrace = cause.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                report.append("    ")
                        .append(stackTrace[i].toString()).append("\n");
            }
        }
        LogHelper.e("uncaughtException_e=" + report.toString());
        // On the UI thread this runs at once; from another thread it is queued, and the sleep
        // below gives it time to run.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.saveLog(act, Market.None ,"ERR", act.getPackageName(), report.toString());
            }
        });

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e2) {
            // ignore
        }
        // The process ends here, so any previously installed handler is never called.
        System.exit(0);
    }
}
