/*
 * Keeps per-address listener registries and a BleManagerCallbacks object that turns a device's
 * connection and bonding events into integer codes for those listeners. Bonding events go through
 * notifyConnectListeners to connectListeners. Connection and link-loss events go through
 * notifyMessageListeners to messageListeners. An unsupported device makes each message listener's
 * onClosed run. The one shared instance is created lazily, and creating it installs a Logger2 sink
 * that writes to Android Log.
 */
package app.ble2

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import app.ble3.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import no.nordicsemi.android.ble.BleManagerCallbacks

/**
 * 低功耗蓝牙通道（Channel）管理类，负责状态管理
 *
 */
class BleChannelManager {

    var appContext: Context? = null
    /**
     * BluetoothStateReceiver calls onCode on every entry with the adapter state each time the
     * adapter turns on or off.
     */
    val stateListeners = CopyOnWriteArrayList<CodeListener>()
    var deviceName : String? = null
    /**
     * Both maps are keyed by device address; message lists are copy-on-write, and dispatch
     * iterates copies.
     */
    val connectListeners = ConcurrentHashMap<String, MutableList<CodeListener>>()
    val messageListeners = ConcurrentHashMap<String, MutableList<StatusListener>>()

    /**
     * A listener already in the address's list is skipped, so registering it twice does not cause
     * double delivery.
     */
    fun addListener(mac: String, listener: StatusListener) {
        // getOrPut on a ConcurrentHashMap goes through putIfAbsent, so two first registrations for
        // a new address end up sharing one list.
        val listeners: MutableList<StatusListener> =
            messageListeners.getOrPut(mac) { CopyOnWriteArrayList() }
        // contains and add are separate steps; the lock stops a concurrent call for the same
        // address from adding the same listener between them.
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    val deviceCallback =  object : BleManagerCallbacks() {

        override fun onDeviceReady(device: BluetoothDevice) {
            Log.i(
                "Wearable",
                "onDeviceReady: "+device
            )
        }

        override fun onDeviceDisconnected(device: BluetoothDevice) {
            // onDeviceDisconnected and onLinkLossOccurred both report code 0, so listeners cannot
            // tell them apart by code.
            notifyMessageListeners(
                0,
                device.address
            )
        }

        override fun onDeviceConnecting(device: BluetoothDevice) {
        }

        override fun onDeviceDisconnecting(device: BluetoothDevice) {
        }

        // onBonded, onBondingFailed and onBondingRequired pass codes 12, 10 and 11, which connect
        // listeners receive.
        override fun onBonded(device: BluetoothDevice) {
            notifyConnectListeners(
                12,
                device.address
            )
        }

        override fun onBondingFailed(device: BluetoothDevice) {
            notifyConnectListeners(
                10,
                device.address
            )
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            notifyMessageListeners(
                2,
                device.address
            )
        }

        override fun onBondingRequired(device: BluetoothDevice) {
            notifyConnectListeners(
                11,
                device.address
            )
        }

        override fun onLinkLossOccurred(device: BluetoothDevice) {
            notifyMessageListeners(
                0,
                device.address
            )
        }

        override fun onDeviceNotSupported(device: BluetoothDevice) {
            // This event carries no code, so listeners only get onClosed, which runs over a
            // snapshot of the list.
            val listeners = messageListeners[device.address]
            listeners?.toList()?.forEach {
                it.onClosed()
            }
        }

        override fun onError(device: BluetoothDevice, message: String) {
        }

        // 所有连接监听器都会收到通知，code 不参与分发
        fun notifyConnectListeners(code: Int, mac: String) {
            // If no list exists for this address, the ?. chain dispatches nothing.
            val listeners = connectListeners[mac]
            listeners?.toList()?.forEach {
                it.onCode(code)
            }
        }

        // The address is passed along with the code, so one listener registered for several
        // devices can tell which device changed.
        fun notifyMessageListeners(code: Int, mac: String) {
            val listeners = messageListeners[mac]
            listeners?.toList()?.forEach {
                it.onStatus(code, mac)
            }
        }
    }

    init {
        // Assigning here replaces any sink already set. Debug lines get a [Channel] prefix, and
        // errors and warnings are prefixed with their key.
        Logger2.sink =  object : Logger2.LogSink {
            override fun debug(msg: String) {
                Log.d("Wearable.ble", "[Channel] " + msg)
            }

            override fun error(key: String, message: String) {
                Log.e("Wearable.ble", "[" + key + "] " + message)
            }

            override fun warn(key: String, message: String) {
                Log.w("Wearable.ble", "[" + key + "] " + message)
            }
        }
    }

    companion object {
        /**
         * 使用SYNCHRONIZED模式，保证多线程的环境下只创建一个Singleton
         */
        @JvmStatic
        val instance: BleChannelManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BleChannelManager()
        }
    }
}
