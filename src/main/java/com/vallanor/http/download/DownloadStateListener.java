/*
 * Defines a Binder callback that reports a DownloadJob's state changes and download progress
 * between processes. Stub runs in the listening process: it reads a presence flag and an optional
 * DownloadJob from the incoming Parcel and calls the matching abstract method. Proxy runs in the
 * caller: it writes the interface token, the flag and the job, then sends the call one-way, so it
 * returns without waiting for the listener. asInterface returns the local object when there is
 * one, and a new Proxy otherwise.
 */
package com.vallanor.http.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vallanor.android.http.download.DownloadJob;

public interface DownloadStateListener extends IInterface {
	public void stateChanged(DownloadJob d) throws RemoteException;
	public void updateDownloadProgress(DownloadJob d) throws RemoteException;

	abstract class Stub extends Binder implements DownloadStateListener {
		private static final java.lang.String DESCRIPTOR = "com.vallanor.http.download.DownloadStateListener";
		/**
		 * Proxy and onTransact must use the same codes, so renumbering either constant breaks the
		 * pairing between the two sides.
		 */
		static final int TRANSACTION_stateChanged = 1;
		static final int TRANSACTION_updateDownloadProgress = 2;

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface hand back this object when
			// asInterface is called in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an DownloadStateListener interface,
		 * generating a proxy if needed.
		 */
		public static DownloadStateListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof DownloadStateListener))) {
				return ((DownloadStateListener) iin);
			}
			// No local match means the binder lives elsewhere, so calls are marshalled through a
			// Proxy around it.
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_stateChanged: {
					// The Parcel must begin with the token that Proxy writes; a mismatched token
					// is rejected before any data is read.
					data.enforceInterface(DESCRIPTOR);
					DownloadJob d;
					// A flag of 0 means the sender passed null; any other value means the job's
					// fields follow and are rebuilt through its CREATOR.
					if ((0 != data.readInt())) {
						d = DownloadJob.CREATOR.createFromParcel(data);
					} else {
						d = null;
					}
					// No reply is written, because Proxy sends this transaction one-way with a
					// null reply Parcel.
					this.stateChanged(d);
					return true;
				}
				case TRANSACTION_updateDownloadProgress: {
					data.enforceInterface(DESCRIPTOR);
					DownloadJob d;
					if ((0 != data.readInt())) {
						d = DownloadJob.CREATOR
								.createFromParcel(data);
					} else {
						d = null;
					}
					this.updateDownloadProgress(d);
					return true;
				}
				default: {
					// Unknown codes fall back to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements DownloadStateListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void stateChanged(DownloadJob d) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The flag of 1 or 0 is written first, so onTransact can tell a null job from
					// a serialized one.
					if ((d != null)) {
						_data.writeInt(1);
						d.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY makes the call return without waiting for the listener, and no
					// reply comes back.
					mRemote.transact(Stub.TRANSACTION_stateChanged, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the Parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			public void updateDownloadProgress(DownloadJob d)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((d != null)) {
						_data.writeInt(1);
						d.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_updateDownloadProgress,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
