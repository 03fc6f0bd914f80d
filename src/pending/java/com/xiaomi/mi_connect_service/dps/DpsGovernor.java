/*
 * Discovers and connects IoT devices through a ConnectionManager and records which app holds each
 * device id in appIdByDevice. setDiscoveryParam stores one appId, resource types and a token,
 * which startDiscovery then passes to the manager. Found devices return through deviceListener,
 * become MiConnectAdvData and DpsEndPoint objects, and go to the discovery callback.
 * connectService claims a device id for an app and asks the manager to connect; later events reach
 * that app's session ConnectCallback through notifyDevice and notifyResult. DpsSessionTracker
 * keeps timing state only when its feature and permission checks pass, and the attribute and
 * advertising overrides return 0 without acting.
 */
package com.xiaomi.mi_connect_service.dps;

import a8.CallbackRegistry;

import aa.PermissionChecker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.AbstractGovernor;
import com.xiaomi.mi_connect_service.DataCallback;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IpcCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import d9.DeviceSession;

import i3.IotDeviceEntity;
import i3.IotDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ble3.Logger2;
import p9.SystemUtils;

import q7.ConnectedApp;

import v6.DiscoveryCallback;
import v6.ErrorCallback;
import v6.EventCallback;
import v6.GattAttribute;
import v6.ResponseCallback;

import z9.ConnectCallback;

/*
 * The class provide the mechanism to control the connect to all of devices nearby.
 */
@SuppressLint("ParcelCreator")
public class DpsGovernor extends AbstractGovernor {
    public static final String TAG = "DpsGovernor";

    /**
     * Event codes passed to notifyDevice and notifyResult; each selects which ConnectCallback
     * method fires.
     */
    public static final int WHAT_CONNECT = 1;
    public static final int WHAT_CONNECTED = 2;
    public static final int WHAT_DISCONNECTED = 3;

    public ConnectionManager connectionManager;
    public CallbackRegistry callbackRegistry;

    // Save the relation between did and appId
    public HashMap<String, Integer> appIdByDevice;

    /**
     * The only app allowed to connect, set by setDiscoveryParam; it is also the appId in discovery
     * status reports and in built adv data.
     */
    public int appId;
    public ArrayList<String> resourceTypes;
    public MiServiceTokenInfo tokenInfo;
    public DiscoveryCallback discoveryCallback;

    public DpsSessionTracker sessionTracker;

    public Context context;

    public MiConnectService service;

    public DpsGovernor(MiConnectService service) {
        super();
        if (service != null) {
            this.context = service.getApplicationContext();
            this.service = service;
            connectionManager = new ConnectionManager(context);
            // deviceListener is a field initializer, which runs before this constructor body, so
            // the listener is already non-null here.
            connectionManager.setListener(deviceListener);
            callbackRegistry = new CallbackRegistry(connectionManager);
            appIdByDevice = new HashMap<>();
            sessionTracker = new DpsSessionTracker(context);
        }
    }

    @Override
    public void destroy() {
        Logger2.info(TAG, "destroy");
        connectionManager.destroy();
        sessionTracker.reset();
    }

    @Override
    public int startAdvertising(MiConnectAdvData advData) {
        return 0;
    }

    @Override
    public int subscribeAttribute(GattAttribute attr, EndPoint endPoint) {
        return 0;
    }

    @Override
    public int readAttribute(GattAttribute attr, EndPoint endPoint) {
        return 0;
    }

    @Override
    public int unsubscribeAttribute(GattAttribute attr, EndPoint endPoint) {
        return 0;
    }

    @Override
    public int notifyAttribute(GattAttribute attr, EndPoint endPoint) {
        return 0;
    }

    @Override
    public int writeAttribute(GattAttribute attr, EndPoint endPoint) {
        return 0;
    }

    @Override
    public int removeAttribute(GattAttribute attr) {
        return 0;
    }

    @Override
    public int addAttribute(GattAttribute attr) {
        return 0;
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
    }

    @Override
    public void setEventCallback(EventCallback callback) {
    }

    @Override
    public void setResponseCallback(ResponseCallback responseCallback) {
    }

    @Override
    public int stopAdvertising(MiConnectAdvData advData) {
        return 0;
    }

    @Override
    public int updateAdvertising(MiConnectAdvData advData) {
        return 0;
    }

