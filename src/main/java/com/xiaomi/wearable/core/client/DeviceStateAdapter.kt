package com.xiaomi.wearable.core.client

import bluetooth.BluetoothUtils
import com.xiaomi.wearable.connection.IDeviceStateListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the core's device states and hands them to the client's listeners on the main thread.
 * When the core's service goes away, a device it had connected is reported disconnected.
 */
class DeviceStateAdapter(private val listeners: CopyOnWriteArrayList<IDeviceStateListener>) :
    com.xiaomi.wearable.core.IDeviceStateListener.Stub() {
    @Volatile
    var connected = false

    @Volatile
    var did: String? = null

    override fun onConnectStart(did: String?) {
        BluetoothUtils.handler.post { listeners.forEach { it.onConnectStart(did) } }
    }

    override fun onConnectSuccess(did: String?) {
        this.did = did
        connected = true
        BluetoothUtils.handler.post { listeners.forEach { it.onConnectSuccess(did) } }
    }

    override fun onConnectFailure(did: String?, errorCode: Int, step: Int) {
        BluetoothUtils.handler.post { listeners.forEach { it.onConnectFailure(did, errorCode, step) } }
    }

    override fun onDisconnect(did: String?) {
        if (did == this.did) {
            connected = false
        }
        BluetoothUtils.handler.post { listeners.forEach { it.onDisconnect(did) } }
    }

    override fun onDeviceFound(did: String?) {
        BluetoothUtils.handler.post { listeners.forEach { it.onDeviceFound(did) } }
    }

    override fun onDeviceLost(did: String?) {
        BluetoothUtils.handler.post(DispatchRunnable(this, did ?: return, 0))
    }

    fun onServiceDisconnected() {
        if (connected) {
            onDisconnect(did)
        }
    }

    companion object {
        @JvmStatic
        fun handleDeviceEvent(adapter: DeviceStateAdapter, did: String) {
            adapter.listeners.forEach { it.onDeviceLost(did) }
        }
    }
}
