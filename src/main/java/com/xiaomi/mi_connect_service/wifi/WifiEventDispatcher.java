/*
 * Collects soft-AP, station and P2P lifecycle events, records statistics through
 * WifiGovernorTrack, and fans each event out to every listener in one static list. The trackOn*
 * methods are the entry points: most null-check the config, record a result or event only for the
 * matching role (AP versus station, group owner versus client), then post work to a handler on the
 * dispatcher's own thread, so the fan-out runs there instead of on the caller's thread. The
 * WifiEventListener overrides do the fan-out, walking the list newest-first under its lock. The
 * static register and unregister methods maintain the list and a single compatibility-mode
 * listener.
 */
package com.xiaomi.mi_connect_service.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;

import app.ble3.Logger2;
import text.StringFormatter;
import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

public final class WifiEventDispatcher implements WifiEventListener {
    /**
     * Static, so every dispatcher shares it; guarded by synchronizing on the list object itself,
     * as registration, unregistration and every fan-out loop do. Newer listeners sit at higher
     * indices.
     */
    public static final ArrayList<WifiEventListener> callbacks = new ArrayList<>();
    /**
     * Holds the CompatWifiEventCallback registered with targetClient 02:00:00:00:00:00; while it
     * is set, a second such listener is refused. This class reads and writes it only inside the
     * callbacks lock.
     */
    public static WifiEventListener compatCallback = null;
    /**
     * Volatile so the unlocked read in getInstance never sees a partly constructed dispatcher.
     */
    public static volatile WifiEventDispatcher instance = null;
    /**
     * Bound to the looper of this dispatcher's HandlerThread; trackOn* methods post here so
     * fan-out runs one task at a time in posting order.
     */
    public final Handler handler;

