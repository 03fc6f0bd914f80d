/*
 * Turns WifiGovernor events into actions on one ConnPeer. Success events build a WifiConfig, from
 * the event data or from the peer's apConfig, and pass it to ConnPeer.onWifiConfigReady. Failure
 * events call sendErrorCallback, which reports an error and releases the peer. Loss and stop
 * events call notifyCallback, with true to always release or false to let the type decide. Some
 * handlers first post a task to the service executor.
 */
package app.connect;

import android.net.wifi.p2p.WifiP2pDevice;

import app.ble3.Logger2;
import com.ixleria.wifi.util.ConfigMessagingRunnable;
import com.xiaomi.idm.api.proto.IDMServiceProto.WifiConfig;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultDispatchTask;
import com.xiaomi.mi_connect_service.ServiceListenerAdapter;
import com.xiaomi.mi_connect_service.ServiceMarker;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;

import text.StringFormatter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

public final class ConnWifiListener implements WifiEventListener {

    /**
     * Every handler acts on this single peer.
     */
    public final ConnPeer connPeer;

    public ConnWifiListener(ConnPeer connPeer) {
        this.connPeer  = connPeer;
    }
    @Override
    public final void onScanResult(P2pConfig config) {
        if (config == null) {
            Logger2.warn("ConnPeer", "p2pConfig == null");
            return;
        }
        String valueOf = String.valueOf(config);
        StringBuilder sb = new StringBuilder("onP2PGroupCreateSucc: ");
        sb.append(valueOf);
        sb.append(", mIsPendingUninit = ");
        sb.append(this.connPeer.pendingDeinit);
        Logger2.info("ConnPeer", sb.toString());
        ConnPeer.onWifiConfigReady(this.connPeer, WifiConfig.newBuilder().setSsid(config.ssid).setPwd(config.password).setUse5GBand(config.use5GBand).setChannel(config.frequency).setMacAddr(config.macAddress).build());
    }

    @Override
    public final void onClientJoined(P2pConfig config) {
        if (config == null) {
            Logger2.warn("ConnPeer", "p2pConfig == null");
            return;
        }
        Logger2.info("ConnPeer", "onP2PConnectSucc: ".concat(String.valueOf(config)));
        ConnPeer peer = this.connPeer;
        ServiceMarker serviceMarker = peer.owner;
        String idHash = this.connPeer.connParam.getIdHash();
        // The owner is always a ServiceListenerAdapter, since the ConnPeer constructor accepts
        // only that type, so this cast holds.
        ServiceListenerAdapter iDMMiConnectServiceListener = (ServiceListenerAdapter) serviceMarker;
        MiConnectService service = iDMMiConnectServiceListener.outer.getService();
        ResultDispatchTask factory = new ResultDispatchTask(iDMMiConnectServiceListener, config, idHash, 0);
        service.executor.execute(factory);
        ConnPeer.onWifiConfigReady(peer, WifiConfig.newBuilder().setSsid(config.ssid).setPwd(config.password).setChannel(config.frequency).setMacAddr(config.macAddress).setRemoteIp(config.remoteIp).setLocalIp(config.localIp).build());
    }

    @Override
    public final void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {
        Logger2.info("ConnPeer", "onP2PConnectLost");
        ConnPeer peer = this.connPeer;
        if (peer.executor == null) {
            peer.executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        }
        peer.executor.execute(new ReleaseTask(this));
    }
    @Override
    public final void onPairingRequest(String remoteIp, String macAddr) {
        Logger2.info("ConnPeer", "onStaConnectSuccess");
        ConnPeer.onWifiConfigReady(this.connPeer, WifiConfig.newBuilder().setSsid(this.connPeer.apConfig.ssid).setPwd(this.connPeer.apConfig.pwd).setChannel(this.connPeer.apConfig.channel).setRemoteIp(remoteIp).build());
    }

    @Override
    public final void onCredentialsReady(String remoteIp, String macAddr) {
        Logger2.info("ConnPeer", "onApConnectSucc");
        ConnPeer.onWifiConfigReady(this.connPeer, WifiConfig.newBuilder().setSsid(this.connPeer.apConfig.ssid).setPwd(this.connPeer.apConfig.pwd).setChannel(this.connPeer.apConfig.channel).setRemoteIp(remoteIp).build());
    }

    @Override
    public final void onApStarted() {
        Logger2.info("ConnPeer", "onP2PGroupRemoved");
        ConnPeer.notifyCallback(this.connPeer, true);
    }

    @Override
    public final void onApStopped() {
        Logger2.warn("ConnPeer", "onStaConnectFailure");
        ConnPeer.sendErrorCallback(this.connPeer, -1);
    }

    @Override
    public final void onApInfoUpdated(WifiApConfig apConfig) {
        Logger2.info("ConnPeer", "onApStarted: apConfig=" + apConfig);
        String ssid = apConfig.ssid;
        String pwd = apConfig.pwd;
        String tag = apConfig.tag;
        WifiConfig.Builder use5GBand = WifiConfig.newBuilder().setChannel(apConfig.channel).setUse5GBand(apConfig.use5GBand);
        if (ssid != null) {
            use5GBand.setSsid(ssid);
        }
        if (pwd != null) {
            use5GBand.setPwd(pwd);
        }
        if (tag != null) {
            use5GBand.setLocalIp(tag);
        }
        ConnPeer.onWifiConfigReady(this.connPeer, use5GBand.build());
    }

    @Override
    public final void onScanStop() {
        Logger2.warn("ConnPeer", "onP2PConnectFail");
        ConnPeer peer = this.connPeer;
        ServiceListenerAdapter iDMMiConnectServiceListener = (ServiceListenerAdapter) this.connPeer.owner;
        MiConnectService service = iDMMiConnectServiceListener.outer.getService();
        ConfigMessagingRunnable factory = new ConfigMessagingRunnable(iDMMiConnectServiceListener, 2);
        service.executor.execute(factory);
        ConnPeer.sendErrorCallback(peer, -1);
    }

    @Override
    public final void onDisconnected() {
        Logger2.warn("ConnPeer", "onP2PGroupCreateFail");
        ConnPeer.sendErrorCallback(this.connPeer, -1);
    }
   @Override
    public final void onApStartFail(int reason) {
        Logger2.warn("ConnPeer", StringFormatter.concat(reason, "onApStartFail: reason="));
        ConnPeer.sendErrorCallback(this.connPeer, reason);
    }
    @Override
    public final void onApConnected(String remoteIp) {
        Logger2.info("ConnPeer", "onStaDisconnected");
        ConnPeer.notifyCallback(this.connPeer, false);
    }
 @Override
 public final void onTimeout() {
        Logger2.info("ConnPeer", "onApClosed");
        ConnPeer.notifyCallback(this.connPeer, true);
    }
@Override
public final void onConnectFail(String remoteIp) {
    Logger2.info("ConnPeer", "onApDisconnect");
        ConnPeer.notifyCallback(this.connPeer, false);
    }

}
