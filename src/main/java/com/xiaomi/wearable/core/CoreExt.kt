/*
 * Decides, once per process, whether wearable calls should be routed to the
 * "com.xiaomi.mi_connect_service" package, and holds the shared hooks and flags for that routing.
 * The lazy values resolve the target service and package through PackageManager on first read and
 * cache the answer. Reading resolveInfo also sets LYRA_VERSION as a side effect, so
 * isFixedDeadlock reports false until something has read it. logger must be assigned before any of
 * these values or functions run, because they log through it. useLyra combines service support, a
 * per-version preference switch and the permission check into one answer.
 */
package com.xiaomi.wearable.core

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.preference.PreferenceManager
import android.util.ArrayMap
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.core.client.Logger
import com.xiaomi.wearable.core.client.ServiceStateListener
import com.xiaomi.wearable.core.server.PermissionChecker

const val CAPABILITY_SUPPORT_LYRA = 2048

/**
 * lyra状态监听
 */
lateinit var serviceStateListener: ServiceStateListener

/**
 * 上报埋点回调
 */
lateinit var reporter: IReporter

/**
 * debug日志回调
 */
lateinit var logger: Logger

/**
 * lyra version
 */
var LYRA_VERSION = 0L

/**
 * 是否清除缓存
 */
var clearLyra = false

/**
 * app发布渠道, 未初始化设置为空
 */
var channel: String? = null

/**
 * 辅助标志，表示lyra进程是否已完成client与server连接绑定
 */
@Volatile
var lyraConnection = false

/**
 * True only when the service resolves; any exception is logged and cached as false for the life of
 * the process.
 */
val supportLyra by lazy {
    try {
        val start = System.currentTimeMillis()
        val hasFeature = resolveInfo != null
        logger.i(TAG, "supportLyra() called ${System.currentTimeMillis() - start}")
        return@lazy hasFeature
    } catch (e: Exception) {
        logger.e("", "has feature error", e)
        e.printStackTrace()
    }
    return@lazy false
}

val inLyra by lazy {
    Application.getProcessName()!!.equals("com.xiaomi.mi_connect_service", false)
}

/**
 * A caller other than "com.xiaomi.wearable" passes at once, and so does a service that declares no
 * permission; only the remaining case asks PermissionChecker.
 */
val hasLyraPermission by lazy {
    when {
        BluetoothUtils.getCallingPackageName() != "com.xiaomi.wearable" -> true
        !requirePermission() -> true
        else -> PermissionChecker.checkPermission("com.xiaomi.mi_connect_service.permission.MI_WEAR_CORE")
    }
}


private const val TAG = "CoreExt"

/**
 * Leaves LYRA_VERSION at 0 when the service cannot be resolved.
 */
val resolveInfo: ResolveInfo? by lazy {
    val intent = Intent()
    intent.component = ComponentName("com.xiaomi.mi_connect_service", "com.xiaomi.wearable.core.MiWearCoreService")
    val targetInfo = BluetoothUtils.getContext().packageManager.resolveService(intent, 0)
    LYRA_VERSION =
        targetInfo?.let { BluetoothUtils.getContext().packageManager.getPackageInfo("com.xiaomi.mi_connect_service", 0).longVersionCode }
            ?: 0L
    logger.i(TAG, "resolveInfo() called $targetInfo, $LYRA_VERSION")
    return@lazy targetInfo
}

/**
 * Only checks that the package is installed, not that it exports the service.
 */
val hasLyra by lazy {
    val packageManager = BluetoothUtils.getContext().packageManager
    val info = try {
        packageManager.getPackageInfo("com.xiaomi.mi_connect_service", 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    return@lazy info != null
}


fun ArrayMap<String, IMiWearCore>.removeRemote() {
    logger.i(TAG, "removeRemote() called")
    // iterate over a snapshot so removing entries does not disturb the iteration
    entries.toList().forEach {
        logger.i(TAG, "removeRemote() called key ${it.key}, value ${it.value}, is binder alive ${it.value?.asBinder()?.isBinderAlive}")
        // Only entries whose binder reports not alive are removed; entries with null keys or
        // values stay.
        if (it.key != null && it.value != null && it.value?.asBinder()?.isBinderAlive == false) {
            logger.i(TAG, "removeRemote() ${it.key}, ${it.value}")
            this.remove(it.key)
        }
    }
}

fun requirePermission(): Boolean {
    resolveInfo?.let {
        val permission = it.serviceInfo.permission
        logger.i(TAG, "requirePermission() called $permission")
        // True only for a resolved service that declares a non-empty permission.
        return !(permission.isNullOrEmpty())
    }
    return false
}

fun setLyraEnabled(enable: Boolean) {
    // The key follows the installed versionCode, so versionCode 5 gives "version_v3_5", and a new
    // version starts again from the default.
    val key = "version_v3_$lyraVersion"
    PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
        .edit()
        .putBoolean(key, enable)
        .apply()
}

fun isFixedDeadlock(): Boolean {
    // With LYRA_VERSION still at 0, this returns false.
    return (LYRA_VERSION >= 4001122L).also { logger.i(TAG, "isFixedDeadlock() returned: $it") }
}

fun isLyraEnabled(): Boolean {
    val key = "version_v3_$lyraVersion"
    return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
        .getBoolean(key, true)
        .also { logger.i(TAG, "lyraVersion $lyraVersion, isLyraEnabled $it") }
}

fun isPlayChannel(): Boolean {
    return channel == "com.xiaomi.wearable"
}

fun useLyra(): Boolean {
    // All three are read before combining, so the log always shows each value.
    val supported = supportLyra
    val enabled = isLyraEnabled()
    val permitted = hasLyraPermission
    logger.i(
        TAG,
        "useLyra() called supportLyra:$supported, enable:$enabled, permission:$permitted"
    )
    return supported && enabled && permitted
}

/**
 * Falls back to "com.xiaomi.lyra" when the service does not resolve.
 */
fun targetPackageName() = if (resolveInfo != null) "com.xiaomi.mi_connect_service" else "com.xiaomi.lyra"

val lyraVersion: Int
    get() {
        // Looked up on every read rather than cached; any failure gives 0.
        return try {
            BluetoothUtils.getContext().packageManager.getPackageInfo("com.xiaomi.mi_connect_service", 0).versionCode
        } catch (e: Exception) {
            0
        }
    }
