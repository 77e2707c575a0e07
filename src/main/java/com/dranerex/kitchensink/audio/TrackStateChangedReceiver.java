package com.dranerex.kitchensink.audio;

import android.content.BroadcastReceiver;

/**
 * Base broadcast receiver for track state changed actions.
 */

public abstract class TrackStateChangedReceiver extends BroadcastReceiver {
}
