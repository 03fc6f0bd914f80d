/*
 * Manages Bluetooth LE GATT client connections, keyed by device address, and tracks each one in a
 * BleClientDevice record that holds the BluetoothGatt handle, its connection state and the flags
 * for discovery, subscription and retries. The public methods only start an operation and return
 * an int code at once, where 0 means the request was accepted. Results arrive later in the single
 * GattClientCallback instance, which updates the record and reports to BleWrapper. The expected
 * order is init, connectService, discoverService, subscribeCharacteristicChanged once discovery
 * has reported success, then writeAttribute. When the remote side signals a service change, writes
 * are held back, services are rediscovered, the notify subscription is written again and the held
 * data is then sent. A system property names the address and device type while a connection with
 * the local-cache flag is pending, and it is reset when discovery finishes or the device
 * disconnects.
 */
package com.wrapper.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.DeviceTypeV2;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Public entry points are guarded by the mIsInitiated flag and by the BLUETOOTH_CONNECT permission
 * check, and they return negative codes on failure. The per-device state lives in deviceList and
 * is shared between caller threads and the callback.
 */
public class BleGattClient {
    private static final String TAG = "lyra-BleGattClient";
    /**
     * System property written by setGattLocalCacheProp. It holds either "false" or the lowercased
     * address followed by a device-type suffix, and it is reset by clearGattLocalCacheProp on init
     * and deInit.
     */
    private static final String SUPPORT_GATT_LOCAL_CACHE_PROP =
            "persist.bluetooth.idmconnect.devicetype";
    /**
     * Upper bound used by exchangeMtuSize, which accepts MTU values from 1 to 517 inclusive.
     */
    private static final int MAX_MTU_SIZE = 517;
    /**
     * Retry budget for rediscovery after a missing service or a failed descriptor write.
     * onServicesDiscovered, onDescriptorWrite and findLyraServiceAndCallback spend it, and
     * onServiceChanged resets it to this value.
     */
    private static final int REMAINING_RETRIES = 2;

    /**
     * Per-address connection record. connectService creates a fresh one for every connection
     * attempt, so flags, cached data and the retry budget start over with each attempt. The outer
     * class reads and writes its fields only through the static helpers below.
     */
    public static class BleClientDevice {
        private BluetoothGatt mGatt;
        /**
         * Volatile because caller threads read it (getState, isConnectedWithService) while the
         * callback writes it. It holds a BluetoothProfile state: connectService sets CONNECTING
         * and onConnectionStateChange sets CONNECTED. The initial 0 equals STATE_DISCONNECTED.
         */
        private volatile int mGattClientConnectState = 0;
        /**
         * Filled by findLyraServiceAndCallback once the requested service is found.
         * isConnectedWithService needs it to be non-null before subscribeCharacteristicChanged may
         * proceed.
         */
        private BluetoothGattService mGattService;
        /**
         * Service UUID passed to discoverService. It is looked up after every discovery pass,
         * including passes that onServiceChanged or the retry paths trigger.
         */
        private UUID mDiscoverService;
        /**
         * True from onServiceChanged until the resubscription is confirmed in onDescriptorWrite.
         * While it is set, writeAttribute stores data in cacheData instead of sending it.
         */
        private boolean isServiceChanged = false;
        /**
         * Cleared before each discoverServices call and set by findLyraServiceAndCallback. The
         * service-changed branch of onDescriptorWrite waits for it.
         */
        private boolean isServiceDiscovered = false;
        /**
         * Reflects the last confirmed CCCD write for the notify characteristic. Its value decides
         * whether the service-changed path still has to report the subscription to the app.
         */
        private boolean isSubscribed = false;
        /**
         * Counts reconnects made after a status-62 disconnect. Only a value of 0 allows a
         * reconnect, and the value is copied onto the replacement record, so each connection gets
         * at most one automatic reconnect.
         */
        private int retryCount = 0;
        /**
         * Shared AtomicInteger; the helper hands out the same object, so callers change this
         * counter in place.
         */
        private AtomicInteger remainingRetries = new AtomicInteger(REMAINING_RETRIES);
        /**
         * Set when a failed descriptor write starts a rediscovery. When it is set and a notify
         * UUID is known, the next successful discovery pass writes the subscription again instead
         * of reporting discovery.
         */
        private boolean isWriteDescriptorFail = false;
        /**
         * Remembered by subscribeCharacteristicChanged so findLyraServiceAndCallback can replay
         * the same subscription after rediscovery.
         */
        private UUID notifyCharacteristicUuid;
        /**
         * Holds a single pending payload while a service change is handled. A later writeAttribute
         * call overwrites it, and onCharacteristicWrite clears it after any write completes.
         */
        private byte[] cacheData = null;
        /**
         * Used for the property suffix, for a reconnect after status 62, and to decide whether
         * onServicesDiscovered enables the Service Changed indication.
         */
        private int deviceType = 0;
        private boolean supportGattLocalCache = false;
        /**
         * Set just before findLyraServiceAndCallback disconnects because the service vanished. The
         * next connection-state report then carries -3014 in place of the stack status, and the
         * flag is cleared.
         */
        private boolean isDisconnectForServicesChanged = false;

        /**
         * Volatile read of the connection state; disconnectServer uses it to spot a connection
         * that is still CONNECTING.
         */
        public int getState() { return mGattClientConnectState;};
    }

    private static void setNotifyCharacteristicUuid(BleClientDevice bleClientDevice, UUID uuid) {
        bleClientDevice.notifyCharacteristicUuid = uuid;
    }

    private static void setSupportGattLocalCache(BleClientDevice bleClientDevice,
                                                 boolean enable) {
        bleClientDevice.supportGattLocalCache = enable;
    }



    private static boolean isServiceChanged(BleClientDevice bleClientDevice) {
        return bleClientDevice.isServiceChanged;
    }

    private static void setServiceChanged(BleClientDevice bleClientDevice, boolean isChange) {
        bleClientDevice.isServiceChanged = isChange;
    }

    private static boolean isServiceDiscovered(BleClientDevice bleClientDevice) {
        return bleClientDevice.isServiceDiscovered;
    }

    private static void setServiceDiscovered(BleClientDevice bleClientDevice, boolean isDiscover) {
        bleClientDevice.isServiceDiscovered = isDiscover;
    }

    private static boolean isSubscribed(BleClientDevice bleClientDevice) {
        return bleClientDevice.isSubscribed;
    }

    private static void setSubscribed(BleClientDevice bleClientDevice, boolean haveSubscribe) {
        bleClientDevice.isSubscribed= haveSubscribe;
    }

    private static UUID getNotifyCharacteristicUuid(BleClientDevice bleClientDevice) {
        return bleClientDevice.notifyCharacteristicUuid;
    }

    private static boolean isWriteDescriptorFail(BleClientDevice bleClientDevice) {
        return bleClientDevice.isWriteDescriptorFail;
    }

    private static void setWriteDescriptorFail(BleClientDevice bleClientDevice, boolean isFail) {
        bleClientDevice.isWriteDescriptorFail = isFail;
    }

    private static BluetoothGattService getGattService(BleClientDevice bleClientDevice) {
        return bleClientDevice.mGattService;
    }

