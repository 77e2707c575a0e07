/*
 * Puts AudioManager's media-button receiver registration behind one abstract API, with getInstance
 * picking the implementation by platform level. Above SDK level 7, calls go straight to
 * AudioManager; otherwise register and unregister do nothing.
 */
package com.vallanor.misc;

import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Build;

public abstract class MediaButtonManager {
	private static class FroyoAndBeyond extends MediaButtonManager {
		@Override
		public void register(AudioManager audioManager, ComponentName componentName) {
			audioManager.registerMediaButtonEventReceiver(componentName);
		}

		@Override
		public void unregister(AudioManager audioManager, ComponentName componentName) {
			audioManager.unregisterMediaButtonEventReceiver(componentName);
		}

		private static class Holder {
			/**
			 * The nested holder class delays creating the singleton until its first read.
			 */
			private static final FroyoAndBeyond sInstance = new FroyoAndBeyond();
		}
	}

	private static class PreFroyo extends MediaButtonManager {
		@Override
		public void register(AudioManager audioManager, ComponentName componentName) {

		}

		@Override
		public void unregister(AudioManager audioManager, ComponentName componentName) {

		}

		private static class Holder {
			private static final PreFroyo sInstance = new PreFroyo();
		}
	}

	abstract public void register(AudioManager audioManager, ComponentName componentName);

	abstract public void unregister(AudioManager audioManager, ComponentName componentName);

	public static MediaButtonManager getInstance() {
		// The SDK string is parsed as an integer: "8" selects FroyoAndBeyond, while "7" or lower
		// selects PreFroyo.
		return !(Integer.parseInt(Build.VERSION.SDK) > 7) ? PreFroyo.Holder.sInstance : FroyoAndBeyond.Holder.sInstance;
	}


}
