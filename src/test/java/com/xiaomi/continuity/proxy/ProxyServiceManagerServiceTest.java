package com.xiaomi.continuity.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.ble.AdvertiseUtils;
import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;

import com.android.bluetooth.ble.app.MiuiNearbyApiV2;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectBinderTest;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mms.nearby.discovery.DiscoveryClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceManagerServiceTest {

    // The proxy publishes its BLE, GATT, NSD and RFCOMM binders; an app filter added
    // through the BLE binder joins the background scan filters and leaves them on removal.
    @Test
    public void proxyPublishesServicesAndAppFiltersReachTheBackgroundScan() throws Exception {
        ProxyServiceManagerService service =
                Robolectric.buildService(ProxyServiceManagerService.class).create().get();
        IProxyServiceManager manager = IProxyServiceManager.Stub.asInterface(service.onBind(new Intent()));
        assertNotNull(manager.getService("ble_gatt_server"));
        assertNotNull(manager.getService("nsd"));
        assertNotNull(manager.getService("bluetooth_rf_server"));
        IBluetoothLeManager ble = IBluetoothLeManager.Stub.asInterface(manager.getService("bluetooth_le"));

        assertEquals(0, ble.addAppFilter(4242, new int[] {3}, false));
        assertTrue(dump(service).contains("appId=4242"));
        assertEquals(0, ble.removeAppFilter(4242, new int[] {3}, false));
        assertFalse(dump(service).contains("appId=4242"));
    }

    // After the optimization setting went off and on again, a client's new NSD registration
    // is held: unregistering it withdraws it and tells the client.
    @Test
    public void nsdRegistrationAfterOptimizationOffAndOnIsHeld() throws Exception {
        ProxyServiceManagerService service =
                Robolectric.buildService(ProxyServiceManagerService.class).create().get();
        IProxyServiceManager manager = IProxyServiceManager.Stub.asInterface(service.onBind(new Intent()));
        INsdManager nsd = INsdManager.Stub.asInterface(manager.getService("nsd"));
        for (String enable : new String[] {"false", "true"}) {
            SystemProperties.set("persist.sys.miui_optimization", enable);
            service.getContentResolver().notifyChange(Settings.Secure.getUriFor("miui_optimization"), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> events = new ArrayList<>();
        INsdRegistrationListener listener = new INsdRegistrationListener.Stub() {
            @Override public void onServiceRegistered(NsdServiceInfo info) { events.add("registered"); }
            @Override public void onServiceUnregistered(NsdServiceInfo info) { events.add("unregistered"); }
            @Override public void onServiceUpdated(NsdServiceInfo info) { }
        };
        NsdServiceInfo info = new NsdServiceInfo("host", "name", "_test._tcp");
        info.setTextRecord(Collections.singletonMap("id", "7"));

        assertEquals(1, nsd.registerService(info, listener));
        assertEquals(0, nsd.unregisterService(listener));
        assertEquals(Arrays.asList("registered", "unregistered"), events);
    }

    // A Bluetooth state change that arrives after the proxy service was destroyed is
    // ignored and does not crash the process.
    @Test
    public void bluetoothStateChangeAfterDestroyIsIgnored() {
        // the process-wide clients and receiver would still hold an earlier test's application and threads
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        ReflectionHelpers.setStaticField(BluetoothAdapterStateReceiver.class, "mIsRegisterBroadcaster", false);
        Robolectric.buildService(ProxyServiceManagerService.class).create().destroy();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A GATT client's write that reached one registered callback is not replayed to the
    // callback that registers after it unregistered.
    @Test
    public void gattEventsQueuedBeforeRegistrationReachOnlyTheFirstCallback() throws Exception {
        // the process-wide clients would still hold an earlier test's application and threads
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xiaomi.continuity.ProxyListenerService").setPackage(app.getPackageName()),
                new ComponentName(app, "ProxyListenerService"), new IProxyListenerService.Stub() {
                    @Override
                    public void onReceiveEvent(Intent intent) {
                    }
                });
        ProxyServiceManagerService service =
                Robolectric.buildService(ProxyServiceManagerService.class).create().get();
        IProxyServiceManager manager = IProxyServiceManager.Stub.asInterface(service.onBind(new Intent()));
        IBinder binder = manager.getService("ble_gatt_server");
        BleGattServer server = ((BleGattServerManagerService.BleGattServerManagerImpl) binder).mBleGattServer;
        // the server opens on its own work thread
        BluetoothGattServer gatt = null;
        for (int i = 0; i < 1000 && gatt == null; i++) {
            Thread.sleep(5);
            gatt = ReflectionHelpers.getField(server, "mGattServer");
        }
        BluetoothGattServerCallback stack = shadowOf(gatt).getGattServerCallback();
        BluetoothGattService xiaomi = gatt.getService(XiaomiUuids.xiaomiServiceUuid);
        BluetoothDevice client = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        stack.onConnectionStateChange(client, 0, BluetoothProfile.STATE_CONNECTED);
        stack.onDescriptorWriteRequest(client, 1, xiaomi.getCharacteristic(BleGattServer.APP_ATTRIBUTE_ID_NOTIFY_UUID)
                .getDescriptors().get(0), false, false, 0, new byte[] {1, 0});
        stack.onCharacteristicWriteRequest(client, 2, xiaomi.getCharacteristic(BleGattServer.APP_ATTRIBUTE_ID_PRIMARY_UUID),
                false, false, 0, new byte[] {(byte) 0xFF, 0, 2, 7, 8});
        shadowOf(Looper.getMainLooper()).idle();

        IBleGattServerManager gattManager = IBleGattServerManager.Stub.asInterface(binder);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        IBleGattServerCallback firstCallback = recording(first);
        gattManager.registerServerCallback(firstCallback);
        shadowOf(Looper.getMainLooper()).idle();
        gattManager.unRegisterServerCallback(firstCallback);
        gattManager.registerServerCallback(recording(second));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("connected", "write [7, 8]"), first);
        assertEquals(Collections.emptyList(), second);
    }

    // With the screen off and no :idm client listening, two nearby devices whose hits come in turn are each handed
    // to the proxy listener once while their adverts stay the same.
    @Test
    public void screenOffHitsOfDevicesInTurnReachTheListenerOncePerDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // the process-wide clients would still hold an earlier test's application and threads
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        ReflectionHelpers.setStaticField(BleNearbyScreenOff.class, "mInstance", null);
        DiscoveryClient.instance = null;
        List<String> found = new CopyOnWriteArrayList<>();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xiaomi.continuity.ProxyListenerService").setPackage(app.getPackageName()),
                new ComponentName(app, "ProxyListenerService"), new IProxyListenerService.Stub() {
                    @Override
                    public void onReceiveEvent(Intent intent) {
                        found.add(((BluetoothDevice) intent.getParcelableExtra("device")).getAddress());
                    }
                });
        // the system's nearby scan service keeps the callback of the screen-off scan
        IBinder[] scanCallback = new IBinder[1];
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("miui.bluetooth.mible.MiuiNearbyApiServiceForNearby").setPackage("com.xiaomi.bluetooth"),
                new ComponentName("com.xiaomi.bluetooth", "NearbyApiService"), new NearbyService(scanCallback));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ble_screenOff_scan_cache", "{\"scan_id_hash\":\"abcd\",\"scan_hash_offset\":3}").apply();
        ProxyServiceManagerService service =
                Robolectric.buildService(ProxyServiceManagerService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        for (int i = 0; i < 100 && scanCallback[0] == null; i++) {
            settle(service);
        }

        byte[] advert = MiConnectBinderTest.onAir(new AdvertiseUtils().buildAdvertiseData(new MiConnectAdvData(3, 0,
                new int[]{8}, new byte[]{8, 1}, "Remote", new byte[]{1, 2, 3}, 0, 1, (byte) 2,
                Collections.singletonList(new byte[]{7})), true, 64));
        for (String address : new String[]{"00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:01",
                "00:11:22:33:44:02", "00:11:22:33:44:03"}) {
            Parcel hit = Parcel.obtain();
            hit.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
            hit.writeInt(1);
            new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                    ScanRecord.parseFromBytes(advert), -50, 0).writeToParcel(hit, 0);
            hit.writeInt(0);
            hit.setDataPosition(0);
            scanCallback[0].transact(3, hit, null, IBinder.FLAG_ONEWAY);
        }
        for (int i = 0; i < 250 && !found.contains("00:11:22:33:44:03"); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03"), found);
    }

    private static final class NearbyService extends Binder implements MiuiNearbyApiV2 {
        private final IBinder[] scanCallback;

        NearbyService(IBinder[] scanCallback) {
            this.scanCallback = scanCallback;
            attachInterface(this, "com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
        }

        @Override
        public int startScan(DiscoveryClient.ScanCallback2 callback, String scanId, int scanType, byte[] data,
                byte[] dataMask, String filter, byte[] data2, byte[] dataMask2) {
            scanCallback[0] = callback;
            return 0;
        }

        @Override
        public boolean isScanning(String scanId) {
            return false;
        }

        @Override
        public boolean stopScan(String scanId) {
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private static IBleGattServerCallback recording(List<String> events) {
        return new IBleGattServerCallback.Stub() {
            @Override
            public void onWriteRequest(String address, String uuid, byte[] bytes) {
                events.add("write " + Arrays.toString(bytes));
            }

            @Override
            public void onNotificationSent(String address, int status) {
                events.add("sent " + status);
            }

            @Override
            public void onClientDisconnected(String address) {
                events.add("disconnected");
            }

            @Override
            public void onClientConnected(BluetoothDevice device) {
                events.add("connected");
            }
        };
    }

    private static String dump(ProxyServiceManagerService service) {
        StringWriter out = new StringWriter();
        service.dump(null, new PrintWriter(out), new String[0]);
        return out.toString();
    }

    // The static advert of a statically configured app (the mirror app, resident advert) stays up while no
    // :idm client is bound, with the screen on and, in mode 3, off; it stops while :idm is bound and comes back when
    // :idm unbinds.
    @Test
    public void staticAdvertIsUpWhileNoIdmClientIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // the process-wide clients and configs would still hold an earlier test's application and threads
        ReflectionHelpers.setStaticField(BluetoothLeManager.class, "sInstance", null);
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        AppStaticConfigManager.context = app;
        AppStaticConfigManager.initialized = true;
        AppStaticConfigManager.instance = null;
        AppStaticConfigManager configs = AppStaticConfigManager.getInstance();
        configs.loadExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        configs.configs.put(3, new AppStaticConfig(3, true, false, false, false, "PHONE", "PHONE:PHONE", null, null));
        // the system: the service's first bind, whoever binds, runs its onBind
        ServiceController<ProxyServiceManagerService> controller = Robolectric.buildService(ProxyServiceManagerService.class);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ProxyServiceManagerService.class),
                new ComponentName(app, ProxyServiceManagerService.class), new Binder() {
                    private IBinder bound;

                    @Override
                    public synchronized IInterface queryLocalInterface(String descriptor) {
                        if (bound == null) {
                            bound = controller.get().onBind(controller.getIntent());
                        }
                        return bound.queryLocalInterface(descriptor);
                    }
                });
        ProxyServiceManagerService service = controller.create().get();
        settle(service);
        assertEquals(1, advertisingSets());

        // :idm sets the screen-off mode 3 through the BLE binder, which binds the service
        BluetoothLeManager.getInstance(app).setAdvMode(3);
        settle(service);
        assertEquals(0, advertisingSets());

        // :idm unbinds; it was the service's last client, so the system runs its onUnbind
        ProxyServiceManager.getInstance(app).unbind();
        controller.unbind();
        settle(service);
        assertEquals(1, advertisingSets());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(service);
        assertEquals(1, advertisingSets());
    }

    @After
    public void dropTheMirrorAppsConfig() {
        // the static app configs are process-wide: later tests would find the mirror app's
        if (AppStaticConfigManager.instance != null) {
            AppStaticConfigManager.instance.configs.remove(3);
        }
        // so is the background scanner's thread, which a test with Bluetooth on leaves ended
        ReflectionHelpers.setStaticField(BluetoothLeBackgroundScanner.class, "sScannerThread", null);
    }

    private static int advertisingSets() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisingSetRequestCount();
    }

    /** Lets the service's executor and its advertiser's finish what they were given, the main looper running. */
    private static void settle(ProxyServiceManagerService service) throws Exception {
        ExecutorService advertiser = ReflectionHelpers.getField(
                ProxyServiceManagerService.getProxyBleAdvertisingService(service), "mExecutorService");
        for (int i = 0; i < 3; i++) {
            for (ExecutorService executor : new ExecutorService[]{
                    ReflectionHelpers.getField(service, "mExecutorService"), advertiser}) {
                Future<?> done = executor.submit(() -> { });
                do {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(5);
                } while (!done.isDone());
            }
        }
    }
}
