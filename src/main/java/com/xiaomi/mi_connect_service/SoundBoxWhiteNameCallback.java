/*
 * Binder interface for a single remote call, checkWhiteName, which sends a Wi-Fi MAC string and
 * gets an int back. Stub is the receiving side: it unpacks transaction code 1 and calls the
 * implementation. asInterface gives callers either the local object or a Proxy2 that packs the
 * same call into parcels.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SoundBoxWhiteNameCallback extends IInterface {
  int checkWhiteName(String wifiMac) throws RemoteException;

  abstract class Stub extends Binder implements SoundBoxWhiteNameCallback {

    public Stub() {
      attachInterface(this, "com.xiaomi.mi_connect_service.ISoundBoxWhiteNameCallBack");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes other than 1 go to Binder's default handling. For code 1 the interface token is
      // checked before the argument is read, and the reply carries no exception followed by the
      // int result.
      if (code != 1) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface("com.xiaomi.mi_connect_service.ISoundBoxWhiteNameCallBack");
      int result = checkWhiteName(data.readString());
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }

    /**
     * A null binder yields null. A binder from the same process returns its own implementation
     * directly, so no parceling happens.
     */
    public static SoundBoxWhiteNameCallback asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      } else {
        IInterface iface = binder.queryLocalInterface("com.xiaomi.mi_connect_service.ISoundBoxWhiteNameCallBack");
        if (iface != null && iface instanceof SoundBoxWhiteNameCallback) {
          return (SoundBoxWhiteNameCallback) iface;
        }
        SoundBoxWhiteNameCallback.Stub.Proxy2 proxy = new SoundBoxWhiteNameCallback.Stub.Proxy2();
        proxy.remote = binder;
        return proxy;
      }
    }

    public static final class Proxy2 implements SoundBoxWhiteNameCallback {
      public android.os.IBinder remote;

      @Override
      public final android.os.IBinder asBinder() {
        return remote;
      }

      @Override
      public final int checkWhiteName(java.lang.String wifiMac) throws android.os.RemoteException {
        Parcel p0 = android.os.Parcel.obtain();
        Parcel p1 = android.os.Parcel.obtain();

        int result;
        try {
          p0.writeInterfaceToken("com.xiaomi.mi_connect_service.ISoundBoxWhiteNameCallBack");
          p0.writeString(wifiMac);
          // Flags 0 makes this a blocking two-way call. readException rethrows an exception
          // reported by the remote side, and both parcels are recycled even when the call fails.
          remote.transact(1, p0, p1, 0);

          p1.readException();
          result = p1.readInt();
        } finally {
          p1.recycle();
          p0.recycle();
        }

        return result;
      }

    }

  }
}
