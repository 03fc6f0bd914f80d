package com.xiaomi.mi_connect_service.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagActionRecord;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagAdvDataCoder;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagAppData;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import app.nfc2.NfcMessagePublisher;
import nfc.session.NfcSession;

/**
 * Once the service has started NFC, each new NFC session numbers the link's messages from 0 again, and a
 * tapped tag's action runs.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcSessionStartTest {
    /** A tag written by the program's own coder, whose action casts the screen to device 0. */
    private static Intent tagIntent() {
        NfcTagAppData appData = new NfcTagAppData(new NfcTagActionRecord.Builder()
                .setAction(NfcTagActionRecord.ACTION_SCREEN_CASTING).build(),
                Collections.singletonList(new NfcTagDeviceRecord.Builder().setDeviceType(NfcTagDeviceRecord.DEVICE_TYPE_MI_TV)
                        .addAttribute(NfcTagDeviceRecord.DEVICE_ATTR_WIFI_MAC_ADDRESS, new byte[]{1, 2, 3, 4, 5, 6})
                        .addAttribute(NfcTagDeviceRecord.DEVICE_ATTR_ID_HASH, new byte[]{7}).build()));
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[0], new Bundle[0], 0))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NfcTagAdvDataCoder().encodeToNdefMessage(appData)});
    }

    @Test
    public void tappedTagAndFieldOnRestartTheResponseIndex() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        Robolectric.buildService(MiConnectService.class).create();
        NfcSession session = NfcSession.SingletonHolder.INSTANCE;
        Runnable[] sessionStarts = {
                // a tapped tag: the system opens NfcFieldOnPublisher with the tag's intent, and it publishes the tag
                () -> Robolectric.buildActivity(NfcFieldOnPublisher.class, tagIntent()).setup(),
                // a field on, as the phone's NfcEventRouter or the TV's NfcController reports it
                () -> NfcMessagePublisher.NfcMessagePublisherHolder.INSTANCE.onFieldOn()
        };
        for (Runnable start : sessionStarts) {
            session.nextResponseIndex();
            session.nextResponseIndex();
            start.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, session.nextResponseIndex());
        }
        // the tag's screen casting action runs on the tap dispatcher's thread and tells the casting apps
        long deadline = System.currentTimeMillis() + 20000;
        while (new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().noneMatch(
                i -> "com.xiaomi.mi_connect_service.mi_play_endpoint_found".equals(i.getAction()))) {
            assertTrue("screen casting not dispatched", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    @Test
    public void newProtocolTagWithAnAttributeSendsItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        // magic 27 17, four header bytes, one attribute (key 1, one byte 9), then the action "open"
        byte[] appsData = {0x27, 0x17, 0, 0, 0, 1, 1, 1, 1, 9, 4, 'o', 'p', 'e', 'n'};
        AttributeProto.AttrOps ops = AttributeProto.AttrOps.newBuilder().setAdvData(AttributeProto.AttrAdvData.newBuilder()
                .setFlags(ByteString.copyFrom(new byte[]{3})).addAppsData(ByteString.copyFrom(appsData))).build();
        NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
                (app.getPackageName() + ":externaltype").getBytes(StandardCharsets.UTF_8), new byte[0], ops.toByteArray());
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(record)});

        Robolectric.buildActivity(NfcFieldOnPublisher.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.xiaomi.nfc.action.open".equals(i.getAction())));
    }
}
