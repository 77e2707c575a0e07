/*
 * Binder interface for in-process download callbacks. Implementations extend the stub, which
 * attaches itself under DESCRIPTOR, so asInterface can get the same object back from its IBinder.
 */
package com.vallanor.android.http.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * In-process binder callback of DownloadService: downloadComplete on every change of a job's
 * state, downloadProgressUpdated as its bytes arrive.
 */
public interface DownloadStateListener extends IInterface {

    void downloadComplete(DownloadJob job) throws RemoteException;

    void downloadProgressUpdated(DownloadJob job) throws RemoteException;

    abstract class DownloadStateListenerStub extends Binder implements DownloadStateListener {
        private static final String DESCRIPTOR = "com.vallanor.android.http.download.DownloadStateListener";

        public DownloadStateListenerStub() {
            // Registers this object as the local interface for DESCRIPTOR; without it
            // queryLocalInterface returns null and asInterface fails even in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // There is no proxy for another process: a binder from elsewhere has a null local
            // interface and yields null here.
            return iin instanceof DownloadStateListener ? (DownloadStateListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