    @Override
    public int getDiscoveryState() {
        return 0;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void deinit() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public int connectService(int appId, EndPoint endPoint) {
        Logger2.info(TAG, "connectService appId = " + appId + " endPoint = " + endPoint.getEpKey()
                + " did = " + new String(endPoint.getIdHash()));
        // The did is the endpoint's idHash decoded with the default charset, which reverses the
        // did.getBytes() used in buildAdvData.
        String did = new String(endPoint.getIdHash());

        // The attempt time is recorded before the appId check, so a rejected attempt is also
        // timed; onConnectResult drops that time for any code other than
        // REQUEST_CONNECTION_SUCCESS.
        sessionTracker.markConnecting(did);

        // A foreign app has no map entry for this did, so notifyResult is called with the caller's
        // appId directly instead of going through notifyDevice.
        if (appId != this.appId) {
            notifyResult(WHAT_CONNECT, appId, did, ResultCode.REJECTED.getCode());
            return -1;
        }

        Integer connectionAppId = appIdByDevice.get(did);
        if (connectionAppId == null) {
            // The claim is stored before connecting, so any later request for this did takes the
            // busy branch until the claim is removed.
            appIdByDevice.put(did, appId);

            // Parse token
            MiServiceTokenInfo tokenInfo = null;
            // The token comes from the "tokenInfo" object in the session's connect info JSON. It
            // stays null when there is no session, no such key or a parse error, and connect then
            // receives null.
            DeviceSession session = findSession(appId, did);
            if (session != null) {
                byte[] connectInfo = session.getConnectInfo().getDeviceConnectInfo().getData();
                try {
                    JSONObject connectObj = new JSONObject(new String(connectInfo));
                    JSONObject tokenInfoObj = connectObj.optJSONObject("tokenInfo");
                    if (tokenInfoObj != null) {
                        tokenInfo = MiServiceTokenInfo.fromJson(tokenInfoObj.toString());
                    }
                } catch (JSONException e) {
                    Logger2.exception(TAG, "", e);
                }
            }

            // This reports that the request was accepted; the real outcome comes later through
            // onConnected or onError in deviceListener.
            notifyDevice(WHAT_CONNECT, did, ResultCode.REQUEST_CONNECTION_SUCCESS.getCode());
            connectionManager.connect(did, tokenInfo);
        } else {
            Logger2.warn(TAG, "Device is busy now: " + did);
            // The SERVER_OCCUPIED notice goes to the requesting appId, not the app that already
            // holds the did. The method still returns 0.
            notifyResult(WHAT_CONNECT, appId, did, ResultCode.SERVER_OCCUPIED.getCode());
            // The device is busy now.
        }

        return 0;
    }

    @Override
    public int disconnectService(EndPoint endPoint) {
        String did = new String(endPoint.getIdHash());
        Logger2.info(TAG, "disconnectService endPoint = " + endPoint.getEpKey()
                + " did = " + new String(endPoint.getIdHash()));

        sessionTracker.onDisconnecting(did);

        // The claim is left in place here and removed only when the manager reports
        // onDisconnected. An unclaimed did returns -1 and makes no manager call.
        Integer connectionAppId = appIdByDevice.get(did);
        int result = 0;
        if (connectionAppId != null) {
            connectionManager.disconnect(did);
        } else {
            Logger2.warn(TAG, "device not connected or connecting: " + did);
            result = -1;
        }
        return result;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public int getAdvState() {
        return 0;
    }

    @Override
    public int stopDiscovery() {
        Logger2.warn(TAG, "stopDiscovery");
        connectionManager.stopDiscovery();
        sessionTracker.onDiscoveryStop();
        return 0;
    }

    @Override
    public void setRole(int role, EndPoint endPoint) {

    }

    @Override
    public int getCapabilities() {
        return 128;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getDiscType() {
        // Matches the disc type 8 that is sent with every onDiscoveryStatus call in this class.
        return 8;
    }

    @Override
    public boolean isAdvertising() {
        return false;
    }

    @Override
    public int startDiscovery(MiConnectAdvData advData) {
        Logger2.info(TAG, "startDiscovery");
        sessionTracker.onDiscoveryStart();
        if (discoveryCallback != null) {
            // Success is reported before the manager starts, using the single configured appId.
            discoveryCallback.onDiscoveryStatus(new int[]{appId}, 8, ResultCode.START_DISCOVERY_SUCCESS.getCode());
        }
        // Clearing the claims means any device claimed before this discovery can be connected
        // again by the configured app.
        appIdByDevice.clear();
        connectionManager.setResourceTypes(resourceTypes);
        // The resource types and token are whatever the last setDiscoveryParam left, or null if it
        // was never called or failed.
        connectionManager.startDiscovery(tokenInfo);
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return 0;
    }

    @Override
    public void init() {

    }

    public int setDataCallback(String did, DataCallback dataCallback) {
        Logger2.info(TAG, "setIPCDataCallback did = " + did);
        return callbackRegistry.register(did, dataCallback);
    }

    @Override
    public void setDiscoveryCallback(DiscoveryCallback discoveryCallback) {
        this.discoveryCallback = discoveryCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Fields are reset first, so a null param or bad JSON leaves no stale values. Both new values
     * are assigned only after both parse, so a failure leaves both null. Example:
     * {"resourceTypes":["a",""]} gives the list ["a"] and a null token. A missing key gives a null
     * list, and an empty array gives an empty list.
     */
    public void setDiscoveryParam(int appId, byte[] commParam) {
        this.appId = appId;
        resourceTypes = null;
        tokenInfo = null;
        if (commParam == null) {
            return;
        }
        try {
            JSONObject paramObj = new JSONObject(new String(commParam));

            ArrayList<String> resourceTypes = null;
            JSONArray resourceTypeArray = paramObj.optJSONArray("resourceTypes");
            if (resourceTypeArray != null) {
                resourceTypes = new ArrayList<>();
                for (int i = 0; i < resourceTypeArray.length(); i++) {
                    String resourceType = resourceTypeArray.optString(i);
                    if (!TextUtils.isEmpty(resourceType)) {
                        resourceTypes.add(resourceType);
                    }
                }
            }

            MiServiceTokenInfo tokenInfo = null;
            JSONObject tokenInfoObj = paramObj.optJSONObject("tokenInfo");
            if (tokenInfoObj != null) {
                tokenInfo = MiServiceTokenInfo.fromJson(tokenInfoObj.toString());
            }

            this.resourceTypes = resourceTypes;
            this.tokenInfo = tokenInfo;
        } catch (JSONException e) {
            Logger2.error(TAG, "setDiscoveryParam failed");
        }
    }

    @Override
    public boolean replaceEndPoint(EndPoint existed, EndPoint newEp) {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean checkRole(int role, EndPoint endPoint) {
        return super.checkRole(role, endPoint);
    }

    /**
     * Returns the manager's entity only while the did is claimed, and null otherwise.
     */
    public IotDeviceEntity getConnectedDevice(String deviceId) {
        Integer connectionAppId = appIdByDevice.get(deviceId);
        if (connectionAppId != null) {
            Logger2.warn(TAG, "connectionAppId = " + connectionAppId + " IotDeviceInfo = "
                    + connectionManager.getDevice(deviceId).getDeviceInfo().describe());
            return connectionManager.getDevice(deviceId);
        }
        return null;
    }

    /**
     * Only the app that holds the claim can release it. The data callback, the manager's device
     * and the claim are all dropped, and a call with any other appId does nothing.
     */
    public void releaseDevice(int appId, EndPoint endPoint) {
        String did = new String(endPoint.getIdHash());
        Logger2.info(TAG, "releaseDevice appId = " + appId + " did = " + did);

        String did1 = did;
        Integer connectionAppId = appIdByDevice.get(did1);
        if (connectionAppId != null) {
            if (appId == connectionAppId) {
                callbackRegistry.unregister(did);
                connectionManager.release(did);
                appIdByDevice.remove(did1);
            }
        }
    }

    public ConnectionManager.ConnectionListener deviceListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onDeviceFound(IotDeviceInfo info) {
            // buildAdvData returns null only when info is null.
            MiConnectAdvData advData = buildAdvData(info);
            Logger2.info(TAG, "onDeviceFound devInfo: " + info.getDid() + " " + info.getRole());
            if (advData != null) {
                sessionTracker.onDeviceFound();
                if (discoveryCallback != null) {
                    DpsEndPoint newEp = new DpsEndPoint();
                    newEp.setName(advData.getName());
                    // The endpoint idHash is the did's bytes, which connectService decodes back to
                    // the same did key.
                    newEp.setIdHash(advData.getIdHash());
                    newEp.setGovernor(DpsGovernor.this);
                    newEp.setIotDeviceInfo(info);
                    discoveryCallback.onEndPointFound(newEp, advData);
                }
            } else {
                Logger2.warn(TAG, "Some thing error !!! advData is null");
            }
        }


        @Override
        public void onDiscoveryEnd(ArrayList<IotDeviceInfo> devInfos) {
            Logger2.info(TAG, "onDiscoveryEnd");
            sessionTracker.onDiscoveryEnd();
            if (discoveryCallback != null) {
                discoveryCallback.onDiscoveryStatus(new int[]{appId}, 8,
                        ResultCode.DISCOVERY_END.getCode());
            }
        }

        @Override
        public void onConnected(IotDeviceEntity deviceEntity) {
            String did = deviceEntity.getDid();
            Logger2.info(TAG, "onConnected: " + did);
            // notifyResult always returns true, so false here means no app holds the did, and the
            // unclaimed connection is dropped.
            boolean result = notifyDevice(WHAT_CONNECTED, did, 0);
            if (!result) {
                deviceEntity.disconnect();
            }
        }

        @Override
        public void onDisconnected(IotDeviceEntity deviceEntity) {
            String did = deviceEntity.getDid();
            Logger2.info(TAG, "onDisconnected: " + did);
            // The notification must come before the removal because notifyDevice looks up the
            // owning app in appIdByDevice.
            notifyDevice(WHAT_DISCONNECTED, did, 0);
            appIdByDevice.remove(did);
        }

        @Override
        public void onError(IotDeviceEntity deviceEntity, int type, int subCode, String errorMessage) {
            if (deviceEntity != null) {
                Logger2.warn(TAG, "onError deviceEntity: " + deviceEntity.getDid() + " errCode = " + type + " subCode = " + subCode
                        + " errStr = " + errorMessage);
            } else {
                Logger2.warn(TAG, "onError errCode = " + type + " subCode = " + subCode
                        + " errStr = " + errorMessage);
            }

            // Positive and negative subCodes are offset from separate bases, so the sign survives.
            // Example: subCode 5 gives EXTRA_ERROR_POSITIVE plus 5, subCode -3 gives
            // EXTRA_ERROR_NEGATIVE minus 3, and 0 gives GENERAL_ERROR.
            int errCode = 0;
            if (subCode > 0) {
                errCode = ResultCode.EXTRA_ERROR_POSITIVE.getCode() + subCode;
            } else if (subCode < 0) {
                errCode = ResultCode.EXTRA_ERROR_NEGATIVE.getCode() + subCode;
            } else {
                errCode = ResultCode.GENERAL_ERROR.getCode();
            }

            sessionTracker.onError(type, errCode);

            // Types 1 and 2 go to the owning app as a connect result and drop the claim so the did
            // can be connected again. Type 3 goes to the configured appId's IPC callback
            // registered under 2. Any other type is only logged.
            switch (type) {
                case 1:
                case 2:
                    notifyDevice(WHAT_CONNECT, deviceEntity.getDid(), errCode);
                    appIdByDevice.remove(deviceEntity.getDid());
                    break;
                case 3:
                    IpcCallback connectedCallback = service.getIpcCallback(appId, 2);
                    if (connectedCallback != null) {
                        try {
                            connectedCallback.onError(appId, errCode);
                        } catch (RemoteException e) {
                            Logger2.exception(TAG, "", e);
                        }
                    }
                    break;
                default:
                    Logger2.warn(TAG, "error not been notified");
                    break;
            }
        }
    };

    /**
     * Timing state for one discovery and its connects. Every hook does nothing unless isEnabled
     * passes. connectTimes holds each did's start time from markConnecting, and taskCount counts
     * devices found since the last discovery start.
     */
    public static class DpsSessionTracker {
        public static String TAG = DpsGovernor.TAG;

        public Context context = null;
        // Key is did
        public HashMap<String, Long> connectTimes = new HashMap<>();
        public long discoveryStartTime;
        public boolean discovering;

        public int taskCount;

        public DpsSessionTracker(Context context) {
            this.context = context;
        }

        public void reset() {
            taskCount = 0;
            connectTimes.clear();
            discoveryStartTime = 0;
            discovering = false;
        }

        public void onDiscoveryStart() {
            if (!isEnabled()) {
                return;
            }
            // A discovery that never ended or stopped only triggers a warning; the window is then
            // restarted anyway.
            if (discovering) {
                Logger2.warn(TAG, "Unfinished task !");
            }
            discoveryStartTime = System.currentTimeMillis();
            taskCount = 0;
            discovering = true;
        }

        public void onDeviceFound() {
            if (!isEnabled()) {
                return;
            }
            ++taskCount;
            System.currentTimeMillis();
        }

        public void markConnecting(String did) {
            if (!isEnabled()) {
                return;
            }
            long connectTime = System.currentTimeMillis();
            connectTimes.put(did, connectTime);
        }

        public void onDisconnecting(String did) {
            if (!isEnabled()) {
                return;
            }

        }

        public void onDiscoveryEnd() {
            if (!isEnabled()) {
                return;
            }
            discovering = false;
        }

        public void onConnectResult(String did, int errorCode) {
            if (!isEnabled()) {
                return;
            }

            Long connectTime = connectTimes.get(did);
            // REQUEST_CONNECTION_SUCCESS means the connect is still pending, so that did keeps its
            // start time until onConnected removes it; any other code removes it at once.
            if (errorCode != ResultCode.REQUEST_CONNECTION_SUCCESS.getCode()) {
                connectTimes.remove(did);
            }
            if (connectTime != null) {
                System.currentTimeMillis();
            }
        }

        public void onConnected(String did) {
            if (!isEnabled()) {
                return;
            }

            Long connectTime = connectTimes.get(did);
            connectTimes.remove(did);
            if (connectTime != null) {
                System.currentTimeMillis();
            }
        }

        public void onDiscoveryStop() {
            if (!isEnabled()) {
                return;
            }
            discovering = false;
        }

        public void onError(int type, int errCode) {
            if (!isEnabled()) {
                return;
            }
        }

        public void onDisconnected(String did) {
            if (!isEnabled()) {
                return;
            }
        }

        /**
         * Both the feature flag and the permission must hold. They are checked again on each call
         * through the application context, so a change applies at the next hook.
         */
        public static boolean isEnabled() {
            if (!SystemUtils.isFeatureEnabled(MyApplication.getContext())) {
                return false;
            }

            if (!PermissionChecker.hasPermission(MyApplication.getContext())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Builds adv data with one service type (2), the configured appId and the did's bytes as
     * idHash. One empty communication param is added per service type, which is one here.
     */
    public final MiConnectAdvData buildAdvData(IotDeviceInfo info) {
        if (info == null) {
            return null;
        }

        String name = info.getName();

        byte[] serviceTypes = new byte[]{2};
        int[] appIds = new int[]{appId};

        String did = info.getDid();
        byte[] idHash = did.getBytes();

        ArrayList<byte[]> communicationParams = new ArrayList<>();
        for (int i = 0; i < serviceTypes.length; i++) {
            communicationParams.add(new byte[0]);
        }

        return new MiConnectAdvData(1, 13, appIds, serviceTypes, name,
                idHash, -1, 14, (byte) 0, communicationParams);
    }

    /**
     * Returns null for an empty did. It scans only the first connected app whose id matches, so it
     * stops after that app even when none of its sessions match.
     */
    public final DeviceSession findSession(int appId, String did) {
        DeviceSession deviceSession = null;
        if (TextUtils.isEmpty(did)) {
            return deviceSession;
        }
        for (ConnectedApp app : service.getConnectedApps()) {
            if (app.getAppId() == appId) {
                for (DeviceSession session : app.getSessions()) {
                    EndPoint endPoint = session.getEndPoint();
                    if (endPoint != null && did.equals(new String(endPoint.getIdHash()))) {
                        deviceSession = session;
                        break;
                    }
                }
                break;
            }
        }

        return deviceSession;
    }

    /**
     * Routes the event to whichever app claimed the did, and returns false only when the did is
     * unclaimed.
     */
    public final boolean notifyDevice(int event, String did, int errCode) {
        Integer connectedAppId = appIdByDevice.get(did);
        if (connectedAppId == null) {
            Logger2.warn(TAG, "Do not know which appId to notify, what = " + event + " did = " + did);
            return false;
        }
        return notifyResult(event, connectedAppId, did, errCode);
    }

    /**
     * Always returns true, even when no session, callback or endpoint is found. The tracker is
     * updated before the callback, and the empty string and nulls are passed where no extra data
     * exists.
     */
    public final boolean notifyResult(int event, int appId, String did, int errCode) {
        Logger2.info(TAG, "notifyResult what = " + event + " appId = " + appId
                + " did = " + did + " code = " + errCode);
        DeviceSession session = findSession(appId, did);
        if (session != null) {
            ConnectCallback connectCallback = session.getConnectCallback();
            if (connectCallback != null) {
                EndPoint endPoint = session.getEndPoint();
                if (endPoint != null) {
                    switch (event) {
                        case WHAT_CONNECT:
                            sessionTracker.onConnectResult(did, errCode);
                            connectCallback.onConnectResult(session.getId(), endPoint.getEpKey(), "", errCode);
                            break;
                        case WHAT_CONNECTED:
                            sessionTracker.onConnected(did);
                            connectCallback.onConnected(session.getId(), endPoint.getEpKey(), "", null, null);
                            break;
                        case WHAT_DISCONNECTED:
                            sessionTracker.onDisconnected(did);
                            connectCallback.onDisconnected(session.getId(), endPoint.getEpKey());
                            break;
                        default:
                            Logger2.warn(TAG, "Unknown how to notify for: " + event);
                            break;
                    }
                }
            }
        } else {
            Logger2.warn(TAG, "notifyConnectResult but server is null");
        }
        return true;
    }

}
