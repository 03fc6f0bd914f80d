package app.spp

import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.wear.api.AuthCallback
import com.xiaomi.wearable.wear.api.BleWearApiCall
import com.xiaomi.wearable.wear.api.WearAuthWrapper
import codec.HexUtil

/** BLE connection of a wear device: connects and authenticates through WearAuthWrapper. */
class BleConnection(deviceInfo: DeviceInfo, private val bleApiCall: BleWearApiCall) : BaseConnection(deviceInfo, bleApiCall) {
    private var auth: WearAuthWrapper? = null
    private var connected = false

    override fun connect() {
        val device = currentConnectedDevice!!
        if (device.userId == null) {
            onConnectFailure(108, "userId==null")
            return
        }
        auth = WearAuthWrapper(device.userId!!, HexUtil.hexToBytes(device.token ?: ""), device.requestBond,
            bleApiCall, connectMode, device.appDeviceId).also {
            it.deviceName = device.deviceName
            it.start2(AuthCallback { code, msg ->
                when (code) {
                    2001 -> {}
                    2004 -> { connected = true; onConnectSuccess() }
                    else -> onConnectFailure(code, msg)
                }
            })
        }
    }

    override fun disconnect(switchDev: Boolean) {
        super.disconnect(switchDev)
        auth?.cancel()
        auth = null
        if (connected || connecting) {
            connected = false
            onDisconnect(2008, "active disconnect or switch device")
        }
    }

    override fun isConnected(): Boolean = connected
}
