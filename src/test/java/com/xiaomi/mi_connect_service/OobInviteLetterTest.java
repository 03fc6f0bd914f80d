package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.util.Base64;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.AppMgrNative;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto.InviteLetter;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.concurrent.CompletableFuture;

import app.ble3.InviteCodec;
import app.invite.BluetoothInviteAccepter;
import devicestore.InviteManager;

/** From the native runtime: a P2P server's out-of-band letter, read back by the receiving side. */
@RunWith(RobolectricTestRunner.class)
public class OobInviteLetterTest {

    @Test
    public void serverOobLetterRoundTripsAndACorruptedLetterIsRefused() throws Exception {
        MyApplication.init(RuntimeEnvironment.getApplication());
        MiConnectService service = Robolectric.buildService(MiConnectService.class,
                new Intent("com.xiaomi.mi_connect_service.MiConnectService")).create().get();
        CompletableFuture<String> ack = new CompletableFuture<>();
        CompletableFuture<String> invited = new CompletableFuture<>();
        service.connectionCallbacks.put(906, (app.callback2.ConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{app.callback2.ConnectionCallback.class}, (proxy, m, a) -> {
                    if (m.getName().equals("onAck")) ack.complete(a[0] + " " + a[1] + " " + a[2]);
                    if (m.getName().equals("onInviteConnection")) invited.complete((String) a[2]);
                    return null;
                }));
        // a server of P2P links whose group is up (as the GO channel fills in its setting)
        service.registerApp(906, 1, 2, 4, new byte[]{5, 6}, 0, null, 0);
        EnumMap<AppCommSubTypeEnum, Object> link = service.getServerApp(906).getPolicy().subTypeValues;
        link.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, "DIRECT-xy");
        link.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, "secret12");
        link.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, "02:00:00:00:00:01");

        service.appManagerStub.createOobInfo(906, 4, 1);
        String[] heard = ack.get().split(" ");
        assertEquals("906", heard[0]);
        assertEquals("0", heard[1]);
        InviteLetter letter = InviteCodec.parseInvite(heard[2]);
        assertEquals(256, letter.getConnType());
        assertEquals(11, letter.getChannel());
        assertEquals("DIRECT-xy", letter.getSsid());
        assertEquals("secret12", letter.getPwd());
        assertEquals("02:00:00:00:00:01", letter.getMacAddr());
        assertEquals(906, letter.getApps(0).getAppId());
        assertEquals("0506", org.bouncycastle.util.encoders.Hex.toHexString(letter.getApps(0).getAdvData().toByteArray()));
        assertEquals(new String(service.identityManager.getIdHash()), letter.getIdHash());
        // the native runtime's inviteConnection hands the app the same letter
        assertEquals(0, AppMgrNative.getInstance().inviteConnection(906));
        assertEquals(letter, InviteCodec.parseInvite(invited.getNow(null)));

        // the receiving side takes the letter; a cut or garbled one is refused
        byte[] bytes = Base64.decode(heard[2], 0);
        String cut = Base64.encodeToString(Arrays.copyOf(bytes, bytes.length - 1), Base64.NO_WRAP);
        assertNull(InviteCodec.parseInvite(cut));
        assertNull(InviteCodec.parseInvite("not*base64"));
        service.appManagerStub.acceptInvitation(908, cut);
        assertNull(InviteManager.getInstance().inviteQueries.get(908));
        service.appManagerStub.receiveOobInfo(907, 4, heard[2]);
        assertEquals(letter, InviteManager.getInstance().inviteQueries.get(907).letter);
        // while it is being accepted, the same app's next letter is rejected
        CompletableFuture<Integer> rejected = new CompletableFuture<>();
        service.connectionCallbacks.put(907, (app.callback2.ConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{app.callback2.ConnectionCallback.class}, (proxy, m, a) -> {
                    if (m.getName().equals("onResult")) rejected.complete((Integer) a[5]);
                    return null;
                }));
        service.appManagerStub.receiveOobInfo(907, 4, heard[2]);
        assertEquals(ResultCode.REJECTED.getCode(), (int) rejected.getNow(0));
    }

    /** A peer's Bluetooth letter, taken from the native runtime, opens its accepter on the letter's device. */
    @Test
    public void aBluetoothLetterOpensItsAccepterOnTheLettersDevice() throws Exception {
        MyApplication.init(RuntimeEnvironment.getApplication());
        MiConnectService service = Robolectric.buildService(MiConnectService.class,
                new Intent("com.xiaomi.mi_connect_service.MiConnectService")).create().get();
        String letter = Base64.encodeToString(InviteLetter.newBuilder().setInviteType(1).setConnType(4)
                .setBtAddr(ByteString.copyFrom(new byte[]{0x22, 0x33, 0x44, 0x55, 0x66, 0x77}))
                .setIdHash("peer-hash").setName("Peer").setDeviceType(3).build().toByteArray(), Base64.NO_WRAP);

        AppMgrNative.getInstance().acceptInvitation(909, letter);
        InviteManager.InviteQueryForm form = InviteManager.getInstance().inviteQueries.get(909);
        shadowOf(form.handler.getLooper()).idle();
        EndPoint device = ((BluetoothInviteAccepter) form.accepter).endPoint;
        assertEquals("22:33:44:55:66:77", device.physicalBtAddr);
        assertEquals("Peer", device.name);
        assertEquals("peer-hash", new String(device.getIdHash()));
        assertSame(service.btGovernor, device.governor);
    }

    /** A second letter for the same app replaces the accepted one, whose invite thread then ends. */
    @Test
    public void aReplacedLetterEndsItsInviteThread() throws Exception {
        MyApplication.init(RuntimeEnvironment.getApplication());
        Robolectric.buildService(MiConnectService.class,
                new Intent("com.xiaomi.mi_connect_service.MiConnectService")).create().get();
        String letter = Base64.encodeToString(InviteLetter.newBuilder().setInviteType(1).setConnType(4)
                .setBtAddr(ByteString.copyFrom(new byte[]{0x22, 0x33, 0x44, 0x55, 0x66, 0x78}))
                .setIdHash("peer-hash").setName("Peer").build().toByteArray(), Base64.NO_WRAP);

        AppMgrNative.getInstance().acceptInvitation(910, letter);
        InviteManager.InviteQueryForm first = InviteManager.getInstance().inviteQueries.get(910);
        shadowOf(first.handler.getLooper()).idle();
        AppMgrNative.getInstance().acceptInvitation(910, letter);
        assertFalse(first == InviteManager.getInstance().inviteQueries.get(910));
        Thread thread = first.handler.getLooper().getThread();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
