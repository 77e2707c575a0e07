/*
 * Adapts the Logger interface to DebugLog, sending every message at error level, with or without a
 * Throwable.
 */
package com.vallanor.android.dc.util;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.util.Logger;

public class AndroidLogger implements Logger {

	@Override
	public void log(String tag, String message) {
		DebugLog.error(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable e) {
		DebugLog.error(tag, message, e);
	}
}
