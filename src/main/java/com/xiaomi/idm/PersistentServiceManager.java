/*
 * Forwards callbacks from the native runtime to registered PersistentService objects by service
 * id, and handles the binding of server processes to those services. persistentServices holds the
 * services whose start-advertising result was a success, and advertisingCalls holds services still
 * waiting for an advertising result, keyed by service id. onAdvertisingResult takes the waiting
 * entry and, on start success, moves its service into persistentServices. tryRelink makes a server
 * process the host of a service and replays its queued connect requests. onServerUnbind clears
 * that host again, and onPersistentServiceUnregistered drops a service and stops its advertising.
 */
package com.xiaomi.idm;

import static com.xiaomi.idm.constant.ResponseCode.AdvertisingCode.ADV_ERR_PERSISTENT_SERVICE_ALREADY_BOUND;
import static com.xiaomi.idm.constant.ResponseCode.AdvertisingCode.ADV_ERR_PERSISTENT_SERVICE_CLIENT_ID;
import static com.xiaomi.idm.constant.ResponseCode.AdvertisingCode.START_ADVERTISING_SUCCESS;
import static com.xiaomi.idm.constant.ResponseCode.AdvertisingCode.STOP_ADVERTISING_SUCCESS;
import static com.xiaomi.idm.constant.ResponseCode.AdvertisingCode.fromCode;

import androidx.annotation.NonNull;

import com.xiaomi.idm.api.proto.IDMServiceProto.IDMAdvertisingResult;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMBlock;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMConnectServiceRequest;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEvent;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEventResponse;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMRequest;
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMService;
import com.xiaomi.idm.api.proto.IDMServiceProto.OnAccountChangeResult;
import com.xiaomi.idm.jni.proto.JniDataProto.OnOobInfoCreatedResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.ble3.Logger2;

import org.jetbrains.annotations.NotNull;

/**
 * 持久化服务管理器，将底层回调按serviceId转发给对应的PersistentService
 */
public final class PersistentServiceManager implements ManagerCallback {

    private static final String TAG = "IDMPersistentServiceManager";

    /** 持有着所有有效的service */
    public final Set<PersistentService/*service*/> persistentServices = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** 持有着所有未生效的advertisingCall */
    public final ConcurrentHashMap<String/*serviceId*/, AdvertisingCall> advertisingCalls = new ConcurrentHashMap<>();

    /**
     * Native server wrapper built with this manager as its callback. The constructor registers
     * through its nativeInstance, and onPersistentServiceUnregistered uses it to stop advertising.
     */
    public final IDMNativeWrapper.NativeServerWrapper relinkHandler = new IDMNativeWrapper.NativeServerWrapper(5000101, this);

