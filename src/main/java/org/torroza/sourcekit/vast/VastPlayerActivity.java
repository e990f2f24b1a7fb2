/*
 * Downloads a VAST XML document from the URL in the launching intent, parses it into a VASTModel,
 * and plays the chosen media file full screen in landscape while firing the model's tracking URLs.
 * Control moves from onCreate to loadVideoWithUrl, which downloads on a worker thread, then to
 * loadVideoWithData, which parses on a second thread. sendReady then moves back to the UI thread
 * to show the info button and call play. Impressions fire on the first play, complete URLs fire on
 * completion, and click-tracking URLs fire from the info button. Every failure goes through
 * onError, which notifies the static listener and finishes the activity.
 */
package org.torroza.sourcekit.vast;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.galdatro.DorfakActivity;
import com.galdatro.ui.UniversalMediaController.UniversalMediaController;
import com.galdatro.ui.progress.CircularProgressBar;
import com.universalvideoview.UniversalVideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.pubnative.player.widget.CountDownView;

import org.torroza.sourcekit.util.DefaultMediaPicker;
import org.torroza.sourcekit.util.HttpTools;
import org.torroza.sourcekit.util.NetworkTools;
import org.torroza.sourcekit.vast.model.TRACKING_EVENTS_TYPE;
import org.torroza.sourcekit.vast.model.VASTModel;
import org.torroza.sourcekit.vast.processor.VASTProcessor;

/**
 * VASTPlayer to handle the actual playback of VAST Media Files
 */
public class VastPlayerActivity extends DorfakActivity {

    private static final String TAG = "VASTPlayer";
    /**
     * Codes handed to vastError; that callback also receives whatever VASTProcessor.process
     * returns and the MediaPlayer error "what" value.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    /**
     * Static, so one listener is shared by every instance and must be set before launch; when it
     * is null each callback site simply skips the call.
     */
    public static VASTPlayerListener listener;
    private View mInfoButton;
    /**
     * Set when impressions fire so repeated play calls do not fire them again.
     */
    private boolean mIsProcessedImpressions = false;
    /**
     * Set by the MediaPlayer error listener so that a completion arriving after an error does not
     * fire complete tracking.
     */
    private boolean mIsPlayBackError = false;
    /**
     * Guards complete tracking and vastComplete so they run at most once.
     */
    private boolean mIsCompleted = false;
    private CountDownView countDown;
    public interface VASTPlayerListener { // different callbacks to the app integrator
        void vastReady();
        void vastError(int errorType);
        void vastComplete();
        void vastDismiss();
        void vastClick();
    }

    private VASTModel vastModel;

    private String vastUrl;

    private static final String ARG_VAST_URL = "ARG_VAST_URL";

    /**
     * Stays null until play copies the model's tracking URLs, so processEvent before playback
     * fires nothing.
     */
    private HashMap<TRACKING_EVENTS_TYPE, List<String>> mTrackingEventMap;
    /**
     * Position saved when the info button pauses playback, compared later to decide whether to
     * resume.
     */
    private int mCurrentVideoPosition;

    /**
     * Passes the URL under ARG_VAST_URL, the same key onCreate reads back.
     */
    public void openActivity(FragmentActivity activity, String vastUrl) {
        Intent intent = new Intent(activity, VastPlayerActivity.class);
        intent.putExtra(ARG_VAST_URL, vastUrl);
        activity.startActivity(intent);
    }

