package com.xiaomi.mi_connect_service.nfc;

import static org.junit.Assert.assertEquals;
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

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.nfc2.NfcMessagePublisher;
import nfc.session.NfcSession;

/** Job 15: once the service has started NFC, each new NFC session numbers the link's messages from 0 again. */
@RunWith(RobolectricTestRunner.class)
public class NfcSessionStartTest {
    /** A tag whose NDEF record carries this package's external type with an advert of protocol 0. */
    private static Intent tagIntent(Application app) {
        byte[] adv = AttributeProto.AttrOps.newBuilder().setAdvData(AttributeProto.AttrAdvData.newBuilder()
                .setFlags(ByteString.copyFrom(new byte[]{0})).setDeviceType(15)).build().toByteArray();
        NdefMessage message = new NdefMessage(new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
                (app.getPackageName() + ":externaltype").getBytes(StandardCharsets.UTF_8), new byte[0], adv));
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[0], new Bundle[0], 0))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
    }

    @Test
    public void tappedTagAndFieldOnRestartTheResponseIndex() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        Robolectric.buildService(MiConnectService.class).create();
        NfcSession session = NfcSession.SingletonHolder.INSTANCE;
        Runnable[] sessionStarts = {
                // a tapped tag: the system opens NfcFieldOnPublisher with the tag's intent, and it publishes the tag
                () -> Robolectric.buildActivity(NfcFieldOnPublisher.class, tagIntent(app)).setup(),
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
    }
}