    /** Registers this manager with the native runtime, which reports the persistent services' results and calls to it. */
    private PersistentServiceManager() {
        // Field initializers run before this body, so relinkHandler already exists here.
        relinkHandler.nativeInstance.registerIDMServer(new IdmNativeServerWrapper(this));
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE only when InstanceHolder is first initialised,
     * and class initialisation runs once even under concurrent access.
     */
    public static final class InstanceHolder {
        public static final PersistentServiceManager INSTANCE = new PersistentServiceManager();
    }

    /**
     * Plain ArrayList filled with a single entry when the class is first initialised.
     */
    public static final class ClientIdWhitelist {
        public static final ArrayList<String> clientIds = new ArrayList<>();
        static {
            clientIds.add("adc78733");
        }
    }

    /** 返回客户端唯一标识 */
    @NonNull @Override public String getClientId() {
        // The same fixed id is returned on every call, whichever service the callback concerns.
        return "A0000001";
    }

    @Override public void onRpcChannelConnected(@NotNull String clientId, @NotNull String remoteClientId, int status, int mode) {

    }

    @Override public void onRpcChannelDisconnected(@NotNull String clientId, @NotNull String remoteClientId, int status, int mode) {

    }

    @Override public void onRpcChannelUpdated(@NonNull String clientId, @NonNull String remoteClientId, int remoteChannelId) {
        // Only logs; channel updates reach no persistent service.
        Logger2.debug(TAG, "onRpcChannelUpdated: not support yet");
    }

    /** 校验并重新绑定持久化服务，成功时返回serviceId，否则返回空串 */
    public static String tryRelink(@NonNull IdmServerProc server, @NonNull IDMService service, @NonNull PersistentService persistentService, int uid) throws PersistentService.IntentCheckException {

        // conn参数校验1
        persistentService.verifyCallerPackage(uid);

        // conn参数校验2: 服务端是否仍被绑定
        if (persistentService.host != null) {
            // A non-null host means a server process is still bound to this service. The caller
            // gets ALREADY_BOUND and an empty string, and the service is left as it was.
            Logger2.error(TAG, "tryRelink: server of the persistent service is still bound");
            server.onAdvertisingResult(IDMAdvertisingResult.newBuilder()
                .setStatus(ADV_ERR_PERSISTENT_SERVICE_ALREADY_BOUND.getCode())
                .setServiceId(service.getServiceId())
                .build());
            return "";
        }

        // conn参数校验3: clientId
        final var initialClientId = persistentService.clientId;
        // equals is called on the stored id, so persistentService.clientId must be non-null. A
        // relink from a different client id fails with the CLIENT_ID code.
        var clientId = server.getClientId();
        if (!initialClientId.equals(clientId)) {
            Logger2.error(TAG, "tryRelink: initial clientId of the persistent service[" + initialClientId + "] does not match the calling clientId[" + clientId + "]");
            server.onAdvertisingResult(IDMAdvertisingResult.newBuilder().setStatus(ADV_ERR_PERSISTENT_SERVICE_CLIENT_ID.getCode()).setServiceId(service.getServiceId()).build());
            return "";
        }

        // 所有参数校验通过，继续去链接

        // 绑定
        persistentService.host = server;
        // The new host gets the success result before any queued connect request is replayed.
        server.onAdvertisingResult(IDMAdvertisingResult.newBuilder()
            .setStatus(START_ADVERTISING_SUCCESS.getCode())
            .setServiceId(service.getServiceId())
            .build());
        // The returned id is the service's tag, not service.getServiceId() from the proto.
        final var serviceId = persistentService.tag;
        Logger2.debug(TAG, "Id[" + serviceId + "]: onPersistentRelive");

        // 发送挂起的连接请求
        final var pendingConnectRequests = persistentService.pendingConnectRequests;
        if (!pendingConnectRequests.isEmpty()) {
            Logger2.debug(TAG, "Id[" + serviceId + "]: sendPendingConnectServiceRequestCalls");
            // Each queued request goes to the host that was just bound.
            for (IDMConnectServiceRequest connectServiceRequest : pendingConnectRequests) {
                persistentService.host.onConnectServiceStatus(connectServiceRequest);
            }
        }
        // Clearing after the replay stops a later relink from sending the same requests again.
        pendingConnectRequests.clear();
        return serviceId;
    }

    /**
     * Links a service to an advertising result not yet received. onPersistentServiceUnregistered
     * stores it under the service id, and onAdvertisingResult removes it.
     */
    public static final class AdvertisingCall {
        public final PersistentService service;

        public AdvertisingCall(@NonNull PersistentService service) {
            this.service = service;
        }
    }

    @Override public void onOobInfoCreated(@NonNull OnOobInfoCreatedResult result) {
        // OOB results are only logged and are not routed to any service.
        Logger2.info(TAG, "Only Service support persistent");
    }

    @Override public void onBlockReceived(@NonNull final IDMBlock request) {
        Logger2.debug(TAG, "onBlockReceived: not support yet");
    }

    @Override public void onBlockSendResult(@NotNull String clientId, @NotNull String queue, int expectedId, int status) {
        Logger2.debug(TAG, "onBlockSendResult: not support yet");
    }

    public PersistentService findService(@NonNull final String serviceId) {
        // Linear scan comparing each service's tag with serviceId; the first match wins and null
        // means no match. The set is backed by a ConcurrentHashMap, so iterating while other
        // threads add or remove does not throw ConcurrentModificationException.
        for (PersistentService persistentService : persistentServices) {
            if (persistentService.tag.equals(serviceId))
                return persistentService;
        }
        return null;
    }

    @Override public void onSetEventCallback(@NonNull IDMEvent request) {
        Logger2.debug(TAG, "onSetEventCallback");
        final var serviceId = request.getServiceId();
        // Lookup-then-forward, the same as the other per-service callbacks. An unknown service id
        // is logged and the event is dropped.
        PersistentService service = findService(serviceId);
        if (service == null) {
            Logger2.error(TAG, "onSetEventCallback: can not find target persistent service[" + serviceId + "]");
            return;
        }
        service.onSetEventCallback(request);
    }

    @Override public void onSubscribeEventStatus(@NonNull IDMEvent request) {
        Logger2.debug(TAG, "onSubscribeEventStatus");
        final var serviceId = request.getServiceId();
        // Only services already in persistentServices, which means start advertising succeeded,
        // can receive subscription status.
        PersistentService service = findService(serviceId);
        if (service == null) {
            Logger2.error(TAG, "onSubscribeEventStatus: can not find target persistent service[" + serviceId + "]");
            return;
        }
        service.onSubscribeEventStatus(request);
    }

    @Override public void onNotifyEventResponse(@NonNull IDMEventResponse response) {
        Logger2.debug(TAG, "onNotifyEventResponse");
        final var serviceId = response.getServiceId();
        // Event responses for a service id that is not registered are logged and dropped.
        PersistentService service = findService(serviceId);
        if (service == null) {
            Logger2.error(TAG, "onNotifyEventResponse: can not find target persistent service[" + serviceId + "]");
            return;
        }
        service.onNotifyEventResponse(response);
    }

    @Override public void onAdvertisingResult(@NonNull IDMAdvertisingResult result) {
        Logger2.debug(TAG, "onAdvertisingResult");
        final var serviceId = result.getServiceId();
        // remove takes the pending call atomically, so each call serves at most one result. A
        // second result for the same id finds nothing and is dropped before reaching any service.
        final var unregisterCall = advertisingCalls.remove(serviceId);
        if (unregisterCall == null) {
            Logger2.error(TAG, "onAdvertisingResult: abort, no advertisingCall found for serviceId[" + serviceId + "]");
            return;
        }
        final var advertisingStatus = result.getStatus();
        // The decoded code is used only in the warning text below.
        final var advertisingCode = fromCode(advertisingStatus);
        // Start success adds the service, so findService can reach it from now on. Stop success
        // adds nothing, because onPersistentServiceUnregistered has already removed it. Any other
        // code only logs a warning.
        if (advertisingStatus == START_ADVERTISING_SUCCESS.getCode()) {
            persistentServices.add(unregisterCall.service);
        } else if (advertisingStatus == STOP_ADVERTISING_SUCCESS.getCode()) {
            // 不做处理
        }
        else {
            Logger2.warn(TAG, "onAdvertisingResult: advertising not success, advertisingStatus[" + advertisingCode + "]");
        }
        // In all three cases the service itself also receives the result.
        unregisterCall.service.onAdvertisingResult(result);
    }

    @Override public void onConnectServiceStatus(@NonNull IDMConnectServiceRequest connectedServiceRequest) {
        Logger2.debug(TAG, "onConnectServiceStatus");
        final var serviceId = connectedServiceRequest.getServiceId();
        final var service = findService(serviceId);
        if (service == null) {
            Logger2.error(TAG, "onConnectServiceStatus: can not find target persistent service[" + serviceId + "]");
            return;
        }
        service.onConnectServiceStatus(connectedServiceRequest);
    }

    @Override public void onRequest(@NonNull IDMRequest request) {
        Logger2.debug(TAG, "onRequest");
        final var serviceId = request.getServiceId();
        final var service = findService(serviceId);
        if (service == null) {
            Logger2.error(TAG, "onRequest: can not find target persistent service[" + serviceId + "]");
            return;
        }
        service.onRequest(request);
    }

    @Override public void onAccountChanged(@NonNull OnAccountChangeResult request) {
        Logger2.debug(TAG, "onServiceChanged");
        // Every registered service gets the same account change, whatever its service id.
        for (PersistentService service : persistentServices)
            service.onAccountChanged(request);
    }

    /** The server unbound: it no longer hosts any persistent service. */
    public void onServerUnbind(String clientId) {
        Logger2.debug(TAG, "onServerUnbind: clientId[" + clientId + "]");
        // Clears the host of every service bound to this client id, so a later tryRelink passes
        // the still-bound check. equals is called on clientId, so it must be non-null.
        for (PersistentService service : persistentServices) {
            IdmServerProc host = service.host;
            if (host != null && clientId.equals(host.getClientId())) {
                service.host = null;
            }
        }
    }

    /**
     * 移除持久化服务
     * @return 是否已移除
     */
    public final boolean onPersistentServiceUnregistered(@NonNull PersistentService service) {
        String serviceId = service.tag;
        Logger2.debug(TAG, "onPersistentServiceUnregistered: serviceId[" + service + "]");

        // 尝试移除persistentService
        if (persistentServices.remove(service)) {
            // The pending call is stored before stopAdvertising, so the stop result arriving
            // through onAdvertisingResult finds an entry; a result arriving before the put would
            // be dropped.
            advertisingCalls.put(serviceId, new AdvertisingCall(service));
            relinkHandler.stopAdvertising(serviceId);
            return true;
        }

        // 未能找到此service
        return false;
    }
}
