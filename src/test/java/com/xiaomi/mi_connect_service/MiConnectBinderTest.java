package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.bluetooth.ble.app.MiuiNearbyApiV2;
import com.google.protobuf.ByteString;
import com.xiaomi.continuity.proxy.BluetoothLeManager;
import com.xiaomi.continuity.proxy.ProxyListenerServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManagerService;
import com.xiaomi.continuity.proxy.ScreenoffScanManager;
import com.xiaomi.mi_connect_service.bt.BleGovernor;
import com.xiaomi.mi_connect_service.bt.BluetoothStateReceiver;
import com.xiaomi.mi_connect_service.bt.BtGovernor;
import com.xiaomi.mi_connect_service.bt.SocketAttManager;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.mms.nearby.discovery.DiscoveryClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import app.ble.AdvertiseUtils;
import app.rfcomm.BluetoothRfcommClient;
import app.timer.BleAttClient;
import app.rfcomm.RfcommServerManager;
import app.config2.AppStaticConfigManager;
import app.callback2.ConnectionCallback;

/** A client's calls on binder "com.xiaomi.mi_connect_service.IMiConnect". */
@RunWith(RobolectricTestRunner.class)
public class MiConnectBinderTest {
    private static final String DESCRIPTOR = "com.xiaomi.mi_connect_service.IMiConnect";

    private Application app;
    private MiConnectService service;
    private IBinder binder;
    /** What the app's connection callback was told, as "method appId code". */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the static app configs and the registered app servers are process-wide and would keep an earlier test's
        AppStaticConfigManager.initialized = false;
        AppStaticConfigManager.instance = null;
        LocalAppServerHolder.instance = null;
        MyApplication.init(app);
        // a device with Bluetooth on; the governors are process-wide and would keep an earlier test's device
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        BleGovernor.instance = null;
        // and the adapter state receiver would stay registered with an earlier test's application
        BluetoothStateReceiver.registered = false;
        // the proxy clients' process-wide singletons would still hold an earlier test's application and threads
        ReflectionHelpers.setStaticField(ScreenoffScanManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothLeManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.xiaomi.continuity.proxy.BluetoothLeBackgroundScanner"), "sScannerThread", null);
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        // the proxy service is there before the service starts: onCreate registers the screen-off scan listener with it
        bindProxyService();
        service = Robolectric.buildService(MiConnectService.class).create().get();
        binder = service.onBind(new Intent("com.xiaomi.mi_connect_service.MiConnectService"));
    }

    /** Sends one transaction from a client thread, as a binder thread would, while the main looper runs. */
    /** startDiscoveryV2 (code 31) of the app over BLE. */
    private void startBleDiscovery(int appId) throws Exception {
        call(31, d -> {
            d.writeInt(appId);
            d.writeByteArray(new byte[]{1});
            d.writeInt(64); // BLE
            d.writeInt(2);
            d.writeInt(0);
            d.writeIntArray(null);
        });
    }

