/*
 * Reads hidden identifiers from Android network and Wi-Fi Aware objects through reflection, one
 * static lookup per method with no shared state. getPeerId and getSessionId log any reflection
 * failure and, like a null result, turn it into -1. getNetworkId unboxes whatever ReflectUtil
 * returns into an int.
 */
package com.ixleria.wifi.aware;

import android.annotation.SuppressLint;
import android.net.Network;
import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.PeerHandle;

import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;

import java.lang.reflect.Method;

public class AwareNetHelper {
    public static int getNetworkId(Network network) {
        return ((Integer) ReflectUtil.callObjectMethod(network, "getNetId", new Class[0])).intValue();
    }

    @SuppressLint({"SoonBlockedPrivateApi"})
    public static int getPeerId(PeerHandle peerHandle) {
        try {
            // Reads the declared field directly, without the setAccessible call that getSessionId
            // makes. Any exception on the way falls through to -1.
            Object peerId = peerHandle.getClass().getDeclaredField("peerId").get(peerHandle);
            if (peerId != null) {
                return ((Integer) peerId).intValue();
            }
            return -1;
        } catch (Exception e) {
            LogHelper.e(e);
            return -1;
        }
    }

    public static int getSessionId(DiscoverySession discoverySession) {
        Object result = null;
        try {
            // Looks the method up on the DiscoverySession base class and makes it accessible, so
            // subclass instances resolve to the same declared method.
            Method declaredMethod = Class.forName("android.net.wifi.aware.DiscoverySession").getDeclaredMethod("getSessionId", new Class[0]);
            declaredMethod.setAccessible(true);
            result = declaredMethod.invoke(discoverySession, new Object[0]);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
        LogHelper.d("get sessionId: " + result);
        return result == null ? -1 : ((Integer) result).intValue();
    }
}
