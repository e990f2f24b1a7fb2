/*
 * Plays a VAST linear ad and then a main video in one UniversalVideoView inside a RelativeLayout.
 * loadVideoWithUrl reads the VAST XML on a worker thread and passes it to loadVideoWithData, which
 * parses it on another worker thread and calls sendReady; sendReady notifies the listener and
 * calls play on the UI thread. The shared flag vastMode selects ad or main video. showMainVideo
 * clears it and replays, and it is reached from completion, the close button or an error.
 * Impression, complete, close and click tracking URLs are pinged through fireUrls. An activity
 * must be set, directly or by a load call, before anything posts to the UI thread.
 */
package org.torroza.sourcekit.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.UniversalMediaController.UniversalMediaController;
import com.galdatro.ui.progress.CircularProgressBar;
import com.galdatro.utils.UIHelper;
import com.universalvideoview.UniversalVideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import net.pubnative.player.widget.CountDownView;

import org.torroza.sourcekit.util.DefaultMediaPicker;
import org.torroza.sourcekit.util.HttpTools;
import org.torroza.sourcekit.util.NetworkTools;
import org.torroza.sourcekit.vast.model.TRACKING_EVENTS_TYPE;
import org.torroza.sourcekit.vast.model.VASTModel;
import org.torroza.sourcekit.vast.processor.VASTProcessor;

/**
 * Every constructor inflates R.layout.player into this view and binds its children, so that layout
 * must hold all the ids looked up in the init methods.
 */
public class VASTPlayerView extends RelativeLayout {


    private static final String TAG = "VASTPlayer";

    /**
     * Used for runOnUiThread, network checks, the click-through intent and tracking requests; set
     * by setActivity or by either load method.
     */
    private Activity activity;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    private CircularProgressBar mProgressBar;
    private CountDownView countDown;
    private ImageView imgCover;


    /* VAST model backing this player */
    private VASTModel vastModel;
    /* Are we playing main or linear ad */
    boolean vastMode = true;
    /* Whether the impressions have already been fired */
    private boolean mIsProcessedImpressions = false;
    /* Boolean to detect if an error occured on played back */
    private boolean mIsPlayBackError = false;
    /* Boolean to ensure we don't fire complete twice */
    private boolean mIsCompleted = false;

    /**
     * loadVideoWithData compares VASTProcessor's status against ERROR_NONE, so processor codes
     * share this number space. These codes and MediaPlayer error codes all reach vastError as its
     * what argument.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;

    /* Video position at the moment the ad was paused by a click */


    private int mCurrentVideoPosition;
    /**
     * Filled from the model only when play starts the ad; until then it is null, and processEvent
     * fires nothing.
     */
    private HashMap<TRACKING_EVENTS_TYPE, List<String>> mTrackingEventMap;
    private String mainVideoURL;
    private String coverURL;
    private RippleImageView mCloseButton;
    private View mInfoButton;

    /**
     * vastReady and vastError are posted to the UI thread. vastComplete runs from the MediaPlayer
     * completion callback, and vastClick runs from the tap or info-button path.
     */
    public interface VASTPlayerListener  {
        /**
		 * Called when the VAST XML has been parsed and the ad is ready to play.
		 * 
		 * Example: 
		   public void vastReady() 
		   player.setVisibility(View.VISIBLE);
		     }
         */
        void vastReady();
        
        /**
		 * Called when the user closes the ad.
		  * 
		  * Example: 
		   public void vastDismiss() 
		   player.setVisibility(View.GONE);
		   finish();
		     }
         */
        void vastDismiss();

        /**
         * Notifies the listener about the completion of the current linear creative.
         */
        void vastComplete();
        /**
         * Notifies the listener about a click-through event for the current linear creative of a VAST.
         */
        void vastClick();
        /**
         * Called when an error occurs.
         */
        void vastError(int what, boolean isVast);

    }

    /**
     * Public, and also set through setListener; every call site checks it for null first.
     */
    public VASTPlayerListener listener;

