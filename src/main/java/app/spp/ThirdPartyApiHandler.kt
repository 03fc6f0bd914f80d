package app.spp

import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.wear.api.CapabilityWearApiCall

/** Connection of a device whose link a third-party API holds: it counts as up once connected. */
class ThirdPartyApiHandler(deviceInfo: DeviceInfo, apiCall: CapabilityWearApiCall) : BaseConnection(deviceInfo, apiCall) {
    private var connected = false

    override fun connect() {
        connected = true
        onConnectSuccess()
    }

    override fun disconnect(switchDev: Boolean) {
        super.disconnect(switchDev)
        if (connected) {
            connected = false
            onDisconnect(2008, "active disconnect or switch device")
        }
    }

    override fun isConnected(): Boolean = connected
}
