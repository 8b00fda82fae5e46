/*
 * Defines the two-call binder interface used to reach the service. A Stub unmarshals incoming
 * transactions, and a Proxy marshals outgoing calls into the same parcel layout. asInterface
 * returns the local object when the binder lives in the same process and a Proxy otherwise.
 * sendCommand treats returnParams as an output array. Only its length crosses to the service,
 * which allocates an empty array of that length and lets the implementation fill it. The array is
 * then written back and read into the caller's array.
 */
package com.lanvetra.service.android.local;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISdkService extends IInterface {
    /**
     * Written by the Proxy as the interface token and checked by enforceInterface in onTransact,
     * so both sides must use the same string.
     */
    String DESCRIPTOR = "com.lanvetra.service.android.local.ISdkService";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISdkService {
        /**
         * Transaction codes must match between Proxy and Stub; changing or reordering them changes
         * the wire protocol.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // attachInterface makes queryLocalInterface return this object, which is how
            // asInterface detects a same-process caller.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lanvetra.service.android.local.ISdkService interface,
         * generating a proxy if needed.
         */
        public static com.lanvetra.service.android.local.ISdkService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A same-process binder yields the implementation itself. Calls then skip parceling
            // entirely, and returnParams are filled in place.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.lanvetra.service.android.local.ISdkService))) {
                return ((com.lanvetra.service.android.local.ISdkService)iin);
            }
            // A binder from another process gets a Proxy that parcels every call.
            return new com.lanvetra.service.android.local.ISdkService.Stub.Proxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            //noinspection ConstantConditions
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback: {
                    ISdkServiceCallback _arg0;
                    // Wraps the client's callback binder so the implementation can call back into
                    // the client process.
                    _arg0 = ISdkServiceCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerCallback(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, which the Proxy turns back into a
                    // boolean with a non-zero test.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    int _arg0;
                    _arg0 = data.readInt();
                    ServiceArg[] _arg1;
                    _arg1 = data.createTypedArray(ServiceArg.CREATOR);
                    ServiceArg[] _arg2;
                    // Only a length is sent for the output array; a negative length stands for a
                    // null array. For example, a client array of length 1 becomes new
                    // ServiceArg[1] here, with a null slot for the implementation to fill.
                    int _arg2_length = data.readInt();
                    if (_arg2_length < 0) {
                        _arg2 = null;
                    } else {
                        _arg2 = new ServiceArg[_arg2_length];
                    }
                    String _result = this.sendCommand(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. The array is written after the
                    // result string, matching the Proxy's read order.
                    reply.writeTypedArray(_arg2, 1);
                    return true;
                }
            }
            // Unknown codes fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.lanvetra.service.android.local.ISdkService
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

            @SuppressWarnings("SameParameterValue") // Invariant interface.
            @Override public boolean registerCallback(com.lanvetra.service.android.local.ISdkServiceCallback callback) throws android.os.RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception that the service wrote in place of writeNoException.
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * returnParams must be non-null because its length is written before the transaction.
             * Afterwards readTypedArray overwrites its slots with the service's values and expects
             * the returned array to have the same length.
             */
            @Override public String sendCommand(int command, ServiceArg[] params, ServiceArg[] returnParams) throws RemoteException
            {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(command);
                    data.writeTypedArray(params, 0);
                    data.writeInt(returnParams.length);
                    mRemote.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                    reply.readTypedArray(returnParams, ServiceArg.CREATOR);
                }
                finally {
                    // Parcels come from a shared pool and are recycled even when transact or a
                    // read throws.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Register a given callback with this service.
     *
     * @param callback Callback to register.
     * @return boolean Whether callback was added.
     *
     * @throws RemoteException on failure to call the IBinder method transaction.
     */
    boolean registerCallback(com.lanvetra.service.android.local.ISdkServiceCallback callback) throws RemoteException;
    /**
     * Stub class for default implementations.
     */
    public static class Default implements ISdkService {
        /**
         * Empty implementation: it reports no registration, no operation id and no binder.
         */
        @Override public boolean registerCallback(com.lanvetra.service.android.local.ISdkServiceCallback cb) throws RemoteException {
            return false;
        }
        @Override public String sendCommand(int command, ServiceArg[] data, ServiceArg[] returnParams) throws RemoteException {
            return null;
        }
        @Override public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Send a command to the service.
     *
     * @param command      One of the SdkServiceCommands, indicating what needs to be done using this command object.
     * @param data         An optional set of objects parameterizing the action.
     * @param returnParams The return parameters.
     *
     * @return A UUID which identifies the operation performed. The callback associated with this command will be invoked with the correct tag.
     */
    String sendCommand(int command, ServiceArg[] data, ServiceArg[] returnParams) throws RemoteException;
}
