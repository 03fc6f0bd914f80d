/*
 * Receives every method invoked on the client-event proxy and dispatches it by method name.
 * onNumClientsChanged forwards the client count to each listener. onConnectedClientsChanged diffs
 * the reported clients against ApManager3.connectedClients to raise connect and lost events.
 * onInfoChanged reads the frequency and, above API level R, the instance identifier from a
 * SoftApInfo by reflection. The handler answers hashCode with its own hash code and returns null
 * for every other method. Each branch that walks listeners holds the ApManager3 monitor, the same
 * lock registerCallback takes.
 */
package wifi.governor;

import android.net.MacAddress;
import android.os.Build;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.ble3.Reflect;
import app.ble3.Logger2;

public final class SoftApCallbackHandler implements InvocationHandler {
    public final ApManager3 manager;

    public SoftApCallbackHandler(ApManager3 apManager) {
        this.manager = apManager;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("onNumClientsChanged")) {
            ApManager3 apManager = this.manager;
            // The count arrives boxed in args[0] and is unboxed here; null entries in the listener
            // list are skipped.
            int numClients = (int) args[0];
            synchronized (apManager) {
                Iterator<ApManager3.ApStateListener> it = apManager.listeners.iterator();
                while (it.hasNext()) {
                    ApManager3.ApStateListener next = it.next();
                    if (next != null) {
                        next.onApClientChanged(numClients);
                    }
                }
            }
            return null;
        } else if (method.getName().equals("hashCode")) {
            // hashCode returns a primitive int, so the proxy needs a non-null Integer here; null
            // would fail when the proxy unboxes it.
            return Integer.valueOf(hashCode());
        } else {
            if (method.getName().equals("onConnectedClientsChanged")) {
                callSelfCallbackNumClientChangedR(args);
            } else if (method.getName().equals("onInfoChanged")) {
                ApManager3 apManager = this.manager;
                synchronized (apManager) {
                    Object info = args[0];
                    // The callback may deliver either one SoftApInfo or a list of them. For a
                    // list, only the first element is used, and an empty list returns without
                    // notifying anyone.
                    if (info instanceof List) {
                        List list = (List) info;
                        if (list.isEmpty()) {
                            Logger2.info("WifiGovernor: ApMgr", "onInfoChanged: got a empty list");
                            return null;
                        }
                        Logger2.verbose("WifiGovernor: ApMgr", "onInfoChanged: got a list");
                        info = ((List) args[0]).get(0);
                    } else {
                        Logger2.verbose("WifiGovernor: ApMgr", "onInfoChanged: got a SoftApInfo");
                    }
                    int freq = (int) Reflect.getFieldValue("android.net.wifi.SoftApInfo", "mFrequency", info);
                    // The instance identifier is only read reflectively above API level R.
                    String ifaceName = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? (String) Reflect.getFieldValue("android.net.wifi.SoftApInfo", "mApInstanceIdentifier", info) : "";
                    Logger2.debug("WifiGovernor: ApMgr", "onInfoChanged: freq=" + freq + ", ifaceName=" + ifaceName);
                    Iterator<ApManager3.ApStateListener> it = apManager.listeners.iterator();
                    while (it.hasNext()) {
                        ApManager3.ApStateListener listener = it.next();
                        if (listener != null) {
                            listener.onApFreqChanged(freq, ifaceName);
                        }
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Works out which clients are new and which are lost. It starts from a copy of the known MACs,
     * strikes out each reported MAC that is already known, and adds and announces each unknown
     * one. The MACs left in the copy are then reported lost and removed. For example, known [A, B]
     * and reported [B, C] leave the copy at [A] and announce C, then A is reported lost, so
     * connectedClients ends as [B, C].
     */
    private void callSelfCallbackNumClientChangedR(Object[] args) {
        List list;
        int sdkInt = Build.VERSION.SDK_INT;
        ApManager3 apManager = this.manager;
        synchronized (apManager) {
            // The client list moved to the second argument on newer platform versions
            if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
                // Below TIRAMISU the list is the only argument, and from TIRAMISU on it is the
                // second. Any other argument count leaves the list null, so only a warning is
                // logged and the known clients are not changed.
                if (args.length == 1) {
                    list = (List) args[0];
                } else {
                    list = null;
                }
            } else {
                if (args.length == 2) {
                    list = (List) args[1];
                } else {
                    list = null;
                }
            }
            if (list == null) {
                Logger2.warn("WifiGovernor: ApMgr", "callSelfCallbackNumClientChangedR: list is null");
            } else {
                Logger2.verbose("WifiGovernor: ApMgr", "callSelfCallbackNumClientChangedR: clientList:" + list);
                ArrayList arrayList = (ArrayList) manager.connectedClients.clone();
                for (int i = 0; i < list.size(); i++) {
                    // Each client is handled in its own try block, so a failure reading one
                    // entry's MAC is logged and the loop moves on to the next.
                    try {
                        MacAddress macAddress = (MacAddress) Reflect.getFieldValue("android.net.wifi.WifiClient", "mMacAddress", list.get(i));
                        Logger2.debug("WifiGovernor: ApMgr", "callSelfCallbackNumClientChangedR: mac " + i + ": " + PrivacyUtils2.maskMacAddress(macAddress));
                        synchronized (manager.connectedClients) {
                            // A MAC reported twice in one list is only announced once, because the
                            // second time it is already in connectedClients and removing it from
                            // the copy again has no effect.
                            if (manager.connectedClients.contains(macAddress)) {
                                arrayList.remove(macAddress);
                            } else {
                                manager.connectedClients.add(macAddress);
                                boolean hasNullListener = false;
                                Iterator<ApManager3.ApStateListener> it = manager.listeners.iterator();
                                while (it.hasNext()) {
                                    ApManager3.ApStateListener next = it.next();
                                    if (next != null) {
                                        next.onApClientConnected(macAddress);
                                    } else {
                                        hasNullListener = true;
                                    }
                                }
                                // Null listeners met while announcing a connection are purged from
                                // the list afterwards.
                                if (hasNullListener) {
                                    manager.listeners.removeAll(Collections.singleton(null));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger2.warn("WifiGovernor: ApMgr", e.toString());
                    }
                }
                // Listeners hear about each lost MAC before it is removed from connectedClients.
                for (int i = 0; i < arrayList.size(); i++) {
                    MacAddress lostMac = (MacAddress) arrayList.get(i);
                    Iterator it = manager.listeners.iterator();
                    while (it.hasNext()) {
                        ApManager3.ApStateListener listener = (ApManager3.ApStateListener) it.next();
                        if (listener != null) {
                            listener.onApClientLost(lostMac);
                        }
                    }
                    manager.connectedClients.remove(lostMac);
                }
            }
        }
    }
}
