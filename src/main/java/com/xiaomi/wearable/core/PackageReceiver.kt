package com.xiaomi.wearable.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import bluetooth.BluetoothUtils

/** Tells its receivers when the wear apps are installed, replaced or removed. */
object PackageReceiver {
    private const val TAG = "PackageReceiver"
    private val list: MutableList<PackageChangeReceiver> = ArrayList()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            val pkg = intent.data?.schemeSpecificPart
            if (pkg == "com.mi.health" || pkg == "com.xiaomi.wearable") {
                list.forEach { it.onPackageChange(action) }
            }
        }
    }

    fun addPackageChangeReceiver(receiver: PackageChangeReceiver) {
        if (!list.contains(receiver)) {
            list.add(receiver)
        }
    }

    fun registerPackageReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        try {
            BluetoothUtils.getContext()!!.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } catch (e: Exception) {
            logger.e(TAG, "register error", e)
        }
    }

    interface PackageChangeReceiver {
        fun onPackageChange(action: String)
    }
}
