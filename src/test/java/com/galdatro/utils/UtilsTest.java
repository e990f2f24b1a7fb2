/*
 * Checks three Utils helpers. showNotification posts custom RemoteViews notifications on named
 * channels, saveLog sends one entry to the local backend, and contactUs shows a form fragment
 * whose send control posts the message. In the backend tests, Backend.start and reset come first
 * so that only that test's requests are recorded.
 */
package com.galdatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdatro.ContactUsFragment;
import com.galdatro.R;
import com.galdatro.WebViewActivity;
import com.galdatro.domain.Market;
import com.galdatro.ejiga.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.Predicate;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout so its TextViews can be
     * read by id.
     */
    private static String text(Notification n, int id) {
        return ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(id)).getText().toString();
    }

    /** Waits for the backend to log a /saveLog request of this type. */
    private static Backend.Request savedLog(String type) {
        Predicate<Backend.Request> log = r -> r.path.equals("/saveLog") && type.equals(r.params.get("type"));
        // The request is sent asynchronously, so the check polls until it appears rather than
        // reading the list once.
        assertTrue(Screen.waitFor(() -> Backend.requests.stream().anyMatch(log)));
        return Backend.requests.stream().filter(log).findFirst().get();
    }

    @Test
    public void showNotificationPostsOnItsChannelWithCustomViews() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = Uri.parse("android.resource://com.galdatro.ejiga/raw/ding");
        Intent open = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.EXT_TITLE, "T");
        // Given a channel id and a name, showNotification creates the channel itself at high
        // importance with the given sound. Given a NotificationChannel, it uses that channel as
        // passed, keeping its low importance.
        Utils.showNotification(app, open, "Title", "Desc", null, sound, "news", "News");
        NotificationChannel channel = new NotificationChannel("offers", "Offers", NotificationManager.IMPORTANCE_LOW);
        Utils.showNotification(app, open, "Offer", "Cheap", null, null, "offers", channel);

        // Both calls post, so the second does not replace the first.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            boolean news = n.getChannelId().equals("news");
            assertEquals(news ? "Title" : "Offer", text(n, R.id.tvTitle));
            assertEquals(news ? "Desc" : "Cheap", text(n, R.id.tvDescription));
            // The last saved intent of each content PendingIntent is the one passed in, still
            // carrying its EXT_TITLE extra.
            Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
            assertEquals("T", opens[opens.length - 1].getStringExtra(WebViewActivity.EXT_TITLE));
        }
        assertEquals("News", nm.getNotificationChannel("news").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("news").getImportance());
        assertEquals(sound, nm.getNotificationChannel("news").getSound());
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("offers").getImportance());
    }

    @Test
    public void saveLogSendsAnEntry() {
        Backend.start();
        Backend.reset();
        Utils.saveLog(app, Market.Bazar, "ERR", "ejiga", "trace");
        Backend.Request request = savedLog("ERR");
        // The entry goes to the configured host with the market name, app and description, an
        // empty imei and the version "1".
        assertEquals("vendor.example", request.host);
        Map<String, String> log = request.params;
        assertEquals("Bazar", log.get("market"));
        assertEquals("ejiga", log.get("app"));
        assertEquals("trace", log.get("description"));
        assertEquals("", log.get("imei"));
        assertEquals("1", log.get("version"));
    }

    @Test
    public void contactUsSendsTheMessage() {
        Backend.start();
        Backend.reset();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        Utils.contactUs(activity, "Contact");
        shadowOf(Looper.getMainLooper()).idle();
        // contactUs adds a ContactUsFragment to the activity; idling runs the fragment transaction
        // so it is present.
        Fragment contact = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(contact instanceof ContactUsFragment);
        // The form's children by index are: 1 the email field, 2 the message and 3 the send
        // control.
        ViewGroup form = (ViewGroup) contact.getView();
        ((TextView) form.getChildAt(1)).setText("me@example.com");
        ((TextView) form.getChildAt(2)).setText("Hello");
        form.getChildAt(3).performClick();
        // The description joins the email and the message with a newline.
        assertEquals("me@example.com\nHello", savedLog("contactUs").params.get("description"));
        // Once the message is sent, the fragment removes itself.
        assertTrue(Screen.waitFor(() -> !contact.isAdded()));
    }
}
