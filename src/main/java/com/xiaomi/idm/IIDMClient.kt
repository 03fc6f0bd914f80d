/*
 * Declares the callbacks a connected client receives, each tied to a clientId and an optional
 * identity. They cover discovery, services found or lost, service connection status, invitations,
 * RPC channel connect, disconnect and update, events and event subscriptions, responses, data
 * blocks with their send results, and account changes. Implementers must supply every method.
 */
package com.xiaomi.idm

import com.xiaomi.idm.api.proto.IDMServiceProto

interface IIDMClient {
    val clientId: String

    /**
     * Unlike clientId, identity may be null.
     */
    val identity: String?

    fun onAccountChanged(onAccountChangeResultProto: IDMServiceProto.OnAccountChangeResult)

    fun onBlockReceived(block: IDMServiceProto.IDMBlock)

    fun onBlockSendResult(serviceId: String, sn: Int, code: Int)

    fun onDiscoveryResult(status: Int)

    fun onEvent(eventProto: IDMServiceProto.IDMEvent)

    fun onInvitationAccepted(serviceProto: IDMServiceProto.IDMService)

    fun onInviteConnection(code: Int, inviteString: String)

    fun onResponse(responseProto: IDMServiceProto.IDMResponse)

    fun onRpcChannelConnected(serviceId: String, connectLevel: Int, rpcChannelType: Int)

    fun onRpcChannelDisconnected(serviceId: String, connectLevel: Int, rpcChannelType: Int)

    fun onRpcChannelUpdated(serviceId: String, rpcChannelType: Int)

    fun onServiceConnectStatus(connectServiceResponseProto: IDMServiceProto.IDMConnectServiceResponse)

    fun onServiceFound(serviceProto: IDMServiceProto.IDMService)

    fun onServiceLost(serviceId: String)

    fun onSubscribeEventResult(eventResultProto: IDMServiceProto.IDMEventResult)
}
