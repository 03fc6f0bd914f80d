/*
 * Turns raw callbacks from the native IDM server interface into typed calls on a ManagerCallback.
 * Each byte-array callback logs under the wrapped client's id and parses the bytes with
 * parseProto, using the parser of its message type. It forwards the message only when parsing
 * yields non-null, so an event that yields null is dropped without a further log. Callbacks that
 * arrive as strings and ints are logged and passed on unchanged. The wrapper keeps no state beyond
 * the callback it wraps.
 */
package com.xiaomi.idm

import app.ble3.Logger2
import app.ble3.ProtoUtilKt.parseProto
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.jni.proto.JniDataProto

/**
 * The wrapped callback is a public JVM field, so Java callers read mIIDMServer directly rather
 * than through a getter.
 */
class IdmNativeServerWrapper(@JvmField val mIIDMServer: ManagerCallback) : IIDMNativeServer {
    /**
     * Reads the id from the wrapped callback on every call, so it always reports whatever that
     * callback currently holds.
     */
    override fun getClientId(): String {
        return mIIDMServer.clientId
    }

    override fun onNotifyEventResponse(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onNotifyEventResponse")
        val parseFrom = parseProto(data, IDMServiceProto.IDMEventResponse.parser())
        // When parseProto returns null nothing is forwarded, so the wrapped callback never
        // receives a null message.
        if (parseFrom != null) {
            mIIDMServer.onNotifyEventResponse(parseFrom)
        }
    }

    override fun onSetEventCallback(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onSetEventCallback")
        val parseFrom = parseProto(data, IDMServiceProto.IDMEvent.parser())
        if (parseFrom != null) {
            mIIDMServer.onSetEventCallback(parseFrom)
        }

    }

    override fun onSubscribeEventStatus(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onSubscribeEventStatus")
        val parseFrom = parseProto(data, IDMServiceProto.IDMEvent.parser())
        if (parseFrom != null) {
            mIIDMServer.onSubscribeEventStatus(parseFrom)
        }

    }

    override fun onConnectServiceStatus(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onConnectServiceStatus")
        val parseFrom = parseProto(data, IDMServiceProto.IDMConnectServiceRequest.parser())
        if (parseFrom != null) {
            mIIDMServer.onConnectServiceStatus(parseFrom)
        }
    }

    override fun onRequest(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onRequest")
        val parseFrom = parseProto(data, IDMServiceProto.IDMRequest.parser())
        if (parseFrom != null) {
            mIIDMServer.onRequest(parseFrom)
        }
    }

    override fun onRpcChannelConnected(serviceId: String, clientId: String, type: Int, status: Int) {
        // Unlike most callbacks here, this log uses the clientId argument rather than the wrapped
        // callback's id, and onRpcChannelDisconnected does the same.
        Logger2.debug("IDMServerWraper", "Id[${clientId}]: onRpcChannelConnected")
        mIIDMServer.onRpcChannelConnected(serviceId, clientId, type, status)
    }

    override fun onRpcChannelUpdated(serviceId: String, clientId: String, status: Int) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onBlockReceived")
        mIIDMServer.onRpcChannelUpdated(serviceId, clientId, status)
    }

    override fun onBlockReceived(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onBlockReceived")
        val parseFrom = parseProto(data, IDMServiceProto.IDMBlock.parser())
        if (parseFrom != null) {
            mIIDMServer.onBlockReceived(parseFrom)
        }
    }

    override fun onBlockSendResult(serviceId: String, clientId: String, type: Int, status: Int) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onBlockSendResult")
        // The type and status codes are passed through without checks or mapping.
        mIIDMServer.onBlockSendResult(serviceId, clientId, type, status)
    }

    override fun onRpcChannelDisconnected(serviceId: String, clientId: String, type: Int, status: Int) {
        Logger2.debug("IDMServerWraper", "Id[${clientId}]: onRpcChannelDisconnected")
        mIIDMServer.onRpcChannelDisconnected(serviceId, clientId, type, status)
    }

    override fun onAccountChanged(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onServiceChanged")
        val parseFrom = parseProto(data, IDMServiceProto.OnAccountChangeResult.parser())
        if (parseFrom != null) {
            mIIDMServer.onAccountChanged(parseFrom)
        }
    }

    override fun onOobInfoCreatedResult(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onOobInfoCreatedResult")
        // This message type comes from JniDataProto rather than IDMServiceProto, and it is
        // forwarded to onOobInfoCreated, whose name differs from this override's.
        val parseFrom = parseProto(data, JniDataProto.OnOobInfoCreatedResult.parser())
        if (parseFrom != null) {
            mIIDMServer.onOobInfoCreated(parseFrom)
        }
    }

    override fun onAdvertisingResult(data: ByteArray?) {
        Logger2.debug("IDMServerWraper", "Id[${mIIDMServer.clientId}]: onAdvertisingResult")
        val parseFrom = parseProto(data, IDMServiceProto.IDMAdvertisingResult.parser())
        if (parseFrom != null) {
            mIIDMServer.onAdvertisingResult(parseFrom)
        }
    }
}
