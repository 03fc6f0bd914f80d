/*
 * Runs the client side of a Bluetooth GATT link and turns the platform's asynchronous callbacks
 * into blocking calls. connect and connectGatt open the link, then in turn read the PHY, discover
 * services, request an MTU and check that the expected service carries all required
 * characteristics, waiting with a timeout on the shared lock object after each step. The inner
 * GattCallback stores each result in a field (status, service, phy, mtu, connection state) and
 * calls notifyAll on that lock, so the woken or timed-out caller reads the field afterwards.
 * Incoming notifications are put back together from a header packet and the fragments after it
 * into one payload for the attribute listener. A disconnect closes the GATT handle, reports the
 * lost link and broadcasts the new state.
 */
package app.timer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import text.StringFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;

import app.discovery.BleDiscovery;
import app.discovery.BtDiscovery;
import app.discovery.EndPointListener;

import app.ble3.BleUuidUtils;
import app.ble3.Logger2;


/**
 * This class manages Bluetooth GATT client role.
 */
public final class GattClient {
    /**
     * Set when a header packet starts a multi-packet notification; cleared when the payload
     * completes, when the length goes wrong, or on any connection state change.
     */
    public volatile
    boolean receivingLongWrite;
    /**
     * Cleared on every connection state change.
     */
    public volatile
    boolean        gattReady;
    /** True while a synchronous characteristic write or read waits for its callback. */
    public volatile
    boolean        isWriting;
    /**
     * True while readCharacteristicSync waits for onCharacteristicRead.
     */
    public volatile
    boolean        isReading;
    public
    String         tag;
    /**
     * Fragments of the notification being put back together, in arrival order; cleared on each
     * header packet, on completion and on every connection state change.
     */
    public
    ArrayList      chunks;
    /**
     * Monitor shared by the blocking calls and the callbacks that finish a request: callers wait
     * on it with a timeout and callbacks call notifyAll. Any such callback wakes whichever call is
     * waiting, so a caller must read its own status field to learn what happened.
     */
    public
    Object         lock;
    /**
     * Boxed flag that is unboxed in every debug branch, so it must be set before connect runs or
     * any callback arrives.
     */
    public
    Boolean                        debug;
    /**
     * Payload bytes still expected for the current notification; set from the header and reduced
     * by each fragment's length.
     */
    public
    int            longWriteLength;
    /**
     * Handed to device.connectGatt as the platform callback; its methods fill the status fields of
     * this class.
     */
    public
    GattCallback   gattCallback;
    /**
     * Recognises header packets and supplies minHeaderLength, the number of header bytes in front
     * of the first fragment's payload.
     */
    public
    BtUtils2  longWriteHeader;
    public
    Context        context;
    /**
     * Current handle from device.connectGatt; closed on disconnect and again before each new
     * connection attempt.
     */
    public
    BluetoothGatt  gatt;
    public
    BluetoothDevice         device;
    /**
     * Its BLE scan is stopped before each GATT connection.
     */
    public
    BleDiscovery connectionManager;
    /**
     * Its classic discovery is stopped before each GATT connection.
     */
    public
    BtDiscovery resetter;
    /**
     * Peer of the active link. It is null while connect runs and after connect fails; in that
     * state finished notifications are dropped and no lost-link report is made.
     */
    public
    EndPoint endPoint;
    /**
     * Negotiated ATT MTU: reset to 23 on connect, replaced when onMtuChanged reports success, or
     * preset by connectGatt when the PHY is 2M.
     */
    public
    int                     mtu;
    /**
     * Receives each completed notification payload; cast to EndPointGovernor.AttributeListener
     * when used.
     */
    public
    AttrListener connectionListener;
    /**
     * Told when the link drops; cast to the service's ConnectionLostListener when used.
     */
    public
    MiConnectCallback lostListener;
    /**
     * Last BluetoothProfile state from onConnectionStateChange; disconnect and the characteristic
     * checks use it as a gate.
     */
    public
    int    connectionState;
    /**
     * Transmit PHY from the last onPhyRead; connectGatt picks the MTU request from it.
     */
    public
    int    phy;
    public
    boolean active;
    /**
     * Service found by UUID after discovery; null until a discovery succeeds and again after a
     * failed one.
     */
    public
    BluetoothGattService    service;
    /**
     * The endpoint is removed from it when the link drops.
     */
    public
    EndPointListener        endPointTracker;

