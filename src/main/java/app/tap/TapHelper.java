/*
 * Connects phone-side scanner clients with soundbox-side whitelist callbacks over a connection
 * service, with one shared helper that getInstance creates on first use. The server callback acts
 * for the soundbox: it accepts incoming connections, reads payloads whose first three bytes are
 * major version, minor version and data type, and for type 1 takes a six-byte Bluetooth MAC, asks
 * the selected soundbox callback to whitelist it for 48 hours and answers with a four-byte result
 * packet. The client callback acts for the phone: it filters discovered endpoints, requests
 * connections, sends the local adapter MAC once connected and, when the result packet arrives,
 * tells the selected phone callback and disconnects. endPointMap records endpoints with a request
 * in flight, and death recipients clear the callback registries when a registered process dies or
 * release is called.
 */
package app.tap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.RemoteException;

import app.ble3.Logger2;
import app.ble3.MacAddressConverter;

import com.xiaomi.mi_connect_service.DeviceScannerCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ServiceCallback;
import com.xiaomi.mi_connect_service.SoundBoxWhiteNameCallback;
import com.xiaomi.wearable.wear.api.DataParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TapHelper {
    /**
     * Created on first use by getInstance and set back to null by release, so a later getInstance
     * builds a new helper with empty maps.
     */
    public static TapHelper instance;
    // Whitelist entries written to a soundbox expire after this long
    public static final long expiryMillis = TimeUnit.HOURS.toMillis(48L);
    /**
     * Key into phoneClients used by phoneClient(); while it is null no phone callback is notified
     * of scan or state results.
     */
    public String clientAppId;
    /**
     * When empty or null the client side reports any suitable endpoint as a scan result; when set,
     * only endpoints whose payload MAC equals it exactly are connected, and success is reported
     * through onStateChanged.
     */
    public String bleMac;
    /**
     * Key into soundboxApps; while it is null the server side drops incoming MAC payloads and
     * sends no reply.
     */
    public String soundboxAppId;
    /**
     * Endpoint id as a decimal string mapped to its endpoint info JSON; an entry means a
     * connection was already requested, so onEndpointFound will not request that id again until
     * the entry is removed.
     */
    public final ConcurrentHashMap<String, String> endPointMap = new ConcurrentHashMap<>();
    /**
     * Phone scanner callbacks keyed by app id, paired with scannerDeathRecipients under the same
     * keys.
     */
    public final ConcurrentHashMap<String, DeviceScannerCallback> phoneClients = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AppDeathRecipient> scannerDeathRecipients = new ConcurrentHashMap<>();
    /**
     * Soundbox whitelist callbacks keyed by app id, paired with soundboxDeathRecipients under the
     * same keys.
     */
    public final ConcurrentHashMap<String, SoundBoxWhiteNameCallback> soundboxApps = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AppDeathRecipient> soundboxDeathRecipients = new ConcurrentHashMap<>();
    /**
     * Soundbox-side handler; asBinder returns null, so it is used as a plain object rather than as
     * a binder of its own.
     */
    public final ServiceCallback serverCallback = new ServiceCallback() {
        // Last checkWhiteName result, starting at -1; onPayloadSentResult reuses it to build the
        // packet it sends again after a failed send.
        public int resultCode = -1;

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onDiscoveryResult(int appId, int code) throws RemoteException {
            Logger2.warn("TapHelper", "MiConnectServerCallback onDiscoveryResult--- appId:" + appId + ",resultCode:" + code);
        }

        @Override
        public final IBinder asBinder() {
            return null;
        }

        // Parses the phone's request, whitelists the MAC through the soundbox callback and replies
        // with the outcome; payloads carrying no MAC produce no reply at all.
        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onPayloadReceived(int appId, int endPointId, byte[] data) throws RemoteException {
            byte majorVersion;
            byte minorVersion;
            byte dataType;
            String deviceMac;
            Logger2.warn("TapHelper", "MiConnectServerCallback onPayloadReceived--- appId:" + appId + ",appEndPointId:" + endPointId + ",appData length: " + data.length);
            // At least four bytes are needed to read the header; shorter payloads leave every
            // field at -1 and the MAC empty, which ends the method at the check below.
            if (data.length > 3) {
                byte major = data[0];
                byte minor = data[1];
                dataType = data[2];
                deviceMac = "";
                // Type 1 with nine or more bytes carries the MAC in bytes 3 to 8; for example, a
                // nine-byte packet 03 00 01 followed by six address bytes gives major 3, minor 0,
                // type 1 and that address upper-cased.
                if (dataType == 1 && data.length >= 9) {
                    byte[] macBytes = new byte[6];
                    System.arraycopy(data, 3, macBytes, 0, 6);
                    deviceMac = MacAddressConverter.toMacString(macBytes).toUpperCase();
                }
                minorVersion = minor;
                majorVersion = major;
            } else {
                majorVersion = -1;
                minorVersion = -1;
                dataType = -1;
                deviceMac = "";
            }
            StringBuilder builder = new StringBuilder("MiConnectServerCallback onPayloadReceived--- appId:").append(appId).append(",appEndPointId:").append(endPointId).append(",appData= ,majorVersion =");
            builder.append(majorVersion).append(",minorVersion = ").append(minorVersion).append(",dataType =");
            builder.append((int) dataType);
            builder.append(",deviceBluetoothMac =");
            builder.append(deviceMac);
            Logger2.info("TapHelper", builder.toString());
            // Returns without replying when there is no MAC, for any other data type or for short
            // type 1 packets, or when no soundbox app is selected.
            if (deviceMac == null || deviceMac.length() <= 0 || TapHelper.this.soundboxAppId == null) {
                return;
            }
            // Expiry is now plus 48 hours, formatted with the device's default time zone and
            // locale as "yyyy-MM-dd HH:mm:ss".
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + TapHelper.expiryMillis));
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("mac", deviceMac);
                json.put("expiry_date", format);
                json.put("always_valid", false);
            } catch (JSONException e) {
                Logger2.error("TapHelper", e.getMessage(), e);
            }
            SoundBoxWhiteNameCallback whiteNameCallback = TapHelper.this.soundboxApps.get(TapHelper.this.soundboxAppId);
            // A missing soundbox callback counts as a failure of -1, the same as a non-zero
            // checkWhiteName result.
            this.resultCode = whiteNameCallback != null ? whiteNameCallback.checkWhiteName(json.toString()) : -1;
            Logger2.info("TapHelper", "MiConnectServerCallback onPayloadReceived--- writewhitename" + json.toString());
            // The reply is 03 00 00 00 on success and 03 00 00 FF on failure, since -1 as a byte
            // is 0xFF; type 0 is what the client onPayloadReceived reads as a result packet, with
            // byte 3 as the result.
            if (this.resultCode == 0) {
                byte[] result = {0};
                MiConnectService.AppManagerStub appManagerStub = TapHelper.this.service.appManagerStub;
                // One result byte plus three header bytes gives a four-byte packet.
                int length = result.length + 3;
                byte[] packet = null;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(length);
                    buffer.put((byte) 3);
                    buffer.put((byte) 0);
                    buffer.put((byte) 0);
                    buffer.put(result);
                    stream.write(buffer.array());
                    packet = stream.toByteArray();
                } catch (IOException ignored) {
                }
                // The server side passes 1 as the second argument on every send and accept, while
                // the client side passes 2.
                appManagerStub.sendPayload(appId, 1, endPointId, packet);
            } else {
                byte[] result = {-1};
                MiConnectService.AppManagerStub appManagerStub = TapHelper.this.service.appManagerStub;
                int length = result.length + 3;
                byte[] packet = null;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(length);
                    buffer.put((byte) 3);
                    buffer.put((byte) 0);
                    buffer.put((byte) 0);
                    buffer.put(result);
                    stream.write(buffer.array());
                    packet = stream.toByteArray();
                } catch (IOException ignored) {
                }
                appManagerStub.sendPayload(appId, 1, endPointId, packet);
            }
        }

        // Accepts every incoming connection without checking the endpoint info.
        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onConnectionInitiated(int appId, int endPointId, String endPointInfo, byte[] endPointBytes, byte[] extraBytes) throws RemoteException {
            Logger2.info("TapHelper", "MiConnectServerCallback onConnectionInitiated--- appId:" + appId + ",appEndPointId:" + endPointId + ",appEndPointInfo" + endPointInfo);
            TapHelper.this.service.appManagerStub.acceptConnection(appId, 1, endPointId, true, 0);
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onDisconnection(int appId, int endPointId) throws RemoteException {
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onAdvertingResult(int appId, int code) throws RemoteException {
            Logger2.warn("TapHelper", "MiConnectServerCallback onAdvertingResult--- appId:" + appId + ",resultCode:" + code);
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onEndpointFound(int appId, int endPointId, String endPointInfo, byte[] data) throws RemoteException {
        }

        // On a send that did not succeed, rebuilds the result packet from the stored resultCode
        // and sends it again; each further failed send report triggers another resend.
        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onPayloadSentResult(int appId, int endPointId, int result) throws RemoteException {
            Logger2.warn("TapHelper", "MiConnectServerCallback onPayloadSentResult---");
            if (ResultCode.fromInt(result) == ResultCode.SEND_PAYLOAD_SUCCESS) {
                Logger2.warn("TapHelper", "MiConnectServerCallback onPayloadSentResult--- appId:" + appId + ",appEndPointId:" + endPointId + ",result" + result);
                return;
            }
            if (this.resultCode == 0) {
                byte[] writeResult = {0};
                MiConnectService.AppManagerStub appManagerStub = TapHelper.this.service.appManagerStub;
                int length = writeResult.length + 3;
                byte[] packet = null;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(length);
                    buffer.put((byte) 3);
                    buffer.put((byte) 0);
                    buffer.put((byte) 0);
                    buffer.put(writeResult);
                    stream.write(buffer.array());
                    packet = stream.toByteArray();
                } catch (IOException ignored) {
                }
                appManagerStub.sendPayload(appId, 1, endPointId, packet);
                return;
            }
            byte[] writeResult = {-1};
            MiConnectService.AppManagerStub appManagerStub = TapHelper.this.service.appManagerStub;
            int length = writeResult.length + 3;
            byte[] packet = null;
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(length);
                buffer.put((byte) 3);
                buffer.put((byte) 0);
                buffer.put((byte) 0);
                buffer.put(writeResult);
                stream.write(buffer.array());
                packet = stream.toByteArray();
            } catch (IOException ignored) {
            }
            appManagerStub.sendPayload(appId, 1, endPointId, packet);
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onEndpointLost(int appId, int endPointId, String endPointInfo) throws RemoteException {
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onConnectionResult(int appId, int endPointId, int connResult, String endPointInfo) throws RemoteException {
            Logger2.info("TapHelper", "MiConnectServerCallback onConnectionResult--- appId:" + appId + ",appEndPointId:" + endPointId + ",appEndPointInfo" + endPointInfo + ",appConnResult" + connResult);
        }
    };
    /**
     * Phone-side handler, given this helper so it can reach the shared maps and the service.
     */
    public final ClientCallback clientCallback = new ClientCallback(this);
    /**
     * Taken when the helper is constructed; its appManagerStub handles every accept, request, send
     * and disconnect call in this class.
     */
    public final MiConnectService service = MiConnectService.instance;

    /**
     * Phone-side binder stub that drives discovery, connection, the MAC exchange and the reporting
     * of results to the selected phone callback.
     */
    public final class ClientCallback extends ServiceCallback.Stub {
        private final TapHelper tapHelper;
        /**
         * Last discovery result code, starting at -1; failed sends and failed connections are
         * acted on only while it equals START_DISCOVERY_SUCCESS.
         */
        public int resultCode = -1;

        public ClientCallback(TapHelper tapHelper) {
            this.tapHelper = tapHelper;
            // Registers this object under the callback descriptor, so queryLocalInterface with
            // that descriptor returns it directly in the same process.
            attachInterface(this, "com.xiaomi.mi_connect_service.IMiConnectCallback");
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onDiscoveryResult(int appId, int code) {
            this.resultCode = code;
            Logger2.warn("TapHelper", "MiConnectClientCallback onDiscoveryResult--- appId:" + appId + ",resultCode:" + code + ",onDiscoveryResult:" + this.resultCode);
        }

        /**
         * Handles the soundbox's result packet; whatever the result, the endpoint's pending entry
         * is dropped and the endpoint is disconnected at the end.
         */
        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onPayloadReceived(int appId, int endPointId, byte[] data) {
            byte majorVersion;
            byte minorVersion;
            byte dataType;
            byte dataResult;
            Logger2.info("TapHelper", "MiConnectClientCallback onPayloadReceived--- appId:" + appId + ",appEndPointId:" + endPointId + ",appData length: " + data.length);
            TapHelper tapHelper = this.tapHelper;
            StringBuilder sb = new StringBuilder("MiConnectClientCallback onPayloadReceived--- appId:");
            sb.append(appId);
            sb.append(",appEndPointInfo:");
            sb.append(tapHelper.endPointMap.get(String.valueOf(endPointId)));
            Logger2.info("TapHelper", sb.toString());
            if (data.length > 3) {
                majorVersion = data[0];
                minorVersion = data[1];
                dataType = data[2];
                // Only payloads of data type 0 carry a result byte
                dataResult = -1;
                // For example, 03 00 00 00 gives dataResult 0 and 03 00 00 FF gives -1; packets of
                // other types or shorter than four bytes also give -1 and are treated as failure.
                if (dataType == 0) {
                    dataResult = data[3];
                }
            } else {
                dataResult = -1;
                minorVersion = -1;
                dataType = -1;
                majorVersion = -1;
            }
            StringBuilder builder = new StringBuilder("MiConnectClientCallback onPayloadReceived--- appId:").append(appId).append(",appEndPointId:").append(endPointId).append(",appData= ,majorVersion =");
            builder.append(majorVersion).append(",minorVersion = ").append(minorVersion).append(",dataType =");
            Logger2.info("TapHelper", builder.append(dataType).append(",dataResult =").append(dataResult).toString());
            ConcurrentHashMap<String, String> endPoints = tapHelper.endPointMap;
            // Only a result byte of 0 notifies the phone callback; which call it gets depends on
            // whether a target bleMac is set.
            if (dataResult == 0) {
                String mac = tapHelper.bleMac;
                ConcurrentHashMap<String, DeviceScannerCallback> clients = tapHelper.phoneClients;
                if (mac != null && mac.length() != 0) {
                    try {
                        DeviceScannerCallback client = tapHelper.phoneClient();
                        if (client != null) {
                            client.onStateChanged(appId, endPointId, ResultCode.SEND_PAYLOAD_SUCCESS.getCode());
                        }
                    } catch (RemoteException e) {
                        Logger2.error("TapHelper", e.getMessage(), e);
                    }
                } else {
                    // The stored info is read here, before the removal below; in discovery mode it
                    // is the JSON with bdAddr rewritten in onEndpointFound.
                    String info = endPoints.get(String.valueOf(endPointId));
                    try {
                        DeviceScannerCallback client = tapHelper.phoneClient();
                        if (client != null) {
                            client.onScanResult(appId, endPointId, info);
                        }
                    } catch (RemoteException e) {
                        Logger2.error("TapHelper", e.getMessage(), e);
                    }
                }
            } else {
                // A failed or missing result only logs a warning; no phone callback is called.
                Logger2.warn("TapHelper", "MiConnectClientCallback onPayloadReceived--- appId:" + appId + ",appEndPointId:" + endPointId + ",appData:音响端写白名单失败");
            }
            // Removing the entry and disconnecting on both outcomes lets the same endpoint id be
            // requested again if it is found later.
            String removed = endPoints.remove(String.valueOf(endPointId));
            Logger2.debug("TapHelper", "MiConnectClientCallback mEndPointMap remove appid " + String.valueOf(endPointId));
            Logger2.info("TapHelper", "MiConnectClientCallback mEndPointMap remove key " + removed);
            Logger2.debug("TapHelper", "MiConnectClientCallback mEndPointMap remove size " + endPoints.size());
            tapHelper.service.appManagerStub.disconnectFromEndPoint(appId, 2, endPointId, 0);
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onConnectionInitiated(int appId, int endPointId, String endPointInfo, byte[] endPointBytes, byte[] extraBytes) {
            Logger2.info("TapHelper", "MiConnectClientCallback onConnectionInitiated--- appId:" + appId + ",appEndPointId:" + endPointId + ",appEndPointInfo" + endPointInfo);
            this.tapHelper.service.appManagerStub.acceptConnection(appId, 2, endPointId, true, 0);
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onDisconnection(int appId, int endPointId) {
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onAdvertingResult(int appId, int code) {
        }

        /**
         * Decides whether a discovered endpoint is reported straight away, connected to, or
         * ignored, based on its info JSON, the MAC in its data bytes, the bonded devices and
         * bleMac.
         */
        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onEndpointFound(int appId, int endPointId, String endPointInfo, byte[] data) {
            Logger2.info("TapHelper", "MiConnectClientCallback modify before onEndpointFound:  appId:" + appId + ",appEndPointId:" + endPointId + ",appEndPointInfo" + endPointInfo);
            String macString = "";
            String ip = "";
            try {
                // Expects "ip" and "bdAddr" keys; if parsing fails before ip is read, ip stays
                // empty and the length checks below reject the endpoint.
                JSONObject json = new JSONObject(endPointInfo);
                ip = json.getString("ip");
                macString = json.getString("bdAddr");
            } catch (JSONException e) {
                String message = e.getMessage();
                Logger2.error("TapHelper", message, e);
            }
            // The MAC is copied from bytes 3 to 8 only when the data has at least 11 bytes;
            // otherwise the buffer stays zero-filled.
            byte[] macBytes = new byte[6];
            if (data.length > 10) {
                System.arraycopy(data, 3, macBytes, 0, 6);
            }
            String deviceMac = MacAddressConverter.toMacString(macBytes).toUpperCase();
            Logger2.info("TapHelper", "MiConnectClientCallback  bluetooth address ****" + data.length + deviceMac);
            // With no target bleMac, any endpoint that passes the address checks is a candidate;
            // with a target, only the branch after this block applies.
            if (this.tapHelper.bleMac == null || this.tapHelper.bleMac.length() == 0) {
                if (ip.length() > 0 && !ip.contains("0.0.0.0") && !macString.contains("00:00:00:00:00:00")) {
                    JSONObject modifiedInfo = null;
                    try {
                        modifiedInfo = new JSONObject(endPointInfo);
                        // The phone callback receives the endpoint info with bdAddr replaced by
                        // the MAC taken from the data bytes.
                        modifiedInfo.put("bdAddr", deviceMac);
                    } catch (JSONException e) {
                        String message = e.getMessage();
                        Logger2.error("TapHelper", message, e);
                    }
                    Logger2.info("TapHelper", "MiConnectClientCallback  modify  after onEndpointFound  bluetooth address" + data.length + deviceMac + ",appEndPointInfo" + modifiedInfo.toString());
                    // If the payload MAC equals the address of an already bonded device, it is
                    // reported at once as a scan result and no connection is made.
                    for (BluetoothDevice bluetoothDevice : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                        Logger2.info("TapHelper", "MiConnectClientCallback BondedDevices :  device:" + DataParser.lastSixChars(bluetoothDevice.getAddress()));
                        if (bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().equals(deviceMac)) {
                            try {
                                DeviceScannerCallback client = this.tapHelper.phoneClient();
                                if (client != null) {
                                    client.onScanResult(appId, endPointId, modifiedInfo.toString());
                                }
                                return;
                            } catch (RemoteException e) {
                                Logger2.error("TapHelper", e.getMessage(), e);
                                return;
                            }
                        }
                    }
                    Logger2.debug("TapHelper", "MiConnectClientCallback mEndPointMapappid" + String.valueOf(endPointId) + (this.tapHelper.endPointMap.get(String.valueOf(endPointId)) == null));
                    // Not bonded and not yet pending: request a connection and store the rewritten
                    // info, which the result packet handler later passes on as the scan result.
                    if (this.tapHelper.endPointMap.get(String.valueOf(endPointId)) == null) {
                        Logger2.debug("TapHelper", "MiConnectClientCallback onEndpointFound: request return result");
                        this.tapHelper.service.appManagerStub.requestConnection(appId, endPointId, null);
                        this.tapHelper.endPointMap.put(String.valueOf(endPointId), modifiedInfo.toString());
                        return;
                    }
                    return;
                }
                return;
            }
            // Target mode needs the same address checks plus an exact match between the payload
            // MAC and bleMac, and no pending request for this id; the original, unmodified info is
            // stored.
            if (ip.length() > 0 && !ip.contains("0.0.0.0") && !macString.contains("00:00:00:00:00:00") && deviceMac.equals(this.tapHelper.bleMac) && this.tapHelper.endPointMap.get(String.valueOf(endPointId)) == null) {
                Logger2.info("TapHelper", "MiConnectClientCallback onEndpointFound: request return result,mBleMac" + this.tapHelper.bleMac);
                this.tapHelper.service.appManagerStub.requestConnection(appId, endPointId, null);
                Logger2.info("TapHelper", "MiConnectClientCallback onEndpointFound: request end");
                this.tapHelper.endPointMap.put(String.valueOf(endPointId), endPointInfo);
            }
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onPayloadSentResult(int appId, int endPointId, int result) {
            Logger2.warn("TapHelper", "MiConnectClientCallback onPayloadSentResult--- appId:" + appId + ",appEndPointId:" + endPointId + ",result" + result);
            if (ResultCode.fromInt(result) == ResultCode.SEND_PAYLOAD_SUCCESS) {
                Logger2.warn("TapHelper", "MiConnectClientCallback onPayloadSentResult--- appId:" + appId + ",appEndPointId:" + endPointId + ",result" + result);
            } else if (this.resultCode == ResultCode.START_DISCOVERY_SUCCESS.getCode()) {
                byte[] packet = null;
                // Builds 03 00 01 followed by the six adapter address bytes, nine bytes in all,
                // which is the type 1 layout the server side needs to read a MAC.
                byte[] macBytes = MacAddressConverter.toMacBytes(BluetoothAdapter.getDefaultAdapter().getAddress());
                MiConnectService.AppManagerStub appManagerStub = this.tapHelper.service.appManagerStub;
                int length = macBytes.length + 3;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(length);
                    buffer.put((byte) 3);
                    buffer.put((byte) 0);
                    buffer.put((byte) 1);
                    buffer.put(macBytes);
                    stream.write(buffer.array());
                    packet = stream.toByteArray();
                } catch (IOException ignored) {
                }
                appManagerStub.sendPayload(appId, 2, endPointId, packet);
            }
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onEndpointLost(int appId, int endPointId, String endPointInfo) throws RemoteException {
            Logger2.debug("TapHelper", "MiConnectClientCallback onEndpointLost: manager");
            String removed = this.tapHelper.endPointMap.remove(String.valueOf(endPointId));
            Logger2.debug("TapHelper", "MiConnectClientCallback onEndpointLost mEndPointMap remove appid " + String.valueOf(endPointId));
            Logger2.info("TapHelper", "MiConnectClientCallback onEndpointLost mEndPointMap remove key " + removed);
            Logger2.debug("TapHelper", "MiConnectClientCallback onEndpointLost mEndPointMap remove size " + this.tapHelper.endPointMap.size());
        }

        @Override // com.xiaomi.mi_connect_service.ServiceCallback
        public final void onConnectionResult(int appId, int endPointId, int connResult, String endPointInfo) {
            String address = BluetoothAdapter.getDefaultAdapter().getAddress();
            Logger2.info("TapHelper", "MiConnectClientCallback onConnectionResult--- appId:" + appId + ",appEndPointId:" + endPointId + ",appEndPointInfo" + endPointInfo + ",appConnResult" + connResult + ",bleMacAddress" + DataParser.lastSixChars(address));
            // A successful connection starts the exchange by sending the local adapter MAC; the
            // server whitelists it and answers with the result packet.
            if (ResultCode.fromInt(connResult) == ResultCode.GENERAL_SUCCESS) {
                byte[] macBytes = MacAddressConverter.toMacBytes(address);
                MiConnectService.AppManagerStub appManagerStub = this.tapHelper.service.appManagerStub;
                byte[] packet = null;
                int length = macBytes.length + 3;
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(length);
                    buffer.put((byte) 3);
                    buffer.put((byte) 0);
                    buffer.put((byte) 1);
                    buffer.put(macBytes);
                    stream.write(buffer.array());
                    packet = stream.toByteArray();
                } catch (IOException ignored) {
                }
                appManagerStub.sendPayload(appId, 2, endPointId, packet);
            } else if (this.resultCode == ResultCode.START_DISCOVERY_SUCCESS.getCode()) {
                String removed = this.tapHelper.endPointMap.remove(String.valueOf(endPointId));
                Logger2.debug("TapHelper", "MiConnectClientCallback onConnectionResult mEndPointMap remove appid " + String.valueOf(endPointId));
                Logger2.info("TapHelper", "MiConnectClientCallback onConnectionResult mEndPointMap remove key " + removed);
                Logger2.debug("TapHelper", "MiConnectClientCallback onConnectionResult mEndPointMap remove size " + this.tapHelper.endPointMap.size());
            }
        }
    }

    /**
     * Cleans up a registered callback when its process dies, using appType "phone" or "soundbox"
     * to choose which pair of maps to clear; any other type is ignored.
     */
    public final class AppDeathRecipient implements IBinder.DeathRecipient {
        public final String appId;
        public final String appType;

        public AppDeathRecipient(String appId, String appType) {
            this.appId = appId;
            this.appType = appType;
        }

        @Override // android.os.IBinder.DeathRecipient
        public final void binderDied() {
            Logger2.warn("TapHelper", "app dead: " + this.appId);
            Logger2.warn("TapHelper", "-unlink- appId:" + this.appId);
            if (this.appType != null && this.appType.equals("phone")) {
                DeviceScannerCallback deviceScannerCallback = TapHelper.this.phoneClients.get(this.appId);
                if (deviceScannerCallback != null) {
                    // Unlinks this recipient from the stored callback's binder, then removes the
                    // callback so it is no longer notified.
                    deviceScannerCallback.asBinder().unlinkToDeath(this, 0);
                    TapHelper.this.phoneClients.remove(this.appId);
                }
                if (TapHelper.this.scannerDeathRecipients.get(this.appId) != null) {
                    TapHelper.this.scannerDeathRecipients.remove(this.appId);
                }
            } else if (this.appType != null && this.appType.equals("soundbox")) {
                SoundBoxWhiteNameCallback soundBoxWhiteNameCallback = TapHelper.this.soundboxApps.get(this.appId);
                if (soundBoxWhiteNameCallback != null) {
                    soundBoxWhiteNameCallback.asBinder().unlinkToDeath(this, 0);
                    TapHelper.this.soundboxApps.remove(this.appId);
                }
                if (TapHelper.this.soundboxDeathRecipients.get(this.appId) != null) {
                    TapHelper.this.soundboxDeathRecipients.remove(this.appId);
                }
            }
        }
    }

    /**
     * Creation is done under the class lock, so concurrent first calls end up sharing one helper.
     */
    public static final TapHelper getInstance() {
        synchronized (TapHelper.class) {
            if (instance == null) {
                instance = new TapHelper();
            }
        }
        return instance;
    }

    /**
     * Returns the phone callback selected by clientAppId, or null when no id is set or nothing is
     * registered under it.
     */
    private DeviceScannerCallback phoneClient() {
        return this.clientAppId != null ? this.phoneClients.get(this.clientAppId) : null;
    }

    /**
     * Runs every recorded death recipient as if its client had died, which empties both sets of
     * registries, then clears the shared instance.
     */
    public final void release() {
        Logger2.verbose("TapHelper", "traversing scannerApp");
        for (String key : this.scannerDeathRecipients.keySet()) {
            this.scannerDeathRecipients.get(key).binderDied();
        }
        Logger2.verbose("TapHelper", "traversing soundboxapp");
        for (String key : this.soundboxDeathRecipients.keySet()) {
            this.soundboxDeathRecipients.get(key).binderDied();
        }
        instance = null;
    }

    /**
     * Registers or replaces the phone callback for an app id and links a new death recipient to
     * its binder; if linking fails, the callback stays registered with no recipient recorded.
     */
    public final void registerClient(String appId, DeviceScannerCallback deviceScannerCallback) {
        DeviceScannerCallback previousCallback = this.phoneClients.get(appId);
        // The old recipient is unlinked only when the new callback has a binder; the new callback
        // then overwrites the old one under the same key.
        if (previousCallback != null && deviceScannerCallback.asBinder() != null) {
            previousCallback.asBinder().unlinkToDeath(this.scannerDeathRecipients.get(appId), 0);
        }
        this.phoneClients.put(appId, deviceScannerCallback);
        if (deviceScannerCallback.asBinder() != null) {
            AppDeathRecipient appDeathRecipient = new AppDeathRecipient(appId, "phone");
            try {
                deviceScannerCallback.asBinder().linkToDeath(appDeathRecipient, 0);
                this.scannerDeathRecipients.put(appId, appDeathRecipient);
            } catch (RemoteException e) {
                Logger2.error("TapHelper", e.getMessage(), e);
            }
        }
    }
}
