/*
 * Serves attribute traffic to nearby clients over a BLE GATT server proxy. A GattCallback instance
 * receives the proxy's events. Connects create a ClientState keyed by device address. Write
 * requests get their version resolved and are passed to the socket attribute manager. Disconnects
 * or proxy death remove clients, wake waiters and report the lost link to connectionListener.
 * notifyAttribute sends data to one client through the proxy, picks one of two characteristic
 * UUIDs from the end point's version, then blocks up to 10 seconds until onNotificationSent
 * delivers the result. The version of each end point is kept in endPoints, which is only touched
 * while the server's monitor is held.
 */
package app.timer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xiaomi.continuity.proxy.BleGattServerCallback;
import com.xiaomi.continuity.proxy.BleGattServerManager;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.SocketAttManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.Logger2;

public final class BleAttServer {
    public static final UUID attributeUuid7 = UUID.fromString("00000007-09da-4bed-9652-f507366fcfc5");
    public static final UUID attributeUuid9 = UUID.fromString("00000009-09da-4bed-9652-f507366fcfc5");
    public static volatile BleAttServer instance = null;
    /**
     * Socket-based attribute path, used by sendAttribute and by the receive side of GATT write
     * requests.
     */
    public final SocketAttManager attributeSender;
    public final Context context;
    /**
     * Must be set, and be a connection-lost listener, before any client disconnect or proxy death
     * is delivered: both callbacks cast and call it without a null check.
     */
    public MiConnectCallback connectionListener;
    /**
     * Per-client state keyed by Bluetooth address, shared between the GATT callbacks and
     * notifyAttribute; entries exist only between a client's connect and its disconnect or proxy
     * death.
     */
    public final ConcurrentHashMap<String, ClientState> clients;
    /**
     * End points whose version has been seen, searched by notifyAttribute so that a later send
     * reuses the recorded version.
     */
    public final ArrayList<EndPoint> endPoints;
    public final BtUtils2 endPointFactory;
    public final GattCallback gattCallback;
    public IGovernor governor;
    public boolean initialized;
    public boolean running;

    public BleAttServer(Context context, IGovernor governor) {
        endPoints = new ArrayList<EndPoint>();
        initialized = false;
        clients = new ConcurrentHashMap<String, ClientState>();
        connectionListener = null;
        gattCallback = new GattCallback();
        this.governor = governor;
        this.initialized = false;
        this.context = context;
        this.attributeSender = new SocketAttManager(governor, 0);
        this.endPointFactory = BtUtils2.getInstance();
    }

    /** A client's GATT link that came back: its endpoint is kept with the connected ones. */
    public final synchronized void onEndPointConnected(EndPoint endPoint) {
        Logger2.info("BleAttServer", "onEndPointConnected");
        // Relies on EndPoint.equals, so an end point that compares equal to a kept one is not
        // added twice.
        if (!endPoints.contains(endPoint)) {
            endPoints.add(endPoint);
        }
    }

