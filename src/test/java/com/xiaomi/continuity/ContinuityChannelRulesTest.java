package com.xiaomi.continuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.Process;

import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.channel.ServiceChannelListener;
import com.xiaomi.continuity.nativelib.ContinuityConnectionManagerNative;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A channel is confirmed or destroyed only by the caller that holds it, until it is released. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContinuityChannelRulesTest.ChannelNative.class)
public class ContinuityChannelRulesTest {

    /** The channel library: hands out channel ids and keeps the listener it will call back. */
    @Implements(ContinuityConnectionManagerNative.class)
    public static class ChannelNative {
        static final List<String> calls = new ArrayList<>();
        static ServiceChannelListener listener;
        static String serverToken;
        static int nextId = 41;

        @Implementation
        protected static int nativeRegisterChannelListener(String channelToken, AppInfo appInfo,
                ServerChannelOptionsV2 options, ServiceChannelListener channelListener) {
            serverToken = channelToken;
            listener = channelListener;
            return 0;
        }

        @Implementation
        protected static int nativeCreateChannel(String deviceId, String token, AppInfo appInfo,
                ClientChannelOptionsV2 options, ServiceChannelListener channelListener) {
            listener = channelListener;
            return nextId++;
        }

        @Implementation
        protected static int nativeDestroyChannel(int channelId, int flags) {
            calls.add("destroy " + channelId);
            return 0;
        }

        @Implementation
        protected static int nativeConfirmChannel(int channelId, int accept,
                com.xiaomi.continuity.channel.ChannelConfirmOptions options) {
            calls.add("confirm " + channelId);
            return 0;
        }
    }

    private static boolean held(int channelId) {
        return ContinuityConnectionManagerService.getClientChannelIds().values().stream()
                .flatMap(m -> m.values().stream()).anyMatch(ids -> ids.contains(channelId));
    }

    @Test
    public void onlyTheHolderConfirmsOrDestroysAChannelUntilItIsReleased() throws Exception {
        TestApps.signOwnPackage();
        ContinuityServiceManagerService service =
                Robolectric.buildService(ContinuityServiceManagerService.class).create().get();
        IContinuityConnectionManager conn = IContinuityConnectionManager.Stub.asInterface(
                IContinuityServiceManager.Stub.asInterface(service.onBind(new Intent()))
                        .getService("continuity_connection"));
        String pkg = service.getPackageName();
        ServiceName name = new ServiceName(pkg, "rules");
        Binder binder = new Binder();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        IChannelInnerListener listener = (IChannelInnerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IChannelInnerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    if (method.getName().equals("onChannelRelease")) {
                        events.add("release " + args[0] + " " + args[1]);
                    }
                    return null;
                });
        ChannelNative.calls.clear();

        int first = conn.createChannelV2(pkg, "device-1", name, new ClientChannelOptionsV2(), listener);
        assertTrue(held(first));
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        conn.confirmChannel(first, 1);
        conn.destroyChannel(first);
        ShadowBinder.setCallingUid(Process.myUid());
        assertTrue(ChannelNative.calls.isEmpty());
        conn.confirmChannel(first, 1);
        assertEquals(List.of("confirm " + first), ChannelNative.calls);

        ChannelNative.listener.onChannelRelease(first, 5);
        assertEquals(List.of("release " + first + " 5"), events);
        assertFalse(held(first));
        conn.destroyChannel(first);
        assertEquals(1, ChannelNative.calls.size());

        int second = conn.createChannelV2(pkg, "device-1", name, new ClientChannelOptionsV2(), listener);
        conn.destroyChannel(second);
        assertEquals(List.of("confirm " + first, "destroy " + second), ChannelNative.calls);
    }

    @Test
    public void serverWithoutPackageIsToldOfItsOwnServiceName() throws Exception {
        TestApps.signOwnPackage();
        ContinuityServiceManagerService service =
                Robolectric.buildService(ContinuityServiceManagerService.class).create().get();
        IContinuityConnectionManager conn = IContinuityConnectionManager.Stub.asInterface(
                IContinuityServiceManager.Stub.asInterface(service.onBind(new Intent()))
                        .getService("continuity_connection"));
        ServiceName name = new ServiceName("server");
        Binder binder = new Binder();
        List<Object> failed = new ArrayList<>();
        IChannelInnerListener listener = (IChannelInnerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IChannelInnerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    if (method.getName().equals("onChannelCreateFailed")) {
                        failed.add(args[1]);
                    }
                    return null;
                });

        assertEquals(0, conn.registerChannelListenerV2(service.getPackageName(), name,
                new ServerChannelOptionsV2(0), listener));
        ChannelNative.listener.onChannelCreateFailed("device-1", ChannelNative.serverToken, 7, 1);
        assertEquals(List.of(name), failed);
    }
}
