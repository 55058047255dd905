/*
 * Carries one yes/no query, whether a socket is connected, across a Binder boundary. The serving
 * side subclasses Stub and implements isSocketConnected, and clients pass the IBinder they receive
 * to Stub.asInterface. Calls within the same process reach the Stub directly. Calls from another
 * process go through Proxy, which packs the request into a Parcel, and onTransact unpacks it and
 * writes the answer back as an int.
 */
package com.briralio.platcarc.components.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteTaximetroService extends IInterface {
    boolean isSocketConnected() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTaximetroService {

        /**
         * Both sides write and check this token, so enforceInterface rejects a transaction that
         * was sent for another interface.
         */
        private static final String DESCRIPTOR = "com.briralio.platcarc.components.services.IRemoteTaximetroService";

        static final int TRANSACTION_isSocketConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the Stub
            // itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteTaximetroService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A non-null result means the binder lives in this process, so no Parcel round
                // trip is needed.
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local == null || !(local instanceof IRemoteTaximetroService)) {
                    return new Proxy(binder);
                }
                return (IRemoteTaximetroService) local;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_isSocketConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean value = isSocketConnected();
                    // This is written before the result because Proxy calls readException before
                    // readInt. True travels as 1 and false as 0.
                    reply.writeNoException();
                    reply.writeInt(value ? 1 : 0);
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }

        private static class Proxy implements IRemoteTaximetroService {

            private IBinder mRemote;

            Proxy(IBinder remoteObject) {
                mRemote = remoteObject;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isSocketConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so _reply is filled when transact
                    // returns.
                    mRemote.transact(TRANSACTION_isSocketConnected, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote in place of writeNoException.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
