/*
 * Routes wearable-device operations to one of two core services: the in-process IMiWearCoreImpl
 * singleton, or a remote IMiWearCore proxy obtained by binding through LyraService. init must run
 * first. It sets package-level globals, wires Bluetooth logging and state, and fetches
 * clientCoreService. It then either registers package and account receivers (when inLyra) or binds
 * the remote service. addDeviceInfo, addThirdDeviceInfo and openUnauthConnection record in
 * coreServiceMap which service owns each did or address, and most later calls resolve their
 * service from that map, except that when inLyra they use clientCoreService directly. Data
 * handlers, mass channels and state listeners are held here, fanned out through adapters, and
 * reset by clear and by the service-state callbacks.
 */
package com.xiaomi.wearable.core.client

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.DeadObjectException
import android.os.RemoteException
import android.util.ArrayMap
import com.xiaomi.wearable.connection.IDeviceStateListener
import com.xiaomi.wearable.core.AccountReceiver
import com.xiaomi.wearable.core.ICallback
import com.xiaomi.wearable.core.IConnectionCallback
import com.xiaomi.wearable.core.IMiWearCore
import com.xiaomi.wearable.core.IReporter
import com.xiaomi.wearable.core.PackageReceiver
import com.xiaomi.wearable.core.convertToJson
import com.xiaomi.wearable.core.inLyra
import com.xiaomi.wearable.core.isFixedDeadlock
import com.xiaomi.wearable.core.lyraConnection
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.core.removeRemote
import com.xiaomi.wearable.core.useLyra
import com.xiaomi.wearable.core.server.IMiWearCoreImpl
import com.xiaomi.wearable.core.server.OnDeviceChangeListener
import com.xiaomi.wearable.wear.api.ReadyListener
import com.xiaomi.wearable.wear.api.WearApiMarker
import app.holder.AppContextHolder
import app.ble2.BleChannelManager
import app.ble2.BluetoothStateReceiver
import app.ble2.LogHolder
import app.ble2.LogSink
import bluetooth.BluetoothUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives package, account and device-change callbacks itself; init registers it for all three
 * only when inLyra.
 */
