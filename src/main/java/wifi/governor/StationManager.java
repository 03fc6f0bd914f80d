/*
 * Drives the device's Wi-Fi station onto a target network and reports how the attempt ends. A
 * broadcast receiver turns Wi-Fi enable and disable changes into messages 1 and 2. A network
 * callback, through updateActiveNetwork, turns the arrival and loss of a Wi-Fi network into
 * messages 6 and 7. Both feed StationStateMachine, which starts in EnterState and hands CONNECT_AP
 * (3) to ConnectingState; that state scans, connects by network id, retries every 5 s and fails
 * after 20 s. Teardown runs through onConnectFailed or onDisconnected, which clear the target
 * network, reset the connect state and destroy the machine; networkId and targetConfig must hold
 * the target before message 3 is handled, or ConnectingState stops at once.
 */
package wifi.governor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.wrapper.btcommon.DispatchRunnable;
import com.xiaomi.mi_connect_service.wifi.PairingRequestTask;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorTrack;
import com.xiaomi.miconnect.report.reporter.impl.WifiConnectInfoReporter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import statemachine.State2;
import text.StringFormatter;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.ble3.Reflect;
import app.ble3.StateMachine2;

/**
 * The callbacks only read fields and post messages, while the states read, set and clear the same
 * fields. destroy() nulls stateMachine, so callbacks arriving afterwards find null and drop their
 * messages.
 */
public final class StationManager {
    /**
     * The Wi-Fi, non-VPN network currently tracked by updateActiveNetwork; null when none is
     * tracked or after unregisterReceivers.
     */
    public Network activeNetwork;
    public final Context context;
    public final WifiEventDispatcher eventDispatcher;
    /**
     * Config of the session that reached ConnectedState, copied from targetConfig on entry there;
     * disconnect paths use it to decide whether to clear the target network.
     */
    public WifiApConfig connectedConfig;
    public final ConnectivityManager connectivityManager;
    public static volatile StationManager instance;
    /**
     * Config being connected to; ConnectingState reads its ssid and channel, and it is cleared
     * once connected, on failure and in destroy.
     */
    public WifiApConfig targetConfig;
    public StationStateMachine stateMachine;
    /**
     * Incremented on each CONNECT_AP_RETRY and reported as the idm_wifi_retry metadata of the
     * failed-connect event.
     */
    public int retryCount = 0;
    public final AtomicBoolean receiversRegistered = new AtomicBoolean(false);
    /**
     * Framework network id of the target; -1 means no target, which makes tryScanAndConnect give
     * up and clearTargetNetwork do nothing.
     */
    public int networkId = -1;
    /**
     * Id of the network the device was on before connecting, restored by setState(0) on deviceType
     * 2 and then reset to -1.
     */
    public int savedNetworkId = -1;
    /**
     * One listener instance reused for every scan; its monitor is what ConnectingState waits on
     * and notifyScanResult notifies.
     */
    public final ScanCallback scanListener = new ScanCallback();
    public final AtomicBoolean timeoutFlag = new AtomicBoolean(false);
    /**
     * Stays true unless message 3 finds the device already on the target; ConnectedState then
     * reports 304 instead of 0, and clearTargetNetwork uses it to choose disableNetwork.
     */
    public boolean reconnectNeeded = true;
    /**
     * When true, clearTargetNetwork removes the target network config instead of disabling it.
     */
    public boolean addedNewNetwork = true;
    public final WifiManager wifiManager;
    /**
     * Fresh HandlerThread for each scan attempt; its looper receives scan results and it is quit
     * after the wait.
     */
    public HandlerThread scanThread;

