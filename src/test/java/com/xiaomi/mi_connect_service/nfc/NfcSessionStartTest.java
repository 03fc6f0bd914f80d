package com.xiaomi.mi_connect_service.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nfc2.NfcMessagePublisher;
import nfc.session.NfcSession;

/** Job 15: once the service has started NFC, each new NFC session numbers the link's messages from 0 again. */
@RunWith(RobolectricTestRunner.class)
public class NfcSessionStartTest {
    @Test
    public void tappedTagAndFieldOnRestartTheResponseIndex() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        Robolectric.buildService(MiConnectService.class).create();
        NfcSession session = NfcSession.SingletonHolder.INSTANCE;
        Runnable[] sessionStarts = {
                // what NfcFieldOnPublisher publishes for a tapped tag
                () -> LocalBroadcastManager.getInstance(app).sendBroadcast(
                        new Intent("com.xiaomi.aiot.nfc.message").setPackage(app.getPackageName())),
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