    private Parcel call(int code, Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        args.accept(data);
        Throwable[] failure = new Throwable[1];
        Thread client = new Thread(() -> {
            try {
                binder.transact(code, data, reply, 0);
                reply.readException();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        client.start();
        while (client.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            client.join(10);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
        settle();
        return reply;
    }

    /** Lets the service's app executor and the main looper finish what the call queued. */
    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            service.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records the app's connection callback where registerApp looks for it (connectionCallbacks). setServiceCallback
     * fills it only for a caller on the cloud config's app list, which this test's package is not, so the test puts
     * it there.
     */
    private void recordCallbackOf(int appId) {
        service.connectionCallbacks.put(appId, (ConnectionCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ConnectionCallback.class}, (p, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
                    events.add(m.getName() + " " + a[0] + " " + a[1]);
                    return null;
                }));
    }

    @Test
    public void serviceFactsAreTheVersionIdHashAndDeviceInfo() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");

        assertEquals(21, call(6, d -> { }).readInt());
        byte[] idHash = call(13, d -> { }).createByteArray();
        assertTrue(idHash.length > 0);
        assertArrayEquals(service.identityManager.getIdHash(), idHash);

        JSONObject info = new JSONObject(new String(call(32, d -> { }).createByteArray()));
        assertArrayEquals(idHash, Base64.decode(info.getString("id_hash"), Base64.DEFAULT));
        assertEquals("00:11:22:33:44:55", info.getString("bt_mac"));
        assertTrue(info.has("wifi_mac"));
    }

    @Test
    public void startAndStopAdvertisingOfAnApp() throws Exception {
        int appId = AppIdEnum.MI_TEST.getAppId();
        recordCallbackOf(appId);
        call(2, d -> {
            d.writeInt(appId);
            d.writeByteArray(new byte[]{1, 2, 3});
            d.writeInt(64); // BLE
            d.writeInt(2);
            d.writeByteArray(null);
        });
        assertTrue(service.getServerApp(appId).advertising);
        assertArrayEquals(new byte[]{1, 2, 3}, service.getServerApp(appId).advData);
        // the BLE advertiser answers from its own thread once the platform started the advertising set
        await("onError " + appId + " " + ResultCode.START_ADVERTISING_SUCCESS.getCode());
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getAdvertisingSetRequestCount());

        call(3, d -> d.writeInt(appId));
        assertFalse(service.getServerApp(appId).advertising);
        assertTrue(events.contains("onError " + appId + " " + ResultCode.STOP_ADVERTISING_SUCCESS.getCode()));
    }

    @Test
    public void startAndStopDiscoveryOfAnApp() throws Exception {
        int appId = 8;
        startBleDiscovery(appId);
        assertTrue(service.getClientApp(appId).discoveryStarted);
        assertEquals(Integer.valueOf(64), service.discoveryAppIds.get(appId));

        call(5, d -> d.writeInt(appId));
        assertFalse(service.discoveryAppIds.containsKey(appId));
    }

    /** Code 55 with every type the app discovers on stops its discovery: the scan ends. */
    @Test
    public void stoppingEveryDiscoveryTypeStopsTheScan() throws Exception {
        int appId = AppIdEnum.MI_TEST.getAppId();
        startBleDiscovery(appId);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());

        assertEquals(0, call(55, d -> { d.writeString("client"); d.writeInt(appId); d.writeInt(64); }).readInt());
        assertFalse(service.getClientApp(appId).discoveryStarted);
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    /** Bluetooth off and on again: the BLE governor starts anew and the app's BLE scan is started again. */
    @Test
    public void bleDiscoveryScansAgainAfterBluetoothWentOffAndOn() throws Exception {
        int appId = 8;
        startBleDiscovery(appId);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanCallback appScan = service.bleGovernor.discovery.scanCallback;
        List<ShadowBluetoothLeScanner.ScanParams> scans = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans();
        assertEquals(1, scans.stream().filter(p -> p.scanCallback() == appScan).count());

        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            shadowOf(adapter).setState(state);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            settle();
        }

        assertEquals(2, scans.stream().filter(p -> p.scanCallback() == appScan).count());
    }

