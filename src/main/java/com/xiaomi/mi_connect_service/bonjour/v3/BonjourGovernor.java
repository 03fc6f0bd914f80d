/*
 * Runs the IP transport for discovery, advertising and attribute exchange over mDNS and CoAP.
 * initialize builds the mDNS wrapper, the CoAP handler, the heartbeat manager, and a callback
 * HandlerThread whose looper backs the executor given to the advertiser and the discovery
 * governor. release nulls these fields, so later calls fall into null guards and return error
 * codes or false. The five attribute methods each fetch the CoAP client, send with their own
 * operation code and map reply success to 0 or -1. Heartbeat setup and teardown lock the heartbeat
 * manager and pass the role through its count field.
 */
package com.xiaomi.mi_connect_service.bonjour.v3;

import transmitter.CoapClient;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.MiDeviceTypeNames;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.proto.CoapMessageProto;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import app.bonjour.BonjourAdvertiser;
import app.bonjour.AttributeCallbackTask;
import app.bonjour.CoapMessageHandler;
import app.bonjour.DiscoveryResultTask;
import app.bonjour.DiscoveryGovernor;
import app.bonjour.HeartbeatManager;

import app.ble3.DeviceConstants;
import app.ble3.ByteUtils;
import app.ble3.Logger2;
import app.ble3.MainThreadExecutor;

