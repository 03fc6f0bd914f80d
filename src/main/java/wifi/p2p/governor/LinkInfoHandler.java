/*
 * Used as the InvocationHandler behind a proxy for the link-info callback, and only
 * onLinkInfoAvailable is inspected. Its Bundle is stored in the shared AtomicReference only when
 * the Bundle's "result" flag is true; otherwise a warning is logged and the reference keeps its
 * earlier value.
 */
package wifi.p2p.governor;

import android.os.BaseBundle;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import app.ble3.Logger2;

/**
 * Reflection proxy for a link info callback. Every invoked method wakes threads waiting on
 * the owner's lock.
 */
public final class LinkInfoHandler implements InvocationHandler {
    public final WifiP2pConnectionManager owner;

    /**
     * Passed in by the creator of the handler and filled with the Bundle on a successful report.
     */
    public final AtomicReference result;

    public LinkInfoHandler(WifiP2pConnectionManager paramP2pConnectionManager, AtomicReference paramAtomicReference) {
        this.owner = paramP2pConnectionManager;
        this.result = paramAtomicReference;
    }

    @Override
    public Object invoke(Object paramObject, Method method, Object[] paramObjectArray) {
        WifiP2pConnectionManager paramP2pConnectionManager = owner;
        AtomicReference paramAtomicReference = result;
        if (method.getName().equals("onLinkInfoAvailable")) {
            BaseBundle localBundle = (Bundle)paramObjectArray[0];
            // A Bundle without a "result" key reads as false, so it is not stored.
            if (localBundle.getBoolean("result")) {
                paramAtomicReference.set(localBundle);
                Logger2.info("WifiGovernor: P2PMgr", "requestP2pLinkInfo: p2p linkInfo: " + localBundle);
            } else {
                Logger2.warn("WifiGovernor: P2PMgr", "requestP2pLinkInfo: no available linkInfo");
            }
        }
        paramObject = paramP2pConnectionManager.lock;
        // notifyAll requires holding the monitor, hence the synchronized block on the same lock
        // object; returning null suits the callback's void methods.
        synchronized (paramObject) {
            paramP2pConnectionManager.lock.notifyAll();
            return null;
        }
    }
}
