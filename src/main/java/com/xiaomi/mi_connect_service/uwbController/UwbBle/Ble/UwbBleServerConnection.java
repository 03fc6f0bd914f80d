/*
 * Runs a GATT server that receives chunked characteristic writes and serves the stored payloads
 * back on reads. The constructor opens the server with ServerCallback once the Bluetooth manager
 * and adapter are present. Writes to a characteristic whose UUID matches a ConnectionInfo2 key in
 * connections are buffered in receivedPackets until a packet marks itself final, and the joined
 * bytes become that connection's payload. A read at offset 0 picks the matching connection as
 * currentConnection, and reads at a higher offset depend on it. serverCallbackListener must be a
 * UwbBleConnection.ConnectionStateCallback, because the callbacks cast it.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.constant.ConnUuids;

import app.ble3.Logger2;

import app.uwb2.UwbAdvListener;
import app.uwb2.UwbBleConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class UwbBleServerConnection {
    public ConnectionInfo2 currentConnection;
    /**
     * Set by the latest offset-0 read with a matching UUID; reads at a non-zero offset are checked
     * against it.
     */
    public Object pendingLock;
    public AdvertisingPayload serverCallbackListener;
    /**
     * Only the keys are used here: each key is a ConnectionInfo2 matched against the written or
     * read characteristic UUID.
     */
    public final ConcurrentHashMap connections;
    /**
     * One buffer shared by every characteristic and device. It is emptied after each final packet
     * and after any write shorter than four bytes.
     */
    public final ArrayList receivedPackets;

    public UwbBleServerConnection(Context context){
        this.connections = new ConcurrentHashMap();
        this.receivedPackets = new ArrayList();
        if (context == null){
            Logger2.error("UwbBleServerConnection", "mContext is null");
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null){
            Logger2.error("UwbBleServerConnection", "Bluetooth Service is null");
            return;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null){
            Logger2.error("UwbBleServerConnection", "Adapter is null");
            return;
        }
        bluetoothManager.openGattServer(context, new ServerCallback());
    }

    public final class ServerCallback extends BluetoothGattServerCallback {

        @Override
        public final void onConnectionStateChange(BluetoothDevice bluetoothDevice, int status, int newState) {
            Logger2.info("UwbBleServerConnection", "Server ConnState(0-disconn,1-ing, 2-conn, 3-disconing) : " + newState + ", device=" + BtCommonUtils.encryptMacAddress(bluetoothDevice));
            ((UwbBleConnection.ConnectionStateCallback)UwbBleServerConnection.this.serverCallbackListener).onConnectionStateChange(bluetoothDevice, newState);
        }

        @Override
        public final void onServiceAdded(int status, BluetoothGattService bluetoothGattService) {
            Logger2.debug("UwbBleServerConnection", "onServiceAdded, status=" + status);
        }

        @Override
        public final void onCharacteristicWriteRequest(BluetoothDevice bluetoothDevice, int requestId, BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean preparedWrite, boolean responseNeeded, int writeOffset, byte[] value) {
            Logger2.debug("UwbBleServerConnection", "onCharacteristicWriteRequest:preparedWrite=" + preparedWrite + ", responseNeeded=" + responseNeeded);
            Logger2.debug("UwbBleServerConnection", "onCharacteristicWriteRequest: uuid=" + bluetoothGattCharacteristic.getUuid().toString());
            byte[] packetData = new byte[0];
            boolean finalPacket = false;
            // A bad write discards any partly received payload, yet an empty chunk is still
            // appended below if the UUID matches.
            if (value == null || value.length < 4) {
                Logger2.error("UwbBleServerConnection", "value is invalid");

                receivedPackets.clear();
            } else {
                packetData = value;
                if ((packetData[2] & 1) == 1) {
                    finalPacket = true;
                }
                // Non-final chunks lose their 4-byte header, while the final chunk is appended
                // whole. For example, a 20-byte chunk followed by a 10-byte final chunk gives 16 +
                // 10 = 26 payload bytes.
                if (!finalPacket) {
                    byte[] body = new byte[(packetData.length - 4)];
                    System.arraycopy(packetData, 4, body, 0, packetData.length - 4);
                    packetData = body;
                }
            }
            ConcurrentHashMap concurrentHashMap = UwbBleServerConnection.this.connections;
            Iterator it = concurrentHashMap.keySet().iterator();
            while (true) {

                if (!it.hasNext()) {
                    return;
                }
                ConnectionInfo2 connectionInfo = (ConnectionInfo2) it.next();
                // Every key whose UUID matches appends its own copy of the chunk, so two matching
                // keys would put the same bytes into the buffer twice.
                if (connectionInfo.uuid.equals(bluetoothGattCharacteristic.getUuid())) {
                    ReceivedPacket receivedPacket = new ReceivedPacket();
                    receivedPacket.data = packetData;
                    receivedPackets.add(receivedPacket);
                    if (finalPacket) {
                        // Two passes are made: the first sums the chunk lengths to size the array,
                        // and the second copies each chunk in arrival order at a running offset.
                        int totalSize = 0;
                        for (ReceivedPacket data : (ArrayList<ReceivedPacket>) receivedPackets) {
                            totalSize = totalSize + data.data.length;
                        }
                        byte[] concatenatedArray = new byte[totalSize];
                        int offset = 0;
                        for (ReceivedPacket pkt : (ArrayList<ReceivedPacket>) receivedPackets) {
                            System.arraycopy(pkt.data, 0, concatenatedArray, offset, pkt.data.length);
                            offset = offset + pkt.data.length;
                        }
                        //Store the assembled data so that it can be read back
                        connectionInfo.setPayload(concatenatedArray);
                        if (bluetoothGattCharacteristic.getUuid().equals(ConnUuids.uuidConst07)) {
                            UwbAdvListener uwbAdvListener = ((UwbBleConnection.ConnectionStateCallback) UwbBleServerConnection.this.serverCallbackListener).outer.callback;
                            connectionInfo.getPayload();
                            uwbAdvListener.getClass();
                        }
                        //clear receivedpacket when finish assemble to data
                        receivedPackets.clear();
                    }
                }
            }

        }

        @Override
        public final void onCharacteristicReadRequest(BluetoothDevice bluetoothDevice, int requestId, int offset, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            Logger2.debug("UwbBleServerConnection", "onCharacteristicReadRequest, device=" + BtCommonUtils.encryptMacAddress(bluetoothDevice) + ", uuid=" + bluetoothGattCharacteristic.getUuid().toString());
            Logger2.verbose("UwbBleServerConnection", "offset = " + offset);
            // Reads at a non-zero offset continue the payload picked by the last offset-0 read.
            // For example, a 30-byte payload read at offset 22 gives the last 8 bytes.
            if (offset > 0) {
                // The read is rejected when no connection has been picked yet, when the offset is
                // at or past the end of the payload, or when the UUID differs from the picked
                // connection's.
                if (UwbBleServerConnection.this.currentConnection == null || offset >= UwbBleServerConnection.this.currentConnection.getPayload().length || !UwbBleServerConnection.this.currentConnection.uuid.equals(bluetoothGattCharacteristic.getUuid())) {
                    Logger2.error("UwbBleServerConnection", "ERROR: UUID not match. uuid=" + bluetoothGattCharacteristic.getUuid());
                    return;
                }
                byte[] remaining = new byte[(UwbBleServerConnection.this.currentConnection.getPayload().length - offset)];
                for (int index = offset; index < UwbBleServerConnection.this.currentConnection.getPayload().length; index++) {
                    remaining[index - offset] = UwbBleServerConnection.this.currentConnection.getPayload()[index];
                }
                return;
            }
            ConcurrentHashMap concurrentHashMap = UwbBleServerConnection.this.connections;
            Iterator it = concurrentHashMap.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                ConnectionInfo2 connectionInfo = (ConnectionInfo2) it.next();
                // When several keys match, the last one the iterator reaches becomes
                // currentConnection.
                if (connectionInfo.uuid.equals(bluetoothGattCharacteristic.getUuid())) {
                    Logger2.debug("UwbBleServerConnection", "onRead Attr");
                    ((UwbBleConnection.ConnectionStateCallback) UwbBleServerConnection.this.serverCallbackListener).outer.callback.getClass();
                    connectionInfo.getPayload();
                    UwbBleServerConnection.this.currentConnection = connectionInfo;
                }
            }
        }
    }

    public final class ReceivedPacket {
        public byte[] data;
    }


}
