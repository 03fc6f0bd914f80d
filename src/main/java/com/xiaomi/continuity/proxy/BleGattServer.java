/*
 * Runs an Android BLE GATT server with one primary service of two write-and-notify
 * characteristics. It rebuilds framed client writes into whole messages and sends framed messages
 * back as a series of notifications. init posts service setup to a dedicated handler thread, and
 * deInit removes the service and closes the server. A per-device ConnectedDeviceInfo map is filled
 * on connect and emptied on disconnect by GattServerCallback. That map holds the MTU, the partly
 * received message and the notification handshake flags, which the work thread and the Bluetooth
 * callback thread share. Each message starts with a 3-byte header, 0xFF then a 16-bit big-endian
 * length, and results reach the registered BleGattServerCallback.
 */
package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.wearable.wear.api.DataParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.Logger2;

/**
 * BleGattServer class is for functionalities of GATT server
 */
public class BleGattServer {
    private static final String TAG = "BleGattServer";

    private static final long DISCONNECT_GATT_SERVER_TIMEOUT = 3000L;
    /**
     * Milliseconds that sendGattNotificationAsync waits for onNotificationSent for each chunk,
     * measured against SystemClock.elapsedRealtime.
     */
    private static final long GATT_NOTIFICATION_TIMEOUT = 3000L;

    /**
     * Limit on the processed payload before framing; 65023 is 0xFDFF, so the high length byte is
     * at most 0xFD and stays below the 0xFE value that checkIfPacketStart rejects.
     */
    private final int GATT_CHAR_SEND_PAYLOAD_MAX_LENGTH = 65023;

    private final boolean DBG = true;

    /**
     * Frame header layout: byte 0 is the start marker, bytes 1 and 2 are the payload length, high
     * byte first; only the first chunk of a message carries it.
     */
    private final int GATT_CHAR_WRITE_HEADER_LENGTH = 3;
    private final byte GATT_CHAR_WRITE_HEADER_START_BYTE = (byte) 0xFF;
    /**
     * A high length byte at or above this value makes checkIfPacketStart treat the chunk as
     * continuation data rather than a message start.
     */
    private final byte GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE = (byte) 0xFE;

    public static final int MI_CONNECT_PRIMARY_UUID_VALUE = 0x07;
    public static final int MI_CONNECT_NOTIFY_UUID_VALUE = 0x09;
    /**
     * Characteristic UUIDs; mAttrCharPair is keyed by UUID.toString(), which is lowercase, so
     * attrUUID passed to notifyAttributeAsync must use that exact lowercase form to match.
     */
    public static final UUID APP_ATTRIBUTE_ID_PRIMARY_UUID =
          UUID.fromString("00000007-09da-4bed-9652-f507366fcfc5");
    public static final UUID APP_ATTRIBUTE_ID_NOTIFY_UUID =
          UUID.fromString("00000009-09da-4bed-9652-f507366fcfc5");
    /**
     * Used to obtain the BluetoothManager and as the context for openGattServer.
     */
    Context mContext;

    private final boolean mConfigBoolServerNoAutoConn = false;

    /**
     * Guarded by the synchronized init/deInit and re-checked inside the posted setup runnable, so
     * a deInit that runs before the runnable stops the server from being opened.
     */
    private boolean mIsInitiated = false;

    /**
     * Neither volatile nor locked; each use is preceded by a null check, and it is called from
     * both the work thread and the Bluetooth callback thread.
     */
    private BleGattServerCallback mServerCallback;

    private final BluetoothManager mBluetoothManager;
    /**
     * A single callback instance serves every server opened by addPrimaryService, so its handlers
     * always read the current mGattServer field.
     */
    private final GattServerCallback mGattServerCallback = new GattServerCallback();
    /**
     * Volatile because addPrimaryService writes it on the work thread while the callbacks and
     * disconnectClient read it on other threads.
     */
    private volatile BluetoothGattServer mGattServer;
    private boolean mIsGattServiceActive;

    /**
     * A key's presence means the device is connected to this server; sendGattNotificationAsync
     * also compares the value's identity to notice that a device disconnected or reconnected while
     * it was waiting.
     */
    private final ConcurrentHashMap<BluetoothDevice, ConnectedDeviceInfo> mGattServerConnectedDeviceMap =
          new ConcurrentHashMap<>();

    /**
     * Built afresh by each addPrimaryService call and handed to removeService during deInit.
     */
    private volatile BluetoothGattService mRegisteredGattService;

    /**
     * Keys are UUID.toString() forms; used to look up the characteristic to notify and to accept
     * only writes aimed at this service's characteristics.
     */
    private final Map<String, BluetoothGattCharacteristic> mAttrCharPair =
          new ConcurrentHashMap<>();