import coap.CoapResponder;
import coap.CoapStorage;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class BonjourGovernor extends BaseGovernor {
    private static final String TAG = "BonjourGovernor-v3";

    /**
     * Created in initialize and nulled in release; the advertising entry points return an error
     * code while it is null.
     */
    public BonjourAdvertiser advertising;
    /**
     * Receives discovery results from the mDNS wrapper; parseAdvData and stopDiscovery fill and
     * clear its apps and listener.
     */
    public DiscoveryGovernor discovery;

    /**
     * Single mDNS wrapper shared by the advertiser and the discovery governor, so release
     * unregisters the service and stops discovery through this one object.
     */
    public MdnsWrapper mdns;
    public MiConnectCallback stateHolder;
    /**
     * Hosts the looper behind the executor handed to the advertiser and discovery; release quits
     * it safely.
     */
    public HandlerThread callbackThread;

    /**
     * Holds the CoAP client used by the attribute methods, and the attribute callback set by
     * runAttributeTask.
     */
    public CoapMessageHandler attrManager;
    /**
     * Lock object and role store for heartbeat setup and teardown.
     */
    public HeartbeatManager heartBeat;

    /**
     * Advertising config passed to startAdvertising in getAdvPriority.
     */
    public IntArrayCallback advConfig;
    /**
     * Listener set by setListener; it is only copied into discovery when parseAdvData starts a
     * search, so changing it does not affect a search already running.
     */
    public MiConnectListener callback;


    /**
     * Sends the attribute with operation code 1 to a connected endpoint. Returns 0 on a successful
     * reply, and -1 on a missing handler, client or connection, or a failed reply.
     */
    @Override
    public final int handleConnect(ConnectionInfo2 attribute, EndPoint endpoint) {
        CoapMessageHandler attrManager = this.attrManager;
        if (attrManager == null) {
            Logger2.error(TAG, "error, attrManager is null");
            return -1;
        }
        Logger2.debug(TAG, "writeAttribute");
        if (!endpoint.connected) {
            Logger2.error(TAG, "endPoint is disconnected, return");
            return -1;
        }
        // The handler keeps the client in a holder read through get(); a null value makes the call
        // fail with -1 without sending anything.
        CoapClient<CoapMessageProto.CoapMessages> coapClient = attrManager.pendingHandler.get();
        if (coapClient == null) {
            Logger2.warn(TAG, "mMailMatcher not iniated");
            return -1;
        }
        // The first argument, 32, is the same in every attribute method; only the second, the
        // operation code, differs.
        CoapClient.Reply reply = coapClient.send(32, 1, attribute, endpoint);
        Logger2.debug(TAG, "Ret len is %d", reply.value.length);
        return reply.success ? 0 : -1;
    }

    /**
     * Same flow as handleConnect, with operation code 3.
     */
    @Override
    public final int checkConnectable(ConnectionInfo2 attribute, EndPoint endpoint) {
        CoapMessageHandler attrManager = this.attrManager;
        if (attrManager == null) {
            Logger2.error(TAG, "error, attrManager is null");
            return -1;
        }
        Logger2.debug(TAG, "setAttributeNotification: ");
        if (!endpoint.connected) {
            Logger2.error(TAG, "endPoint is disconnected, return");
            return -1;
        }
        CoapClient<CoapMessageProto.CoapMessages> coapClient = attrManager.pendingHandler.get();
        if (coapClient == null) {
            Logger2.warn(TAG, "mMailMatcher not iniated");
            return -1;
        }
        CoapClient.Reply reply = coapClient.send(32, 3, attribute, endpoint);
        Logger2.debug(TAG, "Ret len is %d", reply.value.length);
        return reply.success ? 0 : -1;
    }

    /**
     * Same flow with operation code 0, but on success the reply bytes are copied into the
     * attribute's payload, so the caller reads the result from the attribute it passed in.
     */
    @Override
    public final int handleRequest(ConnectionInfo2 attribute, EndPoint endpoint) {
        CoapMessageHandler attrManager = this.attrManager;
        if (attrManager == null) {
            Logger2.error(TAG, "error, attrManager is null");
            return -1;
        }
        Logger2.debug(TAG, "readAttribute");
        if (!endpoint.connected) {
            Logger2.error(TAG, "endPoint is disconnected, return");
            return -1;
        }
        CoapClient<CoapMessageProto.CoapMessages> coapClient = attrManager.pendingHandler.get();
        if (coapClient == null) {
            Logger2.warn(TAG, "mMailMatcher not iniated");
            return -1;
        }
        CoapClient.Reply reply = coapClient.send(32, 0, attribute, endpoint);
        Logger2.debug(TAG, "Ret len is %d", reply.value.length);
        if (reply.success) {
            attribute.setPayload(reply.value);
            return 0;
        }
        return -1;
    }

    /**
     * Same flow with operation code 4; the caller gets only the status.
     */
    @Override
    public final int handleSecurity(ConnectionInfo2 attribute, EndPoint endpoint) {
        CoapMessageHandler attrManager = this.attrManager;
        if (attrManager == null) {
            Logger2.error(TAG, "error, attrManager is null");
            return -1;
        }
        Logger2.debug(TAG, "setAttributeNotification: ");
        if (!endpoint.connected) {
            Logger2.error(TAG, "endPoint is disconnected, return");
            return -1;
        }
        CoapClient<CoapMessageProto.CoapMessages> coapClient = attrManager.pendingHandler.get();
        if (coapClient == null) {
            Logger2.warn(TAG, "mMailMatcher not iniated");
            return -1;
        }
        CoapClient.Reply reply = coapClient.send(32, 4, attribute, endpoint);
        Logger2.debug(TAG, "Ret len is %d", reply.value.length);
        return reply.success ? 0 : -1;
    }

    /**
     * Unlike the other attribute methods, this one skips the endpoint connected check, so it sends
     * operation code 2 even to an endpoint marked disconnected.
     */
    @Override
    public final int handlePairing(ConnectionInfo2 attribute, EndPoint endpoint) {
        CoapMessageHandler attrManager = this.attrManager;
        if (attrManager == null) {
            Logger2.error(TAG, "error, attrManager is null");
            return -1;
        }
        Logger2.debug(TAG, "notifyAttribute");
        CoapClient<CoapMessageProto.CoapMessages> coapClient = attrManager.pendingHandler.get();
        if (coapClient == null) {
            Logger2.warn(TAG, "mMailMatcher not iniated");
            return -1;
        }
        CoapClient.Reply reply = coapClient.send(32, 2, attribute, endpoint);
        Logger2.debug(TAG, "Ret len is %d", reply.value.length);
        return reply.success ? 0 : -1;
    }

    /**
     * Marks the endpoint connected whatever the state value. This flag gates four of the attribute
     * methods. Always returns 0.
     */
    @Override
    public final int processResult(int state, EndPoint endpoint) {
        Logger2.debug(TAG, "connectService endPoint id" + endpoint.id);
        endpoint.connected = true;
        return 0;
    }

    /**
     * Clears the connected flag, so later attribute calls for this endpoint return -1, except
     * handlePairing.
     */
    @Override
    public final int estimateDistance(EndPoint endPoint) {
        Logger2.debug(TAG, "disconnectService endPoint id" + endPoint.id);
        endPoint.connected = false;
        return 0;
    }

    /**
     * Calls addService on the shared CoAP responder and reports 0 regardless of its outcome.
     */
    @Override
    public final int getType() {
        CoapResponder.Holder.INSTANCE.addService();
        return 0;
    }

    /**
     * Stores the attribute in the shared CoAP storage sessions, keyed by its uuid; always returns
     * 0.
     */
    @Override
    public final int getScore(ConnectionInfo2 attribute) {
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        Logger2.debug("CoapStorage", "addAttribute uuid: %s", attribute.uuid);
        storage.sessions.put(attribute.uuid, attribute);
        return 0;
    }

    /**
     * Empties every session that getScore stored in the shared storage.
     */
    @Override
    public final int getStatus() {
        CoapStorage.StorageHolder.instance.sessions.clear();
        return 0;
    }

    /**
     * isRunning and isEnabled both read the same responder running flag, so they always agree.
     */
    @Override
    public final boolean isRunning() {
        return CoapResponder.Holder.INSTANCE.running;
    }

    @Override
    public final boolean isEnabled() {
        return CoapResponder.Holder.INSTANCE.running;
    }

    @Override
    public final int getMode() {
        return 2;
    }

    /**
     * Builds a JSON object naming the IP communication type and returns its string form, or null
     * if put throws JSONException.
     */
    @Override
    public final String getGovernorName() {
        JSONObject object = new JSONObject();
        try {
            object.put("commType", AppCommTypeEnum.COMM_TYPE_IP.toString());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts heartbeat for an endpoint and reports whether it did. State 1 is logged as server and
     * 2 as client. Peers below version 1.5 get false: 1.4 fails, while 1.5 and 2.0 pass.
     */
    @Override
    public final boolean isValidResult(int state, EndPoint endPoint) {
        HeartbeatManager heartbeatManager = this.heartBeat;
        if (heartbeatManager == null) {
            Logger2.error(TAG, "error heartbeat is null");
            return false;
        }
        boolean enabled = false;
        synchronized (heartbeatManager) {
            StringBuilder builder = new StringBuilder("enableConnectionListener, role:")
                    .append(state == 1 ? "server" : state == 2 ? "client" : "unKnown").append(" remoteType:")
                    .append(MiDeviceTypeNames.getDeviceTypeName(endPoint.deviceType)).append(" localType:");
            int localType = DeviceConstants.localDeviceType;
            Logger2.debug(TAG, builder.append(MiDeviceTypeNames.getDeviceTypeName(localType)).append(" shortIdHash:")
                    .append(new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash()))).toString());
            Logger2.debug(TAG, "isSupportHeartBeat versionMajor:%d, versionMinor:%d", endPoint.versionMajor,
                    endPoint.versionMinor);
            int versionMajor = endPoint.versionMajor;
            // heartbeat needs version 1.5 or later
            if (versionMajor > 1 || versionMajor == 1 && endPoint.versionMinor >= 5) {
                // True when local and remote are both type 5 or both not; then the requested state
                // decides the role. Any other state sets no role, yet the method still returns
                // true.
                if ((localType == 5) == (endPoint.deviceType == 5)) {
                    if (state == 1) {
                        heartbeatManager.count = 2;
                        heartbeatManager.running = false;
                        heartbeatManager.incrementServerHeartbeat(endPoint);
                    } else if (state == 2) {
                        heartbeatManager.count = 1;
                        heartbeatManager.running = false;
                        heartbeatManager.incrementClientHeartbeat(endPoint);
                    }
                } else if (localType == 5) {
                    // device type 5 takes the client side when the two types differ
                    heartbeatManager.count = 1;
                    // running is true unless the caller asked for the client role; for example,
                    // state 1 yields running true with a client role.
                    heartbeatManager.running = state != 2;
                    heartbeatManager.incrementClientHeartbeat(endPoint);
                } else {
                    // Otherwise the local side takes the server role; running is false only when
                    // state 1 already asked for server.
                    heartbeatManager.count = 2;
                    heartbeatManager.running = state != 1;
                    heartbeatManager.incrementServerHeartbeat(endPoint);
                }
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Merges a fresh Bonjour endpoint into the stored one and returns true if anything changed.
     * Identical objects, a non-Bonjour discovery type on either side, or either endpoint owned by
     * another governor return false before anything is copied.
     */
    @Override
    public final boolean updateEndPoint(EndPoint oldEndPoint, EndPoint newEndPoint) {
        Logger2.info(TAG, "-refreshEndPoint-");
        if (newEndPoint == oldEndPoint) {
            return false;
        }
        if (AppDiscTypeEnum.valueOf(oldEndPoint.discType.getId()) != AppDiscTypeEnum.IP_BONJOUR
                || AppDiscTypeEnum.valueOf(
                        newEndPoint.discType.getId()) != AppDiscTypeEnum.IP_BONJOUR) {
            Logger2.error(TAG, "-update endPoint- discType error, expried:%s,fresh:%s",
                    AppDiscTypeEnum.valueOf(oldEndPoint.discType.getId()),
                    AppDiscTypeEnum.valueOf(newEndPoint.discType.getId()));
            return false;
        }
        IGovernor oldGovernor = oldEndPoint.governor;
        if (oldGovernor != this || newEndPoint.governor != this) {
            Logger2.error(TAG, "-update endPoint- governor error, expried:%s,fresh:%s", (Object) oldGovernor,
                    newEndPoint.governor);
            return false;
        }
        boolean isRefresh = false;
        BonjourService newBonjourService = newEndPoint.bonjourService;
        // The old Bonjour service is replaced when it is missing or its IP differs; a null new
        // service leaves the old one untouched.
        if (newBonjourService != null) {
            BonjourService oldBonjourService = oldEndPoint.bonjourService;
            if (oldBonjourService == null) {
                oldEndPoint.bonjourService = newBonjourService;
                Logger2.debug(TAG, "-refreshEndPoint-bonjourService updated");
                isRefresh = true;
            } else if (!TextUtils.equals(newBonjourService.ip, oldBonjourService.ip)) {
                oldEndPoint.bonjourService = newBonjourService;
                Logger2.debug(TAG, "-refreshEndPoint-ip updated");
                isRefresh = true;
            }
        }
        // The superclass merge runs even when the service was replaced, and either change makes
        // the result true.
        return super.updateEndPoint(oldEndPoint, newEndPoint) || isRefresh;
    }

    /**
     * Must run before any other method, since each one checks the fields set here.
     */
    public final void initialize() {
        mdns = new MdnsWrapper();
        // The thread is started before getLooper, which returns null for a thread that is not
        // alive.
        callbackThread = new HandlerThread("IDM_Bonjour_Callback");
        callbackThread.start();
        MainThreadExecutor httpExecutor = new MainThreadExecutor(callbackThread.getLooper());
        this.attrManager = new CoapMessageHandler(this);
        this.heartBeat = new HeartbeatManager(this);
        this.advertising = new BonjourAdvertiser(mdns, httpExecutor);
        // The advertiser's receiver listens for the app's local Wi-Fi state broadcast; release
        // unregisters it with the same manager.
        IntentFilter intentFilter = new IntentFilter("com.xiaomi.mi_connect_service.wifi.state.local.action");
        LocalBroadcastManager.getInstance(MyApplication.getContext())
                .registerReceiver(advertising.wifiStateReceiver, intentFilter);
        discovery = new DiscoveryGovernor(mdns, this, httpExecutor);
    }

    public final void release() {
        // These two are nulled first, so the attribute and heartbeat methods fail their null
        // checks from here on.
        attrManager = null;
        heartBeat = null;
        if (advertising != null) {
            LocalBroadcastManager.getInstance(MyApplication.getContext())
                    .unregisterReceiver(advertising.wifiStateReceiver);
            advertising = null;
        }
        // Clears the same discovery state as stopDiscovery, then interrupts running tasks with
        // shutdownNow, so this discovery object cannot be reused.
        if (discovery != null) {
            discovery.listener = null;
            discovery.apps = null;
            discovery.taskQueue.clear();
            discovery.pendingReports.evictAll();
            discovery.threadPool.shutdownNow();
            discovery = null;
        }
        if (mdns != null) {
            mdns.unregisterService();
            mdns.stopDiscovery();
            mdns = null;
        }
        // quitSafely lets messages already due run before the looper stops, so results queued on
        // the callback thread still arrive.
        if (callbackThread != null) {
            callbackThread.quitSafely();
        }
    }

    /**
     * Starts Bonjour advertising and returns the advertiser's result code, or the
     * start-advertising error when advertising is null.
     */
    @Override
    public final int getAdvPriority(MiConnectAdvData advData) {
        BonjourAdvertiser advertising = this.advertising;
        if (advertising == null) {
            Logger2.error(TAG, "advertising is null");
            return ResultCode.START_ADVERTISING_ERROR.getCode();
        }
        return advertising.startAdvertising(advConfig, advData);
    }

    @Override
    public final int stopAdvertising() {
        BonjourAdvertiser advertising = this.advertising;
        if (advertising == null) {
            Logger2.error(TAG, "advertising is null");
            return ResultCode.STOP_ADVERTISING_ERROR.getCode();
        }
        Logger2.debug(TAG, "stopAdvertising: enter");
        // The mDNS unregister result is returned after the stored callback and advertising data
        // are cleared.
        int result = advertising.mdnsWrapper.unregisterService();
        advertising.callback.set(null);
        advertising.advData.set(null);
        Logger2.debug(TAG, "stopAdvertisinng: exit with " + result);
        return result;
    }

    /**
     * Starts Bonjour discovery. Returns the start-discovery error when discovery is null, -1 when
     * the data has no app list or no listener was set, and otherwise the mDNS start result.
     */
    @Override
    public final int parseAdvData(MiConnectAdvData advData) {
        DiscoveryGovernor discovery = this.discovery;
        if (discovery == null) {
            Logger2.error(TAG, "discovery is null");
            return ResultCode.START_DISCOVERY_ERROR.getCode();
        }
        MiConnectListener callback = this.callback;
        Logger2.debug(TAG, "startDiscovery: enter");
        int[] apps = advData.getApps();
        int result = -1;
        if (apps == null) {
            Logger2.error(TAG, "startDiscovery fail Apps is null");
        } else if (callback == null) {
            Logger2.error(TAG, "startDiscovery fail callback is null");
        } else {
            // The app list is cloned, so later changes to the caller's array do not reach
            // discovery.
            discovery.apps = advData.getApps().clone();
            discovery.listener = callback;
            // Reports the discovery start to the disc reporter before the mDNS search begins.
            IdmGovernorDiscReporter.getInstance().startDiscovery(2, 30000L);
            result = discovery.mdnsWrapper.startDiscovery(discovery);
            // The start result, even a failure, goes to the listener through the discovery
            // executor rather than on this thread.
            discovery.executor.execute(new DiscoveryResultTask(result, callback, advData));
            Logger2.debug(TAG, "startDiscovery: exit with " + result);
        }
        return result;
    }

    /**
     * Stops the search and drops queued tasks and pending reports. Unlike release, it keeps the
     * thread pool, so parseAdvData can start again.
     */
    @Override
    public final int stopDiscovery() {
        DiscoveryGovernor discovery = this.discovery;
        if (discovery == null) {
            Logger2.error(TAG, "discovery is null");
            return ResultCode.STOP_DISCOVERY_ERROR.getCode();
        }
        Logger2.debug(TAG, "stopDiscovery: enter");
        discovery.listener = null;
        discovery.apps = null;
        int result = discovery.mdnsWrapper.stopDiscovery();
        discovery.taskQueue.clear();
        discovery.pendingReports.evictAll();
        return result;
    }

    /**
     * Installs the attribute callback, then starts a new thread on each call to run the callback
     * task; with no handler it only logs.
     */
    public final void runAttributeTask(AttrListener stateHolder) {
        CoapMessageHandler attrManager = this.attrManager;
        if (attrManager != null) {
            attrManager.attributeCallback = stateHolder;
            new Thread(new AttributeCallbackTask(attrManager)).start();
            return;
        }
        Logger2.error(TAG, "error, attrManager is null");
    }

    /**
     * Tears down heartbeat for an endpoint using the role saved by isValidResult. Count 1 undoes
     * the client side, any other value undoes the server side, and count is then reset to 0. The
     * role argument is only logged.
     */
    @Override
    public final void updateStatus(int role, EndPoint endpoint) {
        HeartbeatManager heartBeat = this.heartBeat;
        if (heartBeat == null) {
            Logger2.error(TAG, "error heartbeat is null");
            return;
        }
        synchronized (heartBeat) {
            Logger2.info(TAG, "disableConnectionListener, role " + role + " heartBeatState:"
                    + heartBeat.count + " shortIdHash:"
                    + new String(ByteUtils.ensureThreeBytes(endpoint.getIdHash())));
            if (heartBeat.count == 1) {
                heartBeat.decrementClientHeartbeat(endpoint);
            } else {
                heartBeat.decrementServerHeartbeat(endpoint);
            }
            heartBeat.count = 0;
        }
    }

    @Override
    public final void setListener(MiConnectListener callback) {
        this.callback = callback;
    }
}
