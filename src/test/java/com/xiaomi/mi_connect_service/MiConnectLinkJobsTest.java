package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import transmitter.CoapClientFactory;

/** A client app's calls on the IMiConnect binder, made on a binder thread. */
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

    /** updateCommConfig reaches only an app registered in that role; discovery registers the client. */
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

    /** An app's binder callback (setServiceCallback) that records what it hears as "method endPointId value". */
    static class AppCallback extends ServiceCallback.Stub {
        final List<String> heard = new CopyOnWriteArrayList<>();
        AppCallback() { attachInterface(this, DESCRIPTOR); }
        @Override public void onAdvertingResult(int appId, int code) { }
        @Override public void onDiscoveryResult(int appId, int code) { }
        @Override public void onEndpointFound(int appId, int endPointId, String info, byte[] data) { heard.add("found " + endPointId); }
        @Override public void onEndpointLost(int appId, int endPointId, String info) { }
        @Override public void onConnectionInitiated(int appId, int endPointId, String info, byte[] a, byte[] b) { heard.add("initiated " + endPointId); }
        @Override public void onConnectionResult(int appId, int endPointId, int result, String info) { heard.add("result " + endPointId + " " + result); }
        @Override public void onDisconnection(int appId, int endPointId) { heard.add("disconnected " + endPointId); }
        @Override public void onPayloadReceived(int appId, int endPointId, byte[] data) { heard.add("payload " + endPointId + " " + new String(data)); }
        @Override public void onPayloadSentResult(int appId, int endPointId, int result) { }

        void await(String event, int times) throws InterruptedException {
            for (int i = 0; i < 600 && heard.stream().filter(event::equals).count() < times; i++) Thread.sleep(50);
            assertEquals(heard.toString(), times, heard.stream().filter(event::equals).count());
        }
    }

    /**
     * Between two devices on this machine: the app advertises (server) and discovers (client) over Bonjour, and
     * the endpoint its discovery finds is this program itself, its CoAP server on 127.0.0.1. The connection runs
     * without identity verification; both sides accept and hear success, and a payload goes each way.
     */
    @Test
    public void connectAcceptAndPayloadsBothWaysWithThePeerOverCoap() throws Exception {
        int appId = AppIdEnum.MI_TEST.getAppId();
        AppCallback app = new AppCallback();
        call(1, p -> { p.writeInt(appId); p.writeInt(1); p.writeStrongBinder(app); });
        call(2, p -> { p.writeInt(appId); p.writeByteArray(new byte[] {1}); p.writeInt(2); p.writeInt(2); p.writeByteArray(null); });
        call(4, p -> { p.writeInt(appId); p.writeByteArray(new byte[] {1}); p.writeInt(2); p.writeInt(1); p.writeInt(0); });
        service.executor.submit(() -> { }).get();
        // the program's CoAP responder has taken its port (its attribute task runs on a thread of its own)
        for (int i = 0; i < 100 && service.bonjourGovernor.attrManager.pendingHandler.get() == null; i++) Thread.sleep(50);

        // found as Bonjour discovery reports a peer: at 127.0.0.1 on the port this program tells its peers
        BonjourService bonjour = new BonjourService();
        bonjour.ip = "127.0.0.1";
        bonjour.port = CoapClientFactory.instance.port;
        EndPoint peer = new EndPoint(AppDiscTypeEnum.IP_BONJOUR);
        peer.name = "peer";
        peer.setIdHash(service.identityManager.getIdHash());
        peer.setGovernor(service.bonjourGovernor);
        peer.bonjourService = bonjour;
        peer.versionMajor = 3;
        MiConnectAdvData adv = new MiConnectAdvData(3, 0, new int[] {appId}, new byte[] {0}, "peer", peer.getIdHash(), 0, 2,
                (byte) 0, List.of(new byte[] {1}));
        binderThread.submit(() -> service.discoveryManager.getDiscoveryCallback().onEndpointFound(peer, adv)).get();
        int endPointId = service.getClientApp(appId).remoteServers.get(0).requestId;
        app.await("found " + endPointId, 1);

        call(7, p -> { p.writeInt(appId); p.writeInt(endPointId); p.writeByteArray(null); });
        app.await("initiated " + endPointId, 2); // the client and the server side each ask their app
        for (int role = 1; role <= 2; role++) {
            int r = role;
            call(8, p -> { p.writeInt(appId); p.writeInt(r); p.writeInt(endPointId); p.writeInt(1); });
        }
        app.await("result " + endPointId + " " + ResultCode.GENERAL_SUCCESS.getCode(), 2);

        call(11, p -> { p.writeInt(appId); p.writeInt(2); p.writeInt(endPointId); p.writeByteArray("ping".getBytes()); });
        app.await("payload " + endPointId + " ping", 1);
        call(11, p -> { p.writeInt(appId); p.writeInt(1); p.writeInt(endPointId); p.writeByteArray("pong".getBytes()); });
        app.await("payload " + endPointId + " pong", 1);

        call(10, p -> { p.writeInt(appId); p.writeInt(2); p.writeInt(endPointId); });
        app.await("disconnected " + endPointId, 2); // this side, and the server told by its peer
        call(12, p -> { p.writeInt(appId); p.writeInt(0); }); // the app is done: its server and client go
        service.executor.submit(() -> { }).get();
    }

    /** A binder app's connection, begun by its requestConnection and finished by the result it hears, is reported through OneTrack. */
    @Test
    public void aBinderAppsConnectionIsReportedThroughOneTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows usage reports: the setting the application watches, and the clause broadcast
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", 1);
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("upload_log_pref"), null);
        app.sendBroadcast(new Intent("com.miui.clause_agreed"));
        shadowOf(Looper.getMainLooper()).idle();
        int appId = 907;
        call(1, p -> { p.writeInt(appId); p.writeInt(2); p.writeStrongBinder(new AppCallback()); });
        call(4, p -> { p.writeInt(appId); p.writeByteArray(new byte[] {1}); p.writeInt(2); p.writeInt(1); p.writeInt(0); });
        call(7, p -> { p.writeInt(appId); p.writeInt(77); p.writeByteArray(null); }); // no server 77 was found
        service.executor.submit(() -> { }).get();

        assertTrue(ShadowLog.getLogsForTag("OneTrack").stream().anyMatch(log -> log.msg.contains("idmBusiConnect")
                && log.msg.contains("appid=" + appId) && log.msg.contains("idm_errcode=" + ResultCode.ENDPOINT_ID_INVALID.getCode())));
    }

    /** An invitation goes out for a registered IDM client only. */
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

    /** A soft AP starts for an allowed caller with the Wi-Fi permission and a valid password. */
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

    /** A station link asked for while Wi-Fi is off is reported to the client as error 1 of that link type. */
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

    /**
     * A station link destroyed while it connects is released when Wi-Fi goes off; the release's event leaves
     * the Wi-Fi event thread running, so a soft AP can be started and stopped after it.
     */
    @Test
    public void softApStartsAfterAStationLinkIsReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        CountDownLatch released = new CountDownLatch(1);
        LinkCallback station = new LinkCallback() {
            @Override public void onDisconnected() { released.countDown(); }
        };
        byte[] wifi = IDMServiceProto.WifiConfig.newBuilder().setSsid("idm-ap").setPwd("password123").setChannel(6).build().toByteArray();
        byte[] param = IPCParam.SetConnParam.newBuilder().setConnParam(IDMServiceProto.ConnParam.newBuilder()
                .setConnType(IDMServiceProto.ConnParam.ConnType.WIFI_STATION).setConfig(ByteString.copyFrom(wifi))).build().toByteArray();
        assertEquals(0, call(17, p -> { p.writeString("c5"); p.writeByteArray(param); p.writeStrongBinder(station); }).readInt());
        assertEquals(0, call(18, p -> { p.writeString("c5"); p.writeByteArray(param); }).readInt());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(released.await(10, TimeUnit.SECONDS));

        long apId = startSoftAp("password123", new ApCallback());
        assertTrue(apId > 0);
        call(38, p -> p.writeLong(apId));
    }

    static class Soundbox extends SoundBoxWhiteNameCallback.Stub {
        final List<String> asked = new ArrayList<>();
        @Override public int checkWhiteName(String json) { asked.add(json); return 0; }
        @Override public IBinder asBinder() { return this; }
    }

    /**
     * The soundbox app set by binder and advertising the tap app is asked to whitelist the Bluetooth MAC that a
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

    /** A soundbox app in another process is asked through the binder: its stub takes the call and answers. */
    @Test
    public void soundboxStubAnswersTheBinderCall() throws Exception {
        Soundbox soundbox = new Soundbox();
        SoundBoxWhiteNameCallback.Stub.Proxy2 remote = new SoundBoxWhiteNameCallback.Stub.Proxy2();
        remote.remote = soundbox;
        assertEquals(0, remote.checkWhiteName("{\"mac\":\"AA:BB:CC:11:22:33\"}"));
        assertEquals(List.of("{\"mac\":\"AA:BB:CC:11:22:33\"}"), soundbox.asked);
    }

    /** A tapping phone's payload that carries no Bluetooth MAC asks the soundbox nothing and does not throw. */
    @Test
    public void tapPayloadWithoutMacAsksNothing() throws Exception {
        Soundbox soundbox = new Soundbox();
        call(36, p -> p.writeStrongBinder(soundbox));
        int tap = AppIdEnum.MI_TAP.getAppId();
        call(2, p -> { p.writeInt(tap); p.writeByteArray(new byte[] {1}); p.writeInt(64); p.writeInt(2); p.writeByteArray(null); });
        service.executor.submit(() -> { }).get();
        service.getServerApp(tap).callback.onData(tap, 5, new byte[] {1, 0, 1, 0});
        assertEquals(0, soundbox.asked.size());
    }

    /** A tap scan started with a callback runs the app's discovery with TapHelper answering its events. */
    @Test
    public void tapScanDiscoversThroughTapHelper() throws Exception {
        IBinder scanner = new Binder();
        call(35, p -> { p.writeInt(301); p.writeStrongBinder(scanner); p.writeString("AA:BB:CC:11:22:33"); });
        service.executor.submit(() -> { }).get();
        assertTrue(service.getClientApp(301).discoveryStarted);
        assertSame(service.getAutoStartCallback().clientCallback, service.getClientCallbackByRole(301, 2));
    }
}
