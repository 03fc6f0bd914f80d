/*
 * Dispatches a posted task that takes an argument: type 0 initializes MiwearCore with a Context,
 * type 1 hands a send item to the transport's sender handler as an SppTask, and any other type
 * stores per-package configs for a PackageAddedCallback. In that last path the configs are written
 * through the DAO proxy. Only when app intents are present is the service config list reloaded
 * into the store and an intent update announced. Both target and arg must have the types the code
 * casts them to.
 */
package com.xiaomi.continuity.miwear.core

import android.content.Context
import com.xiaomi.miconnect.security.db.entity.AppIntent
import com.xiaomi.miconnect.security.db.model.AppServicesConfig
import com.xiaomi.miconnect.security.network.model.GetConfigsByPkgParam
import com.xiaomi.wearable.transport.layerl1.TransportL1
import casting.permission.IdmConfigCache2
import casting.permission.PackageAddedCallback
import spp.SppTask

// Runs one of several posted tasks with an argument, selected by [type].
class MiwearConfigRunnable(@JvmField val target: Any, @JvmField val arg: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (this.type) {
            0 -> MiwearCore.runInit(target as MiwearCore?, arg as Context)
            1 -> {
                val transport = target as TransportL1
                val sendItem = arg as TransportL1.SendItem
                // Posting runs the SppTask on the sender handler's thread, in order with the other
                // work posted there.
                transport.senderHandler.post(SppTask(transport, sendItem, 1))
            }
            else -> {
                val callback = this.target as PackageAddedCallback
                val param = this.arg as GetConfigsByPkgParam
                val appServicesConfigs: List<AppServicesConfig>? = param.getAppServicesConfigs()
                val appIntents: List<AppIntent>? = param.getAppIntents()
                // With no DAO proxy nothing is stored, yet an intent update is still announced
                // below, with a null list.
                if (callback.store.daoProxy != null) {
                    callback.store.daoProxy.updateConfigsByPkg(appServicesConfigs, appIntents)
                }
                // A null or empty intent list ends the task after the store step, with no reload
                // and no notification.
                if (appIntents != null && !appIntents.isEmpty()) {
                    val serviceConfigList = if (callback.store.daoProxy != null) {
                        val list = callback.store.daoProxy.getServiceConfigList()
                        callback.store.updateServiceConfigs(list)
                        list
                    } else {
                        null
                    }
                    IdmConfigCache2.notifyAppIntentUpdate(callback.store, serviceConfigList)
                }
            }
        }
    }
}