    public WifiEventDispatcher() {
        Logger2.debug("WifiGovernor: Common", "WifiEventCallback Constructor");
        // Each construction starts a new thread, so instances should come from getInstance, which
        // creates at most one.
        HandlerThread thread = new HandlerThread("WifiEventCallbackThread");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Records the failure only for soft-AP configs; a null config is logged but listeners are
     * still told through onApStartFail, which runs later on the handler thread, so this returns
     * before any listener sees the reason.
     */
    public void trackOnApStartFail(WifiApConfig wifiApConfig, int reason) {
        if (wifiApConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnApStartFail: config is null");
        } else if (wifiApConfig.isAp) {
            WifiGovernorTrack.trackResult(wifiApConfig, reason);
        }
        handler.post(() -> onApStartFail(reason));
    }

    /**
     * Requires a non-null config, since isAp is read before anything else. For soft-AP configs it
     * records result code 0 and stores the tag returned by storeRole on the config; listeners then
     * get onApInfoUpdated with that same object.
     */
    public void trackOnApStarted(WifiApConfig wifiApConfig) {
        if (wifiApConfig.isAp) {
            WifiGovernorTrack.trackResult(wifiApConfig, 0);
            wifiApConfig.tag = WifiGovernorTrack.reporter.storeRole(
                    (wifiApConfig.isAp ? WifiGovernorConstant.WifiLinkRole.SOFTAP : WifiGovernorConstant.WifiLinkRole.STATION).name(),
                    wifiApConfig.remoteDeviceType, 0L);
        }
        handler.post(() -> onApInfoUpdated(wifiApConfig));
    }

    /**
     * Counts a DESTROYED event only for soft-AP configs; a null config is logged and still falls
     * through to the silent check.
     */
    public void trackOnApClosed(WifiApConfig wifiApConfig, int errCode, boolean silent) {
        if (wifiApConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnApClosed: config is null");
        } else if (wifiApConfig.isAp) {
            WifiGovernorTrack.trackEvent(wifiApConfig, WifiGovernorConstant.WifiConnectEvent.DESTROYED, errCode);
        }
        // When silent is true, statistics are still recorded but no listener is notified.
        if (!silent) {
            handler.post(new ScreenOnOrWifiTimeoutTask(this, 4));
        }
    }

    /**
     * Station-side counterpart of trackOnApClosed: DESTROYED is counted only when isAp is false,
     * and the task is queued even for a null config.
     */
    public void trackOnStaDisconnection(WifiApConfig wifiApConfig, int errCode) {
        if (wifiApConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnStaDisconnection: config is null");
        } else if (!wifiApConfig.isAp) {
            WifiGovernorTrack.trackEvent(wifiApConfig, WifiGovernorConstant.WifiConnectEvent.DESTROYED, errCode);
        }
        handler.post(new BasicIpChannel(this));
    }

    /**
     * Reports the end of the link only when this side is a P2P client, passing frequency, reason
     * and the config's stored tag. Listeners then get onP2pDeviceChanged with a device carrying
     * only the config's MAC as deviceAddress, or null when the config is null.
     */
    public void trackOnP2PConnectLost(P2pConfig p2pConfig, int reason) {
        if (p2pConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnP2PConnectLost: config is null");
        } else if (!p2pConfig.isGroupOwner()) {
            WifiGovernorTrack.reporter.finishWifiConnect(p2pConfig.frequency, reason, p2pConfig.tag, WifiGovernorConstant.WifiConnectEvent.DESTROYED.name());
        }
        WifiP2pDevice wifiP2pDevice = null;
        if (p2pConfig != null) {
            wifiP2pDevice = new WifiP2pDevice();
            wifiP2pDevice.deviceAddress = p2pConfig.macAddress;
        }
        // Copied into an effectively final local because the lambda cannot capture wifiP2pDevice,
        // which is assigned twice.
        WifiP2pDevice finalDevice = wifiP2pDevice;
        handler.post(() -> onP2pDeviceChanged(finalDevice));
    }

    /**
     * Records the result only for the client side; listeners are notified through onScanStop,
     * which is why that method logs onP2PConnectFail.
     */
    public void trackOnP2PConnectFail(P2pConfig p2pConfig, int reason) {
        if (p2pConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnP2PConnectFail: config is null");
        } else if (!p2pConfig.isGroupOwner()) {
            WifiGovernorTrack.trackConnectResult(p2pConfig, reason);
        }
        handler.post(() -> onScanStop());
    }

    /**
     * Records the failure only for the group owner, then queues a WifiEventDispatchTask with code
     * 3 whatever the config.
     */
    public void trackOnP2PGroupCreateFail(P2pConfig p2pConfig, int reason) {
        if (p2pConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnP2PGroupCreateFail: config is null");
        } else if (p2pConfig.isGroupOwner()) {
            WifiGovernorTrack.trackConnectResult(p2pConfig, reason);
        }
        handler.post(new WifiEventDispatchTask(this, 3));
    }

    /**
     * For a group owner, records result code 0 and stores the storeRole tag built from the link
     * role name and remote device type. Listeners hear of it through onScanResult; a null config
     * is logged here and again there, where it stops the fan-out.
     */
    public void trackOnP2PGroupCreateSucc(P2pConfig p2pConfig) {
        if (p2pConfig == null) {
            Logger2.error("WifiGovernor: Common", "trackOnP2PGroupCreateSucc: config is null");
        } else if (p2pConfig.isGroupOwner()) {
            WifiGovernorTrack.trackConnectResult(p2pConfig, 0);
            p2pConfig.tag = WifiGovernorTrack.reporter.storeRole(
                    p2pConfig.linkRole.name(), p2pConfig.remoteDeviceType, 0L);
        }
        handler.post(() -> onScanResult(p2pConfig));
    }

    /**
     * Removes the first entry equal to the listener, if any, and leaves compatibility mode only
     * when the very same object is the current compat listener, so a later compat registration can
     * succeed again.
     */
    public static void unregisterWifiEventCallback(WifiEventListener wifiEventListener) {
        if (wifiEventListener == null) {
            Logger2.error("WifiGovernor: Common", "unregisterWifiEventCallback: param can't be null");
            return;
        }
        synchronized (callbacks) {
            boolean remove = callbacks.remove(wifiEventListener);
            Logger2.debug("WifiGovernor: Common", "unregisterWifiEventCallback: " + wifiEventListener.hashCode() + ", removed: " + remove + ", remains: " + callbacks.size());
            if ((wifiEventListener instanceof CompatWifiEventCallback) && wifiEventListener == compatCallback) {
                Logger2.debug("WifiGovernor: Common", "registerWifiEventCallback: exit compatibility mode");
                compatCallback = null;
            }
        }
    }

    /**
     * Double-checked locking: the first test skips the class lock once the instance exists; the
     * second, inside the lock, stops two racing threads from both constructing one.
     */
    public static WifiEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (WifiEventDispatcher.class) {
                if (instance == null) {
                    instance = new WifiEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Reached from trackOnP2PConnectLost through the handler. Like every fan-out below, it holds
     * the callbacks lock for the whole pass and walks from the last index down to 0, so the newest
     * listener is called first; because listeners run under the lock, a slow one delays register
     * and unregister on other threads.
     */
    @Override
    public void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {
        Logger2.info("WifiGovernor: Common", "onP2PConnectLost");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onP2pDeviceChanged(wifiP2pDevice);
                } else {
                    // A null slot purges every null entry in one removeAll call, then the loop
                    // carries on downward; registerWifiEventCallback itself never adds null.
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onApStateChanged(int channel) {
        Logger2.info("WifiGovernor: Common", StringFormatter.concat(channel, "onApChannelChanged: channel="));
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onApStateChanged(channel);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * The MAC is masked only in the log; listeners get the raw value, and a null or malformed MAC
     * logs as null.
     */
    @Override
    public void onApConnected(String mac) {
        Logger2.info("WifiGovernor: Common", "onStaDisconnected: mac=" + PrivacyUtils2.maskMacString(mac));
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onApConnected(mac);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * A null ip ends the call before logging or notifying anyone; a null mac is still forwarded.
     */
    @Override
    public void onCredentialsReady(String ip, String mac) {
        if (ip == null) {
            Logger2.error("WifiGovernor: Common", "onApConnectSucc: invalid gateway ip");
            return;
        }
        Logger2.info("WifiGovernor: Common", "onApConnectSucc: ip=" + PrivacyUtils2.maskIpAddress(ip) + ", mac=" + PrivacyUtils2.maskMacString(mac));
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onCredentialsReady(ip, mac);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onApStarted() {
        Logger2.info("WifiGovernor: Common", "onP2PGroupRemoved");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onApStarted();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onApStopped() {
        Logger2.info("WifiGovernor: Common", "onStaConnectFailure");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onApStopped();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * A null config is logged and dropped; otherwise every listener gets the same object.
     */
    @Override
    public void onClientJoined(P2pConfig p2pConfig) {
        if (p2pConfig == null) {
            Logger2.error("WifiGovernor: Common", "onP2PConnectSucc: p2pConfig is null");
            return;
        }
        Logger2.info("WifiGovernor: Common", "onP2PConnectSucc: p2pConfig=" + p2pConfig);
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onClientJoined(p2pConfig);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onConnectStart() {
        Logger2.info("WifiGovernor: Common", "onStationManagerDeinited");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onConnectStart();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        Logger2.info("WifiGovernor: Common", "onAPManagerDeinited");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onConnectSuccess();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onConnectFail(String mac) {
        Logger2.info("WifiGovernor: Common", "onApDisconnect: mac=" + PrivacyUtils2.maskMacString(mac));
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onConnectFail(mac);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onDisconnected() {
        Logger2.info("WifiGovernor: Common", "onP2PGroupCreateFail");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onDisconnected();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onScanStart() {
        Logger2.info("WifiGovernor: Common", "onP2PManagerDeinited");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onScanStart();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * Reached from trackOnP2PGroupCreateSucc; a null config stops here after the error log, so
     * listeners never see null.
     */
    @Override
    public void onScanResult(P2pConfig p2pConfig) {
        if (p2pConfig == null) {
            Logger2.error("WifiGovernor: Common", "onP2PGroupCreateSucc: p2pConfig is null");
            return;
        }
        Logger2.info("WifiGovernor: Common", "onP2PGroupCreateSucc: p2pConfig=" + p2pConfig);
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onScanResult(p2pConfig);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * Reached from trackOnApStarted with the config whose tag was just stored; a null config is
     * dropped after logging.
     */
    @Override
    public void onApInfoUpdated(WifiApConfig wifiApConfig) {
        if (wifiApConfig == null) {
            Logger2.error("WifiGovernor: Common", "onApStarted: apConfig is null");
            return;
        }
        Logger2.info("WifiGovernor: Common", "onApStarted: apConfig=" + wifiApConfig);
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onApInfoUpdated(wifiApConfig);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onScanStop() {
        Logger2.info("WifiGovernor: Common", "onP2PConnectFail");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onScanStop();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * Reached from trackOnApStartFail, even when that method got a null config; the reason is
     * forwarded unchanged.
     */
    @Override
    public void onApStartFail(int reason) {
        Logger2.info("WifiGovernor: Common", StringFormatter.concat(reason, "onApStartFail: reason="));
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onApStartFail(reason);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * Same guard as onCredentialsReady: a null ip returns early, and ip and mac are masked only in
     * the log.
     */
    @Override
    public void onPairingRequest(String ip, String mac) {
        if (ip == null) {
            Logger2.error("WifiGovernor: Common", "onStaConnectSuccess: invalid gateway ip");
            return;
        }
        Logger2.info("WifiGovernor: Common", "onStaConnectSuccess: ip=" + PrivacyUtils2.maskIpAddress(ip) + ", mac=" + PrivacyUtils2.maskMacString(mac));
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onPairingRequest(ip, mac);
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    @Override
    public void onTimeout() {
        Logger2.info("WifiGovernor: Common", "onApClosed");
        synchronized (callbacks) {
            for (int size = callbacks.size() - 1; size >= 0; size--) {
                WifiEventListener wifiEventListener = callbacks.get(size);
                if (wifiEventListener != null) {
                    wifiEventListener.onTimeout();
                } else {
                    callbacks.removeAll(Collections.singleton(null));
                }
            }
        }
    }

    /**
     * Returns false for null, or when a compat listener targeting 02:00:00:00:00:00 arrives while
     * the current compat listener has that target; returns true for a new entry and also for one
     * already present by equals, which is not added twice. Registering compat A then compat B
     * gives true, false; after unregistering A, B returns true.
     */
    public static boolean registerWifiEventCallback(WifiEventListener wifiEventListener) {
        if (wifiEventListener == null) {
            Logger2.error("WifiGovernor: Common", "registerWifiEventCallback: param can't be null");
            return false;
        }
        synchronized (callbacks) {
            if (callbacks.contains(wifiEventListener)) {
                Logger2.warn("WifiGovernor: Common", "registerWifiEventCallback: " + wifiEventListener.hashCode() + " already exists");
            } else {
                // Only compat listeners with exactly this targetClient take part in compatibility
                // mode; other listeners skip the block and are simply appended.
                if ((wifiEventListener instanceof CompatWifiEventCallback) && "02:00:00:00:00:00".equals(((CompatWifiEventCallback) wifiEventListener).targetClient)) {
                    WifiEventListener existingCompat = compatCallback;
                    // The cast holds because this class assigns compatCallback only from a
                    // CompatWifiEventCallback.
                    if (existingCompat == null || !"02:00:00:00:00:00".equals(((CompatWifiEventCallback) existingCompat).targetClient)) {
                        Logger2.debug("WifiGovernor: Common", "registerWifiEventCallback: enter compatibility mode");
                        compatCallback = wifiEventListener;
                    } else {
                        Logger2.debug("WifiGovernor: Common", "registerWifiEventCallback: already in compatibility mode");
                        return false;
                    }
                }
                callbacks.add(wifiEventListener);
                Logger2.debug("WifiGovernor: Common", "registerWifiEventCallback: registered: " + callbacks.size() + ", " + wifiEventListener.hashCode());
            }
            return true;
        }
    }
}
