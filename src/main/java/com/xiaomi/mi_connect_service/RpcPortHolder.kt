/*
 * Holds RPC port numbers read from the native RPC manager, a bit mask of events, and a
 * DeviceInfoProto.RpcPort builder filled with those ports. Every value is computed lazily on first
 * access.
 */
package com.xiaomi.mi_connect_service

import com.xiaomi.idm.RpcMgrNative
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto

object RpcPortHolder {
    /**
     * Each port getter calls the native manager only on first read, and later reads return the
     * cached value.
     */
    val coapPort by lazy { RpcMgrNative.InstanceHolder.instance.getRpcPort(3) }

    val mppPort by lazy { RpcMgrNative.InstanceHolder.instance.getRpcPort(2) }

    val tcpPort by lazy { RpcMgrNative.InstanceHolder.instance.getRpcPort(1) }

    // Bit mask over 32-bit words with the bit for event 4 set
    @JvmField
    val eventMask = lazy {
        // Worked case: event 4 gives modEvent 3 and flagIndex 0, so the list grows to one zero
        // word and becomes [8], since 1 shl 3 is 8.
        val list = intArrayOf(4)
        list.sort()
        val firstEvent = list[0]

        val eventMask = ArrayList<Int>()
        val modEvent = firstEvent - 1
        val flagIndex = modEvent / 32

        while (eventMask.size <= flagIndex) {
            eventMask.add(0)
        }

        val newValue = eventMask[flagIndex] or (1 shl modEvent % 32)

        eventMask[flagIndex] = newValue
        eventMask
    }

    @JvmField
    val rpcPortBuilder = lazy {
        DeviceInfoProto.RpcPort.newBuilder()
            .setRpcCoapPort(coapPort)
            .setRpcMppPort(mppPort)
            .setRpcTcpPort(tcpPort)
    }
}
