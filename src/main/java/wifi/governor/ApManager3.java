/*
 * Keeps a process-wide singleton that watches soft access point events through the hidden
 * WifiManager.SoftApCallback interface, reached by reflection. The constructor builds two dynamic
 * proxies of that interface. One routes client and frequency events to SoftApCallbackHandler and
 * the other routes capability events to SoftApCapabilityHandler. Above API level Q it also creates
 * single-thread executors for them. registerCallback keeps the ApStateListener list and registers
 * the client-event proxy with the system when the list reaches one entry. The handlers lock this
 * object while they walk listeners and update connectedClients.
 */
package wifi.governor;

import android.content.Context;
import android.net.MacAddress;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble3.Logger2;

public final class ApManager3 {
    public Object callbackProxy;
    public Object capabilityProxy;
    public final WifiManager wifiManager;

    public interface ApStateListener {
        void onApClientChanged(int numClients);

        void onApClientConnected(MacAddress macAddr);

        void onApClientLost(MacAddress macAddr);

        void onApFreqChanged(int freq, String ifaceName);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile ApManager3 instance = null;
    public boolean capabilityReported;
    public ExecutorService executor;
    public ExecutorService capabilityExecutor;

    public final ArrayList listeners = new ArrayList();
    public final ArrayList<MacAddress> connectedClients = new ArrayList<>();

    public static ApManager3 getInstance(Context context) {
        if (instance == null) {
            synchronized (ApManager3.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the singleton
                    // keeps only the WifiManager of the application.
                    instance = new ApManager3(context
                            .getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ApManager3(Context context) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        try {
            // If the interface class cannot be loaded, the error is logged and callbackProxy stays
            // null, which later stops registerCallback from registering with the system.
            Class[] cb = new Class[]{Class.forName("android.net.wifi.WifiManager$SoftApCallback")};
            callbackProxy = Proxy.newProxyInstance(ApManager3.class.getClassLoader(), cb, new SoftApCallbackHandler(this));
            // Executors exist only above Q, matching the executor-taking registration path used
            // there; at or below Q the fields stay null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                executor = Executors.newSingleThreadExecutor();
            }

        } catch (Exception e) {
            Logger2.error("WifiGovernor: ApMgr", e.getMessage(), e);
        }
        try {
            Class[] cb = new Class[]{Class.forName("android.net.wifi.WifiManager$SoftApCallback")};
            capabilityProxy = Proxy.newProxyInstance(ApManager3.class.getClassLoader(), cb, new SoftApCapabilityHandler(this));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                capabilityExecutor = Executors.newSingleThreadExecutor();
            }

        } catch (Exception e) {
            Logger2.error("WifiGovernor: ApMgr", e.getMessage(), e);
        }
    }

    /**
     * Looks up registerSoftApCallback(Executor, SoftApCallback) reflectively and passes the
     * executor and client-event proxy; any reflection failure is logged, not thrown.
     */
    public final void registerWithExecutor() {
        try {
            Class[] cb = new Class[]{Executor.class, Class.forName("android.net.wifi.WifiManager$SoftApCallback")};
            WifiManager.class.getDeclaredMethod("registerSoftApCallback", cb).invoke(wifiManager, executor, callbackProxy);

        } catch (Exception e) {
            Logger2.error("WifiGovernor: ApMgr", e.getMessage(), e);
        }
    }


    /**
     * Synchronized on the instance, which is the same monitor the callback handlers hold. Null and
     * duplicate listeners are refused with only a warning. System registration happens when the
     * list size becomes 1 and a proxy exists. connectedClients is cleared first, so the first
     * client report treats every client as newly connected.
     */
    public final synchronized void registerCallback(ApStateListener listener) {
        Logger2.debug("WifiGovernor: ApMgr", "register callback: " + listener);
        if (listener == null) {
            Logger2.warn("WifiGovernor: ApMgr" , "register: invalid callback");
        } else if (listeners.contains(listener)) {
            Logger2.warn("WifiGovernor: ApMgr", "register: callback already registered");
        } else {
            listeners.add(listener);
            if (listeners.size() == 1 && callbackProxy != null) {
                Logger2.info("WifiGovernor: ApMgr", "refCount is 1, register system callback");
                connectedClients.clear();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    registerWithExecutor();
                } else {
                    try {
                        WifiManager.class
                                .getDeclaredMethod("registerSoftApCallback", new Class[]{
                                        Class.forName("android.net.wifi.WifiManager$SoftApCallback"),
                                        Handler.class
                                })
                                .invoke(wifiManager, callbackProxy, null);
                    } catch (Exception e) {
                        Logger2.error("WifiGovernor: ApMgr", e.getMessage(), e);
                    }

                }
            }
        }
    }
}