    private static void setGattService(BleClientDevice bleClientDevice,
            BluetoothGattService service) { bleClientDevice.mGattService = service; }

    private static UUID getDiscoverService(BleClientDevice bleClientDevice) {
        return bleClientDevice.mDiscoverService;
    }

    private static void setDiscoverService(BleClientDevice bleClientDevice,
                                           UUID uuid) { bleClientDevice.mDiscoverService = uuid; }

    private static void setDeviceType(BleClientDevice bleClientDevice, int deviceType) {
        bleClientDevice.deviceType = deviceType;
    }

    /**
     * Returns the record's own counter, not a snapshot, so decrementAndGet and set on the result
     * change the budget the callbacks see.
     */
    private static AtomicInteger getRemainingRetries(BleClientDevice bleClientDevice) {
        return bleClientDevice.remainingRetries;
    }

    private static int getRetryCount(BleClientDevice bleClientDevice) {
        return bleClientDevice.retryCount;
    }

    private static void setRetryCount(BleClientDevice bleClientDevice, int count) {
        bleClientDevice.retryCount = count;
    }

    private static boolean isDisconnectForServicesChanged(BleClientDevice bleClientDevice) {
        return bleClientDevice.isDisconnectForServicesChanged;
    }

    private static void setDisconnectForServicesChanged(BleClientDevice bleClientDevice,
                                                        boolean isServicesChanged) {
        bleClientDevice.isDisconnectForServicesChanged = isServicesChanged;
    }

    private static byte[] getCacheData(BleClientDevice bleClientDevice) {
        return bleClientDevice.cacheData;
    }

    private static void setCacheData(BleClientDevice bleClientDevice, byte[] cacheData) {
        bleClientDevice.cacheData = cacheData;
    }

    private static BluetoothGatt getGatt(BleClientDevice bleClientDevice) {
        return bleClientDevice.mGatt;
    }

    private static void setGatt(BleClientDevice bleClientDevice, BluetoothGatt gatt) {
        bleClientDevice.mGatt = gatt;
    }

    private static int getGattClientConnectState(BleClientDevice bleClientDevice) {
        return bleClientDevice.mGattClientConnectState;
    }

    private static void setGattClientConnectState(BleClientDevice bleClientDevice, int state) {
        bleClientDevice.mGattClientConnectState = state;
    }

    private static int getDeviceType(BleClientDevice bleClientDevice) {
        return bleClientDevice.deviceType;
    }

    private static boolean isSupportGattLocalCache(BleClientDevice bleClientDevice) {
        return bleClientDevice.supportGattLocalCache;
    }

    /**
     * Gate checked by most public methods and by getBleClientDeviceByAddress. Because that lookup
     * returns null while this is false, callbacks that arrive before init or after deInit find no
     * record.
     */
    private boolean mIsInitiated;

    /**
     * Maps the address string, exactly as given, to its record. connectService adds entries. They
     * are removed on disconnect, on a failed reconnect and in deInit.
     */
    private final ConcurrentHashMap<String, BleClientDevice> deviceList = new ConcurrentHashMap<>();

    /**
     * Guards check-then-act sequences such as containsKey followed by remove, which the concurrent
     * map alone would not make atomic.
     */
    private final Object deviceListLock = new Object();

    /**
     * One callback object serves every connection; each callback method finds its record through
     * gatt.getDevice().getAddress().
     */
    private final GattClientCallback mGattClientCB;

    private Context mContext;

    /**
     * Keeps the application context for permission checks, adapter lookup and connectGatt. Throws
     * NullPointerException on a null context.
     */
    public BleGattClient(@NonNull Context context) {
        Objects.requireNonNull(context);
        mContext = context.getApplicationContext();
        mGattClientCB = new com.wrapper.ble.BleGattClient.GattClientCallback();
        mIsInitiated = false;
    }

    /**
     * Returns -3 if the client is already initiated, otherwise 0. The map is emptied without
     * closing any handles it held, and the property is reset to "false" first.
     */
    public int init() {
        if (mIsInitiated) {
            Log.w(TAG, "Advertiser already initiated!");
            return -3;
        }

        clearGattLocalCacheProp();

        /* clear all BleClientDevice at start time */
        deviceList.clear();
        mIsInitiated = true;
        return 0;
    }

    /**
     * The property is reset even when the client was never initiated, and in that case -2 is
     * returned. Otherwise every stored handle is closed and the map is emptied before the flag
     * drops.
     */
    public int deInit() {
        clearGattLocalCacheProp();

        if (!mIsInitiated) {
            Log.w(TAG, "Gatt client not initiated yet!");
            return -2;
        }
        clearBleClientDeviceList();
        mIsInitiated = false;
        return 0;
    }

    /**
     * Returns null when the client is not initiated or the address is unknown. Every callback
     * depends on this lookup, so none of them can act on a device after deInit.
     */
    public BleClientDevice getBleClientDeviceByAddress(@NonNull  String address) {
        BleClientDevice bleClientDevice = null;
        if (!mIsInitiated) {
            Log.e(TAG, "GattClient is not initiated!");
            return null;
        }

        synchronized (deviceListLock) {
            if (address != null) {
                bleClientDevice = deviceList.get(address);
            }
        }
        return bleClientDevice;
    }

