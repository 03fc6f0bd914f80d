/*
 * Exposes a GATT-style API for one Bluetooth device on top of a remote peripheral connection
 * service reached through Android service binding. bindService starts the bind. When
 * serviceConnection receives the binder, it stores it in service and, unless the host's request
 * asks to unregister, calls connectGatt, which registers eventCallback with the remote side.
 * Connection-state events reach the eventCallback stub and are forwarded to callback, while its
 * lookups search the services cache by UUID strings. Read, write and notification calls turn
 * characteristics and descriptors into UUID strings for the remote service, and they return false
 * or log when it is not bound.
 */
package app.ble.miui

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import app.ble2.BleChannelManager
import app.ble2.LogHolder
import app.bluetooth.ipc.PeripheralConnectionService
import app.holder.AppContextHolder
import com.xiaomi.android.ble.MIUIBleManager
import java.util.UUID

/**
 * The manager is cast to MIUIBleManager in the connection callbacks and in bindService, so it must
 * be one for those paths to work.
 */
class MiuiBluetoothGatt(
    val device: BluetoothDevice?,
    val manager: BleManagerHost
) {

    companion object {
        private const val TAG = "MIUIBluetoothGatt"
    }

    /**
     * Receives state changes from eventCallback. It must be set before the first event, because
     * onPCServiceStatus2 dereferences it with !!.
     */
    @Volatile
    @JvmField
    var callback: BluetoothGattCallback? = null
    @Volatile
    @JvmField
    var connected = false
    /**
     * Cache searched by getService and by the eventCallback lookups. discoverServices empties it,
     * and nothing in this class adds entries.
     */
    @JvmField
    val services: ArrayList<BluetoothGattService> = ArrayList()

    /**
     * Binder interface set in onServiceConnected and reset to null in onServiceDisconnected. It is
     * volatile so that calls on other threads see the latest binding.
     */
    @Volatile
    var service: PeripheralConnectionService? = null

    /**
     * Holds the time value carried by the most recent STATE_CONNECTED event, not a local clock
     * reading.
     */
    var lastStateChangeTime = 0L
    /**
     * Number of binding deaths counted by onBindingDied in the current window.
     */
    var retryCount = 0
    /**
     * Wall-clock start of that window in milliseconds, set when the first death is counted.
     */
    var firstRetryTime = 0L

    /**
     * When true, connectGatt makes one extra registration attempt after a failed one. Each
     * successful new registration clears it.
     */
    @Volatile
    var retrying = false

    /**
     * Only logs the device address. The binding and the callback registration stay in place.
     */
    fun close() {
        LogHolder.logger.i(TAG, "close: " + (device?.address ?: ""))
    }

    /**
     * Registers eventCallback for device under an action string built from the channel manager's
     * device name, and returns whether the remote call answered true. A null service throws at
     * service!!, and the generic catch turns that into false.
     */
    fun connectGatt(): Boolean {
        try {
            val isRegistered = service!!.isConnected(device)
            LogHolder.logger.i(TAG, "connectGatt: isRegisted = $isRegistered")
            // When the device is already registered, the callback is unregistered and registered
            // again, and the result of that registration is returned.
            return if (isRegistered) {
                service!!.unregisterCallback(device, eventCallback)
                service!!.registerCallback(
                    device,
                    "${BleChannelManager.instance.deviceName}.KeepAliveService.START",
                    eventCallback
                ) == true
            } else {
                val result = service!!.registerCallback(
                    device,
                    "${BleChannelManager.instance.deviceName}.KeepAliveService.START",
                    eventCallback
                ) == true
                LogHolder.logger.i(TAG, "connectGatt: register result = $result")
                // Success clears retrying. Otherwise a second attempt is made at once, but only if
                // retrying was already set, and false is returned when that attempt also fails.
                return when {
                    result -> {
                        retrying = false
                        true
                    }
                    retrying -> {
                        val retryResult = service!!.registerCallback(
                            device,
                            "${BleChannelManager.instance.deviceName}.KeepAliveService.START",
                            eventCallback
                        ) == true
                        if (retryResult) {
                            retrying = false
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            LogHolder.logger.i(TAG, "connectGatt: exception $e")
            e.printStackTrace()
        }
        // Reached only after a caught exception, so any remote failure or missing binding reports
        // false.
        return false
    }

    /**
     * Asks the remote service to drop the device, then logs whether it still reports the device as
     * registered. Any failure, including an unbound service, is logged and swallowed.
     */
    fun disconnect() {
        LogHolder.logger.i(TAG, "disconnect: ${device?.address ?: ""}")
        try {
            service!!.removeDevice(device)
            LogHolder.logger.i(TAG, "disconnect: isregister = ${service!!.isConnected(device)}")
        } catch (e: Exception) {
            e.printStackTrace()
            LogHolder.logger.i(TAG, "disconnect: exception ${e.message}")
        }
    }

    /**
     * Empties the local cache first, so getService returns null for every UUID afterwards, then
     * asks the remote service to reset the device. With no binding or no device it only logs.
     */
    @Throws(RemoteException::class)
    fun discoverServices() {
        services.clear()
        if (service != null && device != null) {
            service?.resetDevice(device)
        } else {
            LogHolder.logger.i(TAG, "discoverServices: null service")
        }
    }

    /**
     * Linear scan that returns the first cached service with an equal UUID, or null.
     */
    fun getService(uuid: UUID): BluetoothGattService? {
        for (service in services) {
            if (service.uuid == uuid) {
                return service
            }
        }
        return null
    }

    /**
     * Requests a read through setDeviceProperty with the service and characteristic UUID strings.
     * The result is true only when the remote call returns true; a null characteristic, a
     * characteristic without a service, or a missing binding or device all give false.
     */
    @Throws(RemoteException::class)
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic?): Boolean {
        if (characteristic != null && characteristic.service != null) {
            return if (service != null && device != null) {
                service?.setDeviceProperty(
                    device,
                    characteristic.service.uuid.toString(),
                    characteristic.uuid.toString()
                ) == true
            } else {
                LogHolder.logger.i(TAG, "readCharacteristic: null service")
                false
            }
        }
        return false
    }

    /**
     * Passes the enabled flag through setDeviceEnabled and discards its result. When bound,
     * characteristic must be non-null and have a parent service, or the !! and the service access
     * throw.
     */
    @Throws(RemoteException::class)
    fun setCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic?,
        enabled: Boolean
    ) {
        if (service != null && device != null) {
            service?.setDeviceEnabled(
                device,
                characteristic!!.service.uuid.toString(),
                characteristic.uuid.toString(),
                enabled
            )
        } else {
            LogHolder.logger.i(TAG, "setCharacteristicNotification: null service")
        }
    }

    /**
     * Sends the characteristic's current value through sendData, keyed by the service and
     * characteristic UUID strings. It returns false in the same cases as readCharacteristic.
     */
    @Throws(RemoteException::class)
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic?): Boolean {
        return if (characteristic != null && characteristic.service != null) {
            if (service != null && device != null) {
                service?.sendData(
                    device,
                    characteristic.service.uuid.toString(),
                    characteristic.uuid.toString(),
                    characteristic.value
                ) == true
            } else {
                LogHolder.logger.i(TAG, "writeCharacteristic: null service")
                false
            }
        } else {
            false
        }
    }

    /**
     * Sends the descriptor's value through sendCommand with all three UUID strings. The local val
     * named service shadows the field, which is why the binder is reached as this.service.
     */
    @Throws(RemoteException::class)
    fun writeDescriptor(descriptor: BluetoothGattDescriptor?): Boolean {
        if (descriptor == null) {
            return false
        }
        val characteristic = descriptor.characteristic
        val service = characteristic.service
        return if (this.service != null && device != null) {
            this.service?.sendCommand(
                device,
                service.uuid.toString(),
                characteristic.uuid.toString(),
                descriptor.uuid.toString(),
                descriptor.value
            ) == true
        } else {
            LogHolder.logger.i(TAG, "writeDescriptor: null service")
            false
        }
    }

    /**
     * Binder stub handed to the remote service on registration. The init attaches it under the
     * interface descriptor, so a same-process queryLocalInterface returns this object rather than
     * a proxy.
     */
    val eventCallback: EventCallbackStub = object : EventCallbackStub(this) {
        init {
            this.attachInterface(this, "com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback")
        }

        // Lookups arrive as strings, so each UUID is compared in its string form. It returns the
        // first descriptor found under a matching service and characteristic, or null.
        override fun findDescriptor(
            serviceUuid: String,
            charUuid: String,
            descUuid: String
        ): BluetoothGattDescriptor? {
            for (service in services) {
                if (service.uuid.toString() == serviceUuid) {
                    for (characteristic in service.characteristics) {
                        if (characteristic.uuid.toString() == charUuid) {
                            for (descriptor in characteristic.descriptors) {
                                if (descriptor.uuid.toString() == descUuid) {
                                    return descriptor
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        // Same string matching one level down. A characteristic whose UUID matches is returned
        // only if it sits under a matching service.
        override fun findCharacteristic(serviceUuid: String, charUuid: String): BluetoothGattCharacteristic? {
            for (service in services) {
                if (service.uuid.toString() == serviceUuid) {
                    service.characteristics.forEach {
                        if (it.uuid.toString() == charUuid) {
                            return it
                        }
                    }
                }
            }
            return null
        }

        // Forwards every state event to callback with a null gatt argument, passing status and
        // newState unchanged.
        override fun onPCServiceStatus2(
            device: BluetoothDevice?,
            status: Int,
            newState: Int,
            time: Long
        ) {
            LogHolder.logger.i(
                TAG,
                "onPCServiceStatus() called with: device = [${device?.address.orEmpty()}], status = [$status], newState = [$newState], time = [$time]"
            )
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                lastStateChangeTime = time
            }
            callback!!.onConnectionStateChange(null, status, newState)
        }
    }

    /**
     * Marker type with no members. This class casts it to MIUIBleManager before use.
     */
    interface BleManagerHost

    @JvmField
    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // queryLocalInterface yields the service object itself when it lives in this process;
            // otherwise the raw binder is wrapped in a proxy. A null binder leaves service null,
            // which leads to onConnectFailed.
            service = binder?.let { raw ->
                val iInterface =
                    raw.queryLocalInterface("com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService")
                if (iInterface is PeripheralConnectionService) {
                    iInterface
                } else {
                    PeripheralConnectionService.PeripheralConnectionStub.PeripheralConnectionProxy().apply {
                        remote = raw
                    }
                }
            }

            LogHolder.logger.i(TAG, "onServiceConnected: $service")
            if (service != null) {
                val host = manager as MIUIBleManager<*>
                // If the host has no gatt, nothing further happens, even though the binding
                // succeeded.
                if (host.gatt != null) {
                    val currentRequest = host.request
                    // If an unregister was requested while binding, the connection is disconnected
                    // and unbound and the request is finished, instead of registering the
                    // callback.
                    if (currentRequest != null && currentRequest.unregisterRequested) {
                        host.log(4, "onGattConnected: unregister request")
                        host.gatt!!.disconnect()
                        val gatt = host.gatt!!
                        try {
                            AppContextHolder.appContext.unbindService(gatt.serviceConnection)
                        } catch (e: Exception) {
                            LogHolder.logger.i(TAG, "unbindService: ", e)
                        }
                        host.request!!.finish(host.bluetoothDevice)
                    } else {
                        host.log(4, "onGattConnected connectGatt")
                        // A false registration result is reported to the host as a connection
                        // failure.
                        if (!host.gatt!!.connectGatt()) {
                            host.onConnectFailed()
                        }
                    }
                }
            } else {
                (manager as MIUIBleManager<*>).onConnectFailed()
            }
        }

        // Clears the binding. Afterwards, connectGatt and disconnect fail inside their catch
        // blocks, while the other calls log a null service.
        override fun onServiceDisconnected(name: ComponentName?) {
            LogHolder.logger.i(TAG, "onServiceDisconnected() called with: name = [$name]")
            service = null
        }

        // Unbinds the dead connection, counts the death and rebinds, unless the limit for the
        // window has been reached.
        override fun onBindingDied(name: ComponentName?) {
            LogHolder.logger.i(TAG, "onBindingDied() called with: name = [$name]")
            try {
                AppContextHolder.appContext.unbindService(this)
            } catch (e: Exception) {
                LogHolder.logger.i(TAG, "unbindService: ", e)
            }

            if (retryCount == 0) {
                firstRetryTime = System.currentTimeMillis()
            }
            retryCount++
            val delta = System.currentTimeMillis() - firstRetryTime

            // Gives up once three binding deaths happen within 15 minutes.
            if (retryCount >= 3) {
                if (delta <= 900000) {
                    (manager as MIUIBleManager<*>).onConnectFailed()
                } else {
                    // Example: deaths at 0, 5 and 10 minutes give retryCount 3 with delta 600000,
                    // so the connection fails. A third death at 20 minutes has delta 1200000, so
                    // the count restarts at 1 with a new window and the service is rebound.
                    retryCount = 1
                    firstRetryTime = System.currentTimeMillis()
                    bindService()
                }
            } else {
                bindService()
            }
        }

    }

    /**
     * Binds to the remote service with an explicit action and package and BIND_AUTO_CREATE. The
     * outcome arrives later in serviceConnection; only an immediate false from bindService is
     * reported as a failure here.
     */
    fun bindService() {
        LogHolder.logger.i(TAG, "bindService() called")
        val intent = Intent().apply {
            action = "com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionService"
            `package` = "com.xiaomi.bluetooth"
        }
        val success = AppContextHolder.appContext
            .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (!success) {
            (manager as MIUIBleManager<*>).onConnectFailed()
        }
    }

}