    /**
     * Turns Wi-Fi enable and disable broadcasts into WIFI_ENABLED (1) and WIFI_DISABLED (2)
     * messages for the state machine.
     */
    public final BroadcastReceiver wifiStateReceiver =
        new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (!TextUtils.equals(intent.getAction(), "android.net.wifi.WIFI_STATE_CHANGED")) {
                    return;
                }
                // The sticky broadcast replayed at registration reports the existing state, not a
                // change, so it is ignored rather than sent to the machine.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                int wifi_state = intent.getIntExtra("wifi_state", 0);
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        new StringBuilder("onReceive, wifi state=")
                                .append(
                                        wifi_state != WifiManager.WIFI_STATE_DISABLED
                                                ? wifi_state != WifiManager.WIFI_STATE_ENABLED
                                                        ? StringFormatter.withPrefix(
                                                                wifi_state, "Unknown state: ")
                                                        : "WIFI_STATE_ENABLED"
                                                : "WIFI_STATE_DISABLED")
                                .toString());
                StationManager stationManager = StationManager.this;
                // Only DISABLED and ENABLED become messages. Any other value, including the
                // default 0 when the extra is missing, is only logged.
                if (wifi_state != WifiManager.WIFI_STATE_DISABLED) {
                    if (wifi_state == WifiManager.WIFI_STATE_ENABLED) {
                        StationStateMachine stationStateMachine = stationManager.stateMachine;
                        if (stationStateMachine != null) {
                            stationStateMachine.sendMessage(1);
                        }
                    }
                } else {
                    StationStateMachine disabledStateMachine = stationManager.stateMachine;
                    if (disabledStateMachine != null) {
                        disabledStateMachine.sendMessage(2);
                    }
                }
            }
        };
    /**
     * Feeds network arrival and loss into updateActiveNetwork with initial false, so the resulting
     * changes do reach the state machine as messages 6 and 7.
     */
    public final ConnectivityManager.NetworkCallback networkCallback =
        new ConnectivityManager.NetworkCallback() {
            @Override
            public final void onAvailable(Network network) {
                Logger2.info("WifiGovernor: StaMgr", "onAvailable: " + network);
                StationManager stationManager = StationManager.this;
                stationManager.updateActiveNetwork(false, network);
            }

            @Override
            public final void onLost(Network network) {
                Logger2.info("WifiGovernor: StaMgr", "onLost: " + network);
                // Passes null instead of the lost network; updateActiveNetwork then decides from
                // getAllNetworks whether the tracked network is really gone.
                StationManager.this.updateActiveNetwork(false, null);
            }
        };

    /**
     * True only when the framework reports a current network whose id equals networkId. Example:
     * connected id 12 and networkId 12 gives true; connected id 12 and networkId 7 gives false.
     */
    public static boolean isConnectedToTarget(StationManager stationManager) {
        WifiInfo connectionInfo = stationManager.wifiManager.getConnectionInfo();
        boolean ret = false;
        // getNetworkId returns -1 when there is no network, so this is false then, even while
        // networkId is also -1.
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
            Logger2.verbose(
                    "WifiGovernor: StaMgr",
                    "isConnectingOrConnectedToTargetAP: Target network id="
                            + stationManager.networkId
                            + ". Connected network="
                            + connectionInfo);
            if (connectionInfo.getNetworkId() == stationManager.networkId) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Maps a message code to the name used in logs; codes 1 to 8 and 11 are named, and any other
     * code is logged as unknown with its number.
     */
    public static String stateName(StationManager stationManager, int what) {
        String name;
        if (what != 11) {
            switch (what) {
                case 1:
                    name = "WIFI_ENABLED";
                    break;
                case 2:
                    name = "WIFI_DISABLED";
                    break;
                case 3:
                    name = "CONNECT_AP";
                    break;
                case 4:
                    name = "DISCONNECT_AP";
                    break;
                case 5:
                    name = "CONNECT_AP_RETRY";
                    break;
                case 6:
                    name = "WIFI_CONNECTED";
                    break;
                case 7:
                    name = "WIFI_DISCONNECTED";
                    break;
                case 8:
                    name = "CONNECT_TIMEOUT";
                    break;
                default:
                    name = StringFormatter.withPrefix(what, "Unknown message: ");
                    break;
            }
        } else {
            name = "WIFI_AP_STATE_DISABLED";
        }
        return name;
    }

    /**
     * Ends a connect attempt that did not succeed, both on CONNECT_TIMEOUT and for unexpected
     * messages. It tracks the result, notifies the dispatcher, drops the target network, resets
     * the connect state and tears the manager down.
     */
    public static void onConnectFailed(StationManager stationManager, boolean isTimeout) {
        Logger2.warn("WifiGovernor: StaMgr", "onConnectFail: is timeout=" + isTimeout);
        WifiApConfig wifiApConfig = stationManager.targetConfig;
        // Result code for tracking: 5 for a timeout and -128 for any other failure.
        int reason = isTimeout ? 5 : -128;
        WifiEventDispatcher dispatcher = stationManager.eventDispatcher;
        if (wifiApConfig == null) {
            Logger2.warn("WifiGovernor: Common", "trackOnStaConnectFailure: config is null");
        } else if (!wifiApConfig.isAp) {
            WifiGovernorTrack.trackConnectResult(wifiApConfig, reason);
        }
        dispatcher.handler.post(new DispatchRunnable(dispatcher, 2));
        // targetConfig is cleared before setState(0), which may reconnect a saved network,
        // and before destroy.
        stationManager.targetConfig = null;
        stationManager.clearTargetNetwork();
        if (isTimeout) {
            stationManager.timeoutFlag.get();
        }
        // setState(0) writes wifi_connect_state 0 and, on deviceType 2, reconnects savedNetworkId
        // before destroy() unregisters the callbacks.
        stationManager.setState(0);
        stationManager.destroy();
    }

    /**
     * Tracks the disconnection, releases the target network and resets the connect state, but does
     * not itself destroy the machine; callers do that.
     */
    public static void onDisconnected(StationManager stationManager) {
        Logger2.info("WifiGovernor: StaMgr", "onDisconnected");
        WifiApConfig wifiApConfig = stationManager.connectedConfig;
        // Falls back to targetConfig when the session never reached ConnectedState. Both may be
        // null.
        if (wifiApConfig == null) {
            wifiApConfig = stationManager.targetConfig;
        }
        // -128 is the reason tracked on this path, while StoppingState tracks a later
        // DISCONNECT_AP with 7.
        stationManager.eventDispatcher.trackOnStaDisconnection(wifiApConfig, -128);
        stationManager.clearTargetNetwork();
        stationManager.setState(0);
    }

    /**
     * WifiManager is taken from the application context and ConnectivityManager from the given
     * context; both are fixed for the life of the instance.
     */
    public StationManager(Context context) {
        this.context = context;
        this.eventDispatcher = WifiEventDispatcher.getInstance();
        this.wifiManager =
                (WifiManager)
                        context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Calls the framework connect(int, ActionListener) by reflection, with a null listener, on
     * WifiGovernorCommon.wifiManager rather than this.wifiManager. It is synchronized on this
     * manager, like clearTargetNetwork and destroy.
     */
    public final synchronized boolean connectNetwork(int networkId) {
        boolean connected;
        WifiManager commonWifiManager = WifiGovernorCommon.wifiManager;
        connected = false;
        if (commonWifiManager != null) {
            try {
                Reflect.invoke(
                        commonWifiManager,
                        "connect",
                        new Class[] {
                            Integer.TYPE,
                            Class.forName("android.net.wifi.WifiManager$ActionListener")
                        },
                        networkId,
                        null);
                // True only means the reflective call returned without throwing; whether the link
                // comes up is learned later through message 6 or the timeout.
                connected = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

    /**
     * addedNewNetwork wins over reconnectNeeded. If both are false, the network config is
     * left as is. The id is reset to -1 in every case except when it was already -1.
     */
    public final synchronized void clearTargetNetwork() {
        int networkId = this.networkId;
        // Because the id is reset, a second call in the same teardown, as on the DefaultState
        // disconnect path, does nothing.
        if (networkId != -1) {
            if (this.addedNewNetwork) {
                this.wifiManager.removeNetwork(networkId);
            } else if (this.reconnectNeeded) {
                this.wifiManager.disableNetwork(networkId);
            }
            this.networkId = -1;
        }
    }

    /**
     * Asks the machine to quit by sending the quit-token message, then detaches callbacks and
     * drops the session configs.
     */
    public final synchronized void destroy() {
        Logger2.info("WifiGovernor: StaMgr", "onDestroy");
        StationStateMachine stationStateMachine = this.stateMachine;
        if (stationStateMachine != null) {
            Handler handler = stationStateMachine.handler;
            if (handler != null) {
                // ask the state machine to quit
                handler.sendMessage(
                        handler.obtainMessage(-1, StateMachine2.SmHandler.QUIT_TOKEN));
            }
        }
        unregisterReceivers();
        // With stateMachine null, later broadcasts, network callbacks and setState callers no
        // longer reach the machine, and a new machine is needed for the next session.
        this.stateMachine = null;
        this.connectedConfig = null;
        this.targetConfig = null;
    }

    /**
     * Guarded by receiversRegistered, so calling it when nothing is registered, or calling it
     * twice, skips both unregister calls.
     */
    public final void unregisterReceivers() {
        Logger2.debug("WifiGovernor: StaMgr", "unregisterWifiStatusReceiver");
        AtomicBoolean atomicBoolean = this.receiversRegistered;
        if (atomicBoolean.get()) {
            // The flag is cleared before the unregister calls, so a later registerReceivers
            // registers again.
            atomicBoolean.set(false);
            this.context.unregisterReceiver(this.wifiStateReceiver);
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.activeNetwork = null;
        }
    }

    /**
     * Guarded by receiversRegistered so the receiver and network callback are registered only once
     * per registration cycle.
     */
    public final void registerReceivers() {
        Logger2.debug("WifiGovernor: StaMgr", "registerWifiStatusReceiver");
        AtomicBoolean atomicBoolean = this.receiversRegistered;
        if (!atomicBoolean.get()) {
            atomicBoolean.set(true);
            IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
            // From UPSIDE_DOWN_CAKE the export flag is passed explicitly; older releases use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.context.registerReceiver(this.wifiStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(this.wifiStateReceiver, intentFilter);
            }
            NetworkRequest build =
                    new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            // Seeds activeNetwork from the current active network before the callback starts;
            // initial true keeps this seed from sending 6 or 7.
            updateActiveNetwork(true, null);
            // On this device type the callback is attached through requestNetwork instead of
            // registerNetworkCallback, with the same Wi-Fi transport request.
            if (DeviceConstants.isMiWatch()) {
                Logger2.debug(
                        "WifiGovernor: StaMgr",
                        "MiWatch, use `request` instead of `callback`");
                this.connectivityManager.requestNetwork(build, this.networkCallback);
            } else {
                this.connectivityManager.registerNetworkCallback(build, this.networkCallback);
            }
        }
    }

    /**
     * Keeps activeNetwork on the first valid Wi-Fi network and turns changes into messages: 7 when
     * the tracked network vanishes and 6 when a new valid one is taken. initial suppresses both
     * messages.
     */
    public final void updateActiveNetwork(boolean initial, Network network) {
        StringBuilder sb = new StringBuilder();
        sb.append(initial);
        sb.append(", ");
        sb.append(network);
        Logger2.debug("WifiGovernor: StaMgr", "updateActiveNetwork: " + sb.toString());
        // Only the seeding call fills a null network from getActiveNetwork; onLost's null stays
        // null.
        if (network == null && initial) {
            network = this.connectivityManager.getActiveNetwork();
            Logger2.debug(
                    "WifiGovernor: StaMgr",
                    "updateActiveNetwork: getActiveNetwork " + network);
        }
        Network currentNetwork = this.activeNetwork;
        // While a tracked network exists, a different network cannot replace it. Example: tracked
        // A, onAvailable(B) while A is still listed returns at the "still exists" log.
        if (currentNetwork != null) {
            if (currentNetwork.equals(network)) {
                StringBuilder sameNetworkText = new StringBuilder();
                Network sameNetwork = this.activeNetwork;
                sameNetworkText.append(sameNetwork);
                sameNetworkText.append(", ");
                sameNetworkText.append(network);
                Logger2.debug(
                        "WifiGovernor: StaMgr",
                        "updateActiveNetwork: New network is the same with active network: "
                                + sameNetworkText.toString());
                return;
            }
            Network ourNetwork = this.activeNetwork;
            boolean stillExists = false;
            // Scans every listed network because onLost does not say which one was lost; a tracked
            // network missing from the list counts as gone.
            for (Network candidate : this.connectivityManager.getAllNetworks()) {
                if (Objects.equals(candidate, ourNetwork)) {
                    stillExists = true;
                }
            }
            if (!stillExists) {
                this.activeNetwork = null;
                // Loss of the tracked network sends WIFI_DISCONNECTED (7), then falls through so
                // the new network can be taken in the same call.
                if (!initial) {
                    StationStateMachine stationStateMachine = this.stateMachine;
                    if (stationStateMachine != null) {
                        stationStateMachine.sendMessage(7);
                    }
                }
            } else {
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "updateActiveNetwork: our network still exists: " + this.activeNetwork);
                return;
            }
        }
        // A network is valid only when it is non-null, has capabilities, has Wi-Fi transport and
        // has no VPN transport. onLost's null therefore always ends here after any loss handling.
        boolean isValid = true;
        if (network == null) {
            Logger2.warn("WifiGovernor: StaMgr", "isValidNetwork: New network is null");
            isValid = false;
        } else {
            NetworkCapabilities networkCapabilities =
                    this.connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                Logger2.warn(
                        "WifiGovernor: StaMgr",
                        "isValidNetwork: New network capability is null");
                isValid = false;
            } else if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                Logger2.warn(
                        "WifiGovernor: StaMgr",
                        "isValidNetwork: New network is an vpn or not wifi network");
                isValid = false;
            }
        }
        Logger2.debug(
                "WifiGovernor: StaMgr", StringAppendHelper.appendBoolean("isValidNetwork: ", isValid));
        if (!isValid) {
            Logger2.warn(
                    "WifiGovernor: StaMgr", "updateActiveNetwork: Invalid new network");
            return;
        }
        // Example: nothing tracked and onAvailable(W) for a valid Wi-Fi network sets activeNetwork
        // to W and sends WIFI_CONNECTED (6).
        this.activeNetwork = network;
        if (!initial) {
            StationStateMachine connectedStateMachine = this.stateMachine;
            if (connectedStateMachine != null) {
                connectedStateMachine.sendMessage(6);
            }
        }
    }

    /**
     * State 0 is disconnected, 1 connecting and 2 connected; only 0 and 2 change the
     * wifi_connect_state system setting, and 1 is only logged.
     */
    public final void setState(int state) {
        String stateText;
        if (state != 0) {
            if (state == 1) {
                stateText = "STATE_CONNECTING";
            } else {
                stateText = state != 2 ? StringFormatter.withPrefix(state, "Unknown state: ") : "STATE_CONNECTED";
            }
        } else {
            stateText = "STATE_DISCONNECTED";
        }
        Logger2.info("WifiGovernor: StaMgr", "updateWifiStateChanged, state=" + stateText);
        if (state == 0) {
            // On deviceType 2 the ethernet interface is switched back and the network saved before
            // connecting is reconnected once, then forgotten.
            if (DeviceConstants.deviceType == 2) {
                WifiGovernorCommon.setEthernetIfaceForTv(true);
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "updateWifiStateChanged, restore network=" + this.savedNetworkId);
                int networkId = this.savedNetworkId;
                if (networkId != -1) {
                    connectNetwork(networkId);
                    this.savedNetworkId = -1;
                }
            }
            // Writes 0 to the wifi_connect_state system setting; state 2 writes 1 below.
            Settings.System.putInt(
                    this.context.getContentResolver(), "wifi_connect_state", 0);
        } else if (state == 2) {
            Settings.System.putInt(
                    this.context.getContentResolver(), "wifi_connect_state", 1);
        }
    }

    /**
     * Listener for single-channel scans; ssid, channel and scanStartTime are filled in by
     * ConnectingState before each scan starts.
     */
    public final class ScanCallback extends WifiGovernorCommon.SingleChannelScanListener {
        public ScanCallback() {
            this.ssid = null;
            this.channel = 0;
            this.scanStartTime = 0L;
        }

        /** Called on a failed scan start: scans the same channel again while the scan thread runs. */
        public final void retryScanIfActive() {
            HandlerThread thread = StationManager.this.scanThread;
            if (thread != null && thread.isAlive()) {
                WifiGovernorCommon.startSingleChannelScan(StationManager.this.context, this.channel, thread.getLooper(), this);
            }
        }

        @Override // com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon.SingleChannelScanListener
        public final void notifyScanResult(boolean contains) {
            // notifyAll needs this object's monitor, the same one ConnectingState waits on.
            synchronized (this) {
                if (contains) {
                    Logger2.info(
                            "WifiGovernor: StaMgr", "ScanListener: ssid found");
                    notifyAll();
                } else {
                    Logger2.debug(
                            "WifiGovernor: StaMgr",
                            "ScanListener: ssid not found, scan again");
                    StationManager stationManager = StationManager.this;
                    WifiGovernorCommon.startSingleChannelScan(
                            stationManager.context,
                            this.channel,
                            stationManager.scanThread.getLooper(),
                            this);
                }
            }
        }
    }

    /**
     * States are DefaultState (root), EnterState, ConnectingState and ConnectedState (children of
     * DefaultState) and StoppingState (its own root). Messages a child leaves unhandled by
     * returning false fall to DefaultState.
     */
    public final class StationStateMachine extends StateMachine2 {
        public final ConnectingState connectingState;
        public final ConnectedState connectedState;
        public final StoppingState stoppingState;

        /**
         * Catches messages the child states do not handle: DISCONNECT_AP (4) tears down as a
         * disconnect, and any other code counts as a connect failure.
         */
        public final class DefaultState extends State2 {
            @Override
            public final void enter() {
                Logger2.info("WifiGovernor: StaMgr", "DefaultState enter");
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "DefaultState processMessage: "
                                + StationManager.stateName(StationManager.this, message.what));
                int what = message.what;
                StationManager stationManager = StationManager.this;
                // For example, WIFI_ENABLED (1) arriving while in EnterState reaches this branch
                // and ends the session through onConnectFailed(false).
                if (what != 4) {
                    StationManager.onConnectFailed(stationManager, false);
                    return true;
                }
                // A non-null connectedConfig means this session connected, so the target network
                // is removed or disabled before onDisconnected runs.
                if (stationManager.connectedConfig != null) {
                    Logger2.info(
                            "WifiGovernor: StaMgr", "disconnect");
                    stationManager.clearTargetNetwork();
                } else {
                    Logger2.debug(
                            "WifiGovernor: StaMgr",
                            "disconnect: No connection called by us");
                }
                StationManager.onDisconnected(stationManager);
                stationManager.destroy();
                return true;
            }
        }

        /**
         * Entered once the target is reached; records the session, reports success and hands the
         * gateway address, when it shares the station's subnet, to the pairing task.
         */
        public final class ConnectedState extends State2 {
            @Override
            public final void enter() {
                Logger2.info(
                        "WifiGovernor: StaMgr", "ConnectedState enter");
                StationManager stationManager = StationManager.this;
                Logger2.info("WifiGovernor: StaMgr", "onConnected");
                // connectedConfig must take targetConfig before targetConfig is cleared below.
                // Otherwise the connected session would have no config.
                stationManager.connectedConfig = stationManager.targetConfig;
                stationManager.setState(2);
                stationManager.targetConfig = null;
                // 304 marks a session that was already on the target when CONNECT_AP arrived; 0
                // marks one connected by this manager.
                int resultCode = stationManager.reconnectNeeded ? 0 : 304;
                WifiEventDispatcher dispatcher =
                        stationManager.eventDispatcher;
                WifiApConfig wifiApConfig = stationManager.connectedConfig;
                // The gateway is looked up only when wlan0 has an IP; a missing IP or a zero
                // gateway leaves gatewayIp null.
                String ipByInterfaceName = WifiGovernorCommon.getIpByInterfaceName("wlan0");
                String gatewayIp = null;
                if (ipByInterfaceName == null) {
                    Logger2.warn(
                            "WifiGovernor: StaMgr", "Can't get IP address of wlan0");
                } else {
                    int gateway = stationManager.wifiManager.getDhcpInfo().gateway;
                    if (gateway == 0) {
                        Logger2.warn(
                                "WifiGovernor: StaMgr", "Invalid gateway");
                    } else {
                        InetAddress byAddress;
                        synchronized (NetCommonApi.class) {
                            // the gateway int holds the address in little-endian order
                            byte octet1 = (byte) gateway;
                            byte octet2 = (byte) (gateway >> 8);
                            byte octet3 = (byte) (gateway >> 16);
                            byte octet4 = (byte) (gateway >> 24);
                            try {
                                byAddress =
                                        InetAddress.getByAddress(
                                                new byte[] {octet1, octet2, octet3, octet4});
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                                byAddress = null;
                            }
                        }
                        Objects.requireNonNull(byAddress);
                        String hostAddress = byAddress.getHostAddress();
                        if (!hostAddress
                                .substring(0, hostAddress.lastIndexOf("."))
                                .equals(
                                        ipByInterfaceName.substring(
                                                0, ipByInterfaceName.lastIndexOf(".")))) {
                            Logger2.warn(
                                    "WifiGovernor: StaMgr", "Not a softap connection");
                        } else {
                            Logger2.debug(
                                    "WifiGovernor: StaMgr",
                                    "Gateway IP is " + PrivacyUtils2.maskIpAddress(hostAddress));
                            gatewayIp = hostAddress;
                        }
                    }
                }
                if (wifiApConfig == null) {
                    Logger2.warn("WifiGovernor: Common", "trackOnStaConnectSuccess: config is null");
                } else if (!wifiApConfig.isAp) {
                    WifiGovernorTrack.trackConnectResult(wifiApConfig, resultCode);
                    // In this branch isAp is false, so the role stored is STATION; the tag
                    // returned by storeRole is kept on the config.
                    String roleName =
                            (wifiApConfig.isAp
                                            ? WifiGovernorConstant.WifiLinkRole.SOFTAP
                                            : WifiGovernorConstant.WifiLinkRole.STATION)
                                    .name();
                    wifiApConfig.tag =
                            WifiGovernorTrack.reporter.storeRole(roleName, wifiApConfig.remoteDeviceType, 0L);
                }
                // Posted whether or not a gateway was found; the task receives null in those
                // cases.
                dispatcher.handler.post(new PairingRequestTask(dispatcher, gatewayIp));
            }

            @Override
            public final boolean processMessage(Message message) {
                StationStateMachine stationStateMachine = StationStateMachine.this;
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "ConnectedState, processMessage: "
                                + StationManager.stateName(StationManager.this, message.what));
                int what = message.what;
                StoppingState stopping = stationStateMachine.stoppingState;
                if (what != 2) {
                    if (what == 4) {
                        StationManager stationManager = StationManager.this;
                        if (stationManager.connectedConfig != null) {
                            Logger2.info(
                                    "WifiGovernor: StaMgr", "disconnect");
                            stationManager.clearTargetNetwork();
                        } else {
                            Logger2.debug(
                                    "WifiGovernor: StaMgr",
                                    "disconnect: No connection called by us");
                        }
                        stationStateMachine.transitionTo(stopping);
                        return true;
                    }
                    if (what != 7) {
                        return false;
                    }
                }
                stationStateMachine.transitionTo(stopping);
                return true;
            }
        }

        /**
         * Runs the connect attempt: message 3 starts it, 5 retries, 6 checks whether the target
         * was reached and 8 gives up. 2 stops, and other codes fall to DefaultState.
         */
        public final class ConnectingState extends State2 {
            @Override
            public final void enter() {
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "ConnectingState enter");
            }

            @Override
            public final boolean processMessage(Message message) {
                StationStateMachine stationStateMachine = StationStateMachine.this;
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "ConnectingState, processMessage: "
                                + StationManager.stateName(StationManager.this, message.what));
                int what = message.what;
                // WIFI_ENABLED (1) and WIFI_DISCONNECTED (7) are absorbed here so that they
                // neither abort nor restart the attempt.
                if (what != 1 && what != 7) {
                    if (what == 2) {
                        stationStateMachine.transitionTo(stationStateMachine.stoppingState);
                        return true;
                    }
                    StationManager stationManager = StationManager.this;
                    if (what == 3) {
                        // When the framework already reports the target id, the session connects
                        // without any scan or connect call.
                        WifiInfo connectionInfo = stationManager.wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            if (stationManager.networkId == connectionInfo.getNetworkId()) {
                                Logger2.info(
                                        "WifiGovernor: StaMgr",
                                        "Already connected to target network");
                                // networkId is reset first so clearTargetNetwork later leaves
                                // alone a network the device was already using.
                                stationManager.networkId = -1;
                                stationStateMachine.transitionTo(stationStateMachine.connectedState);
                                stationManager.reconnectNeeded = false;
                                return true;
                            }
                            // This id is reconnected by setState(0) on deviceType 2 once
                            // this session ends.
                            stationManager.savedNetworkId = connectionInfo.getNetworkId();
                            Logger2.info(
                                    "WifiGovernor: StaMgr",
                                    "Save network ID=" + stationManager.savedNetworkId);
                        }
                        // Only when the state on top of the stack is connectedState and
                        // targetConfig matches connectedConfig does it move straight to
                        // connectedState. Otherwise it sets reconnectNeeded, arms the 20 s
                        // CONNECT_TIMEOUT and falls through to the scan-and-connect block below.
                        StationStateMachine machine = stationManager.stateMachine;
                        // look up the state on top of the state stack
                        StateMachine2.SmHandler smHandler = machine.handler;
                        State2 currentState = null;
                        if (smHandler != null) {
                            int topIndex = smHandler.stateStackTopIndex;
                            if (topIndex >= 0) {
                                currentState = smHandler.stateStack[topIndex].state;
                            }
                        }
                        if (currentState != machine.connectedState
                                || !WifiApConfig.isSameConfig(
                                        stationManager.targetConfig,
                                        stationManager.connectedConfig)) {
                            stationManager.reconnectNeeded = true;
                            // The timeout is armed only on CONNECT_AP, so retries do not extend
                            // it: the whole attempt has 20 s.
                            stationStateMachine.sendMessageDelayed(8, 20000L);
                        } else {
                            stationStateMachine.transitionTo(stationStateMachine.connectedState);
                            stationManager.reconnectNeeded = false;
                            return true;
                        }
                    } else if (what != 5) {
                        if (what != 6) {
                            if (what != 8) {
                                return false;
                            }
                            // Pending retries are dropped before teardown so no retry runs against
                            // a destroyed session.
                            stationStateMachine.removeMessages(5);
                            StationManager.onConnectFailed(stationManager, true);
                            return true;
                        }
                        // WIFI_CONNECTED only counts when the connected id equals networkId; a
                        // different network triggers an immediate retry instead.
                        if (StationManager.isConnectedToTarget(stationManager)) {
                            stationStateMachine.transitionTo(stationStateMachine.connectedState);
                            return true;
                        }
                        Logger2.warn(
                                "WifiGovernor: StaMgr",
                                "ConnectingState: Connected to other ap, so retry");
                        stationStateMachine.sendMessage(5);
                        return true;
                    }
                    // Reached by CONNECT_AP (3) falling through and by CONNECT_AP_RETRY (5). Any
                    // queued retry is removed first, so at most one stays pending.
                    stationStateMachine.removeMessages(5);
                    if (message.what == 5) {
                        // Only real retries count and are reported; the first attempt from message
                        // 3 is not counted.
                        int retries = stationManager.retryCount + 1;
                        stationManager.retryCount = retries;
                        WifiApConfig wifiApConfig = stationManager.targetConfig;
                        if (wifiApConfig != null) {
                            WifiConnectInfoReporter.WifiConnectInfoTracker eventBuilder =
                                    WifiGovernorTrack.buildEvent(
                                            wifiApConfig.isAp
                                                    ? WifiGovernorConstant.WifiLinkRole.SOFTAP
                                                    : WifiGovernorConstant.WifiLinkRole.STATION,
                                            WifiGovernorConstant.WifiConnectEvent.FAILED,
                                            wifiApConfig.remoteDeviceType,
                                            5,
                                            WifiGovernorCommon.getFrequencyOfChannel(wifiApConfig.channel));
                            eventBuilder.putMetadata(retries, "idm_wifi_retry");
                            eventBuilder.report();
                        }
                    }
                    boolean connectStarted;
                    // Holds the manager lock across the scan wait and connect, keeping
                    // clearTargetNetwork, destroy and connectNetwork from other threads out until
                    // this attempt is done.
                    synchronized (stationManager) {
                        WifiApConfig config = stationManager.targetConfig;
                        Logger2.info(
                                "WifiGovernor: StaMgr",
                                "tryScanAndConnect enter: netId="
                                        + stationManager.networkId
                                        + ", wifiApConfig="
                                        + config);
                        if (stationManager.networkId == -1) {
                            Logger2.warn(
                                    "WifiGovernor: StaMgr",
                                    "tryScanAndConnect exit: Invalid networkId to connect");
                            connectStarted = false;
                        } else if (config == null) {
                            Logger2.warn(
                                    "WifiGovernor: StaMgr",
                                    "tryScanAndConnect exit: ap config can't be null");
                            connectStarted = false;
                        } else {
                            // Channel 0 or below skips the scan and connects directly.
                            if (config.channel > 0) {
                                // scan the AP's channel first and wait briefly for the ssid
                                (stationManager.scanThread = new HandlerThread("ScanListenerThread")).start();
                                WifiGovernorCommon.SingleChannelScanListener listener =
                                        stationManager.scanListener;
                                String ssid = config.ssid;
                                int channel = config.channel;
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                listener.ssid = ssid;
                                listener.channel = channel;
                                listener.scanStartTime = elapsedRealtime;
                                WifiGovernorCommon.startSingleChannelScan(
                                        stationManager.context,
                                        config.channel,
                                        stationManager.scanThread.getLooper(),
                                        stationManager.scanListener);
                                // Blocks this state-machine thread for at most 1000 ms;
                                // notifyScanResult ends it early when the ssid is seen. Connecting
                                // continues after the timeout either way.
                                synchronized (stationManager.scanListener) {
                                    try {
                                        stationManager.scanListener.wait(1000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                stationManager.scanThread.quit();
                            }
                            // Connecting state (1) is only logged by setState; a failed reflective
                            // call skips it but still counts as started.
                            if (stationManager.connectNetwork(stationManager.networkId)) {
                                stationManager.setState(1);
                            }
                            Logger2.info("WifiGovernor: StaMgr", "tryScanAndConnect exit");
                            connectStarted = true;
                        }
                    }
                    if (connectStarted) {
                        // Next retry in 5 s. Example with channel 0: attempts start near 0, 5, 10
                        // and 15 s after CONNECT_AP, and CONNECT_TIMEOUT at 20 s ends the session
                        // unless a matching WIFI_CONNECTED arrives first.
                        stationStateMachine.sendMessageDelayed(5, 5000L);
                        return true;
                    }
                } else {
                    return true;
                }
                // Reached only when networkId is -1 or targetConfig is null; StoppingState then
                // tears the session down.
                stationStateMachine.transitionTo(stationStateMachine.stoppingState);
                return true;
            }

            @Override
            public final void exit() {
                StationStateMachine stationStateMachine = StationStateMachine.this;
                stationStateMachine.removeMessages(5);
                stationStateMachine.removeMessages(8);
                WifiGovernorCommon.setAutojoinGlobal(true);
            }
        }

        /**
         * Initial state: waits for CONNECT_AP (3); other codes fall to DefaultState, so 4 ends the
         * session as a disconnect and anything else as a connect failure.
         */
        public final class EnterState extends State2 {
            @Override
            public final void enter() {
                Logger2.info("WifiGovernor: StaMgr", "EnterState enter");
            }

            @Override
            public final boolean processMessage(Message message) {
                StationStateMachine stationStateMachine = StationStateMachine.this;
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "EnterState, processMessage: "
                                + StationManager.stateName(StationManager.this, message.what));
                if (message.what != 3) {
                    return false;
                }
                // defer the message so the next state handles it
                StateMachine2.SmHandler smHandler = stationStateMachine.handler;
                Message deferred = smHandler.obtainMessage();
                // A copy is queued because the original message is recycled once handling returns.
                deferred.copyFrom(message);
                smHandler.deferredMessages.add(deferred);
                stationStateMachine.transitionTo(stationStateMachine.connectingState);
                return true;
            }
        }

        /**
         * Teardown state entered from ConnectingState or ConnectedState; entering it tracks the
         * disconnection and destroys the manager.
         */
        public final class StoppingState extends State2 {
            @Override
            public final void enter() {
                Logger2.info(
                        "WifiGovernor: StaMgr", "StoppingState enter");
                StationManager stationManager = StationManager.this;
                // onDisconnected resets the connect state; destroy then quits the machine, so few
                // messages reach this state afterwards.
                StationManager.onDisconnected(stationManager);
                stationManager.destroy();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.info(
                        "WifiGovernor: StaMgr",
                        "StoppingState, processMessage: "
                                + StationManager.stateName(StationManager.this, message.what));
                // StoppingState has no parent, so codes other than 4 stay unhandled here instead
                // of reaching DefaultState.
                if (message.what != 4) {
                    return false;
                }
                StationManager stationManager = StationManager.this;
                WifiEventDispatcher dispatcher =
                        stationManager.eventDispatcher;
                WifiApConfig wifiApConfig = stationManager.connectedConfig;
                if (wifiApConfig == null) {
                    wifiApConfig = stationManager.targetConfig;
                }
                // A DISCONNECT_AP reaching this state is tracked with reason 7, using
                // connectedConfig or, failing that, targetConfig.
                dispatcher.trackOnStaDisconnection(wifiApConfig, 7);
                return true;
            }
        }

        /**
         * Builds the state tree; connectingState, connectedState and stoppingState are kept in
         * fields because the states transition to them by reference.
         */
        public StationStateMachine() {
            super("StationStateMachine");
            DefaultState defaultState = new DefaultState();
            EnterState enterState = new EnterState();
            this.connectingState = new ConnectingState();
            this.connectedState = new ConnectedState();
            this.stoppingState = new StoppingState();
            addState(defaultState);
            addState(enterState, defaultState);
            addState(this.connectingState, defaultState);
            addState(this.connectedState, defaultState);
            // Added without a parent, so DefaultState's fallback handling does not apply while
            // stopping.
            addState(this.stoppingState);
            // The initial state is set on the handler directly; EnterState is where the first
            // CONNECT_AP must arrive.
            this.handler.initialState = enterState;
        }
    }
}
