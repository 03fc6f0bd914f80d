package com.xiaomi.mi_connect.nfc.proto.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A v2 tag's NDEF payload gives back its action and the device record the action names. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagAdvDataCoderTest {
    @Test
    public void v2TagPayloadDecodesToActionAndDevice() throws Exception {
        byte[] wifiMac = {1, 2, 3, 4, 5, 6};
        NfcTagDeviceRecord device = new NfcTagDeviceRecord.Builder()
                .setDeviceType(NfcTagDeviceRecord.DEVICE_TYPE_MI_SOUND_BOX)
                .setDeviceNumber((byte) 1)
                .addAttribute(NfcTagDeviceRecord.DEVICE_ATTR_WIFI_MAC_ADDRESS, wifiMac)
                .build();
        NfcTagActionRecord action = new NfcTagActionRecord.Builder()
                .setAction(NfcTagActionRecord.ACTION_MUSIC_RELAY_V2)
                .setDeviceNumber((byte) 1)
                .build();
        NfcTagAdvDataCoder coder = new NfcTagAdvDataCoder();

        NdefMessage message = coder.encodeToNdefMessage(
                new NfcTagAppData(action, Collections.singletonList(device)), true);
        NfcTagAppData decoded = coder.decodeFromBytes(message.getRecords()[0].getPayload());

        assertEquals(NfcTagActionRecord.ACTION_MUSIC_RELAY_V2, decoded.actionRecord.getAction());
        assertEquals(NfcTagDeviceRecord.DEVICE_TYPE_MI_SOUND_BOX, decoded.findDevice().getDeviceType());
        assertArrayEquals(wifiMac,
                decoded.findDevice().getAttribute(NfcTagDeviceRecord.DEVICE_ATTR_WIFI_MAC_ADDRESS));
    }
}
