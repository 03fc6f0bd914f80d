/*
 * Runs a Wi-Fi soft access point from start request to close. A message-driven state machine takes
 * a start request, reuses or stops any AP already running, applies a soft AP configuration through
 * reflection, then watches the hosted AP until a timeout, the last client leaving or a stop
 * request closes it. System signals arrive three ways: the AP state broadcast, the system soft AP
 * callback wrapped by ApManager3, and the local-only hotspot client listener. Each is turned into
 * a message for the machine, and client IPs are found by polling the table returned by
 * readIpNeighTable. pendingConfig holds the request until HostingState makes it hostingConfig.
 * Closing restores the saved system config, unregisters every callback and quits the machine,
 * leaving stateMachine null so later signals are dropped.
 */
package wifi.governor;

import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.setSoftApConfiguration;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.getChannelOfFrequency;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.getCurrentWifiFrequency;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.getHardwareVendor;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.getIpByInterfaceName;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.getSystemLocalOnlyHotspotConfig;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.getSystemWifiApConfig;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.isWifi2Dot4GChannel;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.isWifi5GChannel;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.readIpNeighTable;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.sapSameBandAsWifi;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.softApSecurityOpen;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.softApSecurityWpa2;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.softApSecurityWpa3Transition;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.startWifiAp;
import static com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.wifiManager;
import static app.ble3.Reflect.callMethod;
import static app.ble3.Reflect.callMethodWithTypes;
import static app.ble3.Reflect.getStaticField;
import static app.ble3.Reflect.setField;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.wifi.MicarWifiManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.xiaomi.continuity.identity.miwear.FreqChangeFormatter;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;

import text.StringFormatter;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.MacUtils2;
import app.ble3.StateMachine2;
import statemachine.State2;
import app.uwb.task.ScanStopTask;

/**
 Manages wifi access point operations.
 */
public final class ApManager {
    private static final String TAG = "WifiGovernor: ApMgr";

    /**
     * Message codes shared by the broadcast receiver, the callbacks and the states. CMD_QUIT is
     * sent only by releaseResources, together with StateMachine2's quit token, to end the machine.
     */
    private static final int CMD_QUIT = -1;
    private static final int MSG_START_AP = 0;
    private static final int MSG_AP_STARTED = 2;
    private static final int MSG_AP_CLOSED = 3;
    private static final int MSG_AP_ERROR = 4;
    private static final int MSG_START_AP_TIMEOUT = 7;
    private static final int MSG_STOP_AP = 8;
    private static final int MSG_AP_CONNECTED = 10;
    private static final int MSG_CONNECT_AP_TIMEOUT = 11;
    private static final int MSG_AP_DISCONNECTED = 12;
    private static final int MSG_AP_FREQ_CHANGED = 13;
    private static final int MSG_AP_STARTED_FOR_LOHS = 14;

    // Device type that only supports the local-only hotspot
    private static final int DEVICE_TYPE_LOCAL_ONLY = 5;

    public static volatile ApManager instance;

    /**
     * releaseResources sets this to null. The receiver and the callbacks check it before sending,
     * so signals that arrive after a close never reach a machine.
     */
    public ApStateMachine stateMachine;
    public final Context context;
    /**
     * Config stored in device
     */
    public Parcelable savedSoftApConfig;
    /**
     * Config for starting right now
     */
    public WifiApConfig pendingConfig;
    /**
     * Config of current hosting ap
     */
    public WifiApConfig hostingConfig;
    /**
     * Connected client count. The client callbacks raise and lower it, onApClientChanged and
     * checkNewlyDisconnectedClients may overwrite it with a total, and releaseResources resets it.
     * HostingState and isIdle only compare it against zero.
     */
    public int clientCount = 0;
    /**
     * Uptime in milliseconds at the last close, stamped by onApClosed.
     */
    public long lastOperateTime;
    /**
     * Starting guess for the AP interface: a vendor string starting with "mt" gives ap0, one
     * starting with "qcom" gives wlan1, anything else gives "Unknown". The AP-enabled broadcast
     * and the frequency callback overwrite it with the reported name.
     */
    public String apInterfaceName = getHardwareVendor().startsWith("mt") ? "ap0" : (getHardwareVendor().startsWith("qcom") ? "wlan1" : "Unknown");
    /**
     * Lock for changing config
     */
    public final Object configLock = new Object();
    /**
     * Lock for ap info
     */
    public final Object lock = new Object();
    /**
     * Clients seen in the neighbour table, keyed by MAC with the IP as value.
     * checkNewlyConnectedClients adds entries, checkNewlyDisconnectedClients removes them, and
     * releaseResources clears the map.
     */
    public final ArrayMap<String, String> clientMacToIp = new ArrayMap<>();
    public final WifiEventDispatcher eventDispatcher;
    /**
     * Lets registerReceivers and unregisterApStatusReceiver each act only once per registration
     * cycle.
     */
    public final AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    /**
     * True when this manager started the AP, false when EnterState adopts an AP that is already
     * running with matching settings. While it is false, stopWifiAp leaves the AP up, onApClosed
     * skips restoring the saved config, and StartingState and HostingState schedule no timeouts.
     */
    public boolean startedByUs = true;

    public ApManager(Context context) {
        this.context = context;
        eventDispatcher = WifiEventDispatcher.getInstance();
    }

