/*
 * Manages outgoing classic Bluetooth RFCOMM connections, each identified by a small integer
 * handle. init must succeed before connect, because connect uses the adapter that init stores.
 * connect creates an insecure socket to the given address and UUID, connects it, and stores it
 * with its device in a concurrent map under the lowest free handle from 0 to 5. read, write,
 * disconnect and the address lookups all resolve that handle through the map. Before each connect
 * the system property persist.bluetooth.device.type is set from the target address and device
 * type, and both init and deInit reset it to "false"; every failure is returned as a negative
 * integer code instead of an exception.
 */
package com.wrapper.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.netbus.utils.LogUtil;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RfcommClientManager {
    private static final String TAG = "RfcommClientManager";
    /**
     * System property key shared by setLocalSdpProp, clearLocalSdpProp and the log line in
     * connect; "false" is the cleared value.
     */
    private static final String SUPPORT_LOCAL_SDP_PROP = "persist.bluetooth.device.type";
    private Context mContext;
    private boolean mIsInitiated = false;
    private BluetoothAdapter mBluetoothAdapter;
    private static volatile BluetoothManager mBluetoothManager;
    /**
     * Handle-to-connection map; its keys are always in 0..MAX_RFCOMM_CONNECTION_COUNT-1 because
     * getValidHandle is the only source of new keys.
     */
    private ConcurrentHashMap<Integer, ConnectionObject> mConnectionObjectList = new ConcurrentHashMap();
    /**
     * Caps both the number of live entries and the range of handles that getValidHandle hands out.
     */
    private int MAX_RFCOMM_CONNECTION_COUNT = 6;
    /**
     * Read once in the constructor, so the restricted write path in write(handle, buffer,
     * class_type) is possible only if the device supported restriction at construction; whether
     * restriction is active is still checked on every call.
     */
    private final boolean isSupportBluetoothRestrict;

    /**
     * Holds one connected socket with its remote device, plus the device type and local-SDP flag
     * that connect was called with.
     */
    public class ConnectionObject {
        @NonNull
        private final BluetoothSocket mSocket;
        @NonNull
        private final BluetoothDevice mDevice;
        private int deviceType;
        private boolean supportLocalSdp;

        public BluetoothDevice getDevice() {
            return this.mDevice;
        }

        public BluetoothSocket getSocket() {
            return this.mSocket;
        }

        /**
         * Private, so only this manager builds entries; connect overwrites the two defaults set
         * here right after construction.
         */
        private ConnectionObject(@NonNull BluetoothSocket socket, @NonNull BluetoothDevice device) {
            this.deviceType = DeviceType.NONE.getType();
            this.supportLocalSdp = false;
            Objects.requireNonNull(socket);
            Objects.requireNonNull(device);
            this.mSocket = socket;
            this.mDevice = device;
        }
    }

    public RfcommClientManager(@NonNull Context context) {
        Objects.requireNonNull(context);
        this.mContext = context;
        isSupportBluetoothRestrict = BtUtils.isSupportBluetoothRestrict(context);
    }

    /**
     * Returns the lowest unused handle, or -1 when the map is full. Example: with handles 0, 1 and
     * 3 in use, the loop returns 2, so a handle freed by disconnect is reused first.
     */
    private int getValidHandle() {
        if (this.mConnectionObjectList.size() >= MAX_RFCOMM_CONNECTION_COUNT) {
            return -1;
        }
        for (int i = 0; i < MAX_RFCOMM_CONNECTION_COUNT; i++) {
            if (!this.mConnectionObjectList.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    // Publishes "<deviceId>+<type>" in the SDP property, or clears it if it belongs to this device.
    private void setLocalSdpProp(@NonNull String deviceId, int deviceType, boolean supportLocalSdp) {
        String value;
        if (deviceId == null) {
            return;
        }
        // Clearing path: the property is reset only if the text before its first "+" equals this
        // address, ignoring case, so another device's entry is left alone. Example: the property
        // "aa:bb:cc:dd:ee:ff+phone" with deviceId "AA:BB:CC:DD:EE:FF" splits into two parts, the
        // first part matches, and the property becomes "false".
        if (!supportLocalSdp || deviceType == DeviceType.NONE.getType()) {
            String old = PropertyUtils.getSystemProperty(SUPPORT_LOCAL_SDP_PROP, "false");
            if (old != null && !old.equals("false")) {
                String[] strings = old.split("\\+");
                if (strings.length > 1 && strings[0].equalsIgnoreCase(deviceId)) {
                    PropertyUtils.setSystemProperty(SUPPORT_LOCAL_SDP_PROP, "false");
                    return;
                }
                return;
            }
            return;
        }
        // The address is stored in lower case; the clearing path above compares it ignoring case,
        // so an address in either case still matches.
        String deviceIdLower = deviceId.toLowerCase();
        // Maps the integer type to its enum constant, then picks the suffix appended after "+".
        DeviceType deviceTypeOfHiCar = DeviceType.valueOf(deviceType);
        switch (deviceTypeOfHiCar) {
            case PHONE:
                value = deviceIdLower + "+phone";
                break;
            case PAD:
                value = deviceIdLower + "+pad";
                break;
            case TV:
                value = deviceIdLower + "+tv";
                break;
            case PC:
                value = deviceIdLower + "+pc";
                break;
            case SOUND:
                value = deviceIdLower + "+sound";
                break;
            // Both of these types publish the same "+vela" suffix.
            case VELA_WEAR:
            case VELA_SOUND:
                value = deviceIdLower + "+vela";
                break;
            default:
                value = deviceIdLower + "+unknown";
                break;
        }
        PropertyUtils.setSystemProperty(SUPPORT_LOCAL_SDP_PROP, value);
    }

    private void clearLocalSdpProp() {
        PropertyUtils.setSystemProperty(SUPPORT_LOCAL_SDP_PROP, "false");
    }

    /**
     * Returns a handle of 0 or more on success, or -7 for a null or malformed address or UUID, -11
     * when all handles are taken, -4 without BLUETOOTH_CONNECT, -9 when the socket cannot be
     * created and -10 when connecting fails. It is synchronized, so two connects cannot both
     * choose the same free handle before either stores its entry.
     */
    public synchronized int connect(String bluetoothAddress, String uuidString, int deviceType, boolean supportLocalSdp) {
        BluetoothSocket socket;
        LogUtil.i("RfcommClientManager", "connect deviceType " + deviceType + " loCache " + supportLocalSdp);
        if (bluetoothAddress != null && uuidString != null) {
            // The handle is chosen before connecting but stored only after success, so a failed
            // attempt leaves it free.
            int handle = getValidHandle();
            if (handle < 0) {
                LogUtil.e("RfcommClientManager", "the size of current connected devices is " + this.mConnectionObjectList.size());
                return -11;
            }
            LogUtil.i("RfcommClientManager", "start connect rfcomm " + handle);
            BluetoothDevice device = null;
            UUID uuid = null;
            try {
                // Both getRemoteDevice and UUID.fromString throw IllegalArgumentException for
                // malformed input, which is mapped to -7.
                device = this.mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
                uuid = UUID.fromString(uuidString);
            } catch (IllegalArgumentException e) {
                LogUtil.w("RfcommClientManager", "parameter is invalid(Exception: " + e + "), bluetoothAddress is " + BtUtils.toPrintableAddress(bluetoothAddress) + "uuidString is " + BtUtils.toPrintableUuid(uuidString));
                return -7;
            }
            // A result of 0 is PackageManager.PERMISSION_GRANTED.
            if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.BLUETOOTH_CONNECT") != 0) {
                LogUtil.i("RfcommClientManager", "check self permission fail");
                return -4;
            }
            // The property is written before the socket is created and connected, and it is not
            // rolled back if either of those steps fails.
            setLocalSdpProp(bluetoothAddress, deviceType, supportLocalSdp);
            try {
                LogUtil.d("RfcommClientManager", "rfcomm connect persist.bluetooth.device.type=[" + PropertyUtils.getSystemProperty(SUPPORT_LOCAL_SDP_PROP) + "]");
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            } catch (IOException e2) {
                LogUtil.e("RfcommClientManager", "Bluetooth not available, or insufficient permissions. Is bluetooth enabled " + this.mBluetoothAdapter.isEnabled() + " Exception: " + e2);
                return -9;
            }
            if (socket == null) {
                LogUtil.e("RfcommClientManager", "the created socket is null");
                return -9;
            }
            try {
                // Blocks until the link is up or fails; on failure the socket is closed and -10 is
                // returned even if closing also throws.
                socket.connect();
            } catch (Exception e3) {
                LogUtil.e("RfcommClientManager", "bluetooth socket connect fail : " + socket + " exception: " + e3);
                try {
                    socket.close();
                    return -10;
                } catch (Exception e4) {
                    LogUtil.e("RfcommClientManager", "bluetooth socket close fail Exception: " + e4);
                    return -10;
                }
            }
            LogUtil.i("RfcommClientManager", "connect rfcomm success");
            ConnectionObject connectionObject = new ConnectionObject(socket, device);
            connectionObject.deviceType = deviceType;
            connectionObject.supportLocalSdp = supportLocalSdp;
            // The connection becomes visible to read, write and the lookups only at this point.
            this.mConnectionObjectList.put(Integer.valueOf(handle), connectionObject);
            return handle;
        }
        LogUtil.w("RfcommClientManager", "connect parameter is invalid ");
        return -7;
    }

    /**
     * Closes the socket and removes the handle, returning 0 even if close throws; returns -7 for a
     * negative handle and -12 when no entry exists.
     */
    public int disconnect(int handle) {
        if (handle < 0) {
            LogUtil.w("RfcommClientManager", "parameter is invalid, handle is " + handle);
            return -7;
        }
        LogUtil.i("RfcommClientManager", "disconnect rfcomm " + handle);
        ConnectionObject connectionObject = this.mConnectionObjectList.get(Integer.valueOf(handle));
        if (connectionObject != null) {
            try {
                connectionObject.getSocket().close();
            } catch (IOException e) {
                LogUtil.e("RfcommClientManager", "bluetooth socket close fail Exception: " + e);
                e.printStackTrace();
            }
            this.mConnectionObjectList.remove(Integer.valueOf(handle));
            return 0;
        }
        LogUtil.w("RfcommClientManager", "handle is invalid or disconnected " + handle);
        return -12;
    }

    /**
     * The property is cleared even when the manager was never initiated. The map is emptied and
     * the adapter reference dropped, and -2 is returned if init had not succeeded.
     */
    public int deInit() {
        LogUtil.i("RfcommClientManager", "deInit enter, mIsInitiated=" + this.mIsInitiated);
        clearLocalSdpProp();
        if (this.mIsInitiated) {
            this.mBluetoothAdapter = null;
            this.mConnectionObjectList.clear();
            this.mIsInitiated = false;
            return 0;
        }
        return -2;
    }

    /**
     * Returns the address reported by the socket's remote device, or null for a negative or
     * unknown handle.
     */
    public String getAddressByHandle(int handle) {
        if (handle < 0) {
            LogUtil.w("RfcommClientManager", "parameter is invalid ");
            return null;
        }
        ConnectionObject connectionObject = this.mConnectionObjectList.get(Integer.valueOf(handle));
        if (connectionObject != null) {
            return connectionObject.getSocket().getRemoteDevice().getAddress();
        }
        LogUtil.w("RfcommClientManager", "handle is invalid or disconnected " + handle);
        return null;
    }

    /**
     * checkBluetoothAddress accepts only upper-case, colon-separated addresses, and the match
     * below uses exact equals, so the address must have the same case as the device reports.
     * Returns the first matching handle, or -16 when the address is malformed or not connected.
     */
    public int getHandleByAddress(String bluetoothAddress) {
        if (!BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
            LogUtil.w("RfcommClientManager", "address is invalid ");
            return -16;
        }
        for (Map.Entry<Integer, ConnectionObject> entry : this.mConnectionObjectList.entrySet()) {
            if (entry != null && entry.getValue() != null && bluetoothAddress.equals(entry.getValue().getSocket().getRemoteDevice().getAddress())) {
                return entry.getKey().intValue();
            }
        }
        return -16;
    }

    /**
     * Returns -3 if already initiated and -5 if no adapter is found; mIsInitiated stays false
     * after -5, so init can be called again.
     */
    public int init() {
        LogUtil.i("RfcommClientManager", "init enter, mIsInitiated=" + this.mIsInitiated);
        if (this.mIsInitiated) {
            return -3;
        }
        // The property is reset before the adapter lookup, so it is cleared even when init then
        // fails.
        clearLocalSdpProp();
        this.mBluetoothAdapter = BtUtils.getClassicBluetoothAdapter(this.mContext);
        if (this.mBluetoothAdapter == null) {
            LogUtil.e("RfcommClientManager", "init enter, mBluetoothAdapter null");
            return -5;
        }
        this.mConnectionObjectList.clear();
        this.mIsInitiated = true;
        return 0;
    }

    /**
     * Blocks until data arrives and returns the byte count from InputStream.read, which is -1 at
     * end of stream; returns -7 for bad arguments, including an empty buffer, -12 for an unknown
     * handle and -15 on an I/O error.
     */
    public int read(int handle, byte[] buffer) {
        if (handle < 0 || buffer == null || buffer.length == 0) {
            LogUtil.w("RfcommClientManager", "parameter is invalid ");
            return -7;
        }
        ConnectionObject connectionObject = this.mConnectionObjectList.get(Integer.valueOf(handle));
        if (connectionObject != null) {
            try {
                int ret = connectionObject.getSocket().getInputStream().read(buffer);
                LogUtil.i("RfcommClientManager", "input stream read size is " + ret);
                return ret;
            } catch (IOException e) {
                LogUtil.e("RfcommClientManager", "input stream read error Exception: " + e);
                e.printStackTrace();
                return -15;
            }
        }
        LogUtil.w("RfcommClientManager", "handle is invalid or disconnected " + handle);
        return -12;
    }

    /**
     * Writes the whole buffer and returns 0, -7 for bad arguments, -12 for an unknown handle or
     * -15 on an I/O error.
     */
    public int write(int handle, byte[] buffer) {
        if (handle < 0 || buffer == null || buffer.length == 0) {
            LogUtil.w("RfcommClientManager", "parameter is invalid");
            return -7;
        }
        ConnectionObject connectionObject = this.mConnectionObjectList.get(Integer.valueOf(handle));
        if (connectionObject != null) {
            try {
                LogUtil.i("RfcommClientManager", "client write size is " + buffer.length);
                connectionObject.getSocket().getOutputStream().write(buffer);
                return 0;
            } catch (IOException e) {
                LogUtil.e("RfcommClientManager", "output stream write error Exception: " + e);
                e.printStackTrace();
                return -15;
            }
        }
        LogUtil.w("RfcommClientManager", "handle is invalid or disconnected " + handle);
        return -12;
    }

    /**
     * Without active restriction this behaves like the two-argument write. With restriction, it
     * calls a four-argument write on the socket by reflection, passing offset 0, the buffer length
     * and class_type.
     */
    public int write(int handle, byte[] buffer, int class_type) {
        if (handle < 0 || buffer == null || buffer.length == 0) {
            LogUtil.w("RfcommClientManager", "parameter is invalid");
            return -7;
        }
        ConnectionObject connectionObject = this.mConnectionObjectList.get(Integer.valueOf(handle));
        if (connectionObject != null) {
            try {
                // Evaluated on every call, so a change in restriction state takes effect on the
                // next write.
                boolean restrict = this.isSupportBluetoothRestrict && BtUtils.isBluetoothRestrictState(this.mContext);
                if (!restrict) {
                    OutputStream outputStream = connectionObject.getSocket().getOutputStream();
                    if (outputStream != null) {
                        outputStream.write(buffer);
                        LogUtil.i("RfcommClientManager", "no restrict client write end size is " + buffer.length);
                    }
                    return 0;
                }
                try {
                    // The reflected call's result is mapped as follows: -2 gives -17, -1 gives -7,
                    // any other negative value gives -18, and zero or more gives 0.
                    int ret = ((Integer) ReflectUtil.callObjectMethod(connectionObject.getSocket(), "write", new Class[]{byte[].class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, buffer, 0, Integer.valueOf(buffer.length), Integer.valueOf(class_type))).intValue();
                    LogUtil.i("RfcommClientManager", "restrict client write end size is " + ret + " class_type " + class_type);
                    if (ret == -2) {
                        LogUtil.e("RfcommClientManager", "The write operation is filtered by BSP");
                        return -17;
                    }
                    if (ret == -1) {
                        LogUtil.e("RfcommClientManager", "The write param is invalid");
                        return -7;
                    }
                    if (ret < 0) {
                        LogUtil.e("RfcommClientManager", "The write operation failed");
                        return -18;
                    }
                    return 0;
                } catch (Exception e) {
                    LogUtil.e("RfcommClientManager", "No write method in BluetoothSocket. Exception: " + e);
                    return -18;
                }
            } catch (IOException e2) {
                LogUtil.e("RfcommClientManager", "output stream write error Exception: " + e2);
                e2.printStackTrace();
                return -15;
            }
        }
        LogUtil.w("RfcommClientManager", "handle is invalid or disconnected " + handle);
        return -12;
    }
}
