/*
 * Listener contract for the playback service's current item, using the local-only stub pattern.
 * Implementations extend FeedItemListenerStub, and asInterface gets them back only from a binder
 * in this process.
 */
package com.vallanor.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;

/**
 * Callback from PlaybackService with the current item and its progress, in the shape of an aidl
 * interface.
 */
public interface FeedItemListener extends IInterface {

    abstract class FeedItemListenerStub extends Binder implements FeedItemListener {
        private static final String DESCRIPTOR = "com.vallanor.android.service.FeedItemListener";

        public FeedItemListenerStub() {
            // Without this attach, asInterface would return null for the stub's own binder.
            attachInterface(this, DESCRIPTOR);
        }

        public static FeedItemListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof FeedItemListener) ? (FeedItemListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Declared with RemoteException to fit the aidl shape; with only the local stub it runs as a
     * direct call on the caller's thread.
     */
    void activeItemUpdated(DroidCatcherFeedItem feedItem) throws RemoteException;
}
