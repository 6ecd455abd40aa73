/*
 * Defines a Binder callback that carries an int type and an optional Message from one process to
 * another. On the receiving side, Stub unpacks each incoming transaction and calls
 * dispatchKeyMessage. On the sending side, Proxy packs the same two arguments into a Parcel and
 * sends them one-way. asInterface chooses between the two: it returns the local object when the
 * binder is in the same process and wraps it in a Proxy otherwise.
 */
package cn.mellerex.wepi.mclient.RemoteImService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC callback
 */
public interface IRemoteServiceCallback extends IInterface {

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        /**
         * The interface token. Proxy writes it and onTransact checks it with enforceInterface, so
         * both ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "cn.mellerex.wepi.mclient.RemoteImService.IRemoteServiceCallback";
        static final int TRANSACTION_dispatchKeyMessage = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the Stub lives in this process. Calls
            // then go straight to it without marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteServiceCallback))) {
                return ((IRemoteServiceCallback) iin);
            }
            return new IRemoteServiceCallback.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION asks which interface this binder implements, so the
                    // reply is just the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_dispatchKeyMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    Message _arg1;
                    // A marker int tells whether a Message follows. Zero means null; any other
                    // value means the Message fields come next. This mirrors the 1 or 0 that Proxy
                    // writes.
                    if (0 != data.readInt()) {
                        _arg1 = Message.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.dispatchKeyMessage(type, _arg1);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**  客户端执行该方法，进行消息的回调 */
            public void dispatchKeyMessage(int type, Message message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and a null reply Parcel, the caller does not wait for the
                    // receiver, and no result or remote exception comes back.
                    mRemote.transact(TRANSACTION_dispatchKeyMessage, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // The Parcel goes back to the pool in finally, so it is released even when
                    // transact throws.
                    _data.recycle();
                }
            }
        }
    }

    /** 服务端执行该方法回调IPC监听事件 */
    void dispatchKeyMessage(int type, Message message) throws RemoteException;

}
