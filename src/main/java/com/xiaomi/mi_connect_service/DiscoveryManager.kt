/*
 * Runs device discovery over several radio transports for the apps registered with the connect
 * service, and turns what those transports report back into per-app callbacks, invites and
 * broadcasts. startDiscovery sorts the client apps that have started discovery by the transport
 * bits they share with the request, builds one advertising payload per transport with
 * buildAdvData, and hands it to that transport's governor; if the governor is not running, it
 * reports an unavailable result instead. setupGovernors must run first, because it fetches the
 * governors from the service and wires each one it finds to a single DiscoveryListener2. That
 * listener updates app state, starts connection or invite flows, and keeps the shared endPoints
 * cache that notifyEndPoints replays and clearEndPoints empties. Every access to that cache
 * synchronizes on the list itself.
 */
package com.xiaomi.mi_connect_service

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.wifi.p2p.WifiP2pInfo
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import app.remote.ResetConnectionTask
import app.remote.LocalAppClient
import app.remote.RemoteAppClient
import com.google.protobuf.ByteString
import com.xiaomi.continuity.proxy.ScreenoffScanManager
import com.xiaomi.idm.IDMNative
import com.xiaomi.idm.IdmServerProc
import com.xiaomi.idm.IdmServerProcManager
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.bean.ConnParam
import com.xiaomi.idm.compat.proto.IPCParam
import com.xiaomi.idm.constant.ResponseCode
import com.xiaomi.idm.tap.dispatcher.utils.IDMTapLogger
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum
import com.xiaomi.mi_connect_service.constant.SupportedAppIds
import com.xiaomi.mi_connect_service.constant.AppRangingTypeEnum
import com.xiaomi.mi_connect_service.constant.ConnFlags
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum.VerifyStatus
import com.xiaomi.mi_connect_service.constant.SecurityTypeHelper
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2
import com.xiaomi.miconnect.report.reporter.impl.ApiDurationReporter
import com.xiaomi.miconnect.report.reporter.impl.IdmDiscDurationReporter
import com.xiaomi.miconnect.security.MiconnectSecurity
import util.AddressUtils
import config.WifiConnConfig
import db.Base64Util
import identity.MiIdentityManager
import devicestore.InviteManager
import org.json.JSONException
import org.json.JSONObject
import app.discovery.ScreenoffScanListenerWrapper
import app.remote2.LocalAppServer
import connect.dispatch.InnerActionDispatcher
import app.ble3.Logger2
import app.ble3.ByteUtils
import app.ble3.CryptoUtil2
import app.ble3.DeviceConstants
import app.uwb.task.UwbEndPointManager
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.Timer

/**
 * Takes a service that may be null; the init block at the end copies it into the property only
 * when it is non-null.
 */
class DiscoveryManager(miConnectService: IMiConnectService?) {
    /**
     * Most methods cast this to MiConnectService, so it must be a MiConnectService. A null value
     * makes those casts throw, so a manager built without a service can only log.
     */
    var miConnectService: IMiConnectService? = null
    /**
     * The governor fields stay null until setupGovernors copies them from the service. Some call
     * sites null-check them with isRunning, while nfcGovernor, bonjourGovernor and uwbGovernor are
     * also dereferenced with !!.
     */
    var bleGovernor: IGovernor? = null
    var btClassicGovernor: IGovernor? = null
    var btGovernor: IGovernor? = null
    var bonjourGovernor: IGovernor? = null
    var nfcGovernor: IGovernor? = null
    var uwbGovernor: IGovernor? = null
    var screenoffScanManager: ScreenoffScanManager? = null
    /**
     * One listener instance is shared by every governor, the screen-off wrapper and
     * UwbEndPointManager, so all transports report through the same onDiscoveryResult,
     * onEndpointFound and onEndpointLost.
     */
    var discoveryCallback: DiscoveryListener2? = null
    /**
     * Caches found endpoints together with their advertising data. onEndpointFound adds or
     * replaces entries, onEndpointLost removes them, notifyEndPoints replays them, and
     * clearEndPoints empties the list. Every one of these does so inside synchronized(endPoints).
     */
    val endPoints: ArrayList<ScanResultInfo> = ArrayList<ScanResultInfo>()
    /**
     * Set only when a service is given. The server-request branch of onEndpointFound dereferences
     * it with !!.
     */
    var appRegistry: LocalAppServerHolder? = null
    /**
     * Assigned exactly once, in one of the two init branches: null without a service, otherwise a
     * wrapper built on the security context.
     */
    val screenoffScanWrapper: ScreenoffScanListenerWrapper?

    fun buildAdvData(list: ArrayList<LocalAppClient>): MiConnectAdvData? {
        Logger2.info(
            "DiscoveryManager",
            "generateAdvertisingMiConnectAdvData enter"
        )
        if (miConnectService == null) {
            Logger2.error(
                "DiscoveryManager",
                "mMiConnectService is null, couldn't generate MiConnectAdvData"
            )
            return null
        }
        val version = byteArrayOf(0x01)
        // The unchecked cast requires the concrete service class; the device name and identity
        // manager come from it.
        val service = miConnectService as MiConnectService
        val deviceName = service.deviceName
        val identityManager = service.identityManager
        // Without an identity manager, a new 40-byte array is used, so the payload always carries
        // a hash field of some length.
        val idmHash2: ByteArray = if (identityManager == null) ByteArray(40) else identityManager.idHash2
        // The set collapses duplicates, so an id requested by several apps appears once in the
        // payload.
        val allApps = HashSet<Int>()
        for (ac in list) {
            if (ac.discoveryStarted && SupportedAppIds.isSupported(ac.appId)) {
                allApps.addAll(HashSet(ac.requestedAppIds))
            }
        }
        // apps stays null, not an empty array, when no app qualifies. onDiscoveryResult then only
        // logs, and notifyEndPoints returns at once, for this payload.
        var apps: IntArray? = null
        if (allApps.size > 0) {
            apps = IntArray(allApps.size)
            var i = 0
            for (appId in allApps) {
                apps[i] = appId
                i++
            }
        }
        val priInfo = ArrayList<ByteArray>()
        // Only apps, version, deviceName, idmHash2 and the platform type vary between calls; the
        // other positional arguments are fixed literals and an empty private-info list.
        return MiConnectAdvData(
            3,
            0,
            apps,
            version,
            deviceName,
            idmHash2,
            -1,
            DeviceConstants.platformType,
            2.toByte(),
            priInfo
        )
    }

    /**
     * Must run before startDiscovery, stopDiscovery, notifyEndPoints and
     * updateNearbyScreenOffEndpoint, which all read fields set here. Calling it again keeps the
     * existing listener and rebinds the governors to it.
     */
    fun setupGovernors() {
        if (discoveryCallback == null) {
            discoveryCallback = DiscoveryListener2()
        }
        // The screen-off wrapper gets the shared listener only if it has none yet, so a listener
        // already attached is never replaced.
        if (screenoffScanWrapper != null) {
            val listener = discoveryCallback
            if (listener == null) {
                Logger2.debug(
                    "ScreenoffScanListenerWrapper",
                    "setBackGroundDiscoveryCallback fail"
                )
            } else {
                if (screenoffScanWrapper.listener == null) {
                    Logger2.debug(
                        "ScreenoffScanListenerWrapper",
                        "setBackGroundDiscoveryCallback enter"
                    )
                    screenoffScanWrapper.listener = listener
                }
            }
        }
        // Each governor is re-read from the service on every call, so a governor the service has
        // replaced is picked up by calling this again.
        bleGovernor = (miConnectService as MiConnectService).bleGovernor
        bleGovernor?.setListener(discoveryCallback)
        btClassicGovernor = (miConnectService as MiConnectService).btClassicGovernor
        btClassicGovernor?.setListener(discoveryCallback)
        btGovernor = (miConnectService as MiConnectService).btGovernor
        btGovernor?.setListener(discoveryCallback)
        // The Bonjour governor's callback is set directly with no null check, so the service must
        // provide a Bonjour governor.
        val bonjour = (miConnectService as MiConnectService).bonjourGovernor
        bonjourGovernor = bonjour
        bonjour.callback = discoveryCallback
        // The NFC callback sits on the governor's discovery object. When the service has no NFC
        // governor, the field stays null and later NFC branches that use !! will throw.
        val nfc = (miConnectService as MiConnectService).nfcGovernor
        nfcGovernor = nfc
        if (nfc != null) {
            nfc.discovery.callback = discoveryCallback
        }
        (miConnectService as MiConnectService).wifiGovernor?.setListener(discoveryCallback)
        val uwb = (miConnectService as MiConnectService).uwbGovernor
        uwbGovernor = uwb
        // The UWB listener is attached only if UWB is already running at setup time. The returned
        // UwbEndPointManager is not used here; the listener callbacks later read
        // UwbEndPointManager.instance and skip UWB reporting when it is null.
        if (uwb != null && uwb.isRunning) {
            uwbGovernor!!.setListener(discoveryCallback)
            UwbEndPointManager.getInstance()
        }
        // The screen-off scan manager is fetched with the security context; the wrapper is
        // registered with it only when a service was supplied.
        screenoffScanManager = ScreenoffScanManager.getInstance(MiconnectSecurity.getContext())
        if (screenoffScanWrapper != null) screenoffScanManager!!.registerScreenoffScan(screenoffScanWrapper)
    }

