package com.xiaomi.continuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Binder;

import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.messagecenter.IMessageCenter;
import com.xiaomi.continuity.messagecenter.TopicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContinuityServiceManagerServiceTest {

    private final ContinuityServiceManagerService service =
            Robolectric.buildService(ContinuityServiceManagerService.class).create().get();
    private final IContinuityServiceManager manager =
            IContinuityServiceManager.Stub.asInterface(service.onBind(new Intent()));

    private String dump() {
        StringWriter out = new StringWriter();
        service.dump(null, new PrintWriter(out), new String[0]);
        return out.toString();
    }

    // The sub-services publish their binders under their names; unknown names give null.
    @Test
    public void getServiceReturnsThePublishedBinders() throws Exception {
        assertTrue(manager.getService("continuity_connection") instanceof IContinuityConnectionManager);
        assertTrue(manager.getService("continuty_message_center") instanceof IMessageCenter);
        assertNotNull(manager.getService("universal_feature_manager_service"));
        assertNull(manager.getService("no_such_service"));
        assertFalse(manager.isDeclared("no_such_service"));
    }

    // A channel server is registered (shown in dump) and removed; a channel created by a
    // caller is recorded under that caller and service.
    @Test
    public void channelServerAndChannelLifecycle() throws Exception {
        TestApps.signOwnPackage();
        IContinuityConnectionManager conn = IContinuityConnectionManager.Stub.asInterface(
                manager.getService("continuity_connection"));
        String pkg = service.getPackageName();
        ServiceName name = new ServiceName(pkg, "echo");
        Binder binder = new Binder();
        IChannelInnerListener listener = (IChannelInnerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IChannelInnerListener.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null);

        assertEquals(0, conn.registerChannelListener(pkg, name, new ServerChannelOptions(1), listener));
        assertTrue(dump().contains(name.toString()));

        int channelId = conn.createChannelV2(pkg, "device-1", name, new ClientChannelOptionsV2(), listener);
        assertTrue(channelId >= 0);
        assertTrue(ContinuityConnectionManagerService.getClientChannelIds().values().stream()
                .anyMatch(m -> m.getOrDefault(name, Collections.emptySet()).contains(channelId)));

        assertEquals(0, conn.unregisterChannelListener(name));
        assertFalse(dump().contains(name.toString()));
    }

    // A caller whose app identity cannot be built (no signing certificate) is refused with
    // 1010004 by the channel and message-center binders alike.
    @Test
    public void callersWithoutAppIdentityAreRefused() throws Exception {
        IContinuityConnectionManager conn = IContinuityConnectionManager.Stub.asInterface(
                manager.getService("continuity_connection"));
        IMessageCenter center = IMessageCenter.Stub.asInterface(manager.getService("continuty_message_center"));
        String pkg = service.getPackageName();
        IChannelInnerListener listener = (IChannelInnerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IChannelInnerListener.class},
                (proxy, method, args) -> null);

        assertEquals(1010004, conn.registerChannelListener(pkg, new ServiceName(pkg, "echo"),
                new ServerChannelOptions(1), listener));
        assertEquals(1010004, center.registerTopicConfig(pkg, new TopicConfig("t")));
        assertFalse(dump().contains("echo"));
    }
}
