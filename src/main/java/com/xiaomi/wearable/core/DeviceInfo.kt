/*
 * Describes one paired wearable device as a Parcelable record. The numeric type maps onto device
 * families through the is... predicates, which compare it against the companion constants, so the
 * default type of -1 matches no family. Equality uses the address and a few connection settings,
 * and ignores fields such as userId or productName.
 */
package com.xiaomi.wearable.core

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import util.AddressUtils

@Keep
@Parcelize
open class DeviceInfo(
    var userId: String? = null,

    var phoneId: String? = null,

    var address: String,

    var model: String? = null,

    var type: Int = -1, //1: WearOS手表; 2: BLE手表; 3: BLE手环; 4: BLE心电; 5: 华米手环; 6: 组合手表；7: 组合手环

    var did: String? = null,

    var productName: String? = null,

    var productId: String? = null,

    var deviceName: String? = null,

    var accessType: Int = -1, //0: 通过蓝牙配对绑定进来的；1: 在本地输入设备信息绑定进来的

    var privateUUID: PrivateUUID? = null,

    var requestBond: Boolean = false,

    var token: String? = null,

    var appDeviceId: String? = null,

    var oob: String? = null,

    var region: String? = null,

    var isConnectActive: Boolean = true, // 是否是拉活连接

    var isAppActive: Boolean = true, //是否是前台uid

    var createBondWithoutDialog: Boolean = true,  // 是否静默发绑
    /***
     * 是否优先代理连接
     * 如果设为true，我们将会优先使用代理来连接
     */
    var proxyConnectionFirst: Boolean = false,

    /***
     * 连接重试策略
     */
    var retryStrategy: Int = 0
) : Parcelable {

    /**
     * Groups nullable UUID strings that all default to null; with no equals override, two
     * instances compare by identity.
     */
    @Parcelize
    class PrivateUUID(
        var service: String? = null,
        var protoTX: String? = null,
        var protoRX: String? = null,
        var fitness: String? = null,
        var voice: String? = null,
        var mass: String? = null,
        var otaTX: String? = null,
        var otaRX: String? = null
    ) : Parcelable

    /**
     * Because of the javaClass check, an instance of a subclass of this open class never equals a
     * plain DeviceInfo, even when the field values match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceInfo

        if (address != other.address) return false
        if (model != other.model) return false
        if (type != other.type) return false
        if (did != other.did) return false
        if (token != other.token) return false
        if (createBondWithoutDialog != other.createBondWithoutDialog) return false
        if (proxyConnectionFirst != other.proxyConnectionFirst) return false
        if (isConnectActive != other.isConnectActive) return false

        return true
    }

    /**
     * Hashes a subset of the fields that equals compares, leaving out token and isConnectActive,
     * so equal objects still share a hash. A null model or did hashes to 0 through Kotlin's
     * Any?.hashCode().
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + type
        result = 31 * result + did.hashCode()
        result = 31 * result + createBondWithoutDialog.hashCode()
        result = 31 * result + proxyConnectionFirst.hashCode()
        return result
    }

    /**
     * Band covers types 3, 5 and 7, and isWatch covers 2, 1 and 6; the ECG, scale, glucose meter,
     * RN and earphone types fall in neither.
     */
    fun isBand(): Boolean = (isBleBand() || isHuaMi() || isDualBand())

    fun isWatch(): Boolean = (isBleWatch() || isWearOs() || isDualWatch())

    fun isHuaMi(): Boolean = (type == TYPE_HUAMI)

    fun isEcg(): Boolean = (type == TYPE_BLE_ECG)

    fun isDualWatch(): Boolean = (type == TYPE_DUAL_WATCH)

    fun isDualBand(): Boolean = (type == TYPE_DUAL_BAND)

    fun isDual(): Boolean = (type == TYPE_DUAL_WATCH) || (type == TYPE_DUAL_BAND)

    fun isWearOs(): Boolean = (type == TYPE_WEAROS)

    fun isBleBand(): Boolean = (type == TYPE_BLE_BAND)

    fun isBleWatch(): Boolean = (type == TYPE_BLE_WATCH)

    fun isBloodSugar(): Boolean = (type == TYPE_GLUCOSE_METER)

    fun isJumpScale(): Boolean = (type == TYPE_JUMP_SCALE)

    fun isBLE(): Boolean = (isBleBand() || isBleWatch())

    /**
     * Unlike isBLE, which accepts only types 3 and 2, isBle also accepts the ECG type 4.
     */
    fun isBle(): Boolean = (isBleBand() || isBleWatch() || isEcg())

    fun isBR(): Boolean = (isDualBand() || isDualWatch())

    fun isWearableDevice(): Boolean = (isBleBand() || isBleWatch() || isDualWatch() || isDualBand())

    fun isEarphone(): Boolean = (type == TYPE_EARPHONE)

    /**
     * Prints only five fields and passes the address through AddressUtils.mask, so token and the
     * other fields never reach the returned text.
     */
    override fun toString(): String {
        return "DeviceInfo(address=${AddressUtils.mask(address)}, " +
                "model=${model}, " +
                "type=${type}, " +
                "did=${did}, " +
                "deviceName=${deviceName})"
    }

    fun isThirdParty() = false

    /**
     * The default accessType of -1 gives false here.
     */
    fun isLocalBindMode(): Boolean = accessType == 1

    companion object {

        const val TYPE_WEAROS: Int = 1
        const val TYPE_BLE_WATCH: Int = 2
        const val TYPE_BLE_BAND: Int = 3
        const val TYPE_BLE_ECG: Int = 4
        const val TYPE_HUAMI: Int = 5
        const val TYPE_JUMP_SCALE: Int = 11
        const val TYPE_GLUCOSE_METER: Int = 12
        const val TYPE_RN: Int = 13
        const val TYPE_DUAL_WATCH: Int = 6
        const val TYPE_DUAL_BAND: Int = 7
        const val TYPE_EARPHONE: Int = 14

        /**
         * The default retryStrategy of 0 equals RETRY_STRATEGY_BACKOFF.
         */
        const val RETRY_STRATEGY_NONE = 1
        const val RETRY_STRATEGY_BACKOFF = 0
        const val RETRY_STRATEGY_LIMIT_TIMES = 2
    }
}
