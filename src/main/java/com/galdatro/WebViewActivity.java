/*
 * Screen that shows either an HTML string or a URL in a WebView with JavaScript enabled, chosen by
 * the EXT_TYPE extra; openActivity builds the intent with the type, content and title extras.
 */
package com.galdatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends DorfakActivity {

    public static final String EXT_CONTENT = "EXT_CONTENT";
    public static final String EXT_TITLE = "EXT_TITLE";
    public static final String EXT_TYPE = "EXT_TYPE";

    public static final int HTML = 1;
    public static final int LINK = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);
        try {

            // A missing type gives 0, which matches neither case, so the page stays blank; any
            // exception during setup is swallowed with the same result.
            final int type = getIntent().getIntExtra(EXT_TYPE, 0);
            final String content = getIntent().getStringExtra(EXT_CONTENT);
            initToolbar(getIntent().getStringExtra(EXT_TITLE), R.id.toolbar);
            final WebView webView = findViewById(R.id.wvBody);
            webView.getSettings().setJavaScriptEnabled(true);
            switch (type) {
                case HTML:
                    webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                    break;
                case LINK:
                    webView.loadUrl(content);
                    break;
            }

        } catch (Exception exception) {

        }
    }

    /**
     * When activity is a DorfakActivity, its startActivity override also plays the enter
     * animation.
     */
    public void openActivity(Activity activity, int type, String content, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXT_TYPE, type);
        intent.putExtra(EXT_CONTENT, content);
        intent.putExtra(EXT_TITLE, title);
        activity.startActivity(intent);
    }

    public void openActivity(Context context, int type, String content, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXT_TYPE, type);
        intent.putExtra(EXT_CONTENT, content);
        intent.putExtra(EXT_TITLE, title);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; the
        // screen is also kept out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
