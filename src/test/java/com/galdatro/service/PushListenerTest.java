/*
 * Runs PushListener under Robolectric with one JSON message at a time and checks what each message
 * type produces. The result is one of three: a notification whose tap opens WebViewActivity or a
 * store page, an activity started at once, or only a log line. The JSON keys used are t for the
 * type, ti for the title, de for the description and d for the content.
 */
package com.galdatro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galdatro.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message through the push stand-in; returns the intent the posted notification opens, or null. */
    private Intent push(String json) {
        // Clearing first keeps get(0) below on this delivery's notification; without it a second
        // push in the same test would read the previous message's notification.
        nm.cancelAll();
        // The message travels as the "json" extra of the start intent, and create then
        // startCommand run the service lifecycle in the order the system would.
        Robolectric.buildService(PushListener.class, new Intent(app, PushListener.class).putExtra("json", json)).create().startCommand(0, 1);
        // Idling the main looper runs work the service posted back to it, so the notification is
        // there before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        if (posted.isEmpty())
            return null;
        // The content PendingIntent can hold several intents; the last saved one is taken as the
        // activity the tap opens.
        Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        return opens[opens.length - 1];
    }

    @Test
    public void htmlMessageNotifiesAndOpensWebView() {
        Intent open = push("{\"t\":\"Html\",\"ti\":\"Title\",\"de\":\"Desc\",\"d\":\"<b>hi</b>\"}");
        assertEquals("Title", shadowOf(nm).getAllNotifications().get(0).tickerText);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Title", open.getStringExtra(WebViewActivity.EXT_TITLE));
        assertEquals("<b>hi</b>", open.getStringExtra(WebViewActivity.EXT_CONTENT));
        assertEquals(WebViewActivity.HTML, open.getIntExtra(WebViewActivity.EXT_TYPE, 0));
    }

    @Test
    public void eachTypeMapsToItsIntent() {
        Intent link = push("{\"t\":\"Link\",\"ti\":\"L\",\"d\":\"http://vendor.example/x\"}");
        assertEquals(WebViewActivity.LINK, link.getIntExtra(WebViewActivity.EXT_TYPE, 0));
        assertEquals("http://vendor.example/x", link.getStringExtra(WebViewActivity.EXT_CONTENT));

        Intent rate = push("{\"t\":\"Rate\",\"ti\":\"R\"}");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // A Message type posts no notification, so push returns null; its activity is started
        // directly and read from the application's queue of started activities.
        assertNull(push("{\"t\":\"Message\",\"ti\":\"M\",\"d\":\"<p>m</p>\"}"));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("<p>m</p>", message.getStringExtra(WebViewActivity.EXT_CONTENT));
        assertEquals(WebViewActivity.HTML, message.getIntExtra(WebViewActivity.EXT_TYPE, 0));

        // An unknown type yields neither a notification nor an activity; the only trace is a debug
        // line under the dorfak_log tag.
        assertNull(push("{\"t\":\"Unknown\",\"ti\":\"U\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("dorfak_log").stream().anyMatch(l -> l.msg.contains("new NotificationHolder")));
    }
}
