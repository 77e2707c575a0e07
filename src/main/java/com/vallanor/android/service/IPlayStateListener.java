/*
 * Carries a single callback, onStateChanged, across processes through Binder, with an optional
 * feed item. Stub runs on the receiving side and Proxy runs on the calling side. asInterface
 * returns the local object when the binder lives in the same process, and otherwise wraps the
 * binder in a Proxy. Proxy writes the descriptor token, a null marker and the parceled item. Stub
 * checks the token, rebuilds the item and calls the implementation. The call is synchronous: the
 * caller blocks until the implementation returns or throws.
 */
package com.vallanor.android.service;

public interface IPlayStateListener extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.vallanor.android.service.IPlayStateListener
{
/**
 * Proxy writes this descriptor as the interface token and Stub checks it with enforceInterface, so
 * both sides must use the same string.
 */
private static final java.lang.String DESCRIPTOR = "com.vallanor.android.service.IPlayStateListener";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface returns it
// directly instead of a Proxy when caller and implementation share a process.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.vallanor.android.service.IPlayStateListener interface,
 * generating a proxy if needed.
 */
public static com.vallanor.android.service.IPlayStateListener asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// Returns null for a binder from another process, which falls through to creating a Proxy.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.vallanor.android.service.IPlayStateListener))) {
return ((com.vallanor.android.service.IPlayStateListener)iin);
}
return new com.vallanor.android.service.IPlayStateListener.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_onStateChanged:
{
data.enforceInterface(DESCRIPTOR);
com.vallanor.android.dc.adapter.DroidCatcherFeedItem _arg0;
// The leading int is the null marker written by Proxy.onStateChanged: 0 means a null item, and any
// other value means a parceled item follows.
if ((0!=data.readInt())) {
_arg0 = com.vallanor.android.dc.adapter.DroidCatcherFeedItem.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.onStateChanged(_arg0);
// Writes the no-exception header that the caller's readException expects.
reply.writeNoException();
return true;
}
}
// Unknown transaction codes fall back to the default Binder handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.vallanor.android.service.IPlayStateListener
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void onStateChanged(com.vallanor.android.dc.adapter.DroidCatcherFeedItem feedItem) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((feedItem!=null)) {
_data.writeInt(1);
feedItem.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// Flag 0 makes this a two-way call, so it blocks until the remote onStateChanged returns.
mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
// Rethrows on this side any exception the remote side wrote into the reply.
_reply.readException();
}
finally {
// Recycling in finally returns both parcels to the pool even when transact throws.
_reply.recycle();
_data.recycle();
}
}
}
static final int TRANSACTION_onStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
}
public void onStateChanged(com.vallanor.android.dc.adapter.DroidCatcherFeedItem feedItem) throws android.os.RemoteException;
}
