package com.xiaomi.wearable.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.xiaomi.continuity.miwear.MiwearLink;
import com.xiaomi.continuity.miwear.core.MiwearCore;
import com.xiaomi.wearable.core.client.IMiWearCoreClient;
import com.xiaomi.wearable.core.server.IMiWearCoreImpl;
import com.xiaomi.wearable.spp.ParseResult;

import app.proto.BytesPayload;
import app.proto.ChunkPair;
import app.proto.ConfigMessage;
import app.proto.Envelope;
import app.proto.MessageWrapper;
import app.proto.StatusMessage;
import crypto.HmacSha256;
import spp.SppPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MiWearCoreServiceTest {

    /** The health app registers a watch through the bound core and makes it the current device. */
    @Test
    public void registeredWatchBecomesTheCurrentDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiwearLink.getInstance().init(app); // as ContinuityInitializer does at start
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.mi.health");
        MiWearCoreService service = Robolectric.buildService(MiWearCoreService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.xiaomi.mi_connect_service.MiWearCoreService"));
        IMiWearCore core = ICoreInstance.Stub.asInterface(binder).getMiWearCoreBinder();

        assertNull(core.getCurrentDevice());
        core.addDeviceInfo("{\"address\":\"AA:BB:CC:DD:EE:FF\",\"did\":\"watch-1\",\"type\":2,\"deviceName\":\"Watch\"}");
        core.setCurrentDevice("watch-1", true);

        DeviceInfo current = core.getCurrentDevice();
        assertEquals("watch-1", current.getDid());
        assertEquals("AA:BB:CC:DD:EE:FF", current.getAddress());
    }

    /** A null channel, which both take, is set through the wear client and through the bound core without a crash. */
    @Test
    public void nullChannelIsTakenByTheClientAndTheBoundCore() throws Exception {
        MiwearLink.getInstance().init(RuntimeEnvironment.getApplication());
        MiWearCoreService service = Robolectric.buildService(MiWearCoreService.class).create().get();
        IMiWearCore core = ICoreInstance.Stub.asInterface(service.onBind(new Intent())).getMiWearCoreBinder();
        IMiWearCoreClient.Companion.getInstance().setChannel(null);
        core.setChannel(null);
        assertNull(CoreExtKt.getChannel());
    }

    /** A bonded SPP (dual-mode) watch connects through the core, and the app and the watch authenticate each other. */
    @Test
    public void sppWatchAuthenticates() throws Exception {
        authenticatedWatch("AA:BB:CC:DD:EE:01", "spp-1");
        IMiWearCoreImpl.Companion.getInstance().disconnect("spp-1"); // closes the link, so the read loop ends
    }

    /**
     * The wear link's call that asks for a reply waits for the watch's answer: none comes, so the caller hears the
     * timeout (-6), not a success at send.
     */
    @Test
    public void callThatNeedsAReplyWaitsForIt() throws Exception {
        InputStream fromPhone = authenticatedWatch("AA:BB:CC:DD:EE:03", "spp-3");
        List<Integer> results = new CopyOnWriteArrayList<>();
        MiwearCore.getInstance().call(9, "spp-3", 100, new byte[]{1}, true, new MiwearCore.IAsyncCallback() {
            @Override public void onQos(int uniqueId, int delay, int taskCount, long dataSize) { }
            @Override public void onResult(int uniqueId, int code) { results.add(code); }
        }, 1000);
        nextPacket(fromPhone); // the call goes out
        for (long end = System.currentTimeMillis() + 5000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(List.of(-6), results);
        IMiWearCoreImpl.Companion.getInstance().disconnect("spp-3");
    }

    /**
     * A watch the health app switches back to wear mode is found by the wear link with its own info, and only while
     * it is the current device: found while another watch is current, it is not reported with that watch's info.
     */
    @Test
    public void foundWatchIsReportedWithItsOwnInfo() throws Exception {
        authenticatedWatch("AA:BB:CC:DD:EE:04", "spp-4");
        IMiWearCore core = IMiWearCoreImpl.Companion.getInstance();
        core.addDeviceInfo("{\"address\":\"AA:BB:CC:DD:EE:05\",\"did\":\"other-5\",\"type\":2,\"deviceName\":\"Other\"}");
        core.setCurrentDevice("other-5", true);
        List<String> found = new CopyOnWriteArrayList<>();
        MiwearCore.getInstance().addDeviceStateListener(new MiwearCore.IDeviceStateListener() {
            @Override public void onConnectFailed(String deviceId, int errCode) { }
            @Override public void onConnectSuccess(String deviceId) { }
            @Override public void onDeviceFound(com.xiaomi.continuity.netbus.DeviceInfo info) {
                found.add(info == null ? null : info.getDeviceId());
            }
            @Override public void onDeviceLost(String deviceId) { }
            @Override public void onDisconnect(String deviceId) { }
        });
        found.clear();
        core.setWearMode("spp-4", 1);
        core.setWearMode("spp-4", 0);
        shadowOf(Looper.getMainLooper()).idle();
        core.setCurrentDevice("spp-4", true);
        core.setWearMode("spp-4", 1);
        core.setWearMode("spp-4", 0);
        shadowOf(Looper.getMainLooper()).idle();
        MiwearCore.getInstance().removeDeviceStateListener();
        core.disconnect("spp-4");
        assertEquals(Arrays.asList("spp-4"), found);
    }

    /** Connects and authenticates a bonded SPP watch through the bound core; returns what the phone sends it. */
    private static InputStream authenticatedWatch(String address, String did) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiwearLink.getInstance().init(app);
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.mi.health");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothSocket socket = watch.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the shadow's one socket
        InputStream fromPhone = shadowOf(socket).getOutputStreamSink();
        OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
        MiWearCoreService service = Robolectric.buildService(MiWearCoreService.class).create().get();
        IMiWearCore core = ICoreInstance.Stub.asInterface(service.onBind(new Intent())).getMiWearCoreBinder();
        byte[] token = new byte[16];
        Arrays.fill(token, (byte) 7);
        core.addDeviceInfo("{\"address\":\"" + address + "\",\"did\":\"" + did + "\",\"type\":6,\"userId\":\"u1\",\"region\":\"CN\","
                + "\"token\":\"07070707070707070707070707070707\",\"createBondWithoutDialog\":false}");
        core.connect(did);

        assertEquals(0, nextPacket(fromPhone).header.channelType); // version request
        toPhone.write(packet(0, new byte[]{1, 0, 0}));
        byte[] appRandom = ((ConfigMessage) MessageNano.mergeFrom(new Envelope(), nextPacket(fromPhone).payload).getNestedMessage().payload).payloadBytes;
        byte[] deviceRandom = new byte[16];
        Arrays.fill(deviceRandom, (byte) 3);
        byte[] keys = new byte[64];
        HmacSha256 hkdf = new HmacSha256();
        hkdf.init(token, concat(appRandom, deviceRandom));
        hkdf.doFinal("miwear-auth".getBytes(), keys);
        ChunkPair verify = new ChunkPair();
        verify.first = deviceRandom;
        verify.second = hmac(Arrays.copyOfRange(keys, 0, 16), concat(deviceRandom, appRandom));
        toPhone.write(packet(2, envelope(31, verify)));
        BytesPayload appConfirm = (BytesPayload) MessageNano.mergeFrom(new Envelope(), nextPacket(fromPhone).payload).getNestedMessage().payload;
        assertArrayEquals(hmac(Arrays.copyOfRange(keys, 16, 32), concat(appRandom, deviceRandom)), appConfirm.headerBytes);
        StatusMessage confirm = new StatusMessage();
        confirm.flag = true;
        confirm.count = 0x25;
        toPhone.write(packet(2, envelope(33, confirm)));
        for (long end = System.currentTimeMillis() + 5000; core.getDeviceCapabilities(did) != 0x25
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0x25, core.getDeviceCapabilities(did));
        return fromPhone;
    }

    /** A watch that answers the verify request with bytes that do not parse fails the attempt, so the phone tries again. */
    @Test
    public void unparseableVerifyReplyFailsTheAttempt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiwearLink.getInstance().init(app);
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.mi.health");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothSocket socket = watch.createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream fromPhone = shadowOf(socket).getOutputStreamSink();
        OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
        MiWearCoreService service = Robolectric.buildService(MiWearCoreService.class).create().get();
        IMiWearCore core = ICoreInstance.Stub.asInterface(service.onBind(new Intent())).getMiWearCoreBinder();
        core.addDeviceInfo("{\"address\":\"AA:BB:CC:DD:EE:02\",\"did\":\"spp-2\",\"type\":6,\"userId\":\"u1\",\"region\":\"CN\","
                + "\"token\":\"07070707070707070707070707070707\",\"createBondWithoutDialog\":false}");
        core.connect("spp-2");

        assertEquals(0, nextPacket(fromPhone).header.channelType); // version request
        toPhone.write(packet(0, new byte[]{1, 0, 0}));
        assertEquals(2, nextPacket(fromPhone).header.channelType); // verify request
        toPhone.write(packet(2, new byte[]{(byte) 0xff}));
        for (long end = System.currentTimeMillis() + 5000; fromPhone.available() == 0
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the retry waits 2 s
        }
        assertTrue("the phone did not try again", fromPhone.available() > 0);
        core.disconnect("spp-2");
    }

    private static SppPacket nextPacket(InputStream in) throws Exception {
        SppPacket packet = null;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (in.available() == 0) continue;
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            if (packet == null) packet = new SppPacket(bytes); else packet.mergeData(bytes);
            ParseResult result;
            while ((result = packet.parseData()) == ParseResult.RETRY) { }
            if (result == ParseResult.SUCCESS) return packet;
        }
        throw new AssertionError("no packet from the phone");
    }

    private static byte[] packet(int channelType, byte[] payload) {
        SppPacket packet = new SppPacket();
        packet.header = new SppPacket.SppHeader();
        packet.header.channelType = channelType;
        packet.opCode = 2;
        packet.dataType = 2;
        packet.payload = payload;
        return packet.toBytes();
    }

    private static byte[] envelope(int payloadCase, MessageNano payload) {
        MessageWrapper wrapper = new MessageWrapper();
        wrapper.payloadCase = payloadCase;
        wrapper.payload = payload;
        Envelope envelope = new Envelope();
        envelope.caseTag = 3;
        envelope.payload = wrapper;
        return MessageNano.toByteArray(envelope);
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