    /**
     * Characteristic from the last onCharacteristicRead, whatever its status;
     * readCharacteristicSync returns it only if readStatus is GATT_SUCCESS.
     */
    public
    BluetoothGattCharacteristic    readCharacteristic;
    /**
     * Status from onCharacteristicRead; -1 means no callback has come yet for the pending read.
     */
    public
    int                     readStatus;
    /**
     * Status from onCharacteristicWrite; -1 until the callback for the pending write arrives.
     */
    public
    int                     writeStatus;
    /**
     * Status from onDescriptorWrite; -1 until the callback for the pending write arrives.
     */
    public
    int                     descriptorStatus;

    /**
     * One received fragment of a notification payload.
     */
    public final
    class Chunk {
        public
        byte[] data;

        public
        Chunk() {
        }
    }

    /**
     * Bridge for the platform callbacks. Its methods take no GattClient monitor, so they can store
     * results and notify even while a synchronized method is blocked in lock.wait.
     */
    public final
    class GattCallback extends BluetoothGattCallback {

        @Override
        public final
        void onCharacteristicRead(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic, int status) {
            Logger2.debug(tag, "Read Gatt Char complete, status=" + status + "uuid="
                                + characteristic.getUuid().toString());

            if (debug) {
    Logger2.info(tag, " + characteristic value len =" + characteristic.getValue().length);
                Logger2.info(tag, "read char dump: "
                                    + PrivacyUtils2.hexDump(
                                    characteristic.getValue().length,
                                    characteristic.getValue()));
            }

            // Both fields are stored before the notify, so the woken readCharacteristicSync sees
            // the characteristic and the status together.
            readCharacteristic = characteristic;
            readStatus         = status;

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public final
        void onCharacteristicWrite(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, int status) {
            Logger2.debug(tag, "Write Gatt Char complete, status=" + status + "uuid="
                                + characteristic.getUuid().toString());

            writeStatus = status;

            // Wakes writeCharacteristicSync, which returns writeStatus as stored just above.
            synchronized (lock) {
                lock.notifyAll();
            }
        }


        @Override
        public final
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger2.debug(tag, "onCharacteristicChanged, UUID=" + characteristic.getUuid().toString());

            if (debug) {
                Logger2.debug(tag, "Value=" + PrivacyUtils2.hexDump(characteristic.getValue().length,
                                                                    characteristic.getValue()));
            }

            byte[] value = characteristic.getValue();
            // Stays empty when a header arrives with no payload bytes, so such a packet counts
            // nothing against the expected length.
            byte[] data  = new byte[0];

            // A header packet starts a new payload: earlier fragments are discarded and the
            // expected length is taken from the header.
            if (longWriteHeader.isHeaderPacket(value)) {
                chunks.clear();
                // bytes 1 and 2 of the header hold the total payload length, big-endian
                longWriteLength = (value[1] & 0xFF) << 8;
                longWriteLength += (value[2] & 0xFF);
                Logger2.info(tag, " start receiving data, length = " + longWriteLength);
                receivingLongWrite = true;
                // The bytes after the header form the first fragment; a packet of n bytes with a
                // header of h bytes yields n - h payload bytes.
                if (value.length > longWriteHeader.minHeaderLength) {
                    data = new byte[value.length - longWriteHeader.minHeaderLength];
                    System.arraycopy(value, longWriteHeader.minHeaderLength,
                                     data, 0, data.length);
                } else {
                    Logger2.error(tag, "ERROR: only header received");
                }
            } else {
                if (debug) {
                    Logger2.debug(tag, " not header, longCharWriteTotalLength="
                                       + longWriteLength);
                }
                // A packet that is not a header is a continuation fragment and is taken whole.
                data = value;
            }

            // Fragments are collected only while bytes are still expected; a continuation that
            // arrives when none are expected is logged and dropped.
            if (longWriteLength > 0) {
                Chunk chunk = new Chunk();
                chunk.data = data;
                chunks.add(chunk);
                // Example: a header announces 300 bytes and carries 17, leaving 283; fragments of
                // 244 and 39 bytes bring it to 0, and the payload is delivered.
                longWriteLength = longWriteLength - data.length;

                if (longWriteLength == 0) {
                    if (debug) {
                        Logger2.debug(tag, "dump:"
                                           + PrivacyUtils2.hexDump(concatChunks(chunks).length,
                                                                         concatChunks(chunks)));
                    }

                    // The finished payload is wrapped with the UUID of the characteristic that
                    // sent it.
                    ConnectionInfo2 attribute =
                            new ConnectionInfo2(characteristic.getUuid());
                    attribute.setPayload(concatChunks(chunks));

                    if (endPoint != null) {
                        ((EndPointGovernor.AttributeListener) connectionListener) .onNotification(attribute, endPoint);
                    } else {
                        Logger2.error(tag, "Uplayer has already requested disconnecting GATT. " +
                                       "so ignore these received data.");
                    }
                    chunks.clear();
                    receivingLongWrite = false;
                } else if (longWriteLength < 0) {
                    Logger2.error(tag, "Error write long total length");
                    longWriteLength = 0;
                    receivingLongWrite = false;
                }
            } else {
                Logger2.error(tag, "Error write long total length");
                receivingLongWrite = false;
            }
        }