    /**
     * Sends through the socket attribute manager instead of the GATT proxy and waits for no
     * callback; returns 0 on success and -1 for a null end point or any nonzero result from the
     * manager.
     */
    public final int sendAttribute(ConnectionInfo2 attribute, EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("BleServerViaAttService", "notifyAttribute invalid param");
            return -1;
        } else if (attributeSender.notifyAttribute(attribute, endPoint) != 0) {
            Logger2.warn("BleServerViaAttService", "notifyAttribute fail");
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * endPoint must be non-null because its governor is read during the search. The method holds
     * the server's monitor for its whole run, including the wait, so only one notifyAttribute or
     * onEndPointConnected call proceeds at a time, and a slow client delays every other send by up
     * to 10 seconds.
     */
    public final synchronized int notifyAttribute(byte[] data, BluetoothDevice device, EndPoint endPoint) {
        Logger2.info("BleServerViaAttService", "notifyAttribute start");
        int versionMajor = 0;
        int versionMinor = 0;
        int index = 0;

        // reuse the version already recorded for this end point, if any
        while (true) {
            if (index >= endPoints.size()) {
                break;
            }

            EndPoint recorded = endPoints.get(index);
            // A match needs both the same governor and the same BLE device; the first match wins.
            if (recorded != null && endPoints.get(index).governor.equals(endPoint.governor) && endPoints.get(index).bleDevice.equals(endPoint.bleDevice)) {
                versionMajor = endPoints.get(index).versionMajor;
                versionMinor = endPoints.get(index).versionMinor;
                break;
            }

            ++index;
        }

        // versionMajor is only set by a match, so this branch runs exactly when no recorded end
        // point matched: the caller's version is used and its end point is recorded for later
        // calls. A matched end point recorded with major 0 is not added again, because index stays
        // below the size.
        if (endPoints.size() == 0 || index >= endPoints.size() && versionMajor == 0) {
            versionMajor = endPoint.versionMajor;
            versionMinor = endPoint.versionMinor;
            endPoints.add(endPoint);
        }

        // versions newer than 1.5 use the second attribute
        String uuid;
        // Worked cases: 0.9 and 1.5 pick the first UUID, while 1.6 and 2.0 pick the second.
        if ((versionMajor != 1 || versionMinor <= 5) && versionMajor <= 1) {
            uuid = attributeUuid7.toString();
        } else {
            uuid = attributeUuid9.toString();
        }

        // The client must have connected through onClientConnected, otherwise -1 is returned; the
        // end point may already have been recorded above even when this lookup fails.
        ClientState state = clients.get(device.getAddress());

        if (state == null) {
            Logger2.warn("BleServerViaAttService", "address " + BtCommonUtils.encryptMacAddress(device.getAddress()) + " has not been record");
            return -1;
        }

        // Cleared before sending; the callback may come before this thread waits, so the wait
        // is skipped once it has set the flag.
        state.notificationSent = false;
        // The outcome arrives through onNotificationSent, which stores sendResult and then sets
        // notificationSent under sentLock.
        BleGattServerManager.getInstance(context).notifyAttributeAsync(device.getAddress(), uuid, data);

        synchronized (state.sentLock) {
            try {
                Logger2.info("BleServerViaAttService", "await notify attribute enter");
                if (!state.notificationSent) {
                    // Bounded wait: after 10 seconds without a callback the method goes on and
                    // returns sendResult, which is -1 unless the callback stored a value.
                    // onProxyDied also ends this wait, with sendResult set to -1.
                    state.sentLock.wait(10000L);
                }
                Logger2.info("BleServerViaAttService", "await notify attribute end");
            } catch (InterruptedException e) {
                // An interrupt counts as a failed send.
                state.sendResult = -1;
            }
        }

        int result = state.sendResult;
        // Reset so that a later send that times out cannot return this call's result.
        state.sendResult = -1;
        return result;
    }

    /**
     * Bookkeeping per address: the send handshake between notifyAttribute and onNotificationSent
     * (sentLock, notificationSent, sendResult), a disconnect flag with its own lock that is
     * signalled on disconnect or proxy death, and the last version from the client's write
     * requests, {0, 0} until one arrives.
     */
    public final class ClientState {
        public final Object sentLock = new Object();
        public int sendResult = -1;
        public boolean notificationSent = false;
        public final Object disconnectLock = new Object();
        public boolean disconnected = false;
        public Integer[] version = new Integer[]{0, 0};
        public final BluetoothDevice device;

        public ClientState(BluetoothDevice device) {
            this.device = device;
        }
    }

    private final class GattCallback implements BleGattServerCallback {
        private GattCallback() {
        }

        @Override
        public final void onClientConnected(BluetoothDevice device) {
            Logger2.info("BleServerViaAttService", "onClient connected enter, address is " + BtCommonUtils.encryptMacAddress(device.getAddress()));
            // putIfAbsent keeps the existing state for a repeated address, so a send already
            // waiting on that state's lock can still be reached by onNotificationSent.
            if (clients.putIfAbsent(device.getAddress(), new ClientState(device)) != null) {
                Logger2.warn("BleServerViaAttService", "this address " + BtCommonUtils.encryptMacAddress(device.getAddress()) + "has been record sometime");
            }
        }

        @Override
        public final void onClientDisconnected(String address) {
            Logger2.info("BleServerViaAttService", "onClientDisconnected enter, address is " + BtCommonUtils.encryptMacAddress(address));
            // Once removed, later notifications and write requests for this address are ignored
            // with a warning, and notifyAttribute for it returns -1.
            ClientState state = clients.remove(address);

            if (state == null) {
                Logger2.warn("BleServerViaAttService", "disconnected address " + BtCommonUtils.encryptMacAddress(address) + " has not been record yet");
            } else {
                state.disconnected = true;
                synchronized (state.disconnectLock) {
                    state.disconnectLock.notifyAll();
                }

                // The end point is rebuilt from the stored device, and the loss is reported with
                // the value 1, as on proxy death.
                EndPoint endPoint = BtUtils2.createEndPoint(governor, state.device);
                ((MiConnectService.ConnectionLostListener) connectionListener).onPhysicalConnectionLost(1, endPoint);
            }
        }

        @Override
        public final void onNotificationSent(String address, int result) {
            Logger2.info("BleServerViaAttService", "onNotificationSend enter, address is " + BtCommonUtils.encryptMacAddress(address) + " result is " + result);
            ClientState state = clients.get(address);

            if (state == null) {
                Logger2.warn("BleServerViaAttService", "onNotificationSent, but address " + BtCommonUtils.encryptMacAddress(address) + "has not been record");
            } else {
                // Stored before the flag is set under the lock, so a waiter that sees
                // notificationSent as true also sees this result.
                state.sendResult = result;
                synchronized (state.sentLock) {
                    Logger2.info("BleServerViaAttService", "notify all notification sent");
                    state.notificationSent = true;
                    state.sentLock.notifyAll();
                }
            }
        }

        @Override
        public final void onProxyDied() {
            Logger2.warn("BleServerViaAttService", "onProxyDied enter");

            // The concurrent map's iterator supports remove, so every client is dropped while the
            // map is walked.
            Iterator<Map.Entry<String, ClientState>> iterator = clients.entrySet().iterator();
            while (iterator.hasNext()) {
                ClientState state = iterator.next().getValue();
                iterator.remove();
                // Fails any pending notifyAttribute: its wait ends and it reads -1;
                // notificationSent is left unchanged.
                state.sendResult = -1;
                synchronized (state.sentLock) {
                    state.sentLock.notifyAll();
                }

                state.disconnected = true;
                synchronized (state.disconnectLock) {
                    state.disconnectLock.notifyAll();
                }

                EndPoint endPoint = BtUtils2.createEndPoint(governor, state.device);
                ((MiConnectService.ConnectionLostListener) connectionListener).onPhysicalConnectionLost(1, endPoint);
            }
        }

        @Override
        public final void onWriteRequest(String address, String characteristic, byte[] data) {
            Logger2.info("BleServerViaAttService", "onWriteRequest enter, address is " + BtCommonUtils.encryptMacAddress(address));
            ClientState state = BleAttServer.this.clients.get(address);
            if (state == null) {
                Logger2.warn("BleServerViaAttService", "onWriteRequest, but address " + BtCommonUtils.encryptMacAddress(address) + " has not been record");
            } else {
                EndPoint endPoint = BtUtils2.createEndPoint(governor, state.device);
                if (endPoint != null) {
                    Integer[] version = new Integer[]{0, 0};
                    // Only a version write replaces the stored version; other writes reuse what
                    // the client sent earlier.
                    if (BtUtils2.isVersionWriteRequest(data)) {
                        int packedVersion = BtUtils2.getVersionFromAttribute(data);
                        if (packedVersion != 0) {
                            // The packed value holds the major version in its high byte and the
                            // minor in its low byte, so 0x0106 gives 1.6.
                            version[0] = (packedVersion >> 8) & 255;
                            version[1] = packedVersion & 255;
                        } else {
                            Logger2.info("BleServerViaAttService", "the version in device info is wrong or null");
                            // A version write whose value unpacks to 0 falls back to 1.2.
                            version[0] = 1;
                            version[1] = 2;
                        }

                        state.version = version;
                    } else {
                        version = state.version;
                    }

                    if (version != null && version.length == 2) {
                        // {0, 0} means no version was ever written, and such clients are treated
                        // as 3.0, which makes notifyAttribute pick the second UUID.
                        if (version[0] == 0 && version[1] == 0) {
                            endPoint.versionMinor = 0;
                            endPoint.versionMajor = 3;
                        } else {
                            endPoint.versionMinor = version[1];
                            endPoint.versionMajor = version[0];
                        }

                        endPoint.connected = true;
                        Logger2.info("BleServerViaAttService", "endPoint minor is " + endPoint.versionMinor);
                        // Every write, version writes included, is passed on with the end point
                        // now carrying the resolved version.
                        attributeSender.postRecvData(endPoint, data);
                    } else {
                        Logger2.warn("BleServerViaAttService", "the version is wrong");
                    }
                } else {
                    Logger2.warn("BleServerViaAttService", "endpoint is null");
                }
            }
        }
    }
}
