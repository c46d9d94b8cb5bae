/*
 * Declares what PushService calls on a listener, plus a Stub that works only within one process.
 * Stub registers itself under its descriptor.
 */
package com.talvefen.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** What PushService tells a screen: connection state and each pushed message. Local binder, same process. */
public interface IPushCallback extends IInterface {
    void onConnected() throws RemoteException;

    void onError() throws RemoteException;

    void onClose() throws RemoteException;

    void onPush(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPushCallback {
        private static final String DESCRIPTOR = "com.talvefen.sdk.service.IPushCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Returns the local object found under the descriptor. It gives null for a null binder
            // or one from another process, since no proxy class exists.
            return local instanceof IPushCallback ? (IPushCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
