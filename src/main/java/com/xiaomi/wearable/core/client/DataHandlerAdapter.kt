package com.xiaomi.wearable.core.client

import com.xiaomi.wearable.core.IDataHandlerCore
import java.util.concurrent.CopyOnWriteArrayList

/** Registered once per device with the core; hands the data to its handlers until one takes it. */
class DataHandlerAdapter(val did: String, val type: Int) : IDataHandlerCore.Stub() {
    private val handlers = CopyOnWriteArrayList<IDataHandler>()

    fun contains(handler: IDataHandler) = handlers.contains(handler)

    fun add(handler: IDataHandler) = handlers.add(handler)

    fun remove(handler: IDataHandler) = handlers.remove(handler)

    fun clear() = handlers.clear()

    override fun handleData(did: String, type: Int, data: ByteArray) {
        for (handler in handlers) {
            if (handler.handleData(did, type, data)) {
                return
            }
        }
    }
}
