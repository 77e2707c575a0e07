/*
 * Shows one feed item's playback position, duration and album art, and passes play/pause, seek
 * bar, tap seek and held seek input to the host's PlaybackController, which onAttach obtains. The
 * host pushes updates through updateProgress and onPlaybackStateChanged, and both rely on the
 * views that onCreateView binds. While the user drags the seek bar, the seeking flag stops
 * updateProgress from moving it under the finger. A held seek view reposts its SeekRunnable on the
 * shared Handler until onTouch or onPause removes it. The ERROR, IDLE and FINISHED states close
 * the screen through onBackPressed.
 */
package com.vallanor.android.dc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService;
import com.vallanor.android.dc.base.PlaybackController;
import com.vallanor.util.StringUtils;

/**
 * Playback screen for one feed item. The host activity must implement PlaybackController. Each seek
 * view takes a single tap for one step and a press-and-hold for repeated steps.
 */
public class PlaybackFragment extends Fragment implements View.OnLongClickListener, View.OnTouchListener {
    /**
     * Picks the step size and the clamp rule in SeekClickListener and SeekRunnable.
     */
    enum SeekDirection { FORWARD, REVERSE }

    /**
     * Set in onAttach; the click, seek and title handlers check it and getPlayState() for null
     * before they act.
     */
    private PlaybackController playbackController;

    private ImageView albumArtView;
    private TextView timeOffsetView;
    private TextView trackDurationView;
    private ImageView playPauseButton;

    private SeekBar seekBar;

    private View seekReverseView;
    private View seekForwardView;

    /**
     * Bound to the Looper of the thread that creates the fragment; it carries the held-seek
     * repeats and the delayed state refresh from onResume.
     */
    private final Handler handler = new Handler();

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; updateProgress leaves the bar
     * alone while it is set.
     */
    private boolean seeking = false;
    /**
     * Last value the bar reported; onStopTrackingTouch reads it as a percentage of the duration.
     */
    private int seekProgress = 0;
    /**
     * Cached from getDuration() on the first updateProgress call that sees 0; while it is still
     * 0 it is read again on every update.
     */
    private int duration = 0;
    /**
     * updateProgress returns early until this is true, because the view fields are null before
     * onCreateView binds them.
     */
    private boolean viewReady = false;
    /**
     * Reused buffer passed to StringUtils.formatDuration for both time labels on every update.
     */
    StringBuilder timeBuilder = new StringBuilder(48);

