/*
 * Shows a player screen for one feed item, passed as a parcelable extra, and drives the
 * PlaybackService over its binder interface. onResume binds and starts the service; once
 * connected, the state it reports decides whether the item is started, kept, or the screen closes.
 * From then on, mUiUpdateLooper polls the service every 50 ms and updates the buffering indicator,
 * the play/pause icon, times and seek bar. Dragging the seek bar maps its progress to a percentage
 * of the duration, and holding the reverse or forward button repeats 10000-unit jumps until
 * release. A sleep timer dialog schedules a pause broadcast a chosen number of minutes ahead, and
 * onPause stops every posted runnable and unbinds.
 */
package com.vallanor.android.dc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.base.AbstractDroidCatcherActivity;
import com.vallanor.android.dc.util.PreferencesUtil;
import com.vallanor.android.dc.util.ProUpgradeUtil;
import com.vallanor.android.service.IPlaybackService;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.android.tsp.R;
import com.vallanor.util.StringUtils;

/**
 * Presents a media player. This connects to the
 * {@link com.vallanor.android.service.PlaybackService} and starts playback.
 */
public class PlaybackActivity extends AbstractDroidCatcherActivity 
  implements View.OnLongClickListener, View.OnTouchListener {

  /**
   * Intent extra key under which the DroidCatcherFeedItem to play is passed; without it the screen
   * only shows whatever the service is already playing.
   */
  public static final String EXTRA_TSPFEEDITEM = "com.vallanor.tspfeeditem";

  private static final int DIALOG_SLEEP_TIMER = 1;

  /**
   * Null until the service connects and again after onPause, and every handler checks for null
   * before using it.
   */
  private IPlaybackService mPlaybackService = null;
  private final Handler mHandler = new Handler();
  private View mBufferingProgress;
  private SeekBar mSeekBar;
  private TextView mMediaDuration;
  private TextView mTimeOffset;
  private ImageView mPausePlayButton;
  /**
   * True while the user drags the seek bar, so mUiUpdateLooper does not move the thumb out from
   * under the finger.
   */
  private boolean mSeekBarActive = false;
  /**
   * Last seek bar progress, treated as a percentage when the drag ends.
   */
  private int mSeekPosition = 0;
  /**
   * Fetched from the service only while 0, so the first non-zero duration is kept for the rest of
   * the activity's life.
   */
  private int mCurrentDuration = 0;

  private DroidCatcherFeedItem mFeedItem;
  private TextView mTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mFeedItem = (DroidCatcherFeedItem)getIntent().getParcelableExtra(EXTRA_TSPFEEDITEM);

    mTitle = (TextView)findViewById(R.id.header_title);
    if (mFeedItem != null) {
      mTitle.setText(mFeedItem.getTitle());
    }

    mTimeOffset = (TextView)findViewById(R.id.time_offset);
    mMediaDuration = (TextView)findViewById(R.id.track_duration);
    mBufferingProgress = findViewById(R.id.buffering_indicator);

    mPausePlayButton = (ImageView)findViewById(R.id.button_playpause);
    mPausePlayButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (mPlaybackService != null) {
          try {
            int state = mPlaybackService.getPlaybackState();
            // The icon is changed at once for quick feedback; mUiUpdateLooper sets it again from
            // the real state on its next pass.
            if (state == 1) {
              // Playing: change button to play and execute the pause.
              mPausePlayButton.setImageResource(R.drawable.play);
              mPlaybackService.pause();
            } else if (state == 2) {
              // Paused: change button to pause and resume.
              mPausePlayButton.setImageResource(R.drawable.pause);
              mPlaybackService.resume();
            }
          } catch (RemoteException e) {
            Log.e(getString(R.string.app_name), "Error checking playstate", e);
          }
        }
      }
    });

    mSeekBar = (SeekBar)findViewById(R.id.seek);
    mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

    final View seekReverse = (View)findViewById(R.id.seek_reverse);
    final View seekForward = (View)findViewById(R.id.seek_forward);
    seekReverse.setOnLongClickListener(this);
    seekReverse.setOnTouchListener(this);
    seekForward.setOnLongClickListener(this);
    seekForward.setOnTouchListener(this);
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    final Dialog dialog;
    switch (id) {
      case DIALOG_SLEEP_TIMER:
        dialog = createSleepTimerDialog();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  /**
   * The factor 2.5 * 120 is 300, so minutes are 3 per progress step: progress 10 gives 30 minutes,
   * 50 gives 150, and 0 gives 0, which is raised to 1 so the timer is never set for zero minutes.
   */
  private int progressToMinutes(int progress) {
    int minutes = (int)(2.5 * 120 * ((double)(progress) / 100));
    if (minutes == 0) minutes = 1;

    return minutes;
  }

  private AlertDialog createSleepTimerDialog() {
    LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final SharedPreferences settings = getSharedPreferences(PreferencesUtil.getSharedPreferencesName(this), MODE_PRIVATE);
    final View sleepTimerView = factory.inflate(R.layout.dialog_sleep_timer, null);
    final SeekBar seekBar = (SeekBar)sleepTimerView.findViewById(R.id.seekbar);
    final TextView sleepText = (TextView)sleepTimerView.findViewById(R.id.sleep_time_text);
    final Resources res = getResources();
    final Button setButton = (Button)sleepTimerView.findViewById(R.id.button1);

    // Reopens with the progress saved by the last use of the Set button, or 0, which shows as 1
    // minute.
    seekBar.setProgress(settings.getInt("sleep_timer_progress", 0));

    int minutes = progressToMinutes(seekBar.getProgress());

    sleepText.setText(res.getQuantityString(R.plurals.sleep_minutes, minutes, minutes));

    final AlertDialog dialog = new AlertDialog.Builder(PlaybackActivity.this).setTitle(R.string.set_sleep_timer).setView(sleepTimerView).create();

    setButton.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
        final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The pause command goes out as a broadcast intent, so the alarm pauses whatever player
        // handles that action rather than calling this activity.
        final Intent pauseIntent = new Intent("com.android.music.musicservicecommand");
        pauseIntent.putExtra("command", "pause");
        // With request code 0 and FLAG_UPDATE_CURRENT each use yields an equal PendingIntent, so
        // setting the timer again replaces the earlier alarm instead of adding a second one.
        final PendingIntent futurePauseIntent = PendingIntent.getBroadcast(PlaybackActivity.this, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int minutes = progressToMinutes(seekBar.getProgress());
        // For progress 20 the timer is 60 minutes, so the trigger is now plus 3,600,000 ms; RTC
        // does not wake the device, so a sleeping device delivers it when it next wakes.
        long triggerAtTime = System.currentTimeMillis() + (1000 * 60 * minutes);
        am.set(AlarmManager.RTC, triggerAtTime, futurePauseIntent);

        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("sleep_timer_progress", seekBar.getProgress());
        editor.commit();

        dialog.dismiss();
      }
    });

    // Only updates the minutes label while dragging; nothing is scheduled or saved until Set is
    // pressed.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int minutes = progressToMinutes(progress);
        sleepText.setText(res.getQuantityString(R.plurals.sleep_minutes, minutes, minutes));
      }
    });
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.standard_menu, menu);
    menuInflater.inflate(R.menu.playback_activity_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final boolean result;
    switch (item.getItemId()) {
      case R.id.menu_sleep_timer:
        showDialog(DIALOG_SLEEP_TIMER);
        result = true;
        break;
      case R.id.menu_settings:
        startActivity(new Intent(this, MainPreferenceActivity.class));
        result = true;
        break;
      case R.id.menu_about:
        startActivity(new Intent(this, AboutActivity.class));
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * The seeker reposts itself every LOOP_DELAY until onTouch sees ACTION_UP or ACTION_CANCEL or
   * onPause removes it.
   * Returning true consumes the long click.
   */
  public boolean onLongClick(View v) {
    // One post is enough to start seeking, since the seeker reposts itself after each step.
    if (v.getId() == R.id.seek_reverse) {
      mHandler.post(mBackwardSeeker);
    } else if (v.getId() == R.id.seek_forward) {
      mHandler.post(mForwardSeeker);
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Both seekers repost themselves, so without removing them here they would go on seeking while
    // the screen is hidden.
    mHandler.removeCallbacks(mForwardSeeker);
    mHandler.removeCallbacks(mBackwardSeeker);

    // The service is unbound even before it has connected, since onResume binds it every time.
    unbindService(playbackServiceConnection);
    // Cleared so runnables still queued and listeners see no service and do nothing.
    mPlaybackService = null;

    mHandler.removeCallbacks(mUiUpdateLooper);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Connect to the playback service.
    final Intent playbackServiceIntent = new Intent(this, PlaybackService.class);
    bindService(playbackServiceIntent, playbackServiceConnection, Context.BIND_AUTO_CREATE);

    // Also start the service explicitly so it is not tied to the binding alone.
    startService(playbackServiceIntent);
  }

  private final ServiceConnection playbackServiceConnection = new ServiceConnection() {
    // States 1 and 2 are playing and paused, as in the play/pause handler; the branches below
    // decide what to do with the requested item based on the state.
    public void onServiceConnected(ComponentName name, IBinder service) {
      mPlaybackService = IPlaybackService.Stub.asInterface(service);
      try {
        final int playbackState = mPlaybackService.getPlaybackState();
        // Opened with no item, the screen only follows current playback, and the title is replaced
        // only while playing or paused.
        if (mFeedItem == null) {
          if (playbackState == 2 || playbackState == 1) {
            mTitle.setText(mPlaybackService.getCurrentItem().getTitle());
          }
          mHandler.post(mUiUpdateLooper);
        } else if (playbackState == 4) {
          mPlaybackService.requestIdle();
          finish();
        } else if (playbackState == 0) {
          final int startPos;

          // A saved position equal to the iTunes duration means the item was played to the end, so
          // it restarts: position 3600000 with duration 3600000 starts at 0, while 1200000 resumes
          // there.
          if (mFeedItem.getPlaybackPosition() == mFeedItem.getItunesDuration()) {
            startPos = 0;
          } else {
            startPos = mFeedItem.getPlaybackPosition();
          }
          mPlaybackService.startPlaying(mFeedItem, startPos);
          mHandler.post(mUiUpdateLooper);
        } else {
          // In any other state the item starts only if the service holds a different guid, so
          // reopening the screen for the item already playing does not restart it.
          if (!mPlaybackService.getCurrentItem().getGuid().equals(mFeedItem.getGuid())) {
            mPlaybackService.startPlaying(mFeedItem, mFeedItem.getPlaybackPosition());
          }
          mHandler.post(mUiUpdateLooper);
        }
        
      } catch (RemoteException e) {
        Log.e(getString(R.string.app_name), "Exception communicating with service: " + e);
      }
    }

    // Nothing is reset here, so mPlaybackService stays set until onPause clears it.
    public void onServiceDisconnected(ComponentName className) {
    }
  };

  private final Runnable mUiUpdateLooper = new Runnable() {

    public void run() {
      try {
        if (mPlaybackService != null) {
          int playState = mPlaybackService.getPlaybackState();
          switch (playState) {
            // Case 3 falls through to case 4, so after the toast the service is sent idle and the
            // screen closes; the return skips the repost, ending the loop.
            case 3:
              // Error: notify the user and quit.
              mBufferingProgress.setVisibility(View.INVISIBLE);
              Toast.makeText(PlaybackActivity.this, mPlaybackService.getLastErrorMessage(), Toast.LENGTH_LONG).show();
              // Fall through to tell the service we're done.
            case 4:
              mPlaybackService.requestIdle();
              finish();
              return;
            // State 5 shows the buffering indicator and disables the seek bar until state 1 turns
            // it back on.
            case 5:
              mBufferingProgress.setVisibility(View.VISIBLE);
              if (mSeekBar.isEnabled()) {
                mSeekBar.setEnabled(false);
              }
              break;
            case 2:
              mBufferingProgress.setVisibility(View.INVISIBLE);
              mPausePlayButton.setImageResource(R.drawable.play);
              break;
            case 1:
              mBufferingProgress.setVisibility(View.INVISIBLE);
              mPausePlayButton.setImageResource(R.drawable.pause);
              if (!mSeekBar.isEnabled()) {
                mSeekBar.setEnabled(true);
              }
              break;
          }

          int position = mPlaybackService.getPosition();
          if (mCurrentDuration == 0) {
            mCurrentDuration = mPlaybackService.getDuration();
          }

          // Secondary progress is set only for streams and is passed on as a percentage.
          if (mPlaybackService.isStreaming()) {
            mSeekBar.setSecondaryProgress(mPlaybackService.getBufferingPercentCompleted());
          }

          // Update position and duration
          mTimeOffset.setText(StringUtils.formatHMS(position / 1000));
          mMediaDuration.setText(StringUtils.formatHMS(mCurrentDuration / 1000));

          // Position 30000 with a duration of 120000 gives bar position 25; the thumb is left
          // alone while dragged or at position 0, and set only when the value changed.
          if (position > 0 && !mSeekBarActive) {
            int barPosition = (int)(((float)position / (float)mCurrentDuration) * 100);
            if (barPosition != mSeekBar.getProgress()) {
              mSeekBar.setProgress(barPosition);
            }
          }
        }
      } catch (RemoteException e) {
        Log.e(getString(R.string.app_name), "Remote exception", e);
      }
      // Reposted on every pass, including while the service is null, so polling goes on until
      // onPause removes it or an error or state 4 ends it.
      mHandler.postDelayed(this, 50);
    }
  };

  private class SeekRunnable implements Runnable {
    public static final int BACKWARDS = 1;
    public static final int FORWARD = 0;
    /**
     * Positions are shown after dividing by 1000, so a step of 10000 is 10 seconds on screen.
     */
    public static final int SEEK_AMOUNT = 10000;
    public static final int LOOP_DELAY = 200;
    public final int _direction;

    public SeekRunnable(int direction) {
      _direction = direction;
    }

    public void run() {
      try {
        int targetPosition = 0;
        // The return skips the repost, so a seeker running while no service is bound stops by
        // itself.
        if (mPlaybackService == null) return;
        if (_direction == FORWARD) {
          targetPosition = mPlaybackService.getPosition() + SEEK_AMOUNT;
          // A forward step past the end is skipped rather than clamped, but the runnable still
          // reposts.
          if (targetPosition <= mPlaybackService.getDuration()) {
            mPlaybackService.seek(targetPosition);
          }
        } else if (_direction == BACKWARDS) {
          targetPosition = mPlaybackService.getPosition() - SEEK_AMOUNT;
          // Clamped at the start: position 5000 backwards gives -5000, which is sent as 0.
          if (targetPosition < 0) targetPosition = 0;
          mPlaybackService.seek(targetPosition);
        }
      } catch (Exception e) {
        Log.e(getString(R.string.app_name), "Error seeking in song", e);
      }
      mHandler.postDelayed(this, LOOP_DELAY);
    }
  }

  private final SeekRunnable mForwardSeeker = new SeekRunnable(SeekRunnable.FORWARD);

  private final SeekRunnable mBackwardSeeker = new SeekRunnable(SeekRunnable.BACKWARDS);

  /**
   * Listen for progress changes. Store the seek position, but only fire the seek
   * command onStopTrackingTouch.
   */
  private final SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      mSeekPosition = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
      mSeekBarActive = true;
    }

    // The duration is asked from the service here, not taken from mCurrentDuration: progress 40
    // with a duration of 200000 seeks to 80000.
    public void onStopTrackingTouch(SeekBar seekBar) {
      mSeekBarActive = false;
      try {
        if (mPlaybackService != null) {
          int duration = mPlaybackService.getDuration();
          float percentComplete = mSeekPosition / 100f;
          int seekPosition = (int)(duration * percentComplete);
          mPlaybackService.seek(seekPosition);
        }
      } catch (RemoteException e) {
        Log.e(getString(R.string.app_name), "Error performing seek", e);
      }
    }
  };

  /**
   * Stop seeking when a held forward or reverse button is released.
   * {@inheritDoc}
   */
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      if (v.getId() == R.id.seek_reverse) {
        mHandler.removeCallbacks(mBackwardSeeker);
      } else if (v.getId() == R.id.seek_forward) {
        mHandler.removeCallbacks(mForwardSeeker);
      }
    }
    // Returning false leaves the event to the view's own handling, which is what detects the long
    // click that starts seeking.
    return false;
  }

  @Override
  protected int getContentView() {
    int layoutResId;
    // The no-ads layout is used only when the pro upgrade is installed and the screen is in
    // landscape; portrait always uses the standard layout.
    if (ProUpgradeUtil.isProUpgradeInstalled(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      layoutResId = R.layout.playback_activity_no_ads;
    } else {
      layoutResId = R.layout.playback_activity;
    }
    return layoutResId;
  }
}