class MiWearCoreClient : IMiWearCoreClient, PackageReceiver.PackageChangeReceiver,
    AccountReceiver.AccountChangeReceiver, OnDeviceChangeListener {

    /**
     * Keyed by did for normal devices and by address for unauthenticated connections; an entry
     * decides which service later calls reach. ArrayMap is not synchronized, unlike the two
     * concurrent collections below.
     */
    private val coreServiceMap = ArrayMap<String, IMiWearCore>()
    private val deviceStateListeners = CopyOnWriteArrayList<IDeviceStateListener>()
    /**
     * A single adapter holding the live listener list is registered with the local service and,
     * once bound, the remote one, so listeners added or removed later need no re-registration.
     */
    private val deviceStateAdapter = DeviceStateAdapter(deviceStateListeners)
    /**
     * One DataHandlerAdapter per did is registered once with the core service; app handlers are
     * then added to that adapter rather than to the service.
     */
    private val dataHandlers = ConcurrentHashMap<String, DataHandlerAdapter>()
    /**
     * Keyed by the massId that openMassChannel returned, so sendMassData and closeMassChannel
     * reach the same service that opened the channel even if coreServiceMap changes afterwards.
     */
    private val massChannels = ArrayMap<Int, MassChannelService>()
    /**
     * Assigned in init; any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clientCoreService: IMiWearCoreImpl
    /**
     * Set when the bound service reports state 1, and cleared on states 2, 3 and 4.
     */
    private var remoteCoreService: IMiWearCore? = null

    /**
     * Volatile so writes from onCurrentDeviceChanged and setCurrentDevice are visible to
     * getCurrentDevice on other threads.
     */
    @Volatile
    private var currentDeviceID: String? = null

    /**
     * Ignored when inLyra; the did's entry in coreServiceMap is left in place, only its handlers
     * and the service-side info are dropped.
     */
    override fun removeDeviceInfo(did: String) {
        logger.i(
            TAG,
            "removeDeviceInfo() called with: did = $did, contains = ${dataHandlers.contains(did)}"
        )
        if (inLyra) return
        // Removing before clearing means a later addDeviceDataHandler builds a fresh adapter and
        // registers it with the service again.
        val handler = dataHandlers.remove(did)
        handler?.clear()
        coreServiceMap[did]?.removeDeviceInfo(did)
    }

    /**
     * Resets all local state through clear, then asks the remote service, if bound, to drop all
     * devices.
     */
    override fun removeDeviceInfo() {
        logger.i(TAG, "removeDeviceInfo() called")
        if (inLyra) {
            logger.i(TAG, "removeDeviceInfo() called")
            return
        }
        clear()
        clientCoreService.clear()
        remoteCoreService?.removeAllDeviceInfo()
    }

    /**
     * Wraps the caller's listener so this class updates remoteCoreService, lyraConnection and its
     * maps before the caller sees the state; the returned Boolean is LyraService.bindService's
     * result, used by init.
     */
    private fun bindService(serviceStateListener: ServiceStateListener): Boolean {
        logger.i(TAG, "bindService() called ")
        return LyraService.bindService(1, object : ServiceStateListener {
            override fun onCoreServiceState(state: Int) {
                logger.i(TAG, "onServiceState() called with: state $state")
                when (state) {
                    // Registering the shared adapter on the remote proxy sends remote device
                    // events to the same listeners as local ones.
                    1 -> {
                        lyraConnection = true
                        remoteCoreService = LyraService.miWearCore
                        remoteCoreService?.addDeviceStateListener(deviceStateAdapter)
                    }
                    // States 2 and 3 do the same cleanup except that only 3 clears lyraConnection;
                    // handlers are dropped because their adapters were registered with the lost
                    // remote service.
                    2 -> {
                        remoteCoreService = null
                        dataHandlers.clear()
                        deviceStateAdapter.onServiceDisconnected()
                        coreServiceMap.removeRemote()
                    }
                    3 -> {
                        lyraConnection = false
                        remoteCoreService = null
                        dataHandlers.clear()
                        deviceStateAdapter.onServiceDisconnected()
                        coreServiceMap.removeRemote()
                    }
                    // The proxy is fetched here only to tell the remote side to drop all devices
                    // before unbinding, and is nulled again afterwards.
                    4 -> {
                        remoteCoreService = LyraService.miWearCore
                        remoteCoreService?.removeAllDeviceInfo()
                        LyraService.unbindCoreService()
                        remoteCoreService = null
                    }
                    else -> {

                    }
                }
                // Forwarded last, so the caller's listener already sees the updated
                // remoteCoreService and maps.
                serviceStateListener.onCoreServiceState(state)
            }
        })
    }

    /**
     * When inLyra the listener list survives, so listeners keep receiving events after a logout or
     * package removal triggers this.
     */
    private fun clear() {
        logger.i(TAG, "clear() called currentDevice: $currentDeviceID")
        currentDeviceID = null
        dataHandlers.clear()
        if (!inLyra) {
            deviceStateListeners.clear()
        }
        clientCoreService.clear()
        coreServiceMap.clear()
    }

    /**
     * Maps DeviceInfo.type to the type reported by getCurrentDevice: 2→2, 3→1, 6→4, 7→3, and any
     * other value, for example 5, becomes -1.
     */
    private fun getDeviceLyraType(deviceInfo: com.xiaomi.wearable.core.DeviceInfo): Int {
        return when (deviceInfo.type) {
            2 -> {
                2
            }
            3 -> {
                1
            }
            6 -> {
                4
            }
            7 -> {
                3
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Gives the BLE manager the context and a logger, and registers a receiver for adapter on/off
     * changes; each call registers one more receiver.
     */
    private fun initBluetoothManager(context: Context) {
        val bleManager = BleChannelManager.instance
        // Forwards only tag and msg to the core logger; the vararg arguments are dropped, so
        // format placeholders in msg are logged unfilled.
        val bleLogger = object : LogSink {
            override fun i(tag: String, msg: String, vararg args: Any) {
                logger.i(tag, msg)
            }

            override fun i(tag: String, msg: String) {
                logger.i(tag, msg)
            }

            override fun w(tag: String, msg: String, vararg args: Any) {
                logger.w(tag, msg)
            }

            override fun d(tag: String, msg: String, vararg args: Any) {
                logger.d(tag, msg)
            }

            override fun e(tag: String, msg: String, vararg args: Any) {
                logger.e(tag, msg)
            }
        }
        bleManager.appContext = context
        AppContextHolder.appContext = context
        LogHolder.logger = bleLogger
        val bluetoothStateReceiver = BluetoothStateReceiver(bleManager)
        bleManager.appContext!!.registerReceiver(
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    /**
     * Returns without registering when no service is known for did (not inLyra), so addDeviceInfo
     * or addThirdDeviceInfo has to come first; a handler already present is not added twice.
     */
    override fun addDeviceDataHandler(
        did: String,
        type: Int,
        handler: IDataHandler
    ) {
        // Read only for the log line; the lookup below is what is used.
        val list = dataHandlers[did]
        logger.i(TAG, "addDeviceDataHandler() called with: handler = $handler, list = $list")
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        if (coreService == null) {
            logger.i(TAG, "addDeviceDataHandler() core service null")
            return
        }
        var dataHandler = dataHandlers[did]
        if (dataHandler == null) {
            dataHandler = DataHandlerAdapter(did, type)
            coreService.addDeviceDataHandler(did, type, dataHandler)
            dataHandlers[did] = dataHandler
        }
        if (!dataHandler.contains(handler)) {
            dataHandler.add(handler)
        }
    }

    /**
     * Ignored when inLyra. With lyraConnection, wearable devices go to the remote service and
     * others to the local one; if the remote proxy is missing, the device is neither added nor
     * mapped. Without lyraConnection every device goes to the local service.
     */
    override fun addDeviceInfo(deviceInfo: com.xiaomi.wearable.core.DeviceInfo) {
        logger.i(TAG, "addDeviceInfo() called with: deviceInfo = ${deviceInfo.address}")
        if (inLyra) {
            return
        }
        val coreService = if (lyraConnection) {
            if (remoteCoreService != null) {
                if ((deviceInfo.isWearableDevice())) {
                    remoteCoreService
                } else {
                    clientCoreService
                }
            } else {
                logger.e(TAG, "getCoreService called coreRemote is null ")
                null
            }
        } else {
            clientCoreService
        }
        coreService?.let {
            logger.i(TAG, "addDeviceInfo() called $coreService $remoteCoreService")
            it.addDeviceInfo(deviceInfo.convertToJson())
            // The mapping is stored only after addDeviceInfo returns, so a throwing call leaves
            // the did unmapped.
            coreServiceMap[deviceInfo.did] = it
        }
    }

    /**
     * When inLyra and the adapter already reports a connection, the new listener is told at once
     * with onDeviceFound, so a late subscriber still learns of the connected device.
     */
    override fun addDeviceStateListener(listener: IDeviceStateListener) {
        logger.i(TAG, "addDeviceStateListener() called with: listener = $listener")
        deviceStateListeners.add(listener)
        if (inLyra && deviceStateAdapter.connected) {
            listener.onDeviceFound(deviceStateAdapter.did)
        }
    }

    /**
     * Registers directly with LyraService, independent of this instance's state.
     */
    override fun addServiceStateListener(serviceStateListener: ServiceStateListener) {
        logger.i(
            TAG,
            "addServiceStateListener() called with: serviceStateListener = $serviceStateListener"
        )
        LyraService.addServiceConnectionListener(serviceStateListener)
    }

    /**
     * Third-party devices are always handled and mapped to the local service, whatever
     * lyraConnection says.
     */
    override fun addThirdDeviceInfo(deviceInfo: com.xiaomi.wearable.core.DeviceInfo, api: WearApiMarker?) {
        clientCoreService.addThirdDeviceInfo(deviceInfo, api)
        coreServiceMap[deviceInfo.did] = clientCoreService
    }

    /**
     * Returns -1 when no service is found, when the binder is not alive, or when the call hits
     * DeadObjectException; otherwise it returns whatever the core service returns.
     */
    override fun call(
        type: Int,
        did: String,
        data: ByteArray?,
        needResponse: Boolean,
        callback: ICallback?,
        timeout: Int
    ): Int {
        // Used only for logging; the effective lookup below also honours inLyra.
        val service = coreServiceMap[did]
        logger.i(
            TAG,
            "call() called with: type = $type, did = $did, data = $data, " +
                    "callback = $callback, timeout = $timeout, service = $service"
        )
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        if (coreService == null) {
            return -1
        }
        // The binder can still die between this check and the call, which is why
        // DeadObjectException is caught as well; other RemoteExceptions propagate.
        if (coreService.asBinder().isBinderAlive) {
            return try {
                coreService.call(type, did, data, needResponse, callback, timeout)
            } catch (e: DeadObjectException) {
                logger.e(TAG, "call() binder died ")
                -1
            }
        } else {
            logger.e(TAG, "call() called binder died")
        }
        return -1
    }

    /**
     * Returns false when no service is found for did.
     */
    override fun cancel(did: String, callId: Int): Boolean {
        logger.i(TAG, "cancel() called with: did = $did, callId = $callId")
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        return coreService?.cancel(did, callId) ?: false
    }

    /**
     * An unknown massId is only logged. The entry is removed only after the service's
     * closeMassChannel returns, so if that throws the entry stays.
     */
    override fun closeMassChannel(massId: Int) {
        logger.i(TAG, "closeMassChannel() called with: massId = $massId")
        val massService = massChannels[massId]
        if (massService == null) {
            logger.i(
                TAG,
                "closeMassChannel() called with massId = $massId, core service null"
            )
            return
        }
        massService.miWearCore.closeMassChannel(massId)
        try {
            massChannels.remove(massId)
        } catch (iException: Exception) {
            logger.e(TAG, "closeMassChannel error", iException)
        }
    }

    /**
     * The entry is removed first, so a later unauthCall for this address finds no service and
     * returns early.
     */
    override fun closeUnauthConnection(address: String) {
        val coreService = coreServiceMap.remove(address)
        logger.i(TAG, "closeUnauthConnection() called with: address = $address, api$coreService")
        coreService?.closeUnauthConnection(address)
    }

    /**
     * No-op when inLyra or when did has no mapped service.
     */
    override fun connect(did: String) {
        logger.i(
            TAG,
            "connect() called with: did = $did, coreService = ${coreServiceMap[did]}"
        )
        if (inLyra) return
        coreServiceMap[did]?.connect(did)
    }

    override fun disconnect(did: String) {
        logger.i(TAG, "disconnect() called with: did = $did")
        if (inLyra) return
        // Only the lyraConnection branch with isFixedDeadlock false and at least one open mass
        // channel closes channels first; all other paths disconnect immediately.
        if (lyraConnection) {
            // When mass channels for this device are open, they are closed first and the
            // disconnect is posted 15 s later. If the open channels all belong to other devices,
            // this device is disconnected at once.
            if (!isFixedDeadlock() && massChannels.isNotEmpty()) {
                // close the device's open mass channels first, then disconnect after a delay
                logger.i(TAG, "disconnect() called $massChannels")
                // Example: with massChannels {5→devA, 6→devB}, disconnect(devA) closes channel 5
                // and posts the disconnect 15000 ms later, while disconnect(devC) closes nothing
                // and disconnects at once.
                var hasMass = false
                for (entry in massChannels) {
                    if (did == entry.value.did) {
                        val coreService = coreServiceMap[did]
                        coreService?.closeMassChannel(entry.key)
                        hasMass = true
                    }
                }
                if (hasMass) {
                    // The delayed task looks up coreServiceMap when it runs, so it acts on
                    // whatever service is mapped after 15 s, or on none if the entry is gone.
                    BluetoothUtils.handler.postDelayed({
                        val coreService = coreServiceMap[did]
                        coreService?.disconnect(did)
                    }, 15000L)
                } else {
                    coreServiceMap[did]?.disconnect(did)
                }
            } else {
                val coreService = coreServiceMap[did]
                coreService?.disconnect(did)
            }
        } else {
            val coreService = coreServiceMap[did]
            coreService?.disconnect(did)
        }
    }

    /**
     * Converts the core DeviceInfo into this package's DeviceInfo. Null name, model or did become
     * "", type comes from getDeviceLyraType, and channel is "BLE" or "BR". When not inLyra and no
     * current device is set, the lookup uses a null key and normally finds no service.
     */
    override fun getCurrentDevice(): DeviceInfo? {
        logger.i(TAG, "getCurrentDevice() called")
        val coreService = if (inLyra) clientCoreService else coreServiceMap[currentDeviceID]
        if (coreService == null) {
            logger.i(TAG, "getCurrentDevice() coreService is null")
            return null
        }
        val deviceInfo = coreService.currentDevice ?: return null
        val deviceName = deviceInfo.deviceName ?: ""
        val type = getDeviceLyraType(deviceInfo)
        val channel = if (deviceInfo.isBLE()) "BLE" else "BR"
        val model = deviceInfo.model ?: ""
        val address = deviceInfo.did ?: ""
        return DeviceInfo(deviceName, model, type, channel, address)
    }

    /**
     * Returns 0 both when no service is found and on RemoteException, so callers cannot tell those
     * apart from a device with no capability bits.
     */
    override fun getDeviceCapabilities(did: String): Int {
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        return try {
            val result = coreService?.getDeviceCapabilities(did) ?: 0
            logger.i(TAG, "getDeviceCapabilities() called with: did = $did $result")
            result
        } catch (e: RemoteException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Same lookup and 0 fallback as getDeviceCapabilities, through the V2 call.
     */
    override fun getDeviceCapabilitiesV2(did: String): Int {
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        return try {
            val result = coreService?.getDeviceCapabilitiesV2(did) ?: 0
            logger.i(TAG, "getDeviceCapabilitiesV2() called with: did = $did $result")
            result
        } catch (e: RemoteException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Same as the V2 variant but with a Long result, so 0L is the fallback.
     */
    override fun getDeviceCapabilitiesV3(did: String): Long {
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        return try {
            val result = coreService?.getDeviceCapabilitiesV3(did) ?: 0L
            logger.i(TAG, "getDeviceCapabilitiesV3() called with: did = $did $result")
            result
        } catch (e: RemoteException) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Reports service state 1 synchronously when inLyra, when useLyra() is false, or when binding
     * fails; in those cases the local service is used. After a successful bind, lyraConnection is
     * set true at once and later state callbacks may change it.
     */
    override fun init(
        context: Context,
        logger: Logger,
        reporter: IReporter,
        serviceStateListener: ServiceStateListener
    ) {
        BluetoothUtils.context = context
        // These assignments target package-level globals used across the core package; inside this
        // method, logger refers to the parameter.
        com.xiaomi.wearable.core.logger = logger
        com.xiaomi.wearable.core.serviceStateListener = serviceStateListener
        com.xiaomi.wearable.core.reporter = reporter
        initBluetoothManager(context)
        logger.i(
            TAG,
            "init() called with: context = $context, logger = $logger, reporter = $reporter, " +
                    "serviceStateListener = $serviceStateListener"
        )
        clientCoreService = IMiWearCoreImpl.instance
        // The adapter is registered with the local service in every mode, before any remote
        // service can be bound.
        clientCoreService.addDeviceStateListener(deviceStateAdapter)
        if (inLyra) {
            PackageReceiver.apply {
                registerPackageReceiver()
                addPackageChangeReceiver(this@MiWearCoreClient)
            }
            AccountReceiver.apply {
                register()
                addAccountReceiver(this@MiWearCoreClient)
            }
            serviceStateListener.onCoreServiceState(1)
            clientCoreService.registerDeviceChangeListener(this)
        } else {
            if (useLyra()) {
                val result = bindService(serviceStateListener)
                logger.i(TAG, "init() called with: bind lyra service result $result")
                if (result) {
                    lyraConnection = true
                } else {
                    lyraConnection = false
                    serviceStateListener.onCoreServiceState(1)
                }
            } else {
                logger.i(TAG, "init() use app core service")
                lyraConnection = false
                serviceStateListener.onCoreServiceState(1)
            }
        }
    }

    /**
     * Unlike most methods, this ignores inLyra and always uses coreServiceMap, returning false for
     * an unknown did.
     */
    override fun isIdle(did: String): Boolean {
        logger.i(
            TAG,
            "isIdle() called with: did = $did, service = ${coreServiceMap[did]}"
        )
        return coreServiceMap[did]?.isIdle(did) ?: false
    }

    /**
     * Acts only when inLyra, and only on logout; a login changes nothing here.
     */
    override fun onAccountChanged(login: Boolean) {
        logger.i(TAG, "onAccountChanged() called with: login = $login")
        if (!inLyra) {
            return
        }
        if (!login) {
            clear()
        }
    }

    /**
     * Called by the local service, since init registers this listener only when inLyra.
     */
    override fun onCurrentDeviceChanged(did: String) {
        logger.i(TAG, "onCurrentDeviceChanged() called with: did = $did")
        currentDeviceID = did
    }

    /**
     * Listeners get onDeviceLost only when the removed device is the current one, but data
     * handlers are dropped for any removed did.
     */
    override fun onDeviceRemove(did: String) {
        logger.i(
            TAG,
            "onDeviceRemove() called with: did = $did, current = ${currentDeviceID}"
        )
        if (currentDeviceID == did) {
            deviceStateAdapter.onDeviceLost(did)
        }
        dataHandlers.remove(did)?.clear()
    }

    /**
     * Only package removal when inLyra resets state; other actions are only logged.
     */
    override fun onPackageChange(action: String) {
        logger.i(
            TAG,
            "onPackageChange() called with: action = $action, $currentDeviceID"
        )
        if (inLyra && (action == Intent.ACTION_PACKAGE_REMOVED)) {
            clear()
        }
    }

    /**
     * Returns -1 when no service is mapped for did or the service returns -1; any other id is
     * stored with the opening service, and an id already present is overwritten.
     */
    override fun openMassChannel(did: String): Int {
        val coreService = coreServiceMap[did]
        if (coreService == null) {
            return -1
        }
        val massId = coreService.openMassChannel(did)
        logger.i(
            TAG,
            "openMassChannel() called with: did = $did, service = $coreService, massId = $massId"
        )
        if (massId != -1) {
            massChannels[massId] = MassChannelService(did, coreService)
        }
        return massId
    }

    /**
     * Throws when inLyra. Non-wearable devices always use the local service, and wearables use the
     * remote one under lyraConnection; if that proxy is null nothing is mapped and the callback is
     * never invoked.
     */
    override fun openUnauthConnection(
        deviceInfo: com.xiaomi.wearable.core.DeviceInfo,
        callback: IConnectionCallback
    ) {
        if (inLyra) {
            throw IllegalAccessException("health operation")
        }
        logger.i(TAG, "openUnauthConnection() called with: deviceInfo = $deviceInfo")
        val coreService = when {
            !deviceInfo.isWearableDevice() -> {
                clientCoreService
            }
            lyraConnection -> {
                remoteCoreService
            }
            else -> {
                clientCoreService
            }
        }
        if (coreService != null) {
            // Mapped by address, not did, because unauthCall and closeUnauthConnection look
            // services up by address.
            coreServiceMap[deviceInfo.address] = coreService
            coreService.openUnauthConnection(deviceInfo.convertToJson(), callback)
        }

    }

    /**
     * Only removes the handler from the adapter; the adapter stays registered with the service
     * even when it holds no handlers.
     */
    override fun removeDeviceDataHandler(
        did: String,
        type: Int,
        handler: IDataHandler
    ) {
        logger.i(
            TAG,
            "removeDeviceDataHandler() called with: did = $did, handler = $handler"
        )
        val coreService = if (inLyra) clientCoreService else coreServiceMap[did]
        if (coreService == null) {
            logger.i(TAG, "removeDeviceDataHandler() core service null")
            return
        }
        val dataHandler = dataHandlers[did]
        if (dataHandler == null) {
            logger.i(TAG, "removeDeviceDataHandler() not registered")
            return
        }
        dataHandler.remove(handler)
    }

    /**
     * Listeners are held in a CopyOnWriteArrayList, so this may run while events are being
     * dispatched.
     */
    override fun removeDeviceStateListener(listener: IDeviceStateListener) {
        logger.i(TAG, "removeDeviceStateListener() called with: listener = $listener")
        deviceStateListeners.remove(listener)
    }

    override fun removeServiceStateListener(serviceStateListener: ServiceStateListener) {
        LyraService.removeServiceConnectionListener(serviceStateListener)
    }

    /**
     * An unknown massId returns without invoking callback, so callers waiting on it get no
     * completion.
     */
    override fun sendMassData(
        massId: Int,
        data: ByteArray,
        callback: ICallback,
        timeout: Int
    ) {
        logger.i(
            TAG,
            "sendMassData() called with: massId = $massId, data = $data, " +
                    "callback = $callback, timeout = $timeout"
        )
        val massService = massChannels[massId]
        if (massService == null) {
            logger.i(
                TAG,
                "sendMassData() called with: massId = $massId has the mass channel has ben opened"
            )
            return
        }
        massService.miWearCore.sendMassData(massId, data, callback, timeout)
    }

    /**
     * Always sent through the local service, matching addThirdDeviceInfo.
     */
    override fun sendThirdFile(
        did: String,
        type: Int,
        detailType: Int,
        path: String,
        callback: ReadyListener
    ) {
        clientCoreService.sendThirdFile(did, type, detailType, path, callback)
    }

    /**
     * Example: appCapability 0x3 becomes 0x803 with lyraConnection and stays 0x3 without it. The
     * local service is updated first, so a DeadObjectException from the remote one still leaves
     * the local value set.
     */
    override fun setAppCapabilities(appCapability: Int) {
        logger.i(TAG, "setAppCapabilities() called with: appCapability = $appCapability")
        val realCapability = appCapability or if (lyraConnection) {
            //lyra service
            0x800
        } else {
            0
        }
        try {
            clientCoreService.setAppCapabilities(realCapability)
            remoteCoreService?.setAppCapabilities(realCapability)
        } catch (iException: DeadObjectException) {
            iException.printStackTrace()
        }
    }

    /**
     * The value is stored as a package-level global, used as the BLE manager's deviceName, and
     * forwarded to the remote service only if it is bound.
     */
    override fun setChannel(channel: String?) {
        logger.i(
            TAG,
            "setChannel() called with: channel = $channel, service = ${remoteCoreService}"
        )
        com.xiaomi.wearable.core.channel = channel
        val bleManager = BleChannelManager.instance
        bleManager.deviceName = channel
        remoteCoreService?.setChannel(channel)
    }

    /**
     * currentDeviceID is recorded even when did has no mapped service, and getCurrentDevice then
     * returns null.
     */
    override fun setCurrentDevice(did: String, currentDevice: Boolean) {
        if (inLyra) return
        logger.i(TAG, "setCurrentDevice() called with: did = $did, current ${currentDevice}")
        coreServiceMap[did]?.setCurrentDevice(did, currentDevice)
        currentDeviceID = did
    }

    /**
     * The mode name is only for the log (0, 1 and 2 are named, anything else is logged as
     * unknown); the raw int is what gets forwarded.
     */
    override fun setWearMode(did: String, mode: Int) {
        logger.i(
            TAG,
            "setWearMode() called with: did = $did, mode = ${
                when (mode) {
                    0 -> {
                        "Wear"
                    }
                    1 -> {
                        "Bean"
                    }
                    2 -> {
                        "necklace"
                    }
                    else -> {
                        "unknown"
                    }
                }
            }"
        )
        if (inLyra) return
        coreServiceMap[did]?.setWearMode(did, mode)
    }

    /**
     * Needs an earlier openUnauthConnection for this address; otherwise it returns without
     * invoking callback.
     */
    override fun unauthCall(
        address: String,
        data: ByteArray,
        needResponse: Boolean,
        callback: ICallback,
        timeout: Int
    ) {
        logger.i(TAG, "unauthCall() called with: address = $address")
        val coreService = coreServiceMap[address]
        if (coreService == null) {
            logger.i(TAG, "unauthCall() open unauth conneciton first")
            return
        }
        coreService.unauthCall(address, data, needResponse, callback, timeout)
    }

    /**
     * The did lets disconnect find a device's channels, and miWearCore routes later mass calls to
     * the service that opened the channel.
     */
    data class MassChannelService(val did: String, val miWearCore: IMiWearCore)

    companion object {
        private const val TAG = "MiWearCoreClient"
    }
}
