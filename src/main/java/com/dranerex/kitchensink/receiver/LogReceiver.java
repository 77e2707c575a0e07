/*
 * Takes the log intents built by DebugLog.broadcastLog and passes their fields to DebugLog.log,
 * which stores and optionally prints them.
 */
package com.dranerex.kitchensink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranerex.kitchensink.diagnostics.DebugLog;

public class LogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra("key_log_tag");
        // A missing type defaults to 0, the error level; a missing throwable extra gives null,
        // which log treats as no stack trace.
        int type = intent.getIntExtra("key_log_type", 0);
        String message = intent.getStringExtra("key_log_message");
        Throwable throwable =
                (Throwable) intent.getSerializableExtra("key_log_throwable");

        DebugLog.log(type, tag, message, throwable);
    }

}
