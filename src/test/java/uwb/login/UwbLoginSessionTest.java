package uwb.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mi_connect_service.CloseRangeThread;
import com.xiaomi.mi_connect_service.MyApplication;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.uwb.prefs.UwbKeyStore;
import app.uwb.usb.UwbUtils;
import app.uwb.usb.UwbDevice;
import app.uwb.usb.UwbDeviceManager;
import casting.command.ShakeHandsResultCommand;
import jalvadex.usb.CommandHub;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexCommands;
import uwb.ReadDispatcher;
import uwb.UwbChannel;
import uwb.UwbSession;
import uwb2.UwbFileProtocol;
import uwb2.UwbFrame;

/**
 * The close-range login (P1, D1, P2, D2) over a USB tag session, each frame handed in as the channel reads
 * it; both ends then hold keys that open each other's encrypted frames.
 */
@RunWith(RobolectricTestRunner.class)
public class UwbLoginSessionTest {
    private final List<byte[]> sent = new ArrayList<>();
    private UwbSession session;

    /** Hands the bytes in as the channel read them; returns what the session sent back, or null. */
    private UwbFrame receive(byte[] wire) {
        int before = sent.size();
        session.onReceive(wire);
        shadowOf(CloseRangeThread.obtainLooper()).idle();
        return sent.size() == before ? null
                : new UwbFrame.FrameParser().parseUwbFileProtocol(sent.get(sent.size() - 1), false);
    }

    private static byte[] wire(int command, byte[] commands, byte[] address) {
        UwbFrame frame = new UwbFrame();
        frame.idmHeader = new byte[]{0, 1, 1};
        frame.command = (byte) command;
        frame.commands = commands;
        frame.address = address;
        return frame.toPlainTextProtocol();
    }

    private static byte[] tamper(UwbFrame frame) {
        byte[] commands = frame.commands.clone();
        commands[commands.length - 1] ^= 1;
        return wire(frame.command, commands, frame.address);
    }

    @Test
    public void loginGivesBothEndsTheKeysAndAForgedConfirmEndsIt() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        UwbKeyStore.store = null;
        UwbDeviceManager.get().uwbDevices.clear();
        UwbKeyStore.getStore().putString("stranger_key", "00112233445566778899aabbccddeeff");
        UwbDevice tag = new UwbDevice("513", true); // address 01 02
        UwbDeviceManager.get().addUwbDevice(tag);
        session = new UwbSession();
        session.context = RuntimeEnvironment.getApplication();
        session.sessions = new ArrayList();
        session.uwbChannel = new ReadDispatcher();
        session.uwbChannel.channel = new UwbChannel() {
            public void close() { }
            public void reset() { }
            public int send(byte[] data) { sent.add(data); return data.length; }
            public boolean setReadCallback(ReadDispatcher cb) { return true; }
        };

        // P1: stranger login, uid hash, phone random
        byte[] p1 = Hex.decode("01" + "a1a2a3" + "000102030405060708090a0b0c0d0e0f");
        UwbFrame d1 = receive(wire(32, p1, new byte[]{1, 2}));
        assertEquals(33, d1.command);
        assertEquals(32, d1.commands.length);
        assertArrayEquals(new byte[]{1, 2}, d1.address);

        // a D1 whose confirm value does not match is not answered
        assertNull(receive(tamper(d1)));
        UwbFrame p2 = receive(wire(33, d1.commands, new byte[]{1, 2}));
        assertEquals(34, p2.command);

        assertNull(receive(tamper(p2)));
        UwbFrame d2 = receive(wire(34, p2.commands, new byte[]{1, 2}));
        assertEquals(35, d2.command);
        assertArrayEquals(new byte[]{1}, d2.commands);

        // the phone's encrypted frame opens with the keys the tag side took from D1
        UwbKeyStore.getStore().preferences.edit().putBoolean("uwb_device_is_phone", true).commit();
        UwbFrame secret = new UwbFrame();
        secret.idmHeader = new byte[]{0, 1, 1};
        secret.command = 0x4A;
        secret.commands = "range".getBytes();
        secret.address = new byte[]{1, 2};
        byte[] cipher = secret.toCipherTextProtocol();
        UwbKeyStore.getStore().preferences.edit().putBoolean("uwb_device_is_phone", false).commit();
        UwbFrame opened = new UwbFrame.FrameParser().parseUwbFileProtocol(cipher, false);
        assertTrue(opened.needEncrypt);
        assertArrayEquals("range".getBytes(), opened.commands);
    }

    @Test
    public void p1WithoutAStoredUidHashSendsTheDefaultHashThenThePhoneRandom() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        UwbKeyStore.store = null;
        session = new UwbSession();
        session.uwbChannel = new ReadDispatcher();
        session.uwbChannel.channel = new UwbChannel() {
            public void close() { }
            public void reset() { }
            public int send(byte[] data) { sent.add(data); return data.length; }
            public boolean setReadCallback(ReadDispatcher cb) { return true; }
        };
        UwbFrame start = new UwbFrame();
        start.idmHeader = new byte[]{0, 1, 1};
        start.command = 32;
        UwbLoginSession.callback.onEvent(session, start, false, 0);
        shadowOf(CloseRangeThread.obtainLooper()).idle();

        UwbFrame p1 = new UwbFrame.FrameParser().parseUwbFileProtocol(sent.get(0), false);
        assertEquals(32, p1.command);
        // login type, the 3-byte uid hash (000000 when none is stored), then the 16-byte phone random
        assertEquals("00" + "000000" + UwbKeyStore.getStore().getString("uwb_login_phone_random"),
                Hex.toHexString(p1.commands));
    }

    /** A tag handshake without its business field fails, and the tag's next handshake is still taken. */
    @Test
    public void handshakeWithoutBusinessLeavesTheNextOneFree() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        DeviceConnection connection = new DeviceConnection();
        ShakeHandsResultCommand handshake = new ShakeHandsResultCommand();
        assertEquals(-1, handshake.handle("{\"m\":\"TAG_Info\",\"p\":{\"v\":\"1\"}}".getBytes(), connection));
        assertEquals(0, handshake.handle("{\"m\":\"TAG_Info\",\"p\":{\"v\":\"1\",\"bussiness\":\"2\"}}".getBytes(), connection));
    }

    /** The tag's handshake opens a casting session; the casting app's result broadcast then reaches the tag. */
    @Test
    public void castingResultBroadcastIsSentToTheTag() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        session = new UwbSession();
        session.uwbChannel = new ReadDispatcher();
        session.uwbChannel.channel = new UwbChannel() {
            public void close() { }
            public void reset() { }
            public int send(byte[] data) { sent.add(data); return data.length; }
            public boolean setReadCallback(ReadDispatcher cb) { return true; }
        };
        session.sessions = new ArrayList();
        UwbFileProtocol handshake = new UwbFileProtocol();
        handshake.header = JalvaDexCommands.magicBytes;
        handshake.tag = UwbUtils.intToByteArray(513, 2);
        handshake.content = "{\"m\":\"TAG_Info\",\"p\":{\"v\":\"1\",\"bussiness\":\"2\"}}".getBytes();
        session.onReceive(handshake.toUwbPlainText());
        Looper commands = CommandHub.CommandHubHolder.commandHub.handlerThread.getLooper();
        shadowOf(commands).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.milink.service.CMD_RESULT")
                .putExtra("idhash", "a1b2").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(commands).idle();
        assertTrue(DeviceConnection.Holder.INSTANCE.session.casting);
        assertTrue(new String(sent.get(sent.size() - 1)).contains("\"castingResult\":1"));
    }
}
