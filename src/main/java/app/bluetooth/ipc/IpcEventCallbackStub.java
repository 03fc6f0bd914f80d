/*
 * Receives binder callbacks from a remote GATT service process and replays each one on the local
 * BluetoothGattCallback held in EventCallbackStub's gatt field. onTransact switches on the
 * transaction code, checks the interface token, reads the arguments in the exact order the sender
 * wrote them, and then forwards them. For characteristic and descriptor events it first finds the
 * local object by its UUID strings, stores any received value in it, and passes that object to the
 * callback. Every callback receives null as its BluetoothGatt argument. Codes this class does not
 * know fall through to Binder.onTransact.
 */
package app.bluetooth.ipc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.android.ble.MIUIBleManager;

import app.ble2.LogHolder;

import java.util.ArrayList;

import app.ble.miui.EventCallbackStub;

/**
 * Each handled branch casts this to EventCallbackStub to reach gatt and the lookup helpers, so a
 * subclass of any other type throws ClassCastException on its first handled call.
 */
public abstract class IpcEventCallbackStub extends Binder implements IInterface {

  public IpcEventCallbackStub() {
  }

  @Override
  public final IBinder asBinder() {
    // The stub is itself the Binder that the remote side holds, so asBinder can hand back this
    // object with no proxy.
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    BluetoothDevice device;
    switch (code) {
      // Answers a descriptor query with the same token that every other branch enforces, so a
      // proxy built against that token finds a match.
      case INTERFACE_TRANSACTION: {
        reply.writeString("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        return true;
      }
      case TRANSACTION_onPCServiceStatus: {
        // enforceInterface reads the token that the caller wrote with writeInterfaceToken and
        // throws if it differs, so the call is rejected before any argument is read.
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        // A nullable Parcelable is preceded by a presence int: nonzero means a BluetoothDevice
        // follows, while zero means null and no device bytes are read.
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        // The reads must match the sender's write order (status, subStatus, then a long); reading
        // them out of order would shift every later field.
        int status = data.readInt();
        int subStatus = data.readInt();
        long extra = data.readLong();
        ((EventCallbackStub) this).onPCServiceStatus2(device, status, subStatus, extra);
        // writeNoException marks a normal reply, so the caller's readException returns without
        // throwing.
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onScanResult: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        byte[] result = data.createByteArray();
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onCharacteristicWrite: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        String serviceUuid = data.readString();
        String charUuid = data.readString();
        int status = data.readInt();
        byte[] value = data.createByteArray();
        EventCallbackStub stub = (EventCallbackStub) this;
        // Looks up the characteristic by its service and characteristic UUID strings; when nothing
        // matches, the event is only logged and no callback fires.
        BluetoothGattCharacteristic local = stub.findCharacteristic(serviceUuid, charUuid);
        if (local == null) {
          LogHolder.logger.d("MIUIBluetoothGatt", "onCharacteristicWrite: localCharacteristic = null");
        } else {
          stub.gatt.callback.onCharacteristicWrite(null, local, status);
        }
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onCharacteristicRead: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        String serviceUuid = data.readString();
        String charUuid = data.readString();
        int status = data.readInt();
        byte[] readValue = data.createByteArray();
        EventCallbackStub stub = (EventCallbackStub) this;
        BluetoothGattCharacteristic local = stub.findCharacteristic(serviceUuid, charUuid);
        if (local == null) {
          LogHolder.logger.d("MIUIBluetoothGatt", "onCharacteristicRead: local = null");
        } else {
          // The platform callback signature carries no value, so the bytes are stored in the
          // characteristic first, and the listener reads them through getValue on the object it
          // receives.
          local.setValue(readValue);
          stub.gatt.callback.onCharacteristicRead(null, local, status);
        }
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onDescriptorWrite: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        String serviceUuid = data.readString();
        String charUuid = data.readString();
        String descrUuid = data.readString();
        int status = data.readInt();
        byte[] valueNow = data.createByteArray();
        EventCallbackStub stub = (EventCallbackStub) this;
        // Descriptors are found by three UUID strings (service, characteristic, descriptor); a
        // null result is only logged.
        BluetoothGattDescriptor local = stub.findDescriptor(serviceUuid, charUuid, descrUuid);
        if (local == null) {
          LogHolder.logger.d("MIUIBluetoothGatt", "onDescriptorWrite: localDescriptor = null");
        } else {
          stub.gatt.callback.onDescriptorWrite(null, local, status);
        }
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onDescriptorRead: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        String serviceUuid = data.readString();
        String charUuid = data.readString();
        String descrUuid = data.readString();
        int status = data.readInt();
        byte[] readValue2 = data.createByteArray();
        EventCallbackStub stub = (EventCallbackStub) this;
        BluetoothGattDescriptor local = stub.findDescriptor(serviceUuid, charUuid, descrUuid);
        if (local == null) {
          LogHolder.logger.d("MIUIBluetoothGatt", "onDescriptorRead: localDescriptor = null");
        } else {
          // As with characteristic reads, the value is set before onDescriptorRead so that the
          // listener sees the new bytes.
          local.setValue(readValue2);
          stub.gatt.callback.onDescriptorRead(null, local, status);
        }
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onMtuChanged: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        // The MTU is read before the status, and both are passed to onMtuChanged in that order.
        int mtu = data.readInt();
        int status = data.readInt();
        ((EventCallbackStub) this).gatt.callback.onMtuChanged(null, mtu, status);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onServicesDiscovered: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        // Rebuilds each BluetoothGattService from the parcel through its CREATOR; the list comes
        // before the status int.
        ArrayList<BluetoothGattService> gattServices = data.createTypedArrayList(BluetoothGattService.CREATOR);
        int status = data.readInt();
        EventCallbackStub stub = (EventCallbackStub) this;
        LogHolder.logger.i("MIUIBluetoothGatt", "onServicesDiscovered() called with: device = [" + device + "], services = [" + gattServices + "], status = [" + status + "]");
        // The services are appended to gatt.services before the callback, so a listener can query
        // them as soon as it is notified; a second discovery appends the list again rather than
        // replacing it.
        stub.gatt.services.addAll(gattServices);
        stub.gatt.callback.onServicesDiscovered(null, status);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onCharacteristicChanged: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        String serviceUuid = data.readString();
        String charUuid = data.readString();
        byte[] value = data.createByteArray();
        EventCallbackStub stub = (EventCallbackStub) this;
        BluetoothGattCharacteristic local = stub.findCharacteristic(serviceUuid, charUuid);
        if (local == null) {
          LogHolder.logger.d("MIUIBluetoothGatt", "onCharacteristicChanged: characteristic null");
        } else {
          // Stores the notified bytes in the local characteristic, then calls
          // onCharacteristicChanged with that object.
          local.setValue(value);
          stub.gatt.callback.onCharacteristicChanged(null, local);
        }
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onReadRemoteRssi: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        if (0 != data.readInt()) {
          device = BluetoothDevice.CREATOR.createFromParcel(data);
        } else {
          device = null;
        }
        int valueRssi = data.readInt();
        ((EventCallbackStub) this).gatt.callback.onReadRemoteRssi(null, valueRssi, 0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onError: {
        data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback");
        // A separate name keeps the error code apart from the transaction code parameter, which is
        // still needed for the super call.
        int code2 = data.readInt();
        int subCode = data.readInt();
        String message = data.readString();
        EventCallbackStub stub = (EventCallbackStub) this;
        LogHolder.logger.i("MIUIBluetoothGatt", "onError() called with: code = [" + code2 + "], subCode = [" + subCode + "], message = [" + message + "]");
        // Only error codes 1 and 3 change state; every other code, and any sub-code besides 1000
        // and 2000, is only logged.
        if (code2 == 1 || code2 == 3) {
          if (subCode == 1000) {
            // The connected flag is set before the callback, so a listener that checks gatt state
            // inside onConnectionStateChange already sees it as true.
            stub.gatt.connected = true;
            stub.gatt.callback.onConnectionStateChange(null, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
          } else if (subCode == 2000) {
            try {
              // For sub-code 2000, onPCServiceStatus2 is called with a null device and zero
              // values, and then the manager is closed. Any exception is logged and swallowed, so
              // the branch still writes its reply.
              stub.onPCServiceStatus2(null, 0, 0, 0L);
              ((MIUIBleManager) stub.gatt.getManager()).close();
            } catch (Exception e) {
              LogHolder.logger.e("MIUIBluetoothGatt", "onError: close cloud", new RuntimeException());
              e.printStackTrace();
            }
          }
        }
        reply.writeNoException();
        return true;
      }
    }
    // Binder.onTransact handles system transactions such as dump and returns false for any other
    // unknown code.
    return super.onTransact(code, data, reply, flags);
  }

  /**
   * The codes start at FIRST_CALL_TRANSACTION and rise by one in method order. The sender must
   * number its calls the same way, so inserting or reordering a constant moves every later code.
   */
  private static final int TRANSACTION_onPCServiceStatus = IBinder.FIRST_CALL_TRANSACTION;
  private static final int TRANSACTION_onScanResult = IBinder.FIRST_CALL_TRANSACTION + 1;
  private static final int TRANSACTION_onCharacteristicWrite = IBinder.FIRST_CALL_TRANSACTION + 2;
  private static final int TRANSACTION_onCharacteristicRead = IBinder.FIRST_CALL_TRANSACTION + 3;
  private static final int TRANSACTION_onDescriptorWrite = IBinder.FIRST_CALL_TRANSACTION + 4;
  private static final int TRANSACTION_onDescriptorRead = IBinder.FIRST_CALL_TRANSACTION + 5;
  private static final int TRANSACTION_onMtuChanged = IBinder.FIRST_CALL_TRANSACTION + 6;
  private static final int TRANSACTION_onServicesDiscovered = IBinder.FIRST_CALL_TRANSACTION + 7;
  private static final int TRANSACTION_onCharacteristicChanged = IBinder.FIRST_CALL_TRANSACTION + 8;
  private static final int TRANSACTION_onReadRemoteRssi = IBinder.FIRST_CALL_TRANSACTION + 9;
  private static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 10;
}
