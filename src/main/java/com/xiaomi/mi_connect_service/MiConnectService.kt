/*
 * Runs a bound Android service that sets up the device's governors and managers in onCreate and
 * returns one of three binders from onBind, chosen by intent action. Client processes call in
 * through MiConnectBinder. It checks the caller's identity, permissions and block lists and
 * narrows the requested discovery and comm types. It then hands the call either to AppManagerStub,
 * which queues the work on one executor thread, or to the native wrapper of a registered client or
 * server process. Apps are registered as local servers or clients. Their callbacks are kept by app
 * id, so link events can be sent back to them through a forwarder. Governor events come back
 * through one listener that closes links or restarts a governor, also on the executor. The binder
 * also creates and tears down Wi-Fi links and a soft AP through the Wi-Fi governor.
 */
package com.xiaomi.mi_connect_service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Binder
import android.os.IInterface
import android.os.Parcel
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.wrapper.nfc.StringConcatUtils
import com.xiaomi.idm.ClientProc
import com.xiaomi.idm.ClientProcManager
import com.xiaomi.idm.ClientProcRemover
import com.xiaomi.idm.IDMClientWrapper
import com.xiaomi.idm.IDMRuntime
import com.xiaomi.idm.IdmNativeServerWrapper
import com.xiaomi.idm.IdmServerProc
import com.xiaomi.idm.IdmServerProcManager
import com.xiaomi.idm.PersistentService
import com.xiaomi.idm.PersistentServiceManager
import com.xiaomi.idm.api.ResponseBuilder
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.compat.proto.IPCParam
import com.xiaomi.idm.constant.ResponseCode
import com.xiaomi.mi_connect_service.constant.AppConnectTypeMap
import com.xiaomi.mi_connect_service.constant.RmiControllerType
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant
import com.xiaomi.miconnect.report.reporter.impl.IdmConnectReporter
import com.xiaomi.miconnect.report.reporter.impl.IdmRmiDurationReporter
import com.xiaomi.miconnect.report.reporter.impl.IdmRmiTimeoutCallback
import textutil.Concat
import app.connect.ConnManager
import app.connect.ConnPeer
import devicestore.InviteManager
import text.StringFormatter
import wifi.p2p.governor.P2pConfig
import casting.permission.IdmSecurityManager
import casting.permission.PermissionChecker2
import app.discovery.config.IdmCloudManager
import wifi.governor.ApManager2
import wifi.governor.WifiApConfig
import app.ble3.Logger2
import app.ble3.MacUtils2
import app.ble3.PackageUtil2
import app.ble3.ProtoUtilKt
import java.util.Arrays
import org.json.JSONObject

/**
 * The service is also the scan-result listener and the IMiConnectService implementation. Most of
 * its state is public so that tasks, governors and inner classes can reach it through instance.
 */
class MiConnectService : android.app.Service(), ScanResultListener, IMiConnectService {

    /**
     * These are entry points for code that holds no service reference. instance is usable only
     * after onCreate has run, so outside callers such as EventCallback ask isCreated first.
     */
    companion object {
        /** The running service; set in onCreate, read by the governors, tasks and channels. */
        @JvmStatic
        lateinit var instance: MiConnectService

        /** Packages allowed to start a soft AP (checked with their signature and Wi-Fi permission): the app config's allow-list. */
        val allowedPackages: Set<String>
            get() = IdmCloudManager.Holder.INSTANCE.allowedPackages

        /** Runs an app-level task (advertising, discovery) on the service executor, off the binder thread. */
        @JvmStatic
        fun runOnAppExecutor(service: MiConnectService, task: Runnable, appId: Int) {
            Logger2.debug("MiConnectService", "runOnAppExecutor appId = $appId")
            // The executor has a single thread, so tasks queued here run one at a time in arrival
            // order, and a stop queued after a start runs after it. Once onDestroy has shut the
            // executor down, execute rejects new tasks with RejectedExecutionException.
            service.executor.execute(task)
        }

        /**
         * This reads the lateinit state of instance, so it is false until onCreate assigns the
         * field. Nothing resets the field, so it stays true after onDestroy.
         */
        @JvmStatic
        fun isCreated(): Boolean = ::instance.isInitialized
    }

    /** Single worker for app-level tasks and name updates, so they run in the order they came. */
    @JvmField
    val executor: java.util.concurrent.ExecutorService = java.util.concurrent.Executors.newSingleThreadExecutor()
    /**
     * This and the other lateinit fields are assigned in onCreate. Reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appManagerStub: AppManagerStub
    lateinit var advertisingManager: AdvertisingManager
    /**
     * Registered in onCreate and unregistered in onDestroy. The same object has to be passed to
     * both calls.
     */
    private lateinit var nameSettingObserver: NameSettingObserver

    /**
     * Filled from DeviceConstants in onCreate; it is null until then.
     */
    @JvmField
    var deviceName: String? = null

    @JvmField
    val isOutDoor = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Discovery types started per app id (1, 64 or 128), for the foreground notice. */
    @JvmField
    val discoveryAppIds: MutableMap<Int, Int> = java.util.concurrent.ConcurrentHashMap()

    /** ServiceCallback of each app, by app id and role (1 server, 2 client). */
    @JvmField
    val serviceCallbacks: MutableMap<String, ServiceCallback> = java.util.concurrent.ConcurrentHashMap()

    /** The identity's public key, read once and kept. */
    @JvmField
    var publicKeyCache: ByteArray? = null

    /**
     * Unlike getPublicKeyBytes, this does no caching: every call asks the identity manager again.
     */
    fun getIdHash(): ByteArray? = identityManager.getIdHash()

    /**
     * Fills publicKeyCache lazily. A null result is not cached, so the next call asks again. Once
     * filled, the cached array itself is returned rather than a copy, so callers share it.
     */
    fun getPublicKeyBytes(): ByteArray? {
        if (publicKeyCache == null) {
            publicKeyCache = identityManager.getPublicKey()
        }
        return publicKeyCache
    }

    /**
     * Asks PowerManager.isInteractive on every read; nothing is cached.
     */
    val isScreenOn: Boolean
        get() = (getSystemService(POWER_SERVICE) as android.os.PowerManager).isInteractive

    /**
     * Each read returns the TapHelper singleton. The binder's soundbox and tap-discovery calls
     * keep their state on it.
     */
    val autoStartCallback: app.tap.TapHelper
        get() = app.tap.TapHelper.getInstance()

    val idmSecurityHelper: IdmSecurityManager
        get() = IdmSecurityManager.SingletonHolder.instance

    /**
     * Stores the binder callback under "appId:role", so app 5 as server is "5:1" and as client is
     * "5:2". It also wraps the callback into connectionCallbacks, which has one entry per app id.
     * Whichever role was set last is what a later registerApp hands to that app's server or
     * client. Apps already registered keep the callback they got, so this call has to come before
     * registerApp.
     */
    fun setCallbackBinder(appId: Int, role: Int, callback: ServiceCallback) {
        serviceCallbacks["$appId:$role"] = callback
        connectionCallbacks[appId] = ServiceCallbackForwarder(callback)
    }

    /**
     * Hands an app's events to the binder callback it set, event by event as AppMgrNative hands
     * them to native apps; events that callback has no method for (out-of-band info, invitation
     * accepted, channel state) stay here. A client that died only costs its events. A connection result
     * finishes the connection's usage report, as AppMgrNative's does.
     */
    class ServiceCallbackForwarder(private val target: ServiceCallback) : app.callback2.ConnectionCallback {
        /**
         * Only RemoteException is caught. A dead client loses just this event, and the next event
         * tries the binder again. Any other exception reaches the caller of the forwarder.
         */
        private fun send(event: String, call: () -> Unit) {
            try { call() } catch (e: android.os.RemoteException) { Logger2.error("MiConnectService", "$event: client gone", e) }
        }
        override fun onConnected(appId: Int, conHandleStatus: Int) = send("onDiscoveryResult") { target.onDiscoveryResult(appId, conHandleStatus) }
        override fun onError(appId: Int, descId: Int) = send("onAdvertingResult") { target.onAdvertingResult(appId, descId) }
        override fun onSend(appId: Int, requestId: Int, remoteParty: String?, data: ByteArray?) = send("onEndpointFound") { target.onEndpointFound(appId, requestId, remoteParty, data) }
        override fun onPairing(appId: Int, requestId: Int, pairingInfo: String?) = send("onEndpointLost") { target.onEndpointLost(appId, requestId, pairingInfo) }
        override fun onAuth(appId: Int, requestId: Int, remoteParty: String?, video: ByteArray?, options: ByteArray?) = send("onConnectionInitiated") { target.onConnectionInitiated(appId, requestId, remoteParty, video, options) }
        override fun onConnInfo(appId: Int, errCode: Int, remoteParty: String?, videoWidth: Int, connInfo: com.xiaomi.mi_connect_service.constant.AppConnInfo?, options: ByteArray?, video: ByteArray?) = send("onConnectionInitiated") { target.onConnectionInitiated(appId, errCode, remoteParty, options, video) }
        /**
         * The usage report started in requestConnection ends here with connection type -1, since
         * this event carries no connection info. It ends even when the client call itself failed,
         * because send has already swallowed that failure.
         */
        override fun onStatus(appId: Int, requestId: Int, resultCode: Int, payload: String?) = send("onConnectionResult") { target.onConnectionResult(appId, requestId, resultCode, payload) }.also { IdmConnectReporter.instance.finishConnect(appId, requestId, -1, resultCode) }
        /**
         * alphaLow is the result code given to both the client and the report, and resultId
         * becomes the payload text. The connection type comes from payload, or is -1 when payload
         * is null.
         */
        override fun onResult(appId: Int, requestId: Int, resultId: String?, alphaHigh: Int, payload: com.xiaomi.mi_connect_service.constant.AppConnInfo?, alphaLow: Int) = send("onConnectionResult") { target.onConnectionResult(appId, requestId, alphaLow, resultId) }.also { IdmConnectReporter.instance.finishConnect(appId, requestId, payload?.connType ?: -1, alphaLow) }
        override fun onDisconnected(appId: Int, conHandleStatus: Int) = send("onDisconnection") { target.onDisconnection(appId, conHandleStatus) }
        override fun onProgress(appId: Int, requestId: Int, progress: Int) = send("onDisconnection") { target.onDisconnection(appId, requestId) }
        override fun onData(appId: Int, errCode: Int, data: ByteArray?) = send("onPayloadReceived") { target.onPayloadReceived(appId, errCode, data) }
        /**
         * Acks, messages and channel states have no ServiceCallback method to go to, so they end
         * here.
         */
        override fun onAck(appId: Int, requestId: Int, remoteParty: String?) {}
        override fun onMessage(appId: Int, requestId: Int, remoteParty: String?, data: ByteArray?) {}
        override fun onState(appId: Int, channelModeStatus: Int, channelStatus: Int) {}
    }

    /**
     * The key has the same "appId:role" form that setCallbackBinder writes. The result is null
     * when the app never set a callback for that role.
     */
    fun getClientCallbackByRole(appId: Int, role: Int): ServiceCallback? = serviceCallbacks["$appId:$role"]

    /** The registered local app servers. */
    @JvmField
    val governorRegistry: LocalAppServerHolder = LocalAppServerHolder.getInstance()

    /** Daily usage by app id, reported as each app starts discovery. */
    @JvmField
    var reporter: com.xiaomi.miconnect.report.reporter.impl.UserDailyReporter? = null

    /** The app ids of the registered local servers as little-endian ints: the host's app-ids attribute. */
    fun buildAppIdsData(): ByteArray = app.ble3.ByteUtils.intsToBytes(
        (governorRegistry.serverListView as List<*>).filterIsInstance<app.remote2.LocalAppServer>().map { it.serverId }.toIntArray())

    /**
     * serverListView is cast to an untyped list and scanned for the first LocalAppServer with this
     * server id. Entries of other types are skipped, and when ids repeat the earliest entry in the
     * list is returned.
     */
    fun getServerApp(appId: Int): app.remote2.LocalAppServer? =
        (governorRegistry.serverListView as List<*>)
            .firstOrNull { it is app.remote2.LocalAppServer && it.serverId == appId } as app.remote2.LocalAppServer?

    /** The connection callback of the app's server (role 1) or client (role 2). */
    fun getServerCallback(appId: Int, role: Int): app.callback2.ConnectionCallback? =
        if (role == 1) getServerApp(appId)?.callback else getClientApp(appId)?.callback

    /**
     * Registers the app as a local server (role 1) or client (role 2), or updates the one registered, with
     * its discovery types, data and connection callback. A new server is told to the registered
     * listeners. Returns 0.
     */
    /** Registers appId as a local server with appData and starts its advertising (an IDM service's advertising). */
    fun startServiceAdvertising(appId: Int, appData: ByteArray?, discType: Int, commType: Int) {
        // Registration runs on the calling thread before the task is queued, so the server is
        // already in the registry when StartAdvertisingTask runs on the executor. The zeros and
        // null pass no extra value, offer ids or verify type. The advertising call gets no service
        // data and flag 0.
        registerApp(appId, 1, discType, commType, appData, 0, null, 0)
        appManagerStub.startAdvertising(appId, appData, discType, commType, null, 0)
    }

    /** The connected remote servers, counted by RemoteAppServer.setServerStatus under discoveryLock. */
    @JvmField
    val connectionCounter = com.xiaomi.mi_connect_service.bonjour.CountedValue<Any?>(null, 0)

    /**
     * Guards connectionCounter. LinkManager.resetLinks takes this lock, and per the counter's note
     * so does RemoteAppServer.setServerStatus.
     */
    @JvmField
    val discoveryLock = Any()

    /** Set when a link of app 8 comes up. */
    @JvmField
    val screenOffFlag = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Told when connectionCounter reaches 1 (first link up) or 0 (last link down); no link of app 8 is left at 0. */
    fun onConnectionCountChanged(count: Int) {
        Logger2.info("MiConnectService", "onConnectionCountChanged $count")
        // Only a drop to 0 clears screenOffFlag; any other count is just logged.
        if (count == 0) screenOffFlag.set(false)
    }

    /** Resets the link count when an identity change drops every link without a status change. */
    inner class LinkManager {
        /**
         * Runs under discoveryLock so it cannot interleave with a count update. The callback fires
         * only when something was counted: a count of 3 becomes 0 with one
         * onConnectionCountChanged(0), while a count already at 0 does nothing.
         */
        fun resetLinks() {
            synchronized(discoveryLock) {
                if (connectionCounter.count != 0) {
                    connectionCounter.count = 0
                    onConnectionCountChanged(0)
                }
            }
        }
    }

    @JvmField
    val linkManager = LinkManager()

    @JvmField
    val eventTracker = EventTracker()

