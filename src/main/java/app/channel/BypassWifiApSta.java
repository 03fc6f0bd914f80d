/*
 * Joins a peer's soft AP as a Wi-Fi station through a WifiGovernor and reports the resulting link
 * to the channel's listener. connect reads the channel, band, SSID, MAC and password from the
 * transport's default setting record and passes a WifiApConfig together with staListener to
 * initSoftAp. Results then arrive asynchronously through staListener. On a pairing request the
 * listener builds an endpoint carrying the local identity and a JSON alias. On a station
 * disconnect it either wakes a thread blocked in disconnect or calls the listener's onConnected.
 * connectState, syncLock and closedInSync are shared between the calling thread and these
 * callbacks.
 */
package app.channel;

import app.ble3.Logger2;
import app.ble3.MacUtils2;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import wifi.governor.WifiApConfig;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class BypassWifiApSta extends AbstractChannel {
    /**
     * The upper bound on how long disconnect waits for the callback, which is 10 seconds, or 10000
     * ms.
     */
    public static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10L);
    /**
     * Non-null only while disconnect is running. The disconnect callback checks it to choose
     * between waking the waiter and notifying the listener.
     */
    public Object syncLock = null;
    /**
     * Set by the disconnect callback so that disconnect can tell a confirmed close from a timeout.
     */
    public boolean closedInSync = false;
    /**
     * May be null at construction; getGovernor fills it from the service instance on first use. It
     * is volatile so the double-checked fill publishes the value to other threads.
     */
    public volatile WifiGovernor governor;

    public BypassWifiApSta(WifiGovernor wifiGovernor) {
        this.governor = wifiGovernor;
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
    public final int connect() {
        Logger2.info("LevelAppBypassWorkflow", "WifiApSta:connect");
        // connectState is set to 1 before any check, and each early return below puts it back to
        // 0.
        this.connectState.set(1);
        AppSettingRecord appSettingRecord = this.transport.getDefaultChannel();
        int ret = 0;
        // Every path of this method returns 0, so callers learn the outcome through connectState
        // and the listener instead.
        if (appSettingRecord == null) {
            Logger2.debug("LevelAppBypassWorkflow", "targetSetting is null");
            this.connectState.set(0);
            return 0;
        } else if (!appSettingRecord.commType.equals(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP)) {
            Logger2.debug("LevelAppBypassWorkflow", "commType is not softap");
            this.connectState.set(0);
            return 0;
        } else {
            EnumMap<AppCommSubTypeEnum, Object> connSetting = appSettingRecord.subTypeValues;
            if (connSetting == null) {
                Logger2.debug("LevelAppBypassWorkflow", "connSetting == null");
                this.connectState.set(0);
                return 0;
            }
            WifiGovernor governor = getGovernor();
            WifiApConfig apConfig = new WifiApConfig();
            // A missing SSID, MAC or password entry throws on toString, and a value of the wrong
            // type throws a ClassCastException. Either way state is reset to 0 and the listener
            // gets -3.
            try {
                apConfig.isAp = false;
                apConfig.channel = (Integer) connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                apConfig.use5GBand = (Boolean) connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                apConfig.ssid = connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID).toString();
                apConfig.apMacAddress = connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR).toString();
                apConfig.pwd = connSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD).toString();
            } catch (Exception ex) {
                Logger2.error("LevelAppBypassWorkflow", ex.getMessage(), ex);
                this.connectState.set(0);
                if (this.listener != null) {
                    this.listener.onError(this, -3);
                }
                return 0;
            }
            // The connection outcome arrives later through staListener callbacks, not through this
            // call.
            governor.initSoftAp(getRemoteDevice(), apConfig, this.staListener);
            return ret;
        }
    }

    @Override
    public final void cleanup() {
        Logger2.info("LevelAppBypassWorkflow", "WifiApSta:disconnect");
        // Sets state 3 and requests the disconnect without waiting. The later onApConnected
        // callback sets state 0 and, with no syncLock present, calls the listener's onConnected.
        this.connectState.set(3);
        getGovernor().disconnectStation();
    }

    @Override
    public final boolean disconnect() {
        // The flag is reset and a fresh lock is published before the disconnect request. A
        // callback that fires at once then already finds the lock and records the close.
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
                Logger2.error("LevelAppBypassWorkflow", e.getMessage(), e);
            }
        }
        // A notify sent before wait began is lost, but closedInSync is then already true, so the
        // wait is skipped; an interrupt returns the flag as it stands.
        boolean closed = this.closedInSync;
        // Clearing the lock sends any later disconnect callback down the listener-notify path.
        this.syncLock = null;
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
        // The JSON holds only the commType entry. The method returns null if building it throws
        // JSONException.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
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
     * One listener instance per channel is handed to initSoftAp. The disconnect and failure
     * callbacks later pass this same instance to deinitStation to unregister it.
     */
    public final WifiEventListener staListener = new WifiEventListener() {

        @Override
        public final void onPairingRequest(String remoteIpAddr, String remoteDevice) {
            // Marks state 2 even when no listener is set. Only the endpoint report depends on the
            // listener.
            BypassWifiApSta.this.connectState.set(2);
            Logger2.debug("LevelAppBypassWorkflow", "ap sta onStaConnectSuccess:ip:" + PrivacyUtils2.maskIpAddress(remoteIpAddr));
            if (BypassWifiApSta.this.listener != null) {
                EndPoint tmpEndPoint = BypassWifiApSta.this.transport.getLocalEndPoint();
                // The new IP_P2P endpoint copies the id hash, name, version and security mode of
                // the local endpoint.
                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
                endPoint.setIdHash(tmpEndPoint.getIdHash());
                endPoint.name = tmpEndPoint.name;
                endPoint.versionMajor = tmpEndPoint.versionMajor;
                endPoint.versionMinor = tmpEndPoint.versionMinor;
                endPoint.securityMode = tmpEndPoint.securityMode;
                JSONObject json = new JSONObject();
                try {
                    // putOpt skips null values, so a missing local IP or MAC just leaves that key
                    // out. A JSONException keeps whatever entries were already added.
                    json.putOpt("remoteIp", remoteIpAddr);
                    json.putOpt("localIp", WifiGovernorCommon.getIpByInterfaceNameWithRetry("wlan0"));
                    json.putOpt("macAddr", MacUtils2.getMacAddressOf("wlan0"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.warn("LevelAppBypassWorkflow", e.getMessage());
                }
                Logger2.verbose("LevelAppBypassWorkflow", json.toString());
                // The alias holds the JSON text, with remoteIp, localIp and macAddr keys when
                // present.
                endPoint.alias = json.toString();
                BypassWifiApSta.this.listener.onEndPointReady(BypassWifiApSta.this, endPoint, false, false, true);
            }
        }

        @Override
        public final void onApConnected(String remoteDevice) {
            // State returns to 0 before the branch, so both the waiting disconnect and the
            // listener see the channel as closed.
            BypassWifiApSta.this.connectState.set(0);
            Logger2.info("LevelAppBypassWorkflow", "ap sta onStaDisconnected");
            Object lock = BypassWifiApSta.this.syncLock;
            if (lock != null) {
                Logger2.info("LevelAppBypassWorkflow", "ap sta close in sync close");
                // The flag is written before notify. If the waiter has not yet started waiting, it
                // reads true and skips the wait.
                BypassWifiApSta.this.closedInSync = true;
                synchronized (lock) {
                    lock.notify();
                }
            } else {
                Logger2.info("LevelAppBypassWorkflow", "ap sta close notify");
                if (BypassWifiApSta.this.listener != null) {
                    BypassWifiApSta.this.listener.onConnected(BypassWifiApSta.this);
                }
            }
            // This runs on both paths, so the governor stops delivering events to this listener
            // after one disconnect.
            BypassWifiApSta.this.governor.deinitStation(BypassWifiApSta.this.staListener);
        }

        @Override
        public final void onConnectFail(String mac) {
            // A failed join resets state to 0 and reports -2 if a listener is set, then
            // unregisters staListener.
            BypassWifiApSta.this.connectState.set(0);
            Logger2.debug("LevelAppBypassWorkflow", "ap sta onStaConnectFailure");
            if (BypassWifiApSta.this.listener != null) {
                Logger2.info("LevelAppBypassWorkflow", "ap sta onStaConnectFailure call notifier");
                BypassWifiApSta.this.listener.onError(BypassWifiApSta.this, -2);
            }
            BypassWifiApSta.this.governor.deinitStation(BypassWifiApSta.this.staListener);
        }
    };
}
