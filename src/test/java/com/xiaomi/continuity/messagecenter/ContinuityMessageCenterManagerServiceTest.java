package com.xiaomi.continuity.messagecenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.continuity.ContinuityServiceManagerService;
import com.xiaomi.continuity.IContinuityServiceManager;
import com.xiaomi.continuity.IUniversalFeatureManager;
import com.xiaomi.continuity.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinuityMessageCenterManagerServiceTest {

    // A topic is refused until the app registers it; then publish is taken and a
    // subscription is held once, until removed.
    @Test
    public void registeredTopicCanBePublishedAndSubscribed() throws Exception {
        TestApps.signOwnPackage();
        ContinuityServiceManagerService service =
                Robolectric.buildService(ContinuityServiceManagerService.class).create().get();
        IMessageCenter center = IMessageCenter.Stub.asInterface(IContinuityServiceManager.Stub
                .asInterface(service.onBind(new Intent())).getService("continuty_message_center"));
        String pkg = service.getPackageName();
        String topic = "test_topic";
        PublishResultV2 result = new PublishResultV2.Stub() {
            @Override public void onSendSuccess(MessageDataV2 data, Bundle ext, int offset) { }
            @Override public void onSendFailed(MessageDataV2 data, Bundle ext, int error) { }
        };
        ISubscriberListener listener = new ISubscriberListener.Default() {
            private final android.os.Binder binder = new android.os.Binder();
            @Override public android.os.IBinder asBinder() { return binder; }
        };

        assertEquals(3101000, center.publishV3(topic, pkg, new MessageOptionsV3(), new MessageDataV2(),
                new Bundle(), result));
        assertEquals(0, center.registerTopicConfig(pkg, new TopicConfig(topic)));
        assertEquals(3109000, center.registerTopicConfig(pkg, new TopicConfig(topic)));
        assertEquals(0, center.publishV3(topic, pkg, new MessageOptionsV3(), new MessageDataV2(),
                new Bundle(), result));

        assertEquals(0, center.addSubscribeListener(topic, pkg, listener));
        assertEquals(3102000, center.addSubscribeListener(topic, pkg, listener));
        assertEquals(0, center.removeSubscribeListener(topic, pkg));
        assertEquals(3103000, center.removeSubscribeListener(topic, pkg));
    }

    // The code a second registration of a topic answers with reads as a duplicate, not as an invalid operation.
    @Test
    public void duplicateRegistrationCodeHasItsOwnMessage() throws Exception {
        ContinuityServiceManagerService service =
                Robolectric.buildService(ContinuityServiceManagerService.class).create().get();
        IUniversalFeatureManager features = IUniversalFeatureManager.Stub.asInterface(IContinuityServiceManager.Stub
                .asInterface(service.onBind(new Intent())).getService("universal_feature_manager_service"));
        assertEquals("duplicate operation", features.getErrMsgMap().getString("3109000"));
    }
}
