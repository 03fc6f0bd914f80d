/*
 * Turns Wi-Fi hotspot and P2P events into numbered messages for a StateMachine2. Each handler
 * first checks the instance's state field, and handlers for a single peer also check the target
 * client MAC. Handlers gated on state 8 drive the hotspot flow: onApInfoUpdated starts a 20-second
 * connect timer and posts the AP details, and the success, failure, stop and timeout handlers
 * cancel that timer before posting their own codes. Handlers gated on state 4 mostly log, though
 * two of them post 34. Two static helpers turn a found or lost EndPoint into callbacks on the
 * service's wifiGovernor, after a protocol version check.
 */
package com.xiaomi.mi_connect_service.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Message;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import wifi.governor.WifiApConfig;
import app.coap.CoroutineUtils;
import app.coap.CoapMailMatcher;
import app.ble3.Logger2;
import app.ble3.StateMachine2;
import coap.CoapResponder;
import text.StringFormatter;
import wifi.p2p.governor.P2pConfig;
import util.collections.StringBuilders;
import transmitter.CoapClient;
import transmitter.CoapClientFactory;

import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;

public final class CompatWifiEventCallback implements WifiEventListener {
    /**
     * Left null when the constructor is given a null machine; each handler reads it again and logs
     * an error instead of posting when it is null.
     */
    public StateMachine2 stateMachine;
    /**
     * MAC of the peer this instance serves. A null value or the literal "02:00:00:00:00:00" lets
     * any peer through. A successful connect event replaces it with that peer's MAC, so later
     * events from other peers are only logged.
     */
    public String targetClient;
    /**
     * Log prefix built from this object's hash plus ": ", so the logs of several instances can be
     * told apart; null if construction was rejected.
     */
    public final String tag;
    /**
     * Non-null only while a connect timeout is pending; cancelConnectTimer clears it so that
     * onApInfoUpdated can arm a fresh one.
     */
    public Timer connectTimer;
    /**
     * Decides which handler group is live: 8 enables the hotspot handlers, 4 the P2P ones, and the
     * default 0 disables both. The constructor sets 8 only when it is given a state machine.
     */
    public int state = 0;

