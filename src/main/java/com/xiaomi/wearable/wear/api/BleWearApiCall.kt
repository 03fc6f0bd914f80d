/*
 * Wraps a Bluetooth LE link to one wearable. The constructor builds a BleConnection whose retry
 * policy depends on local-bind mode. The BleGatt manager is created lazily through bleManager2. A
 * connection goes through internalConnect, then optionally ensureBonded, then enableNotifications,
 * which starts the task queue picked by newTaskQueue from the firmware version name. After
 * onConnected the object listens for channel status from BleChannelManager. A status of 0 while
 * connected runs onDisconnected, which resets the persisted auth values and unregisters the
 * object.
 */
package com.xiaomi.wearable.wear.api

import android.os.Build
import android.os.RemoteException
import android.preference.PreferenceManager
import androidx.annotation.CallSuper
import app.ble.miui.BleGatt
import app.ble.miui.BleGattManager
import app.ble.miui.DeviceSession
import app.ble.miui.GattManager
import bluetooth.BluetoothUtils
import bluetooth.ChannelInfo
import app.ble2.BleChannelManager
import app.ble2.StatusListener
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.IConnectionCallback
import com.xiaomi.wearable.core.logger
import app.spp.BleConnection
import connection.DefaultRetryStrategy
import connection.LocalBindRetryStrategy
import gatt.GattFactory
import ui.listener.ValueListener
import app.wear.task.BleSarTaskQueue
import app.wear.task.BleTaskQueue
import app.wear.task.TaskStarter
import app.wear.task.WearTaskController
import java.util.Locale
import java.util.UUID

class BleWearApiCall(@JvmField val deviceInfo: DeviceInfo) : EncryptedWearApiCall<BleConnection>(deviceInfo), StatusListener {

    @JvmField
    var bleManager: BleGatt? = null

    @JvmField
    val largeMtuSupported: Boolean = run {
        val model = deviceInfo.model
        if (model == null || Build.DEVICE == null) {
            true
        } else {
            val isBadDevice = (model == "mijia.watch.band01" || model == "mijia.watch.v1") && Build.DEVICE.lowercase(Locale.getDefault()) == "hennessy"
            !isBadDevice
        }
    }

    @JvmField
    var authenticated: Boolean = false

    init {
        mConnection = BleConnection(deviceInfo, this)
        mConnection.retryPolicy = if (deviceInfo.isLocalBindMode()) LocalBindRetryStrategy() else DefaultRetryStrategy()
        logger.i("WearApiCall", "isSupportLargeMtu=$largeMtuSupported, deviceInfo $deviceInfo")
    }

    override fun connect() {
        mConnection.connect2(1, true, true)
    }

    override fun disconnect() {
        mConnection.disconnect(false)
    }

    override fun onUnauthConnected(callback: IConnectionCallback) {
        // Bonding is skipped only when the device does not request a bond and the version is
        // nonzero. A version of 0 always forces ensureBonded first.
        if (!deviceInfo.requestBond && getVersion() != 0) {
            connectAndEnableNotifications(callback)
        } else {
            ensureBonded(object : BondListener {
                override fun onBondSuccess() {
                    connectAndEnableNotifications(callback)
                }

                override fun onBondFailure(i: Int) {
                    // The callback may cross a process boundary. A RemoteException here is
                    // dropped, so nothing reports the failure.
                    try {
                        callback.onConnectFailed(i, "bond failure")
                    } catch (ignored: RemoteException) {
                    }
                }
            })
        }
    }

    fun connectAndEnableNotifications(callback: IConnectionCallback) {
        // As used here, onValue is the success path and reports the link version, while onIndex is
        // the failure path and carries a status code.
        enableNotifications(object : ValueListener<Void> {
            override fun onValue(o: Void?) {
                try {
                    callback.onConnected(this@BleWearApiCall.getVersion())
                } catch (ignored: RemoteException) {
                }
            }

            override fun onIndex(status: Int) {
                try {
                    callback.onConnectFailed(status, "enable notification fail")
                } catch (e: RemoteException) {
                    logger.e("WearApiCall", "enableNotifications onFailed: ", e)
                }
            }
        })
    }

    @CallSuper
    override fun destroy() {
        super.destroy()
        // The counter's version pair is reset so the next session does not reuse values from the
        // destroyed one.
        counter.majorVersion = 0
        counter.minorVersion = 0
    }

    fun enableNotifications(response: ValueListener<Void>) {
        logger.i("WearApiCall", "enableNotifications() called with: response = [$response], queue = [$mQueue]")
        (mQueue as TaskStarter).start(response)
    }

    /**
     * Synchronized so that concurrent first calls create one manager. The logged Exception only
     * records a stack trace of the caller that triggered creation.
     */
    @get:Synchronized
    val bleManager2: BleGatt?
        get() {
            if (bleManager == null) {
                logger.e("WearApiCall", "getBleManager() called", Exception())
                bleManager = GattFactory.create(deviceInfo, largeMtuSupported, deviceInfo.proxyConnectionFirst)
            }
            return bleManager
        }

