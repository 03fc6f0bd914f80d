/*
 * Brings up an IP link to an endpoint through a fixed presenter sequence and tears it down again
 * in cleanup. createChannel runs physical connect, connect, notification setup and identity
 * verification in order, stopping at the first failure. On success it registers a Wi-Fi event
 * listener. It then either makes the transport's pairing request and flags heartbeatStarted, or,
 * when the endpoint's MAC equals the local P2P config MAC, only sets apConnected. cleanup reverses
 * this by unregistering the listener and calling onEndPointFound only if heartbeatStarted was set,
 * so the two methods share connectedMac, heartbeatStarted and the listener.
 */
package app.channel;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public final class IpChannel extends AbstractChannel {

    /**
     * Endpoint Wi-Fi MAC that the listener callbacks and the P2P comparison in createChannel and
     * cleanup match against, ignoring case.
     */
    public String connectedMac;
    /**
     * Set only when the connected MAC matches the P2P config MAC; onScanStart acts only while it
     * is true.
     */
    public boolean apConnected = false;
    /**
     * True after createChannel has called requestPairing; cleanup calls onEndPointFound only while
     * it is set and then clears it.
     */
    public final AtomicBoolean heartbeatStarted = new AtomicBoolean(false);
    public final WifiEventListener wifiEventListener = new WifiEventListener() {
        @Override
        public void onConnectFail(String mac) {
            Logger2.debug("LevelAppBypassWorkflow:IPChannel", "onApDisconnect mac = " + mac);
            // Events for other devices, or an empty MAC, are ignored.
            if (!TextUtils.isEmpty(mac) && mac.equalsIgnoreCase(IpChannel.this.connectedMac)) {
                Logger2.error("LevelAppBypassWorkflow:IPChannel", "handle onApDisconnect lost in ipChannel");
                IpChannel.this.listener.onConnected(IpChannel.this);
            }
        }

        @Override
        public void onScanStart() {
            if (IpChannel.this.apConnected) {
                Logger2.error("LevelAppBypassWorkflow:IPChannel", "handle p2p device lost in ipChannel");
                IpChannel.this.listener.onConnected(IpChannel.this);
            }
        }

        @Override
        public void onP2pDeviceChanged(WifiP2pDevice device) {
            Logger2.debug("LevelAppBypassWorkflow:IPChannel", "onP2PConnectLost");
            // A null device only produces the log line above.
            if (device != null) {
                Logger2.debug("LevelAppBypassWorkflow:IPChannel", "onP2PConnectLost device = " + device);
                String deviceAddress = device.deviceAddress;
                if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.equalsIgnoreCase(IpChannel.this.connectedMac)) {
                    Logger2.error("LevelAppBypassWorkflow:IPChannel", "handle p2p device lost in ipChannel");
                    IpChannel.this.listener.onConnected(IpChannel.this);
                }
            }
        }
    };

    @Override
    public int createChannel(int position) {
        Logger2.info("LevelAppBypassWorkflow:IPChannel", "ip channel connect with connect model");
        if (this.presenter == null) {
            Logger2.error("LevelAppBypassWorkflow:IPChannel", "presenter is null > connect fail");
            return ResultCode.GENERAL_ERROR.getCode();
        }
        // Default for the connect and notification steps; the physical step and the verification
        // step replace it with their own codes.
        int result = ResultCode.COMMUNICATION_ERROR.getCode();

        if (this.presenter.physicalConnect(this.endPoint) == 0) {
            // Stored as soon as the physical link is up, before the later steps, so it keeps this
            // MAC even if one of them fails.
            this.connectedMac = this.endPoint.wifiMac;
            if (this.presenter.connectWithDefaults(this.endPoint, 1, 2, generateSerialNumber()) == 0) {
                if (this.presenter.setNotifications(this.endPoint) == 0) {
                    // The verification result code becomes the return value whether or not it is
                    // success, so a failed pairing reports its own code.
                    ResultCode pairCode = this.presenter.verifyIdentity(this.endPoint, this.verifyType);
                    boolean isSuess = pairCode == ResultCode.GENERAL_SUCCESS;
                    result = pairCode.getCode();
                    if (isSuess) {
                        // State 2 is set, the endpoint is marked connected on the transport and the
                        // transport is reset.
                        this.connectState.set(2);
                        this.transport.disconnect(this.endPoint);
                        this.transport.reset();
                        Logger2.info("LevelAppBypassWorkflow:IPChannel", "ip connect " + this.endPoint.name + " success");
                        WifiEventDispatcher.registerWifiEventCallback(this.wifiEventListener);
                        String mac = this.connectedMac;
                        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
                        // Without a governor or a P2P config there is nothing to compare, so the
                        // pairing request path is taken.
                        if (wifiGovernor == null || wifiGovernor.getWifiP2pConfig() == null) {
                            if (this.transport != null) {
                                Logger2.debug("LevelAppBypassWorkflow:IPChannel", "start basic ip heartbeat");
                                this.transport.requestPairing(this.endPoint);
                                this.heartbeatStarted.set(true);
                            }
                            return ResultCode.GENERAL_SUCCESS.getCode();
                        }
                        String p2pMac = wifiGovernor.getWifiP2pConfig().macAddress;
                        // A MAC that differs from the P2P MAC, or is empty, takes the same pairing
                        // path; only an equal MAC, ignoring case, skips it and sets apConnected
                        // instead.
                        if (TextUtils.isEmpty(mac) || !mac.equalsIgnoreCase(p2pMac)) {
                            if (this.transport != null) {
                                Logger2.debug("LevelAppBypassWorkflow:IPChannel", "start basic ip heartbeat");
                                this.transport.requestPairing(this.endPoint);
                                this.heartbeatStarted.set(true);
                            }
                            return ResultCode.GENERAL_SUCCESS.getCode();
                        }
                        this.apConnected = true;
                        return ResultCode.GENERAL_SUCCESS.getCode();
                    }
                    Logger2.error("LevelAppBypassWorkflow:IPChannel", "pairAndAuth fail");
                } else {
                    Logger2.error("LevelAppBypassWorkflow:IPChannel", "setNotifications fail");
                }
            } else {
                Logger2.error("LevelAppBypassWorkflow:IPChannel", "sendDeviceInfo fail");
            }
        } else {
            Logger2.error("LevelAppBypassWorkflow:IPChannel", "physicalConnect fail");
            result = ResultCode.PHYSICAL_LINK_ERROR.getCode();
        }
        // Every failure path reaches here: state goes back to 0 and the endpoint is removed from
        // the transport before the error code is returned.
        this.connectState.set(0);
        this.transport.removeEndPoint(this.endPoint);
        return result;
    }

    @Override
    public int getConnType() {
        // Must agree with the connType written in complementConnInfo.
        return 32;
    }

    @Override
    public int getCommType() {
        return 2;
    }

    @Override
    public AppDiscTypeEnum getDiscType() {
        return AppDiscTypeEnum.IP_BONJOUR;
    }

    @Override
    public String getInfoJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("commType", AppCommTypeEnum.COMM_TYPE_IP.toString());
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null if building the JSON fails.
            return null;
        }
    }

    @Override
    public AppConnInfo complementConnInfo(AppConnInfo appConnInfo) {
        Logger2.info("LevelAppBypassWorkflow:IPChannel", "complementAppConInfo");
        // Any exception, such as a missing bonjour service on the endpoint, is logged and the
        // object is still returned with whatever fields were already set.
        try {
            appConnInfo.connType = 32;
            appConnInfo.commType = 2;
            EndPoint endPoint = this.endPoint;
            if (endPoint != null) {
                appConnInfo.setRemoteIp(endPoint.bonjourService.ip);
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable("LevelAppBypassWorkflow:IPChannel", "complementAppConInfo error", e);
        }
        return appConnInfo;
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void setEndPoint(EndPoint endPoint) {
        this.endPoint = endPoint;
        EndPoint storedEndPoint = this.endPoint;
        // connectedMac is only overwritten by a non-empty wifiMac, so a new endpoint without one
        // keeps the earlier MAC.
        if (storedEndPoint != null) {
            String wifiMac = storedEndPoint.wifiMac;
            if (!TextUtils.isEmpty(wifiMac)) {
                this.connectedMac = wifiMac;
            }
        }
    }

    @Override
    public boolean disconnect() {
        Logger2.info("LevelAppBypassWorkflow:IPChannel", "ip disconnectSync");
        // Always reports true; the work is done in cleanup.
        cleanup();
        return true;
    }

    @Override
    public void destroy() {
        Logger2.info("LevelAppBypassWorkflow:IPChannel", "ip destroy");
    }

    @Override
    public void cleanup() {
        Logger2.info("LevelAppBypassWorkflow:IPChannel", "ip disconnect");
        AtomicBoolean atomicBoolean = this.heartbeatStarted;
        EndPoint endPoint = this.endPoint;
        // With no endpoint nothing is undone, not even the listener registration.
        if (endPoint == null) {
            return;
        }
        MiConnectService.instance.bonjourGovernor.estimateDistance(endPoint);
        this.connectState.set(0);
        this.transport.removeEndPoint(this.endPoint);
        WifiEventDispatcher.unregisterWifiEventCallback(this.wifiEventListener);
        String mac = this.connectedMac;
        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
        if (wifiGovernor != null && wifiGovernor.getWifiP2pConfig() != null) {
            String p2pMac = wifiGovernor.getWifiP2pConfig().macAddress;
            // Same MAC test as createChannel: an endpoint matching the P2P config never had
            // requestPairing called, so there is nothing to stop.
            if (!TextUtils.isEmpty(mac) && mac.equalsIgnoreCase(p2pMac)) {
                return;
            }
        }
        // The flag is cleared so a second cleanup does not call onEndPointFound again.
        if (this.transport != null && atomicBoolean.get()) {
            Logger2.debug("LevelAppBypassWorkflow:IPChannel", "stop basic ip heartbeat");
            this.transport.onEndPointFound(this.endPoint);
            atomicBoolean.set(false);
        }
    }
}