    /**
     * Binds the proxy service (BLE advertising, the screen-off scan), as the system would for ProxyServiceManager. It
     * runs in the main process, so the static app configs its onCreate sets up there are not this process's.
     */
    private void bindProxyService() {
        boolean initialized = AppStaticConfigManager.initialized;
        AppStaticConfigManager instance = AppStaticConfigManager.instance;
        ProxyServiceManagerService proxy = Robolectric.buildService(ProxyServiceManagerService.class).create().get();
        AppStaticConfigManager.initialized = initialized;
        AppStaticConfigManager.instance = instance;
        AppStaticConfigManager.context = MyApplication.getContext();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProxyServiceManagerService.class), proxy.onBind(new Intent()));
    }

    private int updateScreenOffEndpoint(int command, String idHash) throws Exception {
        byte[] data = IPCParam.ScreenOffNearbyEndpointData.newBuilder().setCommand(command)
                .setEndpoint(IDMServiceProto.Endpoint.newBuilder().setIdhash(idHash).setIdHashOffset(3)).build()
                .toByteArray();
        return call(54, d -> d.writeByteArray(data)).readInt();
    }

    private String keptScreenOffEndpoint() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("ble_screenOff_scan_cache", null);
    }

    @Test
    public void nearbyScreenOffEndpointIsKeptForTheScreenOffScan() throws Exception {
        assertEquals(1, updateScreenOffEndpoint(1, "abcd"));

        JSONObject kept = new JSONObject(keptScreenOffEndpoint());
        assertEquals("abcd", kept.optString("scan_id_hash"));
        assertEquals(3, kept.optInt("scan_hash_offset"));
    }

    /** The system's nearby scan service, as the screen-off scan binds it: keeps the manufacturer data and callback of each scan. */
    static class NearbyService extends Binder implements MiuiNearbyApiV2 {
        final List<byte[]> scans = new CopyOnWriteArrayList<>();
        volatile IBinder callback;
        NearbyService() { attachInterface(this, "com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2"); }
        @Override public int startScan(DiscoveryClient.ScanCallback2 callback, String scanId, int scanType, byte[] data,
                byte[] dataMask, String filter, byte[] data2, byte[] dataMask2) {
            this.callback = callback;
            scans.add(data);
            return 0;
        }
        @Override public boolean isScanning(String scanId) { return false; }
        @Override public boolean stopScan(String scanId) { return true; }
        @Override public IBinder asBinder() { return this; }
    }

    /**
     * The screen going off starts the nearby scan for the endpoint the app stored, at its offset, and a device
     * the system's scan then reports is found by the app discovering it.
     */
    @Test
    public void screenOffStartsTheNearbyScanForTheStoredEndpointAndItsHitIsFound() throws Exception {
        NearbyService nearby = new NearbyService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("miui.bluetooth.mible.MiuiNearbyApiServiceForNearby").setPackage("com.xiaomi.bluetooth"),
                new ComponentName("com.xiaomi.bluetooth", "NearbyApiService"), nearby);
        int appId = AppIdEnum.MI_TEST.getAppId();
        call(1, d -> { d.writeInt(appId); d.writeInt(2); d.writeStrongBinder(client); });
        startBleDiscovery(appId);
        assertEquals(1, updateScreenOffEndpoint(1, "abcd"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        for (int i = 0; i < 100 && nearby.scans.isEmpty(); i++) {
            settle();
            Thread.sleep(20);
        }
        assertEquals(1, nearby.scans.size());
        assertEquals("abcd", new String(nearby.scans.get(0), 3, 4));

        // the system's scan reports a device advertising the app (onDeviceFound, code 3: the scan result, no scan info)
        ScanRecord record = ScanRecord.parseFromBytes(onAir(new AdvertiseUtils().buildAdvertiseData(new MiConnectAdvData(3,
                0, new int[]{appId}, new byte[]{8, 1}, "Remote", new byte[]{1, 2, 3}, 0, 1, (byte) 2,
                Collections.singletonList(new byte[]{7})), true, 64)));
        Parcel hit = Parcel.obtain();
        hit.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
        hit.writeInt(1);
        new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"), record, -50, 0)
                .writeToParcel(hit, 0);
        hit.writeInt(0);
        hit.setDataPosition(0);
        nearby.callback.transact(3, hit, null, IBinder.FLAG_ONEWAY);
        await("onEndpointFound " + appId + " {\"name\":\"Remote\"");
    }

    /** The system's nearby service restarting: a scan started once it is back still hands it the callback for its hits. */
    @Test
    public void nearbyScanAfterTheNearbyServiceRestartedStillHasItsCallback() {
        NearbyService nearby = new NearbyService();
        DiscoveryClient discovery = new DiscoveryClient(app);
        ServiceConnection connection = discovery.connection;
        ComponentName name = new ComponentName("com.xiaomi.bluetooth", "NearbyApiService");
        connection.onServiceConnected(name, nearby);
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, nearby);

        assertEquals(0, discovery.setNearbyScanConfig(ParcelUuid.fromString("0000fdaa-0000-1000-8000-00805f9b34fb"),
                911, new byte[]{1}, new byte[]{1}));
        assertNotNull(nearby.callback);
    }

    @Test
    public void nearbyScreenOffEndpointIsDroppedOnlyForItsOwnIdHashAndBadDataIsRefused() throws Exception {
        updateScreenOffEndpoint(1, "abcd");

        updateScreenOffEndpoint(2, "other");
        assertTrue(keptScreenOffEndpoint().contains("abcd"));
        updateScreenOffEndpoint(2, "abcd");
        assertNull(keptScreenOffEndpoint());

        assertEquals(0, call(54, d -> d.writeByteArray(new byte[]{(byte) 0xff})).readInt());
    }

    /** The app's own binder callback, in-process as TapHelper's: records "method appId". */
    private final ServiceCallback.Stub client = new ServiceCallback.Stub() {
        { attachInterface(this, DESCRIPTOR); }
        public void onAdvertingResult(int appId, int code) { events.add("onAdvertingResult " + appId + " " + code); }
        public void onDiscoveryResult(int appId, int code) { events.add("onDiscoveryResult " + appId + " " + code); }
        public void onEndpointFound(int appId, int id, String info, byte[] data) { events.add("onEndpointFound " + appId + " " + info); }
        public void onEndpointLost(int appId, int id, String info) { events.add("onEndpointLost " + appId + " " + info); }
        public void onConnectionInitiated(int appId, int id, String info, byte[] b, byte[] e) { }
        public void onConnectionResult(int appId, int id, int result, String info) { }
        public void onDisconnection(int appId, int id) { }
        public void onPayloadReceived(int appId, int id, byte[] data) { }
        public void onPayloadSentResult(int appId, int id, int result) { }
    };

    /** Waits up to 5 s for an event starting with prefix, handed on from the program's own threads. */
    private void await(String prefix) throws Exception {
        for (int i = 0; i < 250 && events.stream().noneMatch(e -> e.startsWith(prefix)); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** The air bytes of the advertisement and scan response (length, type, value per field; 0xfdaa the service UUID). */
    public static byte[] onAir(List<AdvertiseData> packets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AdvertiseData d : packets) {
            if (d == null) continue;
            if (!d.getServiceUuids().isEmpty()) out.writeBytes(new byte[]{3, 0x03, (byte) 0xaa, (byte) 0xfd});
            for (int i = 0; i < d.getManufacturerSpecificData().size(); i++) {
                byte[] v = d.getManufacturerSpecificData().valueAt(i);
                int id = d.getManufacturerSpecificData().keyAt(i);
                out.write(v.length + 3);
                out.writeBytes(new byte[]{(byte) 0xff, (byte) id, (byte) (id >> 8)});
                out.writeBytes(v);
            }
            for (byte[] v : d.getServiceData().values()) {
                out.write(v.length + 3);
                out.writeBytes(new byte[]{0x16, (byte) 0xaa, (byte) 0xfd});
                out.writeBytes(v);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void aDeviceAdvertisingTheAppOverBleIsFoundByTheDiscoveringApp() throws Exception {
        int appId = AppIdEnum.MI_TEST.getAppId();
        call(1, d -> { d.writeInt(appId); d.writeInt(2); d.writeStrongBinder(client); });
        startBleDiscovery(appId);
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()
                .iterator().next();

        // a nearby device advertising the app, as this program's BLE advertiser builds it
        MiConnectAdvData remote = new MiConnectAdvData(3, 0, new int[]{appId}, new byte[]{8, 1}, "Remote",
                new byte[]{1, 2, 3}, 0, 1, (byte) 2, Collections.singletonList(new byte[]{7}));
        ScanRecord record = ScanRecord.parseFromBytes(onAir(new AdvertiseUtils().buildAdvertiseData(remote, true, 64)));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"), record, -50, 0));
        await("onEndpointFound " + appId + " {\"name\":\"Remote\"");

        // heard no more for 15 s, the device is lost
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        await("onEndpointLost " + appId);
    }

    /** A second app joins a running BLE scan: it hears its peer, and still does once the first app stopped. */
    @Test
    public void aSecondAppJoiningTheBleScanHearsItsPeer() throws Exception {
        int first = AppIdEnum.MI_TEST.getAppId();
        int second = AppIdEnum.MI_VOIP.getAppId();
        for (int appId : new int[]{first, second}) {
            call(1, d -> { d.writeInt(appId); d.writeInt(2); d.writeStrongBinder(client); });
            startBleDiscovery(appId);
        }
        await("onDiscoveryResult " + second + " " + ResultCode.START_DISCOVERY_SUCCESS.getCode());

        byte[] peer = onAir(new AdvertiseUtils().buildAdvertiseData(new MiConnectAdvData(3, 0, new int[]{second},
                new byte[]{8, 1}, "Peer", new byte[]{1, 2, 3}, 0, 1, (byte) 2, Collections.singletonList(new byte[]{7})), true, 64));
        service.bleGovernor.discovery.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77"), ScanRecord.parseFromBytes(peer), -50, 0));
        await("onEndpointFound " + second + " {\"name\":\"Peer\"");

        call(5, d -> d.writeInt(first));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void foreignAndOtherAppsAdvertisementsAreIgnored() throws Exception {
        int appId = AppIdEnum.MI_TEST.getAppId();
        call(1, d -> { d.writeInt(appId); d.writeInt(2); d.writeStrongBinder(client); });
        startBleDiscovery(appId);
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()
                .iterator().next();
        byte[] other = onAir(new AdvertiseUtils().buildAdvertiseData(new MiConnectAdvData(3, 0, new int[]{appId + 1},
                new byte[]{8, 1}, "Other", new byte[]{1, 2, 3}, 0, 1, (byte) 2, Collections.singletonList(new byte[]{7})), true, 64));
        byte[] mine = onAir(new AdvertiseUtils().buildAdvertiseData(new MiConnectAdvData(3, 0, new int[]{appId},
                new byte[]{8, 1}, "Remote", new byte[]{1, 2, 3}, 0, 1, (byte) 2, Collections.singletonList(new byte[]{7})), true, 64));
        byte[][] heard = {
                {7, (byte) 0xff, 0x4c, 0x00, 0x10, 0x02, 0x0b, 0x00}, // another maker's advertisement
                {7, (byte) 0xff, (byte) 0x8f, 0x03, 0x55, 0x55, 0x55, 0x55}, // this maker's id, not this format
                other, // an app that is not discovering
                mine};
        for (int i = 0; i < heard.length; i++) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice("00:11:22:33:44:6" + i), ScanRecord.parseFromBytes(heard[i]), -50, 0));
        }
        await("onEndpointFound " + appId + " {\"name\":\"Remote\"");
        assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("onEndpointFound")).count());
    }

    // Two attribute reads in flight on one RFCOMM link (a peer at 1.8) each get their own reply's value, though the
    // second reply comes first.
    @Test
    public void concurrentRfcommAttributeReadsGetTheirOwnReplies() throws Exception {
        BluetoothRfcommClient client = new BluetoothRfcommClient(BtGovernor.getInstance(app), 0, false);
        EndPoint peer = new EndPoint(AppDiscTypeEnum.BT);
        peer.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        peer.versionMajor = 1;
        peer.versionMinor = 8;
        BluetoothRfcommClient.ConnectionSession session = client.new ConnectionSession(peer);
        session.connectedThread = client.new ConnectedThread(session, peer,
                peer.bleDevice.createRfcommSocketToServiceRecord(BluetoothRfcommClient.SERVICE_UUID));
        session.setState(3);
        client.sessions.add(session);
        BluetoothRfcommClient.SocketAttManager att = session.socketAttManager;
        ConnectionInfo2 first = new ConnectionInfo2(UUID.randomUUID());
        ConnectionInfo2 second = new ConnectionInfo2(UUID.randomUUID());
        ExecutorService readers = Executors.newFixedThreadPool(2);
        Future<Integer> firstRead = readers.submit(() -> client.readAttribute(first, peer));
        while (!att.readWaiter.conditions.containsKey(1)) Thread.sleep(5);
        Future<Integer> secondRead = readers.submit(() -> client.readAttribute(second, peer));
        while (!att.readWaiter.conditions.containsKey(2)) Thread.sleep(5);
        for (int sequence = 2; sequence >= 1; sequence--) {
            Message reply = Message.obtain();
            reply.obj = peer;
            reply.getData().putByteArray(att.recvThreadName, AttributeProto.AttrOps.newBuilder().setSequenceId(sequence)
                    .setReadRsp(AttributeProto.AttrReadResponse.newBuilder().setValue(ByteString.copyFromUtf8("v" + sequence)))
                    .build().toByteArray());
            att.recvHandler.handleMessage(reply);
        }
        assertEquals(0, (int) firstRead.get());
        assertEquals(0, (int) secondRead.get());
        readers.shutdown();
        assertEquals("v1 v2", new String(first.getPayload()) + " " + new String(second.getPayload()));
    }

    // The same over a BLE ATT link: each read gets its own reply's value, with the sends held so none fails first.
    @Test
    public void concurrentAttAttributeReadsGetTheirOwnReplies() throws Exception {
        BleGovernor governor = BleGovernor.getInstance(app);
        EndPoint peer = new EndPoint(AppDiscTypeEnum.BLE);
        peer.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:56");
        peer.versionMajor = 1;
        peer.versionMinor = 8;
        BleAttClient.ConnectedDeviceInfo device = governor.bleClientService.new ConnectedDeviceInfo();
        governor.bleClientService.connectedDevices.put("00:11:22:33:44:56", device);
        SocketAttManager att = device.operationQueue;
        CountDownLatch held = new CountDownLatch(1);
        att.sendHandler.post(() -> { try { held.await(); } catch (InterruptedException e) { } });
        ConnectionInfo2 first = new ConnectionInfo2(UUID.randomUUID());
        ConnectionInfo2 second = new ConnectionInfo2(UUID.randomUUID());
        ExecutorService readers = Executors.newFixedThreadPool(2);
        Future<Integer> firstRead = readers.submit(() -> governor.handleRequest(first, peer));
        for (int i = 0; i < 400 && !att.responseConditions.conditions.containsKey(1); i++) Thread.sleep(5);
        Future<Integer> secondRead = readers.submit(() -> governor.handleRequest(second, peer));
        for (int i = 0; i < 400 && !att.responseConditions.conditions.containsKey(2); i++) Thread.sleep(5);
        for (int sequence = 2; sequence >= 1; sequence--) {
            Message reply = Message.obtain();
            reply.obj = peer;
            reply.getData().putByteArray(att.recvDataKey, AttributeProto.AttrOps.newBuilder().setSequenceId(sequence)
                    .setReadRsp(AttributeProto.AttrReadResponse.newBuilder().setValue(ByteString.copyFromUtf8("v" + sequence)))
                    .build().toByteArray());
            att.recvHandler.handleMessage(reply);
        }
        assertEquals(0, (int) firstRead.get());
        assertEquals(0, (int) secondRead.get());
        held.countDown();
        readers.shutdown();
        assertEquals("v1 v2", new String(first.getPayload()) + " " + new String(second.getPayload()));
    }

    // A client connecting to the RFCOMM server while disconnectAll runs is not deadlocked: onConnected holds the
    // manager, then takes its sessions, and disconnectAll asks for the manager inside its sessions.
    @Test
    public void rfcommClientConnectingWhileTheServerDisconnectsAllIsNotDeadlocked() throws Exception {
        RfcommServerManager manager = new RfcommServerManager(app, BtGovernor.getInstance(app));
        manager.serverCallback.onConnected("00:11:22:33:44:55");
        Thread disconnecting = new Thread(manager::disconnectAll);
        Thread connecting = new Thread(() -> {
            synchronized (manager) { // where onConnected takes it, before disconnectAll gets going
                disconnecting.start();
                while (disconnecting.getState() != Thread.State.BLOCKED) Thread.yield();
                try {
                    manager.serverCallback.onConnected("00:11:22:33:44:66");
                } catch (android.os.RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        disconnecting.setDaemon(true);
        connecting.setDaemon(true);
        connecting.start();
        connecting.join(5000);
        assertFalse(connecting.isAlive());
    }

    // A write's and a notify's sent results from the RFCOMM proxy (message kinds 1 and 0, as sendData got them) reach
    // the write and the notify waiting on a peer at 1.8.
    @Test
    public void rfcommSentResultsReachTheWaitersOfTheirKind() throws Exception {
        RfcommServerManager manager = new RfcommServerManager(app, BtGovernor.getInstance(app));
        manager.serverCallback.onConnected("00:11:22:33:44:55");
        EndPoint peer = manager.findSession("00:11:22:33:44:55").endPoint;
        peer.versionMajor = 1;
        peer.versionMinor = 8;
        manager.writeConditions.addCondition(1, manager.writeLock.newCondition(), "00:11:22:33:44:55");
        manager.notifyConditions.addCondition(2, manager.notifyLock.newCondition(), "00:11:22:33:44:55");
        manager.dataCallback.onDataSentResult("00:11:22:33:44:55", 1, 1, 0);
        manager.dataCallback.onDataSentResult("00:11:22:33:44:55", 0, 2, 0);
        assertEquals("[0, 0]", "[" + manager.writeResults.get(1) + ", " + manager.notifyResults.get(2) + "]");
    }
}
