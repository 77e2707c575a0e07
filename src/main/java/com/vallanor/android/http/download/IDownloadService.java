/*
 * Client contract for the download service, shaped like generated aidl but with only the local
 * half. The service extends the stub, and a client turns the bound IBinder back into that same
 * object with asInterface. Calls are then direct Java calls, and the RemoteException clauses come
 * only from the interface shape.
 */
package com.vallanor.android.http.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * In-process binder interface of DownloadService.
 */
public interface IDownloadService extends IInterface {

    boolean enqueue(DownloadJob job) throws RemoteException;

    void cancel(String key) throws RemoteException;

    void cancelAll() throws RemoteException;

    String[] getDownloadJobIds() throws RemoteException;

    /**
     * Listeners are passed as objects, not binders, and there is no proxy, so registration only
     * works within this process.
     */
    void registerDownloadStateListener(DownloadStateListener listener) throws RemoteException;

    void unregisterDownloadStateListener(DownloadStateListener listener) throws RemoteException;

    abstract class IDownloadServiceStub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.vallanor.android.http.download.IDownloadService";

        public IDownloadServiceStub() {
            // attachInterface ties DESCRIPTOR to this object, and that link is what
            // queryLocalInterface looks up.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's own object for a binder from this process, else null.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check also turns a mismatched local interface into null instead of a
            // ClassCastException.
            return iin instanceof IDownloadService ? (IDownloadService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
