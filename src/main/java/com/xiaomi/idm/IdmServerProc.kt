/*
 * Bridges one client's native IDM server events to that client's IIDMServiceProcCallback. Each
 * ManagerCallback method wraps the incoming proto or plain values in an IPCParam message,
 * serializes it to bytes and passes it over the binder, logging and swallowing any failure. The
 * shared state is the callback field: it is set at construction and cleared by destroy, after
 * which every forward is logged as failed and dropped. nativeWrapper is built with this object as
 * its target and also carries answers back to the native side, as subscribeEventResult does.
 * destroy should be the last call, because it tears down the native registration, the death link
 * and the manager entry.
 */
package com.xiaomi.idm

import android.os.RemoteException
import app.ble3.Logger2
import app.compat.CompatUtil
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMBlock
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEvent
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEventResponse
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMEventResult
import com.xiaomi.idm.api.proto.IDMServiceProto.IDMRequest
import com.xiaomi.idm.compat.proto.IPCParam
import com.xiaomi.idm.compat.proto.IPCParam.OnAdvertisingResult
import com.xiaomi.idm.compat.proto.IPCParam.OnBlockReceived
import com.xiaomi.idm.compat.proto.IPCParam.OnBlockSendResult
import com.xiaomi.idm.compat.proto.IPCParam.OnNotifyEventResponse
import com.xiaomi.idm.compat.proto.IPCParam.OnRequest
import com.xiaomi.idm.compat.proto.IPCParam.OnSetEventCallback
import com.xiaomi.idm.compat.proto.IPCParam.OnSubscribeEventRequest
import com.xiaomi.idm.compat.proto.IPCParam.RpcChannelStatus
import com.xiaomi.idm.compat.proto.IPCParam.ServiceOnServiceChanged
import com.xiaomi.idm.compat.proto.IPCParam.TransHead
import com.xiaomi.idm.constant.ResponseCode
import com.xiaomi.idm.jni.proto.JniDataProto
import com.xiaomi.miconnect.report.reporter.impl.IdmSendBlockReporter
import com.xiaomi.mi_connect_service.IIDMServiceProcCallback
import protocol.block.BlockFragmentCodec

/**
 * clientId is the key of this object in IdmServerProcManager.serverProcs, and sdkVersion picks
 * between the two event-subscription paths split at 2002000.
 */