    /** Reports a local server's advertising state (1: stopped) to the app's server callback. */
    fun notifyServerState(appId: Int, state: Int) {
        Logger2.info("MiConnectService", "notifyServerState appId = $appId, state = $state")
        try {
            // Goes to the role-1 (server) callback stored by setCallbackBinder. With none stored
            // the state is dropped, and a dead client only gets a printed stack trace.
            getClientCallbackByRole(appId, 1)?.onAdvertingResult(appId, state)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Set in onCreate. The !! there makes onCreate throw rather than leave this field unset.
     */
    lateinit var notificationManager: android.app.NotificationManager

    /** Set while a check that ends the foreground notice is pending. */
    @JvmField
    val foregroundFlag = java.util.concurrent.atomic.AtomicBoolean(false)

    /** The icon of the foreground notice is decoded off the main thread; the notice is posted on it. */
    inner class NotificationIconListener : app.ble3.IconDecodeListener {
        // Holds the enclosing service, so whoever holds the listener can reach it.
        @JvmField
        val service: MiConnectService = this@MiConnectService
    }

    /** Shows the "scanning" foreground notice while an app discovers (types 1, 64, 128). */
    fun startForegroundNotification() {
        val starter = app.ble3.NotificationStarter()
        starter.iconResId = R.mipmap.ic_launcher
        starter.listener = NotificationIconListener()
        starter.resources = resources
        starter.handler = android.os.Handler(mainLooper)
        // The starter runs on the executor, behind any app tasks already queued. It gets a
        // main-looper handler so the notice is posted on the main thread.
        executor.execute(starter)
    }

    /** Checks every 10 s and ends the foreground notice once no app discovers. */
    fun cancelForegroundNotification() {
        // Each call starts its own chain of checks. If any app is still discovering 10 000 ms
        // later, the check schedules another one; otherwise it removes the notice and clears
        // foregroundFlag. Two calls make two chains, and whichever first finds discoveryAppIds
        // empty removes the notice.
        android.os.Handler(mainLooper).postDelayed({
            if (discoveryAppIds.isEmpty()) {
                // STOP_FOREGROUND_REMOVE ends the foreground state and also removes its
                // notification.
                stopForeground(STOP_FOREGROUND_REMOVE)
                foregroundFlag.set(false)
            } else {
                cancelForegroundNotification()
            }
        }, 10000L)
    }

    /**
     * Receives the proxy's events: ProxyListenerServiceManager binds the ProxyListenerService of this
     * package. They are handled on the service's executor (LogoutTask kind 1).
     */
    class EventCallback : com.xiaomi.continuity.proxy.ProxyListenerService() {
        @JvmField
        var service: MiConnectService? = null

        override fun onReceiveEvent(intent: android.content.Intent) {
            // Events that arrive before onCreate has set instance are dropped, since there is no
            // executor yet to queue them on. The service field is refreshed on every event.
            if (!isCreated()) return
            service = instance
            // LogoutTask runs on the single executor, so events are handled in arrival order and
            // after any app task already queued.
            instance.executor.execute(account.LogoutTask(this, intent, 1))
        }
    }

    /**
     * Role 1 finds or creates the app's LocalAppServer, and any other role its LocalAppClient. An
     * existing entry is updated in place, not replaced. The discovery type, device type, data and
     * settings below overwrite what an earlier registration set, and the method returns 0 in every
     * case.
     */
    fun registerApp(appId: Int, role: Int, discType: Int, commType: Int, data: ByteArray?, extra: Int, ids: IntArray?, verifyType: Int): Int {
        Logger2.info("MiConnectService", "registerApp appId = $appId, role = $role, discType = $discType, commType = $commType")
        val registered: AppInfo2
        if (role == 1) {
            var server = getServerApp(appId)
            // A new server is added to the holder's list before the listeners run, so a listener
            // that looks the app up by id finds it.
            if (server == null) {
                server = app.remote2.LocalAppServer(this, appId)
                @Suppress("UNCHECKED_CAST")
                (LocalAppServerHolder.getInstance().serverList as MutableList<Any>).add(server)
                for (listener in serverRegisteredListeners) {
                    listener.onAppEvent(appId)
                }
            }
            registered = server
        } else {
            var client = getClientApp(appId)
            if (client == null) {
                // The ids become the client's offer set as a HashSet, or null when none are given.
                // They are read only when the client is first created; later registrations ignore
                // them.
                client = app.remote.LocalAppClient(appId, this, ids?.toHashSet())
                clientApps.add(client)
            }
            // The verify type is written on every call, for a new client and an existing one
            // alike.
            client.securityType = verifyType
            registered = client
        }
        // commType is stored as deviceType and data as advData.
        registered.setDiscSetting(discType)
        registered.deviceType = commType
        registered.advData = data
        // the app's settings for its comm types, with its data as the private setting (as updateCommConfig sets them)
        when (registered) {
            is app.remote.LocalAppClient -> { registered.initSuppSetting(data); registered.initCurrSetting(data) }
            is app.remote2.LocalAppServer -> { registered.initSuppSetting(data); registered.initCurrSetting(data) }
        }
        // The callback is replaced only when one is stored for this app. Otherwise a callback from
        // an earlier registration stays.
        connectionCallbacks[appId]?.let { registered.callback = it }
        return 0
    }

    /** Told when a local app server registers, so messages held for it can be handed on. */
    fun interface ServerRegisteredListener {
        fun onAppEvent(appId: Int)
    }

    /**
     * A CopyOnWriteArrayList, so registerApp loops over a snapshot and a listener can be added or
     * removed while that loop runs.
     */
    @JvmField
    val serverRegisteredListeners: MutableList<ServerRegisteredListener> = java.util.concurrent.CopyOnWriteArrayList()

    /**
     * Created in onCreate and given to every governor as its callback.
     */
    lateinit var connectionLostListener: ConnectionLostListener

    /**
     * The governors' callback. A lost link (type 1: this device serves, type 2: this device is the
     * client) closes the link of the local servers or clients with that endpoint; a governor whose radio
     * comes back (status 1) runs its init again (its off state left it unusable, and init returns at once
     * until deinit) and resumes advertising and discovery on its type.
     */
    inner class ConnectionLostListener : MiConnectCallback {
        /**
         * Called on the governor's thread. The close runs on the executor so it is ordered with
         * the app tasks. Type 1 hands the endpoint to every local server, and any other type to
         * every local client.
         */
        fun onPhysicalConnectionLost(type: Int, endPoint: EndPoint) {
            Logger2.info("MiConnectService", "onPhysicalConnectionLost type = $type")
            executor.execute {
                if (type == 1) {
                    for (server in LocalAppServerHolder.getInstance().serverListView as List<*>) {
                        (server as app.remote2.LocalAppServer).onHeartBeatClosed(endPoint)
                    }
                } else {
                    for (client in clientApps) {
                        client.onHeartBeatClosed(endPoint)
                    }
                }
            }
        }

        /**
         * A lost endpoint is handled exactly like a lost physical link.
         */
        fun onEndPointLost(type: Int, endPoint: EndPoint) {
            onPhysicalConnectionLost(type, endPoint)
        }

        /**
         * A disconnected endpoint takes the same path as a lost physical link.
         */
        fun onEndPointDisconnected(type: Int, endPoint: EndPoint) {
            onPhysicalConnectionLost(type, endPoint)
        }

        /**
         * Only status 1, a radio coming back, triggers any work; every other status is just
         * logged.
         */
        fun onGovernorUnAvailable(discType: Int, status: Int) {
            Logger2.info("MiConnectService", "onGovernorUnAvailable discType = $discType, status = $status")
            if (status == 1) {
                executor.execute {
                    // Types 1, 64 and 128 map to btGovernor, bleGovernor and btClassicGovernor,
                    // which get deinit and then init. Deinit has to come first because init
                    // returns at once until deinit has run. For any other type no governor is
                    // restarted, but advertising and discovery on that type still resume.
                    when (discType) { 1 -> btGovernor; 64 -> bleGovernor; 128 -> btClassicGovernor; else -> null }
                        ?.run { deinit(); init() }
                    advertisingManager.startAdvertising(discType)
                    discoveryManager.startDiscovery(discType)
                }
            }
        }
    }

    /**
     * The app-level calls of the binder and of the native runtime (onCreate hands this manager to
     * AppMgrNative.init): advertising and discovery run as tasks on the executor.
     */
    inner class AppManagerStub : com.xiaomi.miconnect.cppnative.IAppManager {
        /**
         * This field and service both hold the enclosing service.
         */
        @JvmField
        val outer: MiConnectService = this@MiConnectService

        @JvmField
        val service: MiConnectService = this@MiConnectService

        override fun startAdvertising(appId: Int, advData: ByteArray?, discType: Int, commType: Int, serviceData: ByteArray?, flag: Int) {
            // serviceData and advData reach StartAdvertisingTask in that order, after the types.
            // flag is not passed on.
            runOnAppExecutor(service, StartAdvertisingTask(this, appId, discType, commType, serviceData, advData), appId)
        }

        override fun stopAdvertising(appId: Int) {
            // Queued, so it runs after any start still pending for the app. An app without a
            // server is a no-op.
            executor.execute { getServerApp(appId)?.stopAdvertising() }
        }

        override fun startDiscoveryV2(appId: Int, payload: ByteArray?, discType: Int, commType: Int, extra: Int, ids: IntArray?) {
            // Offer ids go to the task as given. The trailing 0 is the same value the binder's
            // startDiscovery passes when it queues this task.
            runOnAppExecutor(service, DiscoveryStartTask(this, discType, appId, commType, payload, extra, ids, 0), appId)
        }

        /** Asks the app's remote server with this endpoint id for a connection; the data is the work mode. */
        override fun requestConnection(appId: Int, endPointId: Int, data: ByteArray?) =
            requestConnection(appId, endPointId, 0, 0, 0, 0, data, 0, null, 0, 0)

        /** The tap discovery that reports to the callback for the device at this address (the binder's startDiscoveryWithCallback). */
        override fun startScannerListInner(appId: Int, callback: DeviceScannerCallback, address: String): Int {
            // Binder.getCallingUid and getCallingPid are read as they stand on this thread.
            // Outside a binder call they return this process's own ids, so the binder's checks
            // then see the service itself as the caller.
            binder.startDiscoveryWithCallback(appId, callback, address)
            return 0
        }

        override fun stopDiscovery(appId: Int) {
            // The app is removed from discoveryAppIds at once, on the calling thread, before the
            // queued stop runs. A pending foreground check can therefore already count the app as
            // gone.
            discoveryAppIds.remove(appId)
            executor.execute { getClientApp(appId)?.stopDiscovery() }
        }

        /** No service registry backs publishing here; the binder answers -1 either way. */
        override fun publish(appId: Int, serviceName: String?, serviceType: String?, payload: ByteArray?): Int {
            Logger2.warn("MiConnectService", "publish appId = $appId: no registry")
            return -1
        }

        /** The remote client (role 1: this app serves) or remote server (role 2) with that endpoint id. */
        private fun remoteOf(appId: Int, role: Int, endPointId: Int): Any? =
            if (role == 1) getServerApp(appId)?.remoteClients?.let { clients -> synchronized(clients) { clients.firstOrNull { it.remoteId == endPointId } } }
            else getClientApp(appId)?.remoteServers?.firstOrNull { it.requestId == endPointId }

        /** A local accept is message 2 of the remote's state machine. */
        override fun acceptConnection(appId: Int, role: Int, endPointId: Int, agreed: Boolean, level: Int) {
            // A refusal goes down the reject path with the same level, so callers use this one
            // entry for both answers.
            if (!agreed) return rejectConnection(appId, role, endPointId, level)
            executor.execute {
                // The remote is looked up inside the task, at run time. A remote that has left by
                // then is not found, and no message is sent.
                when (val remote = remoteOf(appId, role, endPointId)) {
                    is app.remote.RemoteAppClient -> remote.stateMachine?.sendMessage(2)
                    is app.remote2.RemoteAppServer -> remote.stateMachine?.sendMessage(2)
                }
            }
        }

        /** A local reject is message 3 of the remote's state machine. */
        override fun rejectConnection(appId: Int, role: Int, endPointId: Int, level: Int) {
            executor.execute {
                when (val remote = remoteOf(appId, role, endPointId)) {
                    is app.remote.RemoteAppClient -> remote.rejectConnection(level)
                    is app.remote2.RemoteAppServer -> remote.stateMachine?.sendMessage(3)
                }
            }
        }

        override fun disconnectFromEndPoint(appId: Int, role: Int, endPointId: Int, level: Int) {
            executor.execute {
                when (val remote = remoteOf(appId, role, endPointId)) {
                    is app.remote.RemoteAppClient -> remote.disconnect()
                    is app.remote2.RemoteAppServer -> remote.disconnect()
                }
            }
        }

        /** Sends the app's payload as app data (attribute 11), as AppDataOperation and RemoteAppServer read it. */
        override fun sendPayload(appId: Int, role: Int, endPointId: Int, payload: ByteArray?) {
            executor.execute {
                // A client-side remote picks its best endpoint and notifies the attribute, and a
                // server-side remote picks its endpoint and writes it. Each uses the encryptor for
                // that link's version. With no endpoint, the payload is dropped without any report
                // to the app.
                when (val remote = remoteOf(appId, role, endPointId)) {
                    is app.remote.RemoteAppClient -> remote.electOptimalEndPoint()?.let {
                        EndPointGovernor.notifyAttribute(appId, 11, appPayloadMsg(it, payload), it, remote.createEncryptor(it.versionMajor, it.versionMinor))
                    }
                    is app.remote2.RemoteAppServer -> remote.electEndPoint()?.let {
                        EndPointGovernor.writeAttribute(appId, 11, appPayloadMsg(it, payload), it, remote.getEncryptor(remote.cipherHolder.get().major))
                    }
                }
            }
        }

        /** Peers after 1.3 read an AppPayloadMsg, older ones JSON; the payload goes as Base64 text in both. */
        private fun appPayloadMsg(endPoint: EndPoint, payload: ByteArray?): ByteArray {
            // Base64.DEFAULT inserts line breaks into long output and ends with a newline, so the
            // payload text carries them in both formats.
            val text = Base64.encodeToString(payload, Base64.DEFAULT)
            // The version test picks the format for each endpoint. The same app payload can go as
            // protobuf to one peer and as JSON to another, and both carry ver 768, the send time
            // and the text.
            return if (app.ble3.EndPointVersionUtils.isVersionAfter13(endPoint))
                com.xiaomi.mi_connect_service.proto.ConnectionProto.AppPayloadMsg.newBuilder().setVer(768).setPayload(text).setTimeMillis(System.currentTimeMillis()).build().toByteArray()
            else JSONObject().put("ver", 768).put("ts", System.currentTimeMillis()).put("payload", text).toString().toByteArray()
        }

        /** Drops the app's server and client: advertising and discovery stop, their links close. */
        override fun destroy(appId: Int, reason: Int) {
            Logger2.info("MiConnectService", "destroy appId = $appId, reason = $reason")
            // Teardown runs on the executor after the tasks already queued for the app, so a
            // pending StartAdvertisingTask runs before this stops it.
            executor.execute {
                getServerApp(appId)?.let {
                    it.stopAdvertising()
                    // Clients are disconnected before the server leaves the list, so the link
                    // closes happen while the server is still registered.
                    it.disconnectAllClientsSync()
                    (LocalAppServerHolder.getInstance().serverList as MutableList<*>).remove(it)
                }
                getClientApp(appId)?.let {
                    // Discovery stops before the servers found so far are dropped and before the
                    // client leaves clientApps.
                    it.stopDiscovery()
                    it.stopAllServers()
                    clientApps.remove(it)
                }
            }
        }

        override fun setIPCDataCallback(appId: Int, processName: String?, callback: IIPCDataCallback?): Int {
            // The key joins the app id and the process name: app 5 in process "p" gives "5:p", and
            // a null name gives "5:null". A null callback removes that key, and 0 is returned
            // either way.
            if (callback == null) ipcDataCallbacks.remove("$appId:$processName") else ipcDataCallbacks["$appId:$processName"] = callback
            return 0
        }

        override fun startDiscovery(appId: Int, payload: ByteArray?, discType: Int, commType: Int, extra: Int, mode: Int) =
            startDiscoveryV2(appId, payload, discType, commType, extra, null)

        /**
         * The service, level and link options are not handed on: the request goes as the short form's. The
         * connection's usage report starts here (the level as asked); the app's result finishes it (AppMgrNative, ServiceCallbackForwarder).
         */
        override fun requestConnection(appId: Int, endPointId: Int, serviceId: Int, commType: Int, connLevel: Int, timeout: Int, data: ByteArray?, keepAliveTime: Int, commTypes: IntArray?, mode: Int, flags: Int) {
            // The report starts on the calling thread, before the task is queued, with connLevel
            // as asked, even though the request itself does not carry the level.
            IdmConnectReporter.instance.startConnect(appId, endPointId, connLevel)
            // Only data and endPointId reach the client app. Without a registered client for the
            // app, nothing is requested.
            executor.execute { getClientApp(appId)?.requestConnection(data, endPointId, null, 0) }
        }

        override fun disconnectFromEndPoint(appId: Int, role: Int, endPointId: Int) = disconnectFromEndPoint(appId, role, endPointId, 0)

        /**
         * The binder's signature check runs here too, against this thread's calling identity.
         */
        override fun getServiceApiVersion(): Int = binder.getServiceApiVersion()

        /** The app's callback, handed to its server and client as they register (as setCallbackBinder does for a binder callback). */
        override fun setCallback(appId: Int, role: Int, callback: app.callback2.ConnectionCallback) {
            // Stored as given, with no forwarder. It replaces any forwarder that setCallbackBinder
            // stored for the same app, and only registrations made after this call receive it.
            connectionCallbacks[appId] = callback
        }

        override fun abortInvitation(appId: Int): Int {
            // Queued on the executor, so 0 comes back before the abort has run.
            runOnAppExecutor(service, AbortInvitationTask(appId), appId)
            return 0
        }

        /**
         * An invitation letter (Base64) is accepted through the invite accepters; the app hears the results on its callback.
         * The letter's device is the endpoint, reached over Bluetooth as InviteManager.handleInviteRequest reaches an inviter.
         */
        override fun acceptInvitation(appId: Int, invitation: String?): Int {
            // parseInvite returns null for a letter it cannot read. Then no endpoint is built, and
            // the invite is still registered with a null letter and a null endpoint.
            val letter = app.ble3.InviteCodec.parseInvite(invitation)
            val endPoint = letter?.let {
                EndPoint(com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum.NONE).apply {
                    setIdHash(it.idHash.toByteArray())
                    name = it.name
                    deviceType = it.deviceType
                    // The endpoint is reached through btGovernor, and its flags are fixed at 4.
                    flags = 4
                    setGovernor(btGovernor)
                }
            }
            // The callback is whatever connectionCallbacks holds for the app at this moment,
            // possibly null. 0 is returned whether or not the letter parsed.
            InviteManager.getInstance().registerInvite(appId, letter, connectionCallbacks[appId], null, endPoint)
            return 0
        }

        /** A peer's out-of-band info is its invite letter. */
        override fun receiveOobInfo(appId: Int, commType: Int, oobInfo: String?) {
            // commType is ignored; the letter alone decides the endpoint.
            acceptInvitation(appId, oobInfo)
        }

        /** The server's out-of-band info (its invite letter) goes to the app as onAck, the OOB-info-created result. */
        override fun createOobInfo(appId: Int, commType: Int, role: Int) {
            // Built and sent on the executor. With no server, or a server without a callback,
            // nothing is reported. The request id in onAck is 0.
            executor.execute { getServerApp(appId)?.let { it.callback?.onAck(appId, 0, app.ble3.InviteCodec.buildOobInfoStr(appId, it, commType)) } }
        }

        /** Nothing in the program sends RMI messages, service updates or service discovery for an app; they answer -1. */
        private fun notBacked(call: String, appId: Int): Int {
            Logger2.warn("MiConnectService", "$call appId = $appId: not backed")
            return -1
        }

        /** The server's invitation letter (built as its out-of-band info, for its comm type) goes to the app as its invite-connection result. */
        override fun inviteConnection(appId: Int): Int {
            // No server for the app gives -1, without any callback.
            val server = getServerApp(appId) ?: return -1
            // The letter uses the server's deviceType, which registerApp set from its commType, as
            // its comm type.
            val letter = app.ble3.InviteCodec.buildOobInfoStr(appId, server, server.deviceType)
            if (letter.isNullOrEmpty()) return -1
            // The callback hears the letter with code 0 before the method returns 0. A server
            // without a callback still gives 0.
            server.callback?.onInviteConnection(appId, 0, letter)
            return 0
        }

        override fun sendRmiMessage(appId: Int, endPointId: Int, serviceId: Int, commType: Int, messageType: Int, message: ByteArray?): Int =
            notBacked("sendRmiMessage", appId)

        override fun updateService(appId: Int, serviceId: Int, commType: Int, discType: Int, enabled: Boolean, data: ByteArray?, dataLength: Int, mode: Int, flags: Int) {
            notBacked("updateService", appId)
        }

        override fun discover(appId: Int, serviceType: String?, timeout: Int) {
            notBacked("discover", appId)
        }
    }

    /** IPC data callbacks by app id and process name. */
    @JvmField
    val ipcDataCallbacks: MutableMap<String, IIPCDataCallback> = java.util.concurrent.ConcurrentHashMap()

    /**
     * Created in onCreate before AppMgrNative.init, because the stub's getServiceApiVersion and
     * startScannerListInner call through it.
     */
    lateinit var binder: MiConnectBinder
    /**
     * Each governor is created and initialised in onCreate, and its callback is set only after its
     * init.
     */
    lateinit var wifiGovernor: com.xiaomi.mi_connect_service.wifi.WifiGovernor
    lateinit var bleGovernor: com.xiaomi.mi_connect_service.bt.BleGovernor
    lateinit var btGovernor: com.xiaomi.mi_connect_service.bt.BtGovernor
    lateinit var btClassicGovernor: com.xiaomi.mi_connect_service.bt.BtClassicGovernor
    lateinit var bonjourGovernor: com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor
    lateinit var nfcGovernor: com.xiaomi.mi_connect_service.nfc.NfcGovernor
    lateinit var uwbGovernor: com.xiaomi.mi_connect_service.uwbController.UwbGovernor
    /**
     * Built over the local server holder and given this service before initGovernors runs.
     */
    lateinit var attributeManager: EndPointGovernor
    lateinit var identityManager: identity.MiIdentityManager
    lateinit var discoveryManager: DiscoveryManager
    lateinit var commStateMonitor: CommStateMonitor
    lateinit var identityChangeHandler: IdentityChangeHandler
    lateinit var cloudCtrlConfigProvider: CloudCtrlConfigProvider

    /**
     * getClientApp, hasClientApp and onPhysicalConnectionLost each iterate a snapshot, so
     * registerApp and destroy can change the list while they run.
     */
    @JvmField
    val clientApps: MutableList<app.remote.LocalAppClient> = java.util.concurrent.CopyOnWriteArrayList()

    /**
     * Holds one callback per app id, shared by the app's server and client. registerApp copies it
     * into the app when it registers.
     */
    @JvmField
    val connectionCallbacks: MutableMap<Int, app.callback2.ConnectionCallback> = java.util.concurrent.ConcurrentHashMap()

    /**
     * A linear scan by app id. With duplicate ids, getClientApp returns the first one added.
     */
    fun hasClientApp(appId: Int): Boolean = clientApps.any { it.appId == appId }

    fun getClientApp(appId: Int): app.remote.LocalAppClient? = clientApps.firstOrNull { it.appId == appId }

    override fun onCreate() {
        super.onCreate()
        Logger2.info("MiConnectService", "onCreate")
        // Assigned first because the code below reaches the service through instance; for example,
        // createConnection and ConnectionLostListener's tasks get the governors that way.
        instance = this
        identityManager = identity.MiIdentityManager.SingletonHolder.instance
        // The !! makes onCreate throw if the platform returns no NotificationManager.
        notificationManager = getSystemService(android.app.NotificationManager::class.java)!!
        reporter = com.xiaomi.miconnect.report.reporter.impl.UserDailyReporter(this)
        wifiGovernor = com.xiaomi.mi_connect_service.wifi.WifiGovernor(this)
        bleGovernor = com.xiaomi.mi_connect_service.bt.BleGovernor.getInstance(this)
        btGovernor = com.xiaomi.mi_connect_service.bt.BtGovernor.getInstance(this)
        btClassicGovernor = com.xiaomi.mi_connect_service.bt.BtClassicGovernor.getInstance(this)
        bonjourGovernor = com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor()
        nfcGovernor = com.xiaomi.mi_connect_service.nfc.NfcGovernor()
        uwbGovernor = com.xiaomi.mi_connect_service.uwbController.UwbGovernor()
        // The UWB governor receives its context through a field, before its init below.
        uwbGovernor.context = this
        // the radios start before their listeners and callbacks are set: the BT governors drop those set before init
        wifiGovernor.init()
        bleGovernor.init()
        btGovernor.init()
        btClassicGovernor.init()
        bonjourGovernor.initialize()
        nfcGovernor.startBackgroundDiscovery()
        uwbGovernor.init()
        // EndPointGovernor and DiscoveryManager set up their use of the governors only after every
        // governor above has been initialised.
        attributeManager = EndPointGovernor(LocalAppServerHolder.getInstance())
        attributeManager.connectService = this
        attributeManager.initGovernors()
        discoveryManager = DiscoveryManager(this)
        discoveryManager.setupGovernors()
        commStateMonitor = CommStateMonitor(this)
        identityChangeHandler = IdentityChangeHandler(this, com.xiaomi.idm.IDMNative.getInstance())
        // From here on, identity changes go to IdentityChangeHandler, which also holds the native
        // IDM instance.
        identityManager.callback = identityChangeHandler
        cloudCtrlConfigProvider = CloudCtrlConfigProvider(this)
        // The native runtime gets its cloud config provider before the app manager is handed to
        // native code at the end of onCreate.
        com.xiaomi.idm.IDMNative.getInstance().init(cloudCtrlConfigProvider)
        connectionLostListener = ConnectionLostListener()
        bleGovernor.setCallback(connectionLostListener)
        btGovernor.setCallback(connectionLostListener)
        btClassicGovernor.setCallback(connectionLostListener)
        uwbGovernor.setCallback(connectionLostListener)
        // The Wi-Fi governor and bonjourGovernor take the same listener through fields instead of
        // setCallback.
        wifiGovernor.connectCallback = connectionLostListener
        bonjourGovernor.stateHolder = connectionLostListener
        // The stub is created after the governors its tasks run against. advertisingManager then
        // gets the service and the registry before initGovernors.
        appManagerStub = AppManagerStub()
        advertisingManager = AdvertisingManager()
        advertisingManager.service = this
        advertisingManager.appRegistry = LocalAppServerHolder.getInstance()
        advertisingManager.initGovernors()
        // The device name is read once here. Later changes to the device_name setting reach
        // NameSettingObserver, which is dispatched on the main thread through its handler.
        deviceName = app.ble3.DeviceConstants.getDeviceName(this)
        nameSettingObserver = NameSettingObserver(this, android.os.Handler(mainLooper))
        // notifyForDescendants is false, so only the device_name URI itself is watched.
        contentResolver.registerContentObserver(
            android.provider.Settings.Global.getUriFor("device_name"), false,
            nameSettingObserver
        )
        binder = MiConnectBinder()
        // This is the last step: after it, native code can call into appManagerStub, and every
        // field the stub touches has already been set.
        com.xiaomi.idm.AppMgrNative.getInstance().init(appManagerStub)
    }

    override fun onDestroy() {
        // The governors are released first, then the observer is removed, and the executor shuts
        // down last.
        bleGovernor.destroy()
        btGovernor.destroy()
        btClassicGovernor.destroy()
        bonjourGovernor.release()
        nfcGovernor.deinit()
        uwbGovernor.deinit()
        contentResolver.unregisterContentObserver(nameSettingObserver)
        // shutdown lets tasks already queued finish and rejects any later execute call.
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * "com.xiaomi.mi_connect_service.MiCpp2CppBinder" binds the C++ SDK bridge, the close-range binder's own descriptor
     * binds IMiCloseRange; the service's own action binds IMiConnect.
     */
    override fun onBind(intent: android.content.Intent): android.os.IBinder? {
        Logger2.info("MiConnectService", "onBind " + intent.action)
        // The close-range action gets the MiCloseRangeService singleton, built with this service.
        if ("com.xiaomi.idm.uwb.IMiCloseRange" == intent.action) {
            return MiCloseRangeService.getInstance(this)
        }
        if ("com.xiaomi.mi_connect_service.MiCpp2CppBinder" == intent.action) {
            // The check and the creation run under the class lock, so concurrent binds share one
            // SdkProxyService. The instance is kept in a static field beyond this binding.
            synchronized(SdkProxyService::class.java) {
                if (SdkProxyService.instance == null) {
                    SdkProxyService.instance = SdkProxyService()
                }
                return SdkProxyService.instance
            }
        }
        // Any other action, including none, gets the MiConnectBinder created in onCreate.
        return binder
    }

    /**
     * Binder stub through which the IPC calls of client processes reach the service.
     */
    inner class MiConnectBinder : MiConnectStub() {
        val service: MiConnectService
            get() = this@MiConnectService
        val apState: ApManager2
        /**
         * Holds the death recipient of the current soft AP callback. startSoftAp replaces it and
         * stopSoftAp clears it.
         */
        var sapLink: ApDeathRecipient? = null

        init {
            // Registers this stub as the local interface for the IMiConnect descriptor, so a
            // queryLocalInterface in the same process returns it directly.
            attachInterface(this, "com.xiaomi.mi_connect_service.IMiConnect")
            val ap = ApManager2()
            // apId stays 0 until startSoftAp replaces it with the current time in ms.
            ap.apId = 0L
            apState = ap
        }

        /**
         * Creates a wifi connection (soft AP, station or P2P) for the client.
         *
         * @return 0 when the connection was started, -1 otherwise
         */
        override fun createConnection(clientId: String, param: ByteArray?, callback: ConnectionCallback?): Int {
            // started records whether the governor accepted the init, and decides below whether
            // the peer stays pending or is released. The return value only says whether the
            // connection type was known.
            var started = 0
            Logger2.info("MiConnectService", "createConnection")
            val connManager = ConnManager.getInstance()
            val listener = ServiceListenerAdapter(this)
            Logger2.info("IDMConnectionManager", "createConnection")
            var p2pConfig: P2pConfig? = null
            var wifiConfig: IDMServiceProto.WifiConfig? = null
            // A payload that is not a SetConnParam is logged and then treated like no payload.
            val setConnParam: IPCParam.SetConnParam? = if (param != null) {
                try {
                    IPCParam.SetConnParam.parseFrom(param)
                } catch (e: InvalidProtocolBufferException) {
                    Logger2.error("IDMConnectionManager", e.message, e)
                    null
                }
            } else {
                null
            }
            // parseConnParam decides what a null or partial SetConnParam gives. When it gives
            // null, the call returns -1 before any peer exists.
            val connParam = ConnManager.parseConnParam(setConnParam) ?: return -1
            var peer: ConnPeer? = null
            // Peers are looked up only when a callback is given, so a call without a callback
            // returns -1 even when a peer for the key exists.
            if (callback != null) {
                // Holding the lock on peers makes the lookup and the insert one step, so two calls
                // for the same key end up with one peer.
                synchronized(connManager.peers) {
                    // Peers are keyed by connection type and client id, so one client can hold one
                    // peer per type.
                    val key = ConnManager.peerKey(connParam.connTypeValue, clientId)
                    peer = connManager.peers[key]
                    // a new peer is only created for a valid config
                    if (peer == null && ProtoUtilKt.parseProto(connParam.config.toByteArray(), IDMServiceProto.WifiConfig.parser()) != null) {
                        val newPeer = ConnPeer(clientId, connParam, callback, listener)
                        connManager.peers[key] = newPeer
                        peer = newPeer
                    }
                }
            }
            val connPeer = peer ?: return -1
            // A peer still marked created is refused with -1 and left as it is.
            if (connPeer.created) {
                Logger2.warn("ConnPeer", "resource taken up or is being released...")
                return -1
            }
            // A new attempt cancels any deinit that was pending for this peer.
            connPeer.pendingDeinit = false
            val governorListener = connPeer.wifiListener
            val peerConnParam = connPeer.connParam
            val connType = connPeer.connType
            val result: Int
            // Types 1, 3 and 1024 join a network with a client role, and types 0 and 2 host one.
            // Any other type returns -1, and since nothing started, the peer is released unless an
            // earlier init is still pending.
            when (connType) {
                1, 3, 1024 -> {
                    Logger2.info("ConnPeer", "createConnection: connect()")
                    // A config that does not parse is logged and left null.
                    val config: IDMServiceProto.WifiConfig? = try {
                        IDMServiceProto.WifiConfig.parseFrom(peerConnParam.config)
                    } catch (e: InvalidProtocolBufferException) {
                        Logger2.error("ConnPeer", e.message, e)
                        null
                    }
                    val governor = MiConnectService.instance.wifiGovernor
                    val linkType: IDMServiceProto.ConnParam.ConnType
                    val ret: Int
                    // Type 1 joins as a group client in the station role, type 3 as a soft AP
                    // station, and type 1024 as a group client with its channel converted to a
                    // frequency.
                    when (peerConnParam.connTypeValue) {
                        1 -> {
                            try {
                                val ssid = config!!.ssid
                                // An empty ssid or password, or a negative channel, throws into
                                // the catch below. That catch releases the peer unless an earlier
                                // init is pending, and returns -1.
                                if (TextUtils.isEmpty(ssid)) {
                                    throw IllegalArgumentException("ssid empty")
                                }
                                val pwd = config.pwd
                                if (TextUtils.isEmpty(pwd)) {
                                    throw IllegalArgumentException("pwd empty")
                                }
                                val channel = config.channel
                                if (channel < 0) {
                                    throw IllegalArgumentException("freq less than zero")
                                }
                                val use5GBand = config.use5GBand
                                val macAddr = config.macAddr
                                val gcConfig = P2pConfig()
                                gcConfig.ssid = ssid
                                gcConfig.password = pwd
                                gcConfig.use5GBand = use5GBand
                                // For type 1, the channel value is stored as the frequency without
                                // conversion.
                                gcConfig.frequency = channel
                                gcConfig.macAddress = macAddr
                                gcConfig.linkRole = WifiGovernorConstant.WifiLinkRole.GC_STATION
                                gcConfig.goAlwaysOn = false
                                gcConfig.remoteIp = null
                                gcConfig.localIp = null
                                // The group-client join gets a 20 000 ms connect timeout.
                                gcConfig.connectTimeout = 20000L
                                connPeer.p2pConfig = gcConfig
                            } catch (e: IllegalArgumentException) {
                                Logger2.error("ConnPeer", e.message, e)
                                if (!connPeer.pendingInit) connPeer.releasePeer()
                                return -1
                            }
                            linkType = IDMServiceProto.ConnParam.ConnType.WIFI_P2P_GC
                            ret = governor.initP2P(0, connPeer.p2pConfig, governorListener)
                        }
                        3 -> {
                            // The join config is kept on the peer. isAp is false here, and true in
                            // the hosting type 2 below.
                            connPeer.apConfig = WifiApConfig()
                            connPeer.apConfig.ssid = config!!.ssid
                            connPeer.apConfig.apMacAddress = config.macAddr
                            connPeer.apConfig.pwd = config.pwd
                            connPeer.apConfig.channel = config.channel
                            val apConfig = connPeer.apConfig
                            apConfig.isAp = false
                            linkType = IDMServiceProto.ConnParam.ConnType.WIFI_STATION
                            ret = governor.initSoftAp(0, apConfig, governorListener)
                        }
                        1024 -> {
                            try {
                                val ssid = config!!.ssid
                                if (TextUtils.isEmpty(ssid)) {
                                    throw IllegalArgumentException("ssid empty")
                                }
                                val pwd = config.pwd
                                if (TextUtils.isEmpty(pwd)) {
                                    throw IllegalArgumentException("pwd empty")
                                }
                                // Here the channel number goes through getFrequencyOfChannel, and
                                // a negative result is rejected.
                                val frequency = WifiGovernorCommon.getFrequencyOfChannel(config.channel)
                                if (frequency < 0) {
                                    throw IllegalArgumentException("freq less than zero")
                                }
                                val use5GBand = config.use5GBand
                                val macAddr = config.macAddr
                                val gcConfig = P2pConfig()
                                gcConfig.ssid = ssid
                                gcConfig.password = pwd
                                gcConfig.use5GBand = use5GBand
                                gcConfig.frequency = frequency
                                gcConfig.macAddress = macAddr
                                gcConfig.linkRole = WifiGovernorConstant.WifiLinkRole.GC
                                gcConfig.goAlwaysOn = false
                                gcConfig.remoteIp = null
                                gcConfig.localIp = null
                                gcConfig.connectTimeout = 20000L
                                connPeer.p2pConfig = gcConfig
                            } catch (e: IllegalArgumentException) {
                                Logger2.error("ConnPeer", e.message, e)
                                if (!connPeer.pendingInit) connPeer.releasePeer()
                                return -1
                            }
                            linkType = IDMServiceProto.ConnParam.ConnType.WLAN_GC_SOFTAP
                            ret = governor.initP2P(0, connPeer.p2pConfig, governorListener)
                        }
                        else -> throw IllegalArgumentException("ConnPeer: Unrecognized connType")
                    }
                    // A non-zero governor result is reported to the peer with the link type that
                    // was tried. The method still returns 0, so the client learns of the failure
                    // through its callback, not from the return value.
                    if (ret != 0) {
                        connPeer.sendError(ret, linkType)
                    }
                    started = if (ret == 0) 1 else 0
                    result = 0
                }
                0, 2 -> {
                    Logger2.info("ConnPeer", "createConnection: createHostConnection()")
                    val governor = MiConnectService.instance.wifiGovernor
                    val linkType: IDMServiceProto.ConnParam.ConnType
                    val ret: Int
                    // The nested checks send type 2 to soft AP hosting and type 0 to P2P group
                    // owner setup.
                    if (connType != 0) {
                        if (connType != 2) {
                            throw IllegalArgumentException("ConnPeer: Unrecognized connType")
                        }
                        try {
                            wifiConfig = IDMServiceProto.WifiConfig.parseFrom(peerConnParam.config)
                        } catch (e: InvalidProtocolBufferException) {
                            Logger2.error("ConnPeer", e.message, e)
                        }
                        val apConfig = WifiApConfig()
                        apConfig.ssid = wifiConfig!!.ssid
                        apConfig.apMacAddress = wifiConfig.macAddr
                        apConfig.pwd = wifiConfig.pwd
                        apConfig.use5GBand = wifiConfig.use5GBand
                        apConfig.channel = wifiConfig.channel
                        connPeer.apConfig = apConfig
                        // With isAp true, this device hosts a soft AP using the client's ssid,
                        // password, band and channel.
                        apConfig.isAp = true
                        linkType = IDMServiceProto.ConnParam.ConnType.WIFI_SOFTAP
                        ret = governor.initSoftAp(0, apConfig, governorListener)
                    } else {
                        try {
                            val config = IDMServiceProto.WifiConfig.parseFrom(peerConnParam.config)
                            // A group-owner name gets the "DIRECT-" prefix used for Wi-Fi Direct
                            // group names unless it already has it: "abc" becomes "DIRECT-abc",
                            // while "DIRECT-abc" is kept as it is.
                            val ssid = if (config.ssid.startsWith("DIRECT-")) {
                                config.ssid
                            } else {
                                "DIRECT-" + config.ssid
                            }
                            if (TextUtils.isEmpty(ssid)) {
                                throw IllegalArgumentException("ssid empty")
                            }
                            val pwd = config.pwd
                            if (TextUtils.isEmpty(pwd)) {
                                throw IllegalArgumentException("pwd empty")
                            }
                            val use5GBand = config.use5GBand
                            val channel = config.channel
                            if (channel < 0) {
                                throw IllegalArgumentException("freq less than zero")
                            }
                            val goConfig = P2pConfig()
                            goConfig.ssid = ssid
                            goConfig.password = pwd
                            goConfig.use5GBand = use5GBand
                            goConfig.frequency = channel
                            // The owner config names no peer MAC. Its link role is set to GO after
                            // the try.
                            goConfig.macAddress = null
                            goConfig.linkRole = null
                            goConfig.goAlwaysOn = false
                            goConfig.remoteIp = null
                            goConfig.localIp = null
                            goConfig.connectTimeout = 20000L
                            p2pConfig = goConfig
                        } catch (e: InvalidProtocolBufferException) {
                            Logger2.error("ConnPeer", e.message, e)
                        } catch (e: IllegalArgumentException) {
                            Logger2.error("ConnPeer", e.message, e)
                        }
                        // A parse failure and a rejected field both leave p2pConfig null and end
                        // here with -1. The peer is released unless an earlier init is pending.
                        if (p2pConfig == null) {
                            if (!connPeer.pendingInit) connPeer.releasePeer()
                            return -1
                        }
                        connPeer.p2pConfig = p2pConfig
                        p2pConfig!!.linkRole = WifiGovernorConstant.WifiLinkRole.GO
                        linkType = IDMServiceProto.ConnParam.ConnType.WIFI_P2P_GO
                        ret = governor.initP2P(0, connPeer.p2pConfig, governorListener)
                    }
                    if (ret != 0) {
                        connPeer.sendError(ret, linkType)
                    }
                    started = if (ret != 0) 0 else 1
                    result = 0
                }
                else -> result = -1
            }
            // After a started init the peer is marked pending, so a failed later attempt does not
            // release it. When nothing started, a peer that is neither created nor pending is
            // released.
            if (started != 0) {
                connPeer.pendingInit = true
            } else if (!connPeer.created && !connPeer.pendingInit) {
                connPeer.releasePeer()
            }
            return result
        }

        override fun destroyConnection(clientId: String, param: ByteArray?): Int {
            var result = 0
            Logger2.info("MiConnectService", "destroyConnection")
            val connManager = ConnManager.getInstance()
            Logger2.info("IDMConnectionManager", "destroyConnection")
            var setConnParam: IPCParam.SetConnParam? = null
            if (param != null) {
                try {
                    setConnParam = IPCParam.SetConnParam.parseFrom(param)
                } catch (e: InvalidProtocolBufferException) {
                    Logger2.error("IDMConnectionManager", e.message, e)
                }
            }
            // Returns -1 only when the parameters give no ConnParam. A key with no peer still
            // returns 0, with nothing torn down.
            val connParam = ConnManager.parseConnParam(setConnParam)
            if (connParam == null) {
                result = -1
            } else {
                val key = ConnManager.peerKey(connParam.connTypeValue, clientId)
                // The peer is not removed from peers here.
                connManager.peers[key]?.destroyWifi()
            }
            return result
        }

        /**
         * Registers the soundbox callback of the calling process and watches its death.
         */
        @Throws(RemoteException::class)
        override fun setSoundboxCallback(callback: SoundBoxWhiteNameCallback) {
            // The soundbox client is identified by the caller's pid and uid, so a second call from
            // the same process replaces its callback.
            val clientId = StringFormatter.format(Binder.getCallingPid(), Binder.getCallingUid(), "pid", "uid")
            val tapHelper = autoStartCallback
            tapHelper.soundboxAppId = clientId
            val callbacks = tapHelper.soundboxApps
            val previous: IInterface? = callbacks[clientId]
            val recipients = tapHelper.soundboxDeathRecipients
            // The old callback's death link is dropped before the new callback is stored, so only
            // the new callback's death is watched for this id.
            if (previous != null && callback.asBinder() != null) {
                previous.asBinder().unlinkToDeath(recipients[clientId]!!, 0)
            }
            callbacks[clientId] = callback
            // the soundbox serves the tap app that a tapping phone asks to whitelist it (A2dpRelayExecutor)
            setCallbackBinder(AppIdEnum.MI_TAP.appId, 1, tapHelper.serverCallback)
            if (callback.asBinder() != null) {
                val recipient = tapHelper.AppDeathRecipient(clientId, "soundbox")
                try {
                    // A failed link is logged, and no recipient is stored for this id.
                    callback.asBinder().linkToDeath(recipient, 0)
                    recipients[clientId] = recipient
                } catch (e: RemoteException) {
                    Logger2.error("TapHelper", e.message, e)
                }
            }
        }

        @Throws(RemoteException::class)
        override fun startDiscoveryWithCallback(appId: Int, callback: DeviceScannerCallback, macAddress: String) {
            val clientAppId = StringFormatter.format(Binder.getCallingPid(), Binder.getCallingUid(), "pid", "uid")
            val service = this@MiConnectService
            val tapHelper = service.autoStartCallback
            // Endpoints left from an earlier tap discovery are cleared first, so this run starts
            // with an empty map.
            if (tapHelper != null && tapHelper.endPointMap.size > 0) {
                service.autoStartCallback.endPointMap.clear()
            }
            val helper = service.autoStartCallback
            helper.clientAppId = clientAppId
            helper.bleMac = macAddress
            helper.registerClient(clientAppId, callback)
            // The client callback goes in as role 2, so discovery results for this app reach
            // TapHelper's client callback. The app's connection callback is replaced by that
            // callback's forwarder.
            service.setCallbackBinder(appId, 2, service.autoStartCallback.clientCallback)
            // Goes through the binder's own startDiscovery with discovery type 64 or 2 = 66 and
            // comm type 2, so the same block-list, app and type checks apply. A denial reaches
            // TapHelper through the role-2 callback stored just above.
            startDiscovery(null, appId, 64 or 2, 2, 0)
        }

        /**
         * Method to get device info - id hash, bluetooth address, wifi and wired mac
         *
         * @return byte[] : JSON of the device info
         */
        @Throws(RemoteException::class)
        override fun getDeviceInfo(): ByteArray? {
            val callingPid = Binder.getCallingPid()
            val callingUid = Binder.getCallingUid()
            val service = this@MiConnectService
            // The caller must map to a package and hold both LOCAL_MAC_ADDRESS and BLUETOOTH.
            // Otherwise null is returned after a log line.
            val callerPkgName = PackageUtil2.getPackageNameForUid(
                service.applicationContext, callingUid, callingPid
            )
            if (null == callerPkgName) {
                Logger2.warn("MiConnectService", "call deviceInfoIDM(): no such package")
                return null
            }
            val perms = arrayOf(
                "android.permission.LOCAL_MAC_ADDRESS",
                "android.permission.BLUETOOTH"
            )
            if (!PackageUtil2.hasPermissions(service.applicationContext, callerPkgName, perms)) {
                Logger2.warn(
                    "MiConnectService",
                    "call deviceInfoIDM(): calling process withoutandroid.permission.LOCAL_MAC_ADDRESS"
                )
                return null
            }
            Logger2.info("MiConnectService", "call deviceInfoIDM()")
            Binder.getCallingUid()
            Logger2.info("MiConnectService", "getIdHash")
            val idHash = service.identityManager.getIdHash()
            val info: HashMap<String, String> = HashMap()
            // Every value is read before any is stored. An exception while reading, such as a null
            // default Bluetooth adapter, leaves the map empty, and the caller gets "{}".
            try {
                val id_hash = Base64.encodeToString(idHash, Base64.DEFAULT)
                val wifiAddress = MacUtils2.getMacAddressOf("wlan0")
                val btAddress =
                    BluetoothAdapter.getDefaultAdapter().address
                val ethAddress = MacUtils2.getMacAddressOf("eth0")
                info["id_hash"] = id_hash
                info["bt_mac"] = btAddress
                // wired_mac appears only when the eth0 address is non-empty. The other keys are
                // written whenever every read succeeded.
                if (!TextUtils.isEmpty(ethAddress)) {
                    info["wired_mac"] = ethAddress
                }
                info["wifi_mac"] = wifiAddress
            } catch (e: Exception) {
                Logger2.error("l", e.message, e)
            }
            // Kotlin's toByteArray encodes the JSON text as UTF-8.
            return JSONObject(info).toString().toByteArray()
        }

        override fun publish(
            appId: Int,
            serviceName: String,
            serviceType: String,
            payload: ByteArray?
        ): Int {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            val callerPkgName = PackageUtil2.getPackageNameForUid(
                applicationContext, callingUid, callingPid
            )
            // The INTERNET check applies only when a package name is found; a caller that maps to
            // none skips it.
            if (!TextUtils.isEmpty(callerPkgName)) {
                if (applicationContext.packageManager.checkPermission(
                        Manifest.permission.INTERNET,
                        callerPkgName!!
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    Logger2.warn(
                        "MiConnectService",
                        "Start %s requires permission %s.",
                        "publish",
                        "android.permission.INTERNET"
                    )
                    return -1
                }
            }
            // The stub logs that no registry backs publishing. Its result is ignored, and -1 is
            // returned either way.
            appManagerStub.publish(appId, serviceName, serviceType, payload)
            return -1
        }

        override fun subscribe(): Int {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            val context = applicationContext
            val callerPkgName = PackageUtil2.getPackageNameForUid(
                context, callingUid, callingPid
            )
            if (!TextUtils.isEmpty(callerPkgName)) {
                if (context.packageManager.checkPermission(
                        Manifest.permission.INTERNET,
                        callerPkgName!!
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    Logger2.warn(
                        "MiConnectService",
                        "Start %s requires permission %s.",
                        "subscribe",
                        "android.permission.INTERNET"
                    )
                    return -1
                }
            }
            // Nothing is subscribed; a caller that passes the check gets 0.
            return 0
        }

        /**
         * Method to start advertising for the app, after the permission and type checks
         *
         * @param appId
         * @param payload
         * @param discoverableFlag
         * @param extra
         * @param appCommType
         */
        override fun startAdvertising(
            appId: Int,
            payload: ByteArray?,
            discoverableFlag: Int,
            extra: ByteArray?,
            appCommType: Int
        ) {

            var appCommType = appCommType
            Logger2.info(
                "MiConnectService",
                StringFormatter.appendValue(appCommType, "startAdvertising: before change, appCommType = ")
            )
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            Logger2.info(
                "MiConnectService",
                "startAdvertising $appId $discoverableFlag $callingUid $callingPid"
            )
            val service = this@MiConnectService
            // Denials are reported on the app's role-1 callback. With none stored, the caller
            // hears nothing and the call just returns.
            val clientCallback = service.getClientCallbackByRole(appId, 1)
            val permissionManager = IdmCloudManager.Holder.INSTANCE
            // The cloud config can block the app. Otherwise it gives back the discovery and comm
            // types to use, and these replace the requested ones before the later filters.
            val checkPermission = permissionManager.createPermissionParam(
                "Idm_Permission_RegisterService",
                appId,
                discoverableFlag,
                appCommType,
                callingUid,
                callingPid
            )
            var discoverableFlag = discoverableFlag
            if (checkPermission.isBlock) {
                Logger2.warn(
                    "MiConnectService",
                    "startAdvertising in blackList appId =  %d",
                    appId
                )
                if (clientCallback != null) {
                    try {
                        clientCallback.onAdvertingResult(
                            appId,
                            ResultCode.ERROR_CODE_START_ADVERTISING_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            discoverableFlag = checkPermission.discType
            appCommType = checkPermission.commType

            // checks that the calling process may advertise on behalf of the appId
            if (!permissionManager.verifyApp(appId, callingUid, callingPid)) {
                if (clientCallback != null) {
                    try {
                        clientCallback.onAdvertingResult(
                            appId,
                            ResultCode.ERROR_CODE_START_ADVERTISING_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            // The type filter keeps only what the caller's permissions allow. When nothing is
            // left, the app gets DISC_NONE instead of an advertising start.
            discoverableFlag = PermissionChecker2.filterAdvertiseType(
                service.applicationContext,
                discoverableFlag,
                callingUid,
                callingPid
            )
            if (discoverableFlag == 0) {
                if (clientCallback != null) {
                    try {
                        clientCallback.onAdvertingResult(
                            appId,
                            ResultCode.ERROR_CODE_START_ADVERTISING_DISC_NONE.getCode()
                        )
                    } catch (e: RemoteException) {
                        Logger2.error("MiConnectService", e.message, e)
                    }
                }
                return
            }

            // The comm type is narrowed the same way, but an empty result is not rejected here.
            appCommType = PermissionChecker2.filterCommType(service.applicationContext, appCommType, callingUid, callingPid)
            Logger2.info(
                "MiConnectService",
                StringFormatter.appendValue(appCommType, "startAdvertising: after change, appCommType = ")
            )
            // extra goes on as the service data and the flag as 0. The stub queues the task, so
            // the app's outcome arrives later through its callbacks.
            service.appManagerStub.startAdvertising(appId, payload, discoverableFlag, appCommType, extra, 0)
        }

        /**
         * Method to stop advertising for the app
         *
         * @param appId
         */
        override fun stopAdvertising(appId: Int) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            Logger2.info(
                "MiConnectService",
                "stopAdvertising " + appId + " " + callingUid + " " + callingPid
            )
            val service = this@MiConnectService
            // Stopping needs only the app check; there is no block list or type filter.
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                val callback = service.getClientCallbackByRole(appId, 1)
                if (callback != null) {
                    try {
                        callback.onAdvertingResult(
                            appId,
                            ResultCode.ERROR_CODE_STOP_ADVERTISING_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            service.appManagerStub.stopAdvertising(appId)
        }

        /**
         * Method to start discovery of the other discoverable devices
         *
         * @param payload
         * @param appId
         * @param discoverableFlag
         * @param appCommType
         * @param extra
         */
        override fun startDiscovery(payload: ByteArray?, appId: Int, discoverableFlag: Int, appCommType: Int, extra: Int) {

            var appCommType = appCommType
            Logger2.info(
                "MiConnectService",
                StringFormatter.appendValue(appCommType, "startDiscovery: before change, appCommType = ")
            )
            var discoverableFlag = discoverableFlag
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            // -16 is THREAD_PRIORITY_AUDIO. The raise applies to the binder thread that runs this
            // call.
            Process.setThreadPriority(-16)
            val service = this@MiConnectService
            // Discovery denials go to the role-2 (client) callback.
            val clientCallback = service.getClientCallbackByRole(appId, 2)
            val permissionManager = IdmCloudManager.Holder.INSTANCE
            val checkPermission = permissionManager.createPermissionParam(
                "Idm_Permission_StartDiscovery",
                appId,
                discoverableFlag,
                appCommType,
                callingUid,
                callingPid
            )
            if (checkPermission.isBlock) {
                Logger2.warn(
                    "MiConnectService",
                    "startDiscovery in blackList appId =  %d",
                    appId
                )
                if (clientCallback != null) {
                    try {
                        clientCallback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_START_DISCOVERY_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            // The block-list result's types replace the requested ones before the app and offer
            // checks. No offer ids are checked on this path (null).
            discoverableFlag = checkPermission.discType
            appCommType = checkPermission.commType

            // checks that the calling process may discover on behalf of the appId
            if (!permissionManager.verifyApp(appId, callingUid, callingPid) || !permissionManager.verifyDiscApps(
                    appId,
                    null,
                    callingUid,
                    callingPid
                )
            ) {
                if (clientCallback != null) {
                    try {
                        clientCallback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_START_DISCOVERY_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            val context = service.applicationContext
            discoverableFlag = PermissionChecker2.filterDiscoveryType(
                context,
                discoverableFlag,
                callingUid,
                callingPid
            )
            if (discoverableFlag == 0) {
                if (clientCallback != null) {
                    try {
                        clientCallback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_START_DISCOVERY_DISC_NONE.getCode()
                        )
                    } catch (e: RemoteException) {
                        Logger2.error("MiConnectService", e.message, e)
                    }
                }
                return
            }

            // An empty comm type is passed on; only an empty discovery type stops the call.
            val filteredCommType = PermissionChecker2.filterCommType(context, appCommType, callingUid, callingPid)
            Logger2.info(
                "MiConnectService",
                StringFormatter.appendValue(appCommType, "startDiscovery: after change, appCommType = ")
            )

            val appManager = service.appManagerStub
            // The task is queued directly with mode 0, the same way the stub's startDiscoveryV2
            // queues it, but with no offer ids.
            MiConnectService.runOnAppExecutor(
                service,
                DiscoveryStartTask(
                    appManager,
                    discoverableFlag,
                    appId,
                    filteredCommType,
                    payload,
                    extra,
                    null,
                    0
                ),
                appId
            )
        }

        /**
         * Method to stop discovery for the app
         *
         * @param appId
         */
        override fun stopDiscovery(appId: Int) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            // Only the app check applies. A denial goes to the role-2 callback as
            // STOP_DISCOVERY_APP_ID_DENY.
            val verified = IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)
            val service = this@MiConnectService
            if (!verified) {
                val callback = service.getClientCallbackByRole(appId, 2)
                if (callback != null) {
                    try {
                        callback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_STOP_DISCOVERY_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            service.appManagerStub.stopDiscovery(appId)
        }

        override fun requestConnection(appId: Int, endPointId: Int, payload: ByteArray?) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            // These link calls only check that the caller may act for the app. A denial returns
            // silently, with no callback.
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            appManagerStub.requestConnection(appId, endPointId, payload)
        }

        override fun acceptConnection(
            appId: Int,
            msgId: Int,
            infoId: Int,
            agreed: Boolean
        ) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            // msgId reaches the stub as the role and infoId as the endpoint id, with level 0.
            appManagerStub.acceptConnection(appId, msgId, infoId, agreed, 0)
        }

        override fun rejectConnection(appId: Int, endPointId: Int, flags: Int) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            appManagerStub.rejectConnection(appId, endPointId, flags, 0)
        }

        override fun destroyConnectionByAppId(appId: Int, connectionId: Int) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            // Any invitation of the app is aborted before its server and client are dropped.
            // connectionId reaches destroy as the reason.
            InviteManager.getInstance().abortInvitation(appId, 0)
            appManagerStub.destroy(appId, connectionId)
        }

        override fun disconnectFromEndPoint(appId: Int, endPointId: Int, flags: Int) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            appManagerStub.disconnectFromEndPoint(appId, endPointId, flags, 0)
        }

        @Throws(RemoteException::class)
        override fun sendPayload(appId: Int, endPointId: Int, flags: Int, payload: ByteArray?) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            appManagerStub.sendPayload(appId, endPointId, flags, payload)
        }

        override fun setServiceCallback(appId: Int, msgId: Int, mConnectCallback: ServiceCallback) {
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, callingUid, callingPid)) {
                return
            }
            // msgId is the role: 1 stores a server callback and 2 a client callback.
            this@MiConnectService.setCallbackBinder(appId, msgId, mConnectCallback)
        }

        override fun setIpcDataCallback(appId: Int, processName: String?, mIpcDataCallback: IIPCDataCallback?) {
            if (!IdmCloudManager.Holder.INSTANCE.verifyApp(appId, Binder.getCallingUid(), Binder.getCallingPid())) {
                return
            }
            appManagerStub.setIPCDataCallback(appId, processName, mIpcDataCallback)
        }

        @Throws(RemoteException::class)
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Every exception thrown by a call is logged here and rethrown as a RemoteException
            // with the same message. Its original type and stack appear only in this process's
            // log.
            return try {
                super.onTransact(code, data, reply, flags)
            } catch (e: Exception) {
                Logger2.error("MiConnectService", e.message, e)
                throw RemoteException(e.message)
            }
        }

        override fun getServiceApiVersion(): Int {
            val pid = Binder.getCallingPid()
            val uid = Binder.getCallingUid()
            Logger2.info(
                "MiConnectService",
                StringFormatter.format(pid, uid, "getServiceApiVersion pid = ", " uid = ")
            )
            // Times the signature check for the log. The same cost line is written whether the
            // check passes or fails.
            val curTimeMs = SystemClock.elapsedRealtime()
            val service = this@MiConnectService
            if (!service.idmSecurityHelper.checkPkgSignature(pid, uid)) {
                Logger2.info(
                    "MiConnectService",
                    "[database optimization] checkPkgSignature cost = " + (SystemClock.elapsedRealtime() - curTimeMs) + " ms"
                )
                Logger2.warn("MiConnectService", "getServiceApiVersion permission deny")
                return -1
            }
            Logger2.info(
                "MiConnectService",
                "[database optimization] checkPkgSignature cost = " + (SystemClock.elapsedRealtime() - curTimeMs) + " ms"
            )
            // Callers that pass the signature check get API version 21; the others get -1.
            return 21
        }

        /**
         * Registers a client process
         *
         * @param clientId : client id
         * @param payload  : serialized RegisterIDMClient
         * @return : id of the client process, empty on failure
         */
        override fun registerClient(
            clientId: String,
            payload: ByteArray?,
            callback: IIDMClientCallback?
        ): String {
            val callingPid = Binder.getCallingPid()
            val callingUid = Binder.getCallingUid()
            val clientProcManager = ClientProcManager.instance
            Logger2.info("IDMClientProcManager", "registerIDMClientProc: clientId=$clientId")
            // The client id must match the calling app before anything is stored. A mismatch or a
            // null callback returns "" and leaves any earlier registration in place.
            val matched = IdmSecurityManager.SingletonHolder.instance.checkRegisterClientId(callingPid, callingUid, clientId)
            var procId = ""
            if (!matched) {
                Logger2.warn(
                    "IDMClientProcManager",
                    Concat.join("registerIDMClientProc: abort, can not mate clientId=", clientId, " with calling application")
                )
            } else if (callback == null) {
                Logger2.warn(
                    "IDMClientProcManager",
                    Concat.join("registerIDMClientProc: clientId=", clientId, ", callback is null")
                )
            } else {
                val clientProcMap = clientProcManager.clientProcs
                // An existing process under the same id is unregistered and replaced, unlike
                // registerServerProc, which refuses a duplicate.
                if (clientProcMap.containsKey(clientId)) {
                    Logger2.warn(
                        "IDMClientProcManager",
                        "registerIDMClientProc: abort, clientProc already exist,remove it clientId=$clientId"
                    )
                    clientProcManager.unregisterClientProc(clientId)
                }
                // A payload that does not parse returns "", after any old registration has already
                // been removed above.
                val registerClient = ProtoUtilKt.parseProto(payload, IPCParam.RegisterIDMClient.parser())
                if (registerClient != null) {
                    registerClient.identify
                    val sdkVersion = registerClient.sdkVersion
                    val clientProc = ClientProc(clientId, callback, sdkVersion, ClientProcRemover(clientProcManager))
                    clientProcMap[clientId] = clientProc
                    Logger2.info("IDMClientProc", "Id[$clientId]: init")
                    try {
                        val clientCallback: IInterface? = clientProc.getCallback()
                        if (clientCallback != null) {
                            val binder = clientCallback.asBinder()
                            // Linked so the client's death reaches the process's own death
                            // recipient. A failed link is only logged, and the registration
                            // stands.
                            binder?.linkToDeath(clientProc.deathRecipient, 0)
                        }
                    } catch (e: RemoteException) {
                        Logger2.error("IDMClientProc", e.message, e)
                    }
                    val wrapper = clientProc.nativeWrapper
                    val idmNative = wrapper.nativeInstance
                    val version = wrapper.version
                    // The native registration depends on the wrapper's version. Version 1
                    // registers with the id and a V1 callback, and version 2 with a client
                    // wrapper. Any other version registers nothing natively, but the id is still
                    // returned.
                    if (version != 1) {
                        if (version == 2) {
                            Logger2.info("IDMNativeWraper-Client", "registerIDMClient V2")
                            idmNative.registerIDMClientV2(IDMClientWrapper(wrapper.client))
                        }
                    } else {
                        Logger2.info("IDMNativeWraper-Client", "registerIDMClient V1")
                        idmNative.registerIDMClient(wrapper.clientId, null, wrapper.v1Callback)
                    }
                    val id = clientProc.clientId
                    if (id != null) {
                        procId = id
                    }
                }
            }
            return procId
        }

        /**
         * Sets the event callback of a client process
         *
         * @param clientId : client id
         * @param payload  : serialized SetEventCallback
         * @return : 0 on success, -1 otherwise
         */
        override fun setEventCallback(clientId: String, payload: ByteArray?): Int {
            val clientProcManager = ClientProcManager.instance
            val result = 0
            Logger2.info("IDMClientProcManager", "setEventCallback: clientId=$clientId")
            // Returns 0 once the process exists and the payload carries an IDM event; only version
            // 2 sets it natively, and version 1 just logs. A missing process or event gives -1.
            val clientProc = clientProcManager.getClientProc(clientId)
            if (clientProc != null) {
                val setEventCallback = ProtoUtilKt.parseProto(payload, IPCParam.SetEventCallback.parser())
                if (setEventCallback != null && setEventCallback.hasIdmEvent()) {
                    val idmEvent = setEventCallback.idmEvent
                    Logger2.verbose(
                        "IDMClientProc",
                        "Id[" + clientProc.clientId + "]: doSetEventCallback: eventProto[" + idmEvent + "]"
                    )
                    val wrapper = clientProc.nativeWrapper
                    val version = wrapper.version
                    if (version != 1) {
                        if (version != 2) {
                            return result
                        }
                        Logger2.info("IDMNativeWraper-Client", "setEventCallback V2")
                        wrapper.nativeInstance.setEventCallback(wrapper.clientId, idmEvent)
                        return result
                    }
                    Logger2.warn("IDMNativeWraper-Client", "setEventCallback V1")
                    Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                    return result
                }
            }
            return -1
        }

        /**
         * Registers a server process
         *
         * @param clientId : client id
         * @param payload  : serialized RegisterIDMServer
         * @return : 0 on success, -1 otherwise
         */
        override fun registerServerProc(
            clientId: String,
            payload: ByteArray?,
            callback: IIDMServiceProcCallback?
        ): Int {
            val callingPid = Binder.getCallingPid()
            val callingUid = Binder.getCallingUid()
            val serverProcManager = IdmServerProcManager.instance
            var result = 0
            Logger2.info("IDMServerProcManager", "registerIDMServerProc: clientId=$clientId")
            val serverProcMap = serverProcManager.serverProcs
            var ret = -1
            // A duplicate id is refused with -1, and the existing process is kept.
            if (serverProcMap.containsKey(clientId)) {
                Logger2.info(
                    "IDMServerProcManager",
                    Concat.join("registerIDMServerProc: abort, serverProc already exist, clientId[", clientId, "]")
                )
            } else if (!serverProcManager.store.checkRegisterClientId(callingPid, callingUid, clientId)) {
                Logger2.warn(
                    "IDMServerProcManager",
                    Concat.join("registerIDMServerProc: abort, can not mate clientId[", clientId, "] with calling application")
                )
            } else if (callback == null) {
                Logger2.warn(
                    "IDMClientProcManager",
                    Concat.join("registerIDMServerProc: clientId=", clientId, ", callback is null")
                )
            } else {
                // A payload that does not parse gives -1. Otherwise the process is stored, linked
                // to death and registered natively. 0 is returned even when version 1 skips the
                // native step.
                val registerServer = ProtoUtilKt.parseProto(payload, IPCParam.RegisterIDMServer.parser())
                if (registerServer != null) {
                    val serverProc = IdmServerProc(clientId, callback, registerServer.sdkVersion)
                    serverProcMap[clientId] = serverProc
                    Logger2.info("IDMServerProc", "Id[$clientId]: init")
                    val serverCallback: IInterface? = serverProc.getCallback()
                    if (serverCallback != null) {
                        try {
                            serverCallback.asBinder().linkToDeath(serverProc.deathRecipient, 0)
                        } catch (e: RemoteException) {
                            Logger2.error("IDMServerProc", e.message, e)
                        }
                    }
                    val wrapper = serverProc.nativeWrapper
                    val version = wrapper.version
                    if (version != 1) {
                        if (version == 2) {
                            Logger2.info("IDMNativeWraper-Server", "registerIDMServer V2")
                            wrapper.nativeInstance.registerIDMServer(IdmNativeServerWrapper(wrapper.serviceCallback))
                        }
                    } else {
                        Logger2.warn("IDMNativeWraper-Server", "registerIDMServer V1")
                        Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                    }
                } else {
                    result = -1
                }
                ret = result
            }
            return ret
        }

        /**
         * Unregisters a server process
         *
         * @param clientId : client id
         * @return : 0 on success, -1 when no server process exists
         */
        override fun unregisterServerProc(clientId: String): Int {
            val serverProcManager = IdmServerProcManager.instance
            Logger2.info("IDMServerProcManager", "unregisterIDMServerProc: clientId=$clientId")
            val serverProc = serverProcManager.getServerProc(clientId)
            // Returns -1 only when no process has the id. Otherwise the process is destroyed and 0
            // is returned.
            val done = if (serverProc != null) {
                serverProc.destroy()
                Unit
            } else {
                null
            }
            return if (done == null) -1 else 0
        }

        /**
         * Registers a service of a server process
         *
         * @param clientId : client id
         * @param payload  : serialized RegisterService
         * @return : key of the registered service, empty on failure
         */
        override fun registerService(clientId: String, payload: ByteArray?): String {
            val callingPid = Binder.getCallingPid()
            val callingUid = Binder.getCallingUid()
            val serverProcManager = IdmServerProcManager.instance
            Logger2.info("IDMServerProcManager", "registerService: clientId=$clientId")
            // Returns the service key, or "" when the process is missing, the payload has no
            // service, a check denies it, or advertising yields no key.
            val serverProc = serverProcManager.getServerProc(clientId)
            var serviceKey = ""
            if (serverProc != null) {
                val registerService = ProtoUtilKt.parseProto(payload, IPCParam.RegisterService.parser())
                if (registerService != null && registerService.hasServiceProto()) {
                    Logger2.info(
                        "IDMServerProcManager",
                        StringFormatter.format(
                            registerService.discType,
                            registerService.commType,
                            "before check permission: discType = ",
                            ", commType = "
                        )
                    )
                    val permissionChecker = IdmSecurityManager.SingletonHolder.instance
                    val procId = serverProc.clientId
                    val checked: Triple<Boolean, Int, Int>
                    // Registrability is checked first. A denial is reported to the process with
                    // the service id, and the filters below are skipped.
                    if (!permissionChecker.checkServiceRegistrable(procId, registerService, callingPid, callingUid)) {
                        IdmServerProcManager.rejectRegistration(
                            serverProc,
                            registerService.serviceProto.serviceId,
                            ResponseCode.AdvertisingCode.ADVERTISING_PERMISSION_DENIED
                        )
                        checked = Triple(false, registerService.discType, registerService.commType)
                    } else if (serverProc.sdkVersion < 1005000) {
                        checked = Triple(true, registerService.discType, registerService.commType)
                    } else {
                        val discType = PermissionChecker2.filterAdvertiseType(
                            IDMRuntime.getContext(),
                            registerService.discType,
                            callingUid,
                            callingPid
                        )
                        // The filtered type must be non-zero and share a bit with 0x1d7. 8 gives 8
                        // and 0x1d7 = 0 and is rejected. 72 keeps its 64 bit and passes, staying
                        // 72.
                        val (discSupported, filteredDiscType) = Pair(discType != 0 && (discType and 0x1d7) != 0, discType)
                        if (!discSupported) {
                            IdmServerProcManager.rejectRegistration(
                                serverProc,
                                registerService.serviceProto.serviceId,
                                ResponseCode.AdvertisingCode.ERROR_CODE_START_DISC_NOT_SUPPORTED
                            )
                            checked = Triple(false, filteredDiscType, registerService.commType)
                        } else {
                            val commType = PermissionChecker2.filterCommType(
                                IDMRuntime.getContext(),
                                registerService.commType,
                                callingUid,
                                callingPid
                            )
                            // The comm type goes through the caller's permissions and then must be
                            // supported by AppConnectTypeMap, or the registration is rejected as
                            // COMMTYPE_NOT_SUPPORTED.
                            val (commSupported, filteredCommType) = Pair(AppConnectTypeMap.isSupported(commType), commType)
                            if (!commSupported) {
                                IdmServerProcManager.rejectRegistration(
                                    serverProc,
                                    registerService.serviceProto.serviceId,
                                    ResponseCode.AdvertisingCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED
                                )
                                checked = Triple(false, registerService.discType, filteredCommType)
                            } else {
                                checked = Triple(true, filteredDiscType, filteredCommType)
                            }
                        }
                    }
                    val (allowed, checkedDiscType, checkedCommType) = checked
                    Logger2.info(
                        "IDMServerProcManager",
                        StringFormatter.format(
                            checkedDiscType,
                            checkedCommType,
                            "after check permission: discType = ",
                            ", commType = "
                        )
                    )
                    if (allowed) {
                        // The filtered types are written back into the request before the block
                        // list sees it.
                        val filtered = registerService.toBuilder()
                            .setDiscType(checkedDiscType)
                            .setCommType(checkedCommType)
                            .build()
                        val commType = filtered.commType
                        val discType = filtered.discType
                        val serviceTypes = ArrayList(listOf(filtered.serviceProto.type))
                        // The block list gets the service's type and true as its last argument.
                        // When it allows the service, its discovery and comm types replace the
                        // filtered ones.
                        val checkPermission = permissionChecker.checkBlockList(
                            "Idm_Permission_RegisterService",
                            commType,
                            discType,
                            serverProc.clientId,
                            serviceTypes,
                            callingPid,
                            callingUid,
                            true
                        )
                        val (blocked, permitted) = if (checkPermission.isBlock) {
                            IdmServerProcManager.rejectRegistration(
                                serverProc,
                                filtered.serviceProto.serviceId,
                                ResponseCode.AdvertisingCode.ADVERTISING_PERMISSION_DENIED
                            )
                            Pair(true, filtered)
                        } else {
                            Pair(
                                false,
                                filtered.toBuilder()
                                    .setCommType(checkPermission.commType)
                                    .setDiscType(checkPermission.discType)
                                    .build()
                            )
                        }
                        if (!blocked) {
                            val intentStr = permitted.intentStr
                            // An empty intent string means an ordinary advertisement through the
                            // process's native wrapper; a non-empty one makes a persistent
                            // service.
                            if (intentStr.length == 0) {
                                val serviceProto = permitted.serviceProto
                                val discType1 = permitted.discType
                                val commType1 = permitted.commType
                                val serviceSecurityType = permitted.serviceSecurityType
                                val appParam = permitted.appParam
                                val privateData = permitted.privateData
                                val serviceId = serviceProto.serviceId
                                val type = serviceProto.type
                                val name = serviceProto.name
                                val endpoint = serviceProto.endpoint
                                val idhash = endpoint.idhash
                                val endpointName = endpoint.name
                                val mac = endpoint.mac
                                val ip = endpoint.ip
                                val bdAddr = endpoint.bdAddr
                                val mcVersion = endpoint.mcVersion
                                val verifyStatus = endpoint.verifyStatus
                                val sdkVersion = endpoint.sdkVersion
                                val compareNum = endpoint.compareNum
                                val deviceType = endpoint.deviceType
                                val rssi = endpoint.rssi
                                val distance = endpoint.distance
                                val altitude = endpoint.altitude
                                val azimuth = endpoint.azimuth
                                // This string building only feeds the verbose log line below; it
                                // does not change what is advertised.
                                val builder = StringConcatUtils.concat(
                                    "Endpoint{idHash=", idhash, " name=", endpointName, " mac="
                                )
                                builder.append(mac).append(" ip=").append(ip).append(" bdAddr=")
                                builder.append(bdAddr)
                                builder.append(" mcVersion=")
                                builder.append(mcVersion)
                                builder.append(" verifyStatus=")
                                builder.append(verifyStatus).append(" sdkVersion=").append(sdkVersion).append(" compareNum=")
                                builder.append(compareNum)
                                builder.append(" deviceType=")
                                builder.append(deviceType)
                                builder.append(" rssi=")
                                builder.append(rssi).append(" distance=").append(distance).append(" altitude=")
                                val endpointStr = builder.append(altitude).append(" azimuth=").append(azimuth)
                                    .append("}").toString()
                                val originalServiceId = serviceProto.originalServiceId
                                val superType = serviceProto.superType
                                val appData = serviceProto.appData.toByteArray()
                                val serviceBuilder = StringConcatUtils.concat(
                                    "IDMService{serviceId=", serviceId, " type=", type, " name="
                                )
                                serviceBuilder.append(name).append(" endpoint=").append(endpointStr).append(" originalServiceId=")
                                serviceBuilder.append(originalServiceId).append(" superType=").append(superType).append(" appData=")
                                Logger2.verbose(
                                    "IDMServerProc",
                                    "Id[" + procId + "]: registerService:  serviceProto[" +
                                        serviceBuilder.append(appData).append("}").toString() + "] discType[" +
                                        discType1 + "] commType[" + commType1 + "] serviceSecurityType[" +
                                        serviceSecurityType + "] appParamProto[" + appParam + "][" + privateData + "]"
                                )
                                // The key returned by the native wrapper is what the caller gets
                                // back.
                                serviceKey = serverProc.nativeWrapper.startAdvertising(
                                    serviceProto,
                                    discType1,
                                    commType1,
                                    serviceSecurityType,
                                    appParam,
                                    privateData
                                )
                            } else {
                                val persistentServiceManager = PersistentServiceManager.InstanceHolder.INSTANCE
                                val serviceProto = permitted.serviceProto
                                val intentString = permitted.intentStr
                                val discType1 = permitted.discType
                                val commType1 = permitted.commType
                                val serviceSecurityType = permitted.serviceSecurityType
                                Logger2.info("IDMPersistentServiceManager", "registerPersistentService")
                                // Only process ids on the whitelist can register persistent
                                // services; others get "" after a warning.
                                val supported = procId != null &&
                                    PersistentServiceManager.ClientIdWhitelist.clientIds.contains(procId)
                                if (!supported) {
                                    Logger2.warn(
                                        "IDMPersistentServiceManager",
                                        Concat.join("registerPersistentService: unsupported serverProc[", procId, "]")
                                    )
                                } else {
                                    val serviceId = serviceProto.serviceId
                                    Logger2.verbose(
                                        "IDMPersistentServiceManager",
                                        "registerPersistentService: serviceId[" + serviceId + "], intentString[" +
                                            intentString + "]"
                                    )
                                    // A persistent service already known under this id is relinked
                                    // to this process. An IntentCheckException there is logged,
                                    // and the key stays empty.
                                    val existing = persistentServiceManager.findService(serviceId)
                                    if (existing != null) {
                                        try {
                                            serviceKey = PersistentServiceManager.tryRelink(
                                                serverProc,
                                                serviceProto,
                                                existing,
                                                callingPid
                                            )
                                        } catch (e: PersistentService.IntentCheckException) {
                                            Logger2.warn(
                                                "IDMPersistentServiceManager",
                                                "registerPersistentService: found a persistent service already registered with another pkg"
                                            )
                                            Logger2.error("IDMPersistentServiceManager", e.message, e)
                                        }
                                    } else {
                                        try {
                                            val persistentService = PersistentService(
                                                serverProc,
                                                serviceId,
                                                intentString,
                                                callingPid
                                            )
                                            // The advertising call is stored under the service id
                                            // before advertising starts.
                                            persistentServiceManager.advertisingCalls[serviceId] =
                                                PersistentServiceManager.AdvertisingCall(persistentService)
                                            // The relink handler advertises with basic confirm 0
                                            // and empty private data. The caller's app parameters
                                            // and private data are not used on this path.
                                            serviceKey = persistentServiceManager.relinkHandler.startAdvertising(
                                                serviceProto,
                                                discType1,
                                                commType1,
                                                serviceSecurityType,
                                                IDMServiceProto.AppParam.newBuilder().setBasicConfirm(0).build(),
                                                ByteString.EMPTY
                                            )
                                        } catch (e: PersistentService.IntentCheckException) {
                                            Logger2.error("IDMPersistentServiceManager", e.message, e)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return serviceKey
        }

        /**
         * Unregisters a service of a server process
         *
         * @param clientId : client id
         * @param payload  : serialized UnregisterService
         * @return : 0 on success, -1 otherwise
         */
        override fun unregisterService(clientId: String, payload: ByteArray?): Int {
            val serverProcManager = IdmServerProcManager.instance
            val result = 0
            Logger2.info("IDMServerProcManager", "unregisterService: clientId=$clientId")
            val serverProc = serverProcManager.getServerProc(clientId)
            if (serverProc != null) {
                val unregisterService = ProtoUtilKt.parseProto(payload, IPCParam.UnregisterService.parser())
                if (unregisterService != null && unregisterService.hasIdmService()) {
                    val idmService = unregisterService.idmService
                    if (idmService != null) {
                        val persistentServiceManager = PersistentServiceManager.InstanceHolder.INSTANCE
                        val serviceId = idmService.serviceId
                        val procId = serverProc.clientId
                        val supported = procId != null &&
                            PersistentServiceManager.ClientIdWhitelist.clientIds.contains(procId)
                        val unregistered: Boolean
                        // Whitelisted processes first try the persistent service for the id. When
                        // there is none, or its unregistration returns false, and for every other
                        // process, the native advertisement is stopped instead.
                        if (supported) {
                            val persistentService = persistentServiceManager.findService(serviceId)
                            if (persistentService != null) {
                                unregistered = persistentServiceManager.onPersistentServiceUnregistered(persistentService)
                            } else {
                                Logger2.info(
                                    "IDMPersistentServiceManager",
                                    Concat.join(
                                        "unregisterPersistentService: no persistent service found for serviceId[",
                                        serviceId,
                                        "]"
                                    )
                                )
                                unregistered = false
                            }
                        } else {
                            unregistered = false
                        }
                        if (!unregistered) {
                            val idmServiceId = idmService.serviceId
                            Logger2.verbose(
                                "IDMServerProc",
                                StringBuilder("Id[").append(procId).append("]: unregisterService: serviceId[")
                                    .append(idmServiceId).append("]").toString()
                            )
                            serverProc.nativeWrapper.stopAdvertising(idmServiceId)
                        }
                        // Returns 0 once the payload names a service, whichever path stopped it. A
                        // missing process or an unreadable payload gives -1.
                        return result
                    }
                }
            }
            return -1
        }

        /**
         * Forwards an event of a server process
         *
         * @param clientId : client id
         * @param payload  : serialized Event
         * @return : 0 on success, an error code otherwise
         */
        override fun notifyEvent(clientId: String, payload: ByteArray?): Int {
            val serverProcManager = IdmServerProcManager.instance
            var result = 0
            Logger2.info("IDMServerProcManager", "notifyEvent")
            val serverProc = serverProcManager.serverProcs[clientId]
            if (serverProc == null) {
                Logger2.warn(
                    "IDMServerProcManager",
                    Concat.join("notifyEvent: abort, serverProc not found for clientId[", clientId, "]")
                )
                // Each failure gets its own result: an unknown process gives
                // EVENT_ERR_SERVER_NOT_REGISTERED, an unparsable payload
                // EVENT_ERR_REQUEST_SENDING_FAILED, and an event-less one -1.
                result = ResponseCode.EventCode.EVENT_ERR_SERVER_NOT_REGISTERED.code
            } else {
                val event: IPCParam.Event? = try {
                    IPCParam.Event.parseFrom(payload)
                } catch (e: InvalidProtocolBufferException) {
                    Logger2.error("IDMServerProcManager", e.message, e)
                    null
                }
                if (event == null) {
                    Logger2.warn(
                        "IDMServerProcManager",
                        Concat.join("notifyEvent: clientId[", clientId, "], abort, ipcEventProto parse failed")
                    )
                    result = ResponseCode.EventCode.EVENT_ERR_REQUEST_SENDING_FAILED.code
                } else if (!event.hasIdmEvent()) {
                    Logger2.warn(
                        "IDMServerProcManager",
                        Concat.join("notifyEvent: clientId[", clientId, "], abort, IDMEventProto not set in ipcEventProto")
                    )
                    result = -1
                } else {
                    val idmEvent = event.idmEvent
                    Logger2.verbose("IDMServerProc", "Id[" + serverProc.clientId + "]: notifyEvent:eventProto[" + idmEvent + "]")
                    val wrapper = serverProc.nativeWrapper
                    val version = wrapper.version
                    // Only version 2 forwards the event. Version 1 logs, any other version does
                    // nothing, and all of these return 0.
                    if (version != 1) {
                        if (version == 2) {
                            Logger2.info("IDMNativeWraper-Server", "notifyEvent V2")
                            wrapper.nativeInstance.notifyEvent(wrapper.clientId, idmEvent)
                        }
                    } else {
                        Logger2.warn("IDMNativeWraper-Server", "notifyEvent V1")
                        Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                    }
                }
            }
            return result
        }

        /**
         * Starts the discovery of a client process
         *
         * @param clientId : client id
         * @param payload  : serialized StartDiscovery
         * @return : 0 on success, -1 otherwise
         */
        override fun startClientDiscovery(clientId: String, payload: ByteArray?): Int {
            val callingPid = Binder.getCallingPid()
            val callingUid = Binder.getCallingUid()
            val clientProcManager = ClientProcManager.instance
            var result = 0
            Logger2.info("IDMClientProcManager", "startDiscovery: clientId=$clientId")
            val clientProc = clientProcManager.getClientProc(clientId)
            // ret stays -1 unless the request passes every permission check. A block-list denial
            // also gives -1, after the process has been notified.
            var ret = -1
            if (clientProc != null) {
                val startDiscovery = ProtoUtilKt.parseProto(payload, IPCParam.StartDiscovery.parser())
                if (startDiscovery != null) {
                    Logger2.info(
                        "IDMClientProcManager",
                        StringFormatter.appendValue(startDiscovery.discType, "before check permission: discType = ")
                    )
                    val permissionChecker = IdmSecurityManager.SingletonHolder.instance
                    val procId = clientProc.clientId
                    val checked: Pair<Boolean, Int>
                    // Findability is checked first. A denial notifies DISCOVERY_PERMISSION_DENIED
                    // and skips the filters.
                    if (!permissionChecker.checkServiceFindable(procId, startDiscovery, callingPid, callingUid)) {
                        ClientProcManager.notifyDiscoveryPermissionFailed(
                            clientProc,
                            ResponseCode.DiscoveryCode.DISCOVERY_PERMISSION_DENIED
                        )
                        checked = Pair(false, startDiscovery.discType)
                    } else if (clientProc.sdkVersion < 1005000) {
                        checked = Pair(true, startDiscovery.discType)
                    } else {
                        val discType = PermissionChecker2.filterDiscoveryType(
                            IDMRuntime.getContext(),
                            startDiscovery.discType,
                            callingUid,
                            callingPid
                        )
                        // Uses the same mask as registerService: a zero result, or one sharing no
                        // bit with 0x1d7, is rejected as DISC_ERR_DISC_TYPE_NOT_SUPPORTED.
                        val (discSupported, filteredDiscType) = Pair(discType != 0 && (discType and 0x1d7) != 0, discType)
                        if (!discSupported) {
                            ClientProcManager.notifyDiscoveryPermissionFailed(
                                clientProc,
                                ResponseCode.DiscoveryCode.DISC_ERR_DISC_TYPE_NOT_SUPPORTED
                            )
                            checked = Pair(false, filteredDiscType)
                        } else {
                            checked = Pair(true, filteredDiscType)
                        }
                    }
                    val (allowed, checkedDiscType) = checked
                    if (allowed) {
                        val filtered = startDiscovery.toBuilder().setDiscType(checkedDiscType).build()
                        Logger2.info(
                            "IDMClientProcManager",
                            StringFormatter.appendValue(filtered.discType, "after check permission: discType = ")
                        )
                        // The block list sees the service types and comm type 0. When it allows
                        // the call, its service types and discovery type replace those of the
                        // request.
                        val checkPermission = permissionChecker.checkBlockList(
                            "Idm_Permission_StartDiscovery",
                            0,
                            filtered.discType,
                            clientProc.clientId,
                            filtered.serviceTypesList,
                            callingPid,
                            callingUid,
                            true
                        )
                        val (blocked, permitted) = if (checkPermission.isBlock) {
                            ClientProcManager.notifyDiscoveryPermissionFailed(
                                clientProc,
                                ResponseCode.DiscoveryCode.DISCOVERY_PERMISSION_BLOCKED
                            )
                            Pair(true, filtered)
                        } else {
                            Pair(
                                false,
                                filtered.toBuilder()
                                    .clearServiceTypes()
                                    .addAllServiceTypes(checkPermission.serviceTypes)
                                    .setDiscType(checkPermission.discType)
                                    .build()
                            )
                        }
                        if (blocked) {
                            result = -1
                        } else {
                            Logger2.info("IDMClientProc", "Id[$procId]: doStartDiscovery")
                            val wrapper = clientProc.nativeWrapper
                            val version = wrapper.version
                            // Version 2 gets every uuid and type. Version 1 takes only the first
                            // service type, or failing that the first uuid. With neither, it only
                            // warns, and the call still returns 0.
                            if (version != 1) {
                                if (version == 2) {
                                    Logger2.info("IDMNativeWraper-Client", "startDiscovery V2")
                                    val serviceUuidsList = permitted.serviceUuidsList
                                    val serviceTypesList = permitted.serviceTypesList
                                    val discType = permitted.discType
                                    val serviceSecurityType = permitted.serviceSecurityType
                                    val appParam = permitted.appParam.toByteArray()
                                    wrapper.nativeInstance.startDiscovery(
                                        wrapper.clientId,
                                        serviceUuidsList,
                                        serviceTypesList,
                                        serviceSecurityType,
                                        discType,
                                        appParam
                                    )
                                }
                            } else {
                                Logger2.info("IDMNativeWraper-Client", "startDiscovery V1")
                                val serviceTypesCount = permitted.serviceTypesCount
                                val id = wrapper.clientId
                                val idmNative = wrapper.nativeInstance
                                if (serviceTypesCount != 0) {
                                    idmNative.startDiscoveryIDM(id, permitted.getServiceTypes(0), null)
                                } else if (permitted.serviceUuidsCount != 0) {
                                    idmNative.startDiscoveryIDM(id, null, permitted.getServiceUuids(0))
                                } else {
                                    Logger2.warn(
                                        "IDMNativeWraper-Client",
                                        "serviceFilter is not allowed be empty in ServiceManager V1"
                                    )
                                }
                            }
                        }
                        ret = result
                    }
                }
            }
            return ret
        }

        @Throws(RemoteException::class)
        override fun startDiscoveryV2(
            appId: Int,
            payload: ByteArray?,
            discoverableFlag: Int,
            appCommType: Int,
            extra: Int,
            offerids: IntArray?
        ) {

            var appCommType = appCommType
            Logger2.info(
                "MiConnectService",
                StringFormatter.appendValue(appCommType, "startDiscoveryV2: before change, appCommType = ")
            )
            var discoverableFlag = discoverableFlag
            val callingUid = Binder.getCallingUid()
            val callingPid = Binder.getCallingPid()
            // The same steps as startDiscovery, except that the offer ids go to verifyDiscApps and
            // on to the stub.
            Process.setThreadPriority(-16)
            val service = this@MiConnectService
            val clientCallback = service.getClientCallbackByRole(appId, 2)
            val permissionManager = IdmCloudManager.Holder.INSTANCE
            val checkPermission = permissionManager.createPermissionParam(
                "Idm_Permission_StartDiscovery",
                appId,
                discoverableFlag,
                appCommType,
                callingUid,
                callingPid
            )
            if (checkPermission.isBlock) {
                Logger2.warn(
                    "MiConnectService",
                    "startDiscoveryV2 in blackList appId =  %d",
                    appId
                )
                if (clientCallback != null) {
                    try {
                        clientCallback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_START_DISCOVERY_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            discoverableFlag = checkPermission.discType
            appCommType = checkPermission.commType

            // checks that the calling process may discover on behalf of the appId
            if (!permissionManager.verifyApp(appId, callingUid, callingPid) || !permissionManager.verifyDiscApps(
                    appId,
                    offerids,
                    callingUid,
                    callingPid
                )
            ) {
                if (clientCallback != null) {
                    try {
                        clientCallback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_START_DISCOVERY_APP_ID_DENY.getCode()
                        )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            val context = service.applicationContext
            discoverableFlag = PermissionChecker2.filterDiscoveryType(
                context,
                discoverableFlag,
                callingUid,
                callingPid
            )
            if (discoverableFlag == 0) {
                if (clientCallback != null) {
                    try {
                        clientCallback.onDiscoveryResult(
                            appId,
                            ResultCode.ERROR_CODE_START_DISCOVERY_DISC_NONE.getCode()
                        )
                    } catch (e: RemoteException) {
                        Logger2.error("MiConnectService", e.message, e)
                    }
                }
                return
            }

            val filteredCommType = PermissionChecker2.filterCommType(context, appCommType, callingUid, callingPid)
            Logger2.info(
                "MiConnectService",
                StringFormatter.appendValue(appCommType, "startDiscoveryV2: after change, appCommType = ")
            )
            // The stub queues DiscoveryStartTask on the executor with these filtered values.
            service.appManagerStub.startDiscoveryV2(
                appId,
                payload,
                discoverableFlag,
                filteredCommType,
                extra,
                offerids
            )
        }

        /**
         * Stops the discovery of a client process
         *
         * @param clientId : client id
         * @return : 0 on success, -1 when no client process exists
         */
        override fun stopClientDiscovery(clientId: String): Int {
            val clientProcManager = ClientProcManager.instance
            Logger2.info("IDMClientProcManager", "stopDiscovery: clientId[$clientId]")
            val clientProc = clientProcManager.getClientProc(clientId)
            val done = if (clientProc != null) {
                Logger2.info(
                    "IDMClientProc",
                    "Id[${clientProc.clientId}]: doStopDiscovery"
                )
                val wrapper = clientProc.nativeWrapper
                val id = wrapper.clientId
                val idmNative = wrapper.nativeInstance
                val version = wrapper.version
                // Versions 1 and 2 call different native stops. Any other version stops nothing
                // but still returns 0.
                if (version != 1) {
                    if (version == 2) {
                        Logger2.info("IDMNativeWraper-Client", "stopDiscovery V2")
                        idmNative.stopDiscovery(id)
                    }
                } else {
                    Logger2.info("IDMNativeWraper-Client", "stopDiscovery V1")
                    idmNative.stopDiscoveryIDM(id)
                }
                Unit
            } else {
                null
            }
            return if (done == null) -1 else 0
        }

        /**
         * Connects a client process to a service
         *
         * @param clientId : client id
         * @param payload  : serialized ConnectService
         * @return : 0 on success, -1 otherwise
         */
        override fun connectService(clientId: String, payload: ByteArray?): Int {
            val callingPid = Binder.getCallingPid()
            val callingUid = Binder.getCallingUid()
            val clientProcManager = ClientProcManager.instance
            var result = 0
            Logger2.info("IDMClientProcManager", "connectService: clientId=$clientId")
            val clientProc = clientProcManager.getClientProc(clientId)
            var ret = -1
            if (clientProc != null) {
                val connectService = ProtoUtilKt.parseProto(payload, IPCParam.ConnectService.parser())
                if (connectService != null && connectService.hasIdmService()) {
                    Logger2.info(
                        "IDMClientProcManager",
                        StringFormatter.appendValue(connectService.commType, "before connect filter: ")
                    )
                    val commFiltered: Pair<Boolean, Int>
                    // SDK versions below 1005000 keep their requested comm type, with no filtering
                    // or support check.
                    if (clientProc.sdkVersion < 1005000) {
                        commFiltered = Pair(true, connectService.commType)
                    } else {
                        val commType = PermissionChecker2.filterCommType(
                            IDMRuntime.getContext(),
                            connectService.commType,
                            callingUid,
                            callingPid
                        )
                        val (commSupported, filteredCommType) = Pair(AppConnectTypeMap.isSupported(commType), commType)
                        if (!commSupported) {
                            ClientProcManager.notifyConnectPermissionFailed(
                                clientProc,
                                ResponseCode.ConnectCode.ERROR_CODE_COMMTYPE_NOT_SUPPORTED
                            )
                            commFiltered = Pair(false, filteredCommType)
                        } else {
                            commFiltered = Pair(true, filteredCommType)
                        }
                    }
                    val (allowed, checkedCommType) = commFiltered
                    Logger2.info("IDMClientProcManager", StringFormatter.appendValue(checkedCommType, "after connect filter: "))
                    if (allowed) {
                        val filtered = connectService.toBuilder().setCommType(checkedCommType).build()
                        val permissionChecker = IdmSecurityManager.SingletonHolder.instance
                        val commType = filtered.commType
                        val serviceTypes = ArrayList(listOf(filtered.idmService.type))
                        // The block list sees the service's type, discovery type 0 and false as
                        // its last argument. When it allows the call, its comm type replaces the
                        // filtered one.
                        val checkPermission = permissionChecker.checkBlockList(
                            "Idm_Permission_ConnectService",
                            commType,
                            0,
                            clientProc.clientId,
                            serviceTypes,
                            callingPid,
                            callingUid,
                            false
                        )
                        val (blocked, permitted) = if (checkPermission.isBlock) {
                            ClientProcManager.notifyConnectPermissionFailed(
                                clientProc,
                                ResponseCode.ConnectCode.CONN_STAT_ERR_PERMISSION_DENIED
                            )
                            Pair(true, filtered)
                        } else {
                            Pair(false, filtered.toBuilder().setCommType(checkPermission.commType).build())
                        }
                        if (blocked) {
                            result = -1
                        } else {
                            val idmService = permitted.idmService
                            val commType1 = permitted.commType
                            val commDataType = permitted.commDataType
                            val connLevel = permitted.connLevel
                            // verifySameAccount becomes 1 or 0 so it can stand in for the security
                            // type below. A security type of 0 with the flag set sends 1, while a
                            // type of 3 sends 3 whatever the flag.
                            val verifySameAccount = if (permitted.verifySameAccount) 1 else 0
                            val serviceSecurityType = permitted.serviceSecurityType
                            val privateData = permitted.privateData.toByteArray()
                            val linkRole = permitted.linkRole
                            val rpcChannelList = permitted.rpcChannelList
                            val connectModel = permitted.connectModel
                            val connectFlowFlag = permitted.connectFlowFlag
                            // privateData is turned into text only for the verbose log below.
                            val privateDataStr = Arrays.toString(privateData)
                            val builder = StringBuilder("Id[")
                            builder.append(clientProc.clientId)
                            builder.append("]: doConnectService: serviceProto[")
                            builder.append(idmService)
                            builder.append("]commType[")
                            builder.append(commType1).append("]commDataType[").append(commDataType).append("]connLevel[")
                            Logger2.verbose(
                                "IDMClientProc",
                                builder.append(connLevel).append("]verifySameAccount[").append(verifySameAccount != 0)
                                    .append("]privateData[").append(privateDataStr).append("]rpcChannel[")
                                    .append(rpcChannelList).append("]pid[").append(callingPid).append("]uid[")
                                    .append(callingUid).append("]").toString()
                            )
                            // without an explicit security type the same-account flag is used
                            val securityType = if (serviceSecurityType == 0) verifySameAccount else serviceSecurityType
                            val wrapper = clientProc.nativeWrapper
                            val version = wrapper.version
                            // Only version 2 connects. Version 1 logs, any other version does
                            // nothing, and the call returns 0 in each case.
                            if (version != 1) {
                                if (version == 2) {
                                    Logger2.info("IDMNativeWraper-Client", "connectService V2")
                                    wrapper.nativeInstance.connectService(
                                        wrapper.clientId,
                                        idmService,
                                        commType1,
                                        commDataType,
                                        connLevel,
                                        securityType,
                                        privateData,
                                        linkRole,
                                        rpcChannelList,
                                        connectModel,
                                        connectFlowFlag
                                    )
                                }
                            } else {
                                Logger2.warn("IDMNativeWraper-Client", "connectService V1")
                                Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }
                        }
                        ret = result
                    }
                }
            }
            return ret
        }

        /**
         * Applies the answer of a server process to a connection request
         *
         * @param clientId : client id of the server process
         * @param payload  : serialized ConnectServiceResponse
         * @return : 0 on success, -1 otherwise
         */
        override fun connectServiceStatusResponse(clientId: String, payload: ByteArray?): Int {
            val serverProcManager = IdmServerProcManager.instance
            var result = 0
            Logger2.info("IDMServerProcManager", "connectServiceStatusResponse")
            val serverProc = serverProcManager.serverProcs[clientId]
            var ret = -1
            if (serverProc == null) {
                Logger2.info(
                    "IDMServerProcManager",
                    Concat.join("connectServiceStatusResponse: abort, serverProc not found for clientId[", clientId, "]")
                )
            } else {
                val response: IPCParam.ConnectServiceResponse? = try {
                    IPCParam.ConnectServiceResponse.parseFrom(payload)
                } catch (e: InvalidProtocolBufferException) {
                    Logger2.error("IDMServerProcManager", e.message, e)
                    null
                }
                if (response == null) {
                    Logger2.warn(
                        "IDMServerProcManager",
                        Concat.join(
                            "connectServiceStatusResponse: clientId[",
                            clientId,
                            "], abort, ipcConnectServiceResponseProto parse failed"
                        )
                    )
                } else if (!response.hasIdmConnectServiceResponse()) {
                    Logger2.warn(
                        "IDMServerProcManager",
                        Concat.join(
                            "connectServiceStatusResponse: clientId[",
                            clientId,
                            "], abort, connectServiceResponseProto not set in ipcConnectServiceResponseProto"
                        )
                    )
                } else {
                    val connectResponse = response.idmConnectServiceResponse
                    val status = connectResponse.status
                    // An unknown status code gives -1. A known code that the when below does not
                    // handle is logged and still returns 0.
                    val code = ResponseCode.ConnectCode.fromCode(status)
                    val procId = serverProc.clientId
                    if (code == null) {
                        Logger2.warn(
                            "IDMServerProc",
                            "Id[" + procId + "]: connectServiceStatusResponse: status code not recognized, status code = [" +
                                status + "]"
                        )
                        result = -1
                    } else {
                        val requesterId = connectResponse.clientId
                        val serviceId = connectResponse.serviceId
                        var connLevel = connectResponse.connLevel
                        val wrapper = serverProc.nativeWrapper
                        // For SDK versions below 2005000, the service's info decides a level
                        // change. A service of app 3 answered with level 0 is handled at level 2
                        // unless the answer is a disconnect, so CONNECTED at level 0 is accepted
                        // at level 2.
                        if (serverProc.sdkVersion < 2005000) {
                            val id = wrapper.clientId
                            Logger2.verbose(
                                "IDMNativeWraper-Server",
                                "Id[" + id + "]: getServiceInfo: \nserviceId[" + serviceId + "]"
                            )
                            val serviceInfo = wrapper.nativeInstance.getServiceInfo(id, serviceId)
                            // older SDKs of app 3 get connection level 2 unless disconnecting
                            if (serviceInfo != null && serviceInfo.appId == 3 && connLevel == 0 &&
                                code != ResponseCode.ConnectCode.CONN_STAT_DISCONNECT
                            ) {
                                connLevel = 2
                            }
                        }
                        // CONNECTED accepts, LOCAL_REJECTED rejects and DISCONNECT disconnects the
                        // requester named in the response. Each goes through the version 2 native
                        // call with the possibly raised level.
                        when (code) {
                            ResponseCode.ConnectCode.CONN_STAT_CONNECTED -> {
                                Logger2.info(
                                    "IDMServerProc",
                                    Concat.join("Id[", procId, "]: connectServiceStatusResponse: acceptClientConnection")
                                )
                                val version = wrapper.version
                                if (version != 1) {
                                    if (version == 2) {
                                        Logger2.info("IDMNativeWraper-Server", "acceptClientConnection V2")
                                        wrapper.nativeInstance.acceptClientConnection(wrapper.clientId, serviceId, requesterId, connLevel)
                                    }
                                } else {
                                    Logger2.warn("IDMNativeWraper-Server", "acceptClientConnection V1")
                                    Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }
                            }
                            ResponseCode.ConnectCode.CONN_STAT_LOCAL_REJECTED -> {
                                Logger2.info(
                                    "IDMServerProc",
                                    Concat.join("Id[", procId, "]: connectServiceStatusResponse: rejectClientConnection")
                                )
                                val version = wrapper.version
                                if (version != 1) {
                                    if (version == 2) {
                                        Logger2.info("IDMNativeWraper-Server", "rejectClientConnection V2")
                                        wrapper.nativeInstance.rejectClientConnection(wrapper.clientId, serviceId, requesterId, connLevel)
                                    }
                                } else {
                                    Logger2.warn("IDMNativeWraper-Server", "rejectClientConnection V1")
                                    Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }
                            }
                            ResponseCode.ConnectCode.CONN_STAT_DISCONNECT -> {
                                Logger2.info(
                                    "IDMServerProc",
                                    Concat.join("Id[", procId, "]: connectServiceStatusResponse: disconnectClient")
                                )
                                val version = wrapper.version
                                if (version != 1) {
                                    if (version == 2) {
                                        Logger2.info("IDMNativeWraper-Server", "disconnectClient V2")
                                        wrapper.nativeInstance.disconnectClient(wrapper.clientId, serviceId, requesterId, connLevel)
                                    }
                                } else {
                                    Logger2.warn("IDMNativeWraper-Server", "disconnectClient V1")
                                    Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }
                            }
                            else -> Logger2.warn("IDMServerProc", StringFormatter.appendValue(status, "Incorrect status = "))
                        }
                    }
                    ret = result
                }
            }
            return ret
        }

        /**
         * Sends a request of a client process
         *
         * @param clientId : client id
         * @param payload  : serialized Request
         * @return : serialized response, null when no client process exists
         */
        override fun processRequest(clientId: String, payload: ByteArray?): ByteArray? {
            val clientProcManager = ClientProcManager.instance
            Logger2.info("IDMClientProcManager", "request: clientId=$clientId")
            val clientProc = clientProcManager.getClientProc(clientId)
            // Returns null only when no process has the id; every other path returns a serialized
            // response.
            var response: ByteArray? = null
            if (clientProc != null) {
                val request = ProtoUtilKt.parseProto(payload, IPCParam.Request.parser())
                if (request != null) {
                    if (!request.hasIdmRequest()) {
                        val code = ResponseCode.RequestCode.ERR_REQUEST_NULL
                        response = ResponseBuilder.buildResponse(code.code, code.msg, null).toByteArray()
                    } else {
                        val idmRequest = request.idmRequest
                        val procId = clientProc.clientId
                        Logger2.verbose("IDMClientProc", "Id[" + procId + "]: doRequest: requestProto[" + idmRequest + "]")
                        val reporter = IdmRmiDurationReporter.instance
                        val serviceId = idmRequest.serviceId
                        val requestId = idmRequest.requestId
                        // The controller type is fixed to NONE here, so the report's
                        // rmi_controller_type is "DEFAULT".
                        val controllerType = RmiControllerType.RMI_CONTROLLER_TYPE_NONE
                        try {
                            // The report's app id is the service id after its first three
                            // characters, so a tail of "12" gives 12. A service id of three
                            // characters or fewer throws, is only logged, and the request is still
                            // sent.
                            val appId = serviceId.substring(3).toInt()
                            val params = reporter.obtainEvent<IdmRmiDurationReporter.IdmRmiDurationTracker>()
                            params.putMetadata(appId, "appid")
                            val controllerTypeName = when (controllerType) {
                                RmiControllerType.RMI_CONTROLLER_TYPE_COAP -> "COAP"
                                RmiControllerType.RMI_CONTROLLER_TYPE_BT -> "BT"
                                else -> "DEFAULT"
                            }
                            params.putMetadata(controllerTypeName, "rmi_controller_type")
                            // The tracker is keyed by the process id, service id and request id
                            // joined together, and is scheduled with an IdmRmiTimeoutCallback for
                            // timeoutMs.
                            reporter.scheduleEvent(
                                procId + serviceId + requestId,
                                params,
                                reporter.timeoutMs,
                                IdmRmiTimeoutCallback(params)
                            )
                        } catch (e: NumberFormatException) {
                            Logger2.warn("RmiDurationReporter", "serviceId substring toInt failure")
                        } catch (e: IndexOutOfBoundsException) {
                            Logger2.warn("RmiDurationReporter", "serviceId substring toInt failure")
                        }
                        val wrapper = clientProc.nativeWrapper
                        val idmNative = wrapper.nativeInstance
                        val version = wrapper.version
                        if (version != 1) {
                            if (version == 2) {
                                Logger2.info("IDMNativeWraper-Client", "request V2")
                                idmNative.requestV2(wrapper.clientId, idmRequest)
                            }
                        } else {
                            Logger2.info("IDMNativeWraper-Client", "request V1")
                            // Version 1 sends the serialized request under the request's own
                            // client id. A result below REQUEST_SUCCEED is answered at once
                            // through the client, with that code's message.
                            val requestResult = idmNative.request(idmRequest.clientId, idmRequest.toByteArray())
                            if (requestResult < ResponseCode.RequestCode.REQUEST_SUCCEED.code) {
                                val idmClient = wrapper.client
                                idmClient?.onResponse(
                                    ResponseBuilder.buildResponse(
                                        requestResult,
                                        ResponseCode.RequestCode.getResponseMsg(requestResult),
                                        null
                                    )
                                )
                            }
                        }
                        // READY_FOR_LOCAL_REQUEST echoes the request back once it has been handed
                        // to the native side.
                        val code = ResponseCode.RequestCode.READY_FOR_LOCAL_REQUEST
                        response = ResponseBuilder.buildResponse(code.code, code.msg, idmRequest).toByteArray()
                    }
                } else {
                    val code = ResponseCode.RequestCode.ERR_REQUEST_PARSE
                    response = ResponseBuilder.buildResponse(code.code, code.msg, null).toByteArray()
                }
            }
            return response
        }

        /**
         * Sends the response of a server process
         *
         * @param clientId : client id
         * @param payload  : serialized Response
         * @return : 0 on success, -1 otherwise
         */
        override fun processResponse(clientId: String, payload: ByteArray?): Int {
            val serverProcManager = IdmServerProcManager.instance
            val result = 0
            Logger2.info("IDMServerProcManager", "response: clientId=$clientId")
            val serverProc = serverProcManager.serverProcs[clientId]
            if (serverProc == null) {
                Logger2.warn(
                    "IDMServerProcManager",
                    Concat.join("response: abort, can not find serverProc[", clientId, "]")
                )
            } else {
                val response: IPCParam.Response? = try {
                    IPCParam.Response.parseFrom(payload)
                } catch (e: InvalidProtocolBufferException) {
                    Logger2.error("IDMServerProcManager", e.message, e)
                    null
                }
                if (response == null) {
                    Logger2.warn(
                        "IDMServerProcManager",
                        Concat.join("response: clientId[", clientId, "], abort, ipcResponseProto parse failed")
                    )
                } else {
                    // Returns 0 once the response is set, for any version. Version 1 sends it
                    // under the response's service id, version 2 under the wrapper's client id,
                    // and other versions not at all. Every other path returns -1.
                    if (response.hasIdmResponse()) {
                        val idmResponse = response.idmResponse
                        Logger2.verbose("IDMServerProc", "response: responseProto[$idmResponse]")
                        val wrapper = serverProc.nativeWrapper
                        val idmNative = wrapper.nativeInstance
                        val version = wrapper.version
                        if (version != 1) {
                            if (version != 2) {
                                return result
                            }
                            Logger2.info("IDMNativeWraper-Server", "response V2")
                            idmNative.response(wrapper.clientId, idmResponse)
                            return result
                        }
                        Logger2.info("IDMNativeWraper-Server", "response V1")
                        idmNative.response(idmResponse.serviceId, idmResponse.toByteArray())
                        return result
                    }
                    Logger2.warn(
                        "IDMServerProcManager",
                        Concat.join(
                            "response: clientId[",
                            clientId,
                            "], abort, responseProto is not set in ipcResponseProto"
                        )
                    )
                }
            }
            return -1
        }

        @Throws(RemoteException::class)
        override fun startSoftAp(
            ssid: String?,
            password: String?,
            channel: Int,
            autoJoin: Boolean,
            callback: ApStateCallback
        ): Long {
            // The SSID must be 1 to 32 bytes in UTF-8, the 802.11 limit, and the password at least
            // 8 characters, the WPA2 minimum. A 7-character password returns GENERAL_ERROR before
            // any permission check.
            if (!TextUtils.isEmpty(ssid) && ssid!!.toByteArray().size <= 32 && !TextUtils.isEmpty(password) && password!!.length >= 8) {
                val callerId = Binder.getCallingPid()
                val callerUid = Binder.getCallingUid()
                // Only callers that pass hasWifiPermission can start the AP.
                if (hasWifiPermission(callerId, callerUid)) {
                    Logger2.info("MiConnectService", "call startSap()")
                    var apId: Long
                    synchronized(apState) { // exclusive lock for atomic initialization of apId and callback
                        Logger2.debug(
                            "WifiGovernor: ApMgr",
                            "startAp enter: ssid=" + PrivacyUtils2.maskShortString(ssid) + ", pwd=" + PrivacyUtils2.maskToken(password) + ", ch=" + channel + ", use5G=" + autoJoin + ", callback=" + callback
                        )
                        // The id is the wall-clock time in ms at the start. It is set together
                        // with the callback under the lock, so readers of apState never see one
                        // without the other.
                        apState.apId = System.currentTimeMillis()
                        apState.remoteCallback = callback
                        val config = WifiApConfig()
                        config.isAp = true
                        config.pwd = password
                        config.ssid = ssid
                        config.channel = channel
                        // The autoJoin argument selects the 5 GHz band.
                        config.use5GBand = autoJoin
                        // DHCP gets 1000 ms and the whole start gets 45 000 ms, with keepAlive
                        // set.
                        config.dhcpTimeout = 1000L
                        config.keepAlive = true
                        config.timeout = 45 * 1000L
                        val governor = MiConnectService.instance.wifiGovernor
                        apState.governor = governor
                        // apState is passed as the governor's listener, so events for this AP go
                        // to it and on to the stored remote callback.
                        governor.initSoftAp(7, config, apState)
                        Logger2.debug("WifiGovernor: ApMgr", "startAp exit: " + apState.apId)
                        apId = apState.apId
                    }

                    // unlink the death listener of the previous soft AP callback
                    if (sapLink != null) {
                        sapLink!!.unlinkDeath()
                        sapLink = null
                    }

                    // register a death listener for the new callback
                    val binderToken = callback.asBinder()
                    val recipient = ApDeathRecipient()
                    recipient.apId = apId
                    recipient.apManager = apState
                    recipient.binder = binderToken
                    sapLink = recipient
                    // When the client dies, the recipient already holds the AP id and the
                    // ApManager2 it needs.
                    binderToken.linkToDeath(recipient, 0)
                    return apId
                } else {
                    Logger2.warn("MiConnectService", "call startSap(): permission deny")
                    // On failure the GENERAL_ERROR code is returned as a Long in place of an AP
                    // id.
                    return ResultCode.GENERAL_ERROR.getCode().toLong()
                }
            }
            return ResultCode.GENERAL_ERROR.getCode().toLong()
        }

        @Throws(RemoteException::class)
        override fun stopSoftAp(apId: Long) {
            val callerId = Binder.getCallingPid()
            val callerUid = Binder.getCallingUid()
            // Uses the same permission check as starting. apState.stopAp gets the id as the caller
            // passed it.
            if (hasWifiPermission(callerId, callerUid)) {
                Logger2.info("MiConnectService", "call stopSap()")
                apState.stopAp(apId)
                // unlink the death listener of the soft AP callback
                if (sapLink != null) {
                    sapLink!!.unlinkDeath()
                    sapLink = null
                }
            } else {
                Logger2.warn("MiConnectService", "call stopSap(): permission deny")
            }
        }

        fun hasWifiPermission(pid: Int, uid: Int): Boolean {
            val callerName = PackageUtil2.getPackageNameForUid(
                MyApplication.getContext().applicationContext, uid, pid
            )
            val service = this@MiConnectService
            val permissions = arrayOf(
                android.Manifest.permission.CHANGE_WIFI_STATE
            )
            // All three must hold: the caller passes the signature check, its package is in the
            // allow-list from the cloud config, and that package has CHANGE_WIFI_STATE.
            return (service.idmSecurityHelper.checkPkgSignature(pid, uid)
                    && MiConnectService.allowedPackages.contains(callerName)
                    && PackageUtil2.hasPermissions(service.applicationContext, callerName, permissions))
        }
    }
}
