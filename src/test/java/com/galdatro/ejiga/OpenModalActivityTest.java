/*
 * Robolectric tests for the modal web page screen, each opened the way the app opens it: another
 * screen calls openActivity, and the intent it records becomes the modal. One test checks that a
 * page which finishes after its screen stopped gives up the static progress fragment on
 * DorfakActivity, so the next modal can take it. The other drives the page's "ok" bridge by
 * reflection through Screen.call and checks the intents, toasts and finishing each call causes,
 * plus the file chooser round trip. The ChooserResult shadow is installed for the whole class so a
 * chooser result can be parsed.
 */
package com.galdatro.ejiga;

import static com.galdatro.ejiga.Screen.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdatro.DorfakActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenModalActivityTest.ChooserResult.class)
public class OpenModalActivityTest {

    /** Robolectric has no WebView provider, which parseResult asks; this answers as it would for one file. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserResult {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Gives a one-element array holding the result's data URI only when the result is
            // RESULT_OK with a non-null intent; a cancelled or empty result gives null, and that
            // is what the page's callback then receives.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    /** Opens the page the way the app does, from another screen. */
    private OpenModalActivity open(String url, String title) {
        // AboutActivity serves only as the launching screen; its shadow records the intent that
        // openActivity starts.
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new OpenModalActivity().openActivity(from, url, title);
        // getNextStartedActivity removes the intent it returns, so each call to open uses up the
        // one start it caused.
        return Robolectric.buildActivity(OpenModalActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A page that finishes loading after its screen stopped drops its progress, so the next page shows its own. */
    @Test
    public void pageFinishedAfterStopLetsTheNextPageShowProgress() {
        // Clears the shared static field so a fragment left by an earlier test cannot make the
        // final assertion pass.
        DorfakActivity.progressDialogFragment = null;
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new OpenModalActivity().openActivity(from, "https://media-site.example/m/m1", "");
        ActivityController<OpenModalActivity> first = Robolectric.buildActivity(OpenModalActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // The first screen is stopped before its page finishes, which is the case under test.
        first.pause().stop();
        WebView web = first.get().findViewById(R.id.wvBody);
        // Calls the captured WebViewClient directly, as the platform would when the load
        // completes.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://media-site.example/m/m1");
        OpenModalActivity next = open("https://media-site.example/m/m2", "");
        // The shared progress fragment must now belong to the second modal, not to the stopped
        // first one.
        assertEquals(next, DorfakActivity.progressDialogFragment.getActivity());
    }

    private static String toast() {
        // Screen.text ends each line with a newline, so trim leaves just the toast's message.
        return Screen.text(ShadowToast.getLatestToast().getView()).trim();
    }

    @Test
    public void pageWithTitleAndItsBridge() throws Exception {
        OpenModalActivity modal = open("https://media-site.example/m/m1", "ترافیک");
        WebView web = modal.findViewById(R.id.wvBody);
        assertEquals("https://media-site.example/m/m1", shadowOf(web).getLastLoadedUrl());
        // The secure page loads no plain-http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("ترافیک", ((TextView) modal.findViewById(R.id.txtToolbar)).getText().toString());
        // "ok" is the name under which the page's bridge object is registered on this WebView.
        Object ok = shadowOf(web).getJavascriptInterface("ok");
        ShadowActivity shadow = shadowOf(modal);

        // A path starting with a slash is put on the app's own host, as the EX_URL check below
        // shows.
        call(ok, "openModal", "/w/web-22", "نظرسنجی");
        Intent next = shadow.getNextStartedActivity();
        assertEquals(OpenModalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/w/web-22", next.getStringExtra(OpenModalActivity.EX_URL));
        // An address starting with "@" opens nothing.
        call(ok, "openModal", "@elsewhere.example/x", "");
        assertNull(shadow.getNextStartedActivity());
        call(ok, "profile", "tehran_news");
        next = shadow.getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tehran_news", next.getStringExtra(ProfileActivity.EX_USERNAME));
        // download starts an ACTION_VIEW intent that carries the given URL as its data.
        call(ok, "download", "https://media-host.example/video/post2.mp4");
        next = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://media-host.example/video/post2.mp4", next.getDataString());

        // File upload: the page's chooser goes out and the picked file comes back to the page.
        Uri[][] picked = {null};
        // The chooser intent comes from createIntent; the assertion below only checks that the
        // started intent has the GET_CONTENT action.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // onShowFileChooser must return true for the page to wait on the callback; a one-slot
        // array holds the result because a lambda may only capture effectively final locals.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, (ValueCallback<Uri[]>) v -> picked[0] = v, params));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The result goes back through the activity's result handling; with ChooserResult,
        // RESULT_OK plus this data becomes a one-element array.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals("content://files/1", picked[0][0].toString());

        // "login" shows the first-login toast and finishes the modal instead of opening a page.
        call(ok, "openModal", "login", "");
        assertEquals(modal.getString(R.string.firstLogin), toast());
        assertTrue(modal.isFinishing());
        // "register" shows its own toast and likewise starts nothing.
        call(ok, "openModal", "register", "");
        assertEquals(modal.getString(R.string.firstRegister), toast());
        assertNull(shadow.getNextStartedActivity());
        // A fresh modal is needed because the first one is already finishing.
        modal = open("https://media-site.example/m/m2", "");
        // The bridge's finish call closes its own screen.
        call(shadowOf((WebView) modal.findViewById(R.id.wvBody)).getJavascriptInterface("ok"), "finish");
        assertTrue(modal.isFinishing());
    }
}
