/*
 * Declares a Binder IPC callback with a single call, onResponse, which carries an action string,
 * an int response and an array of ServiceArg values. A caller holding a remote IBinder gets a
 * Proxy from Stub.asInterface. The Proxy writes the interface token and the three arguments into a
 * Parcel and sends them under TRANSACTION_onResponse. The receiving Stub's onTransact checks the
 * token, reads the arguments back in the same order and calls its own onResponse. Default is a
 * do-nothing implementation with no binder.
 */
package com.lanvetra.service.android.local;

public interface ISdkServiceCallback extends android.os.IInterface
{
  /**
   * This token is written by Proxy, checked by onTransact and used as the queryLocalInterface key,
   * so both sides must hold the same string.
   */
  public static final java.lang.String DESCRIPTOR = "com.lanvetra.service.android.local.ISdkServiceCallback";
  /** Default implementation for ISdkServiceCallback. */
  public static class Default implements com.lanvetra.service.android.local.ISdkServiceCallback
  {
    @Override public void onResponse(java.lang.String action, int response, com.lanvetra.service.android.local.ServiceArg[] params) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.lanvetra.service.android.local.ISdkServiceCallback
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR makes queryLocalInterface in the same process return this
      // object directly instead of a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lanvetra.service.android.local.ISdkServiceCallback interface,
     * generating a proxy if needed.
     */
    public static com.lanvetra.service.android.local.ISdkServiceCallback asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface rather than a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A binder living in this process is used as is, so calls skip Parcel marshalling entirely.
      if (((iin!=null)&&(iin instanceof com.lanvetra.service.android.local.ISdkServiceCallback))) {
        return ((com.lanvetra.service.android.local.ISdkServiceCallback)iin);
      }
      return new com.lanvetra.service.android.local.ISdkServiceCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Only ordinary call codes carry an interface token; system codes such as
      // INTERFACE_TRANSACTION fall outside this range and skip the token check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onResponse:
        {
          // Arguments are read in exactly the order Proxy.onResponse writes them (string, int,
          // typed array); changing only one side misaligns the Parcel.
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          com.lanvetra.service.android.local.ServiceArg[] _arg2;
          // Each element is rebuilt through ServiceArg.CREATOR, and a null array written by
          // writeTypedArray comes back as null.
          _arg2 = data.createTypedArray(com.lanvetra.service.android.local.ServiceArg.CREATOR);
          this.onResponse(_arg0, _arg1, _arg2);
          // Marks a normal return, so the caller's readException completes without throwing.
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes get Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.lanvetra.service.android.local.ISdkServiceCallback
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
      @Override public void onResponse(java.lang.String action, int response, com.lanvetra.service.android.local.ServiceArg[] params) throws android.os.RemoteException
      {
        // Both Parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(action);
          _data.writeInt(response);
          _data.writeTypedArray(params, 0);
          // Flags of 0 make this a call that waits for the reply, so the remote onResponse has
          // finished when it returns.
          mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
          // Rethrows on this side any exception the remote side wrote into the reply.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * This code is shared by Proxy and onTransact; it is the first user call code.
     */
    static final int TRANSACTION_onResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onResponse(java.lang.String action, int response, com.lanvetra.service.android.local.ServiceArg[] params) throws android.os.RemoteException;
}