    /**
     * Replays cached endpoints to the listener. An entry is replayed when its advertised apps
     * share at least one id with idList and its discType id shares a bit with type. Because the
     * cached advData object itself is passed back, onEndpointFound finds an equal cache entry and
     * neither re-adds it nor re-dispatches the endpoint intent, though per-app delivery runs
     * again.
     */
    fun notifyEndPoints(type: Int, idList: IntArray?) {
        if (idList == null || idList.isEmpty()) return
        val tmp: MutableList<ScanResultInfo> = ArrayList<ScanResultInfo>()
        // Matches are copied out under the lock and delivered after it is released.
        // onEndpointFound changes endPoints, and doing that while this loop iterated the ArrayList
        // would throw ConcurrentModificationException.
        synchronized(endPoints) {
            outer@ for (ei in endPoints) {
                val idtmp = ei.advData.apps
                if (idList.isEmpty() || idtmp == null || idtmp.isEmpty()) continue
                for (x in idtmp) {
                    for (y in idList) {
                        if (x == y) {
                            if ((ei.endPoint.discType.id and type) != 0) {
                                tmp.add(ei)
                            }
                            // After the first shared id the entry is settled, whether or not its
                            // type matched, so each entry is added at most once. For example, an
                            // entry with apps [3,5] on discType 64 and idList [5] is added for
                            // type 64 but skipped for type 4, since 64 and 4 share no bit.
                            continue@outer
                        }
                    }
                }
            }
        }
        // Callbacks run on the caller's thread, and discoveryCallback is dereferenced with !!,
        // which requires setupGovernors to have run.
        for (ei in tmp) {
            discoveryCallback!!.onEndpointFound(ei.endPoint, ei.advData)
            Logger2.debug(
                "DiscoveryManager", "notify end point of $type"
            )
        }
    }

    /**
     * Afterwards notifyEndPoints replays nothing until the governors report endpoints again.
     */
    fun clearEndPoints() {
        synchronized(endPoints) {
            Logger2.debug(
                "DiscoveryManager", "clear end point " + endPoints.size
            )
            endPoints.clear()
        }
    }

