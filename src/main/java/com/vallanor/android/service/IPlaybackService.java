/*
 * Contract between the playback screens and the playback service. It covers listener registration,
 * state and position queries, and playback commands. The stub and asInterface follow the same
 * local-only pattern as the listener interfaces, so every method is a plain call on the service
 * object, and RemoteException is never raised by a transport here.
 */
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
public interface IPlaybackService extends IInterface {

    abstract class IPlaybackServiceStub extends Binder implements IPlaybackService {
        private static final String DESCRIPTOR = "com.vallanor.android.service.IPlaybackService";

        public IPlaybackServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object only for a binder from this process; any other binder gives
         * null, so callers must check before use.
         */
        public static IPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IPlaybackService) ? (IPlaybackService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Registration comes in register and unregister pairs that take the same listener type, for
     * item updates and for play-state updates.
     */
    void registerFeedItemListener(FeedItemListener listener) throws RemoteException;

    void unregisterFeedItemListener(FeedItemListener listener) throws RemoteException;

    void registerPlayStateListener(PlayStateChangedListener listener) throws RemoteException;

    void unregisterPlayStateListener(PlayStateChangedListener listener) throws RemoteException;

    String getLastErrorMessage() throws RemoteException;

    /**
     * The state comes back as a plain int rather than the enum, which keeps the signature to
     * primitive and declared types as aidl requires.
     */
    int getPlaybackState() throws RemoteException;

    int getVolume() throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isStreaming() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    /**
     * offset is the start position given together with the item; seekTo changes the position of
     * the item already playing.
     */
    void playItem(DroidCatcherFeedItem item, int offset) throws RemoteException;

    void seekTo(int pos) throws RemoteException;

    int getPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    DroidCatcherFeedItem getCurrentItem() throws RemoteException;

    void requestIdle() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Matches PlaybackController.getBufferPercent, which is documented as a percent.
     */
    int getBufferPercent() throws RemoteException;
}
