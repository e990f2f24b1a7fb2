/*
 * Runs the start path once and prints each screen as text: the splash, the permission prompt
 * answered "yes", all asked permissions granted, the /loadApp answer, then the main screen built
 * from the intent the splash started. It asserts only through check, and its failure messages
 * include the backend's request log so they show what was asked for.
 */
package com.galdatro.ejiga;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The start command (README: mvn -B -q test -Dtest=StartApp): runs the app as its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend.start();
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("== Splash\n" + Screen.text(splash.getWindow().getDecorView()));

        check(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null), "no permission prompt");
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("== Permission prompt\n" + Screen.text(prompt));
        Screen.find(prompt, splash.getString(R.string.yes)).performClick();
        System.out.println("> yes");

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        check(asked != null, "no permission request");
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The grant array is sized to however many permissions were asked, with every entry set to
        // granted.
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // The first intent started after the grant is the platform's permission screen; popping it
        // here lets the next wait see the main screen's intent.
        System.out.println("(platform's permission screen: " + shadowOf(splash).getNextStartedActivity() + ")");
        check(Screen.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null), "no answer from /loadApp: " + Backend.requests);
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("/loadApp answered; started " + started.getComponent().getClassName());

        // visible() attaches the activity's window so its views can be measured and laid out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().visible().get();
        check(Screen.waitFor(() -> feedRows(main) > 0), "no feed rows: " + Backend.requests);
        View root = main.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the views a phone-sized frame before
        // their text is printed.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== Main screen (" + feedRows(main) + " posts loaded)\n" + Screen.text(root));
    }

    private static int feedRows(Activity main) {
        RecyclerView list = main.findViewById(R.id.rvMain);
        // Returns 0 while the list or its adapter is not there yet, so the wait can poll before
        // the feed exists.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Throws AssertionError so JUnit reports the step that failed with its message.
     */
    private static void check(boolean ok, String what) {
        if (!ok)
            throw new AssertionError(what);
    }
}
