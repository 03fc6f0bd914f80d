/*
 * Drives the device's Wi-Fi links for the connection service: a P2P link, a hosted softap, and a
 * station join to another device's softap, plus a CoAP channel that carries attribute operations
 * between devices over IP. The constructor picks up the shared softap and station managers and a
 * per-instance P2P manager, depending on which Wi-Fi features the device has. initP2P, initSoftAp
 * and the disconnect and release methods then change those managers' state machines, configs and
 * status fields directly, and each deinit method runs a disconnect and then, only on success, a
 * release. setAttributeCallback must run before any CoAP sender, because it creates coapServer on
 * a background thread and routes incoming batches through coapHandler to the attribute callback.
 * Results are integer codes with 0 for success, and failed starts are reported through
 * WifiGovernorTrack.
 */
package com.xiaomi.mi_connect_service.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.xiaomi.continuity.proxy.ProxyServiceStopTask;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.bonjour.CredentialsUtil;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.MiDeviceTypeNames;
import com.xiaomi.mi_connect_service.proto.CoapMessageProto;
import com.ixleria.wifi.aware.StringAppendHelper;
import transmitter.CoapClient;
import transmitter.CoapClientFactory;
import coap.CoapResponder;
import wifi.governor.ApManager;
import wifi.governor.LocalHotspotManager;
import wifi.governor.StationManager;
import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;
import wifi.p2p.governor.P2pManager;
import app.ble3.BleUuidUtils;
import app.ble3.DeviceConstants;
import app.ble3.LocationHelper;
import app.ble3.Logger2;
import app.ble3.Reflect;
import app.ble3.StateMachine2;
import text.StringFormatter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Governor for IP-based links; the BaseGovernor overrides here are the entry points, and several
 * of them carry out work unrelated to their names (for example estimateDistance tears down P2P and
 * getGovernorName returns connection JSON).
 */
@SuppressLint("ParcelCreator")
public class WifiGovernor extends BaseGovernor {

    private static final String TAG = "WifiGovernor: Common";
    /**
     * Created on first use in initP2P and then reused by every later low-latency lock listener
     * registration; it is static, so all governor instances share this one single-thread executor.
     */
    private static Executor lowLatencyLockExecutor;
    /**
     * Always true, so every result computed as available || initialized in isRunning comes out
     * true whatever initialized holds.
     */
    public final boolean available = true;
    public MiConnectListener discoveryCallback = null;
    public MiConnectCallback connectCallback = null;
    public final Context context;
    /**
     * apManager and stationManager point at process-wide singletons built in the constructor,
     * while p2pManager is built per governor; each stays null when the context is null or the
     * device lacks the matching Wi-Fi feature, and several methods below dereference them without
     * a check.
     */
    public ApManager apManager;
    public StationManager stationManager;
    public P2pManager p2pManager;
    /**
     * Set true at the end of the constructor and set false again by init.
     */
    public boolean initialized;
    /**
     * Null until the thread started by setAttributeCallback has run; handleConnect,
     * checkConnectable, handlePairing, handleRequest and handleSecurity all call it without a null
     * check.
     */
    public CoapClient<CoapMessageProto.CoapMessages> coapServer;
    public AttrListener attributeCallback;
    /**
     * Starts true; requestLocationService sets it false before asking for location, waits on this
     * object as a monitor and then returns its value, so it is both the result flag and the lock
     * for that wait.
     */
    public final AtomicBoolean locationReady = new AtomicBoolean(true);
    /**
     * Registered under callback id 256 in setAttributeCallback; turns each message of an incoming
     * batch into exactly one reply, in the same order, after handing the decoded attribute and
     * sender end point to attributeCallback.
     */
    public final CoapClient.MessageParser<CoapMessageProto.CoapMessages> coapHandler = new CoapClient.MessageParser<CoapMessageProto.CoapMessages>() {

        @Override
        public final ArrayList<CoapClient.Reply> convert(CoapMessageProto.CoapMessages message, Object[] params) {
            ArrayList<CoapClient.Reply> replies = new ArrayList<>();
            for (CoapMessageProto.CoapMessage coapMessage : message.getMessagesList()) {
                Logger2.debug(TAG, "onReceive message " + coapMessage.toByteString());
                // The target id carries both 16-bit halves of the attribute uuid
                int iconId = coapMessage.getTargetId() >> 16;
                // Shifting left and then arithmetically right by 16 sign-extends the low half:
                // target id 0x00010002 gives iconId 1 and zoneId 2, while a low half of 0x8001
                // gives zoneId -32767; iconId also comes from an arithmetic shift, so it is
                // negative when the top bit is set.
                int zoneId = ((coapMessage.getTargetId() << 16) >> 16);
                UUID uuid = BleUuidUtils.buildUuid(iconId, zoneId);
                ConnectionInfo2 attribute = new ConnectionInfo2(uuid);
                attribute.setPayload(coapMessage.getValue().toByteArray());
                BonjourService service = new BonjourService();
                // params[0] must be the sender's IP as a String; the port comes from the message
                // itself, and the end point is marked as IP P2P and bound to this governor so
                // later sends can go back through it.
                service.ip = (String) params[0];
                service.port = coapMessage.getPort();
                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
                endPoint.ipBonjourService = service;
                endPoint.setGovernor(WifiGovernor.this);
                ByteString idHash = coapMessage.getIdHash();
                // The id hash is copied only when present and non-empty, leaving the end point's
                // default otherwise.
                if(null != idHash && !idHash.isEmpty()) {
                    endPoint.setIdHash(idHash.toByteArray());
                }
                CoapMessageProto.CoapMessageType type = coapMessage.getType();

                switch(type) {
                    // The read callback is expected to fill the attribute's payload, which is then
                    // returned as the reply value; hasValue marks that the reply carries data.
                    case READ: {
                        attributeCallback.onRead(attribute, endPoint);
                        byte[] payload = attribute.getPayload();
                        CoapClient.Reply reply = new CoapClient.Reply();
                        reply.value = payload;
                        reply.hasValue = true;
                        replies.add(reply);
                        break;
                    }

                    // Writes and notifications both answer with a default reply that carries no
                    // value.
                    case WRITE: {
                        attributeCallback.onRequest(attribute, endPoint);
                        replies.add(new CoapClient.Reply());
                        break;
                    }

                    case NOTIFY: {
                        attributeCallback.onNotification(attribute, endPoint);
                        replies.add(new CoapClient.Reply());
                        break;
                    }

                    // An unknown type still produces a reply, marked unsuccessful, so the reply
                    // list stays aligned one to one with the incoming messages.
                    default: {
                        Logger2.error(TAG, "Unknown message type");
                        CoapClient.Reply reply = new CoapClient.Reply();
                        reply.success = false;
                        replies.add(reply);
                    }
                }
            }

            return replies;
        }
    };
    /**
     * Fixed list of five credential modes, in order from PSK to no authentication.
     */
    public static final List<CredentialsUtil.Mode> AUTH_MODES = Arrays.asList(
            CredentialsUtil.Mode.PSK,
            CredentialsUtil.Mode.ECDHE_PSK,
            CredentialsUtil.Mode.RPK,
            CredentialsUtil.Mode.X509,
            CredentialsUtil.Mode.NO_AUTH);