    /**
     * Sorts each client app that has started discovery into one bucket per transport bit (64, 128,
     * 1, 2, 4, 256). A bit goes to a bucket when ConnFlags.hasCommonFlag matches it against both
     * the app's discSetting and discTypes. One app can land in several buckets. A bucket left null
     * means that transport is not touched at all. Buckets are then handled in the order NFC, BLE,
     * classic BT, BT, Bonjour, UWB.
     */
    fun startDiscovery(discTypes: Int) {
        Logger2.debug("DiscoveryManager", "start")

        var apps: ArrayList<LocalAppClient>? = null
        var bleApps: ArrayList<LocalAppClient>? = null
        var btClassicApps: ArrayList<LocalAppClient>? = null
        var btApps: ArrayList<LocalAppClient>? = null
        var bonjourApps: ArrayList<LocalAppClient>? = null
        var uwbApps: ArrayList<LocalAppClient>? = null

        // The service's clientApps list is read without local locking; apps added or removed by
        // other threads during this loop are seen or missed depending on timing.
        for (app in (miConnectService as MiConnectService).clientApps) {
            if (app.discoveryStarted) {
                if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 64)) {
                    if (bleApps == null) {
                        bleApps = ArrayList<LocalAppClient>()
                    }
                    bleApps.add(app)
                }
                if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 128)) {
                    if (btClassicApps == null) {
                        btClassicApps = ArrayList<LocalAppClient>()
                    }
                    btClassicApps.add(app)
                }
                if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 1)) {
                    if (btApps == null) {
                        btApps = ArrayList<LocalAppClient>()
                    }
                    btApps.add(app)
                }
                if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 2)) {
                    if (bonjourApps == null) {
                        bonjourApps = ArrayList<LocalAppClient>()
                    }
                    bonjourApps.add(app)
                }
                if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 4)) {
                    if (apps == null) {
                        apps = ArrayList<LocalAppClient>()
                    }
                    apps.add(app)
                }
                if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 256)) {
                    if (uwbApps == null) {
                        uwbApps = ArrayList<LocalAppClient>()
                    }
                    uwbApps.add(app)
                }
            }
        }
        //nfc
        if (apps != null) {
            // Each transport gets its own payload built only from its bucket, so apps that did not
            // ask for this transport are not advertised on it.
            val advData = buildAdvData(apps)
            if (advData != null) {
                // nfcGovernor is dereferenced with !!, so setupGovernors must have found an NFC
                // governor before any app requests bit 4.
                if (nfcGovernor!!.isRunning) {
                    nfcGovernor!!.parseAdvData(advData)
                    // NFC and UWB are the only transports whose cached endpoints are replayed
                    // right after the payload is handed over.
                    notifyEndPoints(4, advData.apps)
                } else {
                    // A transport that is not running is reported through the shared listener.
                    // There the app's pendingCount collects the failed bit, and an error reaches
                    // the app only once every transport it asked for has failed.
                    discoveryCallback!!.onDiscoveryResult(
                        4,
                        ResultCode.START_DISCOVERY_NFC_UNAVAILABLE.code,
                        advData.apps
                    )
                }
            }
        }

        //ble
        if (bleApps != null) {
            val advData = buildAdvData(bleApps)
            if (advData != null) {
                // BLE, classic BT and BT are null-checked before isRunning, so a missing governor
                // takes the unavailable path instead of throwing.
                if (bleGovernor != null && bleGovernor!!.isRunning) {
                    bleGovernor!!.parseAdvData(advData)
                } else {
                    discoveryCallback!!.onDiscoveryResult(
                        64,
                        ResultCode.START_DISCOVERY_BLE_UNAVAILABLE.code,
                        advData.apps
                    )
                }
            }
        }

        //classicBt
        if (btClassicApps != null) {
            val advData = buildAdvData(btClassicApps)
            if (advData != null) {
                if (btClassicGovernor != null && btClassicGovernor!!.isRunning) {
                    btClassicGovernor!!.parseAdvData(advData)
                } else {
                    discoveryCallback!!.onDiscoveryResult(
                        128,
                        ResultCode.START_DISCOVERY_BT_CLASSIC_UNAVAILABLE.code,
                        advData.apps
                    )
                }
            }
        }

        //bt
        if (btApps != null) {
            val advData = buildAdvData(btApps)
            if (advData != null) {
                if (btGovernor != null && btGovernor!!.isRunning) {
                    btGovernor!!.parseAdvData(advData)
                } else {
                    discoveryCallback!!.onDiscoveryResult(
                        1,
                        ResultCode.START_DISCOVERY_BT_UNAVAILABLE.code,
                        advData.apps
                    )
                }
            }
        }

        //bonjour
        if (bonjourApps != null) {
            val advData = buildAdvData(bonjourApps)
            if (advData != null) {
                // Bonjour needs the governor running and also either the screen on or the
                // service's outdoor flag set. If either condition fails, apps get the same
                // unavailable code as when Bonjour is not running.
                if (bonjourGovernor!!.isRunning && (MiConnectService.instance.isScreenOn || MiConnectService.instance.isOutDoor.get())) {
                    bonjourGovernor!!.parseAdvData(advData)
                } else {
                    discoveryCallback!!.onDiscoveryResult(
                        2,
                        ResultCode.START_DISCOVERY_BONJOUR_UNAVAILABLE.code,
                        advData.apps
                    )
                }
            }
        }

        //uwb
        if (uwbApps != null) {
            val advData = buildAdvData(uwbApps)
            if (advData != null) {
                // When UWB runs, the endpoint manager receives the full discTypes mask and the
                // shared listener, besides the payload and a replay of cached endpoints.
                if (uwbGovernor != null &&
                    uwbGovernor!!.isRunning
                ) {
                    uwbGovernor!!.parseAdvData(advData)
                    notifyEndPoints(256, advData.apps)
                    UwbEndPointManager.getInstance().updateRadioState(discTypes)
                    UwbEndPointManager.getInstance().callback = discoveryCallback
                    Logger2.info(
                        "UwbEndPointRefesher",
                        "set discovery callback"
                    )
                } else {
                    discoveryCallback!!.onDiscoveryResult(
                        256,
                        ResultCode.START_DISCOVERY_NFC_UNAVAILABLE.code,
                        advData.apps
                    )
                }
            }
        }
    }

    /**
     * Groups all client apps by transport bit, including apps that have not started discovery.
     * Only whether a bucket is non-null is used. Each governor's stopDiscovery takes no app list,
     * so one matching app stops that transport for every app using it.
     */
    fun stopDiscovery(discTypes: Int) {
        var apps: MutableList<LocalAppClient?>? = null
        var bleApps: MutableList<LocalAppClient?>? = null
        var btClassicApps: MutableList<LocalAppClient?>? = null
        var bonjourApps: MutableList<LocalAppClient?>? = null
        var btApps: MutableList<LocalAppClient?>? = null
        var uwbApps: MutableList<LocalAppClient?>? = null

        // The same bit tests as in startDiscovery are used, but without the discoveryStarted
        // filter.
        for (app in (miConnectService as MiConnectService).clientApps) {
            if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 64)) {
                if (bleApps == null) {
                    bleApps = ArrayList<LocalAppClient?>()
                }
                bleApps.add(app)
            }
            if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 128)) {
                if (btClassicApps == null) {
                    btClassicApps = ArrayList<LocalAppClient?>()
                }
                btClassicApps.add(app)
            }
            if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 1)) {
                if (btApps == null) {
                    btApps = ArrayList<LocalAppClient?>()
                }
                btApps.add(app)
            }
            if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 2)) {
                if (bonjourApps == null) {
                    bonjourApps = ArrayList<LocalAppClient?>()
                }
                bonjourApps.add(app)
            }
            if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 4)) {
                if (apps == null) {
                    apps = ArrayList<LocalAppClient?>()
                }
                apps.add(app)
            }
            if (ConnFlags.hasCommonFlag(app.discSetting, discTypes, 256)) {
                if (uwbApps == null) {
                    uwbApps = ArrayList<LocalAppClient?>()
                }
                uwbApps.add(app)
            }
        }

        //ble
        if (bleApps != null) {
            // A transport is stopped only when it is running. The stop order (BLE, classic BT, BT,
            // Bonjour, NFC, UWB) differs from the start order.
            if (bleGovernor != null && bleGovernor!!.isRunning) {
                bleGovernor!!.stopDiscovery()
            }
        }

        //classic bt
        if (btClassicApps != null) {
            if (btClassicGovernor != null && btClassicGovernor!!.isRunning) {
                btClassicGovernor!!.stopDiscovery()
            }
        }

        //bt
        if (btApps != null) {
            if (btGovernor != null && btGovernor!!.isRunning) {
                btGovernor!!.stopDiscovery()
            }
        }

        //bonjour
        if (bonjourApps != null) {
            // The Bonjour, NFC and UWB governors are dereferenced with !! here, so any of them
            // that an app's bits select must exist.
            if (bonjourGovernor!!.isRunning) {
                bonjourGovernor!!.stopDiscovery()
            }
        }

        //nfc
        if (apps != null) {
            if (nfcGovernor!!.isRunning) {
                nfcGovernor!!.stopDiscovery()
            }
        }

        //uwb
        if (uwbApps != null) {
            if (uwbGovernor!!.isRunning) {
                uwbGovernor!!.stopDiscovery()
            }
        }
    }

    /**
     * Restarts discovery on the transports selected by discTypes, so that running governors pick
     * up a payload rebuilt from the current app list.
     */
    fun updateDiscovery(discTypes: Int) {
        Logger2.info(
            "DiscoveryManager",
            "update $discTypes"
        )

        // Stop and start both receive the normalized mask.
        val types = ConnFlags.normalizeFlags(discTypes)
        // Stopping first means a running governor drops its old payload before startDiscovery
        // hands it the new one.
        stopDiscovery(types)
        startDiscovery(types)

        if ((discTypes and 2) != 0 &&
            bonjourGovernor!!.isRunning
        ) {
            for (app in (miConnectService as MiConnectService).clientApps) {
                if (app.discoveryStarted && ConnFlags.hasCommonFlag(
                        app.discSetting,
                        discTypes,
                        2
                    )
                ) {
                    return
                }
            }
        }
    }

    /** State 2: the screen is off and the link of app 8 is gone, so the screen-off scan starts again. */
    fun changeState(state: Int) {
        Logger2.info("DiscoveryManager", "changeState $state")
        // Other states are only logged. Before setupGovernors, screenoffScanManager is null and
        // the restart is skipped.
        if (state == 2) screenoffScanManager?.reStartScreenoffScan()
    }

    /**
     * Passes a nearby endpoint's command, id hash and hash offset to the screen-off scan manager's
     * stored preferences. It needs setupGovernors to have run, because of the !! on the manager.
     */
    fun updateNearbyScreenOffEndpoint(data: IPCParam.ScreenOffNearbyEndpointData) {
        Logger2.debug("DiscoveryManager", "updateNearbyScreenOffEndpoint data:" + data.toString())
        val command = data.command
        val endpoint = data.endpoint
        // The endpoint's idhash and idHashOffset are handed over unchanged; how the command is
        // applied is decided by the scan manager.
        screenoffScanManager!!.updateMisSharedPreference(command, endpoint.idhash, endpoint.idHashOffset)
    }

    /**
     * As an inner class it reads the outer miConnectService, appRegistry and endPoints, so every
     * governor's reports land in this manager's state.
     */
    inner class DiscoveryListener2 : MiConnectListener {
        /**
         * Turns a transport's discovery result into at most one callback per matching app. An end
         * result destroys any identity session and marks discovery stopped. While an app is
         * already discovering, further results are dropped. Unavailable results are held back
         * until every transport the app requested has failed, and stop-success results are never
         * reported.
         */
        override fun onDiscoveryResult(discType: Int, result: Int, apps: IntArray?) {
            // A null apps array arises when buildAdvData found no requested ids; such results
            // cannot be matched to any app.
            if (apps == null) {
                Logger2.debug("DiscoveryManager", "onDiscoveryResult without apps $result")
                return
            }
            // Apps are matched on their own appId against the ids carried in the result, and only
            // apps that have started discovery are considered.
            for (app in (miConnectService as MiConnectService).clientApps) {
                if (app.discoveryStarted) {
                    for (appId in apps) {
                        if (appId == app.appId) {
                            // Locking on the app makes the read-modify-write of discovering,
                            // discoveryStarted and pendingCount atomic against other transports
                            // reporting for the same app at the same time.
                            synchronized(app) {
                                Logger2.debug(
                                    "LocalAppClient",
                                    "discoveryResult, discType:$discType, result$result"
                                )
                                val code: Int
                                // Checked again under the lock because another thread may have
                                // stopped discovery after the unlocked check. If so, the raw
                                // result is forwarded unchanged.
                                if (app.discoveryStarted) {
                                    val endCode = ResultCode.DISCOVERY_END
                                    // The end result clears discovering before the next test, so
                                    // an end is never swallowed as a duplicate.
                                    if (result == endCode.code) {
                                        app.discovering = false
                                    }
                                    // After a first success, later results are dropped. For
                                    // example, BLE and Bonjour both succeeding gives the app one
                                    // success, not two. return@synchronized leaves only this
                                    // block, and the loops go on with the next id and app.
                                    if (app.discovering) {
                                        Logger2.debug(
                                            "LocalAppClient",
                                            "result = " + ResultCode.fromInt(result).toString() + ", no need callback!"
                                        )
                                        return@synchronized
                                    }
                                    // Success marks the app as discovering; that flag is what
                                    // suppresses later duplicates.
                                    if (result == ResultCode.START_DISCOVERY_SUCCESS.code) {
                                        app.discovering = true
                                        code = result
                                    } else if (result == endCode.code) {
                                        // Ending discovery releases the app's identity session, if
                                        // one exists, before clearing both flags, so no session
                                        // outlives the discovery it belonged to.
                                        if (app.sessionId != null) {
                                            Logger2.info("LocalAppClient", "Session %s exists, destroy it")
                                            (app.service as MiConnectService).identityManager.destroySession(app.sessionId)
                                            app.sessionId = null
                                        }
                                        app.discovering = false
                                        app.discoveryStarted = false
                                        code = result
                                    } else if (result == ResultCode.START_DISCOVERY_NFC_UNAVAILABLE.code
                                        || result == ResultCode.START_DISCOVERY_BLE_UNAVAILABLE.code
                                        || result == ResultCode.START_DISCOVERY_BT_CLASSIC_UNAVAILABLE.code
                                        || result == ResultCode.START_DISCOVERY_BT_UNAVAILABLE.code
                                        || result == ResultCode.START_DISCOVERY_BONJOUR_UNAVAILABLE.code
                                        || result == ResultCode.DISCOVERY_NOT_ALLOWED_IN_CONNECTION.code
                                    ) {
                                        // Each failed transport adds its bit to pendingCount. For
                                        // example, with discSetting 66 (64|2), BLE failing gives
                                        // 64 and is held back; Bonjour then failing gives 66, and
                                        // a single START_DISCOVERY_ERROR is reported.
                                        app.pendingCount =
                                            app.pendingCount or discType
                                        // Exact equality is required, so the error is reported
                                        // only when the collected bits match discSetting bit for
                                        // bit.
                                        if (app.pendingCount != app.discSetting) {
                                            Logger2.debug(
                                                "LocalAppClient",
                                                "discTypesOfStartDiscoveryError:" + app.pendingCount
                                            )
                                            return@synchronized
                                        }
                                        // The transport-specific code is replaced by the general
                                        // error code, so the app never sees which transport
                                        // failed.
                                        code = ResultCode.START_DISCOVERY_ERROR.code
                                    } else {
                                        code = result
                                    }
                                    // Stop-success results are consumed here and never reach the
                                    // app's callback.
                                    if (code == ResultCode.STOP_DISCOVERY_SUCCESS.code) {
                                        Logger2.debug(
                                            "LocalAppClient",
                                            "no need callback for " + code + " with " + app.appId
                                        )
                                        return@synchronized
                                    }
                                } else {
                                    // Reached only when discoveryStarted became false between the
                                    // outer check and the lock.
                                    code = result
                                }
                                // Discovery results are delivered through onConnected with the app
                                // id and the chosen code. Without a callback, the latch and the
                                // duration report are skipped as well.
                                val callback = app.callback
                                if (callback != null) {
                                    callback.onConnected(app.appId, code)
                                    // The latch lets a thread waiting on startDiscovery continue
                                    // once the first result has been reported.
                                    if (app.notifyLatch != null) {
                                        Logger2.debug("LocalAppClient", "report discoveryResult ok, countDown")
                                        app.notifyLatch.countDown()
                                    }
                                    // Closes the "startDiscovery" API timing for this app with the
                                    // reported code.
                                    ApiDurationReporter.lazyInstance.value
                                        .endApiCall(app.appId, code, "startDiscovery")
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Handles one found endpoint in stages. First come validation and a Bonjour subnet filter.
         * Advertisements whose first flag byte has bit 0 set are then treated as requests to local
         * servers and end the method. All others are delivered to client apps, cached and
         * broadcast, and finally routed to internal handlers by app id.
         */
        override fun onEndpointFound(endPoint: EndPoint?, adv_data: MiConnectAdvData?) {
            if (endPoint == null || adv_data == null) {
                Logger2.error(
                    "DiscoveryManager",
                    "onEndpointFound: endpoint or advData is null"
                )
                return
            }
            // An endpoint without flag bytes is dropped before any stage, so it is neither cached
            // nor delivered.
            val flags = adv_data.flags
            if (flags == null || flags.isEmpty()) {
                return
            }
            // Bonjour results are compared against the current Wi-Fi P2P peer address, so that
            // Bonjour and P2P do not report the same link.
            if (AppDiscTypeEnum.IP_BONJOUR == AppDiscTypeEnum.valueOf(endPoint.discType.id)) {
                // The P2P address is taken first from the Wi-Fi governor's config remoteIp, then
                // from the group owner address in CommStateMonitor, and is null when neither
                // exists.
                val wifiInterface = MiConnectService.instance.wifiGovernor
                val wifiP2pConfigHolder = wifiInterface.wifiP2pConfig
                val p2pIp: String?
                if (wifiP2pConfigHolder != null && !TextUtils.isEmpty(wifiP2pConfigHolder.remoteIp)) {
                    p2pIp = wifiP2pConfigHolder.remoteIp
                } else {
                    val p2pInfo: WifiP2pInfo? = CommStateMonitor.wifiP2pInfo
                    if (p2pInfo != null) {
                        p2pIp = p2pInfo.groupOwnerAddress?.hostAddress
                    } else {
                        p2pIp = null
                    }
                }

                // In MCC mode only endpoints on the same subnet as the p2p peer are kept
                val skip =
                    (endPoint.deviceType == 5
                            && wifiInterface.isCurrentlyMcc && wifiP2pConfigHolder != null
                            && wifiP2pConfigHolder.remoteDeviceType == 5)
                if (skip) {
                    val bonjourService = endPoint.bonjourService
                    if (bonjourService != null) {
                        val bonjourIp = bonjourService.ip
                        // If a string has no dot, lastIndexOf gives -1 and the prefix becomes the
                        // empty string.
                        val equals = !TextUtils.isEmpty(bonjourIp) &&
                                !TextUtils.isEmpty(
                                    p2pIp
                                ) &&
                                TextUtils.equals(
                                    bonjourIp.substring(0, bonjourIp.lastIndexOf(".") + 1),
                                    p2pIp!!.substring(0, p2pIp.lastIndexOf(".") + 1)
                                )
                        // A Bonjour endpoint rejected here never reaches the caching or dispatch
                        // stages.
                        if (!equals) {
                            Logger2.warn(
                                "DiscoveryManager",
                                "onEndpointFound: non p2p with devType as " + endPoint.deviceType
                            )
                            return
                        }
                    }
                } else {
                    // Outside that case the test is reversed: an endpoint on the P2P peer's subnet
                    // is dropped, and endpoints elsewhere, or with either IP empty, pass.
                    val bonjourService = endPoint.bonjourService
                    if (bonjourService != null) {
                        val bonjourIp = bonjourService.ip
                        if (!TextUtils.isEmpty(bonjourIp) &&
                            !TextUtils.isEmpty(
                                p2pIp
                            ) &&
                            TextUtils.equals(
                                bonjourIp.substring(0, bonjourIp.lastIndexOf(".") + 1),
                                p2pIp!!.substring(0, p2pIp.lastIndexOf(".") + 1)
                            )
                        ) {
                            Logger2.error(
                                "DiscoveryManager",
                                "onEndpointFound bonjour discType in p2p state"
                            )
                            return
                        }
                    }
                }
            }
            // appRegistry is non-null only when a service was given at construction; the !! below
            // relies on that.
            val localAppServerHolder = appRegistry

            // Bit 0 of the first flag byte routes the advertisement to local servers. This branch
            // always ends at the return below, so client delivery, caching and internal dispatch
            // never run for such advertisements.
            if ((flags[0].toInt() and 0x01) == 1) {
                var isRespondSucceeded = false
                // Every advertised id is checked against every local server id, so one
                // advertisement can reach several servers.
                for (as_ in localAppServerHolder!!.serverList as List<LocalAppServer>) {
                    for (appId in adv_data.apps) {
                        val serverAppId = as_.serverId
                        if (appId == serverAppId) {
                            // The per-app payload stored under the server's id carries the request
                            // details checked below.
                            val clientAppData = adv_data.getAdvData(serverAppId)
                            if (clientAppData == null) {
                                Logger2.error(
                                    "LocalAppServer",
                                    "appData is empty, abort add"
                                )
                            } else {
                                Logger2.debug(
                                    "LocalAppServer",
                                    "client appData:" + PrivacyUtils2.hexDump(
                                        clientAppData.size,
                                        clientAppData
                                    )
                                )

                                val idhash_matched: Boolean
                                // The request must be exactly 5 bytes. Byte 0 is read as the Wi-Fi
                                // channel, bytes 1 to 3 as a short id hash, and byte 4 as the
                                // random key.
                                if (clientAppData.size != 5) {
                                    idhash_matched = false
                                } else {
                                    // copyOfRange's end index is exclusive, so this takes bytes at
                                    // indices 1, 2 and 3.
                                    val requestIdHash2 =
                                        Arrays.copyOfRange(clientAppData, 1, 4)
                                    val localIdHash2 =
                                        (as_.service as MiConnectService).identityManager
                                            .shortIdHash2
                                    // Only requests naming this device's short id hash go on; any
                                    // other request is logged and ignored.
                                    if (!Arrays.equals(requestIdHash2, localIdHash2)) {
                                        Logger2.error(
                                            "LocalAppServer",
                                            "idhash is not matched, requestIdHash:" + String(
                                                requestIdHash2
                                            ) + " localIdHash:" + String(localIdHash2)
                                        )
                                        idhash_matched = false
                                    } else {
                                        idhash_matched = true
                                    }
                                }

                                if (idhash_matched) {
                                    // An existing remote client for this endpoint is reused.
                                    // Creation happens under the server's lock, so concurrent
                                    // finds on the same server do not race inside
                                    // addRemoteAppClient.
                                    var local_as: RemoteAppClient? = as_.getRemoteAppClient(endPoint)
                                    if (local_as == null) {
                                        // The lookup happens outside the lock, so two threads can
                                        // both see null; each then calls addRemoteAppClient under
                                        // the lock.
                                        synchronized(as_) { local_as = as_.addRemoteAppClient(endPoint) }
                                    }
                                    val client = local_as!!
                                    val mode: Int = adv_data.versionMajor
                                    val minor: Int = adv_data.versionMinor
                                    // Old peers use the direct connection request, and everything
                                    // else uses the invite path. Major 0 with any minor, or major
                                    // 1 with minor up to 2, counts as old, as does any peer when
                                    // the server is marked as a mirror v1 SDK. For example, 1.2 is
                                    // old while 1.3 and 2.0 are not.
                                    if (mode <= 1 && (mode != 1 || minor <= 2) || as_.isMirrorV1Sdk) {
                                        Logger2.debug(
                                            "LocalAppServer",
                                            "IDMRequestConnection isMirror1Sdk " + as_.isMirrorV1Sdk
                                        )
                                        val info = client.endPointInfo
                                        Logger2.debug(
                                            "RemoteAppClient",
                                            "IDMRequestConnection by " + String(info.idHash)
                                        )
                                        // requestConnectionDone limits the request to one per
                                        // client; it is set below, and a ResetConnectionTask for
                                        // the client runs 10 000 ms later.
                                        if (!client.requestConnectionDone) {
                                            // The channel byte is read as unsigned, so 0xFF gives
                                            // 255 rather than -1.
                                            val wifi_channel =
                                                clientAppData[0].toInt() and 0xFF
                                            // The last byte is the random key; with the fixed
                                            // 5-byte length this is index 4.
                                            val randomKey = clientAppData[clientAppData.size - 1]
                                            val wifi_pwd_random_key = randomKey.toInt() and 0xFF
                                            Logger2.debug(
                                                "RemoteAppClient",
                                                "wifi_pwd_random_key:$wifi_pwd_random_key"
                                            )
                                            val clientInfo = client.endPointInfo
                                            val param: ConnParam?
                                            if (clientInfo == null) {
                                                Logger2.error("RemoteAppClient", "-generateConnParam- info is null")
                                                param = null
                                            } else {
                                                // The stored endpoint, looked up by the client's id
                                                // hash, provides the secret (deviceId), ssid
                                                // (model), MAC (address) and name. Without it no
                                                // connection parameters are built.
                                                val pointEntity =
                                                    EndPointStore.InstanceHolder.instance.getEndPoint(clientInfo.idHash)
                                                if (pointEntity != null) {
                                                    // The password is derived from deviceId and the
                                                    // advertised random key, so each advertisement with
                                                    // a new key yields a new password.
                                                    val init_pwd: String? = pointEntity.deviceId
                                                    val random_pwd: String?
                                                    if (init_pwd != null && !init_pwd.isEmpty()) {
                                                        // The derivation fills a 64-byte key with the random
                                                        // key byte, AES-encrypts the deviceId bytes with it
                                                        // and a 16-byte salt, and runs HMAC-SHA256 over the
                                                        // deviceId bytes and the ciphertext. The invite
                                                        // branch below repeats it step for step, so the two
                                                        // must be changed together.
                                                        val sessionKey = ByteArray(64)
                                                        Arrays.fill(sessionKey, randomKey)
                                                        val salt = ByteArray(16)
                                                        val cipherText: ByteArray = CryptoUtil2.aesEncryptNoPadding(
                                                            init_pwd.toByteArray(),
                                                            sessionKey, salt
                                                        )
                                                        // HMAC-SHA256 yields 32 bytes, which Base64 encodes
                                                        // as 44 characters, so taking the first 16 never
                                                        // runs past the end.
                                                        random_pwd = Base64Util.encode(
                                                            CryptoUtil2.hmacSha256(init_pwd.toByteArray(), cipherText)
                                                        ).substring(0, 16)
                                                    } else {
                                                        Logger2.error("RemoteAppClient", "init_pwd is null or empty!")
                                                        random_pwd = null
                                                    }
                                                    Logger2.verbose(
                                                        "RemoteAppClient",
                                                        "generateConnParam, idhash: " + String(pointEntity.keyHash) +
                                                                " \n ssid: " + pointEntity.model +
                                                                " name: " + pointEntity.name +
                                                                " wifiaddr: " + pointEntity.address +
                                                                " channel:" + wifi_channel +
                                                                " random_key:" + wifi_pwd_random_key
                                                    )
                                                    // The advertised channel and the derived password
                                                    // are combined with the stored endpoint's ssid and
                                                    // MAC; the remote and local IPs are left as
                                                    // WifiConnConfig initialises them.
                                                    val wifiConfig = WifiConnConfig()
                                                    wifiConfig.ssid = pointEntity.model
                                                    wifiConfig.pwd = random_pwd
                                                    wifiConfig.channel = wifi_channel
                                                    wifiConfig.macAddr = pointEntity.address
                                                    param = ConnParam()
                                                    // Type 1 is mapped by the when below to WIFI_P2P_GC.
                                                    param.connType = 1
                                                    param.config = wifiConfig
                                                    param.idHash = String(clientInfo.idHash)
                                                } else {
                                                    Logger2.error(
                                                        "RemoteAppClient",
                                                        "-generateConnParam- pointEntity is null!!! idHash loged by log.v"
                                                    )
                                                    Logger2.verbose(
                                                        "RemoteAppClient",
                                                        "-generateConnParam- pointEntity is null, idhash:" + String(clientInfo.idHash)
                                                    )
                                                    param = null
                                                }
                                            }
                                            // Without parameters (no endpoint info or no stored
                                            // endpoint), the request is not sent, the flag stays
                                            // false, and a later advertisement can try again.
                                            if (param != null) {
                                                // The service UUID is the three-byte form of the
                                                // local idHash2 followed by the client's appId. For
                                                // example, if the bytes read as abc and the appId is
                                                // 7, the UUID is abc7.
                                                val uuidBytes = ByteUtils.ensureThreeBytes(
                                                    (client.connService as MiConnectService).identityManager.idHash2
                                                )
                                                val serviceUuid: String = String(uuidBytes) + client.appId
                                                val procManager = IdmServerProcManager.instance
                                                val endpoint = IDMServiceProto.Endpoint.newBuilder()
                                                    .setMcVersion(258).build()
                                                // The server id selects the local server process,
                                                // and the service id goes into the request; both are
                                                // derived natively from the same UUID.
                                                val serverId = IDMNative.getInstance().nativeGetServerId(serviceUuid)
                                                val serviceId = IDMNative.getInstance().nativeGetServiceUuid(serviceUuid)
                                                val requestBuilder = IDMServiceProto.IDMConnectServiceRequest.newBuilder()
                                                    .setEndpoint(endpoint)
                                                val connParamBuilder = IDMServiceProto.ConnParam.newBuilder()
                                                // The integer connection types map to protocol enum
                                                // values; any other value becomes UNKNOWN and is
                                                // logged.
                                                when (param.connType) {
                                                    0 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WIFI_P2P_GO)
                                                    1 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WIFI_P2P_GC)
                                                    2 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WIFI_SOFTAP)
                                                    3 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WIFI_STATION)
                                                    4 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.BT_RFCOMM)
                                                    8 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.BT_GATT)
                                                    16 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.BLE_GATT)
                                                    256 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WLAN_P2P)
                                                    512 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WLAN_SOFTAP)
                                                    1024 -> connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.WLAN_GC_SOFTAP)
                                                    else -> {
                                                        connParamBuilder.setConnType(IDMServiceProto.ConnParam.ConnType.UNKNOWN)
                                                        Log.e("ConnParam", "ConnType is unKnown")
                                                    }
                                                }
                                                // param.config was set to a WifiConnConfig above,
                                                // which makes the unchecked cast hold on this path.
                                                val connConfig = param.config
                                                if (connConfig != null) {
                                                    val wifiConfig = connConfig as WifiConnConfig
                                                    val wifiBuilder = IDMServiceProto.WifiConfig.newBuilder()
                                                    val ssid = wifiConfig.ssid
                                                    // Generated protobuf setters throw on null, so each
                                                    // optional string is set only when present.
                                                    if (ssid != null) {
                                                        wifiBuilder.setSsid(ssid)
                                                    }
                                                    val pwd = wifiConfig.pwd
                                                    if (pwd != null) {
                                                        wifiBuilder.setPwd(pwd)
                                                    }
                                                    wifiBuilder.setUse5GBand(wifiConfig.use5GBand)
                                                    wifiBuilder.setChannel(wifiConfig.channel)
                                                    val macAddr = wifiConfig.macAddr
                                                    if (macAddr != null) {
                                                        wifiBuilder.setMacAddr(macAddr)
                                                    }
                                                    val remoteIp = wifiConfig.remoteIp
                                                    if (remoteIp != null) {
                                                        wifiBuilder.setRemoteIp(remoteIp)
                                                    }
                                                    val localIp = wifiConfig.localIp
                                                    if (localIp != null) {
                                                        wifiBuilder.setLocalIp(localIp)
                                                    }
                                                    connParamBuilder.setConfig(wifiBuilder.build().toByteString())
                                                }
                                                // Error code, connection level, RPC channel and
                                                // account type are all sent as 0, and the client id
                                                // as an empty string.
                                                connParamBuilder.setErrCode(0)
                                                val paramIdHash = param.idHash
                                                if (paramIdHash != null) {
                                                    connParamBuilder.setIdHash(paramIdHash)
                                                }
                                                connParamBuilder.setConnLevel(0)
                                                connParamBuilder.setRpcChannel(0)
                                                connParamBuilder.setAccountType(0)
                                                // The request carries the invited status, so the
                                                // server process handles it as an incoming
                                                // invitation.
                                                val request = requestBuilder.setConnParam(connParamBuilder.build())
                                                    .setClientId("").setServiceId(serviceId)
                                                    .setStatus(ResponseCode.ConnectCode.CONN_STAT_INVITED.code)
                                                    .build()
                                                // If no process is registered for the server id, the
                                                // request is only logged; the done flag and the
                                                // reset task below are still set.
                                                val serverProc = procManager.serverProcs[serverId]
                                                if (serverProc != null) {
                                                    serverProc.onConnectServiceStatus(request)
                                                } else {
                                                    Logger2.error(
                                                        "IdmServerProcManager",
                                                        "remoteRequestConnection: server not fount for serverId = " + serverId
                                                    )
                                                }
                                                // The flag is set even when the server process was
                                                // missing, so no retry happens until the scheduled
                                                // task runs.
                                                client.requestConnectionDone = true
                                                Logger2.debug(
                                                    "RemoteAppClient",
                                                    "IDMRequestConnection done,  serviceUuid:$serviceUuid"
                                                )

                                                // A new Timer runs ResetConnectionTask once with
                                                // this client after 10 000 ms.
                                                Timer().schedule(ResetConnectionTask(client), 10000L)
                                            }
                                        }
                                    } else {
                                        // Newer peers get an invite registered with InviteManager
                                        // instead of a direct connection request.
                                        Logger2.debug("LocalAppServer", "acceptFoundEndpoint")
                                        val inviteManager = InviteManager.getInstance()
                                        Logger2.debug("c", "receiveBleInviteEvent.")
                                        val bleAppId: Int = client.appId
                                        // The payload is read under the client's appId, which
                                        // differs from the server-id lookup on the legacy path.
                                        val appData: ByteArray? = adv_data.getAdvData(bleAppId)
                                        // Any non-empty payload is accepted here. With a single
                                        // byte, the channel and the random key are the same byte.
                                        if (appData != null && appData.isNotEmpty()) {
                                            val bleChannel =
                                                appData[0].toInt() and 0xFF
                                            val randomKey = appData[appData.size - 1]
                                            Logger2.debug(
                                                "c",
                                                "wifi_pwd_random_key:" + (randomKey.toInt() and 0xFF)
                                            )
                                            // The stored endpoint is looked up by the found
                                            // endpoint's id hash; when it is missing, nothing is
                                            // registered and only an error is logged.
                                            val pointEntity =
                                                EndPointStore.InstanceHolder.instance.getEndPoint(endPoint.getIdHash())
                                            if (pointEntity == null) {
                                                Logger2.error(
                                                    "c",
                                                    "pointEntity is null, idhash:" + String(endPoint.getIdHash())
                                                )
                                            } else {
                                                val init_pwd: String? = pointEntity.deviceId
                                                val random_pwd: String?
                                                if (init_pwd != null && !init_pwd.isEmpty()) {
                                                    // This matches the legacy derivation exactly, so
                                                    // both paths produce the same password for the same
                                                    // deviceId and key.
                                                    val sessionKey = ByteArray(64)
                                                    Arrays.fill(sessionKey, randomKey)
                                                    val salt = ByteArray(16)
                                                    val cipherText: ByteArray = CryptoUtil2.aesEncryptNoPadding(
                                                        init_pwd.toByteArray(),
                                                        sessionKey, salt
                                                    )
                                                    val pwdByte: ByteArray = CryptoUtil2.hmacSha256(
                                                        init_pwd.toByteArray(),
                                                        cipherText
                                                    )
                                                    random_pwd = Base64Util.encode(pwdByte).substring(0, 16)
                                                } else {
                                                    Logger2.error("m", "init_pwd is null or empty!")
                                                    random_pwd = null
                                                }
                                                // Without a password, no invite is built or
                                                // registered.
                                                if (TextUtils.isEmpty(random_pwd)) {
                                                    Logger2.error(
                                                        "c",
                                                        "Ble pswd is null" + String(endPoint.getIdHash())
                                                    )
                                                } else {
                                                    // The invite includes the raw app payload, the
                                                    // channel, the password, the stored device details
                                                    // and connection type 2.
                                                    val localApp =
                                                        DeviceInfoProto.App.newBuilder().setAppId(bleAppId).setAdvData(
                                                            ByteString.copyFrom(appData)
                                                        ).build()
                                                    val invite =
                                                        DeviceInfoProto.InviteLetter.newBuilder().setChannel(bleChannel).setPwd(
                                                            random_pwd
                                                        ).setDeviceType(pointEntity.kind).setIdHash(
                                                            String(pointEntity.keyHash)
                                                        ).setMacAddr(pointEntity.address).setName(pointEntity.name).setSsid(
                                                            pointEntity.model
                                                        ).setConnType(2).addApps(localApp).build()
                                                    // An invite is registered only if a server callback
                                                    // exists for this app id.
                                                    val localAr =
                                                        MiConnectService.instance.getServerCallback(bleAppId, 1)
                                                    if (localAr != null) {
                                                        // bleInvite is set before registration, so
                                                        // InviteManager sees the flag already set when it
                                                        // handles the invite.
                                                        inviteManager.bleInvite = true
                                                        inviteManager.registerInvite(
                                                            bleAppId,
                                                            invite,
                                                            localAr,
                                                            client,
                                                            endPoint
                                                        )
                                                    }
                                                }
                                            }
                                        } else {
                                            Logger2.error("c", "receiveBleInviteEvent appData is error.")
                                        }
                                    }
                                }
                            }
                            // Set whenever an advertised id equals a server id, even if the
                            // payload was missing or the hash did not match, so the fallback below
                            // is then skipped.
                            isRespondSucceeded = true
                        }
                    }
                }
                // The fallback runs only when no local server id matched: app id 3 found over
                // discType 64 is handed to the matching local client app.
                if (!isRespondSucceeded) {
                    for (appId in adv_data.apps) {
                        // Each advertised id equal to 3 goes through this check, so a repeated id
                        // is handled more than once.
                        if (appId == 3) {
                            val appData = adv_data.appsData
                            // This return ends the whole callback, not just this loop.
                            if (appData == null || appData.size == 0) {
                                return
                            }
                            // Checked against 64 and again against AppDiscTypeEnum.BLE.id below;
                            // both must hold.
                            if (endPoint.discType.id == 64) {
                                val client = (miConnectService as MiConnectService).getClientApp(appId)
                                if (client != null &&
                                    endPoint.discType.id == AppDiscTypeEnum.BLE.id
                                ) {
                                    Logger2.debug("IntentDispatcher", "compare idHash")
                                    val targetIdHash = endPoint.getIdHash()
                                    val livingIdHash = MiIdentityManager.SingletonHolder.instance.idHash2
                                    // Only an endpoint whose id hash starts with the same three
                                    // bytes as this device's idHash2 is accepted. After adding the
                                    // found server, advertising for the app is stopped.
                                    if (targetIdHash != null &&
                                        livingIdHash != null &&
                                        targetIdHash.size > 0 &&
                                        livingIdHash.size > 0 &&
                                        ByteUtils.equalsFirstThreeBytes(targetIdHash, livingIdHash)
                                    ) {
                                        client.addFoundAppServer(endPoint, adv_data, appId)
                                        (miConnectService as MiConnectService).appManagerStub.stopAdvertising(appId)
                                    }
                                }
                            }
                        }
                    }
                }
                return
            }
            // Delivery to client apps. An app that has not started discovery only gets updates to
            // servers it already knows, over discType 64; discType 16 always takes the full path
            // below.
            for (as_ in (miConnectService as MiConnectService).clientApps) {
                // The continue skips the full delivery, so such apps never get new servers added
                // from this callback.
                if (!as_.discoveryStarted && endPoint.discType.id != 16) {
                    for (appId in adv_data.apps) {
                        if (endPoint.discType.id == 64 &&
                            (endPoint.discType.id and as_.discSetting) != 0 && as_.isClientRequested(appId)
                        ) {
                            val server = as_.getRemoteAppServer(appId, endPoint)
                            if (server != null) {
                                // The endpoint is enriched from the advertisement before it
                                // replaces the server's stored endpoint.
                                LocalAppClient.enrichEndPoint(endPoint, adv_data)
                                val at = AppDiscTypeEnum.valueOf(endPoint.discType.id)
                                // Only an existing endpoint of the same discovery type is updated;
                                // a server without one is left unchanged.
                                if (server.endPoints.get(at) != null) {
                                    server.updateEndPoint(
                                        server.endPoints.get(at) as EndPoint,
                                        endPoint
                                    )
                                }
                            }
                        }
                    }
                    continue
                }
                // Full path: an app gets the server once per advertised id it requested, provided
                // the endpoint's discType shares a bit with its discSetting or is 16.
                for (appId in adv_data.apps) {
                    if (as_.isClientRequested(appId) &&
                        ((endPoint.discType.id and as_.discSetting) != 0 || endPoint.discType.id == 16)
                    ) {
                        if (UwbEndPointManager.instance != null) {
                            val uwbEndPointManager = UwbEndPointManager.instance
                            // Endpoints without a ranging type are passed to the UWB manager, but
                            // only if the advertisement lists the manager's mode id. They go as
                            // message 1 carrying the endpoint and its advertisement.
                            if (endPoint.rangingType == AppRangingTypeEnum.NONE) {
                                var valid = false
                                for (myAppId in adv_data.apps) {
                                    if (myAppId == uwbEndPointManager.mode) {
                                        valid = true
                                        break
                                    }
                                }
                                if (valid) {
                                    // contentToString renders the id hash bytes as a numeric list,
                                    // so the log shows byte values rather than text.
                                    val epInfo = endPoint.getIdHash().contentToString()
                                    val message = Message.obtain()
                                    message.what = 1
                                    message.obj = Pair(endPoint, adv_data)
                                    uwbEndPointManager.reporter.post(message)
                                    Logger2.info("UwbEndPointRefesher", "EndPoint $epInfo found")
                                }
                            }
                        }
                        // addFoundAppServer is called once per matching id, so an advertisement
                        // listing two requested ids adds through two calls.
                        as_.addFoundAppServer(endPoint, adv_data, appId)
                        val reporter = IdmDiscDurationReporter.lazyInstance.value
                        val discTypeId = endPoint.discType.id
                        // A pending duration tracker for this app id, if any, is closed with the
                        // discovery type and the milliseconds elapsed since its startTime on the
                        // elapsedRealtime clock, then finished and recycled.
                        val track = reporter.getEvent("DiscDurationReporter$appId")
                        if (track is IdmDiscDurationReporter.IdmDiscDurationTracker) {
                            Logger2.verbose(
                                "DiscDurationReporter",
                                "deal track appId[$appId], discType[$discTypeId]"
                            )
                            track.setDiscType(discTypeId)
                            // elapsedRealtime keeps counting during deep sleep, so the duration
                            // includes time the device was asleep.
                            track.putMetadata(SystemClock.elapsedRealtime() - track.startTime, "duration")
                            track.finishV1()
                            track.recycle()
                        }
                    }
                }
            }

            // Endpoints are matched by equality and discovery type
            if (endPoint.getIdHash() != null && adv_data.apps.size != 0) {
                // Endpoints whose discType has no bit other than IP_BONJOUR's are neither cached
                // nor dispatched.
                if ((endPoint.discType.id and AppDiscTypeEnum.IP_BONJOUR.id.inv()) != 0) {
                    var need_notify_upper = true
                    // need_notify_upper is decided under the lock, but the dispatch happens after
                    // release, so the broadcast does not hold the cache lock.
                    synchronized(endPoints) {
                        for (i in endPoints.indices) {
                            val ei: ScanResultInfo = endPoints[i]
                            // A cached entry matches on EndPoint equality and the same discType
                            // id. Equal advertising data means nothing changed and nothing is
                            // sent; different data replaces the entry and notifies; no match
                            // appends a new entry and notifies.
                            if ((ei.endPoint == endPoint) &&
                                (ei.endPoint.discType.id == endPoint.discType.id)
                            ) {
                                if (ei.advData != adv_data) {
                                    // Removal and re-adding move the entry to the end; the loop is
                                    // left immediately, so the shifted indices are never used.
                                    endPoints.removeAt(i)
                                    endPoints.add(
                                        ScanResultInfo(endPoint, adv_data)
                                    )
                                    Logger2.debug(
                                        "DiscoveryManager",
                                        "update end point"
                                    )
                                } else {
                                    // This is the path a notifyEndPoints replay takes, since it
                                    // passes back the cached advData object.
                                    need_notify_upper = false
                                }
                                return@synchronized
                            }
                        }
                        endPoints.add(ScanResultInfo(endPoint, adv_data))
                    }
                    // The endpoint intent is dispatched only for a new or changed advertisement,
                    // which avoids repeated broadcasts for unchanged ones.
                    if (need_notify_upper) {
                        EndpointIntentDispatcher.dispatch(endPoint, adv_data)
                    }
                } else {
                    Logger2.verbose(
                        "DiscoveryManager",
                        "no need background notify ENDPOINT " + endPoint.name
                    )
                }
            }

            // dispatch to internal services
            for (appId in adv_data.apps) {
                Logger2.debug("IntentDispatcher", "dispatchToInternal enter for $appId")
                // Id 16378 is handed to the tap action dispatcher with a source value: 1 for
                // discType 4, and 2 for discType 64 or 1. On any other discType this id is skipped
                // with continue.
                if (appId == 16378) {
                    val appData = adv_data.appsData
                    if (appData != null && appData.size != 0) {
                        val clientMiConnectAppData = adv_data.getAdvData(16378)
                        val discTypeId = endPoint.discType.id
                        val source: Int
                        // For example, discType 16 hits the continue here and never reaches the
                        // dispatcher.
                        if (discTypeId != 64 && discTypeId != 1) {
                            if (discTypeId != 4) {
                                continue
                            }
                            source = 1
                        } else {
                            source = 2
                        }
                        Logger2.verbose(
                            "IntentDispatcher", "dispatchToInternal to Tap Dispatcher"
                        )
                        // This sets the tap logger's level globally every time a packet arrives.
                        IDMTapLogger.logLevel = 5
                        val dispatcher = InnerActionDispatcher.Holder.INSTANCE
                        val platform = DeviceConstants.platformType
                        // Packets are dispatched only on platform types 1 and 8; on other
                        // platforms they are dropped after the log line.
                        if (platform == 1 || platform == 8) {
                            Logger2.verbose(
                                "InnerActionDispatcherApp",
                                StringBuilder("acceptActionPacket:").append(adv_data.apps[0])
                                    .append(", for ")
                                    .append(if (source != 1) (if (source != 2) "NONE" else "BT") else "NFC_TAG")
                                    .toString()
                            )
                            val handler = dispatcher.handler
                            // Removing a pending message 1 first leaves at most one undelivered
                            // packet in the queue, the newest.
                            if (handler.hasMessages(1)) {
                                handler.removeMessages(1)
                            }
                            // The message carries the source, the raw app payload, and the
                            // endpoint and advertisement as parcelables.
                            val message = handler.obtainMessage(1)
                            message.data.putInt("source", source)
                            message.data.putByteArray("data", clientMiConnectAppData)
                            message.data.putParcelable("endpoint", endPoint)
                            message.data.putParcelable("adv_data", adv_data)
                            message.sendToTarget()
                        }
                    }
                } else if (appId == 5) {
                    // Id 5 broadcasts the BLE device address and the endpoint's rawDistance as
                    // rssi, but only for endpoints that have a BLE device.
                    val btDevice: BluetoothDevice? = endPoint.bleDevice
                    if (btDevice != null) {
                        // send rssi of bt
                        val address: String = btDevice.address
                        // rawDistance is sent unchanged under the rssi extra.
                        val rssi: Int = endPoint.rawDistance
                        if (TextUtils.isEmpty(address)) {
                            Logger2.error("UwbRelayController", "Illegal bt addr")
                        } else {
                            val bleRssiIntent = Intent("com.xiaomi.mi_connect_service.music_relay.ble")
                            bleRssiIntent.putExtra("RelayAppData", address)
                            bleRssiIntent.putExtra("rssi", rssi)
                            MiConnectService.instance.sendBroadcast(bleRssiIntent)
                            Logger2.debug(
                                "UwbRelayController",
                                "call " + AddressUtils.mask(address) + "ble ranging changed , rssi : " + rssi
                            )
                        }
                    }
                }
            }
        }

        /**
         * Handles a lost endpoint. For each app that has started discovery and requested a lost
         * id, the matching server drops or parks the endpoint. If none remains, the loss is
         * reported once and an idle server is released. Afterwards the cache entry is removed and
         * a lost message may be posted to the UWB manager.
         */
        override fun onEndpointLost(ep: EndPoint?, app_ids: IntArray?) {
            // Without an endpoint or ids nothing can be matched, so the cache is not touched
            // either.
            if (ep == null || app_ids == null) {
                Logger2.error(
                    "DiscoveryManager", "onEndpointLost: invalid Endpoint"
                )
                return
            }

            // The search repeats for each requested lost id, so after a server is removed, later
            // ids find no server and only log.
            for (as_ in (miConnectService as MiConnectService).clientApps) {
                if (!as_.discoveryStarted) {
                    continue
                }
                for (app_id in app_ids) {
                    if (!as_.isClientRequested(app_id)) {
                        continue
                    }
                    Logger2.debug(
                        "LocalAppClient",
                        "handleLostAppServer: " + ep.name
                    )
                    // The server is looked up by endpoint, not by app id, so any requested id
                    // leads to the same server.
                    val theServer = as_.findRemoteAppServer(ep)
                    if (theServer != null) {
                        Logger2.debug(
                            "RemoteAppServer",
                            "-endPointLost- discType is " + AppDiscTypeEnum.valueOf(ep.discType.id)
                        )
                        // If the lost endpoint's discovery type is the one being connected or
                        // already connected, it is parked in lostEndPoint instead of being
                        // removed, so an active link is not torn down by a missed advertisement.
                        val endPoint: EndPoint? = theServer.connectingEndPoint.get()
                        if ((endPoint != null && AppDiscTypeEnum.valueOf(
                                endPoint.discType.id
                            ) == AppDiscTypeEnum.valueOf(ep.discType.id))
                            || theServer.connectedEndPoints.containsKey(
                                AppDiscTypeEnum.valueOf(
                                    ep.discType.id
                                )
                            )
                        ) {
                            theServer.lostEndPoint.set(ep)
                            Logger2.debug(
                                "RemoteAppServer",
                                "-endPointLost- this endPoint is busy now,ignore."
                            )
                        } else {
                            theServer.removeLostEndPoint(ep)
                        }
                        // electEndPoint decides whether any endpoint remains. Null means the
                        // server is no longer advertising on any type.
                        val lostEp: EndPoint? = theServer.electEndPoint()
                        if (lostEp == null) {
                            Logger2.debug(
                                "LocalAppClient",
                                "advertising lost with server[" + theServer.serviceType + "]"
                            )
                            // isPendingFound prevents a second report, as long as the flag stays
                            // set.
                            if (!theServer.isPendingFound) {
                                val callback = theServer.callback
                                // Account-level security with a server that is not verified blocks
                                // the report for every app except id 5.
                                val isUnverified =
                                    (theServer.verifyStatus.code != VerifyStatus.VERIFIED_SUCCEED.code
                                            && SecurityTypeHelper.isAccountLevel(as_.securityType))
                                if (callback != null) {
                                    // A blocked report leaves isPendingFound false, so a later
                                    // loss can still be reported once the conditions change.
                                    if (isUnverified && as_.appId != 5) {
                                        Logger2.debug(
                                            "LocalAppClient",
                                            "AccountLevelButNotVerifySucceed true," +
                                                    "lost cannot report discoverySecurityType:" + as_.securityType
                                        )
                                    } else {
                                        val serviceId: Int = theServer.serviceType
                                        val appId: Int = theServer.requestId
                                        val testInfo = JSONObject()
                                        // The report is JSON with one idhash field holding the
                                        // three-byte hash decoded as UTF-8. For example, bytes for
                                        // abc give {"idhash":"abc"}.
                                        val idHashBytes = ByteUtils.ensureThreeBytes(theServer.getIdHash())
                                        try {
                                            testInfo.put(
                                                "idhash",
                                                String(idHashBytes, StandardCharsets.UTF_8)
                                            )
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        // The loss is delivered through onPairing with the server
                                        // type, the request id and that JSON.
                                        callback.onPairing(serviceId, appId, testInfo.toString())
                                        theServer.isPendingFound = true
                                        Logger2.debug(
                                            "LocalAppClient", "lost report complete"
                                        )
                                    }
                                } else {
                                    Logger2.error(
                                        "LocalAppClient",
                                        "callback is null,lost cannot report"
                                    )
                                }
                            } else {
                                Logger2.debug(
                                    "LocalAppClient",
                                    "lost has been reported,do nothing"
                                )
                            }
                            // A server that is still busy stays in remoteServers; only an idle one
                            // is marked disconnected, released and removed.
                            if (theServer.isIdle()) {
                                Logger2.debug(
                                    "LocalAppClient",
                                    "contact lost with server[" + theServer.serviceType + "]"
                                )
                                theServer.connected = false
                                theServer.release()
                                // Removal from remoteServers does not disturb the loop, which
                                // iterates clientApps and app_ids.
                                as_.remoteServers.remove(theServer)
                            }
                        }
                    } else {
                        Logger2.verbose(
                            "LocalAppClient",
                            "handleLostAppServer: server is null!"
                        )
                    }
                }
            }
            // Only the first entry with an equal endpoint and the same discType is removed; the
            // break also avoids using shifted indices.
            synchronized(endPoints) {
                for (i in endPoints.indices) {
                    val se: ScanResultInfo = endPoints[i]
                    if ((se.endPoint == ep) && (se.endPoint.discType.id == ep.discType.id)) {
                        endPoints.removeAt(i)
                        break
                    }
                }
            }
            // Without a UWB endpoint manager, the method ends after the cache update.
            val uwb = UwbEndPointManager.instance
            if (uwb == null) {
                return
            }
            // At most one lost message is posted, for the first id equal to the manager's mode.
            for (appId in app_ids) {
                if (appId == uwb.mode) {
                    val epInfo: String = ep.getIdHash().contentToString()
                    val lostMessage = Message.obtain()
                    lostMessage.what = 2
                    lostMessage.obj = Pair(ep, app_ids)
                    // Endpoints from the Bonjour governor get 2000 in arg1, all others 0.
                    if (ep.governor is BonjourGovernor) {
                        lostMessage.arg1 = 2000
                    } else {
                        lostMessage.arg1 = 0
                    }
                    uwb.reporter.post(lostMessage)
                    Logger2.info("UwbEndPointRefesher", "EndPoint $epInfo lost")
                    // The return stops further ids from posting duplicate messages for the same
                    // loss.
                    return
                }
            }
        }
    }

    /**
     * Runs after the property initializers. Without a service, every optional field stays null and
     * only an error is logged, so setupGovernors and discovery calls will fail on their casts.
     */
    init {
        if (miConnectService == null) {
            Logger2.error(
                "DiscoveryManager",
                "miConnectService is null"
            )
            screenoffScanWrapper = null
        } else {
            // The constructor parameter shadows the property, so this. is needed to store it.
            this.miConnectService = miConnectService
            appRegistry = LocalAppServerHolder.getInstance()
            screenoffScanWrapper = ScreenoffScanListenerWrapper(MiconnectSecurity.getContext())
        }
    }
}
