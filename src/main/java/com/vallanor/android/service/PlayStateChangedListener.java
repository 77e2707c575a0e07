/*
 * Same local-only listener pattern as FeedItemListener: the playback side calls playStateChanged
 * on registered stubs directly, and asInterface gives null for any binder not made in this
 * process.
 */
package com.vallanor.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback from the audio service with the PlayState ordinal, in the shape of an aidl interface.
 */
public interface PlayStateChangedListener extends IInterface {

    abstract class PlayStateChangedListenerStub extends Binder implements PlayStateChangedListener {
        private static final String DESCRIPTOR = "com.vallanor.android.service.PlayStateChangedListener";

        public PlayStateChangedListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PlayStateChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof PlayStateChangedListener) ? (PlayStateChangedListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The state arrives as an ordinal, so a receiver maps it back with
     * AbstractAudioService.PlayState.values()[playState]; reordering that enum changes what each
     * number means.
     */
    void playStateChanged(int playState) throws RemoteException;
}
