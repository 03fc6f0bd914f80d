/*
 * Receives binder calls for an NFC callback interface and turns them into calls on the two
 * abstract methods that subclasses implement. Code 1 carries a device id and a connection state,
 * and code 2 carries an optional NDEF message; any other code is passed to Binder.
 */
package app.nfc.proxy;

import android.nfc.NdefMessage;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NfcCallbackStub extends Binder implements IInterface {

  @Override public final IBinder asBinder() {
    return this;
  }

  public abstract void onDeviceConnectionStateChanged(String deviceId, int state);

  public abstract void onNdef(NdefMessage msg);

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean flag = true;
    final String s = "com.xiaomi.mitv.settings.bluetooth.INfcProxyClientCallback";
    // User transaction codes 1 to 0xFFFFFF must begin with the interface token, and
    // enforceInterface throws if the descriptor doesn't match.
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface(s);
    }
    switch (code) {
      case INTERFACE_TRANSACTION: {
        reply.writeString(s);
        return true;
      }
      // device connection state changed
      case 1: {
        final String deviceId = data.readString();
        final int state = data.readInt();
        onDeviceConnectionStateChanged(deviceId, state);
        reply.writeNoException();
        return flag;
      }
      // NDEF message read
      case 2: {
        // A leading int tells whether a message follows; 0 means null is passed to onNdef.
        final NdefMessage msg = (0 != data.readInt()) ? NdefMessage.CREATOR.createFromParcel(data) : null;
        onNdef(msg);
        reply.writeNoException();
        return flag;
      }
      default: 
        // Unknown codes go to Binder, which handles the system codes and returns false for the
        // rest.
        return super.onTransact(code, data, reply, flags);
    }
  }

}
