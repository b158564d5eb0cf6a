/*
 * Defines the callback contract that a status service calls across processes, with a Binder stub
 * for the receiving side and a proxy for the calling side. The proxy writes the interface
 * descriptor and the arguments into a Parcel and transacts. The stub checks the descriptor, reads
 * the arguments back in the same order and calls the implementation. Both sides must agree on the
 * descriptor string, the transaction codes and the argument order.
 */
package com.zalrotix.core.geofencing.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface StatusCallback extends IInterface {
    public void onStateChanged(boolean isRunning) throws RemoteException;

    public void onError(String errorCode, String errorMessage) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements  StatusCallback{
        private static final String DESCRIPTOR = "com.zalrotix.core.geofencing.remote.IStatusCallback";

        /**
         * IBinder.FIRST_CALL_TRANSACTION is 1, so onStateChanged is code 1 and onError is code 2;
         * caller and receiver must use the same values.
         */
        static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an StatusCallback interface,
         * generating a proxy if needed.
         */
        public static StatusCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is this Stub and is returned directly, so calls skip
            // marshalling; otherwise each call here wraps it in a new Proxy.
            if (((iin != null) && (iin instanceof StatusCallback))) {
                return ((StatusCallback) iin);
            }
            return new StatusCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int reads as true; the proxy writes 1 or 0.
                    boolean isRunning = (0 != data.readInt());
                    this.onStateChanged(isRunning);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String errorCode = data.readString();
                    String errorMessage = data.readString();
                    this.onError(errorCode, errorMessage);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes, including the system ones, go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StatusCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStateChanged(boolean isRunning) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isRunning ? 1 : 0);
                    // Flags 0 makes a blocking call that waits for the reply, and readException
                    // rethrows any exception the stub side wrote into the reply.
                    mRemote.transact(TRANSACTION_onStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(errorCode);
                    data.writeString(errorMessage);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
