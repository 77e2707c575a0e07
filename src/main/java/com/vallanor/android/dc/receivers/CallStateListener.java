/*
 * Maps telephony call states onto two callbacks. Ringing and off-hook both go to onCallActive with
 * the raw state, and idle goes to onCallIdle. With a null callback, these state changes do
 * nothing.
 */
package com.vallanor.android.dc.receivers;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Forwards phone call state changes to a callback.
 */
public class CallStateListener extends PhoneStateListener {

    public interface Callback {
        void onCallIdle();
        /**
         * Receives CALL_STATE_RINGING or CALL_STATE_OFFHOOK, so the handler can tell an incoming
         * ring from a call in progress.
         */
        void onCallActive(int state);
    }

    private Callback callback;

    public CallStateListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (callback != null) {
                    callback.onCallActive(state);
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                if (callback != null) {
                    callback.onCallIdle();
                }
                break;
        }
    }


}
