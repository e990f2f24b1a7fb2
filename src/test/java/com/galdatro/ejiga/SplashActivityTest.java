/*
 * Robolectric tests for the start-up screen against the local Backend, each run launched through
 * the package's launch intent. Start-up first shows a dialog before asking for two permissions,
 * then calls /loadApp; the answer leads to MainActivity with an optional toast, a new-version
 * dialog, closing, or a connection-error dialog with retry and cancel. Dialogs are found through
 * ShadowDialog, and buttons are pressed by their label with click. Stored results are read back
 * through Persistence.
 */
package com.galdatro.ejiga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.ejiga.data.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The application object, used to grant permissions and to read what Persistence stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /** Launcher, prompt, yes, /loadApp, categories and apps stored, MainActivity; a failure offers retry. */
    @Test
    public void startAsksLoadsAndOpensMain() throws Exception {
        SplashActivity splash = launch();
        // The prompt appears asynchronously, so the test waits until some dialog exists.
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.text(prompt).contains(splash.getString(R.string.permission_message)));
        Backend.data.remove("loadApp"); // the server fails the first request
        click(prompt, splash.getString(R.string.yes));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Exactly two permissions are asked for.
        assertEquals(2, asked.requestedPermissions.length);
        // No permission screen answers under Robolectric: the permissions are granted in the
        // shadow application and the result is delivered by hand.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The failure dialog is the newest dialog that is showing and is not the prompt.
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().getWindow().getDecorView() != prompt));
        View failed = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.text(failed).contains(splash.getString(R.string.errorConnection)));
        assertTrue(Screen.text(failed).contains(splash.getString(R.string.cancel)));
        // Resetting the backend makes /loadApp answer again, so retry succeeds.
        Backend.reset();
        click(failed, splash.getString(R.string.retry));
        Intent main = started(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first logged request is the /loadApp call; with no saved token it sends an empty
        // token and version 1.
        Backend.Request request = Backend.requests.get(0);
        assertEquals("app.example/loadApp", request.host + request.path);
        assertEquals("", request.params.get("token"));
        assertEquals("1", request.params.get("version"));
        // The categories are stored as the same JSON text the server sent.
        assertEquals(Backend.data.getJSONArray("categories").toString(), Persistence.getCategories(app));
        // Both apps from the answer are stored.
        assertEquals(2, Persistence.getDorfakApps(app).size());
    }

    /** Start-up rules: message types 1-4, access denied, "no" on the prompt, cancel on a failure. */
    @Test
    public void startUpAnswers() throws Exception {
        SplashActivity splash = launch();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        // Answering "no" on the prompt closes the splash.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.getString(R.string.no));
        assertTrue(splash.isFinishing());

        // With both permissions already granted, the later launches skip the prompt and go
        // straight to /loadApp.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Message type 1 still opens MainActivity and shows the message as a toast; Screen.text
        // adds the trailing newline.
        Backend.data.getJSONObject("loadApp").put("messageType", 1).put("message", "سلام");
        splash = launch();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals("سلام\n", Screen.text(ShadowToast.getLatestToast().getView()));

        // Message type 3 leads to the same outcome as type 1.
        Backend.data.getJSONObject("loadApp").put("messageType", 3).put("message", "خطا");
        splash = launch();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals("خطا\n", Screen.text(ShadowToast.getLatestToast().getView()));

        // A token the backend does not know brings the server's invalidToken message as a toast
        // and clears the logged-in state.
        Persistence.setToken(app, "unknown-token");
        splash = launch();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(Backend.data.getJSONObject("messages").getString("invalidToken") + "\n", Screen.text(ShadowToast.getLatestToast().getView()));
        assertFalse(Persistence.isLogin(app));

        // A latest version of 2, above the version 1 the app sends, shows the new-version dialog
        // and starts nothing until it is answered.
        Backend.data.getJSONObject("loadApp").put("messageType", 0).put("latestVersion", 2);
        splash = launch();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View newVersion = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.text(newVersion).contains(Backend.data.getJSONObject("loadApp").getString("newVersionMessage")));
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(newVersion, splash.getString(R.string.no));
        assertTrue(splash.isFinishing());
        // "yes" with no store or browser to open the link still just closes.
        splash = launch();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // checkActivities(true) makes starting an intent that no activity resolves fail, which
        // covers the no-handler case; it is turned off again right after.
        shadowOf(app).checkActivities(true);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.getString(R.string.yes));
        shadowOf(app).checkActivities(false);
        assertTrue(splash.isFinishing());

        // With the version current, access 1 makes the splash close on its own without starting
        // anything.
        Backend.data.getJSONObject("loadApp").put("latestVersion", 1).put("access", 1);
        SplashActivity denied = launch();
        assertTrue(Screen.waitFor(denied::isFinishing));
        assertNull(shadowOf(denied).getNextStartedActivity());

        // Without a loadApp answer the request fails; cancel on the error dialog closes the
        // splash.
        Backend.data.remove("loadApp");
        splash = launch();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.getString(R.string.cancel));
        assertTrue(splash.isFinishing());
    }

    private SplashActivity launch() {
        // Clearing recorded dialogs means getLatestDialog can only return one from this launch.
        ShadowDialog.reset();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The next activity the splash starts after the platform's permission screen. */
    private static Intent started(SplashActivity splash) {
        // Started intents with no component, such as the platform's permission screen, are popped
        // and skipped until one names an activity class.
        assertTrue(Screen.waitFor(() -> {
            Intent next = shadowOf(splash).peekNextStartedActivity();
            if (next != null && next.getComponent() == null)
                shadowOf(splash).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        }));
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Clicks every view in the tree whose text matches the label, and keeps searching after the
     * first match.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            click(((ViewGroup) view).getChildAt(i), text);
    }
}
