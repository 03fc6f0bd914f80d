/*
 * Binder IPC contract for a remote service that manages Bluetooth peripherals; each of its twelve
 * calls takes a BluetoothDevice first. The nested proxy turns a call into a synchronous
 * transaction. It writes the interface token and the arguments into a data Parcel and sends it
 * under a fixed per-method code. It then rethrows any remote exception and, for boolean calls,
 * decodes an int result. Parcels are obtained per call and recycled in finally, so calls share
 * only the remote binder.
 */
package app.bluetooth.ipc;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.ble.miui.EventCallbackStub;

public interface PeripheralConnectionService extends IInterface {
    /**
     * Returns true when the remote side replies with a nonzero int.
     */
    boolean connect(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * Returns true when the remote side replies with a nonzero int.
     */
    boolean disconnect(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * Returns the remote answer as a boolean decoded from the reply int.
     */
    boolean isConnected(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * Hands the callback's binder to the remote side together with key. Returns the remote success
     * flag.
     */
    boolean registerCallback(BluetoothDevice bluetoothDevice, String key, EventCallbackStub eventCallbackStub) throws RemoteException;

    /**
     * Void call; the only outcome is a rethrown remote exception.
     */
    void removeDevice(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * Void call; the only outcome is a rethrown remote exception.
     */
    void resetDevice(BluetoothDevice bluetoothDevice) throws RemoteException;

    /**
     * The payload may be null; it is sent as a byte array after the three strings.
     */
    boolean sendCommand(BluetoothDevice bluetoothDevice, String key, String value, String extra, byte[] payload) throws RemoteException;

    boolean sendData(BluetoothDevice bluetoothDevice, String key, String value, byte[] payload) throws RemoteException;

    boolean setDeviceEnabled(BluetoothDevice bluetoothDevice, String key, String value, boolean enabled) throws RemoteException;

    /**
     * mode is passed through as a raw int without any range check on this side.
     */
    boolean setDeviceMode(BluetoothDevice bluetoothDevice, int mode) throws RemoteException;

    boolean setDeviceProperty(BluetoothDevice bluetoothDevice, String key, String value) throws RemoteException;

    /**
     * Sends the device and the callback binder but no key, unlike registerCallback.
     */
    void unregisterCallback(BluetoothDevice bluetoothDevice, EventCallbackStub eventCallbackStub) throws RemoteException;

    /**
     * Binder base that a local implementation extends. The client side talks to the service
     * through the nested proxy.
     */
    abstract class PeripheralConnectionStub extends Binder implements PeripheralConnectionService {
        public static final int DEFAULT_CODE = 0;

        // Client-side proxy that marshals each call into a transaction on the remote binder.
        public static final class PeripheralConnectionProxy implements PeripheralConnectionService {
            /**
             * Target of every transact and the value asBinder returns. It must be set before any
             * call, because each method dereferences it directly.
             */
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final boolean connect(BluetoothDevice bluetoothDevice) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, reply first, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    // The interface token comes first so the receiving side can check the caller
                    // targets this interface. The fields after it must follow exactly the order
                    // the remote side reads them.
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    // A leading 1 marks a present device, 0 a null one.
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // An int 2 follows the device for this call, and the remote side expects it at
                    // this position.
                    data.writeInt ( 2 );
                    // Code 3 selects connect on the remote side. Flags 0 make the call
                    // synchronous, so it blocks until the reply arrives.
                    if (!this.remote.transact ( 3, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    // Rethrows an exception reported by the remote implementation before any
                    // result is read.
                    reply.readException ();
                    // The boolean travels as an int: 0 maps to false, and any other value, for
                    // example 1 or -1, maps to true.
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean disconnect(BluetoothDevice bluetoothDevice) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Code 13. Only the device marker and the device itself are sent.
                    if (!this.remote.transact ( 13, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean isConnected(BluetoothDevice bluetoothDevice) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Code 14, with the same parcel layout as disconnect.
                    if (!this.remote.transact ( 14, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean registerCallback(BluetoothDevice bluetoothDevice, String key, EventCallbackStub eventCallbackStub) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // After the device come an int 2, a null string and then key. The remote
                    // reader consumes them in this order, so none can be dropped or reordered.
                    data.writeInt ( 2 );
                    data.writeString ( null );
                    data.writeString ( key );
                    // The callback is sent as a binder reference, and a null callback becomes a
                    // null binder.
                    data.writeStrongBinder ( eventCallbackStub == null ? null : eventCallbackStub );
                    // Code 1.
                    if (!this.remote.transact ( 1, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final void removeDevice(BluetoothDevice bluetoothDevice) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // As in connect, an int 2 follows the device.
                    data.writeInt ( 2 );
                    // Code 4.
                    if (!this.remote.transact ( 4, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    // A void call reads no result, only a possible remote exception.
                    reply.readException ();
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final void resetDevice(BluetoothDevice bluetoothDevice) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Code 12. The layout is device only, with no trailing int.
                    if (!this.remote.transact ( 12, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean sendCommand(BluetoothDevice bluetoothDevice, String key, String value, String extra, byte[] payload) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Three strings follow the device, in the order key, value, extra; a null
                    // string is written as a null marker.
                    data.writeString ( key );
                    data.writeString ( value );
                    data.writeString ( extra );
                    // writeByteArray records the length before the bytes, and -1 when payload is
                    // null.
                    data.writeByteArray ( payload );
                    // A trailing int 0 closes this call's arguments, and the remote side expects
                    // it after the payload.
                    data.writeInt ( 0 );
                    // Code 8.
                    if (!this.remote.transact ( 8, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean sendData(BluetoothDevice bluetoothDevice, String key, String value, byte[] payload) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Same layout as sendCommand but without extra and without the trailing int.
                    data.writeString ( key );
                    data.writeString ( value );
                    data.writeByteArray ( payload );
                    // Code 6.
                    if (!this.remote.transact ( 6, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean setDeviceEnabled(BluetoothDevice bluetoothDevice, String key, String value, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    data.writeString ( key );
                    data.writeString ( value );
                    // The boolean is written as int 1 for true and 0 for false.
                    data.writeInt ( enabled ? 1 : 0 );
                    // Code 11.
                    if (!this.remote.transact ( 11, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean setDeviceMode(BluetoothDevice bluetoothDevice, int mode) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // mode is written verbatim after the device.
                    data.writeInt ( mode );
                    // Code 10.
                    if (!this.remote.transact ( 10, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final boolean setDeviceProperty(BluetoothDevice bluetoothDevice, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Only key and value follow the device.
                    data.writeString ( key );
                    data.writeString ( value );
                    // Code 7.
                    if (!this.remote.transact ( 7, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                    return reply.readInt () != 0;
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }

            @Override
            public final void unregisterCallback(BluetoothDevice bluetoothDevice, EventCallbackStub eventCallbackStub) throws RemoteException {
                Parcel data = Parcel.obtain ();
                Parcel reply = Parcel.obtain ();
                try {
                    data.writeInterfaceToken ( "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService" );
                    if (bluetoothDevice != null) {
                        data.writeInt ( 1 );
                        bluetoothDevice.writeToParcel ( data, 0 );
                    } else {
                        data.writeInt ( 0 );
                    }
                    // Only the callback binder follows the device; there is no key here.
                    data.writeStrongBinder ( eventCallbackStub == null ? null : eventCallbackStub );
                    // Code 2. Like the other void calls, nothing is read after the exception
                    // check.
                    if (!this.remote.transact ( 2, data, reply, 0 )) {
                        int defaultCode = PeripheralConnectionStub.DEFAULT_CODE;
                    }
                    reply.readException ();
                } finally {
                    reply.recycle ();
                    data.recycle ();
                }
            }
        }
    }
}
