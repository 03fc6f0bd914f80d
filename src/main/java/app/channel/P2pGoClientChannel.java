/*
 * Sets up a Wi-Fi P2P link in which this device takes the group-owner role, driven by the setting
 * record found for an attached basic channel. connect() reads that record, turns its sub-type
 * values into a P2pConfig and an IP_P2P endpoint on the first call, and runs a P2pGoConnector. On
 * success it may add a static-IP answer to the record and send the record back over the attached
 * channel. The connector's listener stores the P2pConfig reported by the Wi-Fi layer, and
 * getInfoJson and complementConnInfo read it. attachChannel must run before connect, or connect
 * returns -1.
 */
package app.channel;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.coap.CoroutineUtils;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;

import text.StringFormatter;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import wifi.p2p.governor.P2pConfig;
import wifi.p2p.governor.P2pStaticIpManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel whose connectState moves 0 → 1 while the group-owner link is being made, 1 → 2 once the
 * reply message is sent, and back to 0 on any failure or disconnect.
 */
public final class P2pGoClientChannel extends ConnectableChannel {
    public final WifiGovernor wifiGovernor;
    /**
     * Cleared at the start of each connect and set again by the listener's onClientJoined and
     * onScanResult; while it is null, getInfoJson and complementConnInfo leave out IP and
     * frequency data.
     */
    public P2pConfig p2pConfig;
    /**
     * Set by attachChannel. Its endPoint is the key for the setting lookup, the source of id hash,
     * versions, security mode and comm port, and the target of the reply message.
     */
    public AbstractChannel channelBinding;
    /**
     * Built once, on the first connect that gets a valid P2P setting. Later calls reuse it and its
     * original config even if the setting has changed.
     */
    public P2pGoConnector goConnector;

    public P2pGoClientChannel(WifiGovernor wifiGovernor) {
        this.wifiGovernor = wifiGovernor;
    }

