/*
 * Adapts byte-level native callbacks to the typed IIDMClient interface held in client. Each
 * callback first logs the event with the client's id. Callbacks that carry payload bytes decode
 * them into the matching IDMServiceProto message with parseProto and forward the result only when
 * it is non-null. Callbacks with plain ints and strings pass their arguments straight through,
 * except that a null serviceId stops the callback after it is logged.
 */
package com.xiaomi.idm

import com.xiaomi.idm.api.proto.IDMServiceProto
import app.ble3.Logger2 as Logger
import app.ble3.ProtoUtilKt.parseProto

class IDMClientWrapper(callback: IIDMClient) : IIDMNativeClient {
  @JvmField
  val client: IIDMClient = callback

  override fun getClientId(): String {
    return client.clientId
  }

  override fun getIdentity(): String? {
    return client.identity
  }

  override fun onAccountChanged(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onAccountChanged")
    // When parseProto returns null, the let block is skipped and client.onAccountChanged is never
    // called; the debug line above is then the only trace of the event. The other byte-payload
    // callbacks below follow the same pattern.
    parseProto(bytes, IDMServiceProto.OnAccountChangeResult.parser())?.let {
      client.onAccountChanged(it)
    }
  }

  override fun onBlockReceived(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onBlockReceived")
    parseProto(bytes, IDMServiceProto.IDMBlock.parser())?.let {
      client.onBlockReceived(it)
    }
  }

  override fun onBlockSendResult(serviceId: String, block: Int, errorCode: Int) {
    Logger.d(TAG, "Id[${client.clientId}]: onBlockSendResult")
    client.onBlockSendResult(serviceId, block, errorCode)
  }

  override fun onDiscoveryResult(errorCode: Int) {
    Logger.d(TAG, "Id[${client.clientId}]: onDiscoveryResult")
    client.onDiscoveryResult(errorCode)
  }

  override fun onEvent(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onEvent")
    parseProto(bytes, IDMServiceProto.IDMEvent.parser())?.let {
      client.onEvent(it)
    }
  }

  override fun onInvitationAccepted(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onInvitationAccepted")
    // An accepted invitation is decoded with the same IDMService parser that onServiceFound uses.
    parseProto(bytes, IDMServiceProto.IDMService.parser())?.let {
      client.onInvitationAccepted(it)
    }
  }

  override fun onInviteConnection(state: Int, serviceId: String?) {
    Logger.d(TAG, "Id[${client.clientId}]: onInviteConnection")
    // If serviceId is null, nothing is forwarded, because the typed client method takes a non-null
    // String.
    serviceId?.let {
      client.onInviteConnection(state, serviceId)
    }
  }

  override fun onResponse(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onResponse")
    parseProto(bytes, IDMServiceProto.IDMResponse.parser())?.let {
      client.onResponse(it)
    }
  }

  override fun onRpcChannelConnected(serviceId: String, channel: Int, result: Int) {
    Logger.d(TAG, "Id[${client.clientId}]: onRpcChannelConnected")
    client.onRpcChannelConnected(serviceId, channel, result)
  }

  override fun onRpcChannelDisconnected(serviceId: String, channel: Int, cause: Int) {
    Logger.d(TAG, "Id[${client.clientId}]: onRpcChannelDisconnected")
    client.onRpcChannelDisconnected(serviceId, channel, cause)
  }

  override fun onRpcChannelUpdated(serviceId: String, channel: Int) {
    Logger.d(TAG, "Id[${client.clientId}]: onRpcChannelUpdated")
    client.onRpcChannelUpdated(serviceId, channel)
  }

  override fun onServiceConnectStatus(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onServiceConnectStatus")
    parseProto(bytes, IDMServiceProto.IDMConnectServiceResponse.parser())?.let {
      client.onServiceConnectStatus(it)
    }
  }

  override fun onServiceFound(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onServiceFound")
    parseProto(bytes, IDMServiceProto.IDMService.parser())?.let {
      client.onServiceFound(it)
    }
  }

  override fun onServiceLost(serviceId: String?) {
    Logger.d(TAG, "Id[${client.clientId}]: onServiceLost")
    // A null serviceId is dropped here for the same reason as in onInviteConnection.
    serviceId?.let {
      client.onServiceLost(serviceId)
    }
  }

  override fun onSubscribeEventResult(bytes: ByteArray?) {
    Logger.d(TAG, "Id[${client.clientId}]: onSubscribeEventResult")
    parseProto(bytes, IDMServiceProto.IDMEventResult.parser())?.let {
      client.onSubscribeEventResult(it)
    }
  }

}



/**
 * TAG is private to this file and is the tag for every log line the wrapper writes; the spelling
 * stays as it is because it is the literal text that appears in the log output.
 */
private const val TAG = "IDMClientWraper"
