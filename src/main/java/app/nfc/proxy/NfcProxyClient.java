/*
 * Declares a binder interface for sending NDEF messages to a device and for registering a
 * callback. Proxy2 is the client side: each call writes the interface token and its arguments into
 * a pooled Parcel and sends it to the remote binder with a fixed transaction code. It then
 * rethrows any exception the remote side wrote into the reply, and finally recycles both parcels.
 */
package app.nfc.proxy;

import android.nfc.NdefMessage;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public interface NfcProxyClient extends IInterface {
  void register(NfcCallbackStub callback) throws RemoteException;
  void sendNdef(final String deviceId, final NdefMessage msg) throws RemoteException;

  public abstract static class Stub extends Binder implements NfcProxyClient {

    public static final int NONE;

    static {
      NONE = 0;
    }

    public static final class Proxy2 implements NfcProxyClient {
      /**
       * Must be set before any call, since asBinder and both calls use it.
       */
      public IBinder remote;
      
      @Override
      public final IBinder asBinder() {
        return remote;
      }

      @Override
      public final void sendNdef(final String deviceId, final NdefMessage msg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.xiaomi.mitv.settings.bluetooth.INfcProxyClient");
          _data.writeString(deviceId);
          // Writes 1 to mark a non-null message, the same convention NfcCallbackStub reads for
          // code 2; msg must not be null, because writeToParcel is called on it.
          _data.writeInt(1);
          msg.writeToParcel(_data, 0);
          // Code 3 sends the NDEF message and code 1 registers; flags 0 makes the call
          // synchronous, so the reply is filled before readException runs.
          remote.transact(3, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public final void register(final NfcCallbackStub callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.xiaomi.mitv.settings.bluetooth.INfcProxyClient");
          // Passes the callback as a binder so that the remote side can call back into it.
          _data.writeStrongInterface(callback);
          remote.transact(1, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    
  }
  
}