    /**
     * Does nothing; teardown of the link goes through cleanup and disconnectService.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void cleanup() {
        Logger2.info("LevelAppBypassWorkflow", "P2PGoClientChannel disconnect");
        disconnectService();
    }

    @Override
    public boolean awaitConnect(TimeUnit unit) throws InterruptedException {
        int countDown;
        boolean result;
        // A null connector means connect has never reached the point of building one, so there is
        // nothing to wait on.
        if (goConnector == null) {
            Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel waitConnected connector is null");
            return false;
        }

        countDown = goConnector.waitConnect(unit);
        // Only the GENERAL_SUCCESS code counts as connected; every other code from waitConnect
        // gives false.
        result = countDown == ResultCode.GENERAL_SUCCESS.getCode();
        return result;
    }

    @Override
    public void prepare() {
        // endPoint is only filled by connect, so calling prepare earlier leaves the endpoint
        // without a Bonjour service.
        if (endPoint == null) {
            Logger2.warn("LevelAppBypassWorkflow", "P2PGoClientChannel wrong logic, " +
                    "call updateEndPoint before channel connected");
            return;
        }
        BonjourService b = new BonjourService();
        // The address comes from the governor's active P2P config, not from the p2pConfig field,
        // so it reflects whatever link the governor currently holds.
        b.ip = wifiGovernor.getWifiP2pConfig().remoteIp;
        b.port = CoroutineUtils.INSTANCE.resolvePort(endPoint);

        endPoint.bonjourService = b;


    }

    @Override
    public int connect() {
        Logger2.info("LevelAppBypassWorkflow", "P2PGoClientChannel connect");
        // On the first call the connector is null, so endPoint starts out null until it is rebuilt
        // below.
        endPoint = goConnector == null ? null : goConnector.endPoint;
        // Cleared so that addresses from an earlier link are not reported before the listener
        // supplies new ones.
        p2pConfig = null;

        Logger2.info("LevelAppBypassWorkflow", "P2PGoClientChannel selectTargetSetting");
        AppSettingRecord currSetting = null;
        if (channelBinding != null) {
            currSetting = transport.getChannel(channelBinding.endPoint);
        } else {
            Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel selectTargetSetting return null > basicChannel==null");
        }

        // Only a COMM_TYPE_WIFI_P2P record is accepted. A missing or different record returns -1
        // before connectState is touched.
        if (currSetting != null) {
            if (currSetting.commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                Logger2.verbose("LevelAppBypassWorkflow", "P2PGoClientChannel connect: target currSetting: "
                        + new String(currSetting.toBytes(false)));
            } else {
                Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel connect fail > targetSetting not support p2p");
                return -1;
            }
        } else {
            Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel connect fail > targetSetting not support p2p");
            return -1;
        }

        // SSID and password must be non-empty and the frequency must not be negative. Each check
        // throws IllegalArgumentException, which is logged below and turned into -1.
        if (goConnector == null) {
            java.util.EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currSetting.subTypeValues;
            P2pConfig p2pConfig = null;

            try {
                WifiGovernorConstant.WifiLinkRole linkRole = WifiGovernorConstant.WifiLinkRole.GO;

                String ssid = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString();
                if (TextUtils.isEmpty(ssid)) {
                    throw new IllegalArgumentException("ssid empty");
                }

                String pwd = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString();
                if (TextUtils.isEmpty(pwd)) {
                    throw new IllegalArgumentException("pwd empty");
                }

                boolean employ5G = (Boolean) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);

                String goMac = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();

                // The value stored under the channel sub-type is used as the frequency as it
                // stands, with no conversion.
                int frequency = (int) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL);
                if (frequency < 0) {
                    throw new IllegalArgumentException("freq less than zero");
                }

                p2pConfig = new P2pConfig();
                p2pConfig.ssid = ssid;
                p2pConfig.password = pwd;

                p2pConfig.use5GBand = employ5G;
                p2pConfig.frequency = frequency;

                p2pConfig.macAddress = goMac;

                // This side is always the group owner here. The group is not kept alive, the
                // addresses are left null, and connectTimeout is 20000 ms.
                p2pConfig.linkRole = linkRole;
                p2pConfig.goAlwaysOn = false;
                p2pConfig.localIp = null;
                p2pConfig.remoteIp = null;
                p2pConfig.connectTimeout = 20000L;
            } catch (IllegalArgumentException e) {
                Logger2.errorWithCause("LevelAppBypassWorkflow", e.getMessage(), e);
                return -1;
            }

            Logger2.debug("LevelAppBypassWorkflow", "P2PGoClientChannel generateEndPoint");
            EndPoint ep = null;
            // An endpoint is built only when the attached channel has one; otherwise endPoint and
            // the connector's endpoint stay null. The alias carries the P2P config as JSON.
            if (channelBinding != null && channelBinding.endPoint != null) {
                ep = new EndPoint(AppDiscTypeEnum.IP_P2P);
                ep.deviceType = transport.getFlags();
                ep.setIdHash(channelBinding.endPoint.getIdHash());
                ep.name = transport.getDeviceName();
                ep.versionMajor = channelBinding.endPoint.versionMajor;
                ep.versionMinor = channelBinding.endPoint.versionMinor;
                ep.securityMode = channelBinding.endPoint.securityMode;
                ep.setGovernor(wifiGovernor);
                if (p2pConfig != null) {
                    ep.alias = p2pConfig.toJson();
                }
                ep.commPort = channelBinding.endPoint.commPort;
            }
            endPoint = ep;
            goConnector = new P2pGoConnector(wifiGovernor, p2pConfig, connectListener, ep);
        }
        // State 1 marks an attempt in progress, so it is set before the blocking connector call.
        connectState.set(1);

        // Starts as PHYSICAL_LINK_ERROR, so an interrupted connect is treated as a failed link.
        int countDown = ResultCode.PHYSICAL_LINK_ERROR.getCode();
        try {
            countDown = goConnector.connect(TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (countDown == ResultCode.GENERAL_SUCCESS.getCode()) {
            // The governor's active config is marked as GO before it is passed to the transport
            // callback.
            P2pConfig activeConfig = wifiGovernor.getWifiP2pConfig();
            activeConfig.linkRole = WifiGovernorConstant.WifiLinkRole.GO;
            transport.setCallback(activeConfig);

            EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currSetting.subTypeValues;

            // The static-IP request is answered only when the peer's record carries this key.
            if (subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO)) {
                int remoteIpInfo = (int) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO);
                Logger2.debug("LevelAppBypassWorkflow", StringFormatter.concatInt(remoteIpInfo, "P2PGoClientChannel setP2PGcIp: static ipInfo = "));
                // low nibble 1: the peer asks for a static IP; answer with a status flag and the assigned host byte
                if ((remoteIpInfo & 0xf) == 0x1) {
                    String p2pGoMac = (String) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR);
                    int ip = P2pStaticIpManager.getInstance().assignIp(p2pGoMac);
                    // Host bytes 1 to 254 count as valid. The answer sets bit 4 and puts the host
                    // byte in bits 8–15. For example, with info 1 and host byte 5, the result is 1
                    // + 16 + 1280 = 1297 (0x511). Any other value sets bit 5 instead: 1 + 32 = 33.
                    if ((ip >= 1 && ip <= 254)) {
                        remoteIpInfo += 16;
                        remoteIpInfo += (ip << 8) & 0xff00;
                    } else {
                        remoteIpInfo += 32;
                    }
                    Logger2.verbose("LevelAppBypassWorkflow", StringFormatter.concatInt(remoteIpInfo, "P2PGoClientChannel setP2PGcIp: static ipInfo changed = "));
                    // Writing back into the record's own map makes the answer part of the bytes
                    // serialised just below.
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO, remoteIpInfo);
                }
            }

            // The record is serialised in the format chosen by the peer's version. sendData wraps
            // it with type 2 and a fresh serial number, and sendMessage sends it under message
            // name 1; only a send result of 0 completes the connect with state 2.
            final byte[] connBytes = transport.sendData(channelBinding.endPoint,
                    currSetting.toBytes(EndPointVersionUtils.isVersionAfter13(channelBinding.endPoint)),
                    2,
                    generateSerialNumber());
            if (transport.sendMessage(channelBinding.endPoint, EndPointGovernor.getMessageName(1), connBytes) == 0) {
                connectState.set(2);
                return 0;
            } else {
                Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel sendConnMsg fail");
                // A failed send tears down the group just created and falls through to return
                // countDown.
                disconnectService();
                connectState.set(0);
            }
        } else {
            // Any code other than GENERAL_SUCCESS from the connector tears down the link and
            // returns that code to the caller.
            Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel createP2pGroup fail");
            disconnectService();
            connectState.set(0);
        }
        return countDown;
    }

    /**
     * Fixed identifiers. Comm type 4 and conn type 256 are written again by complementConnInfo.
     */
    @Override
    public int getCommType() {
        return 4;
    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public int getPriority() {
        return 9;
    }

    @Override
    public AppDiscTypeEnum getDiscType() {
        return AppDiscTypeEnum.IP_P2P;
    }

    @Override
    public int getConnType() {
        return 256;
    }

    @Override
    public String getDescription() {
        // The log and the returned text both come from the governor's active config, so they
        // follow the live link, not the p2pConfig field.
        P2pConfig p2pConfig = wifiGovernor.getWifiP2pConfig();
        Logger2.info("LevelAppBypassWorkflow", "P2PGoClientChannel p2pConfig:" + p2pConfig);
        return String.format(p2pConfig.remoteIp);
    }

    @Override
    public String getInfoJson() {
        JSONObject localTcpIpJSONObj = new JSONObject();
        try {
            localTcpIpJSONObj.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_P2P.toString());
            if (p2pConfig != null) {
                localTcpIpJSONObj.put("localIp", p2pConfig.localIp);
                localTcpIpJSONObj.put("remoteIp", p2pConfig.remoteIp);
                localTcpIpJSONObj.put("freq", p2pConfig.frequency);
            }
            Logger2.info("LevelAppBypassWorkflow", "P2PGoClientChannel getConnectInfo exit");
            return localTcpIpJSONObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel getConnectInfo exit with null");
        return null;
    }

    @Override
    public AppConnInfo complementConnInfo(AppConnInfo appConnectionInfo) {
        // Role, conn type and comm type are filled in even when p2pConfig is null. Local and
        // remote data are added only after it is set.
        appConnectionInfo.setLinkRole(AppLinkRole.MC_LINK_ROLE_RESPONDER.getValue());
        appConnectionInfo.connType = 256;
        appConnectionInfo.commType = 4;

        if (p2pConfig != null) {
            appConnectionInfo.setLocalIp(p2pConfig.localIp);
            appConnectionInfo.setRemoteIp(p2pConfig.remoteIp);

            if (wifiGovernor == null) {
                return appConnectionInfo;
            }

            // Local MCC is 1 when the governor reports multi-channel concurrency and 2 otherwise.
            if (wifiGovernor.isCurrentlyMcc()) {
                appConnectionInfo.setLocalMcc(1);
            } else {
                appConnectionInfo.setLocalMcc(2);
            }

            // Each early return keeps the local fields already set and leaves remote MCC unset.
            if (transport == null) {
                return appConnectionInfo;
            }

            AppSettingRecord remoteSetting = transport.getActiveChannel();
            if (remoteSetting == null) {
                return appConnectionInfo;
            }

            if (remoteSetting.subTypeValues == null) {
                return appConnectionInfo;
            }

            EnumMap<AppCommSubTypeEnum, Object> subTypeValues = remoteSetting.subTypeValues;
            if (subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL)) {
                int remoteChannel = (int) subTypeValues.get(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL);
                // Channel 255 gives remote MCC 2 and channel 0 gives 0. Any other channel is
                // mapped to a frequency and compared with the local P2P frequency. Same band with
                // different frequencies, for example 2412 against 2437, gives 1. The same
                // frequency, or different bands, gives 2.
                if (remoteChannel == 255) {
                    appConnectionInfo.setRemoteMcc(2);
                } else if (remoteChannel == 0) {
                    appConnectionInfo.setRemoteMcc(0);
                } else {
                    int remotefre = WifiGovernorCommon.getFrequencyOfChannel(remoteChannel);
                    int localfre = wifiGovernor.getWifiP2pConfig().frequency;
                    Logger2.debugFormat("LevelAppBypassWorkflow", "remote device wlan freq: %s , p2p freq: %s", remotefre, localfre);
                    if (WifiGovernorCommon.isWifi5GChannel(localfre) && WifiGovernorCommon.isWifi5GChannel(remotefre)
                            || WifiGovernorCommon.isWifi2Dot4GChannel(localfre) && WifiGovernorCommon.isWifi2Dot4GChannel(remotefre)) {
                        if (localfre != remotefre) {
                            appConnectionInfo.setRemoteMcc(1);
                        } else {
                            appConnectionInfo.setRemoteMcc(2);
                        }
                    } else {
                        appConnectionInfo.setRemoteMcc(2);
                    }
                }
            }
        } else {
            Logger2.error("LevelAppBypassWorkflow", "P2PGoClientChannel complementAppConInfo > info is null");
        }
        return appConnectionInfo;
    }

