package util

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2

/**
 * Bluetooth addresses as written in logs: "aa:bb:cc:dd:ee:ff" becomes "aa:*:*:*:ee:ff".
 */
object AddressUtils {
    @JvmStatic
    fun mask(address: String?): String? = PrivacyUtils2.maskMacString(address)

    @JvmStatic
    fun maskAddress(address: String?): String? = mask(address)

    @JvmStatic
    fun toLogString(address: String?): String? = mask(address)
}
