/*
 * Bridges connection events between a Java IAppManager and native code through one process-wide
 * instance. init stores the manager and passes it to nativeInit. acceptInvitation and
 * inviteConnection hand their calls straight to that stored manager, and registerApp installs a
 * ConnectionCallback on it. Every callback event except onState flows through a public static
 * notify helper into a private native method, always carrying the opaque ptrToCallback given at
 * registration, which Java only logs. The class keeps no state besides the manager reference, and
 * the other public methods use that reference directly.
 */
package com.xiaomi.idm;

import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.miconnect.cppnative.IAppManager;
import com.xiaomi.miconnect.report.reporter.impl.IdmConnectReporter;

import app.callback2.ConnectionCallback;
import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;

public class AppMgrNative {
    private static final String TAG = "AppMgrNative";
    /**
     * Written only by init, so a second init call replaces the manager that every other method
     * uses.
     */
    private IAppManager mAppManager;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization runs at most once, even under concurrent first calls.
     */
    public static final class SingletonHolder {
        public static final AppMgrNative INSTANCE = new AppMgrNative();
    }

    /**
     * Private, so SingletonHolder.INSTANCE is the only instance this class creates.
     */
    private AppMgrNative() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static AppMgrNative getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * MiConnectService.onCreate runs it with its AppManagerStub; acceptInvitation, inviteConnection
     * and registerApp need it first. The field is set before nativeInit runs.
     */
    public void init(IAppManager appManager) {
        Logger2.debug(TAG, "init");
        this.mAppManager = appManager;
        nativeInit(appManager);
    }

    private native void nativeInit(IAppManager appManager);

    /**
     * Returns the manager's status code unchanged; inviteStr goes into the info log in full.
     */
    public int acceptInvitation(int appId, String inviteStr) {
        Logger2.info(TAG, "acceptInvitation appId %d inviteStr %s", Integer.valueOf(appId), inviteStr);
        return this.mAppManager.acceptInvitation(appId, inviteStr);
    }

    public int inviteConnection(int appId) {
        Logger2.info(TAG, "inviteConnection appId %d", Integer.valueOf(appId));
        // Returns whatever status the manager gives; no local state changes.
        return this.mAppManager.inviteConnection(appId);
    }

