/*
 * Controls a live stream through the host's PlaybackController with a stop button, a play/pause
 * button made visible in proxy mode, and a bitrate label. The host pushes the bitrate through
 * showBitrate and the state through onStateChanged. IDLE and FINISHED close the screen. ERROR
 * shows one ConfirmDialogFragment with this fragment as its listener, so cancelling the dialog
 * also closes the screen. onResume checks the current state and schedules a close after 200 ms
 * unless the stream is playing, buffering, paused or waiting.
 */
package com.vallanor.android.dc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractAudioService;
import com.vallanor.android.dc.base.PlaybackController;
import com.vallanor.android.service.ProxySelector;

/**
 * Live stream controls; the host must implement PlaybackController. ConfirmListener closes the screen
 * when the error dialog is cancelled.
 */
public class ShoutcastFragment extends Fragment implements ConfirmListener {
    private PlaybackController playbackController;
    private ImageView stopButton;
    private ImageView playPauseButton;
    private TextView bitrateView;
    /**
     * Runs the delayed close that onResume schedules.
     */
    private Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.playbackController = (PlaybackController) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(
                    activity.toString() + " must implement PlaybackController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.shoutcast_activity, container, false);

        bitrateView = (TextView) view.findViewById(AppResources.Id.bitrate);
        // The label starts at bitrate 0 until showBitrate supplies a value; the format string
        // takes that one argument.
        bitrateView.setText(String.format(getString(AppResources.StringRes.streaming_bitrate), 0));

        stopButton = (ImageView) view.findViewById(AppResources.Id.stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackController == null || playbackController.getPlayState() == null) {
                    DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "Shoutcast pause/play button can't get playstate");
                    return;
                }

                AbstractAudioService.PlayState playState = playbackController.getPlayState();
                DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "stop button was pressed by user: " + playState);

                // Stop only calls stopPlayback when isPlaybackActive() is true; otherwise the
                // press is just logged.
                if (playbackController.isPlaybackActive()) {
                    playbackController.stopPlayback();
                }
            }
        });

        playPauseButton = (ImageView) view.findViewById(AppResources.Id.button_playpause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackController == null || playbackController.getPlayState() == null) {
                    DebugLog.debug(getString(AppResources.StringRes.config_log_tag), "Shoutcast pause/play button can't get playstate");
                    return;
                }

                // PLAYING and BUFFERING lead to pausePlayback, and the paused states to resumePlayback; any
                // other state is ignored. The icon changes before the controller confirms.
                switch (playbackController.getPlayState()) {
                    case PLAYING:
                    case BUFFERING:
                        playPauseButton.setImageResource(AppResources.Drawable.play);
                        playbackController.pausePlayback();
                        break;
                    case PAUSED:
                    case PAUSE_WAIT:
                        playPauseButton.setImageResource(AppResources.Drawable.pause);
                        playbackController.resumePlayback();
                        break;
                }
            }
        });

        // The button and its divider are made visible only in proxy mode; in other modes the
        // layout's visibility stands.
        if (ProxySelector.detectMode(getActivity()) == ProxySelector.ExtractorMode.PROXY_MODE) {
            view.findViewById(AppResources.Id.pause_divider).setVisibility(View.VISIBLE);
            view.findViewById(AppResources.Id.button_playpause).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title comes from a fixed string resource, not from the stream.
        getActivity().setTitle(AppResources.StringRes.config_live_stream_name);

        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());

        // The listed states count as a live or recoverable session. Any other state closes the
        // screen after 200 ms, and getActivity is checked again because the fragment may be
        // detached by then.
        switch (playbackController.getPlayState()) {
            case PAUSED:
            case PAUSE_WAIT:
            case PLAYING:
            case BUFFERING:
            case RETRY_WAIT:
            case UNKNOWN:
                break;
            default:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 200);
        }

        // PLAYING and BUFFERING show the pause icon; PAUSE_WAIT, RETRY_WAIT and UNKNOWN leave the
        // icon as it is.
        switch (playbackController.getPlayState()) {
            case PAUSED:
                playPauseButton.setImageResource(AppResources.Drawable.play);
                break;
            case PLAYING:
            case BUFFERING:
                playPauseButton.setImageResource(AppResources.Drawable.pause);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    /**
     * Does nothing before onCreateView binds bitrateView.
     */
    public void showBitrate(DroidCatcherFeedItem item) {
        if (bitrateView != null) {
            bitrateView.setText(String.format(getString(AppResources.StringRes.streaming_bitrate), item.getBitrate()));
        }
    }

    /**
     * Takes an index into AbstractAudioService.PLAY_STATES; states that are not listed leave the
     * screen unchanged.
     */
    public void onStateChanged(int playbackState) {
        switch (AbstractAudioService.PLAY_STATES[playbackState]) {
            case PAUSED:
                playPauseButton.setImageResource(AppResources.Drawable.play);
                break;
            case PLAYING:
                playPauseButton.setImageResource(AppResources.Drawable.pause);
                break;
            case IDLE:
            case FINISHED:
                getActivity().onBackPressed();
                break;
            case ERROR:
                // The tag lookup keeps a second dialog from stacking while one is already shown.
                if (getActivity() != null
                        && getActivity().getSupportFragmentManager().findFragmentByTag("ConfirmDialog") == null) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("titleId", AppResources.StringRes.error_network);
                    bundle.putInt("messageId", AppResources.StringRes.error_connection_problem);
                    bundle.putInt("negative", AppResources.StringRes.okay);

                    // While the fragment is not resumed and visible, the error gets no dialog.
                    if (isResumed() && isVisible()) {
                        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(bundle, this);
                        fragment.show(getActivity().getSupportFragmentManager(), "ConfirmDialog");
                    }
                }
        }
    }

    /**
     * The dialog bundle supplies only a negative button label, and a confirm does nothing here.
     */
    @Override
    public void onConfirm() {
    }

    /**
     * Cancelling the error dialog leaves the stream screen.
     */
    @Override
    public void onCancel() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

}