    /**
     * Builds the managers the device can support: Wi-Fi gives the softap and station managers and
     * Wi-Fi Direct gives the P2P manager, and either may be missing, leaving those fields null.
     * With a null context no manager is built at all and only initialized is set.
     */
    public WifiGovernor(Context context) {
        Logger2.info(TAG, "WifiGovernor Constructor");
        this.context = context;
        if (context != null) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                // Double-checked creation under the class lock yields one ApManager per process,
                // built from the application context rather than the caller's; the StationManager
                // block below follows the same pattern, so every governor shares both instances.
                if (ApManager.instance == null) {
                    synchronized (ApManager.class) {
                        if (ApManager.instance == null) {
                            ApManager.instance = new ApManager(context.getApplicationContext());
                        }
                    }
                }
                this.apManager = ApManager.instance;
                if (StationManager.instance == null) {
                    synchronized (StationManager.class) {
                        if (StationManager.instance == null) {
                            StationManager.instance = new StationManager(context.getApplicationContext());
                        }
                    }
                }
                this.stationManager = StationManager.instance;
            } else {
                Logger2.error(TAG, "WifiGovernor: Softap is not supported!");
            }

            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
                this.p2pManager = new P2pManager(context);
            } else {
                Logger2.error(TAG, "WifiGovernor: Wifi direct is not supported!");
            }

            // Called only to create the local hotspot singleton; the returned instance is not kept
            // here.
            LocalHotspotManager.getInstance(context);
        }
        initialized = true;
        Logger2.info(TAG, "WifiGovernor constructor exit");
    }

    /**
     * Clears initialized and turns station auto-reconnect back on; the managers themselves are not
     * touched.
     */
    public final void init() {
        Logger2.info(TAG, "WifiGovernor init enter");
        initialized = false;
        WifiGovernorCommon.setStaAutoReconnect(true);
        Logger2.info(TAG, "WifiGovernor init exit");
    }

    // for TV
    public final void switchTvGoChannel(int freq) {
        // Hands the new frequency to the P2P state machine in a Bundle under the key p2p_freq with
        // message 1048591; without a P2P manager it only logs and does nothing.
        Logger2.info(TAG, StringFormatter.concat(freq, "switchTVGoChannel: "));
        if (p2pManager != null) {
            Logger2.info("WifiGovernor: P2PMgr", "switchTVGoChannel, new freq=" + freq);
            Bundle bundle = new Bundle();
            bundle.putInt("p2p_freq", freq);
            p2pManager.sendMessageToSm(1048591, bundle);
        } else {
            Logger2.error(TAG, "switchTVGoChannel: p2p manger is null");
        }
    }

    /**
     * Starts a connection for the end point and returns 0, -128 for bad input or an unhandled
     * type, or the initP2P code. The type check rejects only ids with both 0x10 and 0x20 set: id
     * 16 passes and takes the P2P branch, id 32 passes but only logs, and id 48 is rejected. An
     * invited end point returns 0 at once and nothing is started.
     */
    public final int connectService(int mcuId, EndPoint endPoint, WifiEventListener callback) {
        Logger2.info(TAG, StringFormatter.concat(mcuId, "connectService enter: app id="));
        int result = -128;
        if (endPoint != null && (((endPoint.discType.getId() & 0x10) == 0)
                || ((endPoint.discType.getId() & 0x20) == 0))) {
            if (endPoint.invite) {
                Logger2.debug(TAG, "connectService: directly return 0, if invite");
                result = 0;
            } else if ((endPoint.discType.getId() & 0x10) != 0) {
                // The P2P parameters travel as JSON in the end point's alias; if it does not
                // parse, result stays -128. The callback may be null, in which case initP2P
                // registers nothing.
                P2pConfig wifiConfig = P2pConfig.fromJson(endPoint.alias);
                if (wifiConfig != null) {
                    result = initP2P(endPoint.deviceType, wifiConfig, callback);
                } else {
                    Logger2.error(TAG, "config=" + endPoint.alias);
                }
            } else if (endPoint.discType.getId() == 32) {
                Logger2.error(TAG, "connectService: did nothing for disc type softap");
            }
        } else {
            Logger2.error(TAG, "connectService: param error!");
        }
        Logger2.info(TAG, StringFormatter.concat(result, "connectService exit: "));
        return result;
    }

    /**
     * Release runs only when disconnect returned 0, so a P2P manager that was never initiated
     * returns 105 from disconnectP2P and the callback stays registered.
     */
    public final int deinitP2P(WifiEventListener callback) {
        Logger2.info(TAG, "deinitP2P enter");
        int result = disconnectP2P();
        if (result == 0) {
            result = releaseP2P(callback);
        }
        Logger2.info(TAG, StringFormatter.concat(result, "deinitP2P exit: "));
        return result;
    }

    /**
     * Same pairing as deinitP2P: release only follows a successful disconnect, so a softap that
     * still has clients returns 201 and nothing is released; the result is only logged, not
     * returned.
     */
    public final void deinitSoftap(WifiEventListener callback) {
        Logger2.info(TAG, "deinitSoftap enter");
        int result = disconnectSoftap();
        if (result == 0) {
            result = releaseSoftap(callback);
        }
        Logger2.info(TAG, StringFormatter.concat(result, "deinitSoftap exit: "));
    }

    /**
     * disconnectStation returns 0 whenever a station manager exists, so releaseStation then
     * follows; without a manager both steps are skipped and the callback is left registered.
     */
    public final void deinitStation(WifiEventListener callback) {
        Logger2.info(TAG, "deinitStation enter");
        int result = disconnectStation();
        if (result == 0) {
            result = releaseStation(callback);
        }
        Logger2.info(TAG, StringFormatter.concat(result, "deinitStation exit: "));
    }

    /**
     * Sends operation 1 for the connection's attribute to the end point under callback id 256 and,
     * on success, replaces the connection's payload with the reply value; returns -1 on failure.
     * checkConnectable, handleRequest and handleSecurity follow the same shape with operations 3,
     * 0 and 4.
     */
    @Override
    public final int handleConnect(ConnectionInfo2 connection, EndPoint endPoint) {
        Logger2.debug(TAG, "writeAttribute enter");
        CoapClient.Reply reply = coapServer.send(256, 1, connection, endPoint);
        Logger2.debug(TAG, "writeAttribute: att=" + connection.uuid + ", ret=" + reply.success);
        if (reply.success) {
            connection.setPayload(reply.value);
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public final int checkConnectable(ConnectionInfo2 connection, EndPoint endPoint) {
        Logger2.debug(TAG, "setAttributeNotification enter");
        CoapClient.Reply reply = coapServer.send(256, 3, connection, endPoint);
        Logger2.debug(TAG, "setAttributeNotification: att=" + connection.uuid + ", ret=" + reply.success);
        if (reply.success) {
            connection.setPayload(reply.value);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Sends operation 2 and returns 0 or -1 from the reply's success; unlike the other senders it
     * does not copy the reply value into the connection.
     */
    @Override
    public final int handlePairing(ConnectionInfo2 connection, EndPoint endPoint) {
        Logger2.debug(TAG, "notifyAttribute: att=" + connection.uuid + ", ret=0");
        CoapClient.Reply reply = coapServer.send(256, 2, connection, endPoint);
        Logger2.debug(TAG, "Ret len is " + reply.value.length);
        if (reply.success) {
            return 0;
        }

        return -1;
    }

    /**
     * Tears down the link rather than measuring anything: an end point of type 16 runs deinitP2P
     * with no callback, type 32 only logs, and any other type or a null end point returns -128.
     */
    @Override
    public final int estimateDistance(EndPoint endPoint) {
        Logger2.info(TAG, "disconnectService enter");
        int result = -128;
        if (endPoint == null) {
            Logger2.error(TAG, "disconnectService: param error!");
        } else if (endPoint.discType.getId() == 16) {
            result = deinitP2P(null);
        } else if (endPoint.discType.getId() == 32) {
            Logger2.error(TAG, "disconnectService: did nothing for disc type softap");
        }
        Logger2.info(TAG, StringFormatter.concat(result, "disconnectService exit: "));
        return result;
    }

    /**
     * Codes 101 and 102 from initP2P mean the same P2P config is already running as client or
     * group owner, so they count as success here; no event callback is passed.
     */
    @Override
    public final int processResult(int commType, EndPoint endPoint) {
        int result = connectService(commType, endPoint, null);
        if (result == 101 || result == 102) {
            return 0;
        }
        return result;
    }

    @Override
    public final void setListener(MiConnectListener callback) {
        Logger2.info(TAG, "setDiscoveryCallback: " + callback);
        this.discoveryCallback = callback;
    }

    /**
     * Returns the active P2P link as JSON with comm type, local IP, remote IP and frequency, or
     * null when there is no P2P manager, no stored config, or building the JSON fails.
     */
    @Override
    public final String getGovernorName() {
        Logger2.info(TAG, "getConnectInfo enter");
        if (p2pManager != null) {
            P2pConfig wifiP2pConfig = p2pManager.wifiP2pConfig;
            if (wifiP2pConfig != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_P2P.toString());
                    json.put("localIp", wifiP2pConfig.localIp);
                    json.put("remoteIp", wifiP2pConfig.remoteIp);
                    json.put("freq", wifiP2pConfig.frequency);
                    Logger2.info(TAG, "getConnectInfo exit");
                    return json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "getConnectInfo exit with null");
                    return null;
                }
            }
        }
        Logger2.error(TAG, "getConnectInfo: p2p manager error");
        return null;
    }

    /**
     * Stores the callback at once, but the CoAP endpoint on port 57777 and coapServer are set up
     * on a new thread, so senders that use coapServer must not run until that thread finishes.
     * Each call starts another such thread, which calls addEndpoint again and replaces coapServer.
     */
    public final void setAttributeCallback(AttrListener attributeCallback) {
        Logger2.info(TAG, "setAttributeCallback: " + attributeCallback);
        this.attributeCallback = attributeCallback;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                CoapResponder responder = CoapResponder.Holder.INSTANCE;
                WifiGovernor governor = WifiGovernor.this;
                responder.addEndpoint(57777, governor.attributeCallback, governor);
                governor.coapServer = CoapClientFactory.getInstance(responder.coapServer);
                governor.coapServer.registerCallback(256, governor.coapHandler);
            }
        }).start();
    }

    /**
     * Copies the fresh Bonjour service into the expired end point and leaves the rest to the base
     * class, returning true if either changed anything. Both end points must be IP types (Bonjour,
     * P2P or softap) and share the same governor, and passing the same object twice is refused
     * with false.
     */
    @Override
    public final boolean updateEndPoint(EndPoint expiredEndPoint, EndPoint freshEndPoint) {
        Logger2.info(TAG, "refreshEndPoint enter");
        if (freshEndPoint == expiredEndPoint) {
            Logger2.warn(TAG, "refreshEndPoint: fresh equals expired, skip updating");
            return false;
        }
        AppDiscTypeEnum expiredDiscType = AppDiscTypeEnum.valueOf(expiredEndPoint.discType.getId());
        if (expiredDiscType != AppDiscTypeEnum.IP_BONJOUR
                && expiredDiscType != AppDiscTypeEnum.IP_P2P
                && expiredDiscType != AppDiscTypeEnum.IP_SOFTAP) {
            Logger2.error(TAG, "refreshEndPoint: invalid disc type of expired endPoint: " + expiredDiscType);
            return false;
        }
        AppDiscTypeEnum freshDiscType = AppDiscTypeEnum.valueOf(freshEndPoint.discType.getId());
        if (freshDiscType != AppDiscTypeEnum.IP_BONJOUR
                && freshDiscType != AppDiscTypeEnum.IP_P2P
                && freshDiscType != AppDiscTypeEnum.IP_SOFTAP) {
            Logger2.error(TAG, "refreshEndPoint: invalid disc type of fresh endPoint: " + freshDiscType);
            return false;
        }
        if (expiredEndPoint.governor != freshEndPoint.governor) {
            Logger2.error(TAG, "refreshEndPoint: governor doesn't match, expired: "
                    + expiredEndPoint.governor + ", fresh: " + freshEndPoint.governor);
            return false;
        }
        // hasFormer becomes true when the fresh end point has a service and the expired one has
        // none, has a null IP, or has an IP that differs ignoring case; a fresh end point without
        // a service never replaces anything.
        boolean hasFormer = false;
        if (freshEndPoint.ipBonjourService != null) {
            BonjourService wifiBonjourServiceFresh = freshEndPoint.ipBonjourService;
            if (expiredEndPoint.ipBonjourService != null) {
                BonjourService wifiBonjourServiceExpired = expiredEndPoint.ipBonjourService;
                if (wifiBonjourServiceExpired.ip != null) {
                    hasFormer = !wifiBonjourServiceExpired.ip.equalsIgnoreCase(wifiBonjourServiceFresh.ip);
                } else {
                    hasFormer = true;
                }
            } else {
                hasFormer = true;
            }
        }
        if (hasFormer) {
            expiredEndPoint.ipBonjourService = freshEndPoint.ipBonjourService;
            Logger2.debug(TAG, "refreshEndPoint: WifiGovernorBonjourService updated");
        }
        // The base update is evaluated first and always runs, so its changes happen even when
        // hasFormer is already true.
        boolean result = super.updateEndPoint(expiredEndPoint, freshEndPoint) || hasFormer;
        Logger2.info(TAG, StringAppendHelper.appendBoolean("refreshEndPoint exit: ", result));
        return result;
    }

    @Override
    public final int handleRequest(ConnectionInfo2 connection, EndPoint endPoint) {
        Logger2.debug(TAG, "readAttribute enter");
        CoapClient.Reply reply = coapServer.send(256, 0, connection, endPoint);
        Logger2.debug(TAG, "readAttribute: att=" + connection.uuid + ", ret=" + reply.success);
        if (reply.success) {
            connection.setPayload(reply.value);
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public final int handleSecurity(ConnectionInfo2 connection, EndPoint endPoint) {
        Logger2.debug(TAG, "unsetAttributeNotification enter");
        CoapClient.Reply reply = coapServer.send(256, 4, connection, endPoint);
        Logger2.debug(TAG, "unsetAttributeNotification: att=" + connection.uuid + ", ret=" + reply.success);
        if (reply.success) {
            connection.setPayload(reply.value);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Requires both the Wi-Fi and Wi-Fi Direct features. Before Android 10 it also requires a
     * setP2pConfig(String) method, found by reflection on the device-specific manager class when
     * DeviceConstants.isMiui() is true or on WifiManager otherwise; a missing class or method
     * gives false. Whenever those checks pass, the result is true because available is always
     * true.
     */
    @Override
    public final boolean isRunning() {
        Logger2.info(TAG, "isAvailable enter");
        boolean result = false;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            Logger2.error(TAG, "isAvailable: FEATURE_WIFI is not supported");
        } else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
            Logger2.error(TAG, "isAvailable: FEATURE_WIFI_DIRECT is not supported");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> wifiManagerClass = (Class<?>) Class.forName(
                        DeviceConstants.isMiui() ? "android.net.wifi.MiuiWifiManager" : WifiManager.class.getName());
                wifiManagerClass.getMethod("setP2pConfig", String.class);
                result = available || initialized;
            } catch (NoSuchMethodException e) {
                Logger2.error(TAG, "NoSuchMethodException");
                Logger2.error(TAG, "isAvailable: Quick p2p connection is not supported");
            } catch (ClassNotFoundException e) {
                Logger2.error(TAG, "ClassNotFoundException");
                Logger2.error(TAG, "isAvailable: Quick p2p connection is not supported");
            }
        } else {
            result = available || initialized;
        }
        Logger2.info(TAG, StringAppendHelper.appendBoolean("isAvailable exit: ", result));
        return result;
    }

    /**
     * True only for P2P status 3; every other status, including -1 when there is no P2P manager,
     * gives false.
     */
    @Override
    public final boolean isEnabled() {
        int currentStatus = getConnectStatus();
        boolean result = (currentStatus == 3);
        Logger2.info(TAG, StringAppendHelper.appendBoolean("hasConnectedCommChannel: ", result));
        return result;
    }

    /**
     * True when the P2P status is above 1; initP2P sets 2 for a client and 4 for a group owner, so
     * any started link counts, while 0 after init and -1 after release do not.
     */
    public final boolean hasMultipleP2pConnections() {
        if (p2pManager == null || p2pManager.getP2pStatus() <= 1) {
            return false;
        }

        return true;
    }

    /**
     * Starts a P2P link as group owner or client and returns 0 once the state machine has been
     * told to start. Checks run in order and stop at the first failure: -128 no manager, 1 Wi-Fi
     * off, 201 softap in use, 101, 102 or 103 a link already running, 2 location unavailable or
     * too slow, 104 callback registration failed, 105 manager not initiated.
     */
    public final int initP2P(int deviceType, P2pConfig p2pConfig, WifiEventListener callback) {
        Logger2.info(TAG, "initP2P enter: p2pConfig=" + p2pConfig);
        int result;

        // The config is changed in place: remote device type and report tag here, and later its
        // connect timeout and, for a client, its frequency.
        p2pConfig.remoteDeviceType = deviceType;
        // The report entry is kept for the connect timeout plus one second.
        String reportTag = WifiGovernorTrack.reporter.storeRole(p2pConfig.linkRole.name(), p2pConfig.remoteDeviceType, p2pConfig.connectTimeout + 1000L);
        p2pConfig.tag = reportTag;
        do {
            if (p2pManager == null) {
                Logger2.error(TAG, "initP2P: p2p manger is null");
                result = -128;
                break;
            }

            if (!WifiGovernorCommon.isWifiEnabled()) {
                Logger2.error(TAG, "P2P is not available, since wifi is disabled");
                result = 1;
                break;
            }

            // Either this process's softap state machine or a softap enabled elsewhere, queried by
            // reflection with false as the default, blocks P2P.
            if ((apManager != null && apManager.stateMachine != null)
                    || (Boolean) Reflect.callOrDefault(WifiGovernorCommon.wifiManager, "isWifiApEnabled", Boolean.FALSE)) {
                Logger2.error(TAG, "Softap is occupied.");
                result = 201;
                break;
            }

            // With a link already running, a request matching its role, SSID and password returns
            // 102 for a group owner or 101 for a client, which processResult treats as success;
            // any other config gets 103.
            if (hasMultipleP2pConnections()) {
                P2pConfig config;
                if (getWifiP2pConfig() != null && (config = getWifiP2pConfig()).linkRole == p2pConfig.linkRole
                        && config.ssid.equals(p2pConfig.ssid)
                        && config.password.equals(p2pConfig.password)) {
                    Logger2.error(TAG, "Perform connection to same p2p config");
                    result = p2pConfig.isGroupOwner() ? 102 : 101;
                } else {
                    Logger2.error(TAG, "P2P is occupied");
                    result = 103;
                }
                break;
            }

            // Make sure location is enabled, the time spent on it is taken from the p2p timeout
            long openLocationStartTime = SystemClock.elapsedRealtime();
            long timeout = p2pConfig.connectTimeout;
            boolean isLocationReady = requestLocationService(timeout);
            if (!isLocationReady) {
                Logger2.error(TAG, "location open failed");
                result = 2;
                break;
            }
            // Worked example: a connectTimeout of 10000 ms with 1500 ms spent on location leaves
            // 8500 ms for P2P; the location wait is itself bounded by the full timeout, so a
            // negative remainder is still checked below.
            long openLocationEndTime = SystemClock.elapsedRealtime();
            openLocationEndTime = openLocationEndTime - openLocationStartTime;
            p2pConfig.connectTimeout = p2pConfig.connectTimeout - openLocationEndTime;
            Logger2.verbose(TAG, "open location costs " + openLocationEndTime + ", timeout for p2p is " + p2pConfig.connectTimeout);

            if (p2pConfig.connectTimeout < 0L) {
                Logger2.error(TAG, "Should not be here. Open location cost long");
                result = 2;
                break;
            }

            if (callback != null && !WifiEventDispatcher.getInstance().registerWifiEventCallback(callback)) {
                Logger2.error(TAG, "Failed to register callback");
                result = 104;
                break;
            }

            Logger2.info("WifiGovernor: P2PMgr", "init enter");
            // Inline P2P manager init: the first call after a release creates the state machine
            // and sets status 0; an already initiated manager is reused as it is, and a null
            // context leaves it uninitiated, which the next check turns into 105.
            if (p2pManager.context == null) {
                Logger2.error("WifiGovernor: P2PMgr", "context is null");
            } else if (p2pManager.initiated) {
                Logger2.error("WifiGovernor: P2PMgr", "p2p manager has been initiated");
            } else {
                p2pManager.initiated = true;
                p2pManager.stateMachine = p2pManager.new P2pStateMachine();
                p2pManager.setP2pStatus(0);
                Logger2.info("WifiGovernor: P2PMgr", "init exit");
            }
            if (!p2pManager.initiated) {
                Logger2.error("WifiGovernor: P2PMgr", "p2p manager has not been initiated");
                result = 105;
                break;
            }

            Context managerContext = p2pManager.context;
            // For any device type other than 2, the Wi-Fi display certification global setting is
            // forced to 0; the key name is read from Settings.Global by reflection and falls back
            // to a literal string when that fails.
            if (DeviceConstants.deviceType == 2) {
                Logger2.verbose(TAG, "Nothing to do for TV");
            } else {
                String WIFI_DISPLAY_CERTIFICATION_ON;
                try {
                    WIFI_DISPLAY_CERTIFICATION_ON = (String) Reflect.getStaticField(
                            Settings.Global.class, "WIFI_DISPLAY_CERTIFICATION_ON");
                } catch (Exception e) {
                    Logger2.error(TAG, e.toString());
                    WIFI_DISPLAY_CERTIFICATION_ON = "wifi_display_certification_on";
                }
                Settings.Global.putInt(managerContext.getContentResolver(),
                        WIFI_DISPLAY_CERTIFICATION_ON, 0);
            }

            // The config is stored before the role check, and both the group owner and client
            // branches read it back from the manager.
            p2pManager.wifiP2pConfig = p2pConfig;
            // Group owner: status 4, enable retry counter reset, then message 1048577 to the state
            // machine.
            if (p2pManager.isGroupOwner()) {
                Logger2.info("WifiGovernor: P2PMgr", "enableCommServer wifiP2pConfig=" + p2pConfig);
                p2pManager.setP2pStatus(4);
                p2pManager.enableRetries = 0;
                p2pManager.sendMessageToSm(1048577, null);
                Logger2.info("WifiGovernor: P2PMgr", "enableCommServer exit");
            } else {
                Logger2.info("WifiGovernor: P2PMgr", "connectCommServer enter, wifiP2pConfig=" + p2pConfig);
                // Client: connect retry counter reset and status 2, then frequency and
                // double-connection setup before message 1048583 is sent.
                p2pManager.connectRetries = 0;
                p2pManager.setP2pStatus(2);
                P2pConfig currentConfig = p2pManager.wifiP2pConfig;
                if (currentConfig.linkRole == WifiGovernorConstant.WifiLinkRole.GC_STATION) {
                    int frequency = currentConfig.frequency;
                    // Bit 0x80 of the frequency requests a double connection
                    p2pManager.useDoubleConnection = (frequency & 0x80) != 0;
                    // The stored frequency is replaced by the frequency of the channel parsed from
                    // the raw value, after the 0x80 flag has been read from it.
                    currentConfig.setFrequency(WifiGovernorCommon.getFrequencyOfChannel(WifiGovernorCommon.parseChannel(frequency)));
                    // Double connection is then dropped for a 2.4 GHz frequency, for channel 165,
                    // or when the p2p connect white list flag is set.
                    if (p2pManager.useDoubleConnection) {
                        if (WifiGovernorCommon.isWifi2Dot4GChannel(p2pManager.wifiP2pConfig.frequency)) {
                            p2pManager.useDoubleConnection = false;
                            Logger2.info("WifiGovernor: P2PMgr",
                                    "skip double connection, " + p2pManager.wifiP2pConfig.frequency);
                        } else if (p2pManager.wifiP2pConfig.frequency == Wifi5GChannelEnum.CHANNEL_165.getFreq()) {
                            p2pManager.useDoubleConnection = false;
                            Logger2.info("WifiGovernor: P2PMgr",
                                    "skip double connection, 5825 only support 20MHz");
                        } else if (WifiGovernorCommon.p2pConnectWhiteList) {
                            p2pManager.useDoubleConnection = false;
                            Logger2.info("WifiGovernor: P2PMgr",
                                    "skip double connection for p2p connect white list devices");
                        }
                    }
                } else {
                    // Link roles other than GC_STATION always have double connection reset.
                    p2pManager.resetDoubleConnection();
                }
                Logger2.info("WifiGovernor: P2PMgr",
                        "Use double connection: " + p2pManager.useDoubleConnection + ", " + p2pManager.wifiP2pConfig.linkRole);
                Context commonContext = WifiGovernorCommon.context;
                // When the device reports game mode, latency level 1 is set and
                // lowLatencyLevelChanged records it; a null or false answer leaves that flag false
                // and takes the other branch.
                Object lowLatency = WifiGovernorCommon.callMiuiWifiManager(commonContext, "isGameMode", null, new Object[]{null});
                Logger2.info(TAG, "isLowLatencyMode: " + lowLatency);
                WifiGovernorCommon.lowLatencyLevelChanged = lowLatency != null && (Boolean) lowLatency;
                if (WifiGovernorCommon.lowLatencyLevelChanged) {
                    WifiGovernorCommon.callMiuiWifiManager(commonContext, "setLatencyLevel", new Class[]{int.class}, 1);
                    Logger2.info(TAG, "closeLowLatency success");
                } else {
                    // Outside low latency mode this whole block only runs above SDK 34. If adding
                    // the low-latency lock listener fails, the error is logged and
                    // forceSetLatencyLevel still runs. The listener proxy and its executor are
                    // created once and reused; the listener is added on each call, as
                    // recoverLowLatency removes it again.
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
                            Logger2.info(TAG, "Sdk less than T");
                        } else {
                            try {
                                Class<?> listenerClass = Class.forName("android.net.wifi.WifiManager$WifiLowLatencyLockListener");
                                if (WifiGovernorCommon.lowLatencyLockListener == null) {
                                    WifiGovernorCommon.lowLatencyLockListener = Proxy.newProxyInstance(commonContext.getClass()
                                            .getClassLoader(), new Class[]{listenerClass},
                                            new WifiGovernorCommon.LowLatencyListenerHandler());
                                }
                                if (lowLatencyLockExecutor == null) {
                                    lowLatencyLockExecutor = Executors.newSingleThreadExecutor();
                                }
                                Object[] args = new Object[2];
                                args[0] = lowLatencyLockExecutor;
                                WifiManager wifiManager = WifiGovernorCommon.wifiManager;
                                Class<?>[] parameterTypes = {Executor.class, listenerClass};
                                args[1] = WifiGovernorCommon.lowLatencyLockListener;
                                Reflect.callMethod(wifiManager, "addWifiLowLatencyLockListener", parameterTypes, args);
                            } catch (Exception e) {
                                Logger2.error(TAG, e.getMessage());
                            }
                        }
                        WifiGovernorCommon.callMiuiWifiManager(WifiGovernorCommon.context, "forceSetLatencyLevel", new Class[]{int.class}, 1);
                        Logger2.info(TAG, "closeLowLatency success");
                    }
                }
                p2pManager.sendMessageToSm(1048583, null);
                Logger2.info("WifiGovernor: P2PMgr", "connectCommServer exit");
            }
            result = 0;
        } while (false);

        // Only non-zero results are reported to tracking here.
        if (result != 0) {
            WifiGovernorTrack.trackConnectResult(p2pConfig, result);
        }
        Logger2.info(TAG, StringFormatter.concat(result, "initP2P exit: "));
        return result;
    }

    /**
     * Either hosts a softap (isAp) or joins one as a station. callback must not be null, since the
     * entry log calls hashCode on it and it is always registered. Codes: -128 missing manager, 103
     * P2P running, 1 Wi-Fi off, 301 station busy, 201 softap busy or hosting an unmatched config,
     * 202 registration failed or not hosting, 302 no WifiManager, 0 started or already matched.
     */
    public final int initSoftAp(int deviceType, WifiApConfig apConfig, WifiEventListener callback) {
        Logger2.info(TAG, "initSoftAp: enter: apConfig=" + apConfig + ", callback=" + callback.hashCode());
        int result = -128;

        apConfig.remoteDeviceType = deviceType;
        // The reported role follows isAp, and the report entry lives for the timeout plus one
        // second.
        WifiGovernorConstant.WifiLinkRole role = apConfig.isAp ? WifiGovernorConstant.WifiLinkRole.SOFTAP : WifiGovernorConstant.WifiLinkRole.STATION;
        String reportTag = WifiGovernorTrack.reporter.storeRole(role.name(), apConfig.remoteDeviceType, apConfig.timeout + 1000L);
        apConfig.tag = reportTag;

        do {
            if (apConfig.isAp && apManager == null) {
                Logger2.error(TAG, "initSoftAp: exit: ApManager is null");
                break;
            }

            if (!apConfig.isAp && stationManager == null) {
                Logger2.error(TAG, "initSoftAp: exit: StationManager is null");
                break;
            }
            if (apConfig.isAp && hasMultipleP2pConnections()) {
                Logger2.error(TAG, "initSoftAp: P2P is occupied");
                result = 103;
                break;
            }

            // These checks apply only to joining as a station; a hosting request only checks for a
            // running P2P link.
            if (!apConfig.isAp) {
                if (!WifiGovernorCommon.isWifiEnabled()) {
                    Logger2.error(TAG, "Station is not available, since wifi is disabled");
                    result = 1;
                    break;
                }

                if (stationManager != null && stationManager.stateMachine != null) {
                    Logger2.error(TAG, "initSoftAp: Station is occupied");
                    result = 301;
                    break;
                }
                // A softap already up blocks the station join only when the platform (Android 11
                // or later with a WifiManager) does not report STA/AP concurrency as supported.
                if ((apManager != null && apManager.stateMachine != null)
                        || (Boolean) Reflect.callOrDefault(WifiGovernorCommon.wifiManager, "isWifiApEnabled", Boolean.FALSE)) {
                    boolean staApConcurrencySupported;
                    WifiManager wifiManager;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (wifiManager = WifiGovernorCommon.wifiManager) != null
                            && wifiManager.isStaApConcurrencySupported()) {
                        staApConcurrencySupported = true;
                    } else {
                        staApConcurrencySupported = false;
                    }
                    Logger2.info(TAG, StringAppendHelper.appendBoolean("isStaApConcurrencySupported: ", staApConcurrencySupported));
                    if (!staApConcurrencySupported) {
                        Logger2.error(TAG, "initSoftAp: Softap is occupied");
                        result = 201;
                        break;
                    }
                }
            }

            if (!WifiEventDispatcher.getInstance().registerWifiEventCallback(callback)) {
                Logger2.error(TAG, "initSoftAp: Failed to register callback");
                result = 202;
                break;
            }

            if (!apConfig.isAp) {
                String remoteDevice = MiDeviceTypeNames.getDeviceTypeName(apConfig.remoteDeviceType);
                int currentDeviceType = DeviceConstants.deviceType;
                String localDevice = MiDeviceTypeNames.getDeviceTypeName(currentDeviceType);
                Logger2.debug(TAG, "initSoftAp: remoteDeviceType=" + remoteDevice
                        + ", currentDeviceType=" + localDevice);

                // For remote device type 3 joining from local device type 2, the channel is
                // normalized through parseChannel.
                if (apConfig.remoteDeviceType == 3 && currentDeviceType == 2) {
                    apConfig.channel = WifiGovernorCommon.parseChannel(apConfig.channel);
                }

                StationManager manager = stationManager;
                // The whole join runs under the station manager's lock; the break below leaves
                // both the lock and the loop with code 302.
                synchronized (manager) {
                    Logger2.info("WifiGovernor: StaMgr", "performConnect enter, ApConfig: " + apConfig);
                    WifiManager wifiManager = manager.wifiManager;
                    if (wifiManager == null) {
                        Logger2.error("WifiGovernor: StaMgr", "performConnect exit: WifiManager can't be null!");
                        result = 302;
                        break;
                    }
                    // addedNewNetwork starts true and is cleared when the id returned by
                    // addNetwork matches a network that was already configured before the call.
                    manager.addedNewNetwork = true;
                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    WifiConfiguration configuration = WifiGovernorCommon.buildWifiConfiguration(apConfig);
                    manager.networkId = manager.wifiManager.addNetwork(configuration);
                    // An already configured network is not treated as newly added
                    for (WifiConfiguration configuredNetwork : configuredNetworks) {
                        if (manager.networkId == configuredNetwork.networkId) {
                            manager.addedNewNetwork = false;
                            break;
                        }
                    }
                    Logger2.verbose("WifiGovernor: StaMgr",
                            "performConnect: addNetwork: " + manager.networkId + ", conf: " + configuration);
                    // Global autojoin is turned off both before and after the request; the station
                    // state machine is created and started only once and then reused.
                    WifiGovernorCommon.setAutojoinGlobal(false);
                    if (manager.stateMachine == null) {
                        manager.stateMachine = manager.new StationStateMachine();
                        manager.stateMachine.start();
                    }
                    manager.registerReceivers();
                    manager.retryCount = 0;
                    // The target config is set and the connected config cleared before message 3
                    // is sent, so the state machine sees only the new request.
                    manager.targetConfig = apConfig;
                    manager.connectedConfig = null;
                    manager.stateMachine.sendMessage(3);
                    WifiGovernorCommon.setAutojoinGlobal(false);
                    Logger2.info("WifiGovernor: StaMgr", "performConnect exit");
                }
            } else {
                // When already hosting, an empty SSID and password mean the hosting credentials
                // are reused; the call then succeeds with onApStarted only if the hosting config
                // is not closing and matches, otherwise onApStartFail(201) is called. In both
                // cases no new softap is started.
                WifiApConfig existedConfig = getApHostingConfig();
                if (existedConfig != null) {
                    Logger2.info(TAG, "initSoftAp: Already hosting");
                    if (TextUtils.isEmpty(apConfig.ssid)
                            && TextUtils.isEmpty(apConfig.pwd)) {
                        Logger2.warn(TAG, "Use hosting config to start softap");
                        apConfig.ssid = existedConfig.ssid;
                        apConfig.pwd = existedConfig.pwd;
                    }

                    ApManager manager = apManager;
                    Logger2.info("WifiGovernor: ApMgr", "isApEnabledAndSatisfiedWithCallback: enter: " + apConfig);
                    synchronized (manager.lock) {
                        WifiApConfig hostingConfig = manager.hostingConfig;
                        if (hostingConfig != null) {
                            if (!hostingConfig.closing && WifiApConfig.isSameConfig(hostingConfig, apConfig)) {
                                callback.onApStarted();
                                Logger2.debug("WifiGovernor: ApMgr",
                                        "isApEnabledAndSatisfiedWithCallback: exit: hosting and satisfied");
                                result = 0;
                                break;
                            }
                            callback.onApStartFail(201);
                            Logger2.debug("WifiGovernor: ApMgr",
                                    "isApEnabledAndSatisfiedWithCallback: exit: hosting but unsatisfied");
                            result = 201;
                            break;
                        }
                    }
                    Logger2.debug("WifiGovernor: ApMgr",
                            "isApEnabledAndSatisfiedWithCallback: exit: not hosting");
                    result = 202;
                    break;
                }

                ApManager manager = apManager;
                synchronized (manager) {
                    Logger2.info("WifiGovernor: ApMgr", "prepareSoftAp enter: " + apConfig);
                    // A pending or hosting config means nothing new is started, and the method
                    // still returns 0.
                    if (manager.pendingConfig == null && manager.hostingConfig == null) {
                        if (manager.stateMachine == null) {
                            manager.stateMachine = manager.new ApStateMachine(manager.context);
                            manager.stateMachine.start();
                        }
                        manager.registerReceivers();
                        // 5 GHz is used only when both requested and supported, and in that case
                        // the channel is set to 0.
                        boolean use5GBand = apConfig.use5GBand && WifiGovernorCommon.support5gBand();
                        apConfig.use5GBand = use5GBand;
                        if (use5GBand) {
                            apConfig.channel = 0;
                        }
                        // Operations closer than 2 s apart wait a full 2 s, not the remainder: a
                        // last operation 500 ms ago still gives a 2000 ms delay, while one 2500 ms
                        // ago gives no delay.
                        long sinceLastOperation = SystemClock.uptimeMillis() - manager.lastOperateTime;
                        long delay = 2000L;
                        if (sinceLastOperation < 2000L) {
                            Logger2.debug("WifiGovernor: ApMgr", "operate softap too quickly, wait 2s");
                        } else {
                            delay = 0L;
                        }
                        Handler handler = manager.stateMachine.handler;
                        // Message 0 carrying the config starts hosting; with no handler nothing is
                        // sent, yet the result is still 0.
                        if (handler != null) {
                            handler.sendMessageDelayed(Message.obtain(handler, 0, apConfig), delay);
                        }
                        Logger2.info("WifiGovernor: ApMgr", "prepareSoftAp exit");
                    } else {
                        Logger2.info("WifiGovernor: ApMgr", "prepareSoftAp exit: already hosting");
                    }
                }
            }
            result = 0;
        } while (false);

        if (result != 0) {
            WifiGovernorTrack.trackResult(apConfig, result);
        }
        Logger2.info(TAG, StringFormatter.concat(result, "initSoftAp: exit: "));
        return result;
    }

    /**
     * Requires p2pManager to be non-null. Stops the state machine by putting a quit message at the
     * front of its queue, sets status -1 and clears initiated so the next initP2P builds a fresh
     * state machine; the stored config is kept and used for tracking. The callback is unregistered
     * even when the manager was not initiated (105).
     */
    public final int releaseP2P(WifiEventListener callback) {
        Logger2.info(TAG, "releaseP2P enter");
        P2pManager manager = p2pManager;
        Logger2.info("WifiGovernor: P2PMgr", "deinit enter");
        int result;
        if (!manager.initiated) {
            Logger2.error("WifiGovernor: P2PMgr", "p2p manager has not been initiated");
            result = 105;
        } else {
            StateMachine2 stateMachine = manager.stateMachine;
            if (stateMachine != null) {
                Handler handler = stateMachine.handler;
                if (handler != null) {
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(-1, StateMachine2.SmHandler.QUIT_TOKEN));
                }
                manager.stateMachine = null;
            }
            manager.setP2pStatus(-1);
            manager.initiated = false;
            WifiEventDispatcher dispatcher = manager.eventDispatcher;
            P2pConfig config = manager.wifiP2pConfig;
            if (config == null) {
                Logger2.error(TAG, "trackOnP2PManagerDeinited: config is null");
            } else {
                WifiGovernorConstant.WifiConnectEvent event = WifiGovernorConstant.WifiConnectEvent.DESTROYED;
                WifiGovernorTrack.reporter.finishWifiConnect(config.frequency, 9, config.tag, event.name());
            }
            // Posts a stop task with argument 1 to the P2P event dispatcher's handler.
            dispatcher.handler.post(new ProxyServiceStopTask(dispatcher, 1));
            Logger2.info("WifiGovernor: P2PMgr", "deinit exit");
            result = 0;
        }
        WifiEventDispatcher.getInstance().unregisterWifiEventCallback(callback);
        Logger2.info(TAG, "releaseP2P exit: " + result);
        return result;
    }

    /**
     * Returns 201 while the softap is not idle, leaving the callback registered. Otherwise it
     * tracks the hosting config, or the pending one, as destroyed, posts a task to the dispatcher
     * and releases the manager's resources; -128 when there is no manager or no state machine.
     */
    public final int releaseSoftap(WifiEventListener callback) {
        Logger2.info(TAG, "releaseSoftap enter");
        int result;
        if (apManager != null && apManager.stateMachine != null) {
            if (!apManager.isIdle()) {
                Logger2.info(TAG, "releaseSoftap: Ap manager is not ready to deinit");
                return 201;
            }
            Logger2.info("WifiGovernor: ApMgr", "cleanup");
            WifiApConfig config = apManager.hostingConfig;
            if (config == null) {
                config = apManager.pendingConfig;
            }
            WifiEventDispatcher dispatcher = apManager.eventDispatcher;
            if (config == null) {
                Logger2.error(TAG, "trackOnAPManagerDeinited: config is null");
            } else {
                WifiGovernorTrack.trackEvent(config, WifiGovernorConstant.WifiConnectEvent.DESTROYED, 9);
            }
            dispatcher.handler.post(new ScreenOffOrWifiConnectedTask(dispatcher, 5));
            apManager.releaseResources();
            result = 0;
        } else {
            Logger2.error(TAG, "releaseSoftap: softap manger is null");
            result = -128;
        }

        WifiEventDispatcher.getInstance().unregisterWifiEventCallback(callback);
        Logger2.info(TAG, "releaseSoftap exit: " + result);
        return result;
    }

    /**
     * Sets state 0, drops the receivers, tracks the connected config or else the target config as
     * destroyed and posts a task to the dispatcher; the callback is unregistered in both outcomes.
     */
    private int releaseStation(WifiEventListener callback) {
        Logger2.info(TAG, "releaseStation enter");
        int result;
        if (stationManager != null && stationManager.stateMachine != null) {
            Logger2.info("WifiGovernor: StaMgr", "cleanup");
            stationManager.setState(0);
            stationManager.unregisterReceivers();
            WifiApConfig config = stationManager.connectedConfig;
            if (config == null) {
                config = stationManager.targetConfig;
            }
            WifiEventDispatcher dispatcher = stationManager.eventDispatcher;
            if (config == null) {
                Logger2.error(TAG, "trackOnStationManagerDeinited: config is null");
            } else {
                WifiGovernorTrack.trackEvent(config, WifiGovernorConstant.WifiConnectEvent.DESTROYED, 9);
            }
            dispatcher.handler.post(new ProxyConnectOrWifiStartTask(dispatcher, 3));
            result = 0;
        } else {
            Logger2.error(TAG, "releaseStation: softap manger is null");
            result = -128;
        }

        WifiEventDispatcher.getInstance().unregisterWifiEventCallback(callback);
        Logger2.info(TAG, "releaseStation exit: " + result);
        return result;
    }

    /**
     * Requires p2pManager to be non-null. Group owner: message 1048589 with arg1 7 goes straight
     * to the state machine's handler, skipped when there is no state machine; client: double
     * connection is reset and message 1 is sent. Returns 105 when not initiated.
     */
    public final int disconnectP2P() {
        Logger2.info(TAG, "disconnectP2P enter");
        int result;
        do {
            if (!p2pManager.initiated) {
                Logger2.error("WifiGovernor: P2PMgr", "p2p manager has not been initiated");
                result = 105;
                break;
            }

            if (p2pManager.isGroupOwner()) {
                Logger2.info("WifiGovernor: P2PMgr", "disableCommServer enter");
                Logger2.debug("WifiGovernor: P2PMgr", "sendMessageToSM what=0x" + Integer.toHexString(1048589) + ", data=7");
                StateMachine2 stateMachine = p2pManager.stateMachine;
                if (stateMachine != null) {
                    Message.obtain(stateMachine.handler, 1048589, 7, 0).sendToTarget();
                }
                Logger2.info("WifiGovernor: P2PMgr", "disableCommServer exit");
            } else {
                Logger2.info("WifiGovernor: P2PMgr", "disconnectCommServer enter");
                p2pManager.resetDoubleConnection();
                p2pManager.sendMessageToSm(1, null);
                Logger2.info("WifiGovernor: P2PMgr", "disconnectCommServer exit");
            }
            result = 0;
        } while (false);
        Logger2.info(TAG, StringFormatter.concat(result, "disconnectP2P exit: ret="));
        return result;
    }

    public final int disconnectSoftap() {
        Logger2.info(TAG, "disconnectSoftap enter");
        int result;

        if (apManager != null) {
            ApManager manager = apManager;
            synchronized (manager) {
                Logger2.info("WifiGovernor: ApMgr", "performCloseAp enter");
                // A softap that still has clients is not closed, giving 201.
                if (!manager.isIdle()) {
                    Logger2.info("WifiGovernor: ApMgr", "performCloseAp exit: skip, still has softap client(s)");
                    result = 201;
                } else {
                    if (manager.stateMachine != null) {
                        // Closing is tracked with a flag that records whether a state machine
                        // existed, and only then is message 8 sent to it.
                        manager.eventDispatcher.trackOnApClosed(manager.hostingConfig, 7, true);
                        // A config being closed no longer satisfies a new start request.
                        if (manager.hostingConfig != null) {
                            manager.hostingConfig.closing = true;
                        }
                        manager.stateMachine.sendMessage(8);
                    } else {
                        manager.eventDispatcher.trackOnApClosed(manager.hostingConfig, 7, false);
                    }
                    Logger2.info("WifiGovernor: ApMgr", "performCloseAp exit");
                    result = 0;
                }
            }
        } else {
            Logger2.error(TAG, "disconnectSoftap: softap manger is null");
            result = -128;
        }

        Logger2.info(TAG, StringFormatter.concat(result, "disconnectSoftap exit: "));
        return result;
    }

    /**
     * Returns 0 whenever a station manager exists, even when there is no state machine to receive
     * disconnect message 4.
     */
    public final int disconnectStation() {
        Logger2.info(TAG, "disconnectStation enter");
        int result;

        if (stationManager != null) {
            StationManager manager = stationManager;
            synchronized (manager) {
                Logger2.info("WifiGovernor: StaMgr", "performDisconnect enter");
                StateMachine2 stateMachine = manager.stateMachine;
                if (stateMachine != null) {
                    stateMachine.sendMessage(4);
                }
                Logger2.info("WifiGovernor: StaMgr", "performDisconnect exit");
                result = 0;
            }
        } else {
            Logger2.error(TAG, "disconnectStation: softap manger is null");
            result = -128;
        }
        Logger2.info(TAG, StringFormatter.concat(result, "disconnectStation exit: "));
        return result;
    }

    /**
     * -1 when there is no P2P manager; isEnabled, isCurrentlyMcc and initP2P's occupancy check all
     * build on this value.
     */
    public final int getConnectStatus() {
        int p2pStatus;
        if (p2pManager != null) {
            p2pStatus = p2pManager.getP2pStatus();
        } else {
            Logger2.error(TAG, "getP2PStatus: p2p manger is null");
            p2pStatus = -1;
        }
        Logger2.verbose(TAG, "getConnectStatus: " + P2pManager.statusToString(p2pStatus));
        return p2pStatus;
    }

    /**
     * Returns the config last stored by initP2P, which releaseP2P leaves in place.
     */
    public final P2pConfig getWifiP2pConfig() {
        Logger2.info(TAG, "getWifiP2pConfig enter");
        if (p2pManager == null) {
            Logger2.error(TAG, "getWifiP2pConfig: p2p manager is null");
            return null;
        }
        return p2pManager.wifiP2pConfig;
    }

    /**
     * Null without a softap manager or when nothing is hosted; initSoftAp uses it to choose
     * between matching a running softap and starting a new one.
     */
    public final WifiApConfig getApHostingConfig() {
        WifiApConfig config = null;
        if (apManager != null) {
            Logger2.info("WifiGovernor: ApMgr", "getApHostingConfig: " + apManager.hostingConfig);
            config = apManager.hostingConfig;
        }
        Logger2.info(TAG, "getApHostingConfig: " + config);
        return config;
    }

    /**
     * True only for P2P status 3 or 5 when the P2P frequency and the current Wi-Fi frequency are
     * in the same band but differ: 5180 and 5745 MHz give true, 5180 and 5180 give false, and 5180
     * and 2412 give false because the bands differ.
     */
    public final boolean isCurrentlyMcc() {
        int status = getConnectStatus();
        if (status != 3 && status != 5) {
            return false;
        }
        P2pConfig p2pConfig = getWifiP2pConfig();
        if (p2pConfig == null) {
            Logger2.error(TAG, "isCurrentlyMCC: p2p config shouldn't be null");
            return false;
        }
        int frequency = p2pConfig.frequency;
        int currentFreq = WifiGovernorCommon.getCurrentWifiFrequency();
        boolean result = (WifiGovernorCommon.isWifi5GChannel(frequency) && WifiGovernorCommon.isWifi5GChannel(currentFreq)
                || WifiGovernorCommon.isWifi2Dot4GChannel(frequency) && WifiGovernorCommon.isWifi2Dot4GChannel(currentFreq))
                && (frequency != currentFreq);
        Logger2.verbose(TAG, StringAppendHelper.appendBoolean("isCurrentlyMCC: ", result));
        return result;
    }

    /**
     * Blocks the caller for up to timeout ms. Only on Android 12 and 12L with location off does it
     * ask LocationHelper to enable location and wait; every other case returns true at once.
     */
    private boolean requestLocationService(long timeout) {
        // Holding this governor's lock for the whole request means concurrent location requests
        // run one after another.
        synchronized (this) {
            // Only Android 12 and 12L need location enabled here
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                LocationManager locationManager = (LocationManager) (MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE));
                if (locationManager.isLocationEnabled()) {
                    return true;
                }
            } else {
                return true;
            }

            // Reset before the request so that a wait ending by timeout or interruption returns
            // false unless something set the flag; a timeout of 0 makes wait block until notified.
            locationReady.set(false);
            LocationHelper locationHelper = new LocationHelper();
            locationHelper.requestLocationEnable(new WifiGovernorReleaser(this));
            synchronized (locationReady) {
                try {
                    locationReady.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return locationReady.get();
        }
    }
}