    /**
     * ptrToCallback is opaque here: Java only logs it and passes it back on each forwarded event.
     * The appId, connectId and other values sent to native code come from each event's own
     * parameters, which shadow registerApp's appId, not from the registration arguments.
     */
    public void registerApp(final int appId, int roleType, final long ptrToCallback) {
        Logger2.debug(TAG, "registerApp, appId:" + appId + " roleType:" + roleType + " ptrToCallback:" + ptrToCallback);
        // Each event is forwarded to native code together with ptrToCallback
        ConnectionCallback callback = new ConnectionCallback() {
            @Override
            public void onData(int appId, int connectId, byte[] data) {
                // The log text names the native event that each callback feeds, not the callback
                // method itself; here the whole payload is rendered into the debug log.
                Logger2.debug(AppMgrNative.TAG, "onPayloadReceived, appId %d appEndPointId %d appData: %s ptrToCallback %d",
                        Integer.valueOf(appId),
                        Integer.valueOf(connectId),
                        SystemPropertyUtil.bytesToString(data),
                        Long.valueOf(ptrToCallback));

                AppMgrNative.this.notifyPayloadReceived(AppMgrNative.this, appId, connectId, data, ptrToCallback);
            }

            @Override
            public void onAck(int appId, int connectId, String deviceId) {
                // Nothing is logged here; deviceId travels in the localEndorserId slot and
                // connectId in fixedEndPointId.
                AppMgrNative.this.notifyOobInfoCreatedResult(AppMgrNative.this, appId, connectId, deviceId, ptrToCallback);
            }

            @Override
            public void onInviteConnection(int appId, int connectId, String invitation) {
                // Forwarded as the invite-connection result; the letter fills the localEndorserId slot.
                AppMgrNative.this.notifyInviteConnection(AppMgrNative.this, appId, connectId, invitation, ptrToCallback);
            }

            @Override
            public void onMessage(int appId, int connectId, String deviceId, byte[] data) {
                Logger2.debug(AppMgrNative.TAG, "onInvitationAccepted, appId:" + appId + " endPointId:" + connectId + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                // The event's data array fills the byte[] slot that the native method names
                // endpointIdLen.
                AppMgrNative.this.notifyInvitationAccepted(AppMgrNative.this, appId, connectId, deviceId, data, ptr);
            }

            @Override
            public void onStatus(int appId, int connectId, int statusCode, String message) {
                Logger2.debug(AppMgrNative.TAG, "onConnectionResult, appId:" + appId + " appEndPointId:" + connectId + " appConnResult:" + statusCode + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                // This event has no device id or connection info, so message takes the endPointId
                // slot, connLevel is 0 and connInfo is null; native code is notified before the
                // reporter.
                AppMgrNative.this.notifyConnectionResult(AppMgrNative.this, appId, connectId, message, 0, null, statusCode, ptr);
                // Reported with connType -1, the same value onResult uses when connInfo is null.
                IdmConnectReporter.Companion.getInstance().finishConnect(appId, connectId, -1, statusCode);
            }

            @Override
            public void onConnected(int appId, int statusCode) {
                Logger2.debug(AppMgrNative.TAG, "onDiscoveryResult, appId:%d result:%d, ptrToCallback:%d", new Object[]{Integer.valueOf(appId), Integer.valueOf(statusCode), Long.valueOf(ptrToCallback)});
                long ptr = ptrToCallback;
                // onConnected feeds the discovery-result path, passing statusCode as the result.
                AppMgrNative.this.notifyDiscoveryResult(AppMgrNative.this, appId, statusCode, ptr);
            }

            @Override
            public void onDisconnected(int appId, int connectId) {
                Logger2.debug(AppMgrNative.TAG, "onDisconnection, appId:" + appId + " endPointId:" + connectId + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                // Disconnection with connLevel 0; onProgress reaches the same native method but
                // passes its statusCode as the level, so statusCode 2 arrives as connLevel 2.
                AppMgrNative.this.notifyDisconnection(AppMgrNative.this, appId, connectId, 0, ptr);
            }

            @Override
            public void onAuth(int appId, int connectId, String deviceId, byte[] ak, byte[] sk) {
                Logger2.debug(AppMgrNative.TAG, "onConnectionInitiated, appId:" + appId + " appEndPointId:" + connectId + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                // Same native call as onConnInfo, but with connLevel 0 and null connInfo because
                // this event carries neither; ak and sk pass through as given.
                AppMgrNative.this.notifyConnectionInitiated(AppMgrNative.this, appId, connectId, deviceId, 0, null, ak, sk, ptr);
            }

            @Override
            public void onError(int appId, int statusCode) {
                Logger2.debug(AppMgrNative.TAG, "onAdvertisingResult, appId:%d result:%d, ptrToCallback:%d", new Object[]{Integer.valueOf(appId), Integer.valueOf(statusCode), Long.valueOf(ptrToCallback)});
                long ptr = ptrToCallback;
                // onError feeds the advertising-result path, with statusCode as the result.
                AppMgrNative.this.notifyAdvertisingResult(AppMgrNative.this, appId, statusCode, ptr);
            }

            @Override
            public void onProgress(int appId, int connectId, int statusCode) {
                Logger2.debug(AppMgrNative.TAG, "onDisconnection, appId:" + appId + " endPointId:" + connectId + " connLevel: " + statusCode + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                AppMgrNative.this.notifyDisconnection(AppMgrNative.this, appId, connectId, statusCode, ptr);
            }

            @Override
            public void onPairing(int appId, int connectId, String deviceId) {
                Logger2.debug(AppMgrNative.TAG, "onEndpointLost, appId:" + appId + " appEndPointId:" + connectId + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                // onPairing feeds the endpoint-lost path, with deviceId as endpointId.
                AppMgrNative.this.notifyEndpointLost(AppMgrNative.this, appId, connectId, deviceId, ptr);
            }

            @Override
            public void onSend(int appId, int connectId, String deviceId, byte[] data) {
                Logger2.debug(AppMgrNative.TAG, "onEndpointFound, appId:" + appId + " appEndPointId:" + connectId + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                // onSend feeds the endpoint-found path; its data array fills the endorserId slot.
                AppMgrNative.this.notifyEndpointFound(AppMgrNative.this, appId, connectId, deviceId, data, ptr);
            }

            // Ignored: nothing is logged or forwarded, so native code never sees connectType.
            @Override
            public void onState(int appId, int connectId, int connectType) {
            }

            @Override
            public void onConnInfo(int appId, int connectId, String deviceId, int connLevel, AppConnInfo connInfo, byte[] ak, byte[] sk) {
                Logger2.debug(AppMgrNative.TAG, "onConnectionInitiated, appId:" + appId + " appEndPointId:" + connectId + " connLevel:" + connLevel + " ptrToCallback:" + ptrToCallback);
                long ptr = ptrToCallback;
                AppMgrNative.this.notifyConnectionInitiated(AppMgrNative.this, appId, connectId, deviceId, connLevel, connInfo, ak, sk, ptr);
            }

            @Override
            public void onResult(int appId, int connectId, String deviceId, int connLevel, AppConnInfo connInfo, int connResult) {
                Logger2.debug(AppMgrNative.TAG, "onConnectionResult, appId:" + appId + " appEndPointId:" + connectId + " connLevel: " + connLevel + " appConnResult:" + connResult + " ptrToCallback:" + ptrToCallback);
                // Stays -1 when connInfo is null; otherwise it takes connInfo.connType for the
                // reporter.
                int connType = -1;
                IdmConnectReporter idmConnectReporter = IdmConnectReporter.Companion.getInstance();
                int reportAppId = appId;
                int reportConnectId = connectId;
                if (connInfo != null) {
                    connType = connInfo.connType;
                }
                // The reporter gets the raw connResult before the remapping below, so a repeated
                // request is reported with its own code.
                idmConnectReporter.finishConnect(reportAppId, reportConnectId, connType, connResult);
                int finalResult = connResult;
                // A repeated-connection result becomes the general success code for native code;
                // any other value, success or failure, passes through unchanged.
                if (connResult == ResultCode.REQUEST_CONNECTION_REPEATED.getCode()) {
                    finalResult = ResultCode.GENERAL_SUCCESS.getCode();
                }
                long ptr = ptrToCallback;
                AppMgrNative.this.notifyConnectionResult(AppMgrNative.this, appId, connectId, deviceId, connLevel, connInfo, finalResult, ptr);
            }
        };
        // The callback is handed to the manager under this appId and roleType; this class keeps no
        // reference of its own to it.
        this.mAppManager.setCallback(appId, roleType, callback);
    }

    /**
     * Implemented in native code; each takes as its last argument the ptrToCallback given to
     * registerApp, and each is reached only through the matching notify helper below.
     */
    private native void nativeOnDisconnection(int appId, int endPointId, int connLevel, long ptrToCallback);

    private native void nativeOnAdvertisingResult(int appId, int result, long ptrToCallback);

    private native void nativeOnConnectionResult(int appId, int appEndPointId, String endPointId, int connLevel, AppConnInfo connInfo, int appConnResult, long ptrToCallback);

    private native void nativeOnConnectionInitiated(int appId, int appEndPointId, String endPointId, int connLevel, AppConnInfo connInfo, byte[] ak, byte[] sk, long ptrToCallback);

    private native void nativeOnDiscoveryResult(int appId, int result, long ptrToCallback);

    private native void nativeOnEndpointFound(int appId, int appEndPointId, String endpointId, byte[] endorserId, long ptrToCallback);

    private native void nativeOnEndpointLost(int appId, int appEndPointId, String endpointId, long ptrToCallback);

    private native void nativeOnInviteConnection(int appId, int fixedEndPointId, String localEndorserId, long ptrToCallback);

    private native void nativeOnOobInfoCreatedResult(int appId, int fixedEndPointId, String localEndorserId, long ptrToCallback);

    private native void nativeOnInvitationAccepted(int appId, int fixedEndPointId, String endpointId, byte[] endpointIdLen, long ptrToCallback);

    private native void nativeOnPayloadReceived(int appId, int appEndPointId, byte[] appData, long ptrToCallback);

    /**
     * The notify helpers are public and static and take the target instance explicitly; each
     * passes its arguments, in the same order, to the private native method on that instance.
     */
    public static void notifyPayloadReceived(AppMgrNative instance, int appId, int appEndPointId, byte[] appData, long ptrToCallback) {
        instance.nativeOnPayloadReceived(appId, appEndPointId, appData, ptrToCallback);
    }

    public static void notifyInviteConnection(AppMgrNative instance, int appId, int fixedEndPointId, String localEndorserId, long ptrToCallback) {
        instance.nativeOnInviteConnection(appId, fixedEndPointId, localEndorserId, ptrToCallback);
    }

    public static void notifyOobInfoCreatedResult(AppMgrNative instance, int appId, int fixedEndPointId, String localEndorserId, long ptrToCallback) {
        instance.nativeOnOobInfoCreatedResult(appId, fixedEndPointId, localEndorserId, ptrToCallback);
    }

    public static void notifyInvitationAccepted(AppMgrNative instance, int appId, int fixedEndPointId, String endpointId, byte[] endpointIdLen, long ptrToCallback) {
        instance.nativeOnInvitationAccepted(appId, fixedEndPointId, endpointId, endpointIdLen, ptrToCallback);
    }

    public static void notifyConnectionInitiated(AppMgrNative instance, int appId, int appEndPointId, String endPointId, int connLevel, AppConnInfo connInfo, byte[] ak, byte[] sk, long ptrToCallback) {
        instance.nativeOnConnectionInitiated(appId, appEndPointId, endPointId, connLevel, connInfo, ak, sk, ptrToCallback);
    }

    public static void notifyConnectionResult(AppMgrNative instance, int appId, int appEndPointId, String endPointId, int connLevel, AppConnInfo connInfo, int appConnResult, long ptrToCallback) {
        instance.nativeOnConnectionResult(appId, appEndPointId, endPointId, connLevel, connInfo, appConnResult, ptrToCallback);
    }

    public static void notifyEndpointFound(AppMgrNative instance, int appId, int appEndPointId, String endpointId, byte[] endorserId, long ptrToCallback) {
        instance.nativeOnEndpointFound(appId, appEndPointId, endpointId, endorserId, ptrToCallback);
    }

    public static void notifyEndpointLost(AppMgrNative instance, int appId, int appEndPointId, String endpointId, long ptrToCallback) {
        instance.nativeOnEndpointLost(appId, appEndPointId, endpointId, ptrToCallback);
    }

    public static void notifyDiscoveryResult(AppMgrNative instance, int appId, int result, long ptrToCallback) {
        instance.nativeOnDiscoveryResult(appId, result, ptrToCallback);
    }

    public static void notifyAdvertisingResult(AppMgrNative instance, int appId, int result, long ptrToCallback) {
        instance.nativeOnAdvertisingResult(appId, result, ptrToCallback);
    }

    /**
     * The status argument lands in the native method's connLevel parameter.
     */
    public static void notifyDisconnection(AppMgrNative instance, int appId, int endPointId, int status, long ptrToCallback) {
        instance.nativeOnDisconnection(appId, endPointId, status, ptrToCallback);
    }
}
