/*
 * Shows one web page full-screen under a toolbar title, with both the URL and the title taken from
 * the starting intent. A progress view stays up until the WebView reports the page finished. The
 * page can call Java through a bridge named "ok" to close the screen, open another page of the
 * same host in a new copy of this screen, open a profile, or hand a link to an outside app. File
 * inputs on the page go to a system picker through the chrome client. The pending WebView callback
 * is kept in uploadMessage or mUploadMessage until onActivityResult delivers the picked file and
 * clears it.
 */
package com.galdatro.ejiga;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galdatro.DorfakActivity;
import com.galdatro.ui.DorfakToast;

public class OpenModalActivity extends DorfakActivity {
    /**
     * Intent extra keys that onCreate reads and that openActivity and getIntent write.
     */
    public static final String EX_URL = "EX_URL";
    public static final String EX_TITLE = "EX_TITLE";
    /**
     * Request code for the single-file picker used by the openFileChooser variants;
     * onActivityResult checks it only below Lollipop.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the Lollipop-and-later picker started from onShowFileChooser.
     */
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Callback waiting for the Lollipop-and-later picker result, or null when no picker is open.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Single-Uri callback waiting for the older picker result, or null when no picker is open.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_modal);
        // Hidden again by onPageFinished below.
        showProgress();
        final String url = getIntent().getStringExtra(EX_URL);

        initToolbar(getIntent().getStringExtra(EX_TITLE), R.id.toolbar);
        WebView wvBody = findViewById(R.id.wvBody);
        wvBody.getSettings().setJavaScriptEnabled(true);
        wvBody.getSettings().setDomStorageEnabled(true);
        final WebSettings set = wvBody.getSettings();
        set.setAllowFileAccess(true);

        // Lollipop and later also refuse to load http content inside https pages. KitKat and later
        // draw on a hardware layer, and older releases fall back to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wvBody.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            wvBody.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvBody.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvBody.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wvBody.loadUrl(url);
        wvBody.setWebChromeClient(new MyWebChromeClient());


        // Page script reaches these methods as ok.finish(), ok.openModal(...) and the others; only
        // methods marked @JavascriptInterface are exposed.
        wvBody.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void finish() {
                OpenModalActivity.this.finish();
            }

            @JavascriptInterface
            public void openModal(String url, String title) {
                // The strings "login" and "register" are not paths: each shows its prompt toast
                // and closes this screen instead of navigating.
                if (url.equals("login")) {
                    DorfakToast.show(getApplicationContext(), R.string.firstLogin);
                    OpenModalActivity.this.finish();
                } else if (url.equals("register")) {
                    DorfakToast.show(getApplicationContext(), R.string.firstRegister);
                    OpenModalActivity.this.finish();
                } else {
                    // The value is appended to a fixed base, and the host check keeps only results
                    // that still point there. For example "/post/5" gives host app.example and
                    // opens, while "@other.example/x" parses with host other.example and is
                    // ignored.
                    String target = "https://app.example" + url;
                    if ("app.example".equals(Uri.parse(target).getHost()))
                        new OpenModalActivity().openActivity(OpenModalActivity.this, target, title);
                }
            }

            @JavascriptInterface
            public void profile(String username) {
                // Always opens a user profile, never a site profile.
                new ProfileActivity().openActivity(OpenModalActivity.this, username, false);
            }

            @JavascriptInterface
            public void download(String link) {
                // The link is resolved only by its data and the browsable category, because the
                // explicit component and the selector are cleared.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                startActivity(i);
            }
        }, "ok");
        // Runs after every page load in this WebView, including links followed inside it.
        wvBody.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });
    }

    /*
      open this activity from outside this class
     */
    public void openActivity(Activity activity, String url, String title) {

        Intent intent = new Intent(activity, OpenModalActivity.class);
        intent.putExtra(OpenModalActivity.EX_URL, url);
        intent.putExtra(OpenModalActivity.EX_TITLE, title);
        activity.startActivity(intent);

    }


    /**
     * Builds the same extras as openActivity but returns the intent unstarted, so the caller
     * decides how to launch it.
     */
    public static Intent getIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, OpenModalActivity.class);
        intent.putExtra(OpenModalActivity.EX_URL, url);
        intent.putExtra(OpenModalActivity.EX_TITLE, title);

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lollipop and later answer REQUEST_SELECT_FILE through parseResult, which yields null on
        // cancel. Older releases answer FILECHOOSER_RESULTCODE with a single data Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                // Clearing the callback lets the next file input start a new picker.
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled pick or missing data still delivers null, so the page's pending
                // input gets an answer.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                // Below Lollipop, any other request code shows the failed-upload toast.
                Toast.makeText(this, getString(R.string.failed_upload), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends file-input requests to a picker. onShowFileChooser serves Lollipop and later, and the
     * three openFileChooser overloads match names that older WebViews call; those overloads ask
     * only for images and ignore the accept type.
     */
    class MyWebChromeClient extends WebChromeClient {

        //The undocumented magic method override
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            OpenModalActivity.this.startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier callback that never got its answer receives null before it is replaced.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            // The intent comes from the input element's own accept types and multiple-selection
            // setting.
            Intent intent = fileChooserParams.createIntent();
            try {

                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {

                // Returning false tells the WebView that the callback will not be invoked.
                uploadMessage = null;
                Toast.makeText(OpenModalActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                return false;
            }
            // True promises the callback will be answered later from onActivityResult.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            OpenModalActivity.this.startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);

        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            OpenModalActivity.this.startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
        }

    }
}
