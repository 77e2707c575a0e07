/*
 * Wraps MediaPlayer so that each tracked call records its name in lastCommand. A rethrown
 * IllegalStateException can then report the failing call, the controller's playback state and the
 * call before it. Some calls swallow the exception instead: isPlaying returns false,
 * getCurrentPosition returns 0 and seekTo does nothing. After release, pause and reset become
 * no-ops. A single timeout runnable on a Handler bound to the constructing thread invokes the
 * listener set through setTimeout once scheduleTimeout is called.
 */
package com.dranerex.kitchensink.audio;

import android.media.MediaPlayer;
import android.os.Handler;

import com.vallanor.android.billing.DebugLog;

import java.io.IOException;

/**
 * Subclass of android.media.MediaPlayer.  This allows us to add tracking
 * of commands we receive (so if we get an ISE, we can report on which command failed),
 * and we can also add timeouts -- and some guarding against ISEs
 * (such as running a few methods after release gets called).
 *
 * The timeout timer runs on this thread's handler.
 */

public class CommandTrackingMediaPlayer extends MediaPlayer {

    protected interface TimeoutListener {
        void onTimeout();
    }

    private final PlaybackController controller;

    private String lastCommand;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the player.
     */
    private Handler handler = new Handler();

    private boolean released = false;

    private TimeoutListener timeoutListener;
    private long timeoutMillis;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }
        }
    };

    public String getLastCommand() {
        return lastCommand;
    }

    public CommandTrackingMediaPlayer(PlaybackController ctrlr) {
        controller = ctrlr;
    }

    /**
     * Removes every pending post of the timeout runnable, whether it was scheduled once or several
     * times.
     */
    public void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        lastCommand = "setDataSource";
        super.setDataSource(path);
    }

    @Override
    public void prepare() throws IOException {
        lastCommand = "prepare";
        super.prepare();
    }

    @Override
    public void prepareAsync() {
        lastCommand = "prepareAsync";
        super.prepareAsync();
    }

    @Override
    public void start() {
        try {
            lastCommand = "start";
            super.start();
        } catch (IllegalStateException ise) {
            throw new IllegalStateException("ISE during start, playstate is: " + controller.getPlaybackState() + " last command is " + lastCommand, ise);
        }
    }

    /**
     * A zero or negative timeout posts nothing. Each call adds another post without removing
     * earlier ones, so cancelTimeout or setTimeout is what clears them.
     */
    public void scheduleTimeout() {
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    @Override
    public void stop() {
        // Cancelling first keeps a pending timeout from firing after the stop.
        cancelTimeout();
        lastCommand = "stop";
        super.stop();
    }

    @Override
    public void pause() {
        try {
            // lastCommand is set only after super.pause succeeds, so on a failure the message
            // names the previous command, e.g. "ISE during pause ... last command is start".
            if (!released) {
                super.pause();
                lastCommand = "pause";
            }
        } catch (IllegalStateException ise) {
            throw new IllegalStateException("ISE during pause, playstate is: " + controller.getPlaybackState() + " last command is " + lastCommand, ise);
        }
    }

    @Override
    public int getDuration() {
        int dur = -1;
        try {
            dur = super.getDuration();
            lastCommand = "getDuration";
        } catch (IllegalStateException ise) {

            throw new IllegalStateException("ISE during getDuration(), playstate is: " + controller.getPlaybackState() + " last command is " + lastCommand, ise);
        }

        return dur;
    }

    @Override
    public void release() {
        lastCommand = "release";
        super.release();
        // The flag is set only after super.release returns, so if release throws, pause and reset
        // are not yet disabled.
        released = true;
    }

    @Override
    public void setLooping(boolean looping) {
        lastCommand = "setLooping";
        super.setLooping(looping);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        lastCommand = "setVolume";
        super.setVolume(leftVolume, rightVolume);
    }

    @Override
    public synchronized boolean isPlaying() {
        boolean retval = false;
        try {
            lastCommand = "isPlaying";
            retval = super.isPlaying();
        } catch (IllegalStateException ise) {
            // Treated as not playing.
        }

        return retval;
    }

    @Override
    public int getCurrentPosition() {
        int retval = 0;
        // With no controller the player is not queried and 0 is returned; an exception is logged
        // with the controller, and 0 is returned as well.
        if (controller != null) {
            try {
                lastCommand = "getCurrentPosition";
                retval = super.getCurrentPosition();
            } catch (IllegalStateException ise) {

                DebugLog.debug("RBAKitchenSink", "ISE during getCurrentPosition(), playstate is: " + controller.getPlaybackState() + " last command is " + lastCommand + " on object " + controller);
            }
        }

        return retval;
    }

    @Override
    public void seekTo(int msec) {
        try {
            lastCommand = "seekTo";
            super.seekTo(msec);
        } catch (IllegalStateException ise) {
            // Ignored.
        }
    }

    @Override
    public synchronized void reset() {
        try {
            if (!released) {
                super.reset();
                lastCommand = "reset";
            }
        } catch (IllegalStateException ise) {
            throw new IllegalStateException("ISE during reset, playstate is: " + controller.getPlaybackState() + " last command is " + lastCommand, ise);
        }
    }

    /**
     * Cancels any pending timeout before replacing the listener and delay, so an earlier schedule
     * cannot call the new listener; the new timeout starts only when scheduleTimeout is called.
     */
    public void setTimeout(TimeoutListener listener, long timeoutMillis) {
        cancelTimeout();
        this.timeoutMillis = timeoutMillis;
        this.timeoutListener = listener;
    }

}
