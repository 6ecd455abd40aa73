/*
 * Java form of IExportBridgeService.aidl, as the aidl tool generates it.
 */
package cn.mellerex.wepi.mclient.platform.service.aidl;
/**
 * 导出到其它进程的服务桥：推送消息投递、登录、读写本地配置.
 */
public interface IExportBridgeService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService
{
/**
 * Written first into every request parcel and checked by enforceInterface on receipt. Both sides
 * must use the same string, or each call fails with a SecurityException.
 */
private static final java.lang.String DESCRIPTOR = "cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder returns
// it. This lets asInterface skip the Proxy for callers in the same process.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService interface,
 * generating a proxy if needed.
 */
public static cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService asInterface(android.os.IBinder obj)
{
// A null binder gives a null result instead of a Proxy wrapping null.
if ((obj==null)) {
return null;
}
// Non-null only when obj is a local object registered with this descriptor; a binder from another
// process yields null here.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
// The instanceof test ensures that a local object registered under this descriptor is returned
// only if it really implements the interface.
if (((iin!=null)&&(iin instanceof cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService))) {
return ((cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService)iin);
}
// Remote case: every call on the returned Proxy is packed into a Parcel and sent through transact.
return new cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
// The stub is its own binder, so the same object is both the service and what is handed out to
// clients.
return this;
}
/**
 * Runs in the service process. code selects the method, and arguments are read from data in
 * exactly the order the Proxy wrote them. Results go into reply after writeNoException, and
 * returning true marks the code as handled.
 */
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
java.lang.String descriptor = DESCRIPTOR;
switch (code)
{
// Answers the framework's descriptor query with the interface name, without checking a token.
case INTERFACE_TRANSACTION:
{
reply.writeString(descriptor);
return true;
}
case TRANSACTION_deliverFlatMsg:
{
// Rejects any parcel whose leading token is not DESCRIPTOR before a single argument is read.
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _arg2;
_arg2 = data.readString();
// Reads three strings in the order cmpId, userId, msg. Because all three are strings, changing the
// order on only one side would swap values silently rather than fail.
this.deliverFlatMsg(_arg0, _arg1, _arg2);
// Void methods also write the no-exception marker, because the Proxy's readException consumes it
// from every reply.
reply.writeNoException();
return true;
}
case TRANSACTION_deliverBundle:
{
data.enforceInterface(descriptor);
android.os.Bundle _arg0;
// The Bundle arrives behind an int flag. 0 means null, and any other value means a Bundle follows,
// matching the 1 or 0 the Proxy writes.
if ((0!=data.readInt())) {
_arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.deliverBundle(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_loginWithParams:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
// The result is written after the no-exception marker, so the caller must read the exception state
// first and the int second.
int _result = this.loginWithParams(_arg0, _arg1);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_loginWithStored:
{
data.enforceInterface(descriptor);
int _result = this.loginWithStored();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_getValidLoginStatus:
{
data.enforceInterface(descriptor);
int _result = this.getValidLoginStatus();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_logout:
{
data.enforceInterface(descriptor);
int _result = this.logout();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_readString:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _arg2;
_arg2 = data.readString();
java.lang.String _result = this.readString(_arg0, _arg1, _arg2);
reply.writeNoException();
reply.writeString(_result);
return true;
}
case TRANSACTION_readBoolean:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
boolean _arg2;
// Booleans travel as ints: 0 is false and any non-zero value is true, so a sender writing 2 still
// yields true.
_arg2 = (0!=data.readInt());
boolean _result = this.readBoolean(_arg0, _arg1, _arg2);
reply.writeNoException();
// Sends the result back as 1 or 0 for the non-zero test in the Proxy.
reply.writeInt(((_result)?(1):(0)));
return true;
}
// Unlike the other typed reads and writes, readFloat and writeFloat take no userId, so their
// parcels hold only the field name and the value.
case TRANSACTION_readFloat:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
float _arg1;
_arg1 = data.readFloat();
float _result = this.readFloat(_arg0, _arg1);
reply.writeNoException();
reply.writeFloat(_result);
return true;
}
case TRANSACTION_readInt:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
int _result = this.readInt(_arg0, _arg1, _arg2);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_readLong:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
long _arg2;
_arg2 = data.readLong();
long _result = this.readLong(_arg0, _arg1, _arg2);
reply.writeNoException();
reply.writeLong(_result);
return true;
}
case TRANSACTION_writeString:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _arg2;
_arg2 = data.readString();
this.writeString(_arg0, _arg1, _arg2);
reply.writeNoException();
return true;
}
case TRANSACTION_writeBoolean:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
boolean _arg2;
_arg2 = (0!=data.readInt());
this.writeBoolean(_arg0, _arg1, _arg2);
reply.writeNoException();
return true;
}
case TRANSACTION_writeFloat:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
float _arg1;
_arg1 = data.readFloat();
this.writeFloat(_arg0, _arg1);
reply.writeNoException();
return true;
}
case TRANSACTION_writeInt:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
this.writeInt(_arg0, _arg1, _arg2);
reply.writeNoException();
return true;
}
case TRANSACTION_writeLong:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
long _arg2;
_arg2 = data.readLong();
this.writeLong(_arg0, _arg1, _arg2);
reply.writeNoException();
return true;
}
default:
{
// Unknown codes fall through to Binder's own handling, which covers the framework's built-in codes
// and returns false for the rest.
return super.onTransact(code, data, reply, flags);
}
}
}
/**
 * Client-side implementation used when the service lives in another process. Its only field is the
 * remote binder, and each call obtains its own parcels.
 */
