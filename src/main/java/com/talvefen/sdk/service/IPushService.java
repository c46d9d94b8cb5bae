/*
 * Declares the calls a bound client makes on PushService, plus a Stub that works only within one
 * process. Stub registers itself under its descriptor when it is built.
 */
package com.talvefen.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** PushService's binder: callbacks keyed by name, and manual connect/close. Local binder, same process. */
public interface IPushService extends IInterface {
    void addCallback(String key, IPushCallback callback) throws RemoteException;

    void removeCallback(String key) throws RemoteException;

    void connectPush() throws RemoteException;

    void closePush() throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        private static final String DESCRIPTOR = "com.talvefen.sdk.service.IPushService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Returns the local object found under the descriptor. It gives null for a null binder
            // or one from another process, since no proxy is defined for remote calls.
            return local instanceof IPushService ? (IPushService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
