/*
 * Runs an Android BLE GATT server that exposes one primary service, reassembles framed
 * multi-packet writes from peers and sends framed, MTU-sized notifications back. registerService
 * builds the characteristics from the attributes map and opens the server with ServerCallback,
 * whose callbacks track each peer in connectedDevices from connect to disconnect. Incoming writes
 * are split into header and continuation packets, joined in ConnectedDevice.chunks, then handed
 * either to the socket dispatcher or to the attribute listener; reads go through the listener's
 * onRead. Outgoing data goes through notifyAttribute, which picks the characteristic by the peer's
 * protocol version and blocks on each packet until onNotificationSent or a disconnect wakes it.
 * notifyAttribute and the callbacks call gattServer directly, so registerService must have opened
 * it first, and notifyAttribute also refuses to run until serviceActive is true.
 */
package app.timer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.SocketAttManager;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;

import text.StringFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;

public final class GattServerManager
{
    /**
     * Opened by registerService and replaced on each call there; the callbacks and the notify
     * methods call it without a null check.
     */
    public BluetoothGattServer gattServer;
    /**
     * Primary service rebuilt by registerService; clearService removes this same instance from the
     * server.
     */
    public BluetoothGattService gattService;
    public final ServerCallback serverCallback;
    public IGovernor governor;
    /**
     * Maps each ConnectionInfo2 attribute to the BluetoothGattCharacteristic built for it; lookups
     * match keys by UUID, while addDefaultAttributes matches them by ConnectionInfo2 equality.
     */
    public final ConcurrentHashMap attributes;
    /**
     * One entry per peer, added when the stack reports it connected and removed on disconnect; the
     * senders, reads, writes and MTU updates treat a missing entry as not connected and stop.
     */
    public final ConcurrentHashMap<BluetoothDevice, ConnectedDevice> connectedDevices;
    public final Context context;
    /**
     * System property read by connectGattClient to decide the autoConnect argument passed to
     * connect.
     */
    public final String noAutoConnectKey;
    public boolean serviceActive;
    public boolean started;
    /**
     * Holds the last value read for the noAutoConnectKey property; it is the default when the
     * property is unset, and its negation is what gets passed as autoConnect.
     */
    public boolean autoConnect;
    public static final UUID firstAttrUuid;
    public static final UUID secondAttrUuid;
    public BluetoothManager bluetoothManager;
    public AttrListener attributeCallback;
    public MiConnectCallback connectionListener;
    /**
     * Endpoints seen by notifyAttribute, one per governor and device pair, each carrying the
     * version used to pick the notify characteristic; only touched while holding this manager's
     * monitor.
     */
    public final ArrayList<EndPoint> endPoints;
    public final boolean logEnabled;
    public final String logTag;
    /**
     * Shared helper supplying header detection, the header length, the outgoing size limit and the
     * deviceStates map.
     */
    public final BtUtils2 protocol;
    /**
     * Receives fully reassembled writes made on uuidConst07.
     */
    public final SocketAttManager dispatcher;
    public static volatile GattServerManager instance = null;

    /**
     * The second UUID is the notify target for peers above version 1.5; addDefaultAttributes
     * registers both.
     */
    static
    {
        firstAttrUuid = UUID.fromString("00000007-09da-4bed-9652-f507366fcfc5");
        secondAttrUuid = UUID.fromString("00000009-09da-4bed-9652-f507366fcfc5");
    }

    /**
     * Only wires dependencies and resolves the BluetoothManager; no server is opened until
     * registerService runs.
     */
    public GattServerManager(Context context, IGovernor ibtgovernor)
    {
        noAutoConnectKey = "blegovernor.noautoconnect";
        endPoints = new ArrayList();
        logEnabled = true;
        logTag = "BleServerService";
        connectedDevices = new ConcurrentHashMap();
        serverCallback = new ServerCallback();
        serviceActive = false;
        started = false;
        autoConnect = false;
        bluetoothManager = null;
        connectionListener = null;
        Logger2.info("BleServerService", " BleAttributeServerOperation Consturctor, dev.1.2.0");
        attributes = new ConcurrentHashMap();
        attributeCallback = null;
        started = false;
        this.context = context;
        governor = ibtgovernor;
        dispatcher = new SocketAttManager(ibtgovernor, 0);
        protocol = BtUtils2.getInstance();
        // "bluetooth" is the Context.BLUETOOTH_SERVICE name; a null result is only logged and
        // construction still completes.
        bluetoothManager = (BluetoothManager)context.getSystemService("bluetooth");
        if (bluetoothManager == null)
        {
            Logger2.error(logTag, "BtGovernor: No Bluetooth Service !!!");
        }
    }

    /**
     * Asks the server to connect back to a peer that is talking to it but not yet tracked; devices
     * already in connectedDevices return at once, so the calls made from every read and write
     * callback cost only a map lookup for tracked peers.
     */
    public static void connectGattClient(GattServerManager mgr, BluetoothDevice bluetoothdevice)
    {
        if (mgr.connectedDevices.containsKey(bluetoothdevice))
        {
            return;
        }
        String s = mgr.logTag;
        String msg = (new StringBuilder()).append("connect GattClient ,address=").append(bluetoothdevice).toString();
        Object aobj[] = new Object[0];
        Logger2.debug(s, msg, aobj);
        // If the property is unset the previous autoConnect value is kept, and whatever is read
        // becomes the default for the next call.
        boolean flag = SystemPropertyUtil.getBoolean(mgr.noAutoConnectKey, mgr.autoConnect);
        mgr.autoConnect = flag;
        if (mgr.gattServer != null)
        {
            // The second argument of connect is autoConnect, so a true property value yields
            // connect(device, false), a direct connection.
            mgr.gattServer.connect(bluetoothdevice, !mgr.autoConnect);
        }
        Intent intent = new Intent();
        intent.setAction("MiConnect.GattServer.StateChange");
        // The broadcast goes out even when gattServer is null and no connect was attempted.
        intent.putExtra("GattServerNewState", 2);
        mgr.context.sendBroadcast(intent);
    }

