package config

import app.endpoint.ProtoHolder
import com.xiaomi.idm.api.proto.IDMServiceProto

/** Wi-Fi connection settings handed in a ConnParam's config; read back into IDMServiceProto.WifiConfig. */
class WifiConnConfig : ProtoHolder<IDMServiceProto.WifiConfig>() {
    var ssid: String? = null
    var pwd: String? = null
    var use5GBand: Boolean = false
    var channel: Int = 0
    var macAddr: String? = null
    var remoteIp: String? = null
    var localIp: String? = null
}
