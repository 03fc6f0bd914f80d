package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Jobs 6, 10, 11 and 12: a client app's calls on the IMiConnect binder, made on a binder thread. */
@RunWith(RobolectricTestRunner.class)
public class MiConnectLinkJobsTest {
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    private MiConnectService service;
    private IBinder binder;

    @Before
    public void bind() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.xiaomi.mi_connect_service.MiConnectService");
        service = Robolectric.buildService(MiConnectService.class, intent).create().get();
        binder = service.onBind(intent);
    }

    @After
    public void stop() {
        binderThread.shutdownNow();
        // the registered app servers are process-wide: the soundbox's advertising would go on into later tests
        LocalAppServerHolder.instance = null;
    }

    private Parcel call(int code, Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.mi_connect_service.IMiConnect");
        args.accept(data);
        assertTrue(binderThread.submit(() -> binder.transact(code, data, reply, 0)).get());
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    private int updateCommConfig(int appId, int role, int commType) throws Exception {
        return call(45, p -> { p.writeInt(appId); p.writeInt(role); p.writeInt(commType); p.writeByteArray(new byte[0]); p.writeInt(0); }).readInt();
    }

    /** Job 6: updateCommConfig reaches only an app registered in that role; discovery registers the client. */
    @Test
    public void updateCommConfigNeedsTheAppInThatRole() throws Exception {
        assertEquals(ResultCode.NOT_IN_DISCOVERY.getCode(), updateCommConfig(900, 2, 1));
        assertEquals(ResultCode.NOT_IN_ADVERTISING.getCode(), updateCommConfig(900, 1, 1));

        call(4, p -> { p.writeInt(900); p.writeByteArray(new byte[] {1}); p.writeInt(2); p.writeInt(1); p.writeInt(0); });
        service.executor.submit(() -> { }).get();
        assertTrue(service.getClientApp(900).discoveryStarted);
        assertEquals(ResultCode.GENERAL_SUCCESS.getCode(), updateCommConfig(900, 2, 4));
        assertEquals(4, service.getClientApp(900).deviceType);
    }

    /**
     * Job 6: a connection request to an endpoint the app's discovery found runs the remote server's connect steps up
     * to the BLE governor; with no peer there the client hears COMMUNICATION_ERROR for that endpoint id.
     */
    @Test
    public void requestConnectionToAFoundEndpointRunsItsConnectSteps() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        CountDownLatch result = new CountDownLatch(1);
        service.connectionCallbacks.put(901, (app.callback2.ConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{app.callback2.ConnectionCallback.class}, (proxy, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
                    heard.add(m.getName() + " " + a[1] + (m.getName().equals("onStatus") ? " " + a[2] : ""));
                    if (m.getName().equals("onStatus")) result.countDown();
                    return null;
                }));
        call(4, p -> { p.writeInt(901); p.writeByteArray(new byte[] {1}); p.writeInt(64); p.writeInt(1); p.writeInt(0); });
        service.executor.submit(() -> { }).get();

        // found as a BLE scan result reaches the program: through the discovery manager's found-endpoint handler
        EndPoint peer = new EndPoint(AppDiscTypeEnum.BLE);
        peer.idHash = "peer-id-hash".getBytes();
        peer.name = "peer";
        peer.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        peer.setGovernor(service.bleGovernor);
        MiConnectAdvData adv = new MiConnectAdvData(2, 0, new int[] {901}, new byte[] {0}, "peer", peer.idHash, 0, 2,
                (byte) 0, List.of(new byte[] {1}));
        binderThread.submit(() -> service.discoveryManager.getDiscoveryCallback().onEndpointFound(peer, adv)).get();
        int endPointId = service.getClientApp(901).remoteServers.get(0).requestId;
        assertTrue(heard.toString(), heard.contains("onSend " + endPointId));

        call(7, p -> { p.writeInt(901); p.writeInt(endPointId); p.writeByteArray(null); });
        assertTrue(result.await(60, TimeUnit.SECONDS));
        assertTrue(heard.toString(), heard.contains("onStatus " + endPointId + " " + ResultCode.COMMUNICATION_ERROR.getCode()));
    }

    /** Job 10: an invitation goes out for a registered IDM client only. */
    @Test
    public void inviteConnectionNeedsARegisteredClient() throws Exception {
        byte[] invite = IPCParam.InviteConnection.newBuilder().setServiceType("svc").build().toByteArray();
        String clientId = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(-1, call(42, p -> { p.writeString(clientId); p.writeByteArray(invite); }).readInt());

        byte[] register = IPCParam.RegisterIDMClient.newBuilder().setSdkVersion(2002000).build().toByteArray();
        assertEquals(clientId, call(19, p -> { p.writeString(clientId); p.writeByteArray(register); p.writeStrongBinder(new Binder()); }).readString());
        assertEquals(0, call(42, p -> { p.writeString(clientId); p.writeByteArray(invite); }).readInt());
    }

    static class ApCallback extends Binder implements ApStateCallback {
        final List<Boolean> states = new ArrayList<>();
        ApCallback() { attachInterface(this, "com.xiaomi.mi_connect_service.IApStateCallback"); }
        @Override public void onApStateChanged(boolean on) { states.add(on); }
        @Override public IBinder asBinder() { return this; }
    }

    private long startSoftAp(String password, ApCallback callback) throws Exception {
        return call(37, p -> { p.writeString("idm-ap"); p.writeString(password); p.writeInt(6); p.writeInt(0); p.writeStrongBinder(callback); }).readLong();
    }

    /** Job 11: a soft AP starts for an allowed caller with the Wi-Fi permission and a valid password. */
    @Test
    public void softApStartsForAnAllowedWifiCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        ApCallback callback = new ApCallback();
        assertEquals(ResultCode.GENERAL_ERROR.getCode(), startSoftAp("short", callback));
        long apId = startSoftAp("password123", callback);
        assertTrue(apId > 0);
        call(38, p -> p.writeLong(apId));
    }

    static class LinkCallback extends Binder implements ConnectionCallback {
        final List<byte[]> errors = new ArrayList<>();
        LinkCallback() { attachInterface(this, "com.xiaomi.mi_connect_service.IConnectionCallback"); }
        @Override public void onBytesReceived(byte[] connParam) { errors.add(connParam); }
        @Override public void onConnectionInfo(byte[] connParam) { }
        @Override public void onDisconnected() { }
        @Override public IBinder asBinder() { return this; }
    }

    /** Job 11: a station link asked for while Wi-Fi is off is reported to the client as error 1 of that link type. */
    @Test
    public void stationLinkWithWifiOffReportsTheError() throws Exception {
        WifiGovernorCommon.wifiManager.setWifiEnabled(false);
        byte[] wifi = IDMServiceProto.WifiConfig.newBuilder().setSsid("idm-ap").setPwd("password123").setChannel(6).build().toByteArray();
        byte[] param = IPCParam.SetConnParam.newBuilder().setConnParam(IDMServiceProto.ConnParam.newBuilder()
                .setConnType(IDMServiceProto.ConnParam.ConnType.WIFI_STATION).setConfig(ByteString.copyFrom(wifi))).build().toByteArray();
        LinkCallback callback = new LinkCallback();
        try {
            assertEquals(0, call(17, p -> { p.writeString("c1"); p.writeByteArray(param); p.writeStrongBinder(callback); }).readInt());
        } finally {
            WifiGovernorCommon.wifiManager.setWifiEnabled(true);
        }
        assertEquals(1, callback.errors.size());
        IDMServiceProto.ConnParam error = IDMServiceProto.ConnParam.parseFrom(callback.errors.get(0));
        assertEquals(IDMServiceProto.ConnParam.ConnType.WIFI_STATION, error.getConnType());
        assertEquals(1, error.getErrCode());
    }

    static class Soundbox extends SoundBoxWhiteNameCallback.Stub {
        final List<String> asked = new ArrayList<>();
        Soundbox() { attachInterface(this, "com.xiaomi.mi_connect_service.ISoundBoxWhiteNameCallBack"); }
        @Override public int checkWhiteName(String json) { asked.add(json); return 0; }
        @Override public IBinder asBinder() { return this; }
    }

    /**
     * Job 12: the soundbox app set by binder and advertising the tap app is asked to whitelist the Bluetooth MAC that a
     * tapping phone sends, as its connection with that phone hands the payload to the tap app's server.
     */
    @Test
    public void soundboxIsAskedForTheTappedPhone() throws Exception {
        Soundbox soundbox = new Soundbox();
        call(36, p -> p.writeStrongBinder(soundbox));
        int tap = AppIdEnum.MI_TAP.getAppId();
        call(2, p -> { p.writeInt(tap); p.writeByteArray(new byte[] {1}); p.writeInt(64); p.writeInt(2); p.writeByteArray(null); });
        service.executor.submit(() -> { }).get();
        byte[] payload = {1, 0, 1, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x11, 0x22, 0x33};
        service.getServerApp(tap).callback.onData(tap, 5, payload);
        assertEquals(1, soundbox.asked.size());
        assertTrue(soundbox.asked.get(0), soundbox.asked.get(0).contains("\"mac\":\"AA:BB:CC:11:22:33\""));
    }

    /** Job 12: a tap scan started with a callback runs the app's discovery with TapHelper answering its events. */
    @Test
    public void tapScanDiscoversThroughTapHelper() throws Exception {
        IBinder scanner = new Binder();
        call(35, p -> { p.writeInt(301); p.writeStrongBinder(scanner); p.writeString("AA:BB:CC:11:22:33"); });
        service.executor.submit(() -> { }).get();
        assertTrue(service.getClientApp(301).discoveryStarted);
        assertSame(service.getAutoStartCallback().clientCallback, service.getClientCallbackByRole(301, 2));
    }
}
