/*
 * Defines the binder contract through which a client asks whether a keyed task is running and
 * subscribes or unsubscribes a StatusCallback for it. The proxy marshals each call into a Parcel
 * under the descriptor and transacts synchronously. The stub validates the descriptor, reads the
 * arguments in the order they were written, calls the implementation and writes the result.
 * AbstractStatusService implements the stub, and ServiceConnector uses the interface returned by
 * asInterface.
 */
package com.zalrotix.core.geofencing.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface StatusService extends IInterface {
    public boolean isRunning(String key) throws RemoteException;

    public void registerCallback(String key, StatusCallback callback) throws RemoteException;

    public void unregisterCallback(String key, StatusCallback callback) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements  StatusService {
        private static final String DESCRIPTOR = "com.zalrotix.core.geofencing.remote.IStatusService";

        /**
         * With FIRST_CALL_TRANSACTION being 1 the codes are isRunning 1, registerCallback 2 and
         * unregisterCallback 3; they are matched by value, so the order of the proxy methods does
         * not matter.
         */
        static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an StatusService interface,
         * generating a proxy if needed.
         */
        public static StatusService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process gives back the Stub itself and a remote one a new
            // Proxy; ServiceConnector keeps the result until onServiceDisconnected sets it to
            // null.
            if (((iin != null) && (iin instanceof StatusService))) {
                return ((StatusService) iin);
            }

            return new Proxy(obj);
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
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    boolean result = this.isRunning(className);
                    // writeNoException must come before the result, because the proxy calls
                    // readException first and only then readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    // The callback arrives as a strong binder: in the same process asInterface
                    // returns the original Stub, across processes a new Proxy whose asBinder
                    // identifies the client; a null binder gives null.
                    StatusCallback callback = StatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(className, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    // The callback binder is read the same way as in registerCallback, so the
                    // implementation can match the two calls by binder.
                    StatusCallback callback = StatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(className, callback);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StatusService {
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
            public void registerCallback(String className, StatusCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    // Only the binder is sent and the receiver rebuilds a StatusCallback from it;
                    // a null callback is sent as a null binder.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning(String className) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    // Blocks until the stub replies. readException rethrows a remote exception,
                    // and a dead service makes transact throw a RemoteException.
                    mRemote.transact(TRANSACTION_isRunning, data, reply, 0);
                    reply.readException();
                    // Any non-zero reply int is true; the stub writes 1 or 0.
                    return 0 != reply.readInt();
                } finally {
                    // The pooled Parcels are returned in finally whatever the outcome of transact
                    // and readException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(String className, StatusCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
