/*
 * Receives scan events from a remote binder and forwards them to the DiscoveryCallback held by the
 * owning client. onTransact dispatches on the transaction code: 1 and 2 report scan start and
 * stop, 3 unpacks a found device, and the interface query returns the descriptor. Any other code
 * goes to Binder's default handling. Each event casts this object to ScanCallback2 to reach
 * client.callback, so a subclass that is not a ScanCallback2 fails with ClassCastException. When
 * the callback is null, the event is logged and dropped.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.mms.nearby.discovery.DiscoveryCallback;
import com.xiaomi.mms.nearby.discovery.DiscoveryClient.ScanCallback2;

public abstract class MiuiNearbyScanCallbackV2Stub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
          return true;

        // onScanStart
        case 1:
          // enforceInterface checks the token at the start of data and throws SecurityException if
          // it differs, before any payload is read.
          data.enforceInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
          Log.d("DiscoveryClient", "onScanStart ");
          // The callback is looked up again on every event, so a change to client.callback applies
          // from the next event on.
          DiscoveryCallback startCallback = ((ScanCallback2)(Object) this).client.callback;
          if (startCallback != null) {
            startCallback.onScanStart();
          }

          return true;

        // onScanStop
        case 2:
          data.enforceInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
          Log.d("DiscoveryClient", "onScanStop ");
          DiscoveryCallback stopCallback = ((ScanCallback2)(Object) this).client.callback;
          if (stopCallback != null) {
            stopCallback.onScanStop();
          }

          return true;

        // onDeviceFound
        case 3:
          data.enforceInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
          ScanResult result = null;
          // Each parcelable is preceded by an int flag, where 0 means null. That means result and
          // scanInfo can each reach onDeviceFound as null. The reads must stay in this order:
          // flag, ScanResult, flag, scan info.
          if (data.readInt() != 0) {
            result = ScanResult.CREATOR.createFromParcel(data);
          }

          MiuiNearbyScanInfoV2 scanInfo = null;
          if (data.readInt() != 0) {
            scanInfo = MiuiNearbyScanInfoV2.CREATOR.createFromParcel(data);
          }

          Log.d("DiscoveryClient", "onDeviceFound : " + scanInfo);
          DiscoveryCallback foundCallback = ((ScanCallback2)(Object) this).client.callback;
          if (foundCallback != null) {
            foundCallback.onDeviceFound(result, scanInfo);
          }
          return true;
      }

      return super.onTransact(code, data, reply, flags);
    }
}