    /**
     * Returns 0 once connectGatt has accepted the request (autoConnect false, LE transport); the
     * outcome arrives in onConnectionStateChange. Error codes: -4 for a missing permission, -6 for
     * no adapter, -3012 for no device, -3010 when no handle is returned.
     */
    public int connectService(@NonNull String address, int deviceType, boolean loCache) {
        Log.i(TAG, "connectService deviceType " + deviceType + " loCache " + loCache);
        Objects.requireNonNull(address);
        if (!BtUtils.checkBluetoothPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BluetoothAdapter bluetoothAdapter = BtUtils.getBleAdapter(mContext);
        if (bluetoothAdapter == null) {
            Log.e(TAG, "bluetoothAdapter is null");
            return -6;
        }

        BluetoothDevice connectDevice = bluetoothAdapter.getRemoteDevice(address);
        if (connectDevice == null) {
            Log.e(TAG, "connectDevice is null");
            return -3012;
        }

        BluetoothGatt gattClient = null;
        try {
            // Written before connectGatt so the property is in place when the connection starts.
            // With loCache false, this call clears the property instead, but only if it names this
            // address.
            setGattLocalCacheProp(address, deviceType, loCache);
            Log.d(TAG, "ble connect persist.bluetooth.idmconnect.devicetype=[" +
                    PropertyUtils.getSystemProperty(SUPPORT_GATT_LOCAL_CACHE_PROP) + "]");

            gattClient = connectDevice.connectGatt(mContext, false, mGattClientCB,
                    BluetoothDevice.TRANSPORT_LE);
        } catch (NullPointerException e) {
            Log.e(TAG, "connectService failed for " + e);
        }

        if (gattClient == null) {
            Log.e(TAG, "connect fail, gattClient is null");
            return -3010;
        }

        // The new record starts in CONNECTING with a full retry budget and retryCount 0.
        // onConnectionStateChange copies the retry count over when this call comes from the
        // status-62 reconnect.
        BleClientDevice bleClientDevice = new BleClientDevice();
        setGatt(bleClientDevice, gattClient);
        setGattClientConnectState(bleClientDevice, BluetoothProfile.STATE_CONNECTING);
        setDeviceType(bleClientDevice, deviceType);
        setSupportGattLocalCache(bleClientDevice, loCache);
        BleClientDevice oldDevice;
        synchronized (deviceListLock) {
            oldDevice = deviceList.put(address, bleClientDevice);
        }
        // Any previous record for this address is released only after the map points at the new
        // one. Close errors are logged and 0 is still returned.
        if ((oldDevice != null) && (getGatt(oldDevice) != null)) {
            try {
                getGatt(oldDevice).disconnect();
                getGatt(oldDevice).close();
            } catch (Exception e) {
                Log.e(TAG, "old gatt close exception:" + e);
            }
        }

        return 0;
    }

    /**
     * Resets the property for this address before any check, so it is cleared even when -4 or
     * -3001 is returned. disconnect() is asynchronous; for an established link, the DISCONNECTED
     * callback later removes the record and closes the handle.
     */
    public int disconnectServer(@NonNull String address) {
        Log.i(TAG, "disconnect");
        Objects.requireNonNull(address);
        setGattLocalCacheProp(address, 0, false);
        if (!BtUtils.checkBluetoothPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BluetoothGatt client = getValidGattClient(address);
        if (client == null) {
            Log.e(TAG, "client instance is null");
            return -3001;
        }
        client.disconnect();
        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
        if (bleClientDevice == null) {
            Log.e(TAG, "bleClientDevice is null");
        } else {
            // A link still in CONNECTING is closed at once and its record removed here, instead of
            // waiting for a DISCONNECTED callback.
            if (bleClientDevice.getState() == BluetoothProfile.STATE_CONNECTING) {
                try {
                    /* still connecting: close the client and drop it from the list */
                    Log.i(TAG, "state == BluetoothProfile.STATE_CONNECTING, client.close()");
                    client.close();
                    synchronized (deviceListLock) {
                        if (deviceList.containsKey(address)) {
                            deviceList.remove(address);
                        } else {
                            Log.e(TAG, "ERROR: gattOperationValid is false!");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "client gatt close exception:" + e);
                }
            }
        }

        return 0;
    }

    /**
     * Checks run in order: permission (-4), known handle (-3001), range (-3002), then requestMtu
     * (-3003 if refused). For example, 0 or 600 gives -3002 and 247 is sent. The agreed value
     * arrives in onMtuChanged.
     */
    public int exchangeMtuSize(@NonNull String address, int mtuSize) {
        Log.i(TAG, "exchangeMtuSize");
        Objects.requireNonNull(address);
        if (!BtUtils.checkBluetoothPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BluetoothGatt client = getValidGattClient(address);
        if (client == null) {
            Log.e(TAG, "exchangeMtuSize:gattClient is null");
            return -3001;
        }

        // Example: 517 passes, 518 is rejected.
        if (mtuSize <= 0 || mtuSize > MAX_MTU_SIZE) {
            Log.e(TAG, "exchangeMtuSize:mtuSize is out of range");
            return -3002;
        }

        boolean ret = client.requestMtu(mtuSize);
        if (!ret) {
            return -3003;
        }

        return 0;
    }

    /**
     * Returns 0 once the CCCD write is queued; onDescriptorWrite confirms it and reports to
     * BleWrapper. The device must be CONNECTED and have a service stored by
     * findLyraServiceAndCallback. Each call also asks for the 2M PHY for sending and receiving.
     */
    public int subscribeCharacteristicChanged(@NonNull String address,
                                              @NonNull String serviceUuid,
                                              @NonNull String characteristicUuid,
                                              boolean enabled) {
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristicUuid);
        if (!mIsInitiated) {
            Log.e(TAG, "Gatt client not initiated yet!");
            return -2;
        }
        if (!BtUtils.checkBluetoothPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
        if (bleClientDevice == null) {
            Log.e(TAG, "the device is not in deviceList");
            return -3001;
        }
        // Stored before the connection check, so a later rediscovery can replay this
        // characteristic even when this call returns an error. UUID.fromString throws
        // IllegalArgumentException for malformed text.
        setNotifyCharacteristicUuid(bleClientDevice, UUID.fromString(characteristicUuid));

        BluetoothGatt gattClient = getGatt(bleClientDevice);
        if (gattClient == null) {
            Log.e(TAG, "setNotification: gattClient is null");
            return -3000;
        }

        // Fails with -3013 until discovery has stored a service and the state is CONNECTED.
        if (!isConnectedWithService(address)) {
            Log.i(TAG,"setNotification:not Connect");
            return -3013;
        }

        // set preferred phy
        gattClient.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED);

        // Get gatt service
        BluetoothGattService gattService = gattClient.getService(UUID.fromString(serviceUuid));
        // The service is taken from the handle's current attribute table, not from the stored
        // mGattService.
        if (gattService == null) {
            Log.e(TAG, "writeAttribute:discoveryGattService is null");
            return -3008;
        }

        BluetoothGattCharacteristic gattNotifyChar =
                gattService.getCharacteristic(UUID.fromString(characteristicUuid));
        if (gattNotifyChar == null) {
            Log.e(TAG, "ERROR: gatt notify char was not found");
            return -3005;
        }

        // Enable character change notification on the client side
        boolean ret = gattClient.setCharacteristicNotification(gattNotifyChar, enabled);
        // setCharacteristicNotification only changes local routing of notifications; the remote
        // side is told by the CCCD write below.
        if (!ret) {
            Log.e(TAG, "ERROR: setCharNotification failed");
            return -3007;
        }

        // Without a CCCD the call fails with -3011 even though local notification routing was
        // already changed above.
        BluetoothGattDescriptor cccDescriptor =
                gattNotifyChar.getDescriptor(BtUtils.getCCCDescriptorUuid());
        if (cccDescriptor != null) {
            if (!isServiceChanged(bleClientDevice)) {
                // the subscription is confirmed in onDescriptorWrite
                setSubscribed(bleClientDevice, false);
            }

            // The value chosen here is read back in onDescriptorWrite to decide whether enabled is
            // reported as true or false.
            if (enabled) {
                cccDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                cccDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            // A refused write returns -3006. When the write is accepted, the result comes only
            // through onDescriptorWrite.
            ret = writeGattDescriptorSync(gattClient, cccDescriptor);
            if (! ret) {
                Log.e(TAG, "ERROR: writeGattDescriptor failed");
                return -3006;
            }
        } else {
            Log.e(TAG, "ERROR: BluetoothGattDescriptor null");
            return -3011;
        }

        return 0;
    }

    /**
     * Records the target service UUID and clears the discovered flag, then starts discovery; 0
     * means the request was accepted. The result reaches the app through onServicesDiscovered and
     * findLyraServiceAndCallback as BleWrapper.onServicesDiscovered.
     */
    public int discoverService(@NonNull String address,
                               @NonNull String serviceUuid) {
        Log.w(TAG, "DiscoverService");
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);
        if (!mIsInitiated) {
            Log.e(TAG, "Gatt client not initiated yet!");
            return -2;
        }
        if (!BtUtils.checkBluetoothPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT)) {
            return -4;
        }
        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
        if (bleClientDevice == null) {
            Log.e(TAG, "this device is not in deviceList");
            return -3001;
        }
        BluetoothGatt gattClient = getGatt(bleClientDevice);
        if (gattClient == null) {
            Log.e(TAG, "discoverService: gattClient is null");
            return -3001;
        }
        setDiscoverService(bleClientDevice, UUID.fromString(serviceUuid));
        setServiceDiscovered(bleClientDevice, false);
        boolean ret = gattClient.discoverServices();
        if (!ret) {
            Log.e(TAG, "discoverServices fail");
            return -3004;
        }

        return 0;
    }

    /**
     * Returns 0 when the write is queued or held back. The completion status arrives in
     * onCharacteristicWrite. There is no separate init check, but the lookup returns null when the
     * client is not initiated, which gives -3001.
     */
    @SuppressLint("MissingPermission")
    public int writeAttribute(@NonNull String address, @NonNull String serviceUuid,
                              @NonNull String characteristicUuid, byte[] data) {
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristicUuid);

        // Parsed before the device lookup, so malformed service text throws even for an unknown
        // address.
        UUID lyraServiceUUID = UUID.fromString(serviceUuid);
        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
        if (bleClientDevice == null) {
            Log.e(TAG, "connected device is null");
            return -3001;
        }
        // Get remote device gatt client
        BluetoothGatt gattClient = getGatt(bleClientDevice);
        if (gattClient == null) {
            Log.e(TAG, "writeAttribute: get gattClient fail in deviceList");
            return -3001;
        }

        // Re-discover Gatt DB, just cache data
        if (isServiceChanged(bleClientDevice)) {
            // Held data is sent later by sendCacheDataInServiceChanged once the resubscription
            // completes. Only the most recent payload survives because each call overwrites
            // cacheData.
            Log.d(TAG, "cache data in Service changed");
            setCacheData(bleClientDevice, data);
            return 0;
        }

        // Get gatt service
        BluetoothGattService gattService = gattClient.getService(lyraServiceUUID);
        if (gattService == null) {
            Log.e(TAG, "writeAttribute:discoveryGattService is null");
            return -3008;
        }

        BluetoothGattCharacteristic gattPrimaryChar =
                gattService.getCharacteristic(UUID.fromString(characteristicUuid));
        if (gattPrimaryChar == null) {
            Log.e(TAG, "writeAttribute:gattPrimaryChar is null");
            return -3009;
        }

        // The payload is stored on the shared characteristic object and then queued. A refusal
        // gives -3006, and service or characteristic lookups that fail give -3008 or -3009.
        gattPrimaryChar.setValue(data);

        boolean ret = gattClient.writeCharacteristic(gattPrimaryChar);
        if (!ret) {
            Log.e(TAG, "writeAttribute:writeCharacteristic fail");
            return -3006;
        }

        return 0;
    }
    /**
     * Each method maps the handle back to its record by address, updates the record's flags, and
     * forwards results to the static BleWrapper methods.
     */
    @SuppressLint("MissingPermission")
    public class GattClientCallback extends BluetoothGattCallback {
        /**
         * CONNECTED records the state, and a repeated CONNECTED for an already connected record is
         * dropped. DISCONNECTED either reconnects once after status 62 or removes and closes the
         * record. Every other outcome is reported to BleWrapper, with -3014 in place of the status
         * after a disconnect caused by a service change.
         */
        @Override
        @SuppressLint("MissingPermission")
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            Log.i(TAG, "Client ConnState, status=" + status + ", newState=" + newState);
            final String address = gatt.getDevice().getAddress();
            BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
            if (bleClientDevice == null) {
                Log.w(TAG, "client not connect to This device "
                        + BtUtils.toPrintableAddress(address));
                return;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connection State is Connected");
                // A second CONNECTED for a record already in that state returns early and is not
                // reported.
                if (bleClientDevice.getState() == newState) {
                    Log.w(TAG, "This device " + BtUtils.toPrintableAddress(address)
                            + " is in the connected device list");
                    return;
                }
                setGattClientConnectState(bleClientDevice, newState);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Connection State is Disconnected");

                // A disconnect with status 62 while retryCount is 0 is not reported to the app
                // unless the reconnect cannot be started.
                // The old GATT is closed and connectService opens a new connection with the same
                // device type and cache flag. That call replaces this entry with a new
                // BleClientDevice.
                if ((status == 62) && (getRetryCount(bleClientDevice) == 0)) {
                    /* retry once more for status 62 */
                    int retryCnt = getRetryCount(bleClientDevice);
                    // Trace: the first disconnect with status 62 raises retryCount from 0 to 1 and
                    // connectService builds a new record, which then also gets retryCount 1. A
                    // second status-62 disconnect on that record fails the zero test and takes the
                    // normal removal path.
                    retryCnt++;
                    setRetryCount(bleClientDevice, retryCnt);

                    try {
                        // Closed before reconnecting. connectService then calls disconnect and
                        // close on this same handle through the replaced record, and any exception
                        // there is only logged.
                        gatt.close();
                    } catch (Exception e) {
                        Log.e(TAG, "gatt close exception:" + e);
                    }

                    // Reuses the original device type and cache flag, so setGattLocalCacheProp
                    // writes the same property value again for the new attempt.
                    int ret = connectService(address,
                            getDeviceType(bleClientDevice),
                            isSupportGattLocalCache(bleClientDevice)) ;
                    if (ret != 0) {
                        Log.w(TAG, "Retry Connection for this device fail.");
                        setGattLocalCacheProp(address, getDeviceType(bleClientDevice), false);
                        synchronized (deviceListLock) {
                            // The two-argument remove deletes the entry only while it still maps
                            // to this record. Execution then falls through to report the
                            // disconnect with the original status.
                            deviceList.remove(address, bleClientDevice);
                        }
                    } else {
                        BleClientDevice retryDevice = getBleClientDeviceByAddress(address);
                        if (retryDevice != null) {
                            setRetryCount(retryDevice, retryCnt);
                        }
                        // A successful reconnect returns without a report, so the app does not see
                        // this disconnect.
                        return;
                    }
                } else {
                    // The property is reset for this address, and the record is removed under the
                    // lock before the handle is closed.
                    setGattLocalCacheProp(address,
                            getDeviceType(bleClientDevice),
                            false);
                    synchronized (deviceListLock) {
                        if (deviceList.containsKey(address)) {
                            deviceList.remove(address);
                        } else {
                            Log.e(TAG, "ERROR: gattOperationValid is false");
                        }
                    }
                    try {
                        gatt.close();
                    } catch (Exception e) {
                        Log.e(TAG, "gatt close exception:" + e);
                    }
                }
            } else {
                // States other than CONNECTED and DISCONNECTED are logged here and still reported
                // below with their stack status.
                Log.e(TAG, "Unknown connection state");
            }

            Log.d(TAG, "isDisconnectForServicesChanged " +
                    isDisconnectForServicesChanged(bleClientDevice));
            // The record may already be out of the map at this point, but the local reference
            // still carries the flag that findLyraServiceAndCallback set. It is cleared after one
            // use.
            if (isDisconnectForServicesChanged(bleClientDevice)) {
                setDisconnectForServicesChanged(bleClientDevice, false);
                BleWrapper.onClientConnectStateChange(address,
                        -3014,
                        newState);
                return;
            }

            // Lyra client notify connect state to app
            BleWrapper.onClientConnectStateChange(address,
                    status, newState);
        }

        /**
         * Callback invoked when the MTU for a given connection changes.
         *
         * <p>This callback is triggered in response to the
         * {@link BluetoothGatt#requestMtu} function, or in response to a connection
         * event.
         *
         * @param gatt this is the GATT client
         * @param mtu the new MTU size
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the MTU has been changed
         *               successfully
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
            // Forwards the MTU even when status reports a failure; the status itself is only
            // logged.
            Log.i(TAG, "Client update ATT MTU = "+ mtu + ", status=" + status);
            BleWrapper.onClientMtuExchanged(gatt.getDevice().getAddress(), mtu);
        }

        /**
         * Callback indicating a characteristic has been notified/indicated.
         *
         * @param gatt  this is the GATT client
         * @param characteristic the characteristic that was notified/indicated
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Only the characteristic whose UUID equals BtUtils.getLyraBleServiceCharNotifyUuid()
            // is forwarded, together with its service UUID and value. Any other notification is
            // hex-dumped to the verbose log.
            Log.i(TAG, "onCharacteristicChanged, UUID= "
                    + BtUtils.toPrintableUuid(characteristic.getUuid().toString()));
            if (characteristic.getUuid().equals(BtUtils.getLyraBleServiceCharNotifyUuid())) {
                final String address =  gatt.getDevice().getAddress();
                BleWrapper.onCharacteristicChanged(address,
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(),
                        characteristic.getValue());
            } else {
                Log.v(TAG, "Not Lyra Value="
                        + BluetoothDumpUtil.formatHexDump(characteristic.getValue(),
                        0, characteristic.getValue().length));
            }
        }

        /**
         * Callback reporting the result of a characteristic write operation.
         *
         * @param gatt GATT client
         * @param characteristic the characteristic that was written
         * @param status the result of the characteristic write operation
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // Runs for every completed characteristic write, whatever its status or UUID. It
            // clears held cacheData so the payload sent by sendCacheDataInServiceChanged is not
            // resent, then forwards the status.
            Log.i(TAG, "Write Gatt Char complete, status="+status
                    + "uuid=" + BtUtils.toPrintableUuid(characteristic.getUuid().toString()));

            String mac = gatt.getDevice().getAddress();
            // Not care this device is in the deviceList now or not.
            BleClientDevice bleClientDevice = getBleClientDeviceByAddress(mac);

            // clear cache Data after write
            if (bleClientDevice != null) {
                if (getCacheData(bleClientDevice) != null) {
                    setCacheData(bleClientDevice, null);
                }
            }

            BleWrapper.onCharacteristicWrite(mac, characteristic.getUuid().toString(), status);
        }

        /**
         * Callback indicating the connection parameters were updated.
         *
         * @param gatt GATT client
         * @param interval Connection interval used on this connection, 1.25ms unit.
         *                 Valid range is from 6 (7.5ms) to 3200 (4000ms).
         * @param latency Slave latency for the connection in number of connection events.
         *                Valid range is from 0 to 499
         * @param timeout Supervision timeout for this connection, in 10ms unit.
         *                Valid range is from 10 (0.1s) to 3200 (32s).
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the connection has been updated
         *               successfully
         * @hide
         */
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency,
                                        int timeout, int status) {
            // Declared without @Override because the base method is hidden. Worked units: interval
            // 24 logs 30.0ms and timeout 500 logs 5000ms.
            Log.i(TAG,"onConnectionUpdated Device=" +
                    BtUtils.toPrintableAddress(gatt.getDevice().getAddress()) +
                    " interval=" + interval + "(" +
                    interval * 1.25 + "ms) latency=" + latency +
                    "(evts) timeout=" + timeout + "(" + timeout * 10 + "ms) status=" + status);
        }

