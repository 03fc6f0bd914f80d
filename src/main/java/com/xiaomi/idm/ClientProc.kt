/*
 * Forwards native IDM events to one remote client. Most overrides copy their arguments into an
 * IPCParam protobuf message, serialize it to bytes and pass it to the IIDMClientCallback binder.
 * runCatchingExt logs any exception thrown during that hand-off, so it never reaches the native
 * caller. destroy clears the services map under lock, unregisters the native wrapper, unlinks the
 * death recipient, nulls the callback and then calls the onDestroyed hook. After that, every event
 * is dropped. onSubscribeEventResult is gated by sdkVersion, and onRpcChannelUpdated always
 * answers with a fixed send-block configuration.
 */
package com.xiaomi.idm

import protocol.block.BlockFragmentCodec
import com.xiaomi.idm.api.IDMService
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.compat.proto.IPCParam
import com.xiaomi.miconnect.report.reporter.impl.IdmRmiDurationReporter
import com.xiaomi.miconnect.report.reporter.impl.IdmSendBlockReporter
import com.xiaomi.mi_connect_service.IIDMClientCallback
import app.compat.CompatUtil
import app.ble3.Logger2 as Logger

/**
 * IDMClient proxy
 */
class ClientProc(
    override val clientId: String,
    private var callback: IIDMClientCallback?,
    val sdkVersion: Int,
    onDestroyed: ClientProcRemover
) : IIDMClient {
    /**
     * The ClientProcRemover is kept only as a (String) -> Unit function. destroy calls it last
     * with clientId, and with ClientProcRemover that removes this instance from
     * ClientProcManager.clientProcs.
     */
    private val onDestroyed: (clientId: String) -> Unit = onDestroyed
    /**
     * The wrapper is built with this instance and sdkVersion at construction, and destroy releases
     * it through unregisterIDMClient.
     */
    val nativeWrapper = IDMNativeWrapper.NativeClientWrapper(sdkVersion, this)
    /**
     * In the code here this map is only ever cleared, in destroy, and that happens while holding
     * lock.
     */
    private val services: HashMap<String, IDMService?> = HashMap<String, IDMService?>()
    private val lock = Any()
    /**
     * This is kept as a field so that destroy can unlink the same recipient object from the
     * callback binder.
     */
    val deathRecipient = ClientDeathRecipient(this)

    // not use
    override val identity: String? = null

    /**
     * The order matters. The unlink must run while callback is still set, because getCallback is
     * the route to the binder. A second call finds callback null, logs a warning, skips the unlink
     * and invokes onDestroyed again, and the map removal then has nothing to remove.
     */
    fun destroy() {
        Logger.debug("IDMClientProc", "Id[$clientId]: destroy")
        synchronized(lock) {
            services.clear()
        }
        nativeWrapper.unregisterIDMClient()
        (getCallback()?.asBinder())?.unlinkToDeath(deathRecipient, 0)
        callback = null
        onDestroyed(clientId)
    }

    override fun onAccountChanged(proto: IDMServiceProto.OnAccountChangeResult) {
        Logger.info("IDMClientProc", "Id[$clientId]: onAccountChanged: onAccountChangeResultProto[$proto]")
        val builder = IPCParam.ClientOnAccountChanged.newBuilder()
        builder.subChangeType = proto.subChangeType
        // newIdHash arrives as a ByteString and is decoded as UTF-8 to fill the string field.
        builder.newIdHash = proto.newIdHash.toStringUtf8()
        runCatchingExt("IDMClientProc") {
            getCallback()?.onAccountChanged(builder.build().toByteArray())
        }
    }

    /**
     * This reads callback directly, so a null callback drops the block without the warning that
     * getCallback logs. BlockFragmentCodec.decode runs before the runCatchingExt guard, so
     * anything it throws reaches the caller.
     */
    override fun onBlockReceived(block: IDMServiceProto.IDMBlock) {
        Logger.debug("IDMClientProc", "onBlockReceived")
        val builder = IPCParam.OnBlockReceived.newBuilder()
        builder.clientId = block.clientId
        builder.serviceId = block.serviceId
        builder.blockFragment = BlockFragmentCodec.decode(block.data.toByteArray())
        runCatchingExt("IDMClientProc") {
            callback?.let {
                // the first 16 bytes are the fragment head
                val bytesNoHead = block.data.toByteArray().copyOfRange(16, block.data.toByteArray().size)
                it.onBlockReceived(builder.build().toByteArray(), bytesNoHead)
            }
        }
    }

    /**
     * sn travels as its decimal string in the head's ack field. finishSend runs even when callback
     * is null, but it is skipped when onBlockSendResult throws, because both calls share one
     * guard.
     */
    override fun onBlockSendResult(serviceId: String, sn: Int, code: Int) {
        Logger.debug("IDMClientProc", "Id[$clientId]: onBlockSendResult: serviceId=$serviceId sn=$sn code=$code")
        val builder = IPCParam.OnBlockSendResult.newBuilder()
        val head = IPCParam.TransHead.newBuilder()
        head.setAck(sn.toString())
        builder.setHead(head.build())
        builder.code = code
        runCatchingExt("IDMClientProc") {
            callback?.onBlockSendResult(builder.build().toByteArray())
            IdmSendBlockReporter.instance.finishSend(sn, code, clientId, serviceId)
        }
    }

    override fun onDiscoveryResult(status: Int) {
        Logger.info("IDMClientProc", "Id[$clientId]: onDiscoveryResult: status:[$status]")
        val builder = IPCParam.OnDiscoveryResult.newBuilder()
        builder.status = status
        runCatchingExt("IDMClientProc") {
            getCallback()?.onDiscoveryResult(builder.build().toByteArray())
        }
    }

    override fun onEvent(eventProto: IDMServiceProto.IDMEvent) {
        Logger.info("IDMClientProc", "Id[$clientId]: onEvent: eventProto[$eventProto]")
        val builder = IPCParam.OnEvent.newBuilder()
        builder.idmEvent = eventProto
        runCatchingExt("IDMClientProc") {
            getCallback()?.onEvent(builder.build().toByteArray())
        }
    }

    override fun onInvitationAccepted(serviceProto: IDMServiceProto.IDMService) {
        Logger.info("IDMClientProc", "Id[$clientId]: onInvitationAccepted: serviceProto[$serviceProto]")
        val builder = IPCParam.OnInvitationAccepted.newBuilder()
        builder.idmService = serviceProto
        runCatchingExt("IDMClientProc") {
            getCallback()?.onInvitationAccepted(builder.build().toByteArray())
        }
    }

    override fun onInviteConnection(code: Int, inviteString: String) {
        Logger.info("IDMClientProc", "Id[$clientId]: onInviteConnection: " + "code[$code]" + "inviteString[$inviteString]")
        val builder = IPCParam.OnInviteConnection.newBuilder()
        builder.code = code
        builder.inviteStr = inviteString
        runCatchingExt("IDMClientProc") {
            getCallback()?.onInviteConnection(builder.build().toByteArray())
        }
    }

    override fun onResponse(responseProto: IDMServiceProto.IDMResponse) {
        val clientId = clientId
        Logger.info("IDMClientProc", "Id[$clientId]: onResponse: responseProto[$responseProto]")
        val builder = IPCParam.OnResponse.newBuilder()
        builder.idmResponse = responseProto
        runCatchingExt("IDMClientProc") {
            getCallback()?.onResponse(builder.build().toByteArray())
            // finishRmi is skipped if onResponse throws, because both calls are inside the same
            // runCatchingExt block.
            IdmRmiDurationReporter.instance.finishRmi(clientId, responseProto.serviceId, responseProto.requestId)
        }
    }

    override fun onRpcChannelConnected(serviceId: String, connectLevel: Int, rpcChannelType: Int) {
        Logger.info("IDMClientProc",
            "onRpcChannelConnected: serviceId=$serviceId, " + "clientId=$clientId, " + "connectLevel=$connectLevel " + "rpcChannelType=$rpcChannelType"
        )
        val builder = IPCParam.RpcChannelStatus.newBuilder()
        builder.serviceId = serviceId
        builder.connectLevel = connectLevel
        builder.rpcChannelType = rpcChannelType
        runCatchingExt("IDMClientProc") {
            getCallback()?.onRpcChannelConnected(builder.build().toByteArray())
        }
    }

    override fun onRpcChannelDisconnected(serviceId: String, connectLevel: Int, rpcChannelType: Int) {
        Logger.info("IDMClientProc",
            "onRpcChannelDisconnected: serviceId=$serviceId, " + "clientId=$clientId, " + "connectLevel=$connectLevel " + "rpcChannelType=$rpcChannelType"
        )
        val builder = IPCParam.RpcChannelStatus.newBuilder()
        builder.serviceId = serviceId
        builder.connectLevel = connectLevel
        builder.rpcChannelType = rpcChannelType
        runCatchingExt("IDMClientProc") {
            getCallback()?.onRpcChannelDisconnected(builder.build().toByteArray())
        }
    }

    /**
     * The channel type only affects logging. The same SEND_BLOCK configuration is sent for every
     * type: 20 parallel tasks, 8000 per packet and a timeout of 10000.
     */
    override fun onRpcChannelUpdated(serviceId: String, rpcChannelType: Int) {
        Logger.info("IDMClientProc", "onRpcChannelUpdated: serviceId=$serviceId, clientId=$clientId, rpcChannelType=$rpcChannelType")
        when (rpcChannelType) {
            // TPC channel
            1 -> {
                Logger.notice("IDMClientProc", "[TPC] $rpcChannelType")
            }
            else -> {
                Logger.verbose("IDMClientProc", "rpcChannelType=$rpcChannelType not recognized")
            }
        }

        val builder = IPCParam.Configuration.newBuilder()
        builder.type = IPCParam.Configuration.Type.SEND_BLOCK
        val sendBlockConfiguration = IPCParam.SendBlockConfiguration.newBuilder()
        sendBlockConfiguration.serviceId = serviceId
        sendBlockConfiguration.maxParallelTask = 20
        sendBlockConfiguration.sizePerPacket = 8000
        sendBlockConfiguration.timeout = 10000
        // The nested message travels as opaque bytes, so the receiver has to choose the parser
        // from the type field.
        builder.protoBytes = sendBlockConfiguration.build().toByteString()
        runCatchingExt("IDMClientProc") {
            getCallback()?.onConfigurationReceived(builder.build().toByteArray())
        }
    }

    override fun onServiceConnectStatus(proto: IDMServiceProto.IDMConnectServiceResponse) {
        Logger.info("IDMClientProc", "Id[$clientId]: onServiceConnectStatus: proto[$proto]")
        val builder = IPCParam.OnServiceConnectStatus.newBuilder()
        builder.status = proto.status
        builder.serviceId = proto.serviceId
        builder.connParam = proto.connParam
        builder.endpoint = proto.endpoint
        runCatchingExt("IDMClientProc") {
            // Statuses that CompatUtil.isRpcChannelBlocked accepts are not delivered. This also
            // applies to ClientProcManager.notifyConnectPermissionFailed, which reports through
            // this method.
            val target = if (CompatUtil.isRpcChannelBlocked(builder.status)) null else builder
            target?.let { getCallback()?.onServiceConnectStatus(it.build().toByteArray()) }
        }
    }

    override fun onServiceFound(serviceProto: IDMServiceProto.IDMService) {
        Logger.info("IDMClientProc", "Id[$clientId]: onServiceFound: serviceProto[$serviceProto]")
        val builder = IPCParam.OnServiceFound.newBuilder()
        builder.idmService = serviceProto
        runCatchingExt("IDMClientProc") {
            getCallback()?.onServiceFound(builder.build().toByteArray())
        }
    }

    override fun onServiceLost(serviceId: String) {
        Logger.info("IDMClientProc", "Id[$clientId]: onServiceLost: serviceId[$serviceId]")
        val builder = IPCParam.OnServiceLost.newBuilder()
        builder.serviceId = serviceId
        runCatchingExt("IDMClientProc") {
            getCallback()?.onServiceLost(builder.build().toByteArray())
        }
    }

    override fun onSubscribeEventResult(eventResultProto: IDMServiceProto.IDMEventResult) {
        val clientId = clientId
        val sdkVersion = sdkVersion
        Logger.info("IDMClientProc", "Id[$clientId]: onSubscribeEventResult: eventResultProto[$eventResultProto]")
        // This is a plain integer comparison. An sdkVersion of 2001999 returns here, while 2002000
        // or above is forwarded.
        if (sdkVersion < 2002000) {
            Logger.notice("IDMClientProc",
                "Id[$clientId]: onSubscribeEventResult: abort, sdk version[$sdkVersion] is not qualified for the min version[2002000] of this callback"
            )
            return
        }
        val builder = IPCParam.OnSubscribeEventResult.newBuilder()
        builder.eventResult = eventResultProto
        runCatchingExt("IDMClientProc") {
            getCallback()?.onSubscribeEventResult(builder.build().toByteArray())
        }
    }

    /**
     * runCatching catches every Throwable from the block, including binder failures. It is logged
     * under tag and not rethrown, so the event method returns normally.
     */
    private fun runCatchingExt(tag: String, block: () -> Unit) {
        runCatching { block() }
            .onFailure { e ->
                Logger.error(tag, e.message, e)
            }
    }

    /**
     * Every event method except onBlockReceived and onBlockSendResult goes through this and logs a
     * warning when callback is null. Those two read the field directly and log nothing.
     */
    fun getCallback(): IIDMClientCallback? {
        if (callback == null) {
            Logger.warn("IDMClientProc", "Id[$clientId]: onDiscoveryResult: IIDMClientCallback is null, callback failed")
            return null
        }
        return callback
    }
}