    public VASTPlayerView(Context context) {
        super(context);
        init();
    }

    public VASTPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VASTPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getMainVideoURL() {
        return mainVideoURL;
    }

    /**
     * Once the ad is over (vastMode false), a new URL plays at once; during the ad it waits for
     * showMainVideo.
     */
    public void setMainVideoURL(String mainVideoURL) {
        this.mainVideoURL = mainVideoURL;
        if (!vastMode) {
            play();
        }
    }

    public String getCoverURL() {
        return coverURL;
    }

    /**
     * Loads the image into the cover with center crop; both load methods hide the cover when
     * loading ends.
     */
    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
        new ImageLoaderHelper(getContext(),false,false).load(imgCover,coverURL, ImageView.ScaleType.CENTER_CROP);
    }


    /**
     * In ad mode this fires complete tracking at most once and then hands over to the main video;
     * in main-video mode it does nothing.
     */
    public void onCompletion() {
        Log.d(TAG, "entered onCOMPLETION -- (MediaPlayer callback)");

        /* If we encountered an error, real content never started... don't process start or complete */
        // This callback also runs when the main video ends; only the ad's own end fires complete.
        if (vastMode && !mIsPlayBackError) {

            // Keeps the complete event from firing twice.
            if (!mIsCompleted) {
                mIsCompleted = true;
                processEvent(TRACKING_EVENTS_TYPE.complete);

                if (listener != null)
                    listener.vastComplete();

            }
        }
        // This check sits outside the error check, so an ad that hit a playback error still
        // switches to the main video while vastMode is true.
        if (vastMode) {
            showMainVideo();
        }
    }

    private void init() {
        inflate(getContext(), R.layout.player, this);
        initUIComponents();
    }

    public void setListener(VASTPlayerListener listener) {
        this.listener = listener;
    }

    //region Load Data
    public void loadVideoWithUrl(final Activity activity,final String urlString) {
        Log.d(TAG, "loadVideoWithUrl " + urlString);
        // Clearing the model makes play refuse to start the ad until the new XML has been parsed.
        vastModel = null;
        this.activity = activity;
        // Offline, ERROR_NO_NETWORK goes to onError, which in ad mode falls through to the main
        // video.
        if (NetworkTools.connectedToInternet(activity)) {
            // The URL is read on a worker thread because Android forbids network access on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader in = null;
                    final StringBuffer response = new StringBuffer();
                    try {
                        URL url = new URL(urlString);
                        in = new BufferedReader(new
                                InputStreamReader(url.openStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                            // readLine strips line terminators, so the platform separator is added
                            // back to keep the XML's line breaks.
                            response.append(System.getProperty("line.separator"));
                        }

                    } catch (Exception ex) {
                        // On any read failure the spinner and cover are hidden on the UI thread,
                        // error 2 is reported and no parsing is done.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(GONE);
                                imgCover.setVisibility(GONE);
                            }
                        });
                        // onError posts to the UI thread itself, so it can be called from this
                        // worker thread.
                        onError(ERROR_XML_OPEN_OR_READ);
                        Log.e(TAG, ex.getMessage(), ex);
                        return;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                    // Parsing then runs on a further worker thread started by loadVideoWithData.
                    loadVideoWithData(activity, response.toString());
                }
            }).start();
        } else {
            onError(ERROR_NO_NETWORK);
        }
    }

    public void loadVideoWithData(final Activity activity,final String xmlData) {
        this.activity= activity;

        Log.v(TAG, "loadVideoWithData\n" + xmlData);
        vastModel = null;


        // The connection is checked here as well, so callers that pass XML directly also get
        // ERROR_NO_NETWORK when offline.
        if (NetworkTools.connectedToInternet(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    DefaultMediaPicker mediaPicker = new DefaultMediaPicker(activity);
                    VASTProcessor processor = new VASTProcessor(mediaPicker);
                    // Any status other than ERROR_NONE counts as failure and goes to onError.
                    int status = processor.process(xmlData);

                    if (status == ERROR_NONE) {
                        // The model is written on this worker thread and read later on the UI
                        // thread through sendReady and play.
                        vastModel = processor.getModel();

                        String clickThruURL = vastModel.getVideoClicks().getClickThrough();

                        // The info button appears only for a non-empty click-through URL while
                        // still in ad mode. It bounces without end until showMainVideo clears the
                        // animation.
                        if (clickThruURL != null && clickThruURL.length() > 0) {
                            if (vastMode) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInfoButton.setVisibility(View.VISIBLE);
                                        Animation animation =  AnimationUtils.loadAnimation(activity, R.anim.bounce);
                                        animation.setRepeatCount(Animation.INFINITE);
                                        mInfoButton.startAnimation(animation);

                                    }
                                });
                            }
                        }
                        sendReady();
                    } else {
                        onError(status);
                    }
                    // This runs after both success and failure, so the spinner and cover always go
                    // away once parsing ends.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(GONE);
                            imgCover.setVisibility(GONE);
                        }
                    });

                }
            }).start();
        } else {
            onError(ERROR_NO_NETWORK);
        }
    }

    /**
     * Plays the loaded VAST ad, or the main video once the ad has finished.
     * Called automatically once the VAST XML is ready.
     */
    public void play() {
        Log.d(TAG, "play");

        // In ad mode a missing model means the XML isn't ready yet, so play returns without
        // reporting an error.
        if (vastMode && vastModel == null) {
            Log.w(TAG, "vastModel is null; nothing to play");
            return;
        }

        // Needs an activity and a connection; otherwise ERROR_NO_NETWORK is reported, which in ad
        // mode moves on to the main video.
        if ( activity!=null &&NetworkTools.connectedToInternet(activity)) {
            if (vastMode) {
                // The tracking map comes from the model on each ad play, so later events use the
                // current ad's URLs.
                mTrackingEventMap = vastModel.getTrackingUrls();
                mVideoView.setVideoPath(vastModel.getPickedMediaFileURL());
            } else {
                // Main-video setup is posted to the UI thread. It hides the countdown and attaches
                // the layout's controller, which stays shown.
                if (mainVideoURL != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.setVideoPath(mainVideoURL);
                            countDown.setVisibility(GONE);
                            mVideoView.setMediaController(mMediaController);
                            mMediaController.permanentShow();
                        }
                    });
                }
            }
            mVideoView.requestFocus();
            mVideoView.start();
            // processImpressions sets the flag only when a model exists, and nothing clears it, so
            // impressions fire at most once for each view.
            if (!mIsProcessedImpressions)
                processImpressions();
        } else {
            onError(ERROR_NO_NETWORK);
        }
    }

    //endregion

    //region UIStaff
    private void initUIComponents() {
        initProgressBar();
        initPlayer();
        initCloseButton();
        initInfoButton();
        initCover();
    }

    private void initProgressBar() {
        mProgressBar = findViewById(R.id.loader_progress);
        countDown = findViewById(R.id.count_down);
        // The countdown ring shows from the start and is hidden only when the main video is set
        // up.
        countDown.setVisibility(VISIBLE);
    }

    private void initCover() {
        imgCover = findViewById(R.id.cover);
    }

    /**
     * Binds the video view and layout and installs the click, state, completion and error
     * callbacks that drive the ad flow.
     */
    private void initPlayer() {
        mVideoView = findViewById(R.id.videoView);
        final View videoLayout = findViewById(R.id.video_layout);
        mMediaController = findViewById(R.id.media_controller);
        // The video view gets a separate new controller, and the layout's controller stays hidden
        // until play switches to the main video.
        mVideoView.setMediaController(new UniversalMediaController(getContext()));
        mMediaController.myHide();

        /*Listener to catch click events on video surface*/
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a loaded ad takes the tap; the main video does not.
                if (vastMode && vastModel != null) {
                    infoClicked();
                }
            }
        });

        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                // Fullscreen gives the width the screen height and the height the screen width.
                // For example, a 1080x1920 portrait screen yields a 1920x1080 layout, filling a
                // screen turned to landscape.
                if (isFullscreen) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                    layoutParams.width =  UIHelper.getScreenHeight(getContext());
                    layoutParams.height = UIHelper.getScreenWidth(getContext());
                    videoLayout.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height =  RelativeLayout.LayoutParams.MATCH_PARENT;
                    videoLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) { // Video pause
                Log.d(TAG, "onPause UniversalVideoView callback");
            }

            @Override
            public void onStart(final MediaPlayer mediaPlayer) { // Video start/resume to play
                Log.d(TAG, "onStart UniversalVideoView callback");
                // The runnable updates the countdown from position and duration, then reposts
                // itself every 1000 ms while vastMode is true. Each onStart, resumes included,
                // starts its own loop.
                final Handler handler=new Handler();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            try {
                                // Position and duration can throw when the player is not in a
                                // valid state; such errors are swallowed so the loop keeps going.
                                countDown.setProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                            }catch (Exception e){
                                // ignore player state errors
                            }

                        }
                        if (vastMode ) {
                            handler.postDelayed(this,1000);
                        }
                    }
                });
                int closeButtonCountdownInterval = 10;
                int duration = mediaPlayer.getDuration();
                int durationSeconds = duration / 1000;

                Log.d(TAG, "duration: " + durationSeconds);
                Handler h = new Handler();

                // By the time this runs the ad may be over, so the close button is shown only
                // while vastMode is still true.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (vastMode) {
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mCloseButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }

                    }
                };

                int delayTime = 500*1000; // keep the close button hidden for short videos

                // durationSeconds holds the whole ad length in whole seconds. Ads longer than 15 s
                // show the close button 10 s before their end: a 30 s ad gives (30 - 10) * 1000 =
                // 20000 ms. A 15999 ms ad truncates to 15 and keeps the 500 s delay.
                if (durationSeconds > closeButtonCountdownInterval * 1.5) {
                    delayTime = (durationSeconds - closeButtonCountdownInterval) * 1000;
                }

                h.postDelayed(r, delayTime);

            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {// steam start loading
                Log.d(TAG, "onBufferingStart UniversalVideoView callback");
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {// steam end loading
                Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
            }

        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VASTPlayerView.this.onCompletion();
            }
        });
        // An error sets mIsPlayBackError, which later suppresses complete and close tracking, and
        // passes MediaPlayer's what code to onError. Returning false makes MediaPlayer also call
        // the completion listener.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mIsPlayBackError = true;
                VASTPlayerView.this.onError(what);
                return false;
            }
        });
    }

    /**
     * The button stays hidden until parsed XML carries a click-through URL.
     */
    private void initInfoButton() {
        mInfoButton = findViewById(R.id.mInfoButton);
        mInfoButton.setVisibility(View.GONE);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoClicked();
            }
        });

    }

    private void infoClicked() {
        Log.d(TAG, "entered infoClicked:");

        activateButtons(false);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            // The position is saved after pausing; processClickThroughEvent compares it to decide
            // whether to resume.
            mCurrentVideoPosition = mVideoView.getCurrentPosition();
        }

        processClickThroughEvent();

    }

    private void processImpressions() {
        Log.d(TAG, "entered processImpressions");
        if (vastModel != null) {
            mIsProcessedImpressions = true;
            fireUrls(vastModel.getImpressions());
        }
    }

    /**
     * The listener is notified first, then click tracking fires, and only after that is the
     * click-through URL opened.
     */
    private void processClickThroughEvent() {
        Log.d(TAG, "entered processClickThroughEvent:");

        if (listener != null)
            listener.vastClick();

        String clickThruURL = vastModel.getVideoClicks().getClickThrough();
        Log.d(TAG, "clickThrough url: " + clickThruURL);

        // Fire click tracking events
        fireUrls(vastModel.getVideoClicks().getClickTracking());
        // Launch click-through url in an app that can handle it.

        // Find out if we can handle the intent before launching.
        try {

            // A null click-through URL ends up in the catch below, which resumes playback.
            Uri uri = Uri.parse(clickThruURL);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);

            // resolveActivity checks that some app can open the URL. If one does, playback stays
            // paused while it is shown.
            if (activity.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivity(i);
                return;
            }
            Log.e(TAG, "Clickthrough error occured, uri unresolvable");

            // Playback resumes only if the saved position is at least 99% of the current one. For
            // example, a saved 10000 ms against a current 10050 ms gives 9949.5, so it resumes.
            if (mCurrentVideoPosition >= (mVideoView.getCurrentPosition() * 0.99)) {
                mVideoView.start();
            }

            // re-enabled the buttons
            activateButtons(true);
        } catch (NullPointerException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            mVideoView.start();
            activateButtons(true);
        }
    }

    /**
     * Pings all of the urls passed in it's List parameter
     *
     * @param urls List<String> of all URLs to ping
     */
    private void fireUrls(List<String> urls) {
        Log.d(TAG, "entered fireUrls");
        if (urls != null) {
            for (String curUrl : urls) {
                Log.v(TAG, "\tfiring url:" + curUrl);
                HttpTools.httpGetURL(activity, curUrl);
            }
        } else Log.d(TAG, "\turl list is null");
    }

    /**
     * Hook to activate or deactivate buttons around a click-through.
     *
     * @param isActive boolean Pass true to activate the buttons, false to disable them
     */
    private void activateButtons(boolean isActive) {
        Log.d(TAG, "entered activateButtons:");
        //nothing for now

    }

    private void initCloseButton() {

        mCloseButton = findViewById(R.id.mCloseButton);
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClicked();
            }
        });

    }

    /**
     * Close tracking is skipped after a playback error, but dismissal and the switch to the main
     * video still happen.
     */
    private void closeClicked() {
        Log.d(TAG, "entered closeClicked()");
        if (!mIsPlayBackError) {
            processEvent(TRACKING_EVENTS_TYPE.close);

        }
        finishVAST();
        Log.d(TAG, "leaving closeClicked()");
    }

    /**
     * A null map, when the ad never played, fires nothing. An event with no entry passes null,
     * which fireUrls only logs.
     */
    private void processEvent(TRACKING_EVENTS_TYPE event_type) {
        Log.i(TAG, "entered Processing Event: " + event_type);
        if (mTrackingEventMap != null) {
            fireUrls(mTrackingEventMap.get(event_type));
        }
    }

    /**
     * The listener hears of dismissal before the main video starts.
     */
    private void finishVAST() {

        if (listener != null)
            listener.vastDismiss();

        showMainVideo();

    }


    /**
     * Clearing vastMode first stops the countdown loop, keeps the delayed close button hidden and
     * makes video taps ignored. The ad controls are then hidden on the UI thread and play runs in
     * main mode; if mainVideoURL is null, no new path is set.
     */
    public void showMainVideo() {
        vastMode = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfoButton.setVisibility(View.GONE);
                mInfoButton.clearAnimation();
                mCloseButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(GONE);
                imgCover.setVisibility(GONE);
            }
        });
        play();
    }


    /**
     * Posted to the UI thread because it is called from the parsing worker thread, and play
     * touches views.
     */
    private void sendReady() {
        Log.d(TAG, "sendReady");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.vastReady(); //once xml parsed

                play();
            }
        });

    }

    /**
     * The listener gets the code and whether the ad was still playing; only in ad mode does
     * playback fall back to the main video.
     */
    private void onError(final int what) {
        Log.d(TAG, "onError");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.vastError(what, vastMode);

                if (vastMode) {
                    showMainVideo();
                }
            }
        });
    }
//endregion


}
