package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.xiaomi.continuity.proxy.ProxyListenerServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManagerService;
import com.xiaomi.continuity.proxy.ScreenoffScanManager;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import app.callback2.ConnectionCallback;

/** Jobs 3, 4, 5 and 13: a client's calls on binder "com.xiaomi.mi_connect_service.IMiConnect". */
@RunWith(RobolectricTestRunner.class)
public class MiConnectBinderTest {
    private static final String DESCRIPTOR = "com.xiaomi.mi_connect_service.IMiConnect";

    private Application app;
    private MiConnectService service;
    private IBinder binder;
    /** What the app's connection callback was told, as "method appId code". */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        // the screen-off scan's process-wide singletons would still hold an earlier test's application and threads
        ReflectionHelpers.setStaticField(ScreenoffScanManager.class, "sInstance", null);
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        service = Robolectric.buildService(MiConnectService.class).create().get();
        binder = service.onBind(new Intent("com.xiaomi.mi_connect_service.MiConnectService"));
    }

    /** Sends one transaction from a client thread, as a binder thread would, while the main looper runs. */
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
        int appId = 8;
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

        call(3, d -> d.writeInt(appId));
        assertFalse(service.getServerApp(appId).advertising);
        assertTrue(events.contains("onError " + appId + " " + ResultCode.STOP_ADVERTISING_SUCCESS.getCode()));
    }

    @Test
    public void startAndStopDiscoveryOfAnApp() throws Exception {
        int appId = 8;
        call(31, d -> {
            d.writeInt(appId);
            d.writeByteArray(new byte[]{1});
            d.writeInt(64); // BLE
            d.writeInt(2);
            d.writeInt(0);
            d.writeIntArray(null);
        });
        assertTrue(service.getClientApp(appId).discoveryStarted);
        assertEquals(Integer.valueOf(64), service.discoveryAppIds.get(appId));

        call(5, d -> d.writeInt(appId));
        assertFalse(service.discoveryAppIds.containsKey(appId));
    }

    /** Binds the proxy service the screen-off scan lives in, as the system would for ProxyServiceManager. */
    private void bindProxyService() {
        ProxyServiceManagerService proxy = Robolectric.buildService(ProxyServiceManagerService.class).create().get();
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
        bindProxyService();

        assertEquals(1, updateScreenOffEndpoint(1, "abcd"));

        JSONObject kept = new JSONObject(keptScreenOffEndpoint());
        assertEquals("abcd", kept.optString("scan_id_hash"));
        assertEquals(3, kept.optInt("scan_hash_offset"));
    }

    @Test
    public void nearbyScreenOffEndpointIsDroppedOnlyForItsOwnIdHashAndBadDataIsRefused() throws Exception {
        bindProxyService();
        updateScreenOffEndpoint(1, "abcd");

        updateScreenOffEndpoint(2, "other");
        assertTrue(keptScreenOffEndpoint().contains("abcd"));
        updateScreenOffEndpoint(2, "abcd");
        assertNull(keptScreenOffEndpoint());

        assertEquals(0, call(54, d -> d.writeByteArray(new byte[]{(byte) 0xff})).readInt());
    }
}
