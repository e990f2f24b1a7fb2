/*
 * Checks both content modes of WebViewActivity. The type extra decides whether the content extra
 * is loaded as HTML data or as a URL, and in either mode the title extra must appear in the
 * activity's visible text.
 */
package com.galdatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galdatro.ejiga.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private ShadowWebView open(int type, String content, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXT_TYPE, type).putExtra(WebViewActivity.EXT_CONTENT, content).putExtra(WebViewActivity.EXT_TITLE, title);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(Screen.text(activity.getWindow().getDecorView()).contains(title));
        // Robolectric's shadow records the last loadDataWithBaseURL and loadUrl calls, which the
        // test reads instead of rendering anything.
        return shadowOf((WebView) activity.findViewById(R.id.wvBody));
    }

    @Test
    public void showsHtmlOrLoadsLinkWithTitle() {
        // In HTML mode the content is passed unchanged as the data.
        assertEquals("<p>hello</p>", open(WebViewActivity.HTML, "<p>hello</p>", "Page").getLastLoadDataWithBaseURL().data);
        // In link mode the content is loaded as the URL.
        assertEquals("http://vendor.example/page", open(WebViewActivity.LINK, "http://vendor.example/page", "Link").getLastLoadedUrl());
    }
}
