/*
 * Implements the group-owner side of a Wi-Fi P2P channel, with conn type 0x100, comm type 4,
 * priority 7 and role 1. connect registers p2pListener with the shared WifiEventDispatcher and
 * reports the end point ready right away; disconnect and destroy unregister it. setListener stores
 * the peer's P2P MAC from the app setting in sessionId. getInfoJson uses that MAC to look up the
 * peer IP in the P2P manager's client map, and p2pListener uses it to filter device-change events.
 */
package app.channel;

import android.net.wifi.p2p.WifiP2pDevice;
import android.util.ArrayMap;

import app.ble3.Logger2;
import app.ble3.MapValueUtils;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import wifi.p2p.governor.P2pConfig;
import wifi.p2p.governor.P2pManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV side Wi-Fi P2P group-owner channel.
 * Listens for onP2PConnectLost to signal peer disconnect.
 */
public final class P2pGoChannel extends AbstractChannel {

    private static final String TAG = "LevelAppBypassWorkflow";

    // ── Fields ───────────────────────────────────────────────────────────────────

    /** WiFi governor used to read the P2P config and peers. */
    public final WifiGovernor wifiGovernor;

    // ── Constructor ───────────────────────────────────────────────────────────────

    public P2pGoChannel() {
        // The governor is read once from the service singleton when the channel is constructed;
        // getInfoJson handles it being null.
        this.wifiGovernor = MiConnectService.instance.wifiGovernor;
    }

    // ── AbstractChannel implementations ──────────────────────────────────────────

    @Override
    public final int getConnType() {
        return 0x100;
    }

    @Override
    public final int connect() {
        Logger2.info(TAG, "TvGO Channel connect");
        // The listener is registered before onEndPointReady, so device-change events are already
        // delivered when the listener learns the end point is ready. connect always returns 0.
        WifiEventDispatcher.getInstance().registerWifiEventCallback(p2pListener);
        if (listener != null) {
            listener.onEndPointReady(this, null, false, false, true);
        }
        return 0;
    }

    @Override
    public final boolean disconnect() {
        Logger2.info(TAG, "tv go channel disconnect sync");
        WifiEventDispatcher.getInstance().unregisterWifiEventCallback(p2pListener);
        return true;
    }

    @Override
    public final void destroy() {
        Logger2.info(TAG, "TvGo Channel destroy");
        WifiEventDispatcher.getInstance().unregisterWifiEventCallback(p2pListener);
    }

    /**
     * Builds the connect info with the local and remote IP, the group-owner flag
     * and, when known, the peer MAC address.
     * @return the connect info as JSON, or null on error
     */
    @Override
    public final String getInfoJson() {
        if (wifiGovernor == null) {
            Logger2.error(TAG, "getConnectInfo wifiGovernor null");
            return null;
        }
        P2pConfig p2pConfig = wifiGovernor.getWifiP2pConfig();
        if (p2pConfig == null) {
            Logger2.error(TAG, "getConnectInfo p2pConfig null");
            return null;
        }
        Logger2.verbose(TAG, "Tv Go Channel get ConnectInfo:" + p2pConfig);
        String localIp = p2pConfig.localIp;
        String remoteIp;

        // With a known MAC, the remote IP comes from the client map instead of the P2P config. If
        // no device key matches sessionId, remoteIp stays empty rather than failing.
        if (sessionId != null) {
            Logger2.verbose(TAG, "getConnectInfo userIdentity : " + sessionId);
            Logger2.info("WifiGovernor: Common", "getWifiP2pPeers enter");
            P2pManager p2pManager = wifiGovernor.p2pManager;
            ArrayMap peers;
            if (p2pManager == null) {
                Logger2.error("WifiGovernor: Common", "getWifiP2pPeers: p2p manager is null");
                peers = null;
            } else {
                peers = p2pManager.clientIpMap;
                Logger2.verbose("WifiGovernor: Common", "getWifiP2pPeers: " + peers);
            }
            // A missing or empty client map makes the whole lookup return null.
            if (peers == null || peers.isEmpty()) {
                Logger2.error(TAG, "getConnectInfo wifiDeviceMap error");
                return null;
            }
            Iterator iterator = peers.entrySet().iterator();
            if (iterator == null) {
                Logger2.error(TAG, "getConnectInfo p2pDeviceIt null");
                return null;
            }
            // Look up the IP of the peer whose MAC matches ours
            remoteIp = "";
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String deviceAddress = ((WifiP2pDevice) entry.getKey()).deviceAddress;
                if (deviceAddress != null && deviceAddress.equals(sessionId)) {
                    remoteIp = (String) entry.getValue();
                    break;
                }
            }
        } else {
            Logger2.debug(TAG, "getConnectInfo userIdentity null");
            remoteIp = p2pConfig.remoteIp;
        }

        // putOpt skips null values, so a null localIp or remoteIp is left out of the JSON rather
        // than written as null.
        JSONObject configValue = new JSONObject();
        try {
            configValue.putOpt("localIp", localIp);
            configValue.putOpt("remoteIp", remoteIp);
            configValue.putOpt("isGO", Boolean.TRUE);
            if (sessionId != null) {
                configValue.putOpt("macAddr", sessionId);
            }
        } catch (JSONException exception) {
            Logger2.error(TAG, exception.getMessage());
            exception.printStackTrace();
            return null;
        }
        Logger2.verbose(TAG, "getConnectInfo config value : " + configValue.toString());
        return configValue.toString();
    }

    @Override
    public final String getName() {
        // Only commType is included in the returned JSON.
        try {
            JSONObject config = new JSONObject();
            config.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_P2P.toString());
            return config.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final int getCommType() {
        return 4;
    }

    @Override
    public final int getPriority() {
        return 7;
    }

    @Override
    public final int getRole() {
        return 1;
    }

    @Override
    public final AppDiscTypeEnum getDiscType() {
        return AppDiscTypeEnum.IP_P2P;
    }

    @Override
    public final void setListener(AppSettingRecord appSettingRecord) {
        // Extracts only the peer MAC from subTypeValues. If the extraction throws, for example on
        // a null record, the exception is logged and sessionId keeps its previous value.
        try {
            sessionId = MapValueUtils.getStringValue(appSettingRecord.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR);
            Logger2.verbose(TAG, "current mac:" + sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn(TAG, e.getMessage());
        }
    }

    /**
     * Events with a null device are ignored. With sessionId set, only a matching device address
     * passes; with no sessionId, every non-null device passes. A passing event is forwarded as
     * listener.onConnected for this channel.
     */
    public final WifiEventListener p2pListener = new WifiEventListener() {
        @Override
        public final void onP2pDeviceChanged(WifiP2pDevice p2PDevice) {
            Logger2.info(TAG, "TvGo Channel onP2PConnectLost");
            if (p2PDevice == null) {
                Logger2.info(TAG, "TvGo p2p device is null, not a GO callback");
                return;
            }
            String address = p2PDevice.deviceAddress;
            if (sessionId != null && !sessionId.equals(address)) {
                return; // not ours
            }
            Logger2.info(TAG, "TvGo Channel lost is ours");
            if (listener != null) {
                listener.onConnected(P2pGoChannel.this);
            }
        }
    };

}