    public CompatWifiEventCallback(StateMachine2 stateMachine, String targetClient) {
        // A null machine ends construction early and leaves state at 0, so every gated handler
        // returns without acting.
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", "stateMachine can't be null");
            this.tag = null;
            return;
        }
        String prefix = hashCode() + ": ";
        this.tag = prefix;
        StringBuilder e = StringBuilders.startBuilder(prefix, "target client: ");
        e.append(PrivacyUtils2.maskMacString(targetClient));
        Logger2.debug("WifiGovernor: Common", e.toString());
        this.stateMachine = stateMachine;
        this.targetClient = targetClient;
        this.state = 8;
    }

    /**
     * Does nothing when no timer is pending, so each success, failure and stop path can call it
     * without checking first; reason only labels the log line.
     */
    public final void cancelConnectTimer(String reason) {
        if (this.connectTimer != null) {
            StringBuilder e = new StringBuilder();
            e.append(this.tag);
            e.append("connect timer canceled: ");
            e.append(reason);
            Logger2.debug("WifiGovernor: Common", e.toString());
            // Timer.cancel drops the scheduled ApConnectFailTask if it has not run yet. Clearing
            // the field afterwards lets a later onApInfoUpdated start a new timer.
            this.connectTimer.cancel();
            this.connectTimer = null;
        }
    }

    /**
     * Rebuilds the given endpoint as an IP_P2P endpoint reached at ip. It reports that endpoint
     * only if a discovery listener exists, the endpoint has an id hash, its version is above 1.1
     * and a remote CoAP port answers a knock. The probing runs on the calling thread, so the call
     * can block through as many as fifty knocks.
     */
    public static void notifyEndPointFound(String ip, EndPoint endPoint, int apId) {
        if (endPoint == null) {
            Logger2.error("WifiGovernor: Common", "endPointFound error!");
            return;
        }
        // Only the fields listed below are copied. The new endpoint takes the wifiGovernor as its
        // governor, and one fresh BonjourService serves as both its IP service and its generic
        // service.
        EndPoint p2pEndPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
        p2pEndPoint.valid = endPoint.valid;
        p2pEndPoint.name = endPoint.name;
        p2pEndPoint.deviceType = endPoint.deviceType;
        p2pEndPoint.setIdHash(endPoint.getIdHash());
        p2pEndPoint.setExtraHash(endPoint.getExtraHash());
        p2pEndPoint.versionMajor = endPoint.versionMajor;
        p2pEndPoint.versionMinor = endPoint.versionMinor;
        p2pEndPoint.setGovernor(MiConnectService.instance.wifiGovernor);
        p2pEndPoint.alias = endPoint.alias;
        p2pEndPoint.commPort = endPoint.commPort;
        BonjourService bonjourService = new BonjourService();
        bonjourService.ip = ip;
        // The first port to probe comes from resolvePort; the probe loop below may move it up.
        bonjourService.port = CoroutineUtils.INSTANCE.resolvePort(p2pEndPoint);
        p2pEndPoint.ipBonjourService = bonjourService;
        p2pEndPoint.bonjourService = bonjourService;
        int versionMajor = p2pEndPoint.versionMajor;
        int versionMinor = p2pEndPoint.versionMinor;
        int deviceType = p2pEndPoint.deviceType;
        Logger2.debug("WifiGovernor: Common", StringFormatter.concat(deviceType, "endPointFound deviceType:"));
        // The advertisement carries apId as its only id plus a single zero byte. It is built
        // before the listener and version checks, so it is simply dropped when they return early.
        MiConnectAdvData miConnectAdvData = new MiConnectAdvData(versionMajor, versionMinor, new int[]{apId}, new byte[]{0}, p2pEndPoint.name, p2pEndPoint.getIdHash(), -1, deviceType, (byte) 2, null);
        MiConnectListener discoveryCallback = MiConnectService.instance.wifiGovernor.discoveryCallback;
        if (discoveryCallback == null || p2pEndPoint.getIdHash() == null) {
            return;
        }
        // Versions up to 1.1 are rejected: 0.x, 1.0 and 1.1 return here, while 1.2 or 2.0 pass.
        // notifyEndPointLost applies the same check.
        if (versionMajor <= 1 && (versionMajor != 1 || versionMinor <= 1)) {
            Logger2.debug("WifiGovernor: Common", "isVersionAvailable: false");
            return;
        }
        Logger2.debug("WifiGovernor: Common", "isVersionAvailable: true");
        Logger2.info("WifiGovernor: Common", "endPointFound: " + p2pEndPoint);
        BonjourService service = p2pEndPoint.bonjourService;
        Logger2.verbose("WifiGovernor: Common", "checkRemoteCoapServerPort enter, init port " + service.port);
        CoapClient client = CoapClientFactory.getInstance(CoapResponder.Holder.INSTANCE.coapServer);
        // Probe up to five consecutive ports, ten attempts each
        for (int retry = 0; retry < 5; retry++) {
            for (int attempt = 0; attempt < 10; attempt++) {
                // Each knock uses the service's current port, and a success leaves service.port at
                // the port that answered, so the endpoint is reported with it. Example: with a
                // resolved port P and the server on P+2, two rounds of ten knocks fail, the port
                // reaches P+2 and the third round reports the endpoint.
                if (((CoapMailMatcher) client).knock(service)) {
                    Logger2.verbose("WifiGovernor: Common", "checkRemoteCoapServerPort, find port " + service.port);
                    ((DiscoveryManager.DiscoveryListener2) discoveryCallback).onEndpointFound(p2pEndPoint, miConnectAdvData);
                    return;
                }
            }
            // After ten failed knocks the port moves up by one. When all five rounds fail, the
            // port ends at the start plus five and the listener is not called.
            service.port++;
        }
        Logger2.error("WifiGovernor: Common", "Reach max retry count, find port fail");
    }

    /**
     * Reports a lost endpoint on two channels, each as a task on the ExecutorHolder pool. The
     * connect callback is told with reason whatever the version. The discovery listener is told
     * only when the endpoint has an id hash and passes the same above-1.1 check as
     * notifyEndPointFound. If the holder's executor is null, that task is dropped without a log.
     */
    public static void notifyEndPointLost(int apId, int reason, EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.error("WifiGovernor: Common", "endPointLost error!");
            return;
        }
        // apId becomes the single service id handed to the discovery listener.
        int[] serviceIds = {apId};
        MiConnectCallback connectCallback = MiConnectService.instance.wifiGovernor.connectCallback;
        if (connectCallback != null) {
            ExecutorHolder holder = ExecutorHolder.getInstance();
            ConnectEventTask task = new ConnectEventTask(connectCallback, reason, endPoint);
            ThreadPoolExecutor executor = holder.executor;
            if (executor != null) {
                executor.execute(task);
            }
        }
        int versionMajor = endPoint.versionMajor;
        int versionMinor = endPoint.versionMinor;
        MiConnectListener discoveryCallback = MiConnectService.instance.wifiGovernor.discoveryCallback;
        if (discoveryCallback == null || endPoint.getIdHash() == null) {
            return;
        }
        if (versionMajor <= 1 && (versionMajor != 1 || versionMinor <= 1)) {
            Logger2.debug("WifiGovernor: Common", "isVersionAvailable: false");
            return;
        }
        Logger2.debug("WifiGovernor: Common", "isVersionAvailable: true");
        Logger2.info("WifiGovernor: Common", "endPointLost: " + endPoint);
        ExecutorHolder holder = ExecutorHolder.getInstance();
        PeerNotifyTask task = new PeerNotifyTask(endPoint, discoveryCallback, serviceIds);
        ThreadPoolExecutor executor = holder.executor;
        if (executor != null) {
            executor.execute(task);
        }
    }

    /**
     * Only in state 8: cancels any pending connect timer, logs onApClosed and posts 35.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onTimeout() {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", this.tag + "onApClosed: stateMachine == null");
            return;
        }
        cancelConnectTimer("onApClosed");
        Logger2.debug("WifiGovernor: Common", this.tag + "onApClosed");
        stateMachine.sendMessage(35);
    }

    /**
     * Hotspot peer loss, logged as onApDisconnect. For a matching peer it cancels the connect
     * timer and posts 34; any other peer is only logged with both MACs masked. Unlike the success
     * handlers, it leaves targetClient unchanged.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onConnectFail(String peerMac) {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onApDisconnect: stateMachine == null");
            return;
        }
        String target = this.targetClient;
        // equals returns false for a null peerMac, so a null peer passes only when the target is
        // null or the wildcard literal.
        if (target == null || target.equals(peerMac) || this.targetClient.equals("02:00:00:00:00:00")) {
            cancelConnectTimer("onApDisconnect");
            Logger2.debug("WifiGovernor: Common", logPrefix + "onApDisconnect");
            stateMachine.sendMessage(34);
            return;
        }
        StringBuilder e = StringBuilders.startBuilder(logPrefix, "onApDisconnect: not client for this app, mac=");
        e.append(PrivacyUtils2.maskMacString(peerMac));
        e.append(", target client mac=");
        e.append(PrivacyUtils2.maskMacString(this.targetClient));
        Logger2.debug("WifiGovernor: Common", e.toString());
    }

    /**
     * For a matching peer it adopts peerMac as targetClient, stops the connect timer and posts 24
     * with ip under "ip_update". Example: with a null target, an event from peer A sets the target
     * to A; a later event from peer B then fails the match and is only logged.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onCredentialsReady(String ip, String peerMac) {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onApConnectSucc: stateMachine == null");
            return;
        }
        String target = this.targetClient;
        if (target == null || target.equals(peerMac) || this.targetClient.equals("02:00:00:00:00:00")) {
            // Fixing the target here is what makes later per-peer handlers ignore other peers. A
            // null peerMac would set the target back to null and open the filter again.
            this.targetClient = peerMac;
            cancelConnectTimer("onApConnectSucc");
            Logger2.debug("WifiGovernor: Common", logPrefix + "onApConnectSucc");
            // Message.obtain with the machine's handler takes a pooled Message aimed at that
            // handler, and the IP travels in its data Bundle.
            Message message = Message.obtain(stateMachine.handler);
            message.what = 24;
            message.getData().putString("ip_update", ip);
            stateMachine.sendMessage(message);
            return;
        }
        StringBuilder e = StringBuilders.startBuilder(logPrefix, "onApConnectSucc: not client for this app, mac=");
        e.append(PrivacyUtils2.maskMacString(peerMac));
        e.append(", target client mac=");
        e.append(PrivacyUtils2.maskMacString(this.targetClient));
        Logger2.debug("WifiGovernor: Common", e.toString());
    }

    /**
     * Logged as onApStarted. It arms the 20-second connect timer if none is pending, then posts 20
     * with the AP's IP, channel and MAC. Repeated calls while a timer is pending do not restart
     * it, so the deadline runs from the first call.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onApInfoUpdated(WifiApConfig wifiApConfig) {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onApStarted: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onApStarted");
        if (this.connectTimer == null) {
            Logger2.debug("WifiGovernor: Common", logPrefix + "connect timer started: 20000ms");
            Timer timer = new Timer();
            this.connectTimer = timer;
            // If 20000 ms pass without a cancel, the Timer's own thread runs ApConnectFailTask
            // with this instance.
            timer.schedule(new ApConnectFailTask(this), 20000L);
        }
        Message message = Message.obtain(stateMachine.handler);
        message.what = 20;
        // wifiApConfig must be non-null; its fields go under the keys ap_ip_ad, ap_chan and
        // ap_mac_address.
        message.getData().putString("ap_ip_ad", wifiApConfig.ipAddress);
        message.getData().putInt("ap_chan", wifiApConfig.channel);
        message.getData().putString("ap_mac_address", wifiApConfig.apMacAddress);
        stateMachine.sendMessage(message);
    }

    /**
     * Only in state 8: posts 26 and leaves any connect timer running.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onApStartFail(int reason) {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onApStartFail: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onApStartFail");
        stateMachine.sendMessage(26);
    }

    /**
     * Does nothing in any state.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onConnectSuccess() {
    }

    /**
     * Logged as onStaConnectFailure: cancels the connect timer and posts 30.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onApStopped() {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onStaConnectFailure: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onStaConnectFailure");
        cancelConnectTimer("onStaConnectFailure");
        stateMachine.sendMessage(30);
    }

    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onConnectStart() {
    }

    /**
     * Only in state 4: logs onP2PGroupCreateFail and posts nothing.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onDisconnected() {
        if (this.state != 4) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onP2PGroupCreateFail: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onP2PGroupCreateFail");
    }

    /**
     * Only in state 4: logs onP2PConnectSucc and posts nothing.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onClientJoined(P2pConfig p2pConfig) {
        if (this.state != 4) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onP2PConnectSucc: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onP2PConnectSucc");
    }

    /**
     * Only in state 4: logs onP2PConnectLost and posts 34, the same code the hotspot loss handlers
     * post.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onP2pDeviceChanged(WifiP2pDevice p2pDevice) {
        if (this.state != 4) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onP2PConnectLost: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onP2PConnectLost");
        stateMachine.sendMessage(34);
    }

    /**
     * Only in state 4: logs onP2PGroupRemoved and posts 34.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onApStarted() {
        if (this.state != 4) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onP2PGroupRemoved: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onP2PGroupRemoved");
        stateMachine.sendMessage(34);
    }

    /**
     * Same matching and effects as onCredentialsReady, logged as onStaConnectSuccess: it adopts
     * peerMac, cancels the timer and posts 24 with ip.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onPairingRequest(String ip, String peerMac) {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onStaConnectSuccess: stateMachine == null");
            return;
        }
        String target = this.targetClient;
        if (target == null || target.equals(peerMac) || this.targetClient.equals("02:00:00:00:00:00")) {
            this.targetClient = peerMac;
            cancelConnectTimer("onStaConnectSuccess");
            Logger2.debug("WifiGovernor: Common", logPrefix + "onStaConnectSuccess");
            Message message = Message.obtain(stateMachine.handler);
            message.what = 24;
            message.getData().putString("ip_update", ip);
            stateMachine.sendMessage(message);
            return;
        }
        StringBuilder e = StringBuilders.startBuilder(logPrefix, "onStaConnectSuccess: not client for this app, mac=");
        e.append(PrivacyUtils2.maskMacString(peerMac));
        e.append(", target client mac=");
        e.append(PrivacyUtils2.maskMacString(this.targetClient));
        Logger2.debug("WifiGovernor: Common", e.toString());
    }

    /**
     * Only in state 4: logs onP2PGroupCreateSucc and posts nothing.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onScanResult(P2pConfig p2pConfig) {
        if (this.state != 4) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onP2PGroupCreateSucc: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onP2PGroupCreateSucc");
    }

    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onScanStart() {
    }

    /**
     * Only in state 4: logs onP2PConnectFail and posts nothing.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onScanStop() {
        if (this.state != 4) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onP2PConnectFail: stateMachine == null");
            return;
        }
        Logger2.debug("WifiGovernor: Common", logPrefix + "onP2PConnectFail");
    }

    /**
     * Logged as onStaDisconnected. A matching peer posts 34, but unlike onConnectFail it neither
     * cancels the connect timer nor changes targetClient.
     */
    @Override // com.xiaomi.mi_connect_service.wifi.WifiEventListener
    public final void onApConnected(String peerMac) {
        if (this.state != 8) {
            return;
        }
        StateMachine2 stateMachine = this.stateMachine;
        String logPrefix = this.tag;
        if (stateMachine == null) {
            Logger2.error("WifiGovernor: Common", logPrefix + "onStaDisconnected: stateMachine == null");
            return;
        }
        String target = this.targetClient;
        if (target == null || target.equals(peerMac) || this.targetClient.equals("02:00:00:00:00:00")) {
            Logger2.debug("WifiGovernor: Common", logPrefix + "onStaDisconnected");
            stateMachine.sendMessage(34);
            return;
        }
        StringBuilder e = StringBuilders.startBuilder(logPrefix, "onStaDisconnected: not client for this app, mac=");
        e.append(PrivacyUtils2.maskMacString(peerMac));
        e.append(", target client mac=");
        e.append(PrivacyUtils2.maskMacString(this.targetClient));
        Logger2.debug("WifiGovernor: Common", e.toString());
    }
}
