/*
 * Holds one Google Analytics Tracker in a static field behind a lazily created singleton.
 * sendEvent has no effect until initTracker runs, and none after releaseTracker clears the
 * tracker; in both cases events are dropped silently. peekInstance returns the singleton without
 * creating it, so it returns null until getInstance has been called.
 */
package com.vallanor.android.dc.util;

import android.content.Context;

import com.vallanor.android.dc.AppResources;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Uses GoogleAnalytics to provide an Analytics tracker instance.
 */
public class AnalyticsTracker {
	private static Tracker tracker;
	private static AnalyticsTracker instance;

	public synchronized static AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public static AnalyticsTracker peekInstance() {
		return instance;
	}

	public void initTracker(Context context) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(
				context.getString(AppResources.StringRes.ga_trackingId));
		// Turns on advertising-id collection, automatic activity tracking and uncaught-exception
		// reporting for this tracker.
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.enableExceptionReporting(true);
	}

	public void releaseTracker(Context context) {
		tracker = null;
	}

	public void sendEvent(String category, String action, String label,
			long value) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action).setLabel(label).setValue(value).build());
		}
	}
}
