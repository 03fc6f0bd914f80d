package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.api.proto.IDMServiceProto.ConnParam.ConnType;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant.WifiLinkRole;

import app.connect.ConnManager;
import app.connect.ConnPeer;
import app.discovery.config.IdmCloudManager;
import wifi.p2p.governor.P2pConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** The rules a client's Wi-Fi link and soft AP rest on, through the IMiConnect binder. */
@RunWith(RobolectricTestRunner.class)
public class WifiLinkRulesTest {
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    private IBinder binder;

    @Before
    public void bind() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.xiaomi.mi_connect_service.MiConnectService");
        binder = Robolectric.buildService(MiConnectService.class, intent).create().get().onBind(intent);
    }

    @After
    public void stop() {
        binderThread.shutdownNow();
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

    private static byte[] link(ConnType type, String ssid, int channel) {
        byte[] wifi = IDMServiceProto.WifiConfig.newBuilder().setSsid(ssid).setPwd("password123").setChannel(channel).build().toByteArray();
        return IPCParam.SetConnParam.newBuilder().setConnParam(IDMServiceProto.ConnParam.newBuilder()
                .setConnType(type).setConfig(ByteString.copyFrom(wifi))).build().toByteArray();
    }

    /** Keeps, at each error the link reports, the link type and the P2P config its peer was given. */
    static class LinkCallback extends Binder implements ConnectionCallback {
        final String key;
        final List<ConnType> errors = new ArrayList<>();
        P2pConfig p2p;
        LinkCallback(ConnType type, String clientId) {
            key = ConnManager.peerKey(type.getNumber(), clientId);
            attachInterface(this, "com.xiaomi.mi_connect_service.IConnectionCallback");
        }
        @Override public void onBytesReceived(byte[] connParam) throws android.os.RemoteException {
            try {
                errors.add(IDMServiceProto.ConnParam.parseFrom(connParam).getConnType());
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                throw new AssertionError(e);
            }
            ConnPeer peer = ConnManager.getInstance().peers.get(key);
            p2p = peer == null ? null : peer.p2pConfig;
        }
        @Override public void onConnectionInfo(byte[] connParam) { }
        @Override public void onDisconnected() { }
        @Override public IBinder asBinder() { return this; }
    }

    private LinkCallback create(ConnType type, String clientId, String ssid, int channel) throws Exception {
        LinkCallback callback = new LinkCallback(type, clientId);
        byte[] param = link(type, ssid, channel);
        assertEquals(0, call(17, p -> { p.writeString(clientId); p.writeByteArray(param); p.writeStrongBinder(callback); }).readInt());
        return callback;
    }

    /** Malformed or missing link parameters, no callback or a link type with no Wi-Fi role are refused. */
    @Test
    public void createAndDestroyConnectionRefuseBadParameters() throws Exception {
        byte[] noConnParam = IPCParam.SetConnParam.newBuilder().build().toByteArray();
        byte[] rfcomm = link(ConnType.BT_RFCOMM, "idm", 6);
        LinkCallback callback = new LinkCallback(ConnType.BT_RFCOMM, "c2");
        for (byte[] param : new byte[][] {null, {(byte) 0xff}, noConnParam}) {
            assertEquals(-1, call(17, p -> { p.writeString("c2"); p.writeByteArray(param); p.writeStrongBinder(callback); }).readInt());
            assertEquals(-1, call(18, p -> { p.writeString("c2"); p.writeByteArray(param); }).readInt());
        }
        byte[] station = link(ConnType.WIFI_STATION, "idm", 6);
        assertEquals(-1, call(17, p -> { p.writeString("c2"); p.writeByteArray(station); p.writeStrongBinder(null); }).readInt());
        assertEquals(-1, call(17, p -> { p.writeString("c2"); p.writeByteArray(rfcomm); p.writeStrongBinder(callback); }).readInt());
        assertEquals(0, ConnManager.getInstance().peers.size());
        assertEquals(0, call(18, p -> { p.writeString("c2"); p.writeByteArray(station); }).readInt());
    }

    /** The link type picks the P2P role; a group owner's SSID gets the DIRECT- prefix, a soft-AP client's channel its frequency. */
    @Test
    public void linkTypeChoosesTheP2pRole() throws Exception {
        WifiGovernorCommon.wifiManager.setWifiEnabled(false);
        LinkCallback go, gc, apClient;
        try {
            go = create(ConnType.WIFI_P2P_GO, "c3", "idm", 6);
            gc = create(ConnType.WIFI_P2P_GC, "c3", "DIRECT-idm", 6);
            apClient = create(ConnType.WLAN_GC_SOFTAP, "c3", "idm-ap", 36);
        } finally {
            WifiGovernorCommon.wifiManager.setWifiEnabled(true);
        }
        assertEquals(List.of(ConnType.WIFI_P2P_GO), go.errors);
        assertEquals(WifiLinkRole.GO, go.p2p.linkRole);
        assertEquals("DIRECT-idm", go.p2p.ssid);
        assertEquals(List.of(ConnType.WIFI_P2P_GC), gc.errors);
        assertEquals(WifiLinkRole.GC_STATION, gc.p2p.linkRole);
        assertEquals(List.of(ConnType.WLAN_GC_SOFTAP), apClient.errors);
        assertEquals(WifiLinkRole.GC, apClient.p2p.linkRole);
        assertEquals(5180, apClient.p2p.frequency);
    }

    /** A P2P link asked for with no password is refused with -1 (group owner, client and soft-AP client alike). */
    @Test
    public void p2pLinkWithoutPasswordIsRefused() throws Exception {
        byte[] wifi = IDMServiceProto.WifiConfig.newBuilder().setSsid("idm").setChannel(6).build().toByteArray();
        for (ConnType type : new ConnType[] {ConnType.WIFI_P2P_GO, ConnType.WIFI_P2P_GC, ConnType.WLAN_GC_SOFTAP}) {
            byte[] param = IPCParam.SetConnParam.newBuilder().setConnParam(IDMServiceProto.ConnParam.newBuilder()
                    .setConnType(type).setConfig(ByteString.copyFrom(wifi))).build().toByteArray();
            LinkCallback callback = new LinkCallback(type, "c4");
            assertEquals(type.name(), -1, call(17, p -> { p.writeString("c4"); p.writeByteArray(param); p.writeStrongBinder(callback); }).readInt());
            assertTrue(callback.errors.isEmpty());
        }
    }

    /** Channel numbers and frequencies of both bands convert both ways; channels outside them give -1 or 0. */
    @Test
    public void channelsAndFrequenciesOfBothBands() {
        assertEquals(2472, WifiGovernorCommon.getFrequencyOfChannel(13));
        assertEquals(5825, WifiGovernorCommon.getFrequencyOfChannel(165));
        assertEquals(-1, WifiGovernorCommon.getFrequencyOfChannel(14));
        assertEquals(-1, WifiGovernorCommon.getFrequencyOfChannel(-3));
        assertEquals(1, WifiGovernorCommon.getChannelOfFrequency(2412));
        assertEquals(149, WifiGovernorCommon.getChannelOfFrequency(5745));
        assertEquals(0, WifiGovernorCommon.getChannelOfFrequency(2484));
        assertTrue(WifiGovernorCommon.isWifi5GChannel(5180) && WifiGovernorCommon.isWifi5GChannel(36));
        assertTrue(!WifiGovernorCommon.isWifi5GChannel(6) && WifiGovernorCommon.isWifi2Dot4GChannel(6));
    }

    private long startSoftAp(String ssid) throws Exception {
        Binder callback = new Binder();
        return call(37, p -> { p.writeString(ssid); p.writeString("password123"); p.writeInt(6); p.writeInt(0); p.writeStrongBinder(callback); }).readLong();
    }

    /** A soft AP is refused to a package off the allow-list and for an SSID over 32 bytes. */
    @Test
    public void softApRefusals() throws Exception {
        long error = ResultCode.GENERAL_ERROR.getCode();
        assertEquals(error, startSoftAp("idm-ap-with-a-name-of-33-bytes-xy"));
        IdmCloudManager cloud = IdmCloudManager.Holder.INSTANCE;
        Set<String> allowed = cloud.allowedPackages;
        cloud.loadAppConfig("{\"appcfg\":[{\"pkg\":{\"pn\":\"com.example.other\"}}]}");
        try {
            assertEquals(error, startSoftAp("idm-ap"));
        } finally {
            cloud.allowedPackages = allowed;
        }
    }
}