    fun ensureBonded(listener: BondListener) {
        val bleManager = bleManager2!!
        // When the device is already bonded, the listener is called synchronously and no bond
        // request is sent.
        if (bleManager.isBonded) {
            listener.onBondSuccess()
        } else {
            bleManager.createBond(BondCallbackAdapter(listener))
        }
    }

    /**
     * Gives the last GATT state-change time, or 0 when there is no GattManager or no gatt.
     * WearAuthV2 compares this value with the stored last_connect_time before saving session keys.
     */
    override fun getCounterBase(): Long {
        val bleManager = bleManager2
        return if (bleManager != null && bleManager2 is GattManager) {
            val miuiGatt = (bleManager2 as GattManager).gatt
            if (miuiGatt != null) miuiGatt.lastStateChangeTime else 0L
        } else 0L
    }

    override fun newTaskQueue(): WearTaskController {
        // Reads the bleManager field directly, so the manager must already exist. For example, a
        // version name of "0.9" gives a BleTaskQueue, while "1.2" gives a BleSarTaskQueue.
        val version = bleManager!!.versionName
        logger.i("WearApiCall", "newTaskQueue: version = $version")
        return if (version.startsWith("0")) {
            (BleTaskQueue(this)).also { it.privateUuid = deviceInfo.privateUUID }
        } else {
            BleSarTaskQueue(this)
        }
    }

    override fun internalConnect(enableNoti: Boolean, callback: ConnectCallback) {
        logger.i("WearApiCall", "internalConnect() called with: callback = [$callback]")
        // An already connected BleGattManager succeeds at once without reconnecting. Other manager
        // types always go through connect.
        if (bleManager2 is BleGattManager && isConnected()) {
            callback.onConnectSuccess()
        } else {
            bleManager2!!.connect(getAddress(), object : ValueListener<Any> {
                override fun onValue(o: Any?) {
                    val deviceName = o as String?
                    logger.e("WearApiCall", "onResponse() called with: deviceName = [$deviceName]", Exception())
                    // onConnected runs only on the first transition, which keeps the
                    // BleChannelManager listener from being added twice.
                    if (!isConnected()) {
                        onConnected()
                    }
                    callback.onConnectSuccess()
                }

                override fun onIndex(status: Int) {
                    logger.i("WearApiCall", "onFailed() called with: status = [$status]")
                    // On status -10 the manager is destroyed and rebuilt with false where
                    // bleManager2 passes proxyConnectionFirst, so the next attempt uses the new
                    // manager.
                    if (status == -10) {
                        bleManager!!.destroy()
                        bleManager = GattFactory.create(deviceInfo, largeMtuSupported, false)
                    }
                    callback.onConnectFailure(status, "connect failure")
                }
            })
        }
    }

    override fun getVersion(): Int {
        return bleManager2!!.version
    }

    override fun getChannelInfo(): ChannelInfo? {
        // Returns null when there is no holder callback or it has no characteristic UUID. A
        // malformed UUID string makes UUID.fromString throw.
        val packet = WearApiHolder.callback
        if (packet != null) {
            val characteristic = packet.characteristicUuid
            if (characteristic != null) {
                return ChannelInfo(UUID.fromString(characteristic))
            }
        }
        return null
    }

    @CallSuper
    override fun onConnected() {
        super.onConnected()
        BleChannelManager.instance.addListener(getAddress(), this)
    }

    @CallSuper
    override fun onDisconnected() {
        super.onDisconnected()
        // Persisted auth state and both counters are reset on every disconnect, so a later session
        // cannot pick them up.
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit().putString("auth_key", "").apply()
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit().putLong("appCount", 0L).apply()
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit().putLong("deviceCount", 0L).apply()
        val manager = BleChannelManager.instance
        val address = getAddress()
        @Suppress("UNCHECKED_CAST")
        val list = manager.messageListeners[address] as MutableList<Any?>?
        list?.remove(this)
    }

    override fun onStatus(i: Int, s: String) {
        // The isConnected guard makes repeated status-0 reports run onDisconnected only once per
        // connection.
        if (i == 0 && isConnected()) {
            onDisconnected()
        }
    }

    override fun onUnauthConnectFailure(status: Int, msg: String, callback: IConnectionCallback) {
        logger.i("WearApiCall", "onUnauthConnectFailure() called with: callback = [$callback]")
        try {
            callback.onConnectFailed(status, msg)
        } catch (ignore: RemoteException) {
        }
    }

    override fun removeBond() {
    }

    override fun setCurrent(current: Boolean) {
        super.setCurrent(current)
        if (current) {
            // Evaluated only for its side effect: becoming current creates the GATT manager
            // eagerly.
            bleManager2
        }
    }

    override fun connectionType(): Int {
        // Returns 1 for a DeviceSession and 2 for every other manager, including null.
        return if (bleManager2 is DeviceSession) 1 else 2
    }
}