        /**
         * Only logs; no call waits on a descriptor read.
         */
        @Override
        public final
        void onDescriptorRead(BluetoothGatt gatt,
                              BluetoothGattDescriptor descriptor, int status) {
            Logger2.debug(tag, StringFormatter.concat(status,
                                              "onDescriptorRead, status="));
        }

        @Override
        public final
        void onDescriptorWrite(BluetoothGatt gatt,
                               BluetoothGattDescriptor descriptor, int status) {
            Logger2.debug(tag, StringFormatter.concat(status,
                                              "onDescriptorWrite, status="));

            descriptorStatus = status;

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public final
        void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Logger2.debug(tag, "onReliableWriteCompleted");
        }

        @Override
        public final
        void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Logger2.debug(tag, "onReadRemoteRssi");
        }

        @Override
        public final
        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionState = newState;
            Logger2.info(tag, StringFormatter.concat(status,newState,"Client ConnState, status=",
                                                  ", newState="));

            // Any state change, connect or drop, abandons a payload that is only partly received.
            receivingLongWrite = false;
            longWriteLength = 0;
            chunks.clear();
            gattReady = false;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 23 is the default ATT MTU before any exchange; onMtuChanged raises it once a
                // request succeeds.
                mtu             = 23;
                connectionState = BluetoothProfile.STATE_CONNECTED;
                // Wakes the 20 s connect wait in connectGatt.
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;

                synchronized (lock) {
                    lock.notifyAll();
                }

                // The handle is closed on every disconnect, whether or not disconnect() asked for
                // it.
                if (GattClient.this.gatt != null) {
                    GattClient.this.gatt.close();
                } else {
                    Logger2.error(tag, "ERROR: gattOperationValid is false");
                }

