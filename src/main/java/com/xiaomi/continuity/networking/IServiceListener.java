/*
 * Defines a one-way Binder callback through which a remote side reports services going online,
 * offline or changing, and device changes. A caller gets an IServiceListener from
 * Stub.asInterface: within one process that is the Stub itself, otherwise a Proxy that writes the
 * interface token and arguments into a parcel and sends them under one of four transaction codes.
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching abstract method. _Parcel frames each Parcelable argument with a 1 or 0 presence int so
 * null arguments cross as null.
 */
package com.xiaomi.continuity.networking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IServiceListener extends IInterface
{
  /**
   * Every Proxy call writes this as the interface token and the receiving Stub checks it with
   * enforceInterface, so both ends must use the same string.
   */
  public static final String DESCRIPTOR = "com.xiaomi.continuity.networking.IServiceListener";
  public void onDeviceChanged(TrustedDeviceInfo changeTrustedDeviceInfo) throws RemoteException;
  public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException;
  public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int offlineReason) throws RemoteException;
  public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException;
  /** Default implementation for IServiceListener. */
  public static class Default implements IServiceListener
  {
    @Override public void onDeviceChanged(TrustedDeviceInfo changeTrustedDeviceInfo) throws RemoteException
    {
    }
    @Override public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException
    {
    }
    @Override public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int offlineReason) throws RemoteException
    {
    }
    @Override public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException
    {
    }
    /**
     * Default has no Binder behind it, so asBinder returns null and each callback does nothing.
     */
    @Override
    public IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IServiceListener
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so queryLocalInterface returns it, which lets
      // asInterface skip the proxy in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.xiaomi.continuity.networking.IServiceListener interface,
     * generating a proxy if needed.
     */
    public static IServiceListener asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local hit is returned as is, so calls are plain method calls on the caller's thread with
      // no parceling; otherwise the binder is remote and gets wrapped in a Proxy.
      if (((iin!=null)&&(iin instanceof IServiceListener))) {
        return ((IServiceListener)iin);
      }
      return new IServiceListener.Stub.Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only user call codes carry the interface token; system codes such as INTERFACE_TRANSACTION
      // arrive without one, so checking them would fail.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onServiceOnline:
        {
          BusinessServiceInfo _arg0;
          // Arguments are read in the order Proxy.onServiceOnline wrote them, service info then
          // device info; either may be null if the sender passed null.
          _arg0 = _Parcel.readParcelable(data, BusinessServiceInfo.CREATOR);
          TrustedDeviceInfo _arg1;
          _arg1 = _Parcel.readParcelable(data, TrustedDeviceInfo.CREATOR);
          this.onServiceOnline(_arg0, _arg1);
          break;
        }
        case TRANSACTION_onServiceOffline:
        {
          BusinessServiceInfo _arg0;
          _arg0 = _Parcel.readParcelable(data, BusinessServiceInfo.CREATOR);
          TrustedDeviceInfo _arg1;
          _arg1 = _Parcel.readParcelable(data, TrustedDeviceInfo.CREATOR);
          int _arg2;
          // The reason int comes after both parcelables, matching Proxy.onServiceOffline.
          _arg2 = data.readInt();
          this.onServiceOffline(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_onDeviceChanged:
        {
          TrustedDeviceInfo _arg0;
          _arg0 = _Parcel.readParcelable(data, TrustedDeviceInfo.CREATOR);
          this.onDeviceChanged(_arg0);
          break;
        }
        case TRANSACTION_onServiceChanged:
        {
          BusinessServiceInfo _arg0;
          _arg0 = _Parcel.readParcelable(data, BusinessServiceInfo.CREATOR);
          TrustedDeviceInfo _arg1;
          _arg1 = _Parcel.readParcelable(data, TrustedDeviceInfo.CREATOR);
          this.onServiceChanged(_arg0, _arg1);
          break;
        }
        default:
        {
          // Codes not listed here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
      // Handled codes return true without writing a reply, since all four calls are one-way.
      return true;
    }
    public static class Proxy implements IServiceListener
    {
      /**
       * The remote binder each call is sent through; asBinder exposes it.
       */
      private IBinder mRemote;
      public Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      @Override public IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onDeviceChanged(TrustedDeviceInfo changeTrustedDeviceInfo) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, changeTrustedDeviceInfo);
          // FLAG_ONEWAY makes transact return without waiting for the remote method, so no reply
          // parcel is used and the listener runs asynchronously on the receiving side.
          mRemote.transact(Stub.TRANSACTION_onDeviceChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // The parcel is taken from Parcel's pool and goes back in finally, even when writing or
          // transact throws.
          _data.recycle();
        }
      }
      @Override public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, businessServiceInfo);
          _Parcel.writeParcelable(_data, trustedDeviceInfo);
          mRemote.transact(Stub.TRANSACTION_onServiceChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int offlineReason) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, businessServiceInfo);
          _Parcel.writeParcelable(_data, trustedDeviceInfo);
          _data.writeInt(offlineReason);
          mRemote.transact(Stub.TRANSACTION_onServiceOffline, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeParcelable(_data, businessServiceInfo);
          _Parcel.writeParcelable(_data, trustedDeviceInfo);
          mRemote.transact(Stub.TRANSACTION_onServiceOnline, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION: online 0, offline 1, device changed 2,
     * service changed 3; sender and receiver must agree on them.
     */
    static final int TRANSACTION_onDeviceChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onServiceChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onServiceOffline = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onServiceOnline = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  static class _Parcel {
    private static <T> T readTypedObject(
        Parcel parcel,
        Parcelable.Creator<T> c) {
      // A 0 marker means the sender wrote null and no object body follows.
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      } else {
        return null;
      }
    }
    private static <T extends Parcelable> void writeTypedObject(
        Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
    public static <T> void writeParcelable(Parcel dest, T t) {
      // The cast throws ClassCastException if t is not a Parcelable, and flags are always 0.
      writeTypedObject(dest, (Parcelable) t, 0);
    }
    public static <T> T readParcelable(Parcel dest, Parcelable.Creator<T> creator) {
      return readTypedObject(dest, creator);
    }
  }
}
