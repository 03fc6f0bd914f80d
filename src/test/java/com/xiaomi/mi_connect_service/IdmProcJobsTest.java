package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.xiaomi.idm.ClientProcManager;
import com.xiaomi.idm.IDMNative;
import com.xiaomi.idm.IIDMNativeClient;
import com.xiaomi.idm.IIDMNativeServer;
import com.xiaomi.idm.IdmServerProcManager;
import com.xiaomi.idm.PersistentServiceManager;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.idm.constant.ResponseCode;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;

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
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import casting.permission.IdmConfigCache;
import casting.permission.IdmConfigCache2;
import protocol.block.BlockFragmentCodec;

/**
 * IDM client and server processes and the calls between them, made on the IMiConnect binder from a
 * binder thread. The native IDM runtime (libidmservicemgr) is not on this host: NativeRuntime stands in for it,
 * keeping what the Java side hands it so a test can answer as the runtime would (a client or server registered again
 * replaces its entry; the persistent service manager registers once a sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdmProcJobsTest.NativeRuntime.class)
public class IdmProcJobsTest {
    private static final int SDK = 2002000;
    private static final int OTHER_UID = 10432;

    /** Stand-in for the native IDM runtime: keeps the registered clients and servers and the last call of each kind. */
    @Implements(IDMNative.class)
    public static class NativeRuntime {
        static final Map<String, IIDMNativeClient> clients = new ConcurrentHashMap<>();
        static final Map<String, IIDMNativeServer> servers = new ConcurrentHashMap<>();
        static final Map<String, Object[]> calls = new ConcurrentHashMap<>();

        @Implementation protected int nativeRegisterIDMClientV2(IIDMNativeClient c) { clients.put(c.getClientId(), c); return 0; }
        @Implementation protected void nativeRegisterIDMServer(IIDMNativeServer s) { servers.put(s.getClientId(), s); }
        @Implementation protected String nativeStartAdvertising(String clientId, byte[] service, int discType, int commType, int security, byte[] appParam, byte[] vendorData) {
            calls.put("startAdvertising", new Object[]{clientId, service, discType, commType});
            return "adv-" + clientId;
        }
        @Implementation protected int nativeStartDiscovery(String clientId, List<String> a, List<String> b, int security, int discType, byte[] data) {
            calls.put("startDiscovery", new Object[]{clientId, discType});
            return 0;
        }
        @Implementation protected void nativeConnectService(String clientId, byte[] service, int commType, int commDataType, int connLevel, int linkRole, int security, byte[] appData, int[] channels, int model, int flow) {
            calls.put("connectService", new Object[]{clientId, service, commType});
        }
        @Implementation protected void nativeDisconnectService(String clientId, String serviceId, int level) { calls.put("disconnectService", new Object[]{serviceId}); }
        @Implementation protected void nativeAcceptServiceConnection(String clientId, String serviceId, int level) { calls.put("acceptServiceConnection", new Object[]{serviceId}); }
        @Implementation protected void nativeRejectServiceConnection(String clientId, String serviceId, int level) { calls.put("rejectServiceConnection", new Object[]{serviceId}); }
        @Implementation protected void nativeUpdateService(String clientId, String serviceId, byte[] param) { calls.put("updateService", new Object[]{serviceId, param}); }
        @Implementation protected void nativeClientSendBlock(byte[] block) { calls.put("clientSendBlock", new Object[]{block}); }
        @Implementation protected void nativeRequestV2(byte[] request) { calls.put("request", new Object[]{request}); }
        @Implementation protected void nativeResponseV2(String clientId, byte[] response) { calls.put("response", new Object[]{response}); }
        @Implementation protected int nativeSetEventCallback(String clientId, byte[] event) { calls.put("setEventCallback", new Object[]{event}); return 0; }
        @Implementation protected void nativeNotifyEvent(String clientId, byte[] event) { calls.put("notifyEvent", new Object[]{event}); }
        @Implementation protected void nativeSubscribeEventResult(String clientId, byte[] result) { calls.put("subscribeEventResult", new Object[]{result}); }
        @Implementation protected void nativeServerSendBlock(String clientId, byte[] block) { calls.put("serverSendBlock", new Object[]{block}); }
    }

    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    private IBinder binder;
    /** What the apps' callbacks heard, as {method, args...}. */
    private final List<Object[]> heard = new CopyOnWriteArrayList<>();

    @Before
    public void bind() {
        // an IDMNative made by an earlier test class in this sandbox would lack the runtime stand-in
        ReflectionHelpers.setStaticField(IDMNative.class, "sInstance", null);
        MyApplication.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.xiaomi.mi_connect_service.MiConnectService");
        binder = Robolectric.buildService(MiConnectService.class, intent).create().get().onBind(intent);
    }

    @After
    public void stop() {
        binderThread.shutdownNow();
        ClientProcManager.Companion.getInstance().getClientProcs().clear();
        IdmServerProcManager.Companion.getInstance().getServerProcs().clear();
        NativeRuntime.calls.clear();
        ReflectionHelpers.setStaticField(IDMNative.class, "sInstance", null);
    }

    private Parcel call(int code, Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.mi_connect_service.IMiConnect");
        args.accept(data);
        assertTrue(binderThread.submit(() -> binder.transact(code, data, reply, 0)).get());
        shadowOf(Looper.getMainLooper()).idle();
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    private Parcel call(int code, String clientId, MessageLite payload) throws Exception {
        return call(code, p -> { p.writeString(clientId); p.writeByteArray(payload.toByteArray()); });
    }

    /** An app's callback binder of the given AIDL interface that records each call in heard. */
    private IBinder callback(Class<? extends IInterface> type) {
        Binder b = new Binder();
        IInterface cb = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals("asBinder")) return b;
            if (m.getDeclaringClass() == Object.class) return m.invoke(b, a);
            Object[] entry = new Object[a.length + 1];
            entry[0] = m.getName();
            System.arraycopy(a, 0, entry, 1, a.length);
            heard.add(entry);
            return null;
        });
        b.attachInterface(cb, "com.xiaomi.mi_connect_service." + type.getSimpleName());
        return b;
    }

    /** The first argument of the last callback of that name, or null if none was heard. */
    private byte[] lastHeard(String method) {
        byte[] last = null;
        for (Object[] e : heard) if (e[0].equals(method)) last = (byte[]) e[1];
        return last;
    }

    private String registerClient(String clientId) throws Exception {
        IBinder cb = callback(IIDMClientCallback.class);
        byte[] reg = IPCParam.RegisterIDMClient.newBuilder().setSdkVersion(SDK).build().toByteArray();
        return call(19, p -> { p.writeString(clientId); p.writeByteArray(reg); p.writeStrongBinder(cb); }).readString();
    }

    private int registerServer(String clientId) throws Exception {
        IBinder cb = callback(IIDMServiceProcCallback.class);
        byte[] reg = IPCParam.RegisterIDMServer.newBuilder().setSdkVersion(SDK).build().toByteArray();
        return call(25, p -> { p.writeString(clientId); p.writeByteArray(reg); p.writeStrongBinder(cb); }).readInt();
    }

    private static IDMServiceProto.IDMService service(String id) {
        return IDMServiceProto.IDMService.newBuilder().setServiceId(id).setType("svc").setName("demo").build();
    }

    private static IPCParam.RegisterService registration(String serviceId, String intent) {
        return IPCParam.RegisterService.newBuilder().setServiceProto(service(serviceId)).setDiscType(2).setCommType(2)
                .setIntentStr(intent).build();
    }

    /** Makes the next binder calls come from another app's uid. */
    private static void callFromOtherApp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(OTHER_UID, "com.example.other");
        ShadowBinder.setCallingUid(OTHER_UID);
    }

    /** A client registers, discovers through the runtime, hears the service found and connects to it. */
    @Test
    public void clientDiscoversAndConnectsToAService() throws Exception {
        assertEquals("c1", registerClient("c1"));
        assertTrue(ClientProcManager.Companion.getInstance().getClientProcs().containsKey("c1"));

        assertEquals(0, call(21, "c1", IPCParam.StartDiscovery.newBuilder().addServiceTypes("svc").setDiscType(2).build()).readInt());
        assertEquals("c1", NativeRuntime.calls.get("startDiscovery")[0]);
        NativeRuntime.clients.get("c1").onServiceFound(service("s1").toByteArray());
        assertEquals("s1", IPCParam.OnServiceFound.parseFrom(lastHeard("onServiceFound")).getIdmService().getServiceId());

        assertEquals(0, call(24, "c1", IPCParam.ConnectService.newBuilder().setIdmService(service("s1")).setCommType(2).build()).readInt());
        assertEquals("s1", IDMServiceProto.IDMService.parseFrom((byte[]) NativeRuntime.calls.get("connectService")[1]).getServiceId());
        NativeRuntime.clients.get("c1").onServiceConnectStatus(IDMServiceProto.IDMConnectServiceResponse.newBuilder()
                .setServiceId("s1").setStatus(ResponseCode.ConnectCode.CONN_STAT_CONNECTED.getCode()).build().toByteArray());
        assertEquals(ResponseCode.ConnectCode.CONN_STAT_CONNECTED.getCode(),
                IPCParam.OnServiceConnectStatus.parseFrom(lastHeard("onServiceConnectStatus")).getStatus());
    }

    /**
     * Calls for an unknown client fail, a registered one's disconnect, accept and reject go to the runtime;
     * another app without findable config may not discover, nor connect over a medium it lacks the permission for: it
     * is refused and told so.
     */
    @Test
    public void clientCallsNeedARegisteredAndPermittedClient() throws Exception {
        IPCParam.StartDiscovery discovery = IPCParam.StartDiscovery.newBuilder().addServiceTypes("svc").setDiscType(2).build();
        assertEquals(-1, call(21, "nobody", discovery).readInt());
        for (int code : new int[]{39, 40, 41}) {
            assertEquals(-1, call(code, "nobody", IPCParam.DisconnectService.newBuilder().setServiceId("s1").build()).readInt());
        }
        assertEquals("", call(19, p -> { p.writeString("c2"); p.writeByteArray(new byte[0]); p.writeStrongBinder(null); }).readString());

        registerClient("c2");
        String[] forwarded = {"disconnectService", "acceptServiceConnection", "rejectServiceConnection"};
        for (int i = 0; i < 3; i++) {
            assertEquals(0, call(39 + i, "c2", IPCParam.DisconnectService.newBuilder().setServiceId("s1").build()).readInt());
            assertEquals("s1", NativeRuntime.calls.get(forwarded[i])[0]);
        }
        callFromOtherApp();
        assertEquals(-1, call(21, "c2", discovery).readInt());
        assertNull(NativeRuntime.calls.get("startDiscovery"));
        assertEquals(ResponseCode.DiscoveryCode.DISCOVERY_PERMISSION_DENIED.getCode(),
                IPCParam.OnDiscoveryResult.parseFrom(lastHeard("onDiscoveryResult")).getStatus());
        // nor may it connect over Wi-Fi (comm type 2) without the INTERNET permission
        assertEquals(-1, call(24, "c2", IPCParam.ConnectService.newBuilder().setIdmService(service("s1")).setCommType(2).build()).readInt());
        assertNull(NativeRuntime.calls.get("connectService"));
        assertEquals(ResponseCode.ConnectCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED.getCode(),
                IPCParam.OnServiceConnectStatus.parseFrom(lastHeard("onServiceConnectStatus")).getStatus());

        assertEquals(0, call(23, p -> p.writeString("c2")).readInt());
        assertFalse(ClientProcManager.Companion.getInstance().getClientProcs().containsKey("c2"));
        assertEquals(-1, call(23, p -> p.writeString("c2")).readInt());
    }

    /**
     * A server process registers a service, which the runtime advertises, and updates it; an unknown connect
     * status is refused; unregistering drops the process.
     */
    @Test
    public void serverRegistersAndAdvertisesAService() throws Exception {
        assertEquals(0, registerServer("srv"));
        assertEquals("adv-srv", call(26, "srv", registration("s1", "")).readString());
        assertEquals("s1", IDMServiceProto.IDMService.parseFrom((byte[]) NativeRuntime.calls.get("startAdvertising")[1]).getServiceId());

        NativeRuntime.servers.get("srv").onAdvertisingResult(IDMServiceProto.IDMAdvertisingResult.newBuilder()
                .setServiceId("s1").setStatus(0).build().toByteArray());
        assertEquals("s1", IPCParam.OnAdvertisingResult.parseFrom(lastHeard("onAdvertisingResult")).getIdmAdvertisingResult().getServiceId());
        IPCParam.UpdateServiceParam update = IPCParam.UpdateServiceParam.newBuilder().setUpdateAppData(true)
                .setAppData(ByteString.copyFromUtf8("v2")).build();
        call(50, p -> { p.writeString("srv"); p.writeString("s1"); p.writeByteArray(update.toByteArray()); });
        assertEquals("s1", NativeRuntime.calls.get("updateService")[0]);
        assertArrayEquals(update.toByteArray(), (byte[]) NativeRuntime.calls.get("updateService")[1]);
        // a client's connection answered with a status that is no connect code is refused
        assertEquals(-1, call(28, "srv", IPCParam.ConnectServiceResponse.newBuilder().setIdmConnectServiceResponse(
                IDMServiceProto.IDMConnectServiceResponse.newBuilder().setServiceId("s1").setStatus(9999)).build()).readInt());

        assertEquals(0, call(30, p -> p.writeString("srv")).readInt());
        assertFalse(IdmServerProcManager.Companion.getInstance().getServerProcs().containsKey("srv"));
    }

    /**
     * A second registration of one server id, a service of an app without registrable config and a persistent
     * service of a server off the whitelist are all refused; unknown servers cannot register or unregister.
     */
    @Test
    public void serviceRegistrationRules() throws Exception {
        assertEquals("", call(26, "nobody", registration("s1", "")).readString());
        assertEquals(-1, call(30, p -> p.writeString("nobody")).readInt());
        assertEquals(0, registerServer("srv"));
        assertEquals(-1, registerServer("srv"));

        assertEquals("", call(26, "srv", registration("s2", "intent:#Intent;end")).readString());
        assertNull(NativeRuntime.calls.get("startAdvertising"));

        callFromOtherApp();
        assertEquals("", call(26, "srv", registration("s3", "")).readString());
        assertNull(NativeRuntime.calls.get("startAdvertising"));
        IDMServiceProto.IDMAdvertisingResult refused =
                IPCParam.OnAdvertisingResult.parseFrom(lastHeard("onAdvertisingResult")).getIdmAdvertisingResult();
        assertEquals("s3", refused.getServiceId());
        assertEquals(ResponseCode.AdvertisingCode.ADVERTISING_PERMISSION_DENIED.getCode(), refused.getStatus());
    }

    /**
     * Another app's service of a type its cloud config lets it register is advertised, until the cloud's block
     * list blocks registering that type for it: then it is refused and told so.
     */
    @Test
    public void blocklistedServiceTypeIsRefused() throws Exception {
        assertEquals(0, registerServer("srv-b"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        other.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        IdmConfigCache2 config = IdmConfigCache.InstanceHolder.INSTANCE.store;
        binderThread.submit(() -> {
            while (config.daoProxy == null) Thread.sleep(10);
            config.daoProxy.insert(new IDMAppConfig("srv-b", other.packageName));
            AppRegisteredService registrable = new AppRegisteredService("svc");
            registrable.setParentId("srv-b");
            config.daoProxy.insert(registrable);
            return null;
        }).get();
        callFromOtherApp();
        assertEquals("adv-srv-b", call(26, "srv-b", registration("s1", "")).readString());

        IDMBlockListConfig blocked = new IDMBlockListConfig("srv-b", "svc", "Idm_Permission_RegisterService");
        blocked.setMaxIdmVersion(Long.MAX_VALUE);
        blocked.setMaxRomVersion(Long.MAX_VALUE);
        binderThread.submit(() -> config.daoProxy.insert(blocked)).get();
        config.needReloadBlockList = true; // as a new block list from the cloud does
        assertEquals("", call(26, "srv-b", registration("s2", "")).readString());
        IDMServiceProto.IDMAdvertisingResult refused =
                IPCParam.OnAdvertisingResult.parseFrom(lastHeard("onAdvertisingResult")).getIdmAdvertisingResult();
        assertEquals("s2", refused.getServiceId());
        assertEquals(ResponseCode.AdvertisingCode.ADVERTISING_PERMISSION_DENIED.getCode(), refused.getStatus());
    }

    /**
     * A persistent service of the whitelisted client is advertised by the persistent service manager, its
     * requests go to the server process hosting it, it outlives that process, a new one of the same client takes it
     * over, and unregistering ends it.
     */
    @Test
    public void persistentServiceOutlivesItsServerProcess() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String intent = new Intent().setClassName(pkg, MiConnectService.class.getName()).setPackage(pkg)
                .toUri(Intent.URI_INTENT_SCHEME);
        int started = ResponseCode.AdvertisingCode.START_ADVERTISING_SUCCESS.getCode();
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(pkg, Process.myPid(), null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(caller));
        assertEquals(0, registerServer("adc78733"));
        assertEquals("adv-A0000001", call(26, "adc78733", registration("ps1", intent)).readString());
        IIDMNativeServer persistentServices = NativeRuntime.servers.get("A0000001");
        persistentServices.onAdvertisingResult(IDMServiceProto.IDMAdvertisingResult.newBuilder().setServiceId("ps1")
                .setStatus(started).build().toByteArray());
        assertEquals(started, IPCParam.OnAdvertisingResult.parseFrom(lastHeard("onAdvertisingResult")).getIdmAdvertisingResult().getStatus());
        persistentServices.onRequest(IDMServiceProto.IDMRequest.newBuilder().setServiceId("ps1").setRequestId("r1").build().toByteArray());
        assertEquals("r1", IPCParam.OnRequest.parseFrom(lastHeard("onRequest")).getIdmRequest().getRequestId());

        assertEquals(0, call(30, p -> p.writeString("adc78733")).readInt());
        heard.clear();
        assertEquals(0, registerServer("adc78733"));
        assertEquals("ps1", call(26, "adc78733", registration("ps1", intent)).readString());
        assertEquals(started, IPCParam.OnAdvertisingResult.parseFrom(lastHeard("onAdvertisingResult")).getIdmAdvertisingResult().getStatus());

        assertEquals(0, call(34, "adc78733", IPCParam.UnregisterService.newBuilder().setIdmService(service("ps1")).build()).readInt());
        assertNull(PersistentServiceManager.InstanceHolder.INSTANCE.findService("ps1"));
    }

    /** A client's request reaches the server through the runtime and the server's response reaches the client. */
    @Test
    public void rpcRequestAndResponse() throws Exception {
        registerClient("c1");
        registerServer("srv");
        // the RMI duration report reads the app id after the service id's first three characters
        IDMServiceProto.IDMRequest request = IDMServiceProto.IDMRequest.newBuilder().setClientId("c1").setServiceId("sid42")
                .setRequestId("r1").setRequest(ByteString.copyFromUtf8("ping")).build();

        byte[] ack = call(20, "c1", IPCParam.Request.newBuilder().setIdmRequest(request).build()).createByteArray();
        assertEquals(ResponseCode.RequestCode.READY_FOR_LOCAL_REQUEST.getCode(), IDMServiceProto.IDMResponse.parseFrom(ack).getCode());
        NativeRuntime.servers.get("srv").onRequest((byte[]) NativeRuntime.calls.get("request")[0]);
        assertEquals(request, IPCParam.OnRequest.parseFrom(lastHeard("onRequest")).getIdmRequest());

        IDMServiceProto.IDMResponse response = IDMServiceProto.IDMResponse.newBuilder().setClientId("c1").setServiceId("sid42")
                .setRequestId("r1").setResponse(ByteString.copyFromUtf8("pong")).build();
        assertEquals(0, call(27, "srv", IPCParam.Response.newBuilder().setIdmResponse(response).build()).readInt());
        NativeRuntime.clients.get("c1").onResponse((byte[]) NativeRuntime.calls.get("response")[0]);
        assertEquals(response, IPCParam.OnResponse.parseFrom(lastHeard("onResponse")).getIdmResponse());
    }

    /** Requests and responses that are empty, unparsable or of an unknown process are answered with errors. */
    @Test
    public void rpcErrors() throws Exception {
        registerClient("c1");
        registerServer("srv");
        assertNull(call(20, "nobody", IPCParam.Request.getDefaultInstance()).createByteArray());
        byte[] empty = call(20, "c1", IPCParam.Request.getDefaultInstance()).createByteArray();
        assertEquals(ResponseCode.RequestCode.ERR_REQUEST_NULL.getCode(), IDMServiceProto.IDMResponse.parseFrom(empty).getCode());
        byte[] bad = call(20, p -> { p.writeString("c1"); p.writeByteArray(new byte[]{(byte) 0xff}); }).createByteArray();
        assertEquals(ResponseCode.RequestCode.ERR_REQUEST_PARSE.getCode(), IDMServiceProto.IDMResponse.parseFrom(bad).getCode());
        assertNull(NativeRuntime.calls.get("request"));

        assertEquals(-1, call(27, "nobody", IPCParam.Response.getDefaultInstance()).readInt());
        assertEquals(-1, call(27, "srv", IPCParam.Response.getDefaultInstance()).readInt());
        assertNull(NativeRuntime.calls.get("response"));
    }

    /** A client sets its event callback, the server's event reaches it and the server's subscribe answer goes out. */
    @Test
    public void eventsFlowFromServerToClient() throws Exception {
        registerClient("c1");
        registerServer("srv");
        IDMServiceProto.IDMEvent event = IDMServiceProto.IDMEvent.newBuilder().setClientId("c1").setServiceId("s1").setEid(7)
                .setEnable(true).build();
        assertEquals(0, call(22, "c1", IPCParam.SetEventCallback.newBuilder().setIdmEvent(event).build()).readInt());
        assertArrayEquals(event.toByteArray(), (byte[]) NativeRuntime.calls.get("setEventCallback")[0]);

        IDMServiceProto.IDMEvent fired = event.toBuilder().setEvent(ByteString.copyFromUtf8("tick")).build();
        assertEquals(0, call(29, "srv", IPCParam.Event.newBuilder().setIdmEvent(fired).build()).readInt());
        NativeRuntime.clients.get("c1").onEvent((byte[]) NativeRuntime.calls.get("notifyEvent")[0]);
        assertEquals(fired, IPCParam.OnEvent.parseFrom(lastHeard("onEvent")).getIdmEvent());

        IDMServiceProto.IDMEventResult result = IDMServiceProto.IDMEventResult.newBuilder().setClientId("c1").setServiceId("s1")
                .setEid(7).build();
        call(46, "srv", IPCParam.SubscribeEventResult.newBuilder().setEventResult(result).build());
        assertArrayEquals(result.toByteArray(), (byte[]) NativeRuntime.calls.get("subscribeEventResult")[0]);
    }

    /** A server of SDK 2002000, whose event callbacks are no longer set, hears a client's subscription itself. */
    @Test
    public void subscriptionReachesAServerOfSdk2002000() throws Exception {
        registerServer("srv");
        IDMServiceProto.IDMEvent subscribe = IDMServiceProto.IDMEvent.newBuilder().setClientId("c1").setServiceId("s1").setEid(7)
                .setEnable(true).build();
        NativeRuntime.servers.get("srv").onSubscribeEventStatus(subscribe.toByteArray());
        assertEquals(subscribe, IPCParam.OnSubscribeEventRequest.parseFrom(lastHeard("onSubscribeEventStatus")).getSubsEventRequest());
        assertNull(NativeRuntime.calls.get("subscribeEventResult"));
    }

    /** notifyEvent tells an unknown server, an unparsable event and a missing event apart. */
    @Test
    public void notifyEventErrors() throws Exception {
        assertEquals(ResponseCode.EventCode.EVENT_ERR_SERVER_NOT_REGISTERED.getCode(), call(29, "nobody", IPCParam.Event.getDefaultInstance()).readInt());
        registerServer("srv");
        assertEquals(ResponseCode.EventCode.EVENT_ERR_REQUEST_SENDING_FAILED.getCode(),
                call(29, p -> { p.writeString("srv"); p.writeByteArray(new byte[]{(byte) 0xff}); }).readInt());
        assertEquals(-1, call(29, "srv", IPCParam.Event.getDefaultInstance()).readInt());
        assertEquals(-1, call(22, "nobody", IPCParam.SetEventCallback.getDefaultInstance()).readInt());
        assertNull(NativeRuntime.calls.get("notifyEvent"));
    }

    /**
     * A block the server sends is framed with its fragment head and the client hears fragment and payload; a
     * client sends blocks too.
     */
    @Test
    public void blockFromServerReachesClient() throws Exception {
        registerClient("c1");
        registerServer("srv");
        IPCParam.BlockFragment fragment = IPCParam.BlockFragment.newBuilder().setFragmentSize(5).setFragmentOffset(0)
                .setBlockId(3).setBlockSize(5).build();
        byte[] payload = "hello".getBytes();
        IPCParam.SendBlock sendBlock = IPCParam.SendBlock.newBuilder().setHead(IPCParam.TransHead.newBuilder().setSeq("9"))
                .setClientId("c1").setServiceId("s1").setBlockFragment(fragment).build();
        call(52, p -> { p.writeString("srv"); p.writeByteArray(sendBlock.toByteArray()); p.writeByteArray(payload); });

        IDMServiceProto.IDMBlock block = IDMServiceProto.IDMBlock.parseFrom((byte[]) NativeRuntime.calls.get("serverSendBlock")[0]);
        assertEquals(9, block.getSn());
        assertEquals(21, block.getData().size());
        NativeRuntime.clients.get("c1").onBlockReceived(block.toByteArray());
        Object[] received = heard.get(heard.size() - 1);
        assertEquals("onBlockReceived", received[0]);
        assertEquals(fragment, IPCParam.OnBlockReceived.parseFrom((byte[]) received[1]).getBlockFragment());
        assertArrayEquals(payload, (byte[]) received[2]);

        // a client's block goes out under its own client id, whatever the request names
        call(51, p -> { p.writeString("c1"); p.writeByteArray(sendBlock.toBuilder().setClientId("other").build().toByteArray()); p.writeByteArray(payload); });
        IDMServiceProto.IDMBlock fromClient = IDMServiceProto.IDMBlock.parseFrom((byte[]) NativeRuntime.calls.get("clientSendBlock")[0]);
        assertEquals("c1", fromClient.getClientId());
        assertEquals(fragment, BlockFragmentCodec.INSTANCE.decode(fromClient.getData().toByteArray()));
    }
}
