package uwb2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mi_connect_service.MyApplication;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.uwb.prefs.PrefsStore;
import app.uwb.prefs.UwbKeyStore;
import app.uwb.usb.UwbDevice;
import app.uwb.usb.UwbDeviceManager;

/** The UWB close-range frames as the phone builds them and the tag side parses them. */
@RunWith(RobolectricTestRunner.class)
public class UwbFrameTest {
    private static final byte[] KEY = Hex.decode("000102030405060708090a0b0c0d0e0f");
    private static final byte[] IV = Hex.decode("a0a1a2a3");

    @Before
    public void setUp() {
        MyApplication.init(RuntimeEnvironment.getApplication());
        UwbKeyStore.store = null;
        UwbDeviceManager.get().uwbDevices.clear();
    }

    private static UwbFrame frame(byte[] address, boolean encrypt) {
        UwbFrame frame = new UwbFrame();
        frame.idmHeader = new byte[]{0, 1, 7};
        frame.command = 32;
        frame.commands = "start login p1".getBytes();
        frame.address = address;
        frame.needEncrypt = encrypt;
        return frame;
    }

    private static void setPhone(boolean phone) {
        PrefsStore store = UwbKeyStore.getStore();
        store.preferences.edit().putBoolean("uwb_device_is_phone", phone).commit();
    }

    @Test
    public void plainFrameRoundTripsAndABadCrcIsRefused() {
        byte[] wire = frame(new byte[]{3}, false).toPlainTextProtocol();
        UwbFrame parsed = new UwbFrame.FrameParser().parseUwbFileProtocol(wire, true);
        assertArrayEquals(new byte[]{3}, parsed.address);
        assertFalse(parsed.needEncrypt);
        assertArrayEquals(new byte[]{0, 1, 7}, parsed.idmHeader);
        assertEquals(32, parsed.command);
        assertArrayEquals("start login p1".getBytes(), parsed.commands);

        // two-byte address; one payload byte flipped on the way
        wire = frame(new byte[]{1, 2}, false).toPlainTextProtocol();
        assertEquals(2, new UwbFrame.FrameParser().parseUwbFileProtocol(wire, false).address.length);
        wire[8] ^= 0x40;
        assertNull(new UwbFrame.FrameParser().parseUwbFileProtocol(wire, false));
        // a frame to be encrypted is not sent in plain text
        assertNull(frame(new byte[]{3}, true).toPlainTextProtocol());
    }

    @Test
    public void cipherFrameFromThePhoneOpensOnlyWithItsKeyAndUntouched() {
        setPhone(true);
        UwbKeyStore.getStore().putString("phone_secret_key", Hex.toHexString(KEY));
        UwbKeyStore.getStore().putString("phone_secret_iv", Hex.toHexString(IV));
        byte[] address = {1, 2}; // 0x0201 = 513
        byte[] wire = frame(address, true).toCipherTextProtocol();
        byte[] second = frame(address, true).toCipherTextProtocol();
        assertFalse("each frame takes the next counter", Hex.toHexString(wire).equals(Hex.toHexString(second)));
        assertTrue((wire[4] & 0x80) != 0);

        // the tag side opens it with the phone's key it was given
        setPhone(false);
        UwbDevice device = new UwbDevice("513", true);
        device.phoneSecretKey = KEY;
        device.phoneSecretIv = IV;
        UwbDeviceManager.get().addUwbDevice(device);
        UwbFrame parsed = new UwbFrame.FrameParser().parseUwbFileProtocol(wire, false);
        assertTrue(parsed.needEncrypt);
        assertArrayEquals(new byte[]{0, 1, 7}, parsed.idmHeader);
        assertEquals(32, parsed.command);
        assertArrayEquals("start login p1".getBytes(), parsed.commands);

        // a tampered byte or a wrong key opens nothing
        byte[] tampered = wire.clone();
        tampered[10] ^= 1;
        assertNull(new UwbFrame.FrameParser().parseUwbFileProtocol(tampered, false));
        device.phoneSecretKey = Hex.decode("0f0e0d0c0b0a09080706050403020100");
        assertNull(new UwbFrame.FrameParser().parseUwbFileProtocol(wire, false));
        // the tag side has no keys for an unknown tag address
        assertNull(frame(new byte[]{9, 9}, true).toCipherTextProtocol());
    }
}