    /**
     * Builds a soft AP configuration from config and asks the system to apply it and start the AP.
     * It reports failure to the machine with MSG_AP_ERROR instead of returning a result. On
     * Android 11 and later it uses SoftApConfiguration.Builder through reflection; on older
     * releases it fills a legacy WifiConfiguration.
     */
    public static void startSoftAp(ApManager manager, WifiApConfig config) {
        int sdkInt = Build.VERSION.SDK_INT;
        Object apConfig = null;
        // The current system config is saved first, so onApClosed can put it back once an AP
        // started here closes.
        if (sdkInt >= Build.VERSION_CODES.R) {
            manager.savedSoftApConfig = (SoftApConfiguration) callMethod(wifiManager, "getSoftApConfiguration", null);
        } else {
            manager.savedSoftApConfig = (WifiConfiguration) callMethod(wifiManager, "getWifiApConfiguration", null);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            SoftApConfiguration existingConfig = (SoftApConfiguration) manager.savedSoftApConfig;
            try {
                Class<?> claz = Class.forName("android.net.wifi.SoftApConfiguration$Builder");
                Object builder = null;
                // Seeding the builder with the saved config keeps every field not set below at its
                // saved value. With no saved config the builder starts from its defaults.
                if (existingConfig == null) { // default constructor
                    builder = claz.getConstructor().newInstance();
                } else {
                    builder = claz.getConstructor(SoftApConfiguration.class).newInstance(existingConfig);
                }
                callMethodWithTypes(builder, "setSsid", new Class[]{String.class}, config.ssid);
                // An empty or null password gives an open AP. Otherwise the AP uses WPA3
                // transition mode when SAE is supported, so WPA2 clients can still join, and plain
                // WPA2 when it is not.
                if (TextUtils.isEmpty(config.pwd)) {
                    callMethodWithTypes(builder, "setPassphrase", new Class[]{String.class, int.class}, null, softApSecurityOpen);
                } else {
                    if (WifiCapabilities.isSaeSupported(WifiGovernorCommon.context)) {
                        callMethodWithTypes(builder, "setPassphrase", new Class[]{String.class, int.class}, config.pwd, softApSecurityWpa3Transition);
                    } else {
                        callMethodWithTypes(builder, "setPassphrase", new Class[]{String.class, int.class}, config.pwd, softApSecurityWpa2);
                    }
                }
                // Band 2 is 5GHz, band 1 is 2.4GHz
                if (config.channel != 0) {
                    // A non-zero channel fixes both the channel and the band. Channel 0 sets only
                    // the band and leaves the channel choice to the system.
                    callMethodWithTypes(builder, "setChannel", new Class[]{int.class, int.class}, config.channel, config.use5GBand ? 2 : 1);
                } else {
                    callMethodWithTypes(builder, "setBand", new Class[]{int.class}, config.use5GBand ? 2 : 1);
                }
                // When a fixed AP MAC is requested, it becomes the BSSID, and on Android 13 and
                // later MAC randomization is switched off first.
                if (!TextUtils.isEmpty(config.apMacAddress)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        callMethodWithTypes(builder, "setMacRandomizationSetting", new Class[]{int.class}, SoftApConfiguration.RANDOMIZATION_NONE);
                    }
                    callMethodWithTypes(builder, "setBssid", new Class[]{MacAddress.class}, MacAddress.fromString(config.apMacAddress));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Call setMacRandomizationSetting again after calling setBssid()
                    callMethodWithTypes(builder, "setMacRandomizationSetting", new Class[]{int.class}, SoftApConfiguration.RANDOMIZATION_NONE);
                }
                callMethodWithTypes(builder, "setHiddenSsid", new Class[]{boolean.class}, false);

                // If any reflective call above throws, the exception is only printed and execution
                // goes on to the apply step below.
                apConfig = (SoftApConfiguration) callMethod(builder, "build", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // < android 11
            // Legacy path for releases before Android 11: the config object is built directly,
            // without a saved base, so only the fields set here are in it.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            apConfig = wifiConfig;
            try {
                wifiConfig.SSID = config.ssid;
                if (!TextUtils.isEmpty(config.pwd)) {
                    wifiConfig.preSharedKey = config.pwd;
                    // With a password, the config allows WPA2 key management with both RSN and WPA
                    // protocols and both CCMP and TKIP ciphers. Without one, it is open with no
                    // key management.
                    wifiConfig.allowedKeyManagement.set(softApSecurityWpa2);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                } else {
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }
                // The legacy apBand field takes 1 for 5 GHz and 0 for 2.4 GHz, unlike the
                // builder's 2 and 1. apChannel is copied as is, so 0 reaches the system unchanged.
                setField(wifiConfig, "apBand", config.use5GBand ? 1 : 0);
                setField(wifiConfig, "apChannel", config.channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.info("WifiGovernor: Common", "fill wifi configuration");
        }

        // Short-circuit evaluation: startWifiAp runs only when the config was applied. Either
        // failure sends MSG_AP_ERROR to the machine if one exists; with no machine, only a warning
        // is logged.
        if (setSoftApConfiguration(apConfig) && startWifiAp()) {
            manager.startedByUs = true;
            Logger2.debug(TAG, "Start ap succeeded");
        } else {
            Logger2.warn(TAG, "Start ap failed");
            if (manager.stateMachine != null) {
                manager.stateMachine.sendMessage(MSG_AP_ERROR);
            }
        }
    }

    /**
     * Final step of every close path: it restores the saved config, records the close event,
     * stamps lastOperateTime and then tears everything down through releaseResources. Reached from
     * StoppingState and from DefaultState on MSG_STOP_AP.
     */
    public static void onApClosed(ApManager manager) {
        Logger2.debug(TAG, "onApClosed");
        // The saved config is written back only for an AP this manager started, so an adopted
        // system AP keeps its settings. Either way the saved copy is dropped so it cannot be
        // restored twice.
        if (manager.savedSoftApConfig != null) {
            if (manager.startedByUs) {
                setSoftApConfiguration(manager.savedSoftApConfig);
            }
            manager.savedSoftApConfig = null;
        }

        manager.eventDispatcher.trackOnApClosed(manager.hostingConfig, 8, false);

        manager.lastOperateTime = SystemClock.uptimeMillis();
        manager.releaseResources();
    }

    /**
     * Stops the AP by calling ConnectivityManager.stopTethering through reflection, with tethering
     * type 0. This happens only when this manager started the AP; an adopted AP is left running.
     * If the reflective call fails, both warnings are logged and the method returns without the
     * success log.
     */
    public void stopWifiAp() {
        if (startedByUs) {
            Logger2.verbose("WifiGovernor: Common", "stopWifiAp");
            ConnectivityManager connectivityManager = (ConnectivityManager) WifiGovernorCommon.context.getSystemService("connectivity");
            try {
                Class<?>[] types = {int.class};
                ConnectivityManager.class.getDeclaredMethod("stopTethering", types).invoke(connectivityManager, 0);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.warn("WifiGovernor: Common", "stopWifiApApi24: failed");
                Logger2.warn(TAG, "Stop ap failed");
                return;
            }
            Logger2.debug(TAG, "Stop ap succeeded");
        } else {
            Logger2.debug(TAG, "doStopWifiAp: Not started by us");
        }
    }

    /**
     * Synchronized, so overlapping closes run one after the other. Callbacks and the receiver are
     * removed first. The quit message then goes to the front of the machine's queue, so it runs
     * ahead of messages already waiting, including disconnects sent while unregistering. Last, all
     * client and config state is cleared.
     */
    public synchronized void releaseResources() {
        Logger2.debug(TAG, "onDestroy");
        unregisterApStatusReceiver();

        if (stateMachine != null) {
            Handler handler = stateMachine.handler;
            if (handler != null) {
                // Send ourselves a destroy message.
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(CMD_QUIT, StateMachine2.SmHandler.QUIT_TOKEN));
            }
            // Dropping the reference makes the receiver and the callbacks ignore later signals,
            // even before the quit message is processed.
            stateMachine = null;
        }

        clientMacToIp.clear();
        clientCount = 0;
        pendingConfig = null;
        setHostingConfig(null);
    }

    /**
     * Idle means no clients, no hosted AP, or a hosted AP whose config is marked exclusive. For
     * example, two clients on a non-exclusive hosted AP gives false. hostingConfig is read under
     * the same lock that setHostingConfig writes with.
     */
    public boolean isIdle() {
        synchronized (lock) {
            return clientCount <= 0 || hostingConfig == null || hostingConfig.exclusive;
        }
    }

    /**
     * Registers the AP state broadcast receiver, plus one client callback chosen by device type:
     * the local-only hotspot callback, or the system soft AP callback owned by ApManager3. It must
     * run before a start request for the machine to receive the started, client and frequency
     * messages it waits for.
     */
    public void registerReceivers() {
        Logger2.info(TAG, "registerApStatusReceiver");
        if (receiverRegistered.get()) {
            Logger2.notice(TAG, "receiver already registered");
            return;
        }
        // The flag is set before any registration, so a second call returns early even if
        // registration below fails.
        receiverRegistered.set(true);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        // On Android 14 and later, a runtime-registered receiver needs an explicit export flag;
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(apStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(apStateReceiver, filter);
        }

        // Local-only devices route client and start events through lohsCallback. The single-thread
        // executor is created once and then reused across registrations.
        if (DEVICE_TYPE_LOCAL_ONLY == DeviceConstants.deviceType) {
            LocalHotspotManager mgr = LocalHotspotManager.getInstance(context);
            Logger2.info("WifiGovernor: LocalOnlyHotspotMgr", "registerMicarSoftApCallback");
            mgr.clientListener = lohsCallback;
            if (mgr.executor == null) {
                mgr.executor = Executors.newSingleThreadExecutor();
            }
            MicarWifiManager micarWifiManager = mgr.wifiManager;
            if (micarWifiManager != null) {
                micarWifiManager.registerMicarSoftApCallback(mgr.executor, mgr.callback);
            }
        } else {
            ApManager3 apManager3 = ApManager3.getInstance(context);
            Logger2.debug(TAG, "register capability callback");
            WifiManager systemWifiManager = apManager3.wifiManager;
            // After Android 10, the system registerSoftApCallback takes an Executor and a
            // SoftApCallback. On Android 10 and earlier it takes a SoftApCallback and a Handler,
            // and null is passed as the Handler. Failures are only logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                try {
                    Class<?>[] types = {Executor.class, Class.forName("android.net.wifi.WifiManager$SoftApCallback")};
                    WifiManager.class.getDeclaredMethod("registerSoftApCallback", types)
                            .invoke(systemWifiManager, apManager3.executor, apManager3.capabilityProxy);
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    Class<?>[] types = {Class.forName("android.net.wifi.WifiManager$SoftApCallback"), Handler.class};
                    WifiManager.class.getDeclaredMethod("registerSoftApCallback", types)
                            .invoke(systemWifiManager, apManager3.capabilityProxy, null);
                } catch (Exception e) {
                    Logger2.error(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Undoes registerReceivers and returns at once if nothing is registered. The broadcast
     * receiver is unregistered last, after the device-type specific callbacks.
     */
    public void unregisterApStatusReceiver() {
        Logger2.info(TAG, "unregisterApStatusReceiver");
        if (!receiverRegistered.get()) {
            Logger2.notice(TAG, "receiver already unregistered");
            return;
        }

        if (DEVICE_TYPE_LOCAL_ONLY == DeviceConstants.deviceType) {
            LocalHotspotManager mgr = LocalHotspotManager.getInstance(context);
            Logger2.info("WifiGovernor: LocalOnlyHotspotMgr", "unregisterMicarSoftApCallback");
            MicarWifiManager micarWifiManager = mgr.wifiManager;
            if (micarWifiManager != null) {
                micarWifiManager.unregisterMicarSoftApCallback(mgr.callback);
            }
            // Clients still known to the local-only manager are reported as disconnected through
            // the listener before it is cleared. With the machine still set, each report lowers
            // clientCount and queues MSG_AP_DISCONNECTED.
            if (mgr.connectedClients.size() > 0 && mgr.clientListener != null) {
                for (String clientMac : mgr.connectedClients.keySet()) {
                    mgr.clientListener.onClientDisconnected(clientMac);
                }
                mgr.connectedClients.clear();
            }
            mgr.bssid = null;
            mgr.clientListener = null;
        } else {
            ApManager3 apManager3 = ApManager3.getInstance(context);
            // capabilityCallback is removed from ApManager3's listener list while holding that
            // object's lock. Only when the list becomes empty is the system callbackProxy
            // unregistered and the client map cleared, so other listeners keep receiving events.
            ApManager3.ApStateListener listener = capabilityCallback;
            synchronized (apManager3) {
                Logger2.debug(TAG, "unregister callback: " + listener);
                if (apManager3.listeners.size() != 0 && listener != null) {
                    apManager3.listeners.remove(listener);
                    if (apManager3.listeners.size() == 0 && apManager3.callbackProxy != null) {
                        Logger2.info(TAG, "unregister: refCount is 0, unregister system callback");
                        try {
                            Class<?>[] types = {Class.forName("android.net.wifi.WifiManager$SoftApCallback")};
                            WifiManager.class.getDeclaredMethod("unregisterSoftApCallback", types)
                                    .invoke(apManager3.wifiManager, apManager3.callbackProxy);
                        } catch (Exception e) {
                            Logger2.error(TAG, e.getMessage(), e);
                        }
                        apManager3.connectedClients.clear();
                    }
                } else {
                    Logger2.verbose(TAG, "unregister: nothing to do");
                }
            }
            // The capability proxy registered in registerReceivers is unregistered on its own,
            // whether or not other listeners remain.
            ApManager3 capabilityManager = ApManager3.getInstance(context);
            Logger2.debug(TAG, "unregister capability callback");
            try {
                Class<?>[] types = {Class.forName("android.net.wifi.WifiManager$SoftApCallback")};
                Method declaredMethod = WifiManager.class.getDeclaredMethod("unregisterSoftApCallback", types);
                declaredMethod.invoke(capabilityManager.wifiManager, capabilityManager.capabilityProxy);
            } catch (Exception e) {
                Logger2.error(TAG, e.getMessage(), e);
            }
        }

        // The flag is cleared only after the receiver is gone, so a concurrent registerReceivers
        // sees it as still registered until then.
        context.unregisterReceiver(apStateReceiver);
        receiverRegistered.set(false);
    }

    /**
     * Turns AP state broadcasts into machine messages: disabled gives MSG_AP_CLOSED, enabled gives
     * MSG_AP_STARTED, and failed gives MSG_AP_ERROR. The disabling and enabling states send
     * nothing.
     */
    public final BroadcastReceiver apStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration carries the state from before this
            // start. It is parsed below, which can update apInterfaceName, but it never produces a
            // message.
            boolean isInitialStickyBroadcast = isInitialStickyBroadcast();

            String action = intent.getAction();
            if (stateMachine == null) {
                Logger2.warn(TAG, "received wifi state change ,but mSm is null");
                return;
            }

            int message = -1;
            if (TextUtils.equals(action, WifiManager.WIFI_AP_STATE_CHANGED_ACTION)) {
                int wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, 0);
                String ifaceName = intent.getStringExtra(WifiManager.EXTRA_WIFI_AP_INTERFACE_NAME);
                Logger2.info(TAG, "WIFI_AP_STATE_CHANGED_ACTION, state=" + apStateName(wifiApState));
                switch (wifiApState) {
                    case WifiManager.WIFI_AP_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_AP_STATE_DISABLED:
                        // A disable counts only when the local-only manager records no bssid, or
                        // its bssid equals the reported interface name. This filters out other APs
                        // being switched off.
                        String currentIface = LocalHotspotManager.getInstance(context).bssid;
                        if (TextUtils.isEmpty(currentIface) || currentIface.equals(ifaceName)) {
                            message = MSG_AP_CLOSED;
                        } else {
                            Logger2.info(TAG, "current disable ap iFaceName no need handle:" + ifaceName);
                        }
                        break;
                    case WifiManager.WIFI_AP_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_AP_STATE_ENABLED:
                        // The extra key is read from the platform field through reflection; the
                        // literal is the fallback if that lookup fails.
                        String EXTRA_WIFI_AP_INTERFACE_NAME = "wifi_ap_interface_name";
                        try {
                            EXTRA_WIFI_AP_INTERFACE_NAME = (String) getStaticField(WifiManager.class, "EXTRA_WIFI_AP_INTERFACE_NAME");
                        } catch (Exception e) {
                        }
                        apInterfaceName = intent.getStringExtra(EXTRA_WIFI_AP_INTERFACE_NAME);
                        Logger2.info(TAG, "Get softap ifaceName from action: " + apInterfaceName);
                        message = MSG_AP_STARTED;
                        break;
                    case WifiManager.WIFI_AP_STATE_FAILED:
                        message = MSG_AP_ERROR;
                        break;
                    default:
                        break;
                }
            }

            // Nothing is sent for ignored states (message stays -1) or for the sticky broadcast.
            // The machine is read again because releaseResources may have cleared it during this
            // method.
            if (!isInitialStickyBroadcast && message != -1) {
                ApManager.ApStateMachine stateMachine = ApManager.this.stateMachine;
                if (stateMachine != null) {
                    stateMachine.sendMessage(message);
                }
            }
        }
    };

    /**
     * Client listener for local-only devices. It adjusts clientCount and forwards events, but only
     * while a machine exists, so events after a close leave the count untouched.
     */
    public final LocalHotspotManager.ClientListener lohsCallback = new LocalHotspotManager.ClientListener() {
        @Override
        public void onClientDisconnected(String clientMac) {
            if (stateMachine != null) {
                clientCount--;
                stateMachine.sendMessage(MSG_AP_DISCONNECTED, clientMac);
            }
        }

        @Override
        public void onClientConnected(String clientMac, String clientIp) {
            // MAC and IP travel in a Bundle under the same keys StartingState and HostingState
            // read back.
            if (stateMachine != null) {
                clientCount++;
                Bundle bundle = new Bundle();
                bundle.putString("ap_mac_address", clientMac);
                bundle.putString("ap_ip_address", clientIp);
                stateMachine.sendMessage(MSG_AP_CONNECTED, bundle);
            }
        }

        @Override
        public void onApStarted(String bssid, String ip, int frequency) {
            // Start details go to StartingState as MSG_AP_STARTED_FOR_LOHS, which turns the
            // frequency into a channel. EnterState defers this message if it arrives before a
            // start request is handled.
            if (stateMachine != null) {
                Bundle bundle = new Bundle();
                bundle.putString("ap_ip_address", ip);
                bundle.putString("ap_mac_address", bssid);
                bundle.putInt("ap_frequency", frequency);
                stateMachine.sendMessage(MSG_AP_STARTED_FOR_LOHS, bundle);
            }
        }
    };

    /**
     * Listener given to ApManager3 for system soft AP events. It keeps apInterfaceName,
     * clientCount and clientMacToIp current and forwards frequency and client changes to the
     * machine. Client connects block the calling thread while the IP is looked up.
     */
    public final ApManager3.ApStateListener capabilityCallback = new ApManager3.ApStateListener() {
        @Override
        public void onApFreqChanged(int freq, String ifaceName) {
            Logger2.debug(TAG, FreqChangeFormatter.format(freq, "onApFreqChanged: freq=", ", ifaceName=", ifaceName));
            // A non-empty interface name from the callback replaces the vendor-based guess. A
            // frequency of 0 is not forwarded.
            if (!TextUtils.isEmpty(ifaceName)) {
                apInterfaceName = ifaceName;
            }
            if (freq == 0) {
                return;
            }

            // Frequency messages are sent only after Android 10, which is also the only case where
            // StartingState leaves on MSG_AP_FREQ_CHANGED rather than MSG_AP_STARTED.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (stateMachine != null) {
                    Handler handler = stateMachine.handler;
                    // Any queued frequency message is removed first, so only the newest frequency
                    // is delivered. Two reports within 2 s leave only the second.
                    if (handler != null && handler.hasMessages(MSG_AP_FREQ_CHANGED)) {
                        handler.removeMessages(MSG_AP_FREQ_CHANGED);
                    }
                    int wifiFreq = getCurrentWifiFrequency();
                    Logger2.info(TAG, "apMaySwitchChannel: staFreq=" + wifiFreq + ", apFreq=" + freq + ", single band: " + sapSameBandAsWifi);
                    // The 2000 ms delay is used when a station link exists on a different
                    // frequency and either sapSameBandAsWifi is set or the AP sits on the
                    // station's band. Example: station on 5 GHz, AP on 2.4 GHz, flag false; the
                    // first inner test is true, so the delivery is immediate. With no station link
                    // (0) or equal frequencies, it is also immediate.
                    if (wifiFreq != freq && wifiFreq > 0) {
                        if (sapSameBandAsWifi || (!(isWifi5GChannel(wifiFreq) && !isWifi5GChannel(freq))
                                && !(isWifi2Dot4GChannel(wifiFreq) && !isWifi2Dot4GChannel(freq)))) {
                            if (handler != null) {
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_AP_FREQ_CHANGED, freq, 0), 2000);
                            }
                        } else {
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(MSG_AP_FREQ_CHANGED, freq, 0));
                            }
                        }
                    } else {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_AP_FREQ_CHANGED, freq, 0));
                        }
                    }
                }
            }
        }

        @Override
        public void onApClientConnected(MacAddress clientMacAddress) {
            // clientCount rises before the IP lookup, which polls for up to 100 tries with 50 ms
            // sleeps, about 5 s, on the callback thread. If no IP is found, the count stays raised
            // and no message is sent.
            Logger2.debug(TAG, "onApClientConnected: " + PrivacyUtils2.maskMacAddress(clientMacAddress));
            clientCount++;
            String ipAddress = getIpAddressWithRetry(clientMacAddress.toString(), apInterfaceName);
            if (ipAddress != null) {
                if (stateMachine != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ap_mac_address", clientMacAddress.toString());
                    bundle.putString("ap_ip_address", ipAddress);
                    stateMachine.sendMessage(MSG_AP_CONNECTED, bundle);
                }
            } else {
                Logger2.warn(TAG, "onApClientConnected: failed to get IP of given mac");
            }
        }

        @Override
        public void onApClientLost(MacAddress clientMacAddress) {
            Logger2.debug(TAG, "onApClientLost: " + PrivacyUtils2.maskMacString(clientMacAddress.toString()));
            // The count drops even when no machine exists, and the MAC is passed on as a String
            // for MSG_AP_DISCONNECTED.
            clientCount--;
            if (stateMachine != null) {
                stateMachine.sendMessage(MSG_AP_DISCONNECTED, clientMacAddress.toString());
            }
        }

        @Override
        public void onApClientChanged(int numClients) {
            // Reconciles the reported total with the local count. Example: a count of 3 and a
            // report of 1 sets clientCount to 1 and looks for 2 departed clients. A report of 4
            // from 2 looks for 2 new ones. Equal values do nothing more.
            Logger2.debug(TAG, StringFormatter.format(numClients, "onApClientChanged, numClients: "));
            int newClientCount = numClients;
            int previousClientCount = clientCount;
            clientCount = newClientCount;
            if (previousClientCount > newClientCount) {
                int newDisconnectedClientCount = previousClientCount - newClientCount;
                checkNewlyDisconnectedClients(newDisconnectedClientCount);
            } else if (previousClientCount < newClientCount) {
                int newClientCout2Find = newClientCount - previousClientCount;
                checkNewlyConnectedClients(newClientCout2Find);
            }
        }
    };

    /**
     * All writes to hostingConfig go through this lock so isIdle and the disconnect handling see a
     * consistent value.
     */
    public void setHostingConfig(WifiApConfig config) {
        synchronized (lock) {
            hostingConfig = config;
        }
    }

    private String apStateName(int state) {
        switch (state) {
            case WifiManager.WIFI_AP_STATE_DISABLING:
                return "WIFI_AP_STATE_DISABLING";
            case WifiManager.WIFI_AP_STATE_DISABLED:
                return "WIFI_AP_STATE_DISABLED";
            case WifiManager.WIFI_AP_STATE_ENABLING:
                return "WIFI_AP_STATE_ENABLING";
            case WifiManager.WIFI_AP_STATE_ENABLED:
                return "WIFI_AP_STATE_ENABLED";
            case WifiManager.WIFI_AP_STATE_FAILED:
                return "WIFI_AP_STATE_FAILED";
            default:
                return StringFormatter.format(state, "Unknown state: ");
        }
    }

    /**
     * Finds which known clients left after the total dropped by count; a count of 0 or less does
     * nothing.
     */
    private void checkNewlyDisconnectedClients(int count) {
        Logger2.warn(TAG, "checkNewlyDisconnectedClients: count=" + count);
        if (count <= 0) {
            return;
        }
        // The loops walk a copy, so removing entries from clientMacToIp inside them is allowed.
        ArrayMap<String, String> snapshot = new ArrayMap<>(clientMacToIp);
        // When the drop covers every known client, for example 2 known and count 2, each one is
        // removed and reported without probing. clientCount is reset to the map size after each
        // removal, so it ends at 0.
        if (snapshot.size() <= count) {
            // Every known client is gone
            for (int i = 0; i < snapshot.size(); i++) {
                String clientMac = snapshot.keyAt(i);
                clientMacToIp.remove(clientMac);
                clientCount = clientMacToIp.size();
                if (stateMachine != null) {
                    stateMachine.sendMessage(MSG_AP_DISCONNECTED, clientMac);
                }
            }
        } else {
            // Check each known client to find the ones that left
            for (int i = 0; i < snapshot.size(); i++) {
                String clientIp = snapshot.valueAt(i);
                String clientMac = snapshot.keyAt(i);
                new Thread(new ScanStopTask(this, clientIp, clientMac, 1)).start();
            }
        }
    }

    /**
     * Looks for count new clients on the AP interface in the neighbour table. It polls up to 100
     * times with 50 ms sleeps, stopping once count reaches 0, and logs when some are still
     * missing.
     */
    private void checkNewlyConnectedClients(int count) {
        Logger2.warn(TAG, "checkNewlyConnectedClients: count=" + count);
        if (count <= 0) {
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        int retry = 0;
        do {
            String arpTable = readIpNeighTable();
            // An empty table ends the search at once, without further retries.
            if (TextUtils.isEmpty(arpTable)) {
                return;
            }
            for (String line : arpTable.split("\n")) {
                if (line.contains(apInterfaceName)) {
                    // A line is split on whitespace and needs at least six columns. Column 0 is
                    // taken as the IP and column 4 as the MAC.
                    String[] columns = line.split("\\s+");
                    if (columns.length >= 6) {
                        Logger2.verbose(TAG, columns[0] + "," + columns[1] + "," + columns[2] + "," + columns[3] + ","
                                + columns[4] + "," + columns[5]);
                        String clientIp = columns[0];
                        String clientMac = columns[4];
                        // A line counts as new when its MAC is unknown or maps to a different IP.
                        // Example: a known MAC that reappears with a new IP is reported again and
                        // the map is updated. Matching entries are not recounted on later polls.
                        if (!clientIp.equalsIgnoreCase(clientMacToIp.get(clientMac))) {
                            if (stateMachine != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ap_mac_address", clientMac);
                                bundle.putString("ap_ip_address", clientIp);
                                stateMachine.sendMessage(MSG_AP_CONNECTED, bundle);
                            }
                            count--;
                            Logger2.info(TAG, "checkNewlyConnectedClients: found newly connected client, mac="
                                    + PrivacyUtils2.maskMacString(clientMac) + ", ip=" + PrivacyUtils2.maskIpAddress(clientIp)
                                    + ". count=" + count);
                            clientMacToIp.put(clientMac, clientIp);
                        }
                    }
                }
            }
            // count can go below 0 when more new lines than expected appear in a single pass; the
            // loop still stops.
            if (count <= 0) {
                Logger2.debug(TAG, "checkNewlyConnectedClients: took "
                        + (SystemClock.elapsedRealtime() - startTime) + "ms");
                break;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Logger2.warn(TAG, "checkNewlyConnectedClients: " + e.toString());
            }
            retry++;
            Logger2.verbose(TAG, StringFormatter.format(retry, "checkNewlyConnectedClients: retry "));
        } while (retry < 100);
        if (count > 0) {
            Logger2.warn(TAG, "checkNewlyConnectedClients: not found all newly connected client, " + count + ", took "
                    + (SystemClock.elapsedRealtime() - startTime) + "ms");
        }
    }

    /**
     * Polls the neighbour table for the IP of macAddr on iface. It returns the first match, or
     * null after 100 tries with 50 ms sleeps between them, about 5 s. Either argument being null
     * returns null at once.
     */
    private static String getIpAddressWithRetry(String macAddr, String iface) {
        if (iface == null || macAddr == null) {
            Logger2.warn("WifiGovernor: Common", "getIpAddressWithRetry: param can't be null");
            return null;
        }
        Logger2.info("WifiGovernor: Common", "getIpAddressWithRetry: macAddr=" + PrivacyUtils2.maskMacString(macAddr) + ", iface=" + iface);
        long startTime = SystemClock.elapsedRealtime();
        int retry = 0;
        do {
            String ipAddress = null;
            String arpTable = readIpNeighTable();
            if (!TextUtils.isEmpty(arpTable)) {
                for (String line : arpTable.split("\n")) {
                    // A line is a candidate only if it contains both the MAC and the interface
                    // name. The IP is taken only when column 4 equals the MAC, ignoring case.
                    if (line.contains(macAddr) && line.contains(iface)) {
                        String[] columns = line.split("\\s+");
                        if (columns.length >= 6) {
                            Logger2.verbose("WifiGovernor: Common", columns[0] + "," + columns[1] + "," + columns[2] + ","
                                    + columns[3] + "," + columns[4] + "," + columns[5]);
                            if (macAddr.equalsIgnoreCase(columns[4])) {
                                ipAddress = columns[0];
                                break;
                            }
                        }
                    }
                }
            }
            if (ipAddress != null) {
                long took = SystemClock.elapsedRealtime() - startTime;
                Logger2.info("WifiGovernor: Common", "getIpAddressWithRetry: return " + PrivacyUtils2.maskIpAddress(ipAddress)
                        + ", took " + took + "ms");
                return ipAddress;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Logger2.warn("WifiGovernor: Common", "getIpAddressWithRetry: " + e);
            }
        } while (++retry < 100);
        Logger2.warn("WifiGovernor: Common", "getIpAddressWithRetry: return null, took="
                + (SystemClock.elapsedRealtime() - startTime) + "ms");
        return null;
    }

    /**
     * Runs when MSG_START_AP_TIMEOUT fires before HostingState. It records a start failure for the
     * pending config, stops any AP this manager started, and tears everything down, which also
     * quits the machine.
     */
    private void onApStartTimeOut() {
        Logger2.debug(TAG, "onApStartTimeOut");
        eventDispatcher.trackOnApStartFail(pendingConfig, 5);
        stopWifiAp();
        releaseResources();
    }

    /**
     * Start path for a local-only AP, whose IP, MAC and channel were already filled in from
     * MSG_AP_STARTED_FOR_LOHS. The start is reported only when both the IP (tag) and the MAC are
     * present.
     */
    private void onApStarted(WifiApConfig startedConfig) {
        String tag = startedConfig.tag;
        String apMacAddress = startedConfig.apMacAddress;
        int channel = startedConfig.channel;
        startedConfig.apMacAddress = apMacAddress;
        startedConfig.tag = tag;
        startedConfig.channel = channel;
        setHostingConfig(startedConfig);
        if (eventDispatcher != null && !TextUtils.isEmpty(startedConfig.tag) && !TextUtils.isEmpty(startedConfig.apMacAddress)) {
            eventDispatcher.trackOnApStarted(startedConfig);
        }
    }

    /**
     * Start path for a normal AP. It fills in the MAC of apInterfaceName, the interface IP as tag,
     * and the channel (0 when set from MSG_AP_STARTED), then reports success or failure.
     */
    private void onApStarted(int channel) {
        Logger2.debug(TAG, StringFormatter.format(channel, "onApStarted: channel="));
        WifiApConfig config = hostingConfig;
        if (config == null) {
            Logger2.warn(TAG, "onApStarted: hosting config is null");
            return;
        }
        if (!TextUtils.isEmpty(apInterfaceName)) {
            config.apMacAddress = MacUtils2.getMacAddressOf(apInterfaceName);
            Logger2.info(TAG, "onApStarted: mac=" + PrivacyUtils2.maskMacString(config.apMacAddress));
        }
        // The tag is the interface IP. An empty result is reported as a start failure, though the
        // machine stays in HostingState.
        config.tag = getIpByInterfaceName(apInterfaceName);
        config.channel = channel;
        setHostingConfig(config);
        if (TextUtils.isEmpty(config.tag)) {
            eventDispatcher.trackOnApStartFail(config, 4);
        } else {
            eventDispatcher.trackOnApStarted(config);
        }
    }

    /**
     * Updates the hosted channel and notifies the dispatcher on its own handler, only when the
     * channel actually changed. A null hosting config is just logged.
     */
    private void onApChannelChanged(int channel) {
        Logger2.info(TAG, "onApChannelChanged: new channel=" + channel);
        WifiApConfig config = hostingConfig;
        if (config == null) {
            Logger2.warn(TAG, "onApStarted: hosting config is null");
        } else if (config.channel != channel) {
            config.channel = channel;
            setHostingConfig(config);
            eventDispatcher.handler.post(() -> eventDispatcher.onApStateChanged(channel));
        }
    }


    /**
     * Hierarchy: DefaultState is the parent of EnterState, PreparingState, StartingState,
     * HostingState and StoppingState. A child that returns false passes the message up to
     * DefaultState, which consumes everything. Normal flow: Enter, optionally Preparing, then
     * Starting, Hosting and Stopping, after which onApClosed quits the machine.
     */
    public final class ApStateMachine extends StateMachine2 {
        public final PreparingState preparingState = this.new PreparingState();
        public final StartingState startingState = this.new StartingState();
        public final HostingState hostingState = this.new HostingState();
        public final StoppingState stoppingState = this.new StoppingState();

        public final Context context;

        public ApStateMachine(Context context) {
            super("ApStateMachine");
            DefaultState defaultState = this.new DefaultState();
            EnterState enterState = this.new EnterState();
            this.context = context;

            addState(defaultState);
            addState(enterState, defaultState);
            addState(preparingState, defaultState);
            addState(startingState, defaultState);
            addState(hostingState, defaultState);
            addState(stoppingState, defaultState);

            // The machine begins in EnterState, which waits for MSG_START_AP carrying the
            // WifiApConfig to host.
            handler.initialState = enterState;
        }

        /**
         * Log names for message codes; any code not listed is shown with an "Unknown msg: "
         * prefix.
         */
        public static String messageName(ApStateMachine stateMachine, int what) {
            switch (what) {
                case MSG_START_AP:
                    return "START_AP";
                case MSG_CONNECT_AP_TIMEOUT:
                    return "CONNECT_AP_TIMEOUT";
                case MSG_AP_CLOSED:
                    return "AP_CLOSED";
                case MSG_AP_ERROR:
                    return "AP_ERROR";
                case MSG_AP_STARTED:
                    return "AP_STARTED";
                case MSG_START_AP_TIMEOUT:
                    return "START_AP_TIMEOUT";
                case MSG_STOP_AP:
                    return "STOP_AP";
                case MSG_AP_CONNECTED:
                    return "AP_CONNECTED";
                case MSG_AP_DISCONNECTED:
                    return "AP_DISCONNECTED";

                case MSG_AP_FREQ_CHANGED:
                    return "AP_FREQ_CHANGED";


            }
            return StringFormatter.format(what, "Unknown msg: ");
        }

        /**
         * Catch-all parent. A second start request is ignored, a stop closes immediately from any
         * state that passes it up, and the start timeout is handled here. Every other message is
         * logged and consumed.
         */
        public final class DefaultState extends State2 {
            @Override
            public void enter() {
                Logger2.debug(TAG, "DefaultState enter");
            }

            @Override
            public boolean processMessage(Message msg) {
                Logger2.debug(TAG, "DefaultState, processMessage: " + messageName(ApStateMachine.this, msg.what));
                switch (msg.what) {
                    case MSG_START_AP:
                        Logger2.notice(TAG, "DefaultState: ap is starting, start new ap, ignore!");
                        break;
                    case MSG_STOP_AP:
                        // The pending request is dropped before closing, so no state can pick it
                        // up. stopWifiAp then onApClosed quits the machine.
                        pendingConfig = null;
                        stopWifiAp();
                        onApClosed(ApManager.this);
                        break;
                    case MSG_START_AP_TIMEOUT:
                        onApStartTimeOut();
                        break;
                    default:
                        Logger2.notice(TAG, "DefaultState: not handled message leads to error what=" + messageName(ApStateMachine.this, msg.what));
                        break;
                }
                return true;
            }
        }

        /**
         * Waits for the start request and chooses the path: start directly, adopt a matching
         * running AP, or stop the running AP first. Client-connected and local-only-started
         * messages that arrive before the request is handled are deferred.
         */
        public final class EnterState extends State2 {
            @Override
            public void enter() {
                Logger2.debug(TAG, "EnterState enter");
            }

            @Override
            public boolean processMessage(Message msg) {
                Logger2.debug(TAG, "EnterState, processMessage: " + messageName(ApStateMachine.this, msg.what));
                boolean handled = false;
                switch (msg.what) {
                    case MSG_START_AP:
                        pendingConfig = (WifiApConfig) msg.obj;
                        if (pendingConfig != null) {
                            setHostingConfig(null);
                            startedByUs = true;
                            // On local-only devices the local-only hotspot config replaces the
                            // system AP config as the reference, and the direct-start path is
                            // never taken.
                            WifiApConfig sysConfig = getSystemWifiApConfig();
                            boolean isLocalOnly = false;
                            if (DEVICE_TYPE_LOCAL_ONLY == DeviceConstants.deviceType) {
                                sysConfig = getSystemLocalOnlyHotspotConfig();
                                Logger2.info(TAG, "isLocalOnlySupport = true");
                                isLocalOnly = true;
                            }
                            // Missing SSID or password is filled in from the reference config. A
                            // password is generated when the reference has none, so
                            // pendingConfig.pwd is never empty past this point.
                            if (TextUtils.isEmpty(pendingConfig.ssid)) {
                                pendingConfig.ssid = sysConfig.ssid;
                            }
                            if (TextUtils.isEmpty(pendingConfig.pwd)) {
                                pendingConfig.pwd = TextUtils.isEmpty(sysConfig.pwd) ? PasswordGenerator.generatePassword() : sysConfig.pwd;
                            }

                            // With no AP running on a normal device, the request goes straight to
                            // StartingState with startedByUs true.
                            if (!(Boolean) callMethod(wifiManager, "isWifiApEnabled", Boolean.FALSE) && !isLocalOnly) {
                                transitionTo(startingState);
                            } else {
                                synchronized (configLock) {
                                    // A running or local-only AP whose SSID, password and band all
                                    // match the request is adopted. startedByUs is set to false,
                                    // so StartingState neither restarts it nor arms the start
                                    // timeout.
                                    if (sysConfig != null && pendingConfig.ssid.equals(sysConfig.ssid)
                                            && pendingConfig.pwd.equals(sysConfig.pwd)
                                            && pendingConfig.use5GBand == sysConfig.use5GBand) {
                                        Logger2.debug(TAG, "EnterState: Using system softap config");
                                        startedByUs = false;
                                        transitionTo(startingState);
                                        return true;
                                    }
                                }
                                // Any mismatch goes through PreparingState, which stops the
                                // current AP and waits for it to close before starting the
                                // requested one.
                                transitionTo(preparingState);
                            }
                        } else {
                            Logger2.warn(TAG, "EnterState: starting config is null");
                        }
                        handled = true;
                        break;
                    case MSG_AP_CONNECTED:
                    case MSG_AP_STARTED_FOR_LOHS:
                        // Defer these messages until a later state handles them
                        Message deferred = handler.obtainMessage();
                        deferred.copyFrom(msg);
                        handler.deferredMessages.add(deferred);
                        handled = true;
                        break;
                }
                // Returning false for other messages hands them to DefaultState; a stop request,
                // for example, closes right away.
                return handled;
            }
        }

        /**
         * Entered when a different AP is running. entry stops that AP, and the machine waits here
         * for MSG_AP_CLOSED before moving to StartingState. Everything else goes to DefaultState,
         * so the 10 s start timeout is not yet armed here.
         */
        public final class PreparingState extends State2 {
            @Override
            public void enter() {
                Logger2.debug(TAG, "PreparingState enter");
                stopWifiAp();
            }

            @Override
            public boolean processMessage(Message msg) {
                Logger2.debug(TAG, "PreparingState, processMessage: " + messageName(ApStateMachine.this, msg.what));
                boolean handled = false;
                switch (msg.what) {
                    case MSG_AP_CLOSED:
                        handled = true;
                        // start accessing AP
                        transitionTo(startingState);
                        break;
                    default:
                        // Do NOT consume these messages
                        break;
                }
                return handled;
            }
        }

        /**
         * Starts the pending AP, or just waits for an adopted one, and moves to HostingState once
         * the start is confirmed. The confirming message depends on the platform: MSG_AP_STARTED
         * on older releases, MSG_AP_FREQ_CHANGED on newer ones, MSG_AP_STARTED_FOR_LOHS on
         * local-only devices.
         */
        public final class StartingState extends State2 {
            @Override
            public void enter() {
                Logger2.debug(TAG, "StartingState enter");
                synchronized (configLock) {
                    if (pendingConfig != null) {
                        // The capability callback is registered on every entry, so frequency and
                        // client events reach the machine whether the AP was started here or
                        // adopted.
                        ApManager3.getInstance(context).registerCallback(capabilityCallback);
                        // Only an AP started here gets the 10 s start timeout; HostingState
                        // removes it on entry.
                        if (startedByUs) { // We do not care about already started ap
                            startSoftAp(ApManager.this, pendingConfig);
                            // used to possibly trigger timeout message,it will be removed when HostingState enter.
                            sendMessageDelayed(MSG_START_AP_TIMEOUT, 10 * 1000);
                        }
                    } else {
                        Logger2.warn(TAG, "StartingState: starting config is null");
                        transitionTo(stoppingState);
                    }
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                Logger2.debug(TAG, "StartingState, processMessage: " + messageName(ApStateMachine.this, msg.what));
                boolean handled = false;
                switch (msg.what) {
                    case MSG_AP_STARTED:
                        int sdkInt = Build.VERSION.SDK_INT;
                        // The condition evaluates as (below Android 12 and vendor starting with
                        // "mt") or Android 10 and earlier. Only then does the broadcast alone
                        // confirm the start, with channel 0; otherwise the machine waits for a
                        // frequency message.
                        if (sdkInt < Build.VERSION_CODES.S && getHardwareVendor().startsWith("mt") || sdkInt <= Build.VERSION_CODES.Q) {
                            pendingConfig.channel = 0;
                            transitionTo(hostingState);
                        }
                        handled = true;
                        break;
                    // The close caused by PreparingState's stop, or any other close, is consumed
                    // here and does not end the start.
                    case MSG_AP_CLOSED: // ignore
                        handled = true;
                        break;
                    case MSG_AP_CONNECTED:
                        // No connection timeout is scheduled yet at this point. The connection is
                        // still reported to the dispatcher on its handler.
                        if (clientCount > 0) {
                            removeMessages(MSG_CONNECT_AP_TIMEOUT);
                        }
                        Bundle connectedBundle = (Bundle) msg.obj;
                        String connectedIp = connectedBundle.getString("ap_ip_address");
                        String connectedMac = connectedBundle.getString("ap_mac_address");
                        eventDispatcher.handler.post(() -> eventDispatcher.onCredentialsReady(connectedIp, connectedMac));
                        handled = true;
                        break;
                    case MSG_AP_FREQ_CHANGED:
                        // The reported frequency is turned into a channel, and the frequency
                        // message itself confirms the start.
                        pendingConfig.channel = getChannelOfFrequency(msg.arg1);
                        transitionTo(hostingState);
                        handled = true;
                        break;
                    case MSG_AP_STARTED_FOR_LOHS:
                        // Local-only start: IP as tag, MAC, channel from frequency and the
                        // local-only flag are copied into pendingConfig before HostingState hands
                        // it to onApStarted.
                        Bundle lohsBundle = (Bundle) msg.obj;
                        String ip = lohsBundle.getString("ap_ip_address");
                        String mac = lohsBundle.getString("ap_mac_address");
                        final int frequency = lohsBundle.getInt("ap_frequency");
                        int channel = getChannelOfFrequency(frequency);
                        pendingConfig.channel = channel;
                        pendingConfig.tag = ip;
                        pendingConfig.apMacAddress = mac;
                        pendingConfig.isLocalOnlyAp = true;
                        transitionTo(hostingState);
                        handled = true;
                        break;
                    default:
                        // Do NOT consume these messages
                        break;
                }
                return handled;
            }
        }

        /**
         * Holds the running AP. It stops after hostingConfig.timeout with no client connecting, or
         * when the last client leaves (after lingeringTime if that is positive). Close and stop
         * requests are handed on to StoppingState.
         */
        public final class HostingState extends State2 {
            @Override
            public void enter() {
                Logger2.debug(TAG, "HostingState enter");
                // The start succeeded, so the pending start timeout must not fire.
                if (stateMachine != null) {
                    stateMachine.removeMessages(MSG_START_AP_TIMEOUT);
                }

                synchronized (configLock) {
                    if (pendingConfig != null) {
                        // Ownership moves from pendingConfig to hostingConfig under configLock.
                        // Without a pending config, the machine goes to StoppingState.
                        setHostingConfig(pendingConfig);
                        pendingConfig = null;
                    } else {
                        Logger2.warn(TAG, "HostingState: starting config is null");
                        transitionTo(stoppingState);
                        return;
                    }
                }
                // Local-only configs already carry IP and MAC. Otherwise onApStarted reads them
                // from apInterfaceName.
                WifiApConfig config = hostingConfig;
                if (config.isLocalOnlyAp) {
                    onApStarted(config);
                } else {
                    onApStarted(config.channel);
                }

                // An AP started here is closed after hostingConfig.timeout if no client connects.
                // An adopted AP has no such timer.
                if (startedByUs) {
                    if (stateMachine != null) {
                        stateMachine.sendMessageDelayed(MSG_CONNECT_AP_TIMEOUT, hostingConfig.timeout);
                    }
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                Logger2.debug(TAG, "HostingState, processMessage: " + messageName(ApStateMachine.this, msg.what));
                boolean handled = false;
                switch (msg.what) {
                    // The timeout becomes a stop request, which this state defers to StoppingState
                    // on its next pass.
                    case MSG_CONNECT_AP_TIMEOUT:
                        sendMessage(MSG_STOP_AP);
                        handled = true;
                        break;
                    case MSG_AP_FREQ_CHANGED:
                        onApChannelChanged(getChannelOfFrequency(msg.arg1));
                        handled = true;
                        break;
                    case MSG_AP_CONNECTED:
                        // The first connected client cancels the connection or lingering timeout.
                        // Credentials are reported on the dispatcher's handler.
                        if (clientCount > 0) {
                            removeMessages(MSG_CONNECT_AP_TIMEOUT);
                        }
                        Bundle connectedBundle = (Bundle) msg.obj;
                        String connectedIp = connectedBundle.getString("ap_ip_address");
                        String connectedMac = connectedBundle.getString("ap_mac_address");
                        eventDispatcher.handler.post(() -> eventDispatcher.onCredentialsReady(connectedIp, connectedMac));
                        handled = true;
                        break;
                    case MSG_AP_DISCONNECTED:
                        // When the last client leaves, a positive lingeringTime re-arms
                        // MSG_CONNECT_AP_TIMEOUT for that delay; otherwise the AP stops at once.
                        // Every disconnect is reported to the dispatcher with the client MAC.
                        if (clientCount <= 0) {
                            synchronized (lock) {
                                if (hostingConfig != null && hostingConfig.lingeringTime > 0) {
                                    sendMessageDelayed(MSG_CONNECT_AP_TIMEOUT, hostingConfig.lingeringTime);
                                } else {
                                    sendMessage(MSG_STOP_AP);
                                }
                            }
                        }
                        String clientMac = (String) msg.obj;
                        eventDispatcher.handler.post(() -> eventDispatcher.onConnectFail(clientMac));
                        handled = true;
                        break;
                    // The message is deferred rather than handled, so StoppingState receives it
                    // after the transition and runs the right close path.
                    case MSG_AP_CLOSED:
                    case MSG_STOP_AP:
                        handled = true;
                        // Defer these messages to StoppingState
                        Message deferred = handler.obtainMessage();
                        deferred.copyFrom(msg);
                        handler.deferredMessages.add(deferred);
                        transitionTo(stoppingState);
                        break;
                    default:
                        break;
                }
                return handled;
            }
        }

        /**
         * Final state. A close needs only cleanup, while a stop first stops the AP. Both end in
         * onApClosed, which quits the machine. Other messages go to DefaultState.
         */
        public final class StoppingState extends State2 {
            @Override
            public void enter() {
                Logger2.debug(TAG, "StoppingState enter");
            }

            @Override
            public void exit() {
                Logger2.debug(TAG, "StoppingState exit");
            }

            @Override
            public boolean processMessage(Message msg) {
                Logger2.debug(TAG, "StoppingState, processMessage: " + messageName(ApStateMachine.this, msg.what));
                boolean handled = true;
                switch (msg.what) {
                    case MSG_AP_CLOSED:
                        break;
                    case MSG_STOP_AP:
                        stopWifiAp();
                        break;
                    default:
                        handled = false;
                        break;
                }
                // onApClosed runs only for the two messages this state handled.
                if (handled) {
                    onApClosed(ApManager.this);
                }
                return handled;
            }
        }
    }
}
