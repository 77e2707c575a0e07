/*
 * Turns the telephony call-state stream into two events for one listener. The constructor
 * registers at once, and only close() unregisters. After close the object stays inert, because
 * nothing sets the listener again.
 */
package com.vallanor.android.dc.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A PhoneStateListener that registers itself with the TelephonyManager when constructed and keeps
 * receiving call state changes until close() is called.
 */
public class PhoneCallListener extends PhoneStateListener {
	/**
	 * Cleared by close(), and there is no setter to put a listener back.
	 */
	private OnCallStartEndListener mListener;
	private TelephonyManager mMgr;

	public PhoneCallListener(Context ctx, OnCallStartEndListener listener) {
		mListener = listener;
		mMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The TelephonyManager keeps this object registered until close() passes LISTEN_NONE.
		mMgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}


	/**
	 * Clean up references and stop listening for call state changes.
	 */
	public void close()
	{
		// Nulling the listener first means callbacks that still arrive after close() are ignored.
		mListener = null;
		// no longer care about the phone call state stuff
		mMgr.listen(this, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch(state) {
		// Ringing and off-hook both count as a call start, so an answered incoming call reports
		// onCallStart twice before onCallEnd.
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING: {
				if (mListener != null) {
					mListener.onCallStart();
				}
			} break;
		// Idle is not matched against an earlier start, so onCallEnd can arrive with no
		// onCallStart before it.
		case TelephonyManager.CALL_STATE_IDLE: {
			if (mListener != null) {
				mListener.onCallEnd();
			}
		} break;
		}
	}

	/**
	 * Both callbacks run on whatever thread delivers onCallStateChanged.
	 */
	public interface OnCallStartEndListener {
		void onCallStart();
		void onCallEnd();
	}

}