        /**
         * Callback indicating the result of a descriptor write operation.
         *
         * @param gatt The GATT client invoked {@link BluetoothGatt#writeDescriptor}
         * @param descriptor Descriptor that was writte to the associated remote device.
         * @param status The result of the write operation
         * {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         */

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            // A failed write with retry budget left starts a fresh discovery and reports nothing.
            // Anything else goes on only for a CCCD: on the Service Changed characteristic it
            // resumes the discovery flow, and on the characteristic of the
            // BtUtils.getLyraBleServiceUuid() service it settles the subscription.
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            Log.i(TAG, "onDescriptorWrite" + " service "
                    + characteristic.getService().getUuid().toString()
                    + " notify " + BtUtils.toPrintableUuid(characteristic.getUuid().toString())
                    + " descriptor "
                    + BtUtils.toPrintableUuid(descriptor.getUuid().toString())
                    + " status= " + status);
            String address = gatt.getDevice().getAddress();

            BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
            if (bleClientDevice == null) {
                return;
            }

            // With REMAINING_RETRIES at 2, the first and second failures each refresh and
            // rediscover (budget 2 to 1 to 0). A third failure skips this branch and is handled
            // below with its failing status.
            if ((status != BluetoothGatt.GATT_SUCCESS)
                    && (getRemainingRetries(bleClientDevice).get() > 0)) {
                Log.e(TAG, "write Descriptor error, clear and retry once");
                getRemainingRetries(bleClientDevice).decrementAndGet();
                setWriteDescriptorFail(bleClientDevice, true);
                refreshGattDB(gatt);
                setServiceDiscovered(bleClientDevice, false);
                gatt.discoverServices();
            } else {
                // A successful write to any descriptor other than a CCCD is only logged.
                UUID uuid = descriptor.getUuid();
                if (!uuid.equals(BtUtils.getCCCDescriptorUuid())) {
                    Log.e(TAG, "not CCCD uuid");
                } else {
                    // This CCCD was written by tryEnableServiceChangedIndicate. Passing
                    // needCallBack true lets a failed status mark the descriptor write as failed
                    // before retrying.
                    if (characteristic.getUuid().equals(BtUtils.getServiceChangedUuid())) {
                        findLyraServiceAndCallback(gatt, status, true);
                    } else {
                        // CCCD writes for characteristics of other services end here after the log
                        // line.
                        if (characteristic.getService().getUuid().equals(BtUtils.getLyraBleServiceUuid())) {
                            Log.i(TAG, "bleClientDevice.isServiceChanged "
                                    + isServiceChanged(bleClientDevice)
                                    + " bleClientDevice.isServiceDiscovered "
                                    + isServiceDiscovered(bleClientDevice)
                                    + " bleClientDevice.isSubscribed "
                                    + isSubscribed(bleClientDevice));

                            // During a service change, nothing happens until
                            // findLyraServiceAndCallback has marked discovery done. An earlier
                            // CCCD completion is ignored, and the replayed subscription produces
                            // the one that counts.
                            if (isServiceChanged(bleClientDevice)) {
                                // wait re-discover service success
                                if (isServiceDiscovered(bleClientDevice)) {
                                    if (!isSubscribed(bleClientDevice)) {
                                        // Only an enabling write reports back, and only if the
                                        // record was not already subscribed, so the app gets one
                                        // subscription report per service change.
                                        boolean enable =
                                                Arrays.equals(descriptor.getValue(),
                                                        BluetoothGattDescriptor.
                                                                ENABLE_NOTIFICATION_VALUE);
                                        if (enable) {
                                            setSubscribed(bleClientDevice,true);
                                             BleWrapper.onSubscribeCharacteristicChanged(
                                                     gatt.getDevice().getAddress(),
                                                     characteristic.getService().getUuid().toString(),
                                                     characteristic.getUuid().toString(),
                                                     enable, status);
                                        }
                                    }

                                    Log.i(TAG, "onDescriptorWrite in Service changed, not callback");

                                    /* cache data write for servicesChanged (subscribed complete) */
                                    setServiceChanged(bleClientDevice, false);
                                    // The flag is cleared first so the writeAttribute call inside
                                    // actually sends the held data instead of storing it again.
                                    sendCacheDataInServiceChanged(bleClientDevice);
                                }
                            } else {
                                // write CCCD in absent servicesChanged
                                // judge writeDescriptorFail
                                if (isWriteDescriptorFail(bleClientDevice)) {
                                    setWriteDescriptorFail(bleClientDevice, false);
                                }

                                // Read from the value set before the write, so a disable request
                                // reports enabled false even on success.
                                boolean enable =
                                        Arrays.equals(descriptor.getValue(),
                                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                if (enable) {
                                    setSubscribed(bleClientDevice, true);
                                } else {
                                    setSubscribed(bleClientDevice, false);
                                }

                                /*
                                 * For normal case
                                 * Call back app with BD address after SubscribeCharacteristicChanged.
                                 */
                                BleWrapper.onSubscribeCharacteristicChanged(
                                        gatt.getDevice().getAddress(),
                                        characteristic.getService().getUuid().toString(),
                                        characteristic.getUuid().toString(),
                                        enable, status);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Callback invoked when the list of remote services, characteristics
         * and descriptors for the remote device have been updated,
         * ie new services have been discovered.
         *
         * @param status {@link BluetoothGatt#GATT_SUCCESS} if the remote device
         *               has been explored successfully.
         */

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Decides whether the discovered table is usable. A missing service from
            // BtUtils.getLyraBleServiceUuid() triggers a refresh and a retry while budget remains.
            // Otherwise the property is reset, and for some device types the Service Changed
            // indication is enabled before the service lookup.
            final String address = gatt.getDevice().getAddress();
            Log.i(TAG, "onServiceDiscovered: status=" + status + " " +
                    BtUtils.toPrintableAddress(address));

            BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
            if (bleClientDevice == null) {
                Log.w(TAG, "client not connect to This device "
                        + BtUtils.toPrintableAddress(address));
                return;
            }

            // The status is not checked on this path. Trace: if the service is missing twice, the
            // budget goes 2 to 1 to 0, and the third result continues below whether or not the
            // service is present.
            if ((gatt.getService(BtUtils.getLyraBleServiceUuid()) == null)
                    && (getRemainingRetries(bleClientDevice).get() > 0)) {
                Log.e(TAG, "Generic Attribute Service not found, remainingRetries is "
                        + getRemainingRetries(bleClientDevice).get());
                getRemainingRetries(bleClientDevice).decrementAndGet();
                refreshGattDB(gatt);
                setServiceDiscovered(bleClientDevice, false);
                gatt.discoverServices();
            } else {
                Log.i(TAG, "Generic Attribute Service found");
                Log.i(TAG, "the deviceType of the connected device is "
                        + getDeviceType(bleClientDevice));

                // Discovery has finished for this address, so the property is reset if it still
                // names this address.
                setGattLocalCacheProp(address, getDeviceType(bleClientDevice), false);
                Log.d(TAG, "onServiceDiscovered"
                        + "persist.bluetooth.idmconnect.devicetype=[" +
                        PropertyUtils.getSystemProperty(SUPPORT_GATT_LOCAL_CACHE_PROP)
                        + "]");

                // Device type 4, or a type accepted by the DeviceTypeV2 check, first enables the
                // Service Changed indication. When that write is queued, the flow continues in
                // onDescriptorWrite; otherwise it falls through to the direct lookup.
                if ((getDeviceType(bleClientDevice) == 4 ||
                        DeviceTypeV2.isAppleDevice(getDeviceType(bleClientDevice)))
                        && (tryEnableServiceChangedIndicate(gatt, status))) {
                    return;
                }

                // without the Service Changed indication, look up the Lyra service directly
                findLyraServiceAndCallback(gatt, status, false);
            }
        }

        /**
         * Callback reporting the PHY used for a connection.
         *
         * @param gatt GATT client
         * @param txPhy the transmitter PHY in use.
         *               One of {@link BluetoothDevice#PHY_LE_1M_MASK},
         *               {@link BluetoothDevice#PHY_LE_2M_MASK},
         *               {@link BluetoothDevice#PHY_LE_CODED_MASK}.
         * @param rxPhy the receiver PHY in use.
         *               One of {@link BluetoothDevice#PHY_LE_1M_MASK},
         *               {@link BluetoothDevice#PHY_LE_2M_MASK},
         *               {@link BluetoothDevice#PHY_LE_CODED_MASK}.
         * @param status Status of the PHY update operation.
         *               {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         */
        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            // Only logs the PHY values; nothing in the record depends on them.
            Log.i(TAG, "onPhyRead txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        /**
         * Callback indicating PHY update is finished.
         *
         * @param gatt GATT client used to set the preferred PHY
         * @param txPhy the transmitter PHY in use.
         *             One of {@link BluetoothDevice#PHY_LE_1M_MASK},
         *             {@link BluetoothDevice#PHY_LE_2M_MASK},
         *             {@link BluetoothDevice#PHY_LE_CODED_MASK}.
         * @param rxPhy the receiver PHY in use.
         *             One of {@link BluetoothDevice#PHY_LE_1M_MASK},
         *             {@link BluetoothDevice#PHY_LE_2M_MASK},
         *             {@link BluetoothDevice#PHY_LE_CODED_MASK}.
         * @param status Status of the PHY update operation.
         *               {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         */
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status){
            // Reached after setPreferredPhy in subscribeCharacteristicChanged; the result is only
            // logged.
            Log.i(TAG, "onPhyUpdate txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        /**
         * Callback triggered when the remote device indicates that the service has changed.
         *
         * @param gatt GATT client
         */
        @Override
        public void onServiceChanged(BluetoothGatt gatt){
            // Starts the service-change flow: writes are held back, the retry budget is reset and
            // discovery runs again. The subscription is then replayed and the held data sent.
            Log.w(TAG, "OnServiceChanged.");

            String address = gatt.getDevice().getAddress();
            BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);

            // repeated report: ignore it and give back a retry
            if (isServiceChanged(bleClientDevice)) {
                // While a change is already being handled, a repeated report only raises the
                // budget by one, for example from 2 to 3.
                Log.w(TAG, "Re-onServiceChanged report, ignore it");
                getRemainingRetries(bleClientDevice).incrementAndGet();
                return;
            }

            // From here writeAttribute stores data instead of sending it, until onDescriptorWrite
            // confirms the new subscription.
            setServiceChanged(bleClientDevice, true);
            getRemainingRetries(bleClientDevice).set(REMAINING_RETRIES);
            try {
                if (!BtUtils.checkBluetoothPermission(mContext,
                        android.Manifest.permission.BLUETOOTH_CONNECT)) {
                    Log.w(TAG, "permission connect fail");
                    return;
                }

                // wait re-discover service and re-write CCCD before send cache-data
                setServiceDiscovered(bleClientDevice, false);
                // The result is handled by onServicesDiscovered, and findLyraServiceAndCallback
                // then sees isServiceChanged and resubscribes.
                gatt.discoverServices();
            } catch (Exception e) {
                Log.w(TAG, "DiscoverServices fail after service changed.");
            }
        }

    }
    /**
     * Returns true only when the indication CCCD write has been queued. It returns false for a
     * failed discovery status, a missing permission, a missing service, characteristic or
     * descriptor, or a refused write, and the caller then looks up the target service directly.
     */
    @SuppressLint("MissingPermission")
    private boolean tryEnableServiceChangedIndicate(BluetoothGatt gatt, int status) {
        Log.i(TAG, "tryEnableServiceChangedIndicate status=" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return false;
        }

        boolean ret = BtUtils.checkBluetoothPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT);
        if (!ret) {
            Log.e(TAG, "miss permission BLUETOOTH_CONNECT");
            return false;
        }
        Log.i(TAG, "check permission BLUETOOTH_CONNECT success");

        BluetoothGattService findService;
        findService = gatt.getService(BtUtils.getGenericAttributeUuid());
        if (findService != null) {
            Log.i(TAG, "Generic Attribute Service found");

            BluetoothGattCharacteristic findChar =
                    findService.getCharacteristic(BtUtils.getServiceChangedUuid());
            if (findChar != null) {
                Log.i(TAG, "Service Changed Characteristic found");

                BluetoothGattDescriptor descriptor =
                        findChar.getDescriptor(BtUtils.getCCCDescriptorUuid());
                if (descriptor != null) {
                    Log.i(TAG, "Service Changed Descriptor found");
                    // Indication, not notification, is requested for the Service Changed
                    // characteristic; the completion comes through onDescriptorWrite.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    ret = writeGattDescriptorSync(gatt, descriptor);
                    if (ret) {
                        Log.i(TAG, "serviceChanged writeGattDescriptor success");
                        return true;
                    } else {
                        Log.e(TAG, "ERROR: serviceChanged writeGattDescriptor failed");
                    }
                } else {
                    Log.i(TAG, "Service Changed Descriptor not found");
                }
            } else {
                Log.e(TAG, "Service Changed Characteristic not found");
            }
        } else {
            Log.e(TAG, "Generic Attribute Service not found");
        }

        return false;
    }

    /**
     * Reached from onServicesDiscovered with needCallBack false and from the Service Changed CCCD
     * completion with needCallBack true. On failure it retries or disconnects. On success it marks
     * discovery done and then either reports the result or resubscribes after a service change or
     * failed CCCD write.
     */
    private void findLyraServiceAndCallback(BluetoothGatt gatt, int status,
                                            boolean needCallBack) {
        Log.i(TAG, "findLyraServiceAndCallback status=" + status);
        if (gatt == null) {
            Log.e(TAG,"findLyraServiceAndCallback fail, gatt is null");
            return;
        }
        String address = gatt.getDevice().getAddress();
        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);

        // A failed status with a known record retries while budget remains, otherwise it
        // disconnects. A failed status with no record ends at the log in the final branch.
        if ((status != BluetoothGatt.GATT_SUCCESS) && (bleClientDevice != null)) {
            if (getRemainingRetries(bleClientDevice).get() > 0) {
                Log.e(TAG, "findLyraServiceAndCallback fail, clear and retry once "
                        + needCallBack);
                /* retry once */
                getRemainingRetries(bleClientDevice).decrementAndGet();

                // Marking the write as failed makes the next successful pass replay the stored
                // subscription instead of only reporting discovery.
                if (needCallBack) {
                    setWriteDescriptorFail(bleClientDevice, true);
                }

                // The hidden refresh is invoked before discoverServices is called again.
                refreshGattDB(gatt);
                try {
                    boolean ret = BtUtils.checkBluetoothPermission(mContext,
                            android.Manifest.permission.BLUETOOTH_CONNECT);
                    if (!ret) {
                        Log.w(TAG, "permission connect fail");
                        return;
                    }

                    setServiceDiscovered(bleClientDevice, false);
                    gatt.discoverServices();
                } catch (Exception e) {
                    Log.w(TAG, "DiscoverServices fail when findLyraServiceAndCallback fail.");
                }
            } else {
                Log.e(TAG, "disconnect server for findLyraServiceAndCallback fail "
                        + needCallBack);
                // With the budget spent, disconnectServer starts the disconnect, and the
                // DISCONNECTED callback later removes and closes the record. The -3014 flag is not
                // set here, so the app sees the real status.
                disconnectServer(address);
                setServiceChanged(bleClientDevice, false);
                setWriteDescriptorFail(bleClientDevice, false);
            }
        } else {
            if ((status == BluetoothGatt.GATT_SUCCESS) && (bleClientDevice != null)) {
                // Set before the service-changed branch of onDescriptorWrite runs, because that
                // branch acts only once this flag is true.
                setServiceDiscovered(bleClientDevice, true);

                BluetoothGattService discoveryService =
                        gatt.getService(getDiscoverService(bleClientDevice));

                Log.i(TAG, "isServiceChanged = " + isServiceChanged(bleClientDevice));

                // Resubscription is needed after a service change, or after a failed CCCD write
                // when a notify characteristic was already chosen.
                if (isServiceChanged(bleClientDevice) ||
                        (isWriteDescriptorFail(bleClientDevice)
                                && (getNotifyCharacteristicUuid(bleClientDevice) != null))) {
                    if (discoveryService == null) {
                        // The target service no longer exists after the change, so the flag is set
                        // before disconnecting and the app receives -3014 with the disconnect
                        // state.
                        setDisconnectForServicesChanged(bleClientDevice, true);
                        disconnectServer(address);
                        setServiceChanged(bleClientDevice, false);
                        setWriteDescriptorFail(bleClientDevice, false);
                    } else {
                        setGattService(bleClientDevice, discoveryService);
                        // mGattService is stored first so isConnectedWithService passes on a
                        // connected link. The replayed subscription always enables notifications,
                        // and its completion is handled in onDescriptorWrite.
                        subscribeCharacteristicChanged(address,
                                getDiscoverService(bleClientDevice).toString(),
                                getNotifyCharacteristicUuid(bleClientDevice).toString(),
                                true);
                    }
                } else {
                    // Without a pending resubscription, the app is told whether the requested
                    // service exists in the discovered table.
                    if (discoveryService != null) {
                        setGattService(bleClientDevice, discoveryService);
                        BleWrapper.onServicesDiscovered(address, true);
                    } else {
                        Log.e(TAG, "onServiceDiscovered: find service fail");
                        BleWrapper.onServicesDiscovered(address, false);
                    }
                }
            } else {
                Log.e(TAG, "this device is not in deviceList");
            }
        }
    }
    /**
     * Returns false when there is no record. It returns true when the record is CONNECTED and
     * findLyraServiceAndCallback has stored a service, and otherwise logs which of the two is
     * missing.
     */
    private boolean isConnectedWithService(@NonNull String address) {
        Objects.requireNonNull(address);

        if (!mIsInitiated) {
            Log.e(TAG, "Gatt client not initiated yet!");
            return true;
        }

        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
        if (bleClientDevice == null) {
            Log.e(TAG, "connectDevice is null");
            return false;
        }

        BluetoothGattService gattService = getGattService(bleClientDevice);

        if ((getGattClientConnectState(bleClientDevice) == BluetoothProfile.STATE_CONNECTED)
                && (gattService != null)) {
            return true;
        }

        if (getGattClientConnectState(bleClientDevice) != BluetoothProfile.STATE_CONNECTED) {
            Log.e(TAG, "isConnectedWithService, mGattClientConnectState="
                    + getGattClientConnectState(bleClientDevice));
        } else if (gattService == null) {
            Log.e(TAG, "isConnectedWithService, service is null");
        }

        return false;
    }

    /**
     * Looks up the no-argument refresh method by reflection and logs its Boolean result, with null
     * logged as false. Reflection errors are printed and ignored, and the caller starts discovery
     * anyway.
     */
    private void refreshGattDB(BluetoothGatt gatt) {
        Log.i(TAG, "refreshGattDB");
        // BluetoothGatt.refresh() is hidden, so it is called by reflection
        try {
            Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            Boolean ret = (Boolean) localMethod.invoke(gatt, new Object[0]);
            Log.d(TAG, "refreshGattDB ret is " + (ret == null ? "false" : ret));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the client is not initiated or the address is unknown. A record that
     * exists but has no handle also yields null.
     */
    private BluetoothGatt getValidGattClient(@NonNull String address) {
        Log.i(TAG, "getValidGattClient");
        if (!mIsInitiated) {
            Log.w(TAG, "Gatt client not initiated yet!");
            return null;
        }
        BluetoothGatt gattClient = null;
        BleClientDevice bleClientDevice = getBleClientDeviceByAddress(address);
        if (bleClientDevice == null) {
            Log.e(TAG, "connectDevice is null");
            return null;
        }
        gattClient = getGatt(bleClientDevice);

        return gattClient;
    }

    /**
     * Called only after isServiceChanged has been cleared, which makes writeAttribute send rather
     * than store the data. cacheData itself stays set until onCharacteristicWrite clears it.
     */
    private void sendCacheDataInServiceChanged(BleClientDevice bleClientDevice) {
        BluetoothGatt gatt = getGatt(bleClientDevice);
        String address = gatt.getDevice().getAddress();

        // Nothing was held back during the change, so there is nothing to send.
        if (getCacheData(bleClientDevice) == null || getCacheData(bleClientDevice).length == 0) {
            return;
        }
        Log.i(TAG,"sendCacheDataInServiceChanged send cache data len "
                + getCacheData(bleClientDevice).length);

        int ret = writeAttribute(address,
                BtUtils.getLyraBleServiceUuid().toString(),
                BtUtils.getLyraBleServiceCharWriteUuid().toString(),
                getCacheData(bleClientDevice));
        // A failure to queue the write is reported through the write callback, with the negative
        // error code in place of a GATT status.
        if (ret != 0) {
            BleWrapper.onCharacteristicWrite(address,
                    BtUtils.getLyraBleServiceCharWriteUuid().toString(), ret);
        }
    }

    /**
     * With enable true and a nonzero type, it writes the lowercased address plus a suffix, for
     * example type 3 gives the address followed by "+tv". Otherwise it resets the property to
     * "false" only when the stored value belongs to this address, so another device's entry is
     * left alone.
     */
    private void setGattLocalCacheProp(@NonNull String address, int deviceType, boolean enable) {
        if (address == null) {
            return;
        }
        // A device type of 0 or enable false always takes the reset branch.
        if (enable && deviceType != 0) {
            String addr = address.toLowerCase();
            String suffix;
            // Types 6 and 7 share a suffix; any type not listed gets "+unknown".
            switch (deviceType) {
                case 1:
                    suffix = "+phone";
                    break;
                case 3:
                    suffix = "+tv";
                    break;
                case 2:
                    suffix = "+pad";
                    break;
                case 4:
                    suffix = "+pc";
                    break;
                case 6:
                    suffix = "+vela";
                    break;
                case 7:
                    suffix = "+vela";
                    break;
                case 5:
                    suffix = "+sound";
                    break;
                case 9:
                    suffix = "router";
                    break;
                case 10:
                    suffix = "camera";
                    break;
                default:
                    suffix = "+unknown";
                    break;
            }
            PropertyUtils.setSystemProperty(SUPPORT_GATT_LOCAL_CACHE_PROP, addr + suffix);
        } else {
            // An unset property reads as "false", which leaves nothing to reset.
            String propVal = PropertyUtils.getSystemProperty(
                    SUPPORT_GATT_LOCAL_CACHE_PROP, "false");
            if (propVal != null && !propVal.equals("false")) {
                // Trace: a value of address plus "+tv" splits into the address and "tv", and the
                // first part is compared ignoring case. Types 9 and 10 write no '+', so the value
                // stays one piece, and the prefix check tests whether it starts with the given
                // address.
                String[] vals = propVal.split("\\+");
                if (vals.length > 0) {
                    String addr = vals[0];
                    if (addr.equalsIgnoreCase(address) || ((vals.length == 1)
                            && addr.regionMatches(true, 0, address, 0, address.length()))) {
                        PropertyUtils.setSystemProperty(SUPPORT_GATT_LOCAL_CACHE_PROP,
                                "false");
                    }
                }
            }
        }
    }

    /**
     * Unconditional reset used by init and deInit, whatever device the property names.
     */
    private void clearGattLocalCacheProp() {
        PropertyUtils.setSystemProperty(SUPPORT_GATT_LOCAL_CACHE_PROP, "false");
    }

    /**
     * Closes each stored handle without a prior disconnect, then empties the map, all under the
     * lock so no connectService insert interleaves.
     */
    @SuppressLint("MissingPermission")
    private void clearBleClientDeviceList() {
        synchronized (deviceListLock) {
            Iterator<Map.Entry<String, BleClientDevice> > it =  deviceList.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, BleClientDevice> item = it.next();
                BleClientDevice bleClientDevice = item.getValue();
                if (bleClientDevice != null) {
                    BluetoothGatt gatt = getGatt(bleClientDevice);
                    if (gatt != null) {
                        gatt.close();
                    }
                }
            }
            deviceList.clear();
        }
    }

    /**
     * Synchronized on this client, so only the start of descriptor writes is serialized;
     * writeDescriptor returns once the write is queued or refused. The outcome of an accepted
     * write arrives in onDescriptorWrite.
     */
    @SuppressLint("MissingPermission")
    private synchronized boolean writeGattDescriptorSync(@NonNull BluetoothGatt gatt,
                                                         @NonNull BluetoothGattDescriptor cccDescriptor ) {
        Objects.requireNonNull(gatt);
        Objects.requireNonNull(cccDescriptor);

        return gatt.writeDescriptor(cccDescriptor );
    }
}
