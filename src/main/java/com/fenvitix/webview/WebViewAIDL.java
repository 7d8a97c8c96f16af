/*
 * Carries two calls across a binder. asInterface wraps a service's IBinder for the client side.
 * The Proxy writes the interface token and the arguments into a Parcel and transacts. On the other
 * side Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation, then writes back a no-exception marker and any result. Both sides must agree on
 * the descriptor, the transaction codes and the order of the arguments.
 */
package com.fenvitix.webview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The web view process's calls into the app process: log lines and settings. Written as the aidl
 * tool would generate it from
 * {@code interface WebViewAIDL { void writeLog(int level, String message); String getConfig(String key); }}.
 */
public interface WebViewAIDL extends IInterface {

    void writeLog(int level, String message) throws RemoteException;

    String getConfig(String key) throws RemoteException;

    abstract class Stub extends Binder implements WebViewAIDL {
        /**
         * Both sides write and check this string as the interface token. If the two sides differ,
         * enforceInterface throws instead of running the call.
         */
        private static final String DESCRIPTOR = "com.fenvitix.webview.WebViewAIDL";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order. Renumbering them
         * breaks a peer that is built with the old numbers.
         */
        static final int TRANSACTION_writeLog = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object so that queryLocalInterface in the same process returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub in the same process, else a proxy that calls across the binder.
         */
        public static WebViewAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this yields the stub itself, so calls skip parceling. Across
            // processes it yields null, and a Proxy is built instead.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof WebViewAIDL) {
                return (WebViewAIDL) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION asks for the descriptor and is answered without an
                    // interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_writeLog:
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in the order the proxy wrote them: the int level,
                    // then the message.
                    writeLog(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getConfig:
                    data.enforceInterface(DESCRIPTOR);
                    String result = getConfig(data.readString());
                    // The no-exception marker goes before the result, because the proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements WebViewAIDL {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy.
                return mRemote;
            }

            @Override
            public void writeLog(int level, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    data.writeString(message);
                    // Flags 0 makes the call synchronous, so the calling thread waits until the
                    // other process has run writeLog.
                    mRemote.transact(TRANSACTION_writeLog, data, reply, 0);
                    // Rethrows an exception that the stub's side reported, before any result is
                    // read.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, which also runs when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getConfig(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_getConfig, data, reply, 0);
                    reply.readException();
                    // Yields null if getConfig returned null on the other side.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