    private final ProxyListenerServiceManager mProxyListenerServiceManager;
    /**
     * Work thread on which service setup, outgoing notifications and disconnect-all run one after
     * another; a notification blocks it for up to 3000 ms per chunk.
     */
    private HandlerThread workHandlerThread;
    private Handler mWorkHandler;
    /**
     * The work thread is started here, at construction, so init can post to it straight away.
     */
    public BleGattServer(Context context) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mProxyListenerServiceManager = ProxyListenerServiceManager.getInstance(mContext);
        workHandlerThread = new HandlerThread("bleGattWorkHandlerThread");
        workHandlerThread.start();
        mWorkHandler = new Handler(workHandlerThread.getLooper());
    }

    /**
     * init
     */
    public synchronized void init() {
        // Only the first call after construction or after deInit does any work; the server is
        // opened asynchronously, so this method returns before it exists.
        Logger2.debug("BleGattServer", "init enter, mIsInitiated = " + mIsInitiated);
        if (!mIsInitiated) {
            // Entries left over from an earlier session are dropped, so no stale MTU, partial
            // message or flags carry over.
            mGattServerConnectedDeviceMap.clear();
            openGattServer();
            mIsGattServiceActive = false;
            mIsInitiated = true;
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void deInit() {
        // The order matters: removeService reads mGattServer, so it must run before the server is
        // closed and the field is nulled.
        Logger2.debug("BleGattServer", "deInit, mIsInitiated=" + mIsInitiated);
        if (!mIsInitiated) {
            return;
        }
        // A sender waiting in sendGattNotificationAsync finds its device missing from the map on
        // its next check and stops waiting.
        mGattServerConnectedDeviceMap.clear();
        removeService();
        try {
            if (mGattServer != null) {
                Logger2.debug("BleGattServer", "do close");
                mGattServer.close();
            }
            // Later callbacks see a null server and skip sendResponse; sends fail with -1.
            mGattServer = null;
        } catch (Exception e) {
            Logger2.error("BleGattServer", "deInit Exception: " + e.getMessage());
        }
        mIsGattServiceActive = false;
        mIsInitiated = false;
    }

    /**
     * register BLE GATT server data callback
     *
     * @param serverCallback BleGattServerCallback
     */
    public void registerBleGattServerCallback(BleGattServerCallback serverCallback) {
        // Replaces any earlier callback; only one receiver is held.
        mServerCallback = serverCallback;
    }

    /**
     * unregister BLE GATT server data callback
     */
    public void unRegisterBleGattServerCallback() {
        mServerCallback = null;
    }


    @SuppressLint("MissingPermission")
    private void addPrimaryService() {
        // Runs on the work thread while holding this object's lock. It builds both characteristics
        // and records them in mAttrCharPair, builds the service and adds the characteristics to
        // it, closes any previous server, opens a new one, and adds the service; the final add
        // result arrives later in onServiceAdded.
        Logger2.debug("BleGattServer", "addPrimaryService enter");

        final UUID ATTRIBUTE_ID_PRIMARY_UUID = APP_ATTRIBUTE_ID_PRIMARY_UUID;
        BluetoothGattCharacteristic primaryCharacteristic =
              generateSecondaryCharacteristic(ATTRIBUTE_ID_PRIMARY_UUID);
        Logger2.debug("BleGattServer", "add attribute=" + ATTRIBUTE_ID_PRIMARY_UUID.toString());
        // The map is filled before the service is built, so if a later step fails the
        // characteristics are still listed for lookup.
        mAttrCharPair.put(ATTRIBUTE_ID_PRIMARY_UUID.toString(), primaryCharacteristic);

        final UUID ATTRIBUTE_ID_NOTIFY_UUID = APP_ATTRIBUTE_ID_NOTIFY_UUID;
        BluetoothGattCharacteristic notifyCharacteristic =
              generateSecondaryCharacteristic(ATTRIBUTE_ID_NOTIFY_UUID);
        Logger2.debug("BleGattServer", "add attribute=" + ATTRIBUTE_ID_NOTIFY_UUID.toString());
        mAttrCharPair.put(ATTRIBUTE_ID_NOTIFY_UUID.toString(), notifyCharacteristic);

        boolean hasCharAdded = false;
        mRegisteredGattService = new BluetoothGattService(XiaomiUuids.xiaomiServiceUuid,
              BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService service = mRegisteredGattService;
        if (service == null) {
            Logger2.error("BleGattServer", "registerGattService is null");
            return;
        }

        // Both UUID constants are non-null, so both branches run and hasCharAdded ends true.
        if (primaryCharacteristic.getUuid() != null) {
            hasCharAdded = true;
            Logger2.debug("BleGattServer", "add GattChar =" + primaryCharacteristic.getUuid().toString());
            // If adding a characteristic fails, the method returns before any server is opened,
            // leaving mGattServer as it was.
            if (!service.addCharacteristic(primaryCharacteristic)) {
                Logger2.error("BleGattServer", "failed to add GattChar = "
                      + primaryCharacteristic.getUuid().toString());
                return;
            }
        }

        if (notifyCharacteristic.getUuid() != null) {
            hasCharAdded = true;
            Logger2.debug("BleGattServer", "add GattChar =" + notifyCharacteristic.getUuid().toString());
            if (!service.addCharacteristic(notifyCharacteristic)) {
                Logger2.error("BleGattServer", "failed to add GattChar = "
                      + notifyCharacteristic.getUuid().toString());
                return;
            }
        }

        // Any existing server is closed first, so only one server at a time is registered with
        // mGattServerCallback.
        try {
            if (mGattServer != null) {
                Logger2.error("BleGattServer", "to assure GattServer was closed");
                mGattServer.close();
            }
        } catch (Exception e) {
            Logger2.error("BleGattServer", "Exception occurs: " + e);
        }

        if (mBluetoothManager != null) {
            // The callback's handlers for this server run on a Bluetooth binder thread, not on the
            // work thread.
            mGattServer = mBluetoothManager.openGattServer(mContext, mGattServerCallback);
        }

        if (mGattServer == null) {
            Logger2.error("BleGattServer", "fatal error. openGattServer failed !");
            return;
        }

        // && binds tighter than ||, so the error is logged when no characteristic was added, or
        // when the service exists and addService returns false.
        try {
            if (!hasCharAdded
                  || mRegisteredGattService != null
                  && !mGattServer.addService(mRegisteredGattService)) {

                Logger2.error("BleGattServer", "GattServer adding GATT service failed");
            }
        } catch (Exception e) {
            Logger2.error("BleGattServer", "Exception in openGattServer: " + e);
        }
    }

    /**
     * add primary service of 0ximi_Connect_Service
     * Note: If add characteristic fail, service would not added successfully and can not notify to
     * server
     */
    @SuppressLint("MissingPermission")
    private synchronized void openGattServer() {
        // Inside the lambda, this is the enclosing BleGattServer, so the block shares the lock of
        // init and deInit and re-checks mIsInitiated before setup.
        Runnable startRunnable = () -> {
            synchronized (this) {
                if (mIsInitiated) {
                    addPrimaryService();
                }
            }
        };
        // Setup is queued behind any work already on the handler, so writes or notifications that
        // arrive before it runs see a null server or an empty mAttrCharPair.
        mWorkHandler.post(startRunnable);
    }


    /**
     * generate characteristic
     *
     * @return BluetoothGattCharacteristic
     */
    private synchronized BluetoothGattCharacteristic generateSecondaryCharacteristic(UUID uuid) {
        // Supports write, write-without-response and notify; only the write permission is granted,
        // and onCharacteristicReadRequest answers reads with success and a null value anyway.
        BluetoothGattCharacteristic preCharacteristic = new BluetoothGattCharacteristic(uuid,
              BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
              BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The 0x2902 Client Characteristic Configuration descriptor defined by the Bluetooth
        // standard; a client write to it reaches onDescriptorWriteRequest, which treats that
        // client as joined to the service.
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
              UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"),
              BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        preCharacteristic.addDescriptor(descriptor);
        return preCharacteristic;
    }

    /**
     * Returns at once, and the work runs on the work thread. The characteristic is found by UUID
     * string, the payload is processed and framed, and the frame is sent in MTU-sized
     * notifications, one at a time. Every exit path reports through onNotificationSent, with 0
     * after the last chunk and -1 on failure.
     */
    public void notifyAttributeAsync(@NonNull String peerBleAddress, @NonNull String attrUUID,
          @NonNull byte[] data) {
        Logger2.debug("BleGattServer", "notifyAttribute start");
        mWorkHandler.post(()->{
            BluetoothGattCharacteristic foundCharacteristic = null;
            // Linear scan over the registered characteristics, comparing the lowercase UUID string
            // with attrUUID exactly.
            for (BluetoothGattCharacteristic characteristic : mAttrCharPair.values()) {
                if (characteristic.getUuid() == null) {
                    Logger2.warn("BleGattServer", "gatt get Characteristic uuid is null");
                    continue;
                }
                if (characteristic.getUuid().toString().equals(attrUUID)) {
                    foundCharacteristic = characteristic;
                    break;
                }
            }

            if (foundCharacteristic == null) {
                Logger2.error("BleGattServer", "failed to covert Attribute to GATT Characteristic");
                if (mServerCallback != null) {
                    mServerCallback.onNotificationSent(peerBleAddress, -1);
                }
                return;
            }

            if (mBluetoothManager == null) {
                Logger2.error("BleGattServer", "can not get bluetooth manager");
                if (mServerCallback != null) {
                    mServerCallback.onNotificationSent(peerBleAddress, -1);
                }
                return;
            }
            final BluetoothAdapter bluetoothAdapter = mBluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Logger2.error("BleGattServer", "BluetoothAdapter is null in notifyAttribute");
                if (mServerCallback != null) {
                    mServerCallback.onNotificationSent(peerBleAddress, -1);
                }
                return;
            }

            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(peerBleAddress);
            if (bluetoothDevice == null) {
                Logger2.error("BleGattServer", "Device is null in notifyAttribute");
                if (mServerCallback != null) {
                    mServerCallback.onNotificationSent(peerBleAddress, -1);
                }
                return;
            }
            // BluetoothDevice equality is by address, so the device object just created from the
            // string still finds the entry stored by the connection callback.
            ConnectedDeviceInfo connectedDeviceInfo =
                  mGattServerConnectedDeviceMap.get(bluetoothDevice);
            if (connectedDeviceInfo != null) {
                // A notification carries MTU minus 3 bytes of value, for the opcode and handle,
                // capped at the 512-byte attribute limit: the default MTU of 500 gives 497, MTU 23
                // gives 20, and MTU 517 gives 514, capped to 512.
                int maxAllowedWriteLenByStack = connectedDeviceInfo.mGattServerMTU - 3;
                if (maxAllowedWriteLenByStack > 512) {
                    maxAllowedWriteLenByStack = 512;
                }
                // The size limit applies to the processed payload, not to the caller's data.
                byte[] newData = BtCommonUtils.sendAttributePayloadProcess(data);
                if (newData.length > GATT_CHAR_SEND_PAYLOAD_MAX_LENGTH) {
                    Logger2.error("BleGattServer", "ERROR: length is too big");
                    if (mServerCallback != null) {
                        mServerCallback.onNotificationSent(peerBleAddress,
                              -1);
                    }
                    return;
                }

                // Lengths above 32767 become negative as a short, but the shift and mask still
                // give the right bytes: 65023 yields 0xFD, 0xFF, and 300 yields 0x01, 0x2C, framed
                // as FF 01 2C.
                short length = (short) newData.length;
                byte[] headerData = new byte[GATT_CHAR_WRITE_HEADER_LENGTH];
                headerData[0] = GATT_CHAR_WRITE_HEADER_START_BYTE;
                headerData[1] = (byte) ((length >> 8) & 0xFF);
                headerData[2] = (byte) (length & 0xFF);

                // Header plus payload; a 300-byte payload gives 303 bytes, which is one
                // notification at a 497-byte chunk size or 16 at 20 bytes (15 full chunks and one
                // of 3).
                byte[] toSend = new byte[newData.length + GATT_CHAR_WRITE_HEADER_LENGTH];
                System.arraycopy(headerData, 0, toSend, 0, GATT_CHAR_WRITE_HEADER_LENGTH);
                System.arraycopy(newData, 0, toSend, GATT_CHAR_WRITE_HEADER_LENGTH, newData.length);

                Logger2.info("BleGattServer", "sendGattNotificationSync GATT Characteristic");
                int sentLength = 0;
                // Only the first chunk carries the 3-byte header. Each chunk waits for
                // onNotificationSent before the next one, and each one overwrites the
                // characteristic value before it is sent.
                while (sentLength < toSend.length) {
                    int toSendDataLen = Math.min(maxAllowedWriteLenByStack, toSend.length - sentLength);
                    if (toSendDataLen <= 0) {
                        // if connectedDeviceInfo.mGattMTU is -1, toSendDataLen will <= 0
                        Logger2.error("BleGattServer", "toSendDataLen <= 0, maxAllowedWriteLenByStack is "
                              + maxAllowedWriteLenByStack + ", connectedDeviceInfo.mGattMTU is "
                              + connectedDeviceInfo.mGattServerMTU);
                        if (mServerCallback != null) {
                            mServerCallback.onNotificationSent(peerBleAddress,
                                  -1);
                        }
                        return;
                    }
                    byte[] sendData = new byte[toSendDataLen];
                    System.arraycopy(toSend, sentLength, sendData, 0, toSendDataLen);

                    // The notification sends the characteristic's current value, so it is set to
                    // this chunk just before the call.
                    foundCharacteristic.setValue(sendData);
                    // Reset so that any early return inside sendGattNotificationAsync leaves it
                    // false and stops this loop.
                    connectedDeviceInfo.mCharNotifyResult = false;
                    sendGattNotificationAsync(foundCharacteristic, bluetoothDevice,
                          GATT_NOTIFICATION_TIMEOUT);
                    // A failed chunk has already been reported, so the rest is not sent.
                    if (!connectedDeviceInfo.mCharNotifyResult) {
                        return;
                    }
                    // Advanced only after the chunk is confirmed, so sentLength equals the bytes
                    // delivered.
                    sentLength += toSendDataLen;
                }
                if (mServerCallback != null) {
                    mServerCallback.onNotificationSent(peerBleAddress, 0);
                }
            } else {
                // The device has no entry in the map, that is, it is not connected to this server.
                if (mServerCallback != null) {
                    mServerCallback.onNotificationSent(peerBleAddress, -1);
                }
            }
        });
    }

    /**
     * sendGattNotification
     *
     * @param characteristic BluetoothGattCharacteristic
     * @param device BluetoothDevice
     */
    @SuppressLint("MissingPermission")
    private void sendGattNotificationAsync(BluetoothGattCharacteristic characteristic,
          BluetoothDevice device, long timeout) {
        // Blocks the calling thread until onNotificationSent arrives, the device drops out of the
        // map, or the timeout passes. It reports only failures itself, as -1; the caller reports
        // success after the last chunk.
        Logger2.debug("BleGattServer", "sendGattNotificationAsync");
        ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceMap.get(device);

        if (connectedDeviceInfo == null) {
            Logger2.error("BleGattServer", "this device has not connected");
            if (mServerCallback != null) {
                mServerCallback.onNotificationSent(device.getAddress(), -1);
            }
            return;
        }
        // Both flags are cleared under the lock that onNotificationSent uses, before the send, so
        // a callback from an earlier chunk cannot be taken for this one.
        synchronized (connectedDeviceInfo.mSyncObjectForDisconnect) {
            connectedDeviceInfo.mCharNotifyResult = false;
            connectedDeviceInfo.mHasCallbackForNotifySend = false;
        }

        Logger2.verbose("BleGattServer", "sendGattNotificationSync GATT Characteristic");

        if (!mGattServerConnectedDeviceMap.containsKey(device)) {
            Logger2.error("BleGattServer", "device is null. not connected");
            if (mServerCallback != null) {
                mServerCallback.onNotificationSent(device.getAddress(), -1);
            }
            return;
        }
        // If a service has been set as the parent, return that service. Otherwise null.
        BluetoothGattService service = characteristic.getService();
        if (service == null) {
            if (mServerCallback != null) {
                mServerCallback.onNotificationSent(device.getAddress(), -1);
            }
            Logger2.error("BleGattServer", "Service is null. not connected");
            return;
        }

        if (mGattServer == null) {
            Logger2.error("BleGattServer", "mGattServer is null.");
            if (mServerCallback != null) {
                mServerCallback.onNotificationSent(device.getAddress(), -1);
            }
            return;
        }

        // Passing false for confirm sends a notification, not an indication; true only means the
        // request was queued, and delivery is confirmed by onNotificationSent.
        if (!mGattServer.notifyCharacteristicChanged(device, characteristic, false)) {
            Logger2.error("BleGattServer", "notifyCharacteristicChanged returned false");
            if (mServerCallback != null) {
                mServerCallback.onNotificationSent(device.getAddress(), -1);
            }
            return;
        }
        boolean notifyResult;
        // A fixed deadline lets the loop re-wait only for the time left after spurious wakeups or
        // early notifies.
        long deadline = SystemClock.elapsedRealtime() + timeout;
        synchronized (connectedDeviceInfo.mSyncObjectForDisconnect) {
            // The loop ends when the callback has arrived, when the map no longer holds this same
            // info object (disconnect removes it and calls notifyAll), or when the deadline
            // passes.
            while (!connectedDeviceInfo.mHasCallbackForNotifySend
                  && mGattServerConnectedDeviceMap.get(device) == connectedDeviceInfo) {
                long remaining = deadline - SystemClock.elapsedRealtime();
                if (remaining <= 0) {
                    break;
                }
                try {
                    connectedDeviceInfo.mSyncObjectForDisconnect.wait(remaining);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the result is whatever the callback had
                    // set by then.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Read under the lock so the value pairs with the flag the loop saw.
            notifyResult = connectedDeviceInfo.mCharNotifyResult;
        }
        if (!notifyResult) {
            Logger2.error("BleGattServer", "notification not sent");
            if (mServerCallback != null) {
                mServerCallback.onNotificationSent(device.getAddress(), -1);
            }
        }
    }

    /**
     * Runs on the Bluetooth stack's callback thread and changes per-device entries while the work
     * thread may be reading them.
     */
    public class GattServerCallback extends BluetoothGattServerCallback {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Logger2.info("BleGattServer", "Server ConnState(0-disConn,1-ing, 2-conn, 3-disConing) : "
                  + newState
                  + "address is " + BtCommonUtils.encryptMacAddress(device.getAddress()));

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // An entry is only created if absent, so a repeated connect event keeps the
                // existing MTU, partial message and flags.
                if (!mGattServerConnectedDeviceMap.containsKey(device)) {
                    ConnectedDeviceInfo connectedDeviceInfo = new ConnectedDeviceInfo();
                    mGattServerConnectedDeviceMap.put(device, connectedDeviceInfo);
                    Logger2.debug("BleGattServer", "connected device list put address "
                          + BtCommonUtils.encryptMacAddress(device.getAddress()));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!mGattServerConnectedDeviceMap.containsKey(device)) {
                    Logger2.error("BleGattServer", "disconnected device is not the current connected one");
                    return;
                }
                ConnectedDeviceInfo disconnectedDeviceInfo =
                      mGattServerConnectedDeviceMap.remove(device);
                Logger2.debug("BleGattServer", "connected device list remove address "
                      + BtCommonUtils.encryptMacAddress(device.getAddress()));

                if (disconnectedDeviceInfo == null) {
                    Logger2.error("BleGattServer", "disconnect a unConnected address");
                    return;
                }
                synchronized (disconnectedDeviceInfo.mSyncObjectForDisconnect) {
                    // Wakes any sender blocked on this device so it sees the entry is gone and
                    // fails at once instead of waiting out the timeout.
                    disconnectedDeviceInfo.mSyncObjectForDisconnect.notifyAll();
                }

                if (mServerCallback == null) {
                    Logger2.error("BleGattServer", "can not get server call back");
                    return;
                }

                // isIdmConnected is set only by a framed write to a registered characteristic or a
                // descriptor write on this service; devices that never did either are dropped
                // silently.
                if (!disconnectedDeviceInfo.isIdmConnected) {
                    // if this device has not established a connection with a service, do not
                    // callback
                    Logger2.debug("BleGattServer", "the disconnect device is not idm device, do not callback");
                    return;
                }

                mServerCallback.onClientDisconnected(device.getAddress());
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
              BluetoothGattCharacteristic characteristic) {
            // Every characteristic read is answered with success and a null value, whatever
            // characteristic is asked for.
            if (mGattServer != null) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
            }
        }

        /**
         * A chunk counts as a message start when it has at least 3 bytes, begins with 0xFF and has
         * a high length byte below 0xFE: FF 01 2C ... starts a 300-byte message, while FF FE ...
         * is taken as continuation data. Any chunk that passes is taken as a new start, even in
         * the middle of a message.
         */
        private boolean checkIfPacketStart(byte[] data) {
            if (data.length < GATT_CHAR_WRITE_HEADER_LENGTH) {
                Logger2.debug("BleGattServer", "ERR1");
                return false;
            }

            if (data[0] != GATT_CHAR_WRITE_HEADER_START_BYTE) {
                Logger2.debug("BleGattServer", "ERR2");
                return false;
            }

            if ((data[1] & 0xFF) >= (GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE & 0xFF)) {
                Logger2.debug("BleGattServer", "ERR3");
                return false;
            }

            return true;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
              BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
              int offset, byte[] value) {
            Logger2.debug("BleGattServer", "onCharacteristicWriteRequest:preparedWrite=" + preparedWrite
                  + ", responseNeeded=" + responseNeeded);
            Logger2.debug("BleGattServer",
                  "onCharacteristicWriteRequest: uuid=" + characteristic.getUuid().toString());
            if (!mGattServerConnectedDeviceMap.containsKey(device)) {
                // The connect request is asynchronous and the entry is added later by
                // onConnectionStateChange, so this write is dropped below unless the entry already
                // exists.
                reconnectToGattClient(device);
            }
            Logger2.debug("BleGattServer", "dump:" + PrivacyUtils2.hexDump(value.length, value));
            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceMap.get(device);

            if (connectedDeviceInfo == null) {
                Logger2.error("BleGattServer", "connectedDeviceInfo null. not connected");
                return;
            }

            List<longCharWrite> longCharWriteList = connectedDeviceInfo.longCharWriteList;
            byte[] valueTmp = new byte[0];

            // A start chunk discards any partly received message and sets the byte count from the
            // header; only the bytes after the header count as payload.
            if (checkIfPacketStart(value)) {
                longCharWriteList.clear();
                // Big-endian length: header bytes 0x01, 0x2C give 256 + 44 = 300.
                connectedDeviceInfo.longCharWriteTotalLength =
                      ((value[1] & 0xFF) << 8) + (value[2] & 0xFF);
                Logger2.info("BleGattServer",
                      " start receiving data, length = " + connectedDeviceInfo.longCharWriteTotalLength);

                if (value.length > GATT_CHAR_WRITE_HEADER_LENGTH) {
                    valueTmp = new byte[value.length - GATT_CHAR_WRITE_HEADER_LENGTH];
                    System.arraycopy(value, GATT_CHAR_WRITE_HEADER_LENGTH, valueTmp, 0, valueTmp.length);
                } else {
                    valueTmp = new byte[0];
                    Logger2.error("BleGattServer", "ERROR: only header received");
                }
            } else {
                Logger2.debug("BleGattServer",
                      " not header, longCharWriteTotalLength="
                            + connectedDeviceInfo.longCharWriteTotalLength);
                // A continuation chunk is payload in full.
                valueTmp = value;
            }

            Logger2.debug("BleGattServer",
                  "longCharWriteTotalLength=" + connectedDeviceInfo.longCharWriteTotalLength);
            // With no message pending (count 0), chunks are ignored but still acknowledged below.
            if (connectedDeviceInfo.longCharWriteTotalLength > 0) {
                if (mAttrCharPair.containsKey(characteristic.getUuid().toString())) {
                    connectedDeviceInfo.isIdmConnected = true;
                    Logger2.debug("BleGattServer", "longCharWriteTotalLength = "
                          + connectedDeviceInfo.longCharWriteTotalLength);

                    longCharWriteList.add(new longCharWrite(characteristic, offset, valueTmp));
                    // Counts down by payload bytes: for 300 bytes in 20-byte writes, the first
                    // chunk brings 17 after the header (283 left), fourteen more bring 280 (3
                    // left), and the last brings 3 (0 left).
                    connectedDeviceInfo.longCharWriteTotalLength -= valueTmp.length;

                    if (connectedDeviceInfo.longCharWriteTotalLength == 0) {
                        // At exactly zero, the stored chunks are joined and delivered, then the
                        // list is cleared for the next message.
                        byte[] completeData = getAllCharWriteData(longCharWriteList);

                        if (mServerCallback != null) {
                            UUID retUUID = characteristic.getUuid();
                            mServerCallback.onWriteRequest(device.getAddress(), retUUID.toString(),
                                  completeData);
                        } else {
                            Logger2.debug("BleGattServer", "can not get mAttributeCallback");
                        }
                        longCharWriteList.clear();
                    } else {
                        // An overshoot drops the message: the count is reset to 0, later
                        // continuation chunks are ignored, and the list is cleared at the next
                        // start chunk.
                        if (connectedDeviceInfo.longCharWriteTotalLength < 0) {
                            Logger2.error("BleGattServer", "Error write long total length");
                            connectedDeviceInfo.longCharWriteTotalLength = 0;
                        }
                    }
                }
            }

            if (responseNeeded && mGattServer != null) {
                // Success is reported and the received value echoed whether or not the chunk was
                // used.
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
              BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded,
              int offset, byte[] value) {
            Logger2.debug("BleGattServer", "onDescriptorWriteRequest:preparedWrite=" + preparedWrite
                  + ", responseNeeded=" + responseNeeded);
            // A write to any descriptor of this service's characteristics, usually the 0x2902
            // descriptor, marks the device as joined and fires onClientConnected. The written
            // value is not inspected, so any value counts.
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            Logger2.debug("BleGattServer",
                  "onDescriptorWriteRequest notify " + characteristic.getUuid().toString());

            BluetoothGattService service = characteristic.getService();
            if (service == null) {
                Logger2.info("BleGattServer", "can not get bluetoothGattService");
                return;
            }

            if (!XiaomiUuids.xiaomiServiceUuid.equals(service.getUuid())) {
                Logger2.info("BleGattServer",
                      "not idm service" + DataParser.lastSixChars(device.getAddress()));
                return;
            }

            // As with characteristic writes, a connect is requested for an unknown device, and
            // onClientConnected fires only if the entry already exists.
            if (!mGattServerConnectedDeviceMap.containsKey(device)) {
                reconnectToGattClient(device);
            }

            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceMap.get(device);
            if (connectedDeviceInfo != null) {
                connectedDeviceInfo.isIdmConnected = true;
                if (mServerCallback != null) {
                    mServerCallback.onClientConnected(device);
                } else {
                    Logger2.error("BleGattServer", "connected, but server callback is null");
                }
            }

            Logger2.verbose("BleGattServer", "dump:" + PrivacyUtils2.hexDump(value.length, value));

            if (responseNeeded && mGattServer != null) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
              int offset, BluetoothGattDescriptor descriptor) {
            // Descriptor reads are answered with success and a null value.
            if (mGattServer != null) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Logger2.verbose("BleGattServer", "GattServer, onMtuChanged, mtu=" + mtu);
            // The new MTU sets the chunk size of the next notifyAttributeAsync; it is not kept if
            // the device has no entry yet.
            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceMap.get(device);
            if (connectedDeviceInfo != null) {
                connectedDeviceInfo.mGattServerMTU = mtu;
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            Logger2.info("BleGattServer", "onNotificationSent, status = " + status);
            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceMap.get(device);
            if (connectedDeviceInfo != null) {
                synchronized (connectedDeviceInfo.mSyncObjectForDisconnect) {
                    connectedDeviceInfo.mHasCallbackForNotifySend = true;
                    // Only GATT_SUCCESS counts as delivered; any other status makes the waiting
                    // sender report -1.
                    connectedDeviceInfo.mCharNotifyResult = (status == BluetoothGatt.GATT_SUCCESS);
                    // The sending thread reports the result to listeners once per request.
                    connectedDeviceInfo.mSyncObjectForDisconnect.notifyAll();
                }
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            // The asynchronous result of addService is only logged and is not passed to the server
            // callback.
            Logger2.debug("BleGattServer", "onServiceAdded, status=" + status);
        }
    }

    @NonNull
    private byte[] getAllCharWriteData(List<longCharWrite> list) {
        int allLength = 0;
        for (longCharWrite char1 : list) {
            allLength += char1.value.length;
        }

        byte[] allData = new byte[allLength];
        int car = 0;
        for (longCharWrite char2 : list) {
            System.arraycopy(char2.value, 0, allData, car, char2.value.length);
            car += char2.value.length;
        }

        allData = BtCommonUtils.receivedAttributePayloadProcess(allData);
        return allData;
    }


    /**
     * connect to the GATT client after the GATT service was established
     *
     * @param peerBleAddress peer ble address
     */
    @SuppressLint("MissingPermission")
    private synchronized void reconnectToGattClient(BluetoothDevice peerBleAddress) {
        if (!mGattServerConnectedDeviceMap.containsKey(peerBleAddress)) {
            Logger2.info("BleGattServer", "connect GattClient, address="
                  + BtCommonUtils.encryptMacAddress(peerBleAddress.getAddress()));

            if (mGattServer != null) {
                mGattServer.connect(peerBleAddress, true);
            }
        }
    }

    /**
     * Holds one received chunk; only value is read when the message is joined.
     */
    public class longCharWrite {
        BluetoothGattCharacteristic characteristic;
        int offset;
        byte[] value;

        public longCharWrite(BluetoothGattCharacteristic characteristic, int offset, byte[] values) {
            this.characteristic = characteristic;
            this.offset = offset;
            this.value = values;
        }
    }

    /**
     * ConnectedDeviceInfo
     */
    public class ConnectedDeviceInfo {
        boolean mCharNotifyResult = false;
        /**
         * Monitor for the notification handshake; onNotificationSent and a disconnect both call
         * notifyAll on it to wake a waiting sender.
         */
        final Object mSyncObjectForDisconnect = new Object();
        /**
         * Used until onMtuChanged reports the negotiated value; at 500 each notification carries
         * 497 bytes.
         */
        int mGattServerMTU = 500;

        List<longCharWrite> longCharWriteList = new ArrayList<longCharWrite>();
        /**
         * Payload bytes still expected for the current incoming message; 0 means no message is in
         * progress.
         */
        int longCharWriteTotalLength = 0;
        /**
         * Set by onNotificationSent and cleared before each send; the sender's wait loop ends when
         * it is true.
         */
        boolean mHasCallbackForNotifySend = false;
        /*
        Marks whether the device has written to a service of this server.
         */
        volatile boolean isIdmConnected = false;

        /**
         * Logs every field at error level in one message, for diagnosis.
         */
        public void print() {
            Logger2.error("BleGattServer", "ConnectedDeviceInfo: mCharNotifyResult = " + mCharNotifyResult
                  + "\n, mGattServerMTU=" + mGattServerMTU
                  + "\n, longCharWriteList=" + longCharWriteList
                  + "\n, longCharWriteTotalLength=" + longCharWriteTotalLength
                  + "\n, mHasCallbackForNotifySend=" + mHasCallbackForNotifySend
                  + "\n, this=" + this);
        }
    }

    /**
     * disconnectAllClient
     */
    @SuppressLint("MissingPermission")
    public void disconnectAllClient() {
        // Posts the work and returns at once; disconnects happen later on the work thread.
        Logger2.info("BleGattServer", "disconnectAllClient enter");
        Runnable runnable = this::disconnectAllConnectedClients;
        mWorkHandler.post(runnable);
    }

    /**
     * disconnectClient
     *
     * @param peerBleAddress peer ble address
     * @return is success to disconnect
     */
    @SuppressLint("MissingPermission")
    public boolean disconnectClient(@NonNull String peerBleAddress) {
        // Runs on the caller's thread. cancelConnection is asynchronous, so the returned flag
        // shows only whether the entry is already gone at that moment; it is true at once when the
        // device was not connected.
        Logger2.info("BleGattServer",
              "disconnectClient enter, address = " + BtCommonUtils.encryptMacAddress(peerBleAddress));
        if (mBluetoothManager == null) {
            Logger2.error("BleGattServer", "can not get bluetooth manager");
            return false;
        }
        final BluetoothAdapter bluetoothAdapter = mBluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger2.error("BleGattServer", "BluetoothAdapter is null in disconnectClient");
            return false;
        }

        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(peerBleAddress);
        if (bluetoothDevice == null) {
            Logger2.error("BleGattServer", "Device is null");
            return false;
        }

        ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceMap.get(bluetoothDevice);

        if (connectedDeviceInfo == null) {
            Logger2.info("BleGattServer", "device is disconnected");
            return true;
        }

        if (mGattServer != null) {
            Logger2.info("BleGattServer",
                  "do cancel connection : address = " + BtCommonUtils.encryptMacAddress(
                        bluetoothDevice.getAddress()));
            mGattServer.cancelConnection(bluetoothDevice);
            boolean isDeviceRealDisconnected = !mGattServerConnectedDeviceMap.containsKey(bluetoothDevice);
            return isDeviceRealDisconnected;
        } else {
            Logger2.error("BleGattServer", "GattServer is null");
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void cancelClientConnection(BluetoothDevice bluetoothDevice) {
        Logger2.debug("BleGattServer", "do cancel connection");
        if (mGattServer != null) {
            mGattServer.cancelConnection(bluetoothDevice);
        }
    }

    @SuppressLint("MissingPermission")
    void disconnectAllConnectedClients() {
        // Iteration over a ConcurrentHashMap is weakly consistent, so entries removed by
        // disconnect callbacks during the loop cause no exception.
        for (Map.Entry<BluetoothDevice, ConnectedDeviceInfo> entry :
              mGattServerConnectedDeviceMap.entrySet()) {
            BluetoothDevice device = entry.getKey();
            if (null != entry.getValue() && device != null && mGattServer != null) {
                Logger2.info("BleGattServer",
                      "do disconnect all client " + DataParser.lastSixChars(device.getAddress()));
                Logger2.debug("BleGattServer", "do server connect");
                // Each device gets a direct connect call, then a cancelConnection 200 ms later on
                // the work thread.
                mGattServer.connect(device, false);
                mWorkHandler.postDelayed(() -> cancelClientConnection(device),
                      200L);
            }
        }
    }

    /**
     * removeService
     *
     * @return int
     */
    @SuppressLint("MissingPermission")
    private synchronized int removeService() {
        Logger2.error("BleGattServer", "Remove Primary Service");
        BluetoothGattServer server = mGattServer;
        BluetoothGattService regService = mRegisteredGattService;
        if (regService == null) {
            Logger2.error("BleGattServer", "mregisteredgattservice is null");
            return -1;
        }
        try {
            if (server != null) {
                if (!server.removeService(regService)) {
                    Logger2.error("BleGattServer", "GattServer removing GATT service failed");
                }
            } else {
                Logger2.error("BleGattServer", "mGattServer is null");
            }
        } catch (Exception e) {
            Logger2.error("BleGattServer", "Exception occurred while removing service: " + e.getMessage());
            return -1;
        }
        mAttrCharPair.clear();
        return 0;
    }
}