    @Override
    public void attachChannel(AbstractChannel channel) {
        channelBinding = channel;
    }


    /**
     * Passed to the connector when it is built, so these callbacks update this channel's p2pConfig
     * and notify its listener.
     */
    public final WifiEventListener connectListener = new WifiEventListener() {
        @Override
        public void onClientJoined(P2pConfig p2pConfig) {
            P2pGoClientChannel.this.p2pConfig = p2pConfig;
        }

        @Override
        public void onP2pDeviceChanged(WifiP2pDevice p2pDevice) {
            // Any P2P device change is passed on as onConnected to the channel notifier, if one is
            // set.
            Logger2.info("LevelAppBypassWorkflow", "onP2PConnectLost");
            if (listener != null) {
                listener.onConnected(P2pGoClientChannel.this);
            } else {
                Logger2.info("LevelAppBypassWorkflow", "ChannelNotifier is null");
            }
        }

        @Override
        public void onScanResult(P2pConfig p2pConfig) {
            P2pGoClientChannel.this.p2pConfig = p2pConfig;
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onApStarted() {

        }

        @Override
        public void onScanStop() {

        }
    };

    /**
     * Called by cleanup and by the failure paths of connect. It disconnects the connector if there
     * is one and always resets connectState to 0.
     */
    public void disconnectService() {
        Logger2.info("LevelAppBypassWorkflow", "P2PGoClientChannel disconnectService");
        if (goConnector != null) {
            goConnector.disconnect();
        }

        connectState.set(0);
    }
}