    private UniversalVideoView mVideoView;
    private CircularProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vast_player);

        // Without the extra, vastUrl stays null; new URL(null) then throws inside the download
        // thread and ends in ERROR_XML_OPEN_OR_READ.
        if (getIntent() != null) {
            vastUrl = getIntent().getStringExtra(ARG_VAST_URL);
        }

        // Views must exist before loading starts, because the worker threads post work that
        // touches mProgressBar and mVideoView.
        initUIComponents();
        loadVideoWithUrl(vastUrl);
    }

    /**
     * Back presses are swallowed, so the activity ends only through completion, an error or the
     * info button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Reached from the video view's completion listener; finish runs even when tracking is skipped
     * because of an earlier error or completion.
     */
    public void onCompletion() {
        Log.d(TAG, "entered onCOMPLETION -- (MediaPlayer callback)");
        if (!mIsPlayBackError && !mIsCompleted) {
            mIsCompleted = true;
            processEvent(TRACKING_EVENTS_TYPE.complete);
            if (listener != null) {
                listener.vastComplete();
            }
        }
        finish();
    }

    public void loadVideoWithUrl(final String urlString) {
        Log.d(TAG, "loadVideoWithUrl " + urlString);

        // Clearing the model makes a play call during loading log a warning and return.
        vastModel = null;

        // When offline the error is reported on the calling thread and no thread starts.
        if (NetworkTools.connectedToInternet(this)) {
            new Thread(new Runnable() {
                public void run() {
                    BufferedReader in = null;
                    StringBuffer response;
                    try {
                        URL url = new URL(urlString);
                        in = new BufferedReader(new InputStreamReader(url.openStream()));

                        response = new StringBuffer();
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            // readLine strips line terminators, so one is appended to keep the
                            // XML's line structure.
                            response.append(inputLine).append(System.getProperty("line.separator"));
                        }
                    } catch (final Exception e) {
                        VastPlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                        onError(ERROR_XML_OPEN_OR_READ);
                        Log.e(TAG, e.getMessage(), e);
                        return;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // Reached only after a full read; the text is handed to a second worker thread
                    // for parsing.
                    loadVideoWithData(response.toString());
                }
            }).start();
        } else {
            onError(ERROR_NO_NETWORK);
        }

    }

    public void loadVideoWithData(final String xmlData) {
        // create VASTModel item from passed in XML data
        Log.v(TAG, "loadVideoWithData\n" + xmlData);

        vastModel = null;

        if (NetworkTools.connectedToInternet(this)) {
            new Thread(new Runnable() {
                public void run() {
                    DefaultMediaPicker picker = new DefaultMediaPicker(VastPlayerActivity.this);
                    VASTProcessor vastProcessor = new VASTProcessor(picker);
                    int error = ERROR_NONE;
                    // process returns ERROR_NONE on success; any other value is passed to onError
                    // unchanged.
                    if ((error = vastProcessor.process(xmlData)) == ERROR_NONE) {
                        vastModel = vastProcessor.getModel();
                        // The model is assigned before sendReady, so the play call it posts sees a
                        // non-null vastModel.
                        VastPlayerActivity.this.sendReady();
                    } else {
                        VastPlayerActivity.this.onError(error);
                    }
                    // The spinner is hidden on both the success and the failure path.
                    VastPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        } else {
            onError(ERROR_NO_NETWORK);
        }
    }

    public void play() {
        Log.d(TAG, "play");
        if (vastModel != null) {

            if (!NetworkTools.connectedToInternet(this)) {
                onError(ERROR_NO_NETWORK);
            } else {
                mTrackingEventMap = vastModel.getTrackingUrls();

                // Plays the media URL that DefaultMediaPicker chose during processing.
                mVideoView.setVideoPath(vastModel.getPickedMediaFileURL());
                // Parsing in UTC from the epoch date turns a clock string into milliseconds, for
                // example "00:00:30" becomes 30000; a parse failure leaves 0, and the value goes
                // only to the log line.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String duration = vastModel.getDuration();
                int mediaDuration =0;
                try {
                    mediaDuration =(int) formatter.parse("1970-01-01 " + duration).getTime();

                } catch (ParseException e) {}
                Log.d(TAG, "duration: " + mediaDuration);
                mVideoView.requestFocus();
                mVideoView.start();

                // Impressions are fired after start is requested, and only on the first successful
                // play.
                if (!mIsProcessedImpressions) {
                    processImpressions();
                }
            }
        } else {
            Log.w(TAG, "vastModel is null; nothing to play");
        }
    }

    private void initUIComponents() {
        initProgressBar();
        initPlayer();
        initInfoButton();
    }

    private void initProgressBar() {

        mProgressBar = findViewById(R.id.loader_progress);
        countDown = findViewById(R.id.count_down);
        // The countdown is shown from the start and updated by the onStart callback.
        countDown.setVisibility(View.VISIBLE);

    }

    private void initPlayer() {
        mVideoView = findViewById(R.id.videoView);

        UniversalMediaController mediaController = new UniversalMediaController(this);
        mVideoView.setMediaController(mediaController);

        mVideoView.setAutoRotation(false);
        // Locks playback to full-screen landscape with auto-rotation off.
        mVideoView.setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // video view callback
        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onPause UniversalVideoView callback");
            }

            @Override
            public void onStart(final MediaPlayer mediaPlayer) {
                Log.d(TAG, "onStart UniversalVideoView callback");
                // The Handler binds to the looper of the thread that calls onStart. The runnable
                // reposts itself every 1000 ms while position is below duration, for example at
                // 12000 of 30000 ms. Any exception ends the loop silently.
                Handler handler = new Handler();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            try {
                                countDown.setProgress(mediaPlayer.getCurrentPosition(),mediaPlayer.getDuration());
                                if (mediaPlayer.getCurrentPosition()<mediaPlayer.getDuration())
                                handler.postDelayed(this, 1000);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onBufferingStart UniversalVideoView callback");
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
            }

            @Override
            public void onScaleChange(boolean isFullscreen) {

            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VastPlayerActivity.this.onCompletion();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener as well, and this
                // flag keeps that call from firing complete tracking.
                mIsPlayBackError = true;
                VastPlayerActivity.this.onError(what);
                return false;
            }
        });
    }

    private void initInfoButton() {
        mInfoButton = findViewById(R.id.mInfoButton);

        // Hidden until showInfo finds a non-empty click-through URL.
        mInfoButton.setVisibility(View.GONE);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoClicked();
            }
        });
    }

    /**
     * Pauses and records the position, handles the click, then finishes after 2000 ms whether or
     * not a viewer opened.
     */
    private void infoClicked() {
        Log.d(TAG, "entered infoClicked:");

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mCurrentVideoPosition = mVideoView.getCurrentPosition();
        }

        processClickThroughEvent();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                VastPlayerActivity.this.finish();
            }
        }, 2000);
    }

    private void processImpressions() {
        Log.d(TAG, "entered processImpressions");
        if (vastModel != null) {
            mIsProcessedImpressions = true;
            // fireUrls accepts a null list, so a model without impressions only logs.
            fireUrls(vastModel.getImpressions());
        }

    }

    private void processClickThroughEvent() {
        Log.d(TAG, "entered processClickThroughEvent:");
        if (listener != null) {
            // The integrator hears about the click before any tracking URL fires.
            listener.vastClick();
        }
        String clickThrough = vastModel.getVideoClicks().getClickThrough();
        Log.d(TAG, "clickThrough url: " + clickThrough);

        fireUrls(vastModel.getVideoClicks().getClickTracking());

        try {
            Uri uri = Uri.parse(clickThrough);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is started only if some activity resolves it, which avoids starting an
            // unhandled intent.
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
            } else {
                Log.e(TAG, "Clickthrough error occured, uri unresolvable");
                // resume playback if the video was paused near its current position
                if (mCurrentVideoPosition >= mVideoView.getCurrentPosition() * 0.99) {
                    mVideoView.start();
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void fireUrls(List<String> urlList) {
        Log.d(TAG, "entered fireUrls");

        if (urlList != null) {
            for (String url : urlList) {
                Log.v(TAG, "\tfiring url:" + url);
                // Each URL is handed to HttpTools.httpGetURL; no result is checked here.
                HttpTools.httpGetURL(this, url);
            }
        } else {
            Log.d(TAG, "\turl list is null");
        }
    }

    private void processEvent(TRACKING_EVENTS_TYPE eventName) {

        Log.i(TAG, "entered Processing Event: " + eventName);

        if (mTrackingEventMap != null) {
            // An event with no entry yields null, which fireUrls only logs.
            List<String> urlList = mTrackingEventMap.get(eventName);

            fireUrls(urlList);
        }
    }

    public void showInfo() {
        String clickThrough = vastModel.getVideoClicks().getClickThrough();
        // The button appears only when there is somewhere to click through to.
        if (clickThrough != null && clickThrough.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInfoButton.setVisibility(View.VISIBLE);
                    Animation a = AnimationUtils.loadAnimation(VastPlayerActivity.this, R.anim.bounce);
                    // The bounce repeats until the activity ends.
                    a.setRepeatCount(Animation.INFINITE);
                    mInfoButton.startAnimation(a);
                }
            });

        }
    }

    /**
     * Called from the parse thread; the ready callback, showInfo and play run in that order on the
     * UI thread.
     */
    private void sendReady() {
        Log.d(TAG, "sendReady");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.vastReady();
                }
                showInfo();
                play();
            }
        });

    }

    /**
     * The listener call is posted to the UI thread, but finish runs directly on the calling
     * thread, so every error ends the activity.
     */
    private void onError(final int error) {
        Log.d(TAG, "onError");
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });
        }

        finish();
    }
}
