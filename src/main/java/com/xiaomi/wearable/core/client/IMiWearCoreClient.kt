package com.xiaomi.wearable.core.client

import android.content.Context
import android.os.RemoteException
import androidx.annotation.Keep
import com.xiaomi.wearable.connection.IDeviceStateListener
import com.xiaomi.wearable.core.ICallback
import com.xiaomi.wearable.core.IConnectionCallback
import com.xiaomi.wearable.core.IReporter

/**
 * Incoming client API for mi wear core service.
 */
@Keep
interface IMiWearCoreClient: ThirdPartySupport {
    /**
     * Must be called before the other methods; the service state listener passed here receives the
     * core service state codes.
     */
    fun init(context: Context, logger: Logger, reporter: IReporter, serviceStateListener: ServiceStateListener)

    /**
     * Open Bluetooth/BLE connection to device.
     *
     * @see {@code #disconnect}
     */
    @Throws(RemoteException::class)
    fun connect(did: String)

    fun addDeviceInfo(deviceInfo: com.xiaomi.wearable.core.DeviceInfo)

    /**
     * Removes one device by did; the overload without arguments takes no did.
     */
    @Throws(RemoteException::class)
    fun removeDeviceInfo(did: String)

    fun removeDeviceInfo()

    /**
     * The unqualified DeviceInfo here is this package's type, not the
     * com.xiaomi.wearable.core.DeviceInfo taken by addDeviceInfo.
     */
    fun getCurrentDevice(): DeviceInfo?

    fun getDeviceCapabilities(did: String): Int

    fun getDeviceCapabilitiesV2(did: String): Int

    /**
     * Returns Long, unlike the Int results of the earlier capability getters.
     */
    fun getDeviceCapabilitiesV3(did: String): Long

    fun setAppCapabilities(appCapability: Int)

    /**
     * Open an Unauthorized(Pre-Binding) Bluetooth/BLE connection to a device.
     *
     * @see {@code #closeUnauthConnection}
     */
    fun openUnauthConnection(deviceInfo: com.xiaomi.wearable.core.DeviceInfo, callback: IConnectionCallback)
    /**
     * Close an Unauthorized(Pre-Binding) Bluetooth/BLE connection.
     *
     * @see {@code #openUnauthConnection}
     */
    @Throws(RemoteException::class)
    fun closeUnauthConnection(address: String)

    /**
     * Send an Unauthorized(Pre-Binding) message.
     *
     * @see {@code #call}
     */
    @Throws(RemoteException::class)
    fun unauthCall(address: String, data: ByteArray, needResponse: Boolean = true, callback: ICallback, timeout: Int)

    /**
     * Send a command to device and wait the reply.
     *
     * @see {@code #cancel}
     */
    fun call(type: Int, did: String, data: ByteArray?, needResponse: Boolean, callback: ICallback?, timeout: Int): Int

    /**
     * Takes the did and a call id; pairs with call, which returns an Int.
     */
    fun cancel(did: String, callId: Int): Boolean

    @Throws(RemoteException::class)
    fun isIdle(did: String): Boolean

    /**
     * Close an opened connection.
     *
     * @see {@code #connect}
     */
    @Throws(RemoteException::class)
    fun disconnect(did: String)

    /**
     * Open 'mass' channel for send data from a phone to watch.
     *
     * @see {@code #closeMassChannel}
     */
    @Throws(RemoteException::class)
    fun openMassChannel(did: String): Int

    /**
     * Close 'mass' channel.
     *
     * @see {@code #openMassChannel}
     */
    @Throws(RemoteException::class)
    fun closeMassChannel(massId: Int)

    /**
     * Send 'mass' data to device.
     */
    @Throws(RemoteException::class)
    fun sendMassData(massId: Int, data: ByteArray, callback: ICallback, timeout: Int)

    /**
     * Add a callback handler for data transfer with device.
     */
    fun addDeviceDataHandler(did: String, type: Int, handler: IDataHandler)

    /**
     * Remove a callback handler.
     */
    fun removeDeviceDataHandler(did: String, type: Int, handler: IDataHandler)

    /**
     * Add a listener to receive device status.
     */
    fun addDeviceStateListener(listener: IDeviceStateListener)

    /**
     * Remove a listener of device status.
     */
    fun removeDeviceStateListener(listener: IDeviceStateListener)

    fun addServiceStateListener(serviceStateListener: ServiceStateListener)

    fun removeServiceStateListener(serviceStateListener: ServiceStateListener)

    /**
     * Null is accepted as the channel.
     */
    @Throws(RemoteException::class)
    fun setChannel(channel: String?)

    @Throws(RemoteException::class)
    fun setCurrentDevice(did: String, currentDevice: Boolean)

    /**
     * 设置watch的状态为adb/normal等
     */
    @Throws(RemoteException::class)
    fun setWearMode(did: String, mode: Int)

    /**
     * The lazy delegate creates a single MiWearCoreClient on first access, synchronized by
     * default, and every caller shares it.
     */
    companion object {
        val instance: IMiWearCoreClient by lazy {
            MiWearCoreClient()
        }
    }
}
