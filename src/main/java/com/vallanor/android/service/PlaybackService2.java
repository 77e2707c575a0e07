package com.vallanor.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;

/**
 * Binder interface of PlaybackService, in the shape of an aidl interface. The service runs in the
 * client's process, so asInterface hands back the local stub itself.
 */
public interface PlaybackService2 extends IInterface {

    abstract class PlaybackServiceStub extends Binder implements PlaybackService2 {
        private static final String DESCRIPTOR = "com.vallanor.android.service.PlaybackService2";

        public PlaybackServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PlaybackService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof PlaybackService2) ? (PlaybackService2) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void registerFeedItemListener(FeedItemListener listener) throws RemoteException;

    void unregisterFeedItemListener(FeedItemListener listener) throws RemoteException;

    void registerPlayStateListener(PlayStateChangedListener listener) throws RemoteException;

    void unregisterPlayStateListener(PlayStateChangedListener listener) throws RemoteException;

    String getTitle() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void playItem(DroidCatcherFeedItem item, int offset) throws RemoteException;

    void seekTo(int pos) throws RemoteException;

    int getPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    DroidCatcherFeedItem getCurrentItem() throws RemoteException;

    void skipToNext() throws RemoteException;

    void skipToPrevious() throws RemoteException;

    int getBufferPercent() throws RemoteException;
}
