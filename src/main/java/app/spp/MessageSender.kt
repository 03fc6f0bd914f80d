package app.spp

import android.os.Handler
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.wear.api.CapabilityWearApiCall

/** Sender of a third-party device's messages through its CapabilityWearApiCall, on mHandler. */
class MessageSender(@JvmField val device: DeviceInfo, @JvmField val apiCall: CapabilityWearApiCall) {
    @JvmField var mHandler: Handler? = null
}
