/*
 * Joins a peer's soft AP as a Wi-Fi station through a WifiGovernor, reading the AP parameters from
 * the transport's default setting record and reporting through staListener. It also stores the
 * peer IP from the pairing callback for complementConnInfo, and builds the reported endpoint with
 * a BonjourService holding that IP and a port from resolvePort. connect reports -2 when initSoftAp
 * returns non-zero. disconnect and cleanup return early when connectState is already 0. disconnect
 * blocks on syncLock until the station-disconnect callback sets closedInSync or the timeout
 * passes.
 */
package app.channel;

import app.ble3.Logger2;
import app.ble3.MacUtils2;
import app.coap.CoroutineUtils;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import text.StringFormatter;
import wifi.governor.WifiApConfig;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class HotspotWifiApSta extends ConnectableChannel {
    /**
     * The upper bound on how long disconnect waits for the callback, which is 10 seconds, or 10000
     * ms.
     */
    public static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10L);
    /**
     * Written by onPairingRequest on the callback thread and read by complementConnInfo. It stays
     * null until a pairing request arrives.
     */
    public volatile String remoteIp;
    /**
     * Non-null only while disconnect is running. The callback's choice between waking the waiter
     * and notifying the listener depends on it.
     */
    public Object syncLock = null;
    /**
     * Set by the disconnect callback so that disconnect can tell a confirmed close from a timeout.
     */
    public boolean closedInSync = false;

    /**
     * May be null at construction; getGovernor fills it from the service instance on first use.
     */
    public volatile WifiGovernor governor;

    public HotspotWifiApSta(WifiGovernor wifiGovernor) {
        this.governor = wifiGovernor;
    }

    @Override
    public final void attachChannel(AbstractChannel ch) {
        // Only logs; the given channel is not stored.
        Logger2.info("LevelHotspot", "Not to imp.");
    }

    @Override
    public final AppConnInfo complementConnInfo(AppConnInfo connInfo) {
        // Fills the given object in place and returns it. The local IP is cleared to null, and the
        // remote IP is whatever the last pairing request stored.
        connInfo.setLinkRole(AppLinkRole.MC_LINK_ROLE_INITIATOR.getValue());
        connInfo.connType = getConnType();
        connInfo.commType = getCommType();
        connInfo.setLocalIp(null);
        connInfo.setRemoteIp(this.remoteIp);
        return connInfo;
    }

    @Override
    public final AppDiscTypeEnum getDiscType() {
        return AppDiscTypeEnum.IP_SOFTAP;
    }

    @Override
    public final int getConnType() {
        return 512;
    }

    @Override
    public final boolean awaitConnect(TimeUnit unit) throws InterruptedException {
        // Returns true at once without waiting and without reading unit.
        Logger2.info("LevelHotspot", "Not to imp, default true.");
        return true;
    }

    @Override
    public final int connect() {
        Logger2.info("LevelHotspot", "WifiApSta:connect");
        // connectState is set to 1 before any check, and each early return below puts it back to
        // 0.
        this.connectState.set(1);
        AppSettingRecord appSettingRecord = this.transport.getDefaultChannel();
        int ret = 0;
        if (appSettingRecord == null) {
            Logger2.debug("LevelHotspot", "targetSetting is null");
            this.connectState.set(0);
            return 0;
        } else if (!appSettingRecord.commType.equals(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP)) {
            Logger2.debug("LevelHotspot", "commType is not softap");
            this.connectState.set(0);
            return 0;
        } else {
            EnumMap<AppCommSubTypeEnum, Object> connSetting = appSettingRecord.subTypeValues;
            if (connSetting == null) {
                Logger2.debug("LevelHotspot", "connSetting == null");
                this.connectState.set(0);
                return 0;
            }
            WifiGovernor governor = getGovernor();
            WifiApConfig apConfig = new WifiApConfig();
            // A missing SSID, MAC or password entry throws on toString, and a value of the wrong
            // type throws a ClassCastException. Either way state is reset and the listener gets
            // -3.
            try {
                apConfig.isAp = false;
                apConfig.channel = (Integer) connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                apConfig.use5GBand = (Boolean) connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                apConfig.ssid = connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID).toString();
                apConfig.apMacAddress = connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR).toString();
                apConfig.pwd = connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD).toString();
            } catch (Exception ex) {
                Logger2.error("LevelHotspot", ex.getMessage(), ex);
                this.connectState.set(0);
                if (this.listener != null) {
                    this.listener.onError(this, -3);
                }
                return 0;
            }
            Logger2.debug("LevelHotspot", "get remote device :" + getRemoteDevice());
            // A non-zero initSoftAp result resets state and reports -2, but only when a listener
            // is set. Without a listener, state stays 1.
            if (governor.initSoftAp(getRemoteDevice(), apConfig, this.staListener) != 0 && this.listener != null) {
                Logger2.info("LevelHotspot", "initSoftAp error, report error code");
                this.connectState.set(0);
                this.listener.onError(this, -2);
            }
            // The method returns 0 on every path; failures show only through connectState and the
            // listener.
            return ret;
        }
    }

    @Override
    public final boolean disconnect() {
        // State 0 returns true at once without touching the governor, so a repeated disconnect
        // does no work.
        if (this.connectState.get() == 0) {
            Logger2.info("LevelHotspot", "already closed,not need disconnectSync");
            return true;
        }
        // The flag is reset and a fresh lock is published before the disconnect request, so a
        // callback that fires immediately already finds them.
        this.closedInSync = false;
        this.syncLock = new Object();
        getGovernor().disconnectStation();
        // Wait until the station-disconnected callback releases the lock, or the timeout passes
        synchronized (this.syncLock) {
            try {
                if (!this.closedInSync) {
                    this.syncLock.wait(CONNECT_TIMEOUT_MS);
                }
            } catch (InterruptedException e) {
                Logger2.error("LevelHotspot", e.getMessage(), e);
            }
        }
        // If the callback ran before wait began, its notify is lost, but closedInSync is then
        // already true, so the wait is skipped. An interrupt ends the wait early with the flag as
        // it stands.
        boolean closed = this.closedInSync;
        this.syncLock = null;
        // State is forced to 0 whether or not the close was confirmed, so the next call takes the
        // early return above.
        this.connectState.set(0);
        return closed;
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final int getCommType() {
        return 8;
    }

    @Override
    public final String getInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void cleanup() {
        Logger2.info("LevelHotspot", "WifiApSta:disconnect");
        // Skipped when state is already 0. Otherwise state becomes 3; a 0 from disconnectStation
        // sets 0 at once, and any other result leaves 3 until the callback resets it.
        int curSt = this.connectState.get();
        if (curSt != 0) {
            this.connectState.set(3);
            if (getGovernor().disconnectStation() == 0) {
                this.connectState.set(0);
                return;
            }
            return;
        }
        Logger2.info("LevelHotspot", "already closed,not need disconnect again");
    }

    public final WifiGovernor getGovernor() {
        // Double-checked lazy fill. The inner check stops two threads that both saw null from
        // assigning twice.
        if (this.governor == null) {
            synchronized (this) {
                if (this.governor == null) {
                    this.governor = MiConnectService.instance.wifiGovernor;
                }
            }
        }
        return this.governor;
    }

    /**
     * Created once per channel and passed to initSoftAp. The disconnect and failure callbacks
     * later pass the same instance to deinitStation.
     */
    public final WifiEventListener staListener = new WifiEventListener() {

        @Override
        public final void onPairingRequest(String ip, String remoteDevice) {
            // The peer IP is stored before the listener check, so complementConnInfo sees it even
            // when no listener is set.
            HotspotWifiApSta.this.remoteIp = ip;
            HotspotWifiApSta.this.connectState.set(2);
            Logger2.debug("LevelHotspot", "ap sta onStaConnectSuccess:ip:" + PrivacyUtils2.maskIpAddress(ip));
            if (HotspotWifiApSta.this.listener != null) {
                EndPoint tmpEndPoint = HotspotWifiApSta.this.transport.getLocalEndPoint();
                // Unlike BypassWifiApSta, the endpoint here has discovery type IP_SOFTAP. It
                // copies the id hash, name, version and security mode of the local endpoint.
                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_SOFTAP);
                endPoint.setIdHash(tmpEndPoint.getIdHash());
                endPoint.name = tmpEndPoint.name;
                endPoint.versionMajor = tmpEndPoint.versionMajor;
                endPoint.versionMinor = tmpEndPoint.versionMinor;
                endPoint.securityMode = tmpEndPoint.securityMode;
                JSONObject json = new JSONObject();
                try {
                    // putOpt skips null values, so a missing local IP or MAC just leaves that key
                    // out.
                    json.putOpt("remoteIp", ip);
                    json.putOpt("localIp", WifiGovernorCommon.getIpByInterfaceNameWithRetry("wlan0"));
                    json.putOpt("macAddr", MacUtils2.getMacAddressOf("wlan0"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.warn("LevelHotspot", e.getMessage());
                }
                Logger2.verbose("LevelHotspot", json.toString());
                endPoint.alias = json.toString();
                // commPort is copied from the local endpoint before the endpoint is passed to
                // resolvePort.
                endPoint.commPort = tmpEndPoint.commPort;
                BonjourService bonjourService = new BonjourService();
                bonjourService.ip = ip;
                int res = CoroutineUtils.INSTANCE.resolvePort(endPoint);
                Logger2.trace("LevelHotspot", StringFormatter.concat(res, "selectPortByEndPoint port :"));
                // The BonjourService carries the peer IP from this callback and the port returned
                // by resolvePort.
                bonjourService.port = res;
                endPoint.bonjourService = bonjourService;
                // The endpoint gets the service instance's wifiGovernor, not this channel's
                // governor field.
                endPoint.setGovernor(MiConnectService.instance.wifiGovernor);
                HotspotWifiApSta.this.listener.onEndPointReady(HotspotWifiApSta.this, endPoint, false, false, true);
            }
        }

        @Override
        public final void onApConnected(String remoteDevice) {
            // State returns to 0 before the branch, so both the waiting disconnect and the
            // listener see the channel as closed.
            HotspotWifiApSta.this.connectState.set(0);
            Logger2.info("LevelHotspot", "ap sta onStaDisconnected");
            Object lock = HotspotWifiApSta.this.syncLock;
            if (lock != null) {
                Logger2.info("LevelHotspot", "ap sta close in sync close");
                // The flag is written before notify. A waiter that has not yet reached wait reads
                // true and skips the wait.
                HotspotWifiApSta.this.closedInSync = true;
                synchronized (lock) {
                    lock.notify();
                }
            } else {
                Logger2.info("LevelHotspot", "ap sta close notify");
                if (HotspotWifiApSta.this.listener != null) {
                    HotspotWifiApSta.this.listener.onConnected(HotspotWifiApSta.this);
                }
            }
            // This runs on both paths, so the listener is unregistered after each station
            // disconnect.
            HotspotWifiApSta.this.governor.deinitStation(HotspotWifiApSta.this.staListener);
        }

        @Override
        public final void onConnectFail(String mac) {
            // A failed join resets state to 0 and reports -2 if a listener is set, then
            // unregisters staListener.
            HotspotWifiApSta.this.connectState.set(0);
            Logger2.debug("LevelHotspot", "ap sta onStaConnectFailure");
            if (HotspotWifiApSta.this.listener != null) {
                Logger2.info("LevelHotspot", "ap sta onStaConnectFailure call notifier");
                HotspotWifiApSta.this.listener.onError(HotspotWifiApSta.this, -2);
            }
            HotspotWifiApSta.this.governor.deinitStation(HotspotWifiApSta.this.staListener);
        }
    };
}
