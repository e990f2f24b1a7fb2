// Stand-in for the UniversalVideoView library: a small working video view, a SurfaceView that plays
// through its own MediaPlayer as the library does, written from this project's callers.
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Unlike the library, this view does not measure itself to the video's aspect ratio, so the
 * picture stretches to whatever size the layout gives it.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Playback, buffering and fullscreen changes, reported with the prepared MediaPlayer.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    /* The player of the current video once it is prepared, null before that */
    private MediaPlayer mediaPlayer;
    /* The player of the current video, prepared or not */
    private MediaPlayer player;
    /* start() came before the player was prepared */
    private boolean startWhenPrepared;
    private SurfaceHolder surface;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private VideoViewCallback callback;
    private UniversalMediaController mediaController;
    private boolean autoRotation;

    public UniversalVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * When the listener returns false (or there is none), the completion listener follows.
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        mediaController.setVideoView(this);
    }

    /**
     * Releases the current video and prepares the one at path; start() may come before it is
     * prepared.
     */
    public void setVideoPath(String path) {
        if (player != null) {
            player.release();
        }
        mediaPlayer = null;
        startWhenPrepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A released player's completion leaves the current video alone.
                if (mp == player) {
                    startWhenPrepared = false;
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
                return false;
            }
        });
        try {
            player.setDataSource(path);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if ((errorListener == null || !errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
                    && completionListener != null) {
                completionListener.onCompletion(player);
            }
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (callback != null) {
                callback.onStart(mediaPlayer);
            }
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (callback != null) {
                callback.onPause(mediaPlayer);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * With auto rotation, fullscreen follows the sensor between both landscapes instead of
     * keeping the orientation given to setFullscreen.
     */
    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    /**
     * Fullscreen hides the status bar and turns the activity to screenOrientation (an
     * ActivityInfo.SCREEN_ORIENTATION_* value); leaving it returns to portrait.
     */
    public void setFullscreen(boolean fullscreen, int screenOrientation) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (fullscreen) {
                activity.setRequestedOrientation(autoRotation
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : screenOrientation);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }
}