                // The drop is reported with code 2 only when a listener and an endpoint are both
                // set; the endpoint leaves endPointTracker first.
                if (lostListener != null) {
                    if (endPoint != null) {
                        endPointTracker.removeConnected(endPoint);
                        ((MiConnectService.ConnectionLostListener) lostListener)
                                .onPhysicalConnectionLost(2, endPoint);
                        Logger2.debug(tag, "onConnectionLost, endPointId:" + endPoint.id);
                    } else {
                        Logger2.debug(tag, "onConnectionLost, endpoint is NULL");
                    }
                }
            }

            // A failed status also wakes waiters, including on states other than connected and
            // disconnected.
            if (status == BluetoothGatt.GATT_FAILURE) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            // The broadcast goes out only for connected and disconnected, with newState in the
            // extra.
            if (newState == BluetoothProfile.STATE_DISCONNECTED ||
                newState == BluetoothProfile.STATE_CONNECTED) {
                Intent intent = new Intent();
                intent.setAction("MiConnect.GattClient.StateChange");
                intent.putExtra("GattClientNewState", newState);
                context.sendBroadcast(intent);
            }
        }

        @Override
        public final
        void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger2.debug(tag, StringFormatter.concat(status,
                    "onServiceDiscovered, status="));

            // service is set on success and cleared on failure. The lock is notified either way,
            // so a failed discovery ends the 5 s wait early.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                service = GattClient.this.gatt.getService(XiaomiUuids.xiaomiServiceUuid);
            } else {
                service = null;
            }

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public final
        void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Logger2.debug(tag, "onPhyUpdate");
        }

        @Override
        public final
        void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Logger2.debug(tag, StringFormatter.concat(status,
                                              "onPhyRead, status="));

            if (debug) {
                Logger2.info(tag, StringFormatter.concat(txPhy,rxPhy,"txPhy=",
                                                      ",rxPhy="));
            }
            // Only txPhy is kept; rxPhy is just logged.
            phy = txPhy;

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public final
        void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger2.debug(tag,StringFormatter.concat(mtu,status,"Client update ATT MTU = ",
                                                ", status="));

            synchronized (lock) {
                lock.notifyAll();
            }

            // If the exchange fails, mtu keeps its earlier value, e.g. 23 from connect or 48
            // preset in the 2M branch of connectGatt.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                GattClient.this.mtu = mtu;
            }
        }

    }

    /**
     * Joins fragments in list order into one array and returns what
     * BtCommonUtils.receivedAttributePayloadProcess makes of it; chunks of 17, 244 and 39 bytes
     * give a 300-byte array before that step. Each call builds a new array, so the debug dump
     * builds it twice.
     */
    public static
    byte[] concatChunks(ArrayList<Chunk> chunks) {
        int totalSize = 0;
        for (Chunk chunk : chunks) {
            totalSize += chunk.data.length;
        }

        int offset = 0;
        byte[] result = new byte[totalSize];
        for (Chunk chunk : chunks) {
            System.arraycopy(chunk.data,0,result,offset,chunk.data.length);
            offset += chunk.data.length;
        }

        return BtCommonUtils.receivedAttributePayloadProcess(result);
    }
    /**
     * Starts connection to remote device.
     *
     * @param endPoint        EndPoint
     * @return int
     */
    public final synchronized int connect(int type,EndPoint endPoint) {
        if (endPoint == null || endPoint.bleDevice == null) {
            Logger2.error(tag, "endPoint or bonjourService or attr is null");
            return -1;
        }

        BluetoothDevice bleDevice = endPoint.bleDevice;
        // Cleared up front so notifications arriving during the connect are dropped and a failed
        // connect leaves no endpoint; it is set again only on success.
        this.endPoint = null;

        if (debug) {
            Logger2.debug(tag, "connect address=" + bleDevice.getAddress() + ", appId=" + type);
        }

        // If the link already has every required characteristic, this logs and goes straight to
        // storing the endpoint, returning 0 without reconnecting.
        if (!hasRequiredCharacteristics(type)) {
            if (!connectGatt(type,endPoint)) {
                Logger2.debug(tag, "ERROR: Gatt Connection Failed");
                return -1;
            }

            // Checked again after connectGatt returns true; fails if the link dropped or the
            // service was cleared in the meantime.
            if (!hasRequiredCharacteristics(type)) {
                Logger2.error(tag, "ERROR: GATT was disconnected immediately after connected");
                return -1;
            }
        } else {
            Logger2.error(tag, "ERROR: it's said to be in connected state");
        }

        this.endPoint = endPoint;

        return 0;
    }

    /**
     * Starts disconnection to remote device.
     *
     * @param endPoint EndPoint
     * @return int
     */
    public final synchronized int disconnect(EndPoint endPoint) {
        if (endPoint == null || endPoint.bleDevice == null) {
            Logger2.error(tag, "endPoint or bonjourService or attr is null");
            return -1;
        }

        // Only a connected link is torn down. Otherwise 0 comes back at once, and 0 is also
        // returned if the 5 s wait times out.
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            Logger2.debug(tag, "request to disconnect GATT");
            if (gatt != null) {
                // The result arrives in onConnectionStateChange, which closes gatt and notifies
                // lock.
                gatt.disconnect();

                synchronized (lock) {
                    try {
                        // Waiting on lock frees only lock's monitor; this object's monitor stays
                        // held, so other synchronized calls block until the wait ends.
                        lock.wait(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger2.debug(tag, "request discoverServices done");
                }
            } else {
                Logger2.error(tag, "ERROR: mGattClient is null");
            }
        }

        return 0;
    }

    /**
     * Connect to the remote GATT server. Blocks until the GATT connection
     * completes.
     *
     * @param endPoint                  EndPoint
     * @return boolean
     *         Returns true if the connection was successful and false if
     * the
     *         connection could not be completed.
     */
    public final synchronized boolean connectGatt(int type,EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.error(tag, "EndPoint is null");

            return false;
        }

        device = endPoint.bleDevice;

        if (gatt != null) {
            Logger2.error(tag, "to assure GattClient was closed");
            // A handle left from an earlier attempt is closed before a new one replaces it.
            gatt.close();
        }

        int transType;

        // LE is used when the device is not classic-only and the endpoint's deviceType is not
        // DEVICE_TYPE_LE, otherwise BR/EDR. A dual-mode device whose endpoint type is classic goes
        // over LE; an endpoint typed LE goes over BR/EDR.
        if (endPoint.bleDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC &&
            endPoint.deviceType != BluetoothDevice.DEVICE_TYPE_LE) {
            transType = BluetoothDevice.TRANSPORT_LE;
        } else {
            transType = BluetoothDevice.TRANSPORT_BREDR;
        }

        if (transType == BluetoothDevice.TRANSPORT_LE) {
            Timer checkGettingBREDRSDPInfoTimer = new Timer();
            checkGettingBREDRSDPInfoTimer.schedule(
                    new ProbeTimerTask(this), 5000);
            checkGettingBREDRSDPInfoTimer.cancel();
        }

        // Both scans are stopped before the connection attempt.
        resetter.stopBtDiscovery();
        connectionManager.stopBleScan();

        Logger2.error(tag, "The transport is: " + transType);

        // autoConnect false asks for a direct connection; all results come back through
        // gattCallback.
        gatt = device.connectGatt(context, false,
                gattCallback,
                transType);

        synchronized (lock) {
            try {
                // Up to 20 s for onConnectionStateChange or any other notify; the state is not
                // checked here, and a failed link shows up later in hasRequiredCharacteristics.
                lock.wait(20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An LE link asks for new connection parameters; a BR/EDR link refreshes the attribute
        // cache instead.
        if (transType == BluetoothDevice.TRANSPORT_LE ||
            (transType == BluetoothDevice.TRANSPORT_AUTO && type == 1)) {
            requestLeConnectionParamUpdate();
        }

        // A false return is only logged; the connection goes on.
        if (!gatt.requestConnectionPriority(BluetoothGatt
                .CONNECTION_PRIORITY_HIGH)) {
            Logger2.debug(tag,"Request Connection Priority failed. Maybe ON " +
                               "Classic BT");
        }

        if (transType == BluetoothDevice.TRANSPORT_BREDR ||
            (transType == BluetoothDevice.TRANSPORT_AUTO && type == 2)) {
            refreshGattDB();
        }

        // The result lands in phy through onPhyRead; the wait is capped at 500 ms.
        gatt.readPhy();
        synchronized (lock) {
            try {
                lock.wait(500);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (debug) {
                Logger2.debug(tag, "ready phy done");
            }
        }

        // The result lands in service through onServicesDiscovered, which also notifies on
        // failure.
        gatt.discoverServices();
        synchronized (lock) {
            try {
                lock.wait(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (debug) {
                Logger2.debug(tag, "request discoverServices done");
            }
        }

        if (debug) {
            Logger2.debug(tag, "request mtu Start");
        }

        // Not 2M: requests 494 over LE or 517 over BR/EDR, e.g. a 1M link over LE asks for 494. On
        // 2M, mtu is preset to 48 over LE or 517 over BR/EDR, and that value is requested.
        if (phy != BluetoothDevice.PHY_LE_2M_MASK) {
            if (transType != BluetoothDevice.TRANSPORT_BREDR) {
                gatt.requestMtu(494);
            } else {
                gatt.requestMtu(517);
            }
        } else {
            if (transType == BluetoothDevice.TRANSPORT_BREDR) {
                mtu = 517;
            } else {
                mtu = 48;
            }
            gatt.requestMtu(mtu);
        }

        // Up to 2 s for onMtuChanged to store the new size.
        synchronized (lock) {
            try {
                lock.wait(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.debug(tag, "request mtu DONE");
        }

        // Last gate: if a characteristic is missing, the link is disconnected, the cache cleared
        // and false returned; the callbacks finish the teardown.
        if (!hasRequiredCharacteristics(type)) {
            gatt.disconnect();
            refreshGattDB();

            return false;
        }

        return true;
    }

    public final
    boolean isConnectedWithMiConnectService() {
        // Runs only the first two checks of hasRequiredCharacteristics: connected state and a
        // discovered service.
        if (connectionState != BluetoothProfile.STATE_CONNECTED) {
            Logger2.error(tag,
                                "isConnectedWithMiConnectService, " +
                                "mGattClientConnectState=" + connectionState);

            return false;
        }

        if (service == null) {
            Logger2.error(tag,
                    "isConnectedWithMiConnectService, service is null");

            return false;
        }

        return true;
    }

    public final
    boolean hasRequiredCharacteristics(int type) {
        // Read once into a local so every check uses the same service even if onServicesDiscovered
        // replaces the field meanwhile.
        BluetoothGattService dispatchService = service;
        if (connectionState != BluetoothProfile.STATE_CONNECTED) {
            Logger2.error(tag,
                                "isConnectedWithMiConnectService, " +
                                "mGattClientConnectState=" + connectionState);

            return false;
        }

        if (dispatchService == null) {
            Logger2.error(tag,
                    "isConnectedWithMiConnectService, service is null");

            return false;
        }

        // Eleven characteristics with UUIDs from BleUuidUtils.buildUuid(type, 1..11) are checked
        // first, then six fixed ones from ConnUuids; the first missing one logs its index or
        // suffix and returns false.
        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               1)) ==
            null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  1");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               2)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  2");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               3)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  3");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               4)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  4");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               5)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  5");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               6)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  6");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               7)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  7");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               8)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  8");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               9)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  9");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               10)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  a");
            return false;
        }

        if (dispatchService.getCharacteristic(BleUuidUtils.buildUuid(type,
                                                                               11)) ==
           null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  b");
            return false;
        }

        if (dispatchService.getCharacteristic(ConnUuids.uuidConst00)
           == null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  00");
            return false;
        }

        if (dispatchService.getCharacteristic(ConnUuids.uuidConst01)
           == null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  01");
            return false;
        }

        if (dispatchService.getCharacteristic(ConnUuids.uuidConst03)
           == null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  03");
            return false;
        }

        if (dispatchService.getCharacteristic(ConnUuids.uuidConst04)
           == null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  04");
            return false;
        }

        if (dispatchService.getCharacteristic(ConnUuids.uuidConst05)
           == null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  05");
            return false;
        }

        if (dispatchService.getCharacteristic(ConnUuids.uuidConst06)
           == null) {
            Logger2.error(tag,"isConnectedWithMiConnectService  06");
            return false;
        }

        return true;
    }

    /**
     * Do a synchronous read of a characteristic.
     *
     * @param characteristic the Gatt characteristic to read
     * @return the value of the read; null on failure
     */
    public final synchronized BluetoothGattCharacteristic
    readCharacteristicSync(BluetoothGattCharacteristic characteristic) {
        // Reset so a wait that ends without a read callback returns null and not an earlier
        // result.
        readCharacteristic = null;
        readStatus = -1;
        isReading = true;

        // Waits, for up to 100 s, only if the stack accepted the request.
        if (gatt.readCharacteristic(characteristic)) {
            synchronized (lock) {
                try {
                    lock.wait(100000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        isReading = false;
        // Another callback's notify can end the wait early; readStatus is then still -1 and null
        // is returned.
        if (readStatus == BluetoothGatt.GATT_SUCCESS) {
            return readCharacteristic;
        }

        return null;
    }

    public final
    void refreshGattDB() {
        Logger2.debugFormat(tag, "refreshGattDB", new Object[0]);
        // BluetoothGatt.refresh() is hidden, so it is called through reflection
        try {
            final Method refresh = gatt.getClass()
                                        .getMethod("refresh");

            // Failures are only printed; the caller carries on either way.
            refresh.invoke(gatt);
        } catch (NoSuchMethodException |
                 IllegalAccessException |
                 InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public final
    void requestLeConnectionParamUpdate() {
        Logger2.debugFormat(tag,"requestLeConnectionParamUpdate", new Object[0]);

        try {
            final Method leConnUpdate =
                    gatt.getClass()
                        .getMethod("requestLeConnectionUpdate",
                                   int.class, int.class, int.class,
                                   int.class, int.class, int.class);

            // Passed in the order of the hidden method: min interval, max interval, latency,
            // timeout, min and max CE length.
            int connIntMax = 0x06;
            int connIntMin = 0x06;
            int connLatency = 0x00;
            int connTimeOut = 0x01F4;
            int minCELen = 0x1b;
            int maxCELen = 0xfb;

            leConnUpdate.invoke(gatt, connIntMin, connIntMax,
                                 connLatency, connTimeOut,
                                 minCELen, maxCELen);
        } catch (NoSuchMethodException |
                 IllegalAccessException |
                 InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Do a synchronous write of a characteristic.
     *
     * @param characteristic the Gatt characteristic to write
     * @return the status of the write; -1 on failure; 0 for success
     * Defined in BluetoothGatt.java
     */
    public final
    synchronized int
    writeCharacteristicSync(BluetoothGattCharacteristic characteristic) {

        // Stays -1 if the request is refused or no callback arrives within 10 s.
        writeStatus = -1;
        isWriting = true;
        if (gatt.writeCharacteristic(characteristic)) {
            synchronized (lock) {
                try {
                    lock.wait(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger2.error(tag,
                    "ERROR: writeGattCharacteristicSync: mGattClient" +
                    ".writeCharacteristic failed!!!");
        }
        isWriting = false;

        return writeStatus;
    }

    /**
     * Do a synchronous write a descriptor.
     *
     * @param descriptor the Gatt descriptor to write
     * @return the status of the write; -1 on failure; 0 for success.
     * Defined in BluetoothGatt.java
     */
    public final
    synchronized int
    writeDescriptorSync(BluetoothGattDescriptor descriptor) {

        // Same pattern as the characteristic write, woken by onDescriptorWrite; -1 is returned if
        // the request is refused or the wait times out.
        descriptorStatus = -1;

        if (gatt.writeDescriptor(descriptor)) {
            synchronized (lock) {
                try {
                       lock.wait(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger2.error(tag,
                    "ERROR: writeGattDescriptorSync: mGattClient" +
                    ".writeDescriptor failed!!!");
        }

        return descriptorStatus;
    }
}