    /**
     * Ensures the two fixed attributes exist, each built with the same type code and the same two
     * numbers, before registerService copies the map into the service. containsKey relies on
     * ConnectionInfo2's equals and hashCode, so whether a repeat call skips an existing entry
     * depends on that class; createCharacteristic gives each new entry a descriptor with read and
     * write permission.
     */
    public final void addDefaultAttributes()
    {
        ConnectionInfo2 attr = null;
        
        UUID uuid = firstAttrUuid;
        byte typeCode = 80;
        
        synchronized (this)
        {
            int i = 30;
            int j = 17;
            attr = new ConnectionInfo2(uuid, typeCode, i, j);
        }
        
        if (!attributes.containsKey(attr))
        {
            attributes.put(attr, createCharacteristic(attr));
            Logger2.debug(logTag, (new StringBuilder()).append("00 add atrribute=").append(attr.uuid.toString()).toString());
        }
        uuid = secondAttrUuid;
        typeCode = 80;
        
        synchronized (this)
        {
            int i = 30;
            int j = 17;
            attr = new ConnectionInfo2(uuid, typeCode, i, j);
        }
        if (!attributes.containsKey(attr))
        {
            attributes.put(attr, createCharacteristic(attr));
            Logger2.debug(logTag, (new StringBuilder()).append("00 add atrribute=").append(attr.uuid.toString()).toString());
        }
    }

    /**
     * Linear scan by UUID that returns the first attribute whose UUID matches the characteristic,
     * or null when none does; key order follows ConcurrentHashMap iteration, which only matters if
     * two attributes share a UUID.
     */
    public final ConnectionInfo2 findAttribute(BluetoothGattCharacteristic bluetoothgattcharacteristic)
    {
        for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();)
        {
            ConnectionInfo2 attr = (ConnectionInfo2)iterator.next();
            if (attr.uuid.equals(bluetoothgattcharacteristic.getUuid()))
            {
                Logger2.debug(logTag, "charToAttribute", new Object[0]);
                return attr;
            }
        }

