// Stand-in for the UniversalVideoView library's media controller: a small working play/pause
// button and seek bar, written from this project's callers.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A bottom bar with a play/pause button and a seek bar, linked to a UniversalVideoView through
 * setVideoView. While the bar is shown, a task that reposts itself every second sets the button
 * from isPlaying and, unless the user is dragging, sets the bar from the duration and position.
 * show(timeout) restarts that task and posts a hide after timeout ms, and hide removes both.
 */
public class UniversalMediaController extends FrameLayout {

    private UniversalVideoView videoView;
    private final ImageButton playButton;
    private final SeekBar seekBar;
    private boolean dragging;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /* Refreshes the button and the seek bar every second while the controller is shown */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, 1000);
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);

        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    update();
                }
            }
        });
        bar.addView(playButton);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
            }
        });
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Shows the controller; it hides itself after timeout ms, or stays when timeout is 0.
     */
    public void show(int timeout) {
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        setVisibility(VISIBLE);
        post(progressTask);
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    public void hide() {
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        setVisibility(GONE);
    }

    private void update() {
        if (videoView == null) {
            return;
        }
        playButton.setImageResource(videoView.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (!dragging) {
            seekBar.setMax(Math.max(0, videoView.getDuration()));
            seekBar.setProgress(videoView.getCurrentPosition());
        }
    }
}