class IdmServerProc(mClientId: String, private var callback: IIDMServiceProcCallback?, val sdkVersion: Int) :
  ManagerCallback {
    private val clientId: String = mClientId

    override fun getClientId(): String = clientId

    // translates the Callback of compat protocol to the Callback of latest IPC protocol
    override fun onBlockReceived(block: IDMBlock) {
        Logger2.info(TAG, "onBlockReceived")
        // The IPC message gets the fragment decoded from the full data bytes, while the raw byte
        // argument is sent separately.
        val onBlockReceived = OnBlockReceived.newBuilder().apply {
            clientId = block.clientId
            serviceId = block.serviceId

            val dataBytes = block.data.toByteArray()
            blockFragment = BlockFragmentCodec.decode(dataBytes)
        }

        try {
            // The raw argument is the data with its first 16 bytes cut, so a 100-byte payload
            // sends 84 bytes; a payload shorter than 16 bytes makes copyOfRange throw, the catch
            // logs it, and nothing is delivered.
            getCallback()?.onBlockReceived(
                onBlockReceived.build().toByteArray(),
                block.data.toByteArray().let { it.copyOfRange(16, it.size) },
            )
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

    // translates the Callback of compat protocol to the Callback of latest IPC protocol
    override fun onBlockSendResult(serviceId: String, clientId: String, sn: Int, code: Int) {
        Logger2.info(TAG, "onBlockSendResult: serviceId=$serviceId clientId=$clientId sn=$sn code=$code")
        val onBlockSendResultBuilder = OnBlockSendResult.newBuilder()
        // The sequence number travels as its decimal string (sn 7 becomes ack "7"), which lets the
        // client match this result to the block it sent.
        onBlockSendResultBuilder.head = TransHead.newBuilder().apply {
            ack = sn.toString()
        }.build()
        onBlockSendResultBuilder.code = code

        try {
            getCallback()?.onBlockSendResult(
                onBlockSendResultBuilder.build().toByteArray(),
            )

            // finishSend runs only if the binder call returns normally: a null callback still
            // reaches it, but a thrown exception skips the report.
            IdmSendBlockReporter.instance.run {
                finishSend(sn, code, clientId, serviceId)
            }
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

     /**
      * Built during construction with this object as its callback target; destroy calls
      * unregisterIDMServer on it, and subscribeEventResult sends answers through it.
      */
     val nativeWrapper = IDMNativeWrapper.NativeServerWrapper(sdkVersion, this)

    override fun onRpcChannelConnected(
        serviceId: String,
        clientId: String,
        connectLevel: Int,
        rpcChannelType: Int,
    ) {
        Logger2.info(TAG, "onRpcChannelConnected: serviceId=$serviceId, clientId=$clientId, connectLevel=$connectLevel rpcChannelType=$rpcChannelType")
        // Only serviceId, connectLevel and channel type are sent; clientId is just logged.
        val onRpcChannelConnectedBuilder = RpcChannelStatus.newBuilder()
        onRpcChannelConnectedBuilder.serviceId = serviceId
        onRpcChannelConnectedBuilder.connectLevel = connectLevel
        onRpcChannelConnectedBuilder.rpcChannelType = rpcChannelType

        try {
            getCallback()?.onRpcChannelConnected(
                onRpcChannelConnectedBuilder.build().toByteArray(),
            )
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

    override fun onRpcChannelDisconnected(
        serviceId: String,
        clientId: String,
        connectLevel: Int,
        rpcChannelType: Int,
    ) {
        Logger2.info(TAG, "onRpcChannelDisconnected: serviceId=$serviceId, clientId=$clientId, connectLevel=$connectLevel rpcChannelType=$rpcChannelType")
        // Same payload shape as the connected case, so the client can tell the two apart only by
        // which callback method is invoked.
        val onRpcChannelDisconnectedBuilder = RpcChannelStatus.newBuilder()
        onRpcChannelDisconnectedBuilder.serviceId = serviceId
        onRpcChannelDisconnectedBuilder.connectLevel = connectLevel
        onRpcChannelDisconnectedBuilder.rpcChannelType = rpcChannelType

        try {
            getCallback()?.onRpcChannelDisconnected(
                onRpcChannelDisconnectedBuilder.build().toByteArray(),
            )
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

    override fun onRpcChannelUpdated(
        serviceId: String,
        clientId: String,
        rpcChannelType: Int,
    ) {
        Logger2.info(TAG, "onRpcChannelUpdated: serviceId=$serviceId, clientId=$clientId, rpcChannelType=$rpcChannelType")
        // Only type 1 is recognized, but the send-block configuration below is sent for any type.
        when (rpcChannelType) {
            1 -> Logger2.notice(TAG, "[TPC] $rpcChannelType")
            else -> Logger2.warn(TAG, "rpcChannelType=$rpcChannelType not recognized" )
        }

        // The outer Configuration is tagged SEND_BLOCK and holds the SendBlockConfiguration
        // serialized into protoBytes, so the client must parse the inner bytes according to the
        // tag.
        val onRpcChannelUpdatedBuilder = IPCParam.Configuration.newBuilder()
        onRpcChannelUpdatedBuilder.type = IPCParam.Configuration.Type.SEND_BLOCK
        val sendBlockConfigurationBuilder = IPCParam.SendBlockConfiguration.newBuilder()
        sendBlockConfigurationBuilder.clientId = clientId
        sendBlockConfigurationBuilder.serviceId = serviceId
        // 撑死就 20 个并发任务
        sendBlockConfigurationBuilder.maxParallelTask = 20
        sendBlockConfigurationBuilder.sizePerPacket = 8000
        // 10 秒超时时间
        sendBlockConfigurationBuilder.timeout = 10_000L
        // Read against the 10-second note, the 10_000 timeout is in milliseconds.
        onRpcChannelUpdatedBuilder.protoBytes = sendBlockConfigurationBuilder.build().toByteString()
        try {
            getCallback()?.onConfigurationReceived(
                onRpcChannelUpdatedBuilder.build().toByteArray(),
            )
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

    /**
     * destroy unlinks this same instance from the callback's binder, and unlinkToDeath only
     * matches the recipient object that was linked.
     */
    val deathRecipient = ServerDeathRecipient(this)

    override fun onRequest(requestProto: IDMRequest) {
        Logger2.info(TAG, "Id[$clientId]: onRequest: requestProto[$requestProto]")
        val onRequestCallback =
            OnRequest.newBuilder().setIdmRequest(requestProto)
                .build()
        try {
            // The elvis branch runs only when callback is null, because a non-null call yields
            // Unit; this path catches RemoteException only, unlike the getCallback paths that
            // catch every Throwable.
            callback?.onRequest(onRequestCallback.toByteArray()) ?: Logger2.error(
                TAG,
                "Id[$clientId]: onRequest: IIDMServiceProcCallback is null, callback failed",
            )
        } catch (e: RemoteException) {
            Logger2.exception(TAG, e.message, e)
        }
    }

    override fun onNotifyEventResponse(eventResponseProto: IDMEventResponse) {
        Logger2.info(TAG, "Id[$clientId]: onNotifyEventResponse:eventResponseProto[$eventResponseProto]")
        val onNotifyEventResponseCallback =
            OnNotifyEventResponse.newBuilder().setEventResponse(eventResponseProto)
                .build()
        try {
            callback?.onNotifyEventResponse(onNotifyEventResponseCallback.toByteArray())
                ?: Logger2.error(
                    TAG,
                    "Id[$clientId]: onNotifyEventResponse: IIDMServiceProcCallback is null, callback failed",
                )
        } catch (e: RemoteException) {
            Logger2.exception(TAG, e.message, e)
        }
    }

    override fun onAdvertisingResult(advertisingResultProto: IDMServiceProto.IDMAdvertisingResult) {
        Logger2.info(TAG, " Id[$clientId]: onAdvertisingResult:advertisingResultProto[$advertisingResultProto]")
        val onAdvertisingResultBuilder =
            OnAdvertisingResult.newBuilder().setIdmAdvertisingResult(advertisingResultProto)
                .build()
        try {
            callback?.onAdvertisingResult(onAdvertisingResultBuilder.toByteArray()) ?: Logger2.error(
                TAG,
                "Id[$clientId]: onAdvertisingResult: IIDMServiceProcCallback is null, callback failed",
            )
        } catch (e: RemoteException) {
            Logger2.exception(TAG, e.message, e)
        }
    }

    override fun onSubscribeEventStatus(subsEventRequest: IDMEvent) {
        Logger2.info(TAG, "Id[$clientId]: onSubscribeEventStatus:subsEventRequest[$subsEventRequest]")
        // SDKs below this version get no subscribe request. Success is answered natively on
        // their behalf instead.
        if (sdkVersion < 2002000) {
            Logger2.notice(
                TAG,
                "Id[$clientId]: onSubscribeEventStatus: sdkVersion[$sdkVersion] not support response, do it for sdk",
            )
            // The IDs are copied from the request so the native side can match the answer; for
            // example, sdkVersion 2001999 ends here, while 2002000 goes on to the forward below.
            subscribeEventResult(
                IDMEventResult.newBuilder().apply {
                    clientId = subsEventRequest.clientId
                    eid = subsEventRequest.eid
                    serviceId = subsEventRequest.serviceId
                    code = ResponseCode.SubsEventCode.SUBS_EVENT_SUBSCRIBE_SUCCESS.code
                }.build(),
            )
            return
        }
        val onSubscribeEventRequestCallback =
            OnSubscribeEventRequest.newBuilder().setSubsEventRequest(subsEventRequest)
                .build()
        try {
            callback?.onSubscribeEventStatus(onSubscribeEventRequestCallback.toByteArray())
                ?: Logger2.error(
                    TAG,
                    "Id[$clientId]: onSubscribeEventStatus: IIDMServiceProcCallback is null, callback failed",
                )
        } catch (e: RemoteException) {
            Logger2.exception(TAG, e.message, e)
        }
    }

    override fun onConnectServiceStatus(connectServiceRequestProto: IDMServiceProto.IDMConnectServiceRequest) {
        Logger2.info(TAG, " Id[$clientId]: onConnectServiceStatus:[$connectServiceRequestProto]")
        val builder = IPCParam.OnConnectServiceRequest.newBuilder()
        builder.idmConnectServiceRequest = connectServiceRequestProto
        try {
            // When CompatUtil reports the request's status as blocked, takeIf yields null and the
            // message is dropped without a log entry.
            builder.takeIf {
                !CompatUtil.isRpcChannelBlocked(it.getIdmConnectServiceRequest().status)
            }?.let {
                getCallback()?.onConnectServiceStatus(it.build().toByteArray())
            }
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

    override fun onOobInfoCreated(result: JniDataProto.OnOobInfoCreatedResult) {
        Logger2.info(TAG, "onOobInfoCreatedResult")
        val onOobInfoCreatedResultIPCBuilder =  IPCParam.OnOobInfoCreatedResult.newBuilder()
        val headBuilder =  IPCParam.TransHead.newBuilder()
        // The ack is copied unchanged from the native head so the client can pair this result with
        // its request.
        headBuilder.ack = result.head.ack
        onOobInfoCreatedResultIPCBuilder.head = headBuilder.build()
        onOobInfoCreatedResultIPCBuilder.code = result.code
        onOobInfoCreatedResultIPCBuilder.oobInfo = result.oobInfo

        try {
            getCallback()?.onOobInfoCreatedResult(onOobInfoCreatedResultIPCBuilder.build().toByteArray())
        } catch (t: Throwable) {
            Logger2.exception(TAG, t.message, t)
        }
    }

    /**
     * Order matters: the native registration and the persistent-service binding are released
     * first, then the death link is removed while callback is still set, and the manager entry is
     * dropped last.
     */
    fun destroy() {
        Logger2.debug(TAG, "Id[$clientId]: destroy")
        PersistentServiceManager.InstanceHolder.INSTANCE.onServerUnbind(clientId)
        nativeWrapper.unregisterIDMServer()

        getCallback()?.asBinder()?.unlinkToDeath(deathRecipient, 0)
        // From here on, every forward in this object logs a null-callback error and does nothing.
        callback = null

        IdmServerProcManager.instance.serverProcs.remove(clientId)
    }

    /**
     * Returns the field read once into a local, and logs when it is null so callers can use ?.
     * without their own logging.
     */
    fun getCallback(): IIDMServiceProcCallback? {
        val cb = callback
        if (callback == null) {
            Logger2.error(TAG, "callback == null, callback failed")
        }
        return cb
    }

    /**
     * Passes the result, which may be null, straight to the native wrapper; the pre-2002000
     * subscribe path uses it to answer success on the client's behalf.
     */
    fun subscribeEventResult(subsEventResult: IDMEventResult?) {
        Logger2.debug(TAG, "subscribeEventResult")
        nativeWrapper.subscribeEventResult(subsEventResult)
    }

    override fun onAccountChanged(onAccountChangeResultProto: IDMServiceProto.OnAccountChangeResult) {
        Logger2.info(TAG, "Id[$clientId]: onAccountChanged: onAccountChangeResultProto[$onAccountChangeResultProto]")

        // Only subChangeTypeValue is carried over into the service-changed message; the other
        // fields of the account result are not sent.
        val onServiceChangedCallback =
            ServiceOnServiceChanged.newBuilder().setSubChangeTypeValue(onAccountChangeResultProto.subChangeTypeValue).build()
        try {
            callback?.onServiceChanged(onServiceChangedCallback.toByteArray()) ?: Logger2.error(
                TAG,
                "Id[$clientId]: onServiceChanged: IIDMServiceProcCallback is null, callback failed",
            )
        } catch (e: RemoteException) {
            Logger2.exception(TAG, e.message, e)
        }
    }

    override fun onSetEventCallback(setEventCallbackProto: IDMEvent) {
        Logger2.info(TAG, "Id[$clientId]: onSetEventCallback:setEventCallbackProto[$setEventCallbackProto]")
        // This is the inverse of the subscribe split: sdkVersion 2001000 has its event callback
        // forwarded, while 2002000 and above return here without any IPC.
        if (sdkVersion >= 2002000) {
            Logger2.notice(
                TAG,
                "Id[$clientId]: onSetEventCallback: sdk version is higher enough to ignore the setEventCallback call",
            )
            return
        }
        val onSetEventCallbackCallback =
            OnSetEventCallback.newBuilder().setIdmEvent(setEventCallbackProto)
                .build()
        try {
            callback?.onSetEventCallback(onSetEventCallbackCallback.toByteArray()) ?: Logger2.error(
                TAG,
                "Id[$clientId]: onSetEventCallback: IIDMServiceProcCallback is null, callback failed",
            )
        } catch (e: RemoteException) {
            Logger2.exception(TAG, e.message, e)
        }
    }

    companion object {
        const val TAG = "IDMServerProc"
    }
}