    /**
     * One runnable per direction. These exact instances are the ones removed
     * from the handler on release and in onPause, so a held seek posted as a new instance would
     * never be stopped.
     */
    private final SeekRunnable seekForwardRunnable = new SeekRunnable(SeekDirection.FORWARD);
    private final SeekRunnable seekReverseRunnable = new SeekRunnable(SeekDirection.REVERSE);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fail at attach time with a clearer message when the host does not implement
        // PlaybackController.
        try {
            this.playbackController = (PlaybackController) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(
                    activity.toString() + " must implement PlaybackController");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(AppResources.Layout.fragment_playback, container, false);
        albumArtView = (ImageView) v.findViewById(AppResources.Id.img_album_art);
        timeOffsetView = (TextView) v.findViewById(AppResources.Id.time_offset);
        trackDurationView = (TextView) v.findViewById(AppResources.Id.track_duration);
        playPauseButton = (ImageView) v.findViewById(AppResources.Id.button_playpause);
        seekBar = (SeekBar) v.findViewById(AppResources.Id.seek);
        seekReverseView = v.findViewById(AppResources.Id.seek_reverse);
        seekForwardView = v.findViewById(AppResources.Id.seek_forward);

        // Must be set before the updateProgress call below, or that first call would return
        // without filling the labels.
        viewReady = true;

        if (getArguments() != null) {
            Bundle arguments = getArguments();

            // When this key is absent or holds null, the labels keep their layout values until the
            // host calls updateProgress.
            DroidCatcherFeedItem item = arguments.getParcelable("com.vallanor.tspfeeditem");
            if (item != null) {
                updateProgress(item);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after onCreateView has bound every view they touch.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackController != null && playbackController.getPlayState() != null) {
                    AbstractAudioService.PlayState playState = playbackController.getPlayState();
                    // PLAYING leads to pausePlayback, PAUSED to resumePlayback, BUFFERING to
                    // stopPlayback; any other state does nothing.
                    if (playState == AbstractAudioService.PlayState.PLAYING) {
                        DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "User pressed pause button");
                        // The icon changes before the controller acts; onPlaybackStateChanged sets
                        // it again when the new state arrives.
                        playPauseButton.setImageResource(AppResources.Drawable.play);
                        playbackController.pausePlayback();
                    } else if (playState == AbstractAudioService.PlayState.PAUSED) {
                        DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "User pressed play button");
                        playPauseButton.setImageResource(AppResources.Drawable.pause);

                        playbackController.resumePlayback();

                    } else if (playState == AbstractAudioService.PlayState.BUFFERING) {
                        DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "User pressed pause or play while buffering");
                        playbackController.stopPlayback();
                    }
                } else {
                    DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "Shoutcast pause/play button can't get playstate");
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // Each seek view gets long-click, touch and click listeners: a tap seeks once, a long
        // press starts the repeat loop, and lifting the finger stops it.
        seekReverseView.setOnLongClickListener(this);
        seekReverseView.setOnTouchListener(this);

        seekForwardView.setOnLongClickListener(this);
        seekForwardView.setOnTouchListener(this);

        seekForwardView.setOnClickListener(new SeekClickListener(SeekDirection.FORWARD));
        seekReverseView.setOnClickListener(new SeekClickListener(SeekDirection.REVERSE));
    }

    /**
     * Handles a single tap on a seek view, with a different step for each direction.
     */
    class SeekClickListener implements View.OnClickListener {
        private final SeekDirection direction;

        public SeekClickListener(SeekDirection direction) {
            this.direction = direction;
        }

        @Override
        public void onClick(View view) {
            if (playbackController == null || playbackController.getPlayState() == null) {
                DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "Can't get playstate");
                return;
            }

            if (direction == SeekDirection.FORWARD) {
                // A tap forward adds 30000 to getPosition() and is dropped when that passes
                // getDuration(). For example, 50000 with a limit of 60000 gives 80000, so
                // nothing happens.
                int newOffset = playbackController.getPosition() + 30000;

                if (newOffset <= playbackController.getDuration()) {
                    playbackController.seekTo(newOffset);
                }
            } else if (direction == SeekDirection.REVERSE) {
                // A tap back steps 10000 and clamps at 0. For example, 4000 gives -6000, which
                // becomes 0.
                int newOffset = playbackController.getPosition() - 10000;

                if (newOffset < 0) {
                    newOffset = 0;
                }

                playbackController.seekTo(newOffset);
            }
        }
    }

    /**
     * Seeks only when the finger lifts; dragging just records progress and sets the seeking flag.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This also runs for the setProgress calls from updateProgress, so the value follows
            // the playback position until a drag changes it.
            seekProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before the null check, so updateProgress resumes moving the bar even when
            // the seek is skipped.
            seeking = false;

            if (playbackController == null || playbackController.getPlayState() == null) {
                DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "can't get playstate");
                return;
            }

            // Progress is a percentage of getDuration(). For example, 25 of 200000 gives 50000;
            // the compound assignment truncates the float product to int.
            int duration = playbackController.getDuration();

            float result = seekProgress / 100.0f;
            duration *= result;

            playbackController.seekTo(duration);
        }
    }

    /**
     * Posts the runnable for that direction at once. Returning true consumes the long press, so
     * the click listener does not also step on release.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == AppResources.Id.seek_reverse) {
            handler.post(seekReverseRunnable);
        } else if (view.getId() == AppResources.Id.seek_forward) {
            handler.post(seekForwardRunnable);
        }

        return true;
    }

    /**
     * A held-seek step that reposts itself on the handler; one instance exists for each direction.
     */
    class SeekRunnable implements Runnable {
        public final SeekDirection direction;

        public SeekRunnable(SeekDirection direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            if (playbackController == null || playbackController.getPlayState() == null) {
                DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "can't get playstate");
                return;
            }

            // A held forward step is 10000, smaller than the 30000 tap step. Forward stops at
            // getDuration() and backward clamps at 0.
            if (direction == SeekDirection.FORWARD) {
                int newOffset = playbackController.getPosition() + 10000;

                if (newOffset <= playbackController.getDuration()) {
                    playbackController.seekTo(newOffset);
                }
            } else if (direction == SeekDirection.REVERSE) {
                // For example, a position of 7000 clamps to 0, and seekTo(0) repeats every 200 ms
                // while the view is held.
                int newOffset = playbackController.getPosition() - 10000;

                if (newOffset < 0) {
                    newOffset = 0;
                }

                playbackController.seekTo(newOffset);
            }

            // Runs again every 200 ms until onTouch sees ACTION_UP or ACTION_CANCEL or onPause
            // removes it; the early return above also ends the loop.
            handler.postDelayed(this, 200L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A press held across a pause may never deliver ACTION_UP to the view, so both loops are
        // stopped here.
        handler.removeCallbacks(seekForwardRunnable);
        handler.removeCallbacks(seekReverseRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppFlags.debugMode) {
            DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "PlaybackFragment::onResume()");
        }

        // Rebuilds the activity's options menu for this screen.
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());

        updateTitle();

        // After 100 ms, syncs the button icon and seek bar with the current state; the ordinal
        // serves as the index that onPlaybackStateChanged uses into PLAY_STATES.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPlaybackStateChanged(playbackController.getPlayState().ordinal());
            }
        }, 100L);
    }

    /**
     * Public so the host can refresh the title; onResume also calls it.
     */
    public void updateTitle() {
        // The title comes from getActivePlaybackTitle(); a null or empty value leaves the current title
        // unchanged.
        if (getActivity() == null || playbackController == null || playbackController.getPlayState() == null) {
            DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "can't get playstate");
            return;
        }

        String title = playbackController.getActivePlaybackTitle();
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (AppFlags.debugMode) {
            DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "PlaybackActivity::onStart()");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Rebuilds the options menu again when this screen stops.
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (view.getId() == AppResources.Id.seek_reverse) {
                handler.removeCallbacks(seekReverseRunnable);
            } else if (view.getId() == AppResources.Id.seek_forward) {
                handler.removeCallbacks(seekForwardRunnable);
            }
        }

        // Returning false leaves the event to the view's own handling, so tap and long-press
        // detection still run.
        return false;
    }

    /**
     * Takes an index into AbstractAudioService.PLAY_STATES and maps it to the button icon, the
     * seek bar's enabled state, or closing the screen. It returns at once when the fragment is
     * detached.
     */
    public void onPlaybackStateChanged(int playbackState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (AbstractAudioService.PLAY_STATES[playbackState]) {
            case PLAYING:
                playPauseButton.setImageResource(AppResources.Drawable.pause);

                // Re-enables the bar after buffering; buffering disables it to block seeks.
                if (!seekBar.isEnabled()) {
                    seekBar.setEnabled(true);
                }

                break;
            case BUFFERING:
                playPauseButton.setImageResource(AppResources.Drawable.stop);

                if (seekBar.isEnabled()) {
                    seekBar.setEnabled(false);
                }

                break;
                // PAUSE_WAIT is shown like PAUSED, and the seek bar's enabled state is left as it
                // is.
                case PAUSE_WAIT:
            case PAUSED:
                playPauseButton.setImageResource(AppResources.Drawable.play);
                break;
            case ERROR:
                // The toast text is whatever getLastErrorMessage() returns.
                Toast.makeText(activity, playbackController.getLastErrorMessage(), Toast.LENGTH_LONG).show();
                // falls through: an error also closes the screen
            case IDLE:
            case FINISHED:
                if (AppFlags.debugMode) {
                    DebugLog.debug(getString(AppResources.StringRes.config_log_tag),
                            "PlaybackFragment shutting down because state is: " + playbackState);
                }
                // Closes the playback screen through the activity's back handling.
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the labels, album art, buffer indicator and seek bar from the item's position and
     * the controller's duration. It does nothing while detached or before the views exist.
     */
    public void updateProgress(DroidCatcherFeedItem item) {
        if (getActivity() == null || !viewReady) {
            return;
        }

        int progress = item.getPlaybackPosition();

        // -1 means the item has no art, so the current image stays.
        if (item.getAlbumArtResId() != -1) {
            albumArtView.setImageResource(item.getAlbumArtResId());
        }

        if (duration == 0) {
            // Read the track duration once it is known
            duration = playbackController.getDuration();
        }

        // The secondary progress is only updated while isStreaming() is true; otherwise it keeps its
        // last value.
        if (playbackController.isStreaming()) {
            // Show the load ahead
            seekBar.setSecondaryProgress(playbackController.getBufferPercent());
        }

        // Position and duration are divided by 1000 before formatting, and the same builder serves
        // both calls in turn.
        timeOffsetView.setText(StringUtils.formatDuration(timeBuilder, progress / 1000));
        trackDurationView.setText(StringUtils.formatDuration(timeBuilder, duration / 1000));

        // A position of 0 leaves the bar as it is. For example, 45000 of 180000 gives 0.25 * 100 =
        // 25.
        if (progress > 0 && !seeking) {
            int progressPercent = (int) (((float) progress / (float) duration) * 100f);
            // Skips an unchanged value; each setProgress also updates seekProgress through the
            // listener.
            if (progressPercent != seekBar.getProgress()) {
                seekBar.setProgress(progressPercent);
            }
        }
    }
}
