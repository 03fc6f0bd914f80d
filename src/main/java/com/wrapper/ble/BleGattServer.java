/*
 * Runs a BLE GATT server that publishes one primary service with two characteristics, keeps track
 * of the clients connected to it, and passes their events on to the static BleWrapper callbacks.
 * The expected order is init, then openGattServer to build the service and open the server, then
 * notifyAttribute or disconnectClient on connected peers, and finally closeGattServer or deInit to
 * tear everything down. The inner GattServerCallback fills the connected-device map when a client
 * connects and empties entries when it disconnects. Each entry's ConnectedDeviceInfo records the
 * MTU and the subscription state, which later gate notifications and the server-side connect. The
 * int-returning methods return 0 on success and a negative code on failure.
 */
package com.wrapper.ble;

import android.Manifest;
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
import android.content.Context;

import androidx.annotation.NonNull;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleGattServer {

    private static final String TAG = "lyra-BleGattServer";
    // The root Service to be opened in the GattServer
    private BluetoothGattService mRegisteredGattService;
    private BluetoothGattServer mGattServer;
    private final BluetoothManager mBluetoothManager;
    private final Context mContext;
    /**
     * Keyed by the device object that the stack reports. Entries are added only on STATE_CONNECTED
     * and removed on STATE_DISCONNECTED or during teardown, so a lookup that returns null means
     * the peer is treated as not connected.
     */
    private final HashMap<BluetoothDevice, ConnectedDeviceInfo> mGattServerConnectedDeviceList = new HashMap<>();
    /**
     * A single callback instance is reused every time the server is reopened, so all server events
     * flow into the same map and fields.
     */
    private final GattServerCallback mGattServerCallbacks = new GattServerCallback();

    // Maps each attribute to the GATT characteristic generated from it
    private final Map<Attribute, BluetoothGattCharacteristic> mAttrCharPair = new ConcurrentHashMap<>();

    /**
     * Guards every lifecycle method. init sets it and deInit clears it, and most other public
     * methods return -2 while it is false.
     */
    private boolean mIsInitiated = false;

    private BleGattClient mBleGattClient = null;

    public BleGattServer(@NonNull Context context) {
        mContext = context;
        mBluetoothManager = BtUtils.getBluetoothManager(context);
    }

    /**
     * Every attribute gets the same fixed permission value and a null fourth argument, so only the
     * UUID and properties differ between the characteristics built from it.
     */
    public synchronized Attribute generateAttribute(@NonNull UUID chUuid, int prop) {
        return new Attribute(chUuid, prop, 0x10, null);
    }

    /**
     * Builds the platform characteristic from the attribute's UUID, properties and permissions.
     * For example, properties of PROPERTY_NOTIFY | PROPERTY_READ get a readable and writable CCC
     * descriptor, while PROPERTY_WRITE alone gets no descriptor.
     */
    @NonNull
    private synchronized BluetoothGattCharacteristic generateSecondaryChar(@NonNull Attribute lyraAttr) {
        Objects.requireNonNull(lyraAttr);

        BluetoothGattCharacteristic gattChar = new BluetoothGattCharacteristic(lyraAttr.getUuid(),
                lyraAttr.getProperties(), lyraAttr.getPermissions());

        if ((lyraAttr.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            Log.i(TAG, "attribute propertyCanNotify, add CCC Descriptor");
            // Without this descriptor, a client has nothing to write its subscription to, so
            // onDescriptorWriteRequest would never fire for this characteristic.
            gattChar.addDescriptor(new BluetoothGattDescriptor(BtUtils.getCCCDescriptorUuid(), BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        }

        return gattChar;
    }

    /**
     * return 0 : success. other value means errors happen.
     * @return init result.
     */
    public int init(BleGattClient bleGattClient) {
        // A second init without a deInit in between is rejected with -3 and leaves the existing
        // state untouched.
        if (mIsInitiated) {
            Log.e(TAG, "BleGattServer already initiated");
            return -3;
        }

        // Only drops the reference; the server itself is opened later in openGattServer.
        mGattServer = null;

        this.mBleGattClient = bleGattClient;
        mGattServerConnectedDeviceList.clear();
        mAttrCharPair.clear();
        mIsInitiated = true;

        return 0;
    }

    public int deInit() {
        if (!mIsInitiated) {
            Log.e(TAG, "BleGattServer not initiated");
            return -2;
        }

        // The maps are cleared here and cleared again inside closeGattServer, so they end up empty
        // even when closeGattServer returns early because no server is open.
        mBleGattClient = null;

        mGattServerConnectedDeviceList.clear();
        mAttrCharPair.clear();

        // Must run before mIsInitiated is cleared, because closeGattServer returns -2 without
        // closing anything once the flag is false.
        closeGattServer();
        mIsInitiated = false;

        return 0;
    }

    /**
     * Used to notify the lyra attribute to client device for lyra-go
     */
   public synchronized int notifyAttribute(@NonNull String addr, @NonNull String serviceUuid,
                                           @NonNull String lyraGattCharUuid, @NonNull byte[] data) {
       Objects.requireNonNull(addr);
       Objects.requireNonNull(serviceUuid);
       Objects.requireNonNull(lyraGattCharUuid);
       Objects.requireNonNull(data);

       if (!mIsInitiated) {
           Log.e(TAG, "BleGattServer not initiated");
           return -2;
       }

       if(!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)){
           return -4;
       }

       // Only the service registered by openGattServer can send notifications. The UUID is
       // compared as its lowercase string form from UUID.toString, so the caller must pass the
       // same format.
       if (!serviceUuid.equals(mRegisteredGattService.getUuid().toString())) {
           Log.e(TAG, "notifyAttribute: serviceUuid is not target service uuid");
           return -4004;
       }

       boolean ret = false;

       BluetoothAdapter bluetoothAdapter = BtUtils.getBleAdapter(mContext);

       if(bluetoothAdapter == null){
           Log.e(TAG, "BluetoothAdapter is null in notifyAttribute");
           return -6;
       }

       // The address is turned into a device object so it can be used as the key in the
       // connected-device map, which the stack filled with its own device objects.
       BluetoothDevice ble = bluetoothAdapter.getRemoteDevice(addr);
       ConnectedDeviceInfo device_profile = mGattServerConnectedDeviceList.get(ble);
       if(device_profile == null) {
           Log.e(TAG, "notifyAttribute: the device is not connected");
           return -4005;
       }

       // The MTU defaults to 20 until onMtuChanged reports a new value. A 21-byte payload is
       // therefore rejected with -4006 before an exchange, but accepted after the MTU becomes 247.
       if(data.length > device_profile.getGattServerMTU()) {
           Log.e(TAG, "notifyAttribute: MTU is too large");
           return -4006;
       }

       // Every stored characteristic whose UUID string matches is notified. If any matching notify
       // call fails, the method returns -3005 at once; if nothing matches, ret stays false.
       for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mAttrCharPair.values()) {
           if (bluetoothGattCharacteristic.getUuid() == null) {
               Log.d(TAG, "gatt get Characteristic uuid is null");
               continue;
           }

           if (bluetoothGattCharacteristic.getUuid().toString().equals(lyraGattCharUuid)) {
               bluetoothGattCharacteristic.setValue(data);
               ret = mGattServer.notifyCharacteristicChanged(ble, bluetoothGattCharacteristic, false);
               if(!ret) {
                   Log.e(TAG, "notify characteristic changed fail");
                   return -3005;
               }
           }
       }

       // At this point ret is true only if at least one characteristic matched and its notify call
       // succeeded, so false means the UUID was never found.
       if (ret) {
           return 0;
       } else {
           Log.e(TAG, "do not find the BluetoothGattCharacteristic "+lyraGattCharUuid);
           return -4007;
       }
    }

    @SuppressLint("MissingPermission")
    public int disconnectClient(@NonNull String addr){
        Objects.requireNonNull(addr);
        if (!mIsInitiated) {
            Log.e(TAG, "BleGattServer not initiated");
            return -2;
        }

        if(!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)){
            return -4;
        }

        BluetoothAdapter bluetoothAdapter = BtUtils.getBleAdapter(mContext);
        if(bluetoothAdapter == null){
            Log.e(TAG, "BluetoothAdapter is null in disconnectClient");
            return -6;
        }
        BluetoothDevice ble = bluetoothAdapter.getRemoteDevice(addr);
        if(ble == null) {
            Log.e(TAG, "Device is null");
            return -3001;
        }
        // A device that has disappeared from the map, for example one already disconnected, gives
        // -3001, the same code as a missing device.
        ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceList.get(ble);
        if(connectedDeviceInfo == null || connectedDeviceInfo.getAddress() == null){
            return -3001;
        }
        // The map entry is not removed here. It goes away when the resulting STATE_DISCONNECTED
        // arrives in onConnectionStateChange, and clearing the flag lets a later subscription
        // trigger the server connect again.
        mGattServer.cancelConnection(ble);
        connectedDeviceInfo.setServerConnect(false);
        return 0;
    }

    public class GattServerCallback extends BluetoothGattServerCallback {

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Log.i(TAG, "Server ConnState(0- disconnect,1-ing, 2-conn, 3-disconnecting) : " + newState);

            // A repeated CONNECTED for a known device returns without notifying BleWrapper, so
            // listeners see one connect per link.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                if (mGattServerConnectedDeviceList.containsKey(device)) {
                    Log.w(TAG, "This device is in the server connected device list");
                    return;
                } else {
                    ConnectedDeviceInfo connectedDeviceInfo = new ConnectedDeviceInfo(device.getAddress());
                    mGattServerConnectedDeviceList.put(device, connectedDeviceInfo);
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // A DISCONNECTED for an unknown device is swallowed as well. Connecting and
                // disconnecting states fall through and are always forwarded.
                if (mGattServerConnectedDeviceList.containsKey(device)) {
                    mGattServerConnectedDeviceList.remove(device);
                } else {
                    Log.w(TAG, "disconnected device is not connected");
                    return;
                }
            }

            BleWrapper.onServerConnectionStateChange(device.getAddress(), status, newState);
        }

        /**
         * if this device allow writable by other BT gatt clients, it will come to over this way.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId,
                                                 final BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded,
                                                 final int offset, final byte[] value) {

            // Writes from devices missing from the map, and writes to any characteristic other
            // than the write UUID, return here before a response is sent and before BleWrapper is
            // told.
            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceList.get(device);
            if (connectedDeviceInfo == null) {
                Log.e(TAG, "connectedDeviceInfo null. not connected");
                return;
            }

            if (!characteristic.getUuid().equals(BtUtils.getLyraBleServiceCharWriteUuid())) {
                Log.v(TAG, "Not Lyra Value=" + BluetoothDumpUtil.formatHexDump(characteristic.getValue(), 0, characteristic.getValue().length));
                return;
            }

            BleWrapper.onCharacteristicWriteRequest(device.getAddress(), requestId,
                    mRegisteredGattService.getUuid().toString(), characteristic.getUuid().toString(), value);

            // The response echoes the received value and offset back to the client.
            if (responseNeeded) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            Log.d(TAG, "onDescriptorReadRequest" + " descriptor.getUuid() =" +
                    descriptor.getUuid().toString());

            // Every CCC read gets two zero bytes, whatever the per-device subscription state.
            // Reads of any other descriptor get no response.
            if (descriptor.getUuid().equals(BtUtils.getCCCDescriptorUuid())) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, new byte[]{0x00, 0x00});
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset, byte[] value) {
            Log.i(TAG,"onDescriptorWriteRequest:preparedWrite=" + preparedWrite +
                    ", responseNeeded=" + responseNeeded);

            // The descriptor's parent characteristic and service are used to check which service
            // the subscription belongs to and to report it.
            BluetoothGattCharacteristic char_notify = descriptor.getCharacteristic();

            Log.i(TAG, "onDescriptorWriteRequest service " + BtUtils.toPrintableUuid(char_notify.getService().getUuid().toString()) +
                    "descriptor " + BtUtils.toPrintableUuid(descriptor.getUuid().toString()) + "notify " + BtUtils.toPrintableUuid(char_notify.getUuid().toString()));

            if (!BtUtils.getLyraBleServiceUuid().equals(char_notify.getService().getUuid())) {
                Log.e(TAG, "not lyra service" + BtUtils.toPrintableAddress(device.getAddress()));
                return;
            }

            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceList.get(device);
            if (connectedDeviceInfo == null) {
                Log.e(TAG, "no connection for device " + BtUtils.toPrintableAddress(device.getAddress()));
                return;
            }

            // The response is sent before the subscription is evaluated, so the client's write
            // completes even if the server connect below is skipped.
            if (responseNeeded) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }

            // Only the exact enable-notification bytes count as subscribed. A disable value, or an
            // indication value, is reported to BleWrapper as unsubscribed.
            boolean isSubscribed = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The server-side connect and the 2M PHY request happen at most once per link. They
            // also need the MTU to have been exchanged first, so a subscription that arrives
            // before onMtuChanged is reported but does not trigger them.
            if (isSubscribed && !connectedDeviceInfo.getServerConnect() && connectedDeviceInfo.getMtuExchanged()) {
                Log.i(TAG, "Lyra Service is Subscribed, Server connect");
                mGattServer.connect(device, false);
                connectedDeviceInfo.setServerConnect(true);
                mGattServer.setPreferredPhy(device, BluetoothDevice.PHY_LE_2M_MASK,
                        BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
            }

            BleWrapper.onServiceSubscribeChanged(device.getAddress(), char_notify.getService().getUuid().toString(),
                    char_notify.getUuid().toString(), isSubscribed);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Log.i(TAG, "onServiceAdded, status = " + status + ", service uuid = " + service.getUuid().toString() +
                    ", service instanceId = " + service.getInstanceId() + ", service type = " + service.getType());
            // The stack hands back its own service object. Keeping that object lets later UUID
            // checks and removeService use the instance that the server actually holds.
            if (service.getUuid().equals(mRegisteredGattService.getUuid())) {
                // update related values
                mRegisteredGattService = service;
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Log.v(TAG, "GattServer, onMtuChanged, mtu=" + mtu);
            ConnectedDeviceInfo connectedDeviceInfo = mGattServerConnectedDeviceList.get(device);
            if (connectedDeviceInfo != null) {
                // setGattServerMTU also marks the MTU as exchanged, which is one of the conditions
                // for the server connect in onDescriptorWriteRequest.
                connectedDeviceInfo.setGattServerMTU(mtu);
                BleWrapper.onServerMtuExchanged(connectedDeviceInfo.getAddress(), mtu);
            } else {
                Log.w(TAG, "connectedDeviceInfo is null after Mtu Changed");
            }
        }

        @Override
        public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
            // The interval is in 1.25 ms units and the timeout in 10 ms units. For example,
            // interval=24 is logged as 30.0ms and timeout=500 as 5000ms.
            Log.i(TAG, "onConnectionUpdated Device=" + BtUtils.toPrintableAddress(device.getAddress()) +
                    " interval=" + interval + "(" + 1.25 * interval + "ms)" +
                    " latency=" + latency + "(evts)" + " timeout=" + timeout + "(" + 10 * timeout + "ms)" +
                    " status=" + status);
        }

        @Override
        public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            Log.i(TAG, "onPhyUpdate txPhy=" + txPhy + " rxPhy=" + rxPhy + " status=" + status);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            // Notification results are forwarded only for devices still in the map, so results
            // that arrive after a disconnect are only logged.
            if (mGattServerConnectedDeviceList.containsKey(device)) {
                BleWrapper.onNotificationSent(device.getAddress(), status);
            } else {
                Log.e(TAG, "device is not in connected List");
            }
        }
    }

    public synchronized int openGattServer(@NonNull String serviceUUID, @NonNull String globalAttUuid, int globalProperty,
                              @NonNull String specifiedAttUuid, int specifiedProperty) {

        Log.i(TAG, "addPrimaryService enter");

        Objects.requireNonNull(serviceUUID);
        Objects.requireNonNull(globalAttUuid);
        Objects.requireNonNull(specifiedAttUuid);

        if (!mIsInitiated) {
            Log.e(TAG, "BleGattServer not initiated");
            return -2;
        }

        if(!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)){
            return -4;
        }

        // A new service object replaces any previous one. Both characteristics are attached to it
        // before the server is opened, so addService registers the complete service in a single
        // step.
        mRegisteredGattService = new BluetoothGattService(UUID.fromString(serviceUUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

//      Add the global Gatt Characteristic
        BluetoothGattCharacteristic charWrite;
        // The global characteristic is built and added first, then the specified one. A failure on
        // either returns -4001 before any server is opened.
        Attribute attributeWriteOnly = generateAttribute(UUID.fromString(globalAttUuid), globalProperty);
        charWrite = generateSecondaryChar(attributeWriteOnly);

        Log.d(TAG, "add GattChar=" + attributeWriteOnly.getUuid());
        if (!mRegisteredGattService.addCharacteristic(charWrite)) {
            Log.e(TAG, "failed to add GattChar = " + charWrite.getUuid().toString());
            return -4001;
        }

        // Adding to this map is what makes the characteristic findable by notifyAttribute.
        mAttrCharPair.put(attributeWriteOnly, charWrite);


        BluetoothGattCharacteristic charNotify;
        Attribute attributeReadOnly = generateAttribute(UUID.fromString(specifiedAttUuid), specifiedProperty);
        charNotify = generateSecondaryChar(attributeReadOnly);

        Log.i(TAG, "add GattChar=" + attributeReadOnly.getUuid());
        if (!mRegisteredGattService.addCharacteristic(charNotify)) {
            Log.e(TAG, "failed to add GattChar = " + charNotify.getUuid().toString());
            return -4001;
        }
        mAttrCharPair.put(attributeReadOnly, charNotify);

//      Add at last. Make sure all gatt characteristic are ready.

       try {
           // Any server left over from an earlier open is closed first, and an exception from
           // close is only logged so that the open can go ahead.
           if (mGattServer != null) {
               Log.e(TAG, "to assure GattServer was closed");
               mGattServer.close();
           }
       } catch (Exception e) {
           Log.e(TAG, "Exception occurs: " + e.getMessage());
       }

        if (mBluetoothManager == null) {
            Log.e(TAG, "mBluetoothManager is null");
            return -4002;
        }

        // The platform method that takes an explicit transport is looked up by reflection. The
        // value 2 matches BluetoothDevice.TRANSPORT_LE. If the lookup or the call throws, the code
        // falls back to the public two-argument openGattServer.
        try {
            //Invoke function openGattServer(Context context, BluetoothGattServerCallback callback, int transport
            Method method = mBluetoothManager.getClass().getMethod("openGattServer",
                    Context.class, BluetoothGattServerCallback.class, int.class);
            // This function is use for picking a special Transport Type

            mGattServer = (BluetoothGattServer) method.
                    invoke(mBluetoothManager, mContext, mGattServerCallbacks, 2);
            Log.w(TAG, "Invoke get gattServer successful");
        } catch (Exception e) {
            Log.e(TAG, "Invoke get gattServer error, use general function" + e.getMessage());
            try {
                mGattServer = mBluetoothManager.openGattServer(mContext, mGattServerCallbacks);
            } catch (Exception e1) {
                Log.e(TAG, "openGattServer Exception occurs: " + e1.getMessage());
            }
        }

        // Either branch may leave the field null, for example when both calls throw, and that is
        // reported as -4002.
        if (mGattServer == null) {
            Log.e(TAG, "fatal error. openGattServer failed !");
            return -4002;
        }

        // addService only queues the registration. The final service object arrives later through
        // onServiceAdded.
        if (!mGattServer.addService(mRegisteredGattService)) {
            Log.e(TAG, "GattServer adding GATT service failed");
            return -4003;
        }

        return 0;
    }

    /**
     * The service is logged before the init and permission checks, so a log line can appear even
     * when the call then fails.
     */
    public int removeService() {
        if (mRegisteredGattService != null) {
            Log.i(TAG,"Remove GattService. service uuid = " + mRegisteredGattService.getUuid().toString() +
                    ", service instanceId = " + mRegisteredGattService.getInstanceId() +
                    ", service type = " + mRegisteredGattService.getType());
        }
        if (!mIsInitiated) {
            Log.e(TAG, "BleGattServer not initiated");
            return -2;
        }
        if(!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)){
            return -4;
        }

        // The fields are read into locals so the null check and the removeService call work on the
        // same pair of objects.
        BluetoothGattServer gattServer = mGattServer;
        BluetoothGattService registeredGattService = mRegisteredGattService;

        if(registeredGattService == null || gattServer == null) {
            Log.e(TAG, "registeredGattService or gattServer is null");
            return -4009;
        }

        if(!gattServer.removeService(registeredGattService)) {
            Log.e(TAG, "GattServer removing GATT service failed");
            return -4008;
        }
        return 0;
    }

    /**
     * When no server is open, this does nothing and still returns 0.
     */
    public int closeGattServer() {
        if (!mIsInitiated) {
            Log.e(TAG, "BleGattServer not initiated");
            return -2;
        }

        if(!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)){
            return -4;
        }

        if (mGattServer != null) {
            mAttrCharPair.clear();
            mGattServerConnectedDeviceList.clear();
            // Runs while mGattServer is still set, because removeService needs the open server.
            // Its return code is not checked, so the close always goes ahead.
            removeService();
            mGattServer.close();
            mGattServer = null;
        }
        return 0;
    }

    /**
     * Per-link state for one client, created on connect and keyed by its device in the
     * connected-device map.
     */
    public class ConnectedDeviceInfo {
        private final String address;
        /**
         * Used as the notification size limit until an MTU exchange replaces it.
         */
        private int mGattServerMTU = 20;
        private boolean mtuExchanged = false;
        /**
         * True after the server-side connect done on subscription; disconnectClient clears it.
         */
        private boolean isServerConnect = false;

        public ConnectedDeviceInfo(String macAddress) {
            this.address = macAddress;
        }

        public String getAddress() {
            return address;
        }

        public int getGattServerMTU() {
            return mGattServerMTU;
        }

        public boolean getMtuExchanged() {
            return mtuExchanged;
        }

        public boolean getServerConnect(){
            return isServerConnect;
        }

        /**
         * The exchanged flag is set on any MTU report, even one that repeats the default value.
         */
        public void setGattServerMTU(int mtu) {
            this.mGattServerMTU = mtu;
            this.mtuExchanged = true;
        }

        public void setServerConnect(boolean boolVal){
            this.isServerConnect = boolVal;
        }

    }
}