        return null;
    }

    /**
     * Same UUID scan as findAttribute but skipping null keys and keys without a UUID; unlike
     * addDefaultAttributes it ignores every field except the UUID.
     */
    public final boolean hasAttribute(ConnectionInfo2 attr)
    {
        for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();)
        {
            ConnectionInfo2 attr_ = (ConnectionInfo2)iterator.next();
            if (attr_ != null && attr_.uuid != null && attr_.uuid.equals(attr.uuid))
            {
                Logger2.debug(logTag, (new StringBuilder()).append("has the attribute ").append(attr.uuid.toString()).toString(), new Object[0]);
                
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a characteristic from the attribute's subCode and extraCode and adds the descriptor
     * only for four UUID suffixes: read and write permission for the 0006 and 000a suffixes,
     * write-only for 000b and 0009. Any other UUID gets no descriptor.
     */
    public static BluetoothGattCharacteristic buildCharacteristic(ConnectionInfo2 attr)
    {
        BluetoothGattCharacteristic bluetoothgattcharacteristic = new BluetoothGattCharacteristic(attr.uuid, attr.subCode, attr.extraCode);
        if (attr.uuid.toString().endsWith("0006-09da-4bed-9652-f507366fcfc5"))
        {
            bluetoothgattcharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        } else
        if (attr.uuid.toString().endsWith("000a-09da-4bed-9652-f507366fcfc5"))
        {
            bluetoothgattcharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        } else
        if (attr.uuid.toString().endsWith("000b-09da-4bed-9652-f507366fcfc5"))
        {
            bluetoothgattcharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_WRITE));
        } else
        if (attr.uuid.toString().endsWith("0009-09da-4bed-9652-f507366fcfc5"))
        {
            bluetoothgattcharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return bluetoothgattcharacteristic;
    }

    /**
     * Unlike buildCharacteristic, attaches the descriptor with read and write permission whatever
     * the UUID; this is the builder addDefaultAttributes uses.
     */
    public final synchronized BluetoothGattCharacteristic createCharacteristic(ConnectionInfo2 attr)
    {
        BluetoothGattCharacteristic bluetoothgattcharacteristic = new BluetoothGattCharacteristic(attr.uuid, attr.subCode, attr.extraCode);
        
        bluetoothgattcharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return bluetoothgattcharacteristic;
    }

    /**
     * Rebuilds the primary service from scratch: adds the default attributes, copies every stored
     * characteristic into a new BluetoothGattService, then closes any open server and opens a new
     * one with serverCallback. A characteristic the service rejects aborts the whole registration
     * before the server is touched. addService only queues the service; its outcome arrives later
     * in onServiceAdded.
     */
    public final synchronized void registerService()
    {
        boolean flag;
        // Becomes true once at least one characteristic is added; with no usable characteristic
        // the server still opens but no service is added to it.
        flag = false;
        gattService = new BluetoothGattService(XiaomiUuids.xiaomiServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addDefaultAttributes();
        BluetoothGattCharacteristic bluetoothgattcharacteristic;
        for (Iterator iterator = attributes.values().iterator(); iterator.hasNext(); )
        {
            bluetoothgattcharacteristic = (BluetoothGattCharacteristic)iterator.next();
            if (bluetoothgattcharacteristic != null && bluetoothgattcharacteristic.getUuid() != null)
            {
                if (logEnabled)
                {
                    Logger2.debug(logTag, (new StringBuilder()).append("add GattChar=").append(bluetoothgattcharacteristic.getUuid().toString()).toString());
                }
                if (gattService == null)
                {
                    Logger2.error(logTag, "registermiconnectgattservice is null");
                    return;
                }
                if (!gattService.addCharacteristic(bluetoothgattcharacteristic))
                {
                    Logger2.error(logTag, (new StringBuilder()).append("failed to add GattChar = ").append(bluetoothgattcharacteristic.getUuid().toString()).toString());
                    return;
                }
                flag = true;
            }
        }

        if (gattServer != null)
        {
            Logger2.error(logTag, "to assure GattServer was closed");
            // Closing first means only the newly opened server is held; connectedDevices is not
            // cleared here.
            gattServer.close();
        }
        gattServer = bluetoothManager.openGattServer(context, serverCallback);
        if (gattServer == null)
        {
            Logger2.error(logTag, "fatal error. openGattServer failed !");
            return;
        }
        // addService is skipped when no characteristic was added, and a false return is only
        // logged.
        if (flag && gattServer.addService(gattService))
        {
            return;
        } else
        {
            Logger2.error(logTag, "GattServer adding GATT service failed");
            return;
        }
    }

    /**
     * Removes the registered service and empties the attribute map so a later registerService
     * rebuilds it starting with the defaults. The map is cleared even when removal fails or no
     * server exists, but not when no service was ever built.
     */
    public final synchronized void clearService()
    {
        if (gattService == null)
        {
            Logger2.error(logTag, "mRegisteredMiConnectGattService is null");
            return;
        }
        if (gattServer != null)
        {
            if (!gattServer.removeService(gattService))
            {
                Logger2.error(logTag, "GattServer removing GATT service failed");
            }
        } else
        {
            Logger2.error(logTag, "mGattServer is null");
        }
        attributes.clear();
    }

    /**
     * Sends one payload to a peer as a framed notification split into MTU-sized packets, returning
     * 0 on success and -1 on any failure. It resolves the peer's version from endPoints
     * (registering the endpoint on first use), picks the notify characteristic from that version,
     * processes and frames the payload, then sends the packets one at a time, each waiting in
     * sendNotificationV2 for its callback. A failing packet stops the rest, so the peer may be
     * left holding part of a frame.
     */
    public final synchronized int notifyAttribute(byte payload[], BluetoothDevice bluetoothdevice, EndPoint endpoint)
    {
        Logger2.debug(logTag, "notifyAttributeV2 start");
        if (!serviceActive)
        {
            Logger2.error(logTag, "no service was active");
            return -1;
        }
        int i = 0;
        int l;
        int j;
        // Looks for an earlier endpoint with the same governor and device; its stored version wins
        // over the one passed in.
        do
        {
            if (i >= endPoints.size())
            {
                l = 0;
                j = 0;
                break;
            }
            if (endPoints.get(i) != null && endPoints.get(i).governor.equals(endpoint.governor) && endPoints.get(i).bleDevice.equals(endpoint.bleDevice))
            {
                l = endPoints.get(i).versionMajor;
                j = endPoints.get(i).versionMinor;
                break;
            }
            i++;
        } while (true);
        // Reached when no match was found, which leaves l at 0: the caller's endpoint and version
        // are used and remembered. A matched entry with major version 0 keeps i inside the list,
        // so it is not added a second time.
        if (endPoints.size() == 0 || i >= endPoints.size() && l == 0)
        {
            l = endpoint.versionMajor;
            j = endpoint.versionMinor;
            endPoints.add(endpoint);
        }
        BluetoothGattCharacteristic targetCharacteristic = null;
        Iterator iterator = attributes.values().iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            BluetoothGattCharacteristic bluetoothgattcharacteristic = (BluetoothGattCharacteristic)iterator.next();
            if (bluetoothgattcharacteristic.getUuid() == null)
            {
                Logger2.debug(logTag, "gatt get Charactertisitc uuid is null");
            } else
            {
                // Example: 3.0, which the write path assigns when no version was received, and 1.6
                // both select secondAttrUuid; 1.5 and the 1.1 fallback select uuidConst07.
                // Characteristics are compared by their UUID strings.
                Logger2.debug(logTag, (new StringBuilder()).append("notifyAttribute loop=").append(bluetoothgattcharacteristic.getUuid().toString()).toString());
                // peers newer than version 1.5 are notified on the second attribute
                if (l == 1 && j > 5 || l > 1)
                {
                    if (bluetoothgattcharacteristic.getUuid().toString().equals(secondAttrUuid.toString()))
                    {
                        targetCharacteristic = bluetoothgattcharacteristic;
                        break;
                    }
                } else
                {
                    if (bluetoothgattcharacteristic.getUuid().toString().equals(ConnUuids.uuidConst07.toString()))
                    {
                        targetCharacteristic = bluetoothgattcharacteristic;
                        break;
                    }
                }
            }
        } while (true);
        // No stored characteristic has the chosen UUID, for instance when registerService never
        // added it.
        if (targetCharacteristic == null)
        {
            Logger2.error(logTag, "failed to covert Attribute to GATT Characteristic");
            return -1;
        }
        ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
        if (connecteddevice == null)
        {
            Logger2.error(logTag, "device is null. not connected");
            return -1;
        }
        // A notification packet loses 3 bytes to ATT overhead, so each packet carries mtu - 3
        // bytes, capped at 512. Example: the default mtu 23 gives 20-byte packets; an mtu of 517
        // gives 514, capped to 512.
        i = connecteddevice.mtu - 3;
        l = i;
        if (i > 512)
        {
            l = 512;
        }
        // The processed payload, not the caller's bytes, is what gets size-checked and framed; the
        // limit is protocol.serviceId bytes.
        payload = BtCommonUtils.sendAttributePayloadProcess(payload);
        if (payload.length > protocol.serviceId)
        {
            Logger2.error(logTag, "ERROR: length is too big");
            return -1;
        }
        // Example: a 300-byte processed payload gives a 303-byte frame starting FF 01 2C; with
        // 20-byte packets that is fifteen full packets and a last one of 3 bytes.
        byte frame[] = new byte[payload.length + 3];
        // header: marker byte followed by the big-endian payload length
        byte header[] = new byte[3];
        header[0] = -1;
        // The length is written as two bytes, so only its low 16 bits reach the peer.
        short payloadLength = (short)payload.length;
        header[1] = (byte)(payloadLength >> 8 & 0xff);
        header[2] = (byte)(payloadLength & 0xff);
        System.arraycopy(header, 0, frame, 0, 3);
        System.arraycopy(payload, 0, frame, 3, payload.length);
        Logger2.error(logTag, "sendGattNotificationSync GATT Characteristic");
        // j is reused as the packet size, so the loop advances by the size just sent; each packet
        // overwrites the characteristic's value before it is notified.
        for (i = 0; i < frame.length; i += j)
        {
            j = Math.min(l, frame.length - i);
            payload = new byte[j];
            System.arraycopy(frame, i, payload, 0, j);
            targetCharacteristic.setValue(payload);
            Logger2.error(logTag, "sendGattNotificationSync GATT Characteristic Device %s", new Object[] {
                BtCommonUtils.encryptMacAddress(bluetoothdevice)
            });
            // Sends are strictly sequential: the next packet is set only after the previous one's
            // callback or timeout.
            if (!sendNotificationV2(targetCharacteristic, bluetoothdevice))
            {
                Logger2.error(logTag, "notification fail");
                return -1;
            }
        }

        return 0;
    }

    /**
     * Notifies one packet and blocks up to 3 s on the device's notifyLock for onNotificationSent,
     * returning the status it recorded. Unlike sendNotificationSync it waits even when the stack
     * rejects the notification, so if no callback follows it runs the full timeout and returns
     * false. It is not synchronized itself; notifyAttribute calls it while holding the manager's
     * monitor.
     */
    public final boolean sendNotificationV2(BluetoothGattCharacteristic bluetoothgattcharacteristic, BluetoothDevice bluetoothdevice)
    {
        Logger2.error(logTag, "sendGattNotificationSyncV2 GATT Characteristic");
        ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
        if (connecteddevice == null)
        {
            Logger2.error(logTag, "device is null. not connected");
            return false;
        }
        // Both flags are cleared before sending so a status left by an earlier packet cannot
        // satisfy this wait.
        connecteddevice.notifySuccess = false;
        connecteddevice.notificationSent = false;
        // A characteristic not attached to a service cannot be notified, so this is reported as
        // failure before anything is sent.
        if (bluetoothgattcharacteristic.getService() == null)
        {
            Logger2.error(logTag, "Service is null. not connected");
            return false;
        }
        // The third argument false asks for a notification rather than an indication, so no
        // confirmation from the peer is awaited.
        boolean flag = gattServer.notifyCharacteristicChanged(bluetoothdevice, bluetoothgattcharacteristic, false);
        synchronized (connecteddevice.notifyLock)
        {
            try
            {
                // The callback may run between the send and this block; notificationSent makes the
                // wait skip in that case, so the wake-up is not lost.
                if (!connecteddevice.notificationSent)
                {
                    connecteddevice.notifyLock.wait(3000L);
                }
                Logger2.error(logTag, (new StringBuilder()).append("sendGattNotificationSyncV2 sendAction ").append(flag).toString());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // A disconnect also wakes this wait without setting notifySuccess, so the result is then
        // false unless a callback already reported success.
        return connecteddevice.notifySuccess;
    }

    /**
     * Same handshake as sendNotificationV2 but addressed through the endpoint's bleDevice and
     * synchronized on the manager, so it cannot overlap notifyAttribute.
     */
    public final synchronized boolean sendNotificationSync(BluetoothGattCharacteristic bluetoothgattcharacteristic, EndPoint endpoint)
    {
        BluetoothDevice bluetoothdevice = endpoint.bleDevice;
        ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
        if (connecteddevice == null)
        {
            Logger2.error(logTag, "device is null. not connected");
            return false;
        }
        connecteddevice.notifySuccess = false;
        connecteddevice.notificationSent = false;
        if (bluetoothgattcharacteristic.getService() == null)
        {
            Logger2.error(logTag, "Service is null. not connected");
            return false;
        }
        boolean flag = gattServer.notifyCharacteristicChanged(bluetoothdevice, bluetoothgattcharacteristic, false);
        synchronized (connecteddevice.notifyLock)
        {
            try
            {
                // When the stack rejects the notification, no callback follows and this returns
                // false at once. When it accepts it, this waits up to 3 s for the callback.
                if (flag && !connecteddevice.notificationSent)
                {
                    connecteddevice.notifyLock.wait(3000L);
                }
                Logger2.error(logTag, (new StringBuilder()).append("sendGattNotificationSync sendAction ").append(flag).toString());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return connecteddevice.notifySuccess;
    }

    /**
     * Cancels a tracked connection and waits up to 3 s for the disconnect callback; returns true
     * when the device is no longer in connectedDevices, including when it never was. The manager's
     * monitor is held during the wait, but onConnectionStateChange wakes disconnectLock before it
     * needs that monitor, so the wake-up gets through and only its endpoint cleanup waits until
     * this returns.
     */
    public final synchronized boolean disconnectSync(BluetoothDevice bluetoothdevice)
    {
        boolean flag;
        Logger2.info(logTag, "disconnectGattServerSync enter");
        if (!connectedDevices.containsKey(bluetoothdevice))
        {
            Logger2.info(logTag, "device is disconnected");
            flag = true;
        } else
        {
            ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
            if (connecteddevice != null)
            {
                if (gattServer != null)
                {
                    gattServer.cancelConnection(bluetoothdevice);
                }
                synchronized (connecteddevice.disconnectLock)
                {
                    try
                    {
                        // The wait has no flag check, so a disconnect already reported before this
                        // point makes it run the full 3 s; the map check below still gives the
                        // right result.
                        connecteddevice.disconnectLock.wait(3000L);
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            }
            // Still present means the peer stayed tracked through the timeout, so the method
            // returns false.
            flag = connectedDevices.containsKey(bluetoothdevice);
            return !flag;
        }
        return flag;
    }

    /**
     * Stack callbacks for the server opened by registerService; they keep connectedDevices and
     * each ConnectedDevice current and wake the waits in the notify and disconnect methods.
     */
    public final class ServerCallback extends BluetoothGattServerCallback
    {

        /**
         * Serves reads in two steps: a read at offset 0 asks the attribute listener to fill the
         * payload, stores the attribute as pendingAttribute and returns the whole payload; reads
         * with a positive offset return the rest of that attribute's payload without calling the
         * listener again. Reads from untracked devices get no response.
         */
        @Override
        public final void onCharacteristicReadRequest(BluetoothDevice bluetoothdevice, int requestId, int offset, BluetoothGattCharacteristic bluetoothgattcharacteristic)
        {
            Logger2.debug(logTag, (new StringBuilder()).append("onCharacteristicReadRequest, device=").append(BtCommonUtils.encryptMacAddress(bluetoothdevice)).append(", uuid=").append(bluetoothgattcharacteristic.getUuid().toString()).toString());
            Logger2.info(logTag, StringFormatter.appendInt(offset, "offset = "));
            ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
            if (connecteddevice == null)
            {
                Logger2.error(logTag, "device is null. not connected");
                return;
            }
            // Example: a 50-byte pending payload read at offset 22 returns bytes 22 to 49; an
            // offset past the end returns an empty array through Math.min. A positive offset with
            // no pending attribute falls through to the offset-0 path.
            if (offset > 0 && connecteddevice.pendingAttribute != null)
            {
                if (connecteddevice.pendingAttribute.uuid.equals(bluetoothgattcharacteristic.getUuid()))
                {
                    byte pendingPayload[] = connecteddevice.pendingAttribute.getPayload();
                    gattServer.sendResponse(bluetoothdevice, requestId, 0, offset, Arrays.copyOfRange(pendingPayload, Math.min(offset, pendingPayload.length), pendingPayload.length));
                } else
                {
                    // A continuation read for a different characteristic gets no response at all.
                    Logger2.error(logTag, (new StringBuilder()).append("ERROR: UUID not match. buffer uuid=").append(connecteddevice.pendingAttribute.uuid).toString());
                }
                return;
            }
            connectGattClient(GattServerManager.this, bluetoothdevice);
            for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();)
            {
                ConnectionInfo2 attr = (ConnectionInfo2)iterator.next();
                if (attr.uuid.equals(bluetoothgattcharacteristic.getUuid()))
                {
                    Logger2.debug(logTag, "onRead Attr");
                    EndPoint endpoint = BtUtils2.createEndPoint(governor, bluetoothdevice);
                    ((EndPointGovernor.AttributeListener)attributeCallback).onRead(attr, endpoint);
                    attr.getPayload();
                    Logger2.info(logTag, (new StringBuilder()).append("read char len=").append(attr.getPayload().length).toString());
                    // Remembered for follow-up reads with an offset, which fetch this attribute's
                    // payload again.
                    connecteddevice.pendingAttribute = attr;
                    gattServer.sendResponse(bluetoothdevice, requestId, 0, offset, attr.getPayload());
                }
            }
        }

        /**
         * Reassembles a framed message spread over several writes. A header packet resets the
         * chunk list and sets the expected data length from bytes 1 and 2; each packet's data is
         * then appended for the matching attribute and subtracted from that count, and at zero the
         * chunks are joined, processed and routed. At the end the write is acknowledged when the
         * peer asked for a response.
         */
        @Override
        public final void onCharacteristicWriteRequest(BluetoothDevice bluetoothdevice, int requestId, BluetoothGattCharacteristic bluetoothgattcharacteristic, boolean preparedWrite, boolean responseNeeded, 
                int offset, byte value[])
        {
            Logger2.debug(logTag, (new StringBuilder()).append("onCharacteristicWriteRequest:preparedWrite=").append(preparedWrite).append(", responseNeeded=").append(responseNeeded).toString());
            Logger2.debug(logTag, (new StringBuilder()).append("onCharacteristicWriteRequest: uuid=").append(bluetoothgattcharacteristic.getUuid().toString()).toString());
            connectGattClient(GattServerManager.this, bluetoothdevice);
            byte chunkData[];
            chunkData = new byte[0];
            ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
            if (connecteddevice == null)
            {
                Logger2.error(logTag, "connectedDeviceInfo is null");
                return;
            }
            ArrayList<DataChunk> chunks = connecteddevice.chunks;
            if (protocol.isHeaderPacket(value))
            {
                chunks.clear();
                // Big-endian length of the data following the header across all packets. Example:
                // 40 declared with 15 data bytes after the header leaves 25; a 20-byte packet
                // leaves 5, and a 5-byte packet reaches 0 and triggers assembly.
                connecteddevice.longWriteTotalLength = ((value[1] & 0xff) << 8) + (value[2] & 0xff);
                Logger2.info(logTag, (new StringBuilder()).append(" start receiving data, length = ").append(connecteddevice.longWriteTotalLength).toString());
                int k = value.length;
                int headerLength = protocol.minHeaderLength;
                if (k > headerLength)
                {
                    k = value.length - headerLength;
                    chunkData = new byte[k];
                    System.arraycopy(value, headerLength, chunkData, 0, k);
                } else
                {
                    // A bare header adds an empty chunk, so the count stays at the declared length
                    // until continuation packets arrive.
                    Logger2.error(logTag, "ERROR: only header received");
                }
            } else
            {
                if (logEnabled)
                {
                    Logger2.debug(logTag, (new StringBuilder()).append(" not header, longCharWriteTotalLength=").append(connecteddevice.longWriteTotalLength).toString());
                }
                chunkData = value;
            }
            // With no transfer in progress a continuation packet is dropped and only acknowledged.
            if (connecteddevice.longWriteTotalLength > 0)
            {
                Iterator iterator = attributes.keySet().iterator();
                do
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                    ConnectionInfo2 attr = (ConnectionInfo2)iterator.next();
                    if (attr.uuid.equals(bluetoothgattcharacteristic.getUuid()))
                    {
                        DataChunk datachunk = new DataChunk();
                        datachunk.data = chunkData;
                        chunks.add(datachunk);
                        connecteddevice.longWriteTotalLength = connecteddevice.longWriteTotalLength - chunkData.length;
                        if (connecteddevice.longWriteTotalLength == 0)
                        {
                            EndPoint endpoint = BtUtils2.createEndPoint(governor, bluetoothdevice);
                            int totalLength = 0;
                            for (DataChunk chunk : chunks)
                            {
                                totalLength += chunk.data.length;
                            }
                            byte fullPayload[] = new byte[totalLength];
                            int destPos = 0;
                            for (DataChunk chunk : chunks)
                            {
                                byte chunkBytes[] = chunk.data;
                                System.arraycopy(chunkBytes, 0, fullPayload, destPos, chunkBytes.length);
                                destPos += chunk.data.length;
                            }
                            // The joined bytes go through receivedAttributePayloadProcess before
                            // the version check and routing, so both see the processed form.
                            fullPayload = BtCommonUtils.receivedAttributePayloadProcess(fullPayload);
                            if (endpoint == null)
                            {
                                Logger2.error(logTag, "endPoint is null");
                                return;
                            }
                            if (!connectedDevices.containsKey(bluetoothdevice))
                            {
                                Logger2.error(logTag, "device is null. not connected");
                                return;
                            }
                            Integer ainteger[] = new Integer[2];
                            ainteger[0] = Integer.valueOf(0);
                            ainteger[1] = Integer.valueOf(0);
                            // Version writes store the peer's version on the device; other
                            // messages reuse the stored one, which starts as [0, 0] from the
                            // connect callback.
                            if (BtUtils2.isVersionWriteRequest(fullPayload))
                            {
                                int l = BtUtils2.getVersionFromAttribute(fullPayload);
                                if (l == 0)
                                {
                                    Logger2.debug(logTag, "the version in device info is wrong or null");
                                    ainteger[0] = Integer.valueOf(1);
                                    ainteger[1] = Integer.valueOf(1);
                                } else
                                {
                                    // Example: version 0x0106 gives major 1 and minor 6; a version
                                    // of 0 is stored as 1.1.
                                    ainteger[0] = Integer.valueOf((l >> 8) & 0xff);
                                    ainteger[1] = Integer.valueOf(l & 0xff);
                                }
                                connecteddevice.version = ainteger;
                            } else
                            {
                                ainteger = connecteddevice.version;
                            }
                            if (ainteger == null || ainteger.length != 2)
                            {
                                Logger2.error(logTag, "the version is wrong");
                                return;
                            }
                            // A stored [0, 0], as left by the connect callback when no version was
                            // written, is reported as version 3.0, which notifyAttribute treats as
                            // newer than 1.5.
                            if (ainteger[0].intValue() == 0 && ainteger[1].intValue() == 0)
                            {
                                endpoint.versionMinor = 0;
                                endpoint.versionMajor = 3;
                            } else
                            {
                                endpoint.versionMinor = ainteger[1].intValue();
                                endpoint.versionMajor = ainteger[0].intValue();
                            }
                            Logger2.debug(logTag, (new StringBuilder()).append("minor is ").append(endpoint.versionMinor).append(", major is ").append(endpoint.versionMajor).toString());
                            endpoint.deviceType = DeviceConstants.BLE;
                            endpoint.connected = true;
                            // The attribute receives the processed payload before either route
                            // sees the message.
                            attr.setPayload(fullPayload);
                            // Writes to uuidConst07 go to the socket dispatcher. All other
                            // characteristics go to the attribute listener. deviceStates records
                            // which path the device took.
                            if (bluetoothgattcharacteristic.getUuid().equals(ConnUuids.uuidConst07))
                            {
                                protocol.deviceStates.put(bluetoothdevice, Boolean.valueOf(true));
                                Logger2.warn(logTag, (new StringBuilder()).append("mAttrPackCallback discType: ").append(endpoint.discType.getId()).append(" Governor: ").append(endpoint.governor).toString());
                                dispatcher.postRecvData(endpoint, fullPayload);
                            } else
                            {
                                protocol.deviceStates.put(bluetoothdevice, Boolean.valueOf(false));
                                ((EndPointGovernor.AttributeListener)attributeCallback).onRequest(attr, endpoint);
                            }
                            chunks.clear();
                        } else
                        if (connecteddevice.longWriteTotalLength < 0)
                        {
                            // More data arrived than the header declared; resetting to 0 drops
                            // further continuation packets until the next header, which also
                            // clears the collected chunks.
                            Logger2.error(logTag, "Error write long total length");
                            connecteddevice.longWriteTotalLength = 0;
                        }
                        // Only the first attribute with a matching UUID receives the packet.
                        break;
                    }
                } while (true);
            }
            // Echoing value back acknowledges the write; the early returns above leave the request
            // unanswered.
            if (responseNeeded)
            {
                gattServer.sendResponse(bluetoothdevice, requestId, 0, offset, value);
            }
        }

        /**
         * Tracks peers through the standard states 2 (connected) and 0 (disconnected); other
         * states are only logged. On connect an entry with version [0, 0] is created unless one
         * exists, so a repeated connect event keeps transfer state. On disconnect the entry's
         * waiters are woken, the entry and its endpoints are removed, the connection listener is
         * told with code 1, and a state-0 broadcast goes out.
         */
        @Override
        public final void onConnectionStateChange(BluetoothDevice bluetoothdevice, int status, int newState)
        {
            Logger2.warn(logTag, (new StringBuilder()).append("Server ConnState(0-disconn,1-ing, 2-conn, 3-disconing) : ").append(newState).append(", device=").append(BtCommonUtils.encryptMacAddress(bluetoothdevice)).toString());
            if (newState == 2)
            {
                if (!connectedDevices.containsKey(bluetoothdevice))
                {
                    ConnectedDevice connecteddevice = new ConnectedDevice();
                    connecteddevice.version = new Integer[] {Integer.valueOf(0), Integer.valueOf(0)};
                    connectedDevices.put(bluetoothdevice, connecteddevice);
                }
            } else
            if (newState == 0)
            {
                ConnectedDevice disconnectedDevice = connectedDevices.get(bluetoothdevice);
                if (disconnectedDevice == null)
                {
                    Logger2.error(logTag, "disconnected device is not the current connected one");
                    return;
                }
                // Waking notify waiters first lets a pending send return at once with the status
                // recorded so far, false when no callback came, instead of timing out.
                synchronized (disconnectedDevice.notifyLock)
                {
                    disconnectedDevice.notifyLock.notifyAll();
                }
                connectedDevices.remove(bluetoothdevice);
                synchronized (disconnectedDevice.disconnectLock)
                {
                    disconnectedDevice.disconnectLock.notifyAll();
                }
                // Endpoint cleanup needs the manager's monitor and may wait for a running
                // notifyAttribute or disconnectSync; the wake-ups above come first so those can
                // finish.
                synchronized (GattServerManager.this)
                {
                // Matches are collected first and removed afterwards so the index walk is not
                // disturbed; status and newState are reused as index and size.
                ArrayList arraylist = new ArrayList();
                status = 0;
                for (newState = endPoints.size(); status < newState;)
                {
                    if (endPoints.get(status).bleDevice.equals(bluetoothdevice))
                    {
                        arraylist.add(endPoints.get(status));
                    }
                    status++;
                }

                EndPoint endpoint;
                for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); endPoints.remove(endpoint))
                {
                    endpoint = (EndPoint)iterator.next();
                }
                }

                // A fresh endpoint is built for the report rather than passing one of those just
                // removed.
                EndPoint lostEndpoint = BtUtils2.createEndPoint(governor, bluetoothdevice);
                if (connectionListener != null)
                {
                    ((MiConnectService.ConnectionLostListener)connectionListener).onPhysicalConnectionLost(1, lostEndpoint);
                    Logger2.debug(logTag, (new StringBuilder()).append("onConnectionLost, endPointId:").append(lostEndpoint.id).toString());
                }
                Intent intent = new Intent();
                intent.setAction("MiConnect.GattServer.StateChange");
                intent.putExtra("GattServerNewState", 0);
                context.sendBroadcast(intent);
                return;
            }
        }

        /**
         * Answers with the descriptor's stored value without consulting any attribute; the
         * attribute lookup afterwards only logs when the descriptor's characteristic is unknown.
         */
        @Override
        public final void onDescriptorReadRequest(BluetoothDevice bluetoothdevice, int requestId, int offset, BluetoothGattDescriptor bluetoothgattdescriptor)
        {
            Logger2.debug(logTag, (new StringBuilder()).append("onDescriptorReadRequest, status=").append(bluetoothdevice).toString());
            connectGattClient(GattServerManager.this, bluetoothdevice);
            gattServer.sendResponse(bluetoothdevice, requestId, 0, offset, bluetoothgattdescriptor.getValue());
            BtUtils2.createEndPoint(governor, bluetoothdevice);
            ConnectionInfo2 attr = findAttribute(bluetoothgattdescriptor.getCharacteristic());
            if (attr == null)
            {
                Logger2.error("AttributeManager", "handleAttributeDescriptorRequest: attr is null!!");
            }
        }

        /**
         * Accepts descriptor writes without storing the value on the descriptor, echoing it back
         * when a response is needed; as with reads, the attribute lookup only logs a miss.
         */
        @Override
        public final void onDescriptorWriteRequest(BluetoothDevice bluetoothdevice, int requestId, BluetoothGattDescriptor bluetoothgattdescriptor, boolean preparedWrite, boolean responseNeeded, int offset, 
                byte value[])
        {
            Logger2.debug(logTag, (new StringBuilder()).append("onDescriptorWriteRequest, status=").append(bluetoothdevice).toString());
            Logger2.debug(logTag, StringAppendHelper.appendBoolean("responseNeeded = ", responseNeeded));
            GattServerManager.connectGattClient(GattServerManager.this, bluetoothdevice);
            BtUtils2.createEndPoint(governor, bluetoothdevice);
            ConnectionInfo2 attr = findAttribute(bluetoothgattdescriptor.getCharacteristic());
            if (attr == null)
            {
                Logger2.error("AttributeManager", "handleAttributeDescriptorRequest: attr is null!!");
            }
            if (responseNeeded)
            {
                gattServer.sendResponse(bluetoothdevice, requestId, 0, offset, value);
            }
        }

        /**
         * Reports success with no data for both execute and cancel; long writes are already
         * assembled packet by packet in onCharacteristicWriteRequest.
         */
        @Override
        public final void onExecuteWrite(BluetoothDevice bluetoothdevice, int requestId, boolean execute)
        {
            Logger2.debug(logTag, (new StringBuilder()).append("onExecuteWrite, device = ").append(bluetoothdevice).append(" requestId = ").append(requestId).append(" execute = ").append(execute).toString());
            gattServer.sendResponse(bluetoothdevice, requestId, 0, 0, null);
        }

        /**
         * Stores the negotiated MTU that notifyAttribute uses to size its packets; an MTU reported
         * for an untracked device is dropped.
         */
        @Override
        public final void onMtuChanged(BluetoothDevice bluetoothdevice, int mtu)
        {
            Logger2.info(logTag, (new StringBuilder()).append("GattServer, onMtuChanged, mtu=").append(mtu).append(",device=").append(BtCommonUtils.encryptMacAddress(bluetoothdevice)).toString());
            ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
            if (connecteddevice == null)
            {
                Logger2.error(logTag, "device is null. not connected");
                return;
            } else
            {
                connecteddevice.mtu = mtu;
                return;
            }
        }

        /**
         * Completes the handshake begun by the notification senders: status 0 (success) becomes
         * notifySuccess, and notificationSent is set before the notify so a sender that has not
         * yet begun waiting skips the wait.
         */
        @Override
        public final void onNotificationSent(BluetoothDevice bluetoothdevice, int status)
        {
            ConnectedDevice connecteddevice = connectedDevices.get(bluetoothdevice);
            if (connecteddevice == null)
            {
                Logger2.error(logTag, "device is null. not connected");
                return;
            }
            if (GattServerManager.this.logEnabled)
            {
                Logger2.debug(logTag, (new StringBuilder()).append("onNotificationSent, device=").append(BtCommonUtils.encryptMacAddress(bluetoothdevice)).append(",status=").append(status).toString());
            }
            boolean flag;
            if (status == 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            connecteddevice.notifySuccess = flag;
            connecteddevice.notificationSent = true;
            synchronized (connecteddevice.notifyLock)
            {
                connecteddevice.notifyLock.notifyAll();
            }
        }

        /**
         * Only logs the outcome of the addService call made in registerService.
         */
        @Override
        public final void onServiceAdded(int status, BluetoothGattService bluetoothgattservice)
        {
            Logger2.debug(logTag, StringFormatter.appendInt(status, "onServiceAdded, status="));
        }
    }

    /**
     * Per-peer state held in connectedDevices from connect to disconnect.
     */
    public final class ConnectedDevice
    {

        /**
         * Attribute served by the last offset-0 read, used to answer reads with an offset.
         */
        public ConnectionInfo2 pendingAttribute;
        /**
         * Peer version as [major, minor]; the connect callback replaces it with [0, 0] when the
         * entry is created.
         */
        public Integer version[] = new Integer[2];
        /**
         * Data parts of the message being received, in arrival order.
         */
        public final ArrayList<DataChunk> chunks = new ArrayList<>();
        /**
         * Data bytes still expected for the current long write; 0 when none is in progress.
         */
        public int longWriteTotalLength = 0;
        /**
         * Monitor for the notification wait, woken by onNotificationSent and on disconnect.
         */
        public final Object notifyLock = new Object();
        /**
         * Default BLE ATT MTU, used until onMtuChanged reports a negotiated one.
         */
        public int mtu = 23;
        public boolean notifySuccess = false;
        /**
         * Set by onNotificationSent: it tells a sender the callback already ran, while
         * notifySuccess carries the result.
         */
        public boolean notificationSent = false;
        /**
         * Woken on disconnect so disconnectSync can stop waiting.
         */
        public final Object disconnectLock = new Object();
    }

    /**
     * One packet's data bytes, kept until the whole message has arrived and is joined.
     */
    public final class DataChunk
    {

        public byte data[];
    }

}
