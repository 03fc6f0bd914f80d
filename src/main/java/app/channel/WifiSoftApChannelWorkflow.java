/*
 * Runs a soft access point channel in which the local device hosts the hotspot (getDescription
 * reports isGO true). connect fills or reuses the SSID and password in the transport's setting and
 * asks wifiGovernor to start the AP, passing softApCallback. That callback's events then drive
 * connectState: 1 while starting, 2 once AP info arrives, 3 while closing and 0 when closed. The
 * callback also records IPs, writes the channel and MAC back into the active setting, and notifies
 * the listener or the owning LevelAppBypassWorkflow. sessionId holds the expected peer MAC, set by
 * setListener. disconnect blocks on waitLock until closeInternal sets apClosed.
 */
package app.channel;

import android.net.MacAddress;
import android.net.wifi.MicarWifiManager;
import android.text.TextUtils;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.MapValueUtils;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import hotspot.OverrideConfig;
import wifi.governor.LocalHotspotManager;
import wifi.governor.WifiApConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiSoftApChannelWorkflow extends AbstractChannel {
    /**
     * 10 seconds, or 10000 ms: the longest disconnect waits for the AP to close.
     */
    public static final long WAIT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Set only by closeInternal while a disconnect is waiting, and read by disconnect as its
     * return value.
     */
    public boolean apClosed = false;
    /**
     * Stays NONE unless updateChannelForCurSetting runs with an overrideConfig present.
     */
    public AppDiscTypeEnum discType = AppDiscTypeEnum.NONE;
    public OverrideConfig overrideConfig = null;
    /**
     * volatile, so that IPs written from the Wi-Fi callback are visible to getInfoJson and
     * getDescription on other threads.
     */
    public volatile String localIp;
    public volatile String remoteIp;
    /**
     * This single listener instance is passed to initSoftAp, deinitSoftap, releaseSoftap and
     * unregisterWifiEventCallback, so the same reference must be used for registration and
     * removal.
     */
    public final WifiEventListener softApCallback = new WifiEventListener() {
        @Override
        public final void onCredentialsReady(String ip, String mac) {
            Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "onApConnectSucc mac = %s,Flag = %s", PrivacyUtils2.maskMacString(mac), String.valueOf(WifiSoftApChannelWorkflow.this.createTime));
            // Every client MAC is cached with its IP the first time it is seen; a repeat is logged
            // and the first entry is kept.
            ConcurrentHashMap<String, ClientInfo2> concurrentHashMap = WifiSoftApChannelWorkflow.this.clientInfoMap;
            if (concurrentHashMap != null) {
                if (concurrentHashMap.containsKey(mac)) {
                    Logger2.error("LevelAppBypassWorkflow:WifiSoftApChannel", "clientInfo has been cached mac = " + PrivacyUtils2.maskMacString(mac));
                } else {
                    ClientInfo2 clientInfo = new ClientInfo2();
                    clientInfo.ip = ip;
                    WifiSoftApChannelWorkflow.this.clientInfoMap.put(mac, clientInfo);
                }
            }
            // Only the MAC held in sessionId completes the channel. While sessionId is null, no
            // client does.
            String expectedMac = WifiSoftApChannelWorkflow.this.sessionId;
            if (expectedMac == null || !expectedMac.equals(mac)) {
                return;
            }
            // remoteIp is set before the owner is notified, so getDescription already has it when
            // onSoftApConnected runs.
            WifiSoftApChannelWorkflow.this.remoteIp = ip;
            Logger2.debug("LevelAppBypassWorkflow:WifiSoftApChannel", "channel CONNECTED Flag = " + WifiSoftApChannelWorkflow.this.createTime);
            WifiSoftApChannelWorkflow wifiSoftApChannelWorkflow = WifiSoftApChannelWorkflow.this;
            ((LevelAppBypassWorkflow) wifiSoftApChannelWorkflow.connectState2).onSoftApConnected(wifiSoftApChannelWorkflow);
        }

        @Override
        public final void onConnectFail(String mac) {
            // The cache entry is dropped for any MAC, but the channel closes only when the failing
            // MAC is the expected one.
            ConcurrentHashMap<String, ClientInfo2> concurrentHashMap = WifiSoftApChannelWorkflow.this.clientInfoMap;
            if (concurrentHashMap != null && concurrentHashMap.containsKey(mac)) {
                WifiSoftApChannelWorkflow.this.clientInfoMap.remove(mac);
            }
            String expectedMac = WifiSoftApChannelWorkflow.this.sessionId;
            if (expectedMac == null || !expectedMac.equals(mac)) {
                Logger2.verbose("LevelAppBypassWorkflow:WifiSoftApChannel", "current mac:" + mac + ", expected:" + WifiSoftApChannelWorkflow.this.sessionId);
                return;
            }
            WifiSoftApChannelWorkflow.this.closeInternal();
        }

        @Override
        public final void onApInfoUpdated(WifiApConfig wifiApConfig) {
            Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "onApStarted");
            if (WifiSoftApChannelWorkflow.this.listener == null) {
                return;
            }
            // The local IP comes from the config's tag field. Without a listener, the whole
            // update, including the state change, is skipped.
            WifiSoftApChannelWorkflow.this.localIp = wifiApConfig.tag;
            WifiSoftApChannelWorkflow.this.updateChannelForCurSetting(wifiApConfig.channel, wifiApConfig.apMacAddress);
            WifiSoftApChannelWorkflow wifiSoftApChannelWorkflow = WifiSoftApChannelWorkflow.this;
            wifiSoftApChannelWorkflow.listener.onEndPointReady(wifiSoftApChannelWorkflow, null, false, true, false);
            // If connect is still in state 1, a client may already be listed by
            // LocalHotspotManager. reportSuccessIfNeed replays onCredentialsReady for it before
            // the state becomes 2.
            if (WifiSoftApChannelWorkflow.this.connectState.get() == 1) {
                WifiSoftApChannelWorkflow.this.reportSuccessIfNeed();
            }
            WifiSoftApChannelWorkflow.this.connectState.set(2);
        }

        @Override
        public final void onApStartFail(int errorCode) {
            Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "onApStartFail");
            // The state is reset to 0 even when there is no listener to receive error -2.
            WifiSoftApChannelWorkflow.this.connectState.set(0);
            if (WifiSoftApChannelWorkflow.this.listener == null) {
                return;
            }
            WifiSoftApChannelWorkflow.this.listener.onError(WifiSoftApChannelWorkflow.this, -2);
        }

        @Override
        public final void onTimeout() {
            Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "onApClosed");
            // The AP closing is treated like a failure of the expected client: closeInternal ends
            // the channel.
            WifiSoftApChannelWorkflow.this.closeInternal();
            Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "onApClosed end");
        }
    };
    public ConnectState connectState2;
    public final WifiGovernor wifiGovernor;
    public final ConcurrentHashMap<String, ClientInfo2> clientInfoMap;
    public final long createTime;
    public Object waitLock;

    /**
     * A null connectState is only logged, so connectState2 stays null. createTime tags each
     * instance's log lines as Flag.
     */
    public WifiSoftApChannelWorkflow(ConnectState connectState) {
        if (connectState != null) {
            this.connectState2 = connectState;
        } else {
            Logger2.error("LevelHotspot", "WifiSoftApChannel connectState null.");
        }
        this.wifiGovernor = MiConnectService.instance.wifiGovernor;
        this.clientInfoMap = new ConcurrentHashMap<>();
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public final void cleanup() {
        // With the AP up (state 2), the state moves to 3. When DeviceConstants.sdkVersion is 5,
        // only the sessionId client is disconnected from the local hotspot, and only if the
        // manager and bssid are present. That path never calls closeInternal here, so the close
        // waits for a callback. Otherwise a nonzero disconnectSoftap result closes at once.
        if (this.connectState.get() == 2) {
            this.connectState.set(3);
            int sdkVersion = DeviceConstants.sdkVersion;
            if (5 == sdkVersion) {
                if (this.sessionId != null) {
                    LocalHotspotManager localHotspotManager = LocalHotspotManager.getInstance(MyApplication.getContext());
                    String string = this.sessionId.toString();
                    MicarWifiManager micarWifiManager = localHotspotManager.wifiManager;
                    if (micarWifiManager != null && !TextUtils.isEmpty(localHotspotManager.bssid)) {
                        Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", "disconnectRemoteClient mac:" + string);
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(MacAddress.fromString(string));
                        micarWifiManager.disconnectClients(localHotspotManager.bssid, arrayList);
                        return;
                    }
                    return;
                }
                Logger2.error("LevelAppBypassWorkflow:WifiSoftApChannel", "P or Lower not supported");
                return;
            }
            if (this.wifiGovernor.disconnectSoftap() != 0) {
                closeInternal();
                return;
            }
            return;
        }
        // In any other state, disconnectSoftap is still attempted, and its failure closes
        // immediately.
        this.connectState.set(3);
        if (this.wifiGovernor.disconnectSoftap() != 0) {
            closeInternal();
        }
    }

    @Override
    public final int connect() {
        // Clears the IPs so values from an earlier session are not reported before the new AP
        // reports them.
        this.localIp = null;
        this.remoteIp = null;
        int sdkVersion = DeviceConstants.sdkVersion;
        // When sdkVersion is 5 and no local-only hotspot config exists, connect fails: state 0,
        // listener error -6 when a listener exists, and a return of -1.
        if (5 == sdkVersion && WifiGovernorCommon.getSystemLocalOnlyHotspotConfig() == null) {
            this.connectState.set(0);
            if (this.listener == null) {
                Logger2.error("LevelAppBypassWorkflow:WifiSoftApChannel", "notifier == null");
                return -1;
            }
            this.listener.onError(this, -6);
            Logger2.error("LevelAppBypassWorkflow:WifiSoftApChannel", "channelConnectFail:null == hotspotConfig");
            return -1;
        }
        // The previous state is taken before it is set to 1. When the AP was already up (2), the
        // existing SSID and password are kept instead of regenerated.
        int prevState = this.connectState.get();
        this.connectState.set(1);
        // The current setting is preferred, with the active channel as fallback. A missing
        // subTypeValues map is created and attached, so the puts below land in that setting.
        AppSettingRecord setting = this.transport.fetchCurrSetting();
        if (setting == null) {
            setting = this.transport.getActiveChannel();
        }
        EnumMap<AppCommSubTypeEnum, Object> enumMap = setting.subTypeValues;
        if (enumMap == null) {
            enumMap = new EnumMap<>(AppCommSubTypeEnum.class);
            setting.subTypeValues = enumMap;
        }
        // The comm type is forced to soft AP only when the active channel is already soft AP.
        if (setting.commType != AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP && this.transport.getActiveChannel().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
            setting.commType = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
        }
        if (prevState != 2) {
            // A fresh start gets a new generated SSID and password, the band from support5gBand,
            // the AP flag set, DBS off and channel 0.
            enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, PasswordGenerator.generateMixedId());
            enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, PasswordGenerator.generatePassword());
            enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(WifiGovernorCommon.support5gBand()));
            enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, Boolean.TRUE);
            enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.FALSE);
            enumMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, 0);
        }
        this.transport.setChannel(setting);
        // The defaults of "" make a missing SSID or password fail the check below, while a missing
        // 5G flag defaults to true.
        String ssid = (String) enumMap.getOrDefault(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, "");
        String pwd = (String) enumMap.getOrDefault(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, "");
        Boolean use5g = (Boolean) enumMap.getOrDefault(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.TRUE);
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pwd)) {
            WifiApConfig wifiApConfig = new WifiApConfig();
            wifiApConfig.isAp = true;
            wifiApConfig.pwd = pwd;
            wifiApConfig.ssid = ssid;
            wifiApConfig.use5GBand = use5g.booleanValue();
            wifiApConfig.channel = 0;
            // with an override set, ssid and password are left to the system
            if (this.overrideConfig != null) {
                wifiApConfig.pwd = "";
                wifiApConfig.ssid = "";
            }
            // The start result arrives later through softApCallback. connect returns 0 even on the
            // illegal-credentials path, where the failure goes to the listener as -3.
            this.wifiGovernor.initSoftAp(getRemoteDevice(), wifiApConfig, this.softApCallback);
        } else {
            Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", "create soft ap in channel, but ssid or pwd is illegal.");
            ChannelListener channelListener = this.listener;
            if (channelListener != null) {
                channelListener.onError(this, -3);
            }
        }
        return 0;
    }

    @Override
    public final void destroy() {
        Logger2.debug("LevelAppBypassWorkflow:WifiSoftApChannel", "destroy Flag = " + this.createTime);
        WifiGovernor wifiGovernor = this.wifiGovernor;
        WifiEventListener wifiEventListener = this.softApCallback;
        // Deregisters the same callback instance, also unregistering it from the event dispatcher
        // when sdkVersion is 5, and empties the client cache.
        wifiGovernor.deinitSoftap(wifiEventListener);
        if (5 == DeviceConstants.sdkVersion) {
            WifiEventDispatcher wifiEventDispatcher = WifiEventDispatcher.getInstance();
            wifiEventDispatcher.getClass();
            WifiEventDispatcher.unregisterWifiEventCallback(wifiEventListener);
        }
        this.clientInfoMap.clear();
    }

    @Override
    public final String getInfoJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
            // On the platform's JSONObject, putting a null value removes the key, so IPs not yet
            // known are absent from the output.
            jSONObject.put("localIp", this.localIp);
            jSONObject.put("remoteIp", this.remoteIp);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String getDescription() {
        String string;
        Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "getConnectInfo");
        if (this.remoteIp == null) {
            Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", "getConnectInfo remoteIp is null");
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // putOpt skips null values, so before a client connects the result has no remoteIp
            // key.
            jSONObject.putOpt("localIp", this.localIp);
            jSONObject.putOpt("remoteIp", this.remoteIp);
            jSONObject.putOpt("isGO", Boolean.TRUE);
            string = jSONObject.toString();
        } catch (JSONException e) {
            Logger2.error("LevelAppBypassWorkflow:WifiSoftApChannel", e.getMessage());
            e.printStackTrace();
            string = null;
        }
        return string;
    }

    @Override
    public final int getPriority() {
        return 5;
    }

    @Override
    public final int getCommType() {
        return 8;
    }

    @Override
    public final int getRole() {
        return 1;
    }

    @Override
    public final AppDiscTypeEnum getDiscType() {
        return this.discType;
    }

    @Override
    public final int getConnType() {
        return 2;
    }

    @Override
    public final boolean disconnect() {
        int state = this.connectState.get();
        Logger2.debug("LevelAppBypassWorkflow:WifiSoftApChannel", "disconnectSync Flag = %s,connectState = %d", String.valueOf(this.createTime), Integer.valueOf(state));
        // States 0 (closed) and 3 (already closing) return true immediately. In other states,
        // waitLock is created before cleanup, so a closeInternal run inside cleanup sets apClosed
        // instead of calling the listener.
        if (state != 0 && state != 3) {
            this.waitLock = new Object();
            this.apClosed = false;
            cleanup();
            if (!this.apClosed) {
                Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "wait async ap closed");
                synchronized (this.waitLock) {
                    try {
                        // apClosed is checked again under the lock. closeInternal sets it before
                        // taking the lock to notify, so the waiter either sees true or is already
                        // waiting when notifyAll runs.
                        if (!this.apClosed) {
                            this.waitLock.wait(WAIT_TIMEOUT_MS);
                        }
                    } catch (InterruptedException e) {
                        Logger2.error("LevelAppBypassWorkflow:WifiSoftApChannel", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            // Clearing waitLock makes later closes report through the listener again. The result
            // is false when 10 s pass without closeInternal.
            this.waitLock = null;
            return this.apClosed;
        }
        return true;
    }

    @Override
    public final void setListener(AppSettingRecord appSettingRecord) {
        try {
            // Takes the expected peer MAC from the setting. On an exception it only logs, and
            // sessionId keeps its earlier value.
            this.sessionId = MapValueUtils.getStringValue(appSettingRecord.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR);
            Logger2.verbose("LevelAppBypassWorkflow:WifiSoftApChannel", "current mac:" + this.sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", e.getMessage());
        }
    }

    public final void closeInternal() {
        Logger2.debug("LevelAppBypassWorkflow:WifiSoftApChannel", "closeInternal Flag = " + this.createTime);
        // Setting state 0 first makes a second call, for example onTimeout after onConnectFail,
        // return at once.
        if (this.connectState.get() == 0) {
            return;
        }
        this.connectState.set(0);
        Object waitLock = this.waitLock;
        // Three outcomes. With a waiter, apClosed is set and the waiter woken. With no waiter and
        // a listener, onConnected is called. In both of those, releaseSoftap follows. With
        // neither, the callback is deinitialised and unregistered instead, and releaseSoftap is
        // skipped.
        if (waitLock == null) {
            if (this.listener == null) {
                this.wifiGovernor.deinitSoftap(this.softApCallback);
                if (5 == DeviceConstants.sdkVersion) {
                    WifiEventDispatcher wifiEventDispatcher = WifiEventDispatcher.getInstance();
                    WifiEventListener wifiEventListener = this.softApCallback;
                    wifiEventDispatcher.getClass();
                    WifiEventDispatcher.unregisterWifiEventCallback(wifiEventListener);
                    return;
                }
                return;
            }
            this.listener.onConnected(this);
        } else {
            this.apClosed = true;
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
        this.wifiGovernor.releaseSoftap(this.softApCallback);
    }

    private void updateChannelForCurSetting(int channel, String apMacAddress) {
        Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "updateChannelForCurSetting");
        // The channel and AP MAC are stored in the active setting only when the channel is at
        // least 0, the MAC is non-empty, and both the setting and its map exist. Each missing
        // piece is logged and the update is skipped.
        if (channel < 0) {
            Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", "updateChannelForCurSetting, but channel is negative");
        } else if (TextUtils.isEmpty(apMacAddress)) {
            Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", "updateChannelForCurSetting, but ap mac address is empty");
        } else {
            AppSettingRecord setting = this.transport.getActiveChannel();
            if (setting == null) {
                Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", "updateChannelForCurSetting, but setting is null");
            } else {
                EnumMap<AppCommSubTypeEnum, Object> connSetting = setting.subTypeValues;
                if (connSetting == null) {
                    Logger2.warn("LevelAppBypassWorkflow:WifiSoftApChannel", "updateChannelForCurSetting, but connSetting is null");
                } else {
                    connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(channel));
                    setting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, apMacAddress);
                    // with an override set, the values of the hotspot the system started are published
                    if (this.overrideConfig != null) {
                        WifiApConfig systemConfig;
                        // sdkVersion 5 reads the local-only hotspot config and sets IP_P2P; any
                        // other version reads the system AP config and sets IP_SOFTAP. discType
                        // changes even when that config is null.
                        if (DeviceConstants.sdkVersion == 5) {
                            systemConfig = WifiGovernorCommon.getSystemLocalOnlyHotspotConfig();
                            this.discType = AppDiscTypeEnum.IP_P2P;
                        } else {
                            systemConfig = WifiGovernorCommon.getSystemWifiApConfig();
                            this.discType = AppDiscTypeEnum.IP_SOFTAP;
                        }
                        if (systemConfig != null) {
                            setting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, systemConfig.pwd);
                            setting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, systemConfig.ssid);
                            setting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(systemConfig.use5GBand));
                            // This replaces the MAC stored just above with the system config's AP
                            // MAC.
                            setting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, systemConfig.apMacAddress);
                            setting.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(systemConfig.channel));
                        }
                    }
                }
            }
        }
    }

    private void reportSuccessIfNeed() {
        Logger2.debug("LevelAppBypassWorkflow:WifiSoftApChannel", "reportSuccessIfNeed");
        // Needs the endpoint's wifiMac to appear in LocalHotspotManager's connectedClients with a
        // non-empty IP. For example, if wifiMac equals sessionId and maps to an IP,
        // onCredentialsReady caches it, sets remoteIp and fires onSoftApConnected.
        EndPoint endPoint = this.endPoint;
        if (endPoint != null) {
            String mac = endPoint.wifiMac;
            if (!TextUtils.isEmpty(mac)) {
                LocalHotspotManager localHotspotManager = LocalHotspotManager.getInstance(MyApplication.getContext());
                ConcurrentHashMap<String, String> connectedClients = localHotspotManager.connectedClients;
                if (connectedClients != null && connectedClients.size() > 0 ? connectedClients.containsKey(mac) : false) {
                    ConcurrentHashMap<String, String> clients = localHotspotManager.connectedClients;
                    String ip;
                    if (clients != null && clients.size() > 0) {
                        ip = clients.get(mac);
                    } else {
                        ip = null;
                    }
                    if (!TextUtils.isEmpty(ip)) {
                        Logger2.debug("LevelAppBypassWorkflow:WifiSoftApChannel", "reportSuccess");
                        this.softApCallback.onCredentialsReady(ip, mac);
                    }
                }
            }
        }
    }
}
