package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvelor.uwb.IUwbAdapter;
import com.ralvelor.uwb.UwbParameterTLV;
import com.ralvelor.uwb.UwbRangingDataEvent;
import com.ralvelor.uwb.UwbTDoAMeasurementData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble3.DeviceConstants;
import app.ble3.SystemPropertyUtil;
import app.frame.NxpUwbAdapter;
import app.uwb.task.ScanStartTask;
import app.uwb.task.UwbAdapterManager;
import uwb.adapter.NxpUwbAdapterProvider;
import uwb.measure.UwbMeasure;
import uwb.measure.UwbMeasureManager;
import uwb3.UwbManager;

/** A device with UWB discovers an app's endpoints through the UWB system service. */
@RunWith(RobolectricTestRunner.class)
public class MiConnectUwbTest {
    /** The calls the UWB system service heard. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private MiConnectService service;

    /** The platform's Bluetooth manager, keeping the callback of each GATT server the program opens. */
    @Implements(BluetoothManager.class)
    public static class GattServers extends ShadowBluetoothManager {
        static final List<BluetoothGattServerCallback> opened = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback, int transport) {
            opened.add(callback);
            return super.openGattServer(context, callback, transport);
        }
    }

    @Before
    public void startOnADeviceWithUwb() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // the property MiCloseRangeService writes once a UWB device registered; read into DeviceConstants as at start
        SystemPropertyUtil.set("persist.idm.support.uwb.enable", "1");
        DeviceConstants.init();
        // the platform's "uwb" service (and its NXP extension binder), recording each call
        Binder extension = new Binder();
        ShadowServiceManager.addBinderService("uwb", IUwbAdapter.class, (IUwbAdapter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IUwbAdapter.class}, (p, m, a) -> {
                    heard.add(m.getName());
                    Class<?> r = m.getReturnType();
                    return r == IBinder.class ? extension : r == boolean.class ? true : r == byte.class ? (byte) 0 : null;
                }));
        service = Robolectric.buildService(MiConnectService.class).create().get();
    }

    /** UWB support and the UWB service are process-wide; later tests run on a device without them. */
    @After
    public void dropUwb() {
        SystemPropertyUtil.set("persist.idm.support.uwb.enable", "0");
        DeviceConstants.init();
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices").remove("uwb");
        UwbManager.initialized = false;
        NxpUwbAdapterProvider.initialized = false;
        UwbAdapterManager.instance = null;
        NxpUwbAdapter.instance = null;
        UwbMeasureManager.instance = null;
        UwbAdapterManager.scanResults.clear();
    }

    @Test
    public void discoveryOverUwbReachesTheUwbService() throws Exception {
        for (int i = 0; i < 250 && !service.uwbGovernor.isRunning(); i++) Thread.sleep(20);
        assertTrue(service.uwbGovernor.isRunning());

        IBinder binder = service.onBind(new Intent("com.xiaomi.mi_connect_service.MiConnectService"));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.mi_connect_service.IMiConnect");
        data.writeInt(AppIdEnum.MI_SHARE.getAppId());
        data.writeByteArray(new byte[]{1});
        data.writeInt(256); // UWB
        data.writeInt(2);
        data.writeInt(0);
        data.writeIntArray(null);
        Thread client = new Thread(() -> {
            try {
                binder.transact(31, data, Parcel.obtain(), 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        client.start();
        // the controller's scan task enables UWB through the service ("enable" is its unregisterCallback)
        for (int i = 0; i < 250 && !heard.contains("unregisterCallback"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            service.executor.submit(() -> { }).get();
            Thread.sleep(20);
        }
        client.join();
        assertTrue(heard.toString(), heard.contains("unregisterCallback"));
    }

    /** The UWB service's ranging notice with TDoA measurements reaches the adapter's broadcast listener without a crash. */
    @Test
    public void tdoaRangingDataIsTakenWithoutACrash() throws Exception {
        for (int i = 0; i < 250 && NxpUwbAdapter.sessionConfig == null; i++) Thread.sleep(20);
        assertNotNull(NxpUwbAdapter.sessionConfig);
        UwbRangingDataEvent ranging = new UwbRangingDataEvent();
        ranging.rangingMeasuresType = 0; // TDoA
        ranging.noOfRangingMeasures = 1;
        ranging.rangingTdoaMeasures = new UwbTDoAMeasurementData[]{new UwbTDoAMeasurementData()};
        NxpUwbAdapter.sessionConfig.onIntent(new Intent("uwb.intent.action.UWB_RANGING_DATA").putExtra("RANGING_DATA", ranging));
    }

    /** The UWB service fails the app-config call of a scan that found one device; ranging still starts. */
    @Test
    public void scanStartsRangingWhenTheConfigCallFails() throws Exception {
        for (int i = 0; i < 250 && NxpUwbAdapter.sessionConfig == null; i++) Thread.sleep(20);
        UwbAdapterManager manager = UwbAdapterManager.instance;
        manager.measurements.measures.add(new UwbMeasure());
        uwb3.UwbAdapter service = UwbManager.uwbAdapter;
        UwbManager.uwbAdapter = (uwb3.UwbAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{uwb3.UwbAdapter.class}, (p, m, a) -> {
                    if (m.getName().equals("getConfigParameters")) throw new RemoteException();
                    return m.invoke(service, a);
                });
        heard.clear();
        new ScanStartTask(manager, 0, "scan-test", null, 0, (short) 0, 0, 0, "").run();
        assertTrue(heard.toString(), heard.contains("getParam")); // startRanging
    }

    /** A scan that found nine devices ranges them in groups, each with its own addresses: eight, then the ninth. */
    @Test
    public void scanOfNineDevicesRangesEachGroupWithItsOwnAddresses() throws Exception {
        for (int i = 0; i < 250 && NxpUwbAdapter.sessionConfig == null; i++) Thread.sleep(20);
        UwbAdapterManager manager = UwbAdapterManager.instance;
        for (int i = 1; i <= 9; i++) {
            UwbMeasure found = new UwbMeasure();
            found.result.shortAddress = (short) i;
            manager.measurements.measures.add(found);
        }
        List<Integer> groups = new CopyOnWriteArrayList<>();
        uwb3.UwbAdapter service = UwbManager.uwbAdapter;
        UwbManager.uwbAdapter = (uwb3.UwbAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{uwb3.UwbAdapter.class}, (p, m, a) -> {
                    if (m.getName().equals("getConfigParameters")) {
                        for (Object tlv : (List<?>) a[0]) {
                            if (((UwbParameterTLV) tlv).type.equals("DST_MAC_ADDRESS")) groups.add(((UwbParameterTLV) tlv).value.length / 2);
                        }
                    }
                    return m.invoke(service, a);
                });
        Thread scan = new Thread(() -> new ScanStartTask(manager, 0, "scan-test", null, 0, (short) 0, 0, 0, "").run());
        scan.start();
        for (int i = 0; i < 250 && groups.size() < 2; i++) Thread.sleep(20);
        manager.skipReport = false; // as stopScan does
        scan.join();
        assertEquals(Arrays.asList(8, 1), groups.subList(0, 2));
    }

    /** A found device connects over LE to the UWB GATT server; its measurement is marked connected. */
    @Test
    @Config(shadows = GattServers.class)
    public void gattServerConnectionMarksTheFoundDeviceConnected() throws Exception {
        for (int i = 0; i < 250 && (UwbAdapterManager.instance == null || UwbAdapterManager.instance.controllerState != 1); i++) Thread.sleep(20);
        UwbMeasure found = new UwbMeasure();
        found.measureMentDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        UwbAdapterManager.instance.measurements.measures.add(found);
        assertTrue(!GattServers.opened.isEmpty());
        GattServers.opened.get(GattServers.opened.size() - 1).onConnectionStateChange(found.measureMentDevice, 0, 2);
        assertTrue(found.connected);
    }
}