private static class Proxy implements cn.mellerex.wepi.mclient.platform.service.aidl.IExportBridgeService
{
/**
 * The service's binder, which asBinder returns to callers.
 */
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
/**
 * Returns the same descriptor the stub checks; this method is not one of the interface's
 * operations.
 */
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void deliverFlatMsg(java.lang.String cmpId, java.lang.String userId, java.lang.String msg) throws android.os.RemoteException
{
// Each call takes one parcel for arguments and one for the reply from the pool. Both are recycled
// in finally, even when transact or readException throws.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(cmpId);
_data.writeString(userId);
_data.writeString(msg);
// Flags 0 makes this a blocking two-way call: the thread waits until the service's onTransact has
// filled the reply.
mRemote.transact(Stub.TRANSACTION_deliverFlatMsg, _data, _reply, 0);
// Rethrows here any exception the service wrote into the reply; otherwise it just consumes the
// no-exception marker.
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void deliverBundle(android.os.Bundle msgBundle) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Mirrors the flag read in onTransact: it writes 1 followed by the Bundle contents, or only 0 for
// null, so a null Bundle reaches the service as null.
if ((msgBundle!=null)) {
_data.writeInt(1);
msgBundle.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_deliverBundle, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public int loginWithParams(java.lang.String userName, java.lang.String password) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userName);
_data.writeString(password);
mRemote.transact(Stub.TRANSACTION_loginWithParams, _data, _reply, 0);
// readException must come before readInt because the reply starts with the exception marker.
// Reading the int first would return the marker instead of the result.
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
// Reached only after both parcels are recycled; an exception thrown earlier in the try skips this
// return.
return _result;
}
@Override public int loginWithStored() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_loginWithStored, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int getValidLoginStatus() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_getValidLoginStatus, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int logout() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
/**
 * A null argument is written and read back as null, so a null defaultValue reaches the service
 * unchanged.
 */
@Override public java.lang.String readString(java.lang.String userId, java.lang.String fieldName, java.lang.String defaultValue) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeString(defaultValue);
mRemote.transact(Stub.TRANSACTION_readString, _data, _reply, 0);
_reply.readException();
_result = _reply.readString();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean readBoolean(java.lang.String userId, java.lang.String fieldName, boolean defaultValue) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
// The boolean default is sent as 1 or 0 to match the non-zero test in onTransact.
_data.writeInt(((defaultValue)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_readBoolean, _data, _reply, 0);
_reply.readException();
// Any non-zero int in the reply counts as true.
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
/**
 * The default and the result are carried with writeFloat and readFloat, so NaN and infinities pass
 * through as they are.
 */
@Override public float readFloat(java.lang.String fieldName, float defaultValue) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
float _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(fieldName);
_data.writeFloat(defaultValue);
mRemote.transact(Stub.TRANSACTION_readFloat, _data, _reply, 0);
_reply.readException();
_result = _reply.readFloat();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int readInt(java.lang.String userId, java.lang.String fieldName, int defaultValue) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeInt(defaultValue);
mRemote.transact(Stub.TRANSACTION_readInt, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public long readLong(java.lang.String userId, java.lang.String fieldName, long defaultValue) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
long _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeLong(defaultValue);
mRemote.transact(Stub.TRANSACTION_readLong, _data, _reply, 0);
_reply.readException();
_result = _reply.readLong();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
/**
 * Write calls return nothing but still wait for the reply. A failure inside the service therefore
 * reaches the caller as an exception from readException.
 */
@Override public void writeString(java.lang.String userId, java.lang.String fieldName, java.lang.String value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeString(value);
mRemote.transact(Stub.TRANSACTION_writeString, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void writeBoolean(java.lang.String userId, java.lang.String fieldName, boolean value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeInt(((value)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_writeBoolean, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void writeFloat(java.lang.String fieldName, float value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(fieldName);
_data.writeFloat(value);
mRemote.transact(Stub.TRANSACTION_writeFloat, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void writeInt(java.lang.String userId, java.lang.String fieldName, int value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeInt(value);
mRemote.transact(Stub.TRANSACTION_writeInt, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void writeLong(java.lang.String userId, java.lang.String fieldName, long value) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
_data.writeString(fieldName);
_data.writeLong(value);
mRemote.transact(Stub.TRANSACTION_writeLong, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
/**
 * Each code is FIRST_CALL_TRANSACTION plus the method's position, from 0 to 15, and Proxy and Stub
 * must agree on these codes. Inserting a method earlier shifts every later one; for example,
 * readString at offset 6 would move to 7.
 */
static final int TRANSACTION_deliverFlatMsg = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_deliverBundle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_loginWithParams = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_loginWithStored = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_getValidLoginStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_readString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_readBoolean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_readFloat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
static final int TRANSACTION_readInt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
static final int TRANSACTION_readLong = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
static final int TRANSACTION_writeString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
static final int TRANSACTION_writeBoolean = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
static final int TRANSACTION_writeFloat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
static final int TRANSACTION_writeInt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
static final int TRANSACTION_writeLong = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
}
/**
 * On the remote path this returns only after the service's implementation has finished, since the
 * call is not one-way.
 */
public void deliverFlatMsg(java.lang.String cmpId, java.lang.String userId, java.lang.String msg) throws android.os.RemoteException;
public void deliverBundle(android.os.Bundle msgBundle) throws android.os.RemoteException;
/**
 * The int result is passed back unchanged; what its values mean is decided by the implementing
 * service.
 */
public int loginWithParams(java.lang.String userName, java.lang.String password) throws android.os.RemoteException;
public int loginWithStored() throws android.os.RemoteException;
public int getValidLoginStatus() throws android.os.RemoteException;
public int logout() throws android.os.RemoteException;
/**
 * defaultValue travels to the service with the request; the implementation decides what to return
 * when no value is stored.
 */
public java.lang.String readString(java.lang.String userId, java.lang.String fieldName, java.lang.String defaultValue) throws android.os.RemoteException;
public boolean readBoolean(java.lang.String userId, java.lang.String fieldName, boolean defaultValue) throws android.os.RemoteException;
public float readFloat(java.lang.String fieldName, float defaultValue) throws android.os.RemoteException;
public int readInt(java.lang.String userId, java.lang.String fieldName, int defaultValue) throws android.os.RemoteException;
public long readLong(java.lang.String userId, java.lang.String fieldName, long defaultValue) throws android.os.RemoteException;
public void writeString(java.lang.String userId, java.lang.String fieldName, java.lang.String value) throws android.os.RemoteException;
public void writeBoolean(java.lang.String userId, java.lang.String fieldName, boolean value) throws android.os.RemoteException;
public void writeFloat(java.lang.String fieldName, float value) throws android.os.RemoteException;
public void writeInt(java.lang.String userId, java.lang.String fieldName, int value) throws android.os.RemoteException;
public void writeLong(java.lang.String userId, java.lang.String fieldName, long value) throws android.os.RemoteException;
}
