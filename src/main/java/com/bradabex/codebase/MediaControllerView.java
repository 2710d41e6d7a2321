/*
 * An overlay of playback controls that drives a MediaPlayerControl: the buttons and the seek bar
 * call into the player, and while the overlay is shown a runnable refreshes the bar and the times
 * every second. Both setMediaPlayer and setAnchorView must be called before show does anything.
 * show adds this view at the bottom of the anchor and schedules hideRunnable, and hide removes it
 * and stops the refresh. The showing flag is shared state: it keeps the view from being added
 * twice and ends the refresh loop.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback controls laid over the anchor view: play/pause, rewind, fast forward, a seek bar and
 * the current and total times. show(timeout) hides them again after timeout ms, never for 0.
 */
public class MediaControllerView extends FrameLayout {

    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void toggleFullScreen();
    }

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int REWIND_MS = 5000;
    private static final int FORWARD_MS = 15000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private final Button pauseButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;
    /**
     * True from the moment the view is added to the anchor until it is removed. progressRunnable
     * stops rescheduling itself once this is false.
     */
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                setProgress();
                // The runnable reposts itself every second while the controls are shown, and hide
                // also removes the pending post.
                postDelayed(this, 1000);
            }
        }
    };

    public MediaControllerView(Context context) {
        super(context);
        // The layout is inflated with this view as parent and attached, so the findViewById calls
        // below search inside this view.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);

        pauseButton = (Button) findViewById(R.id.pause);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // The label is refreshed after the toggle, and show restarts the hide timer so the
                // controls stay up after a tap.
                updatePausePlay();
                show();
            }
        });
        findViewById(R.id.rew).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is clamped at 0. Example: at 3000 ms, rewinding by 5000 seeks to 0
                // rather than to -2000.
                player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_MS));
                setProgress();
                show();
            }
        });
        findViewById(R.id.ffwd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is clamped at the duration. Example: at 10000 ms of a 20000 ms media,
                // fast forward seeks to 20000, not 25000.
                player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + FORWARD_MS));
                setProgress();
                show();
            }
        });

        progress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        // The bar runs from 0 to 1000, a per-mille scale of the duration, so its range does not
        // depend on the media's length.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    // Only drags by the user seek the player. The product is computed as a long: a
                    // 10,000,000 ms duration at value 500 gives 5,000,000,000 before the division,
                    // which is past int's range, and 5,000,000 after it.
                    player.seekTo((int) ((long) player.getDuration() * value / 1000));
                    currentTime.setText(formatTime(player.getCurrentPosition()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A timeout of 0 schedules no hide, so the controls stay up while the thumb is
                // held.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the thumb is released the usual 3000 ms hide timer starts again.
                show();
            }
        });
        currentTime = (TextView) findViewById(R.id.time_current);
        endTime = (TextView) findViewById(R.id.time);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // The buttons are enabled from the player's abilities only here, once, when the player is
        // set.
        pauseButton.setEnabled(player.canPause());
        findViewById(R.id.rew).setEnabled(player.canSeekBackward());
        findViewById(R.id.ffwd).setEnabled(player.canSeekForward());
        updatePausePlay();
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        // Nothing is shown until both the anchor and the player have been set.
        if (anchor == null || player == null) {
            return;
        }
        if (!showing) {
            // Full width, wrap-content height and bottom gravity. These are FrameLayout params, so
            // they place the bar at the bottom edge when the anchor is a FrameLayout.
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
            post(progressRunnable);
        }
        setProgress();
        updatePausePlay();
        // Any pending hide is cancelled first, so repeated calls to show extend the timeout
        // instead of stacking several hides.
        removeCallbacks(hideRunnable);
        if (timeout != 0) {
            postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        if (showing) {
            removeCallbacks(progressRunnable);
            // The refresh loop is stopped just before the view is detached from the anchor.
            anchor.removeView(this);
            showing = false;
        }
    }

    public void updatePausePlay() {
        if (player != null) {
            // The label goes through the app's translation, keyed by the English words "Pause" and
            // "Play".
            String text = AppConfig.getInstance().getTranslatedText(player.isPlaying() ? "Pause" : "Play");
            pauseButton.setText(text);
        }
    }

    private void setProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or negative duration leaves the bar where it is and avoids a division by zero,
        // while the times still update. Example: position 1500 of 3000 ms sets the bar to 500.
        if (duration > 0) {
            progress.setProgress((int) (1000L * position / duration));
        }
        currentTime.setText(formatTime(position));
        endTime.setText(formatTime(duration));
    }

    static String formatTime(int ms) {
        // Negative positions show as 0:00. Example: 125,000 ms is 125 s, shown as 2:05. Locale.US
        // keeps the digits ASCII.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
