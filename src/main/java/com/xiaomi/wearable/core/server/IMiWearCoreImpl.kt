/*
 * Acts as the single binder-side core that keeps one WearApiCall per wearable device and routes
 * client requests to it. Bound devices sit in a map keyed by did. Devices being paired sit in a
 * second map keyed by Bluetooth address until addDeviceInfo promotes them into the bound map. The
 * constructor restores the saved current device in Lyra, registers broadcast receivers and
 * subscribes to ConnectStateObserver. Connection events from that observer are re-broadcast on
 * BluetoothUtils.handler to remote IDeviceStateListener clients. Mass-data transfers are tracked
 * globally in RunningMassManager, and the device maps and current device are mostly changed under
 * one shared lock.
 */
package com.xiaomi.wearable.core.server

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.util.ArrayMap
import android.util.Log
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.connection.IDeviceStateListener
import com.xiaomi.wearable.core.CapabilityManager
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.ICallback
import com.xiaomi.wearable.core.IConnectionCallback
import com.xiaomi.wearable.core.IDataHandlerCore
import com.xiaomi.wearable.core.IMiWearCore
import com.xiaomi.wearable.core.WearApiResult
import com.xiaomi.wearable.core.client.ThirdPartySupport
import com.xiaomi.wearable.core.endTrackConnectAlive
import com.xiaomi.wearable.core.inLyra
import com.xiaomi.wearable.core.isValid
import com.xiaomi.wearable.core.convertToDevice
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.CapabilityWearApiCall
import com.xiaomi.wearable.wear.api.ReadyListener
import com.xiaomi.wearable.wear.api.WearApiCall
import com.xiaomi.wearable.wear.api.WearApiMarker
import config.ChannelConfig
import app.spp.AclConnectionMonitor
import app.spp.AttributeMapper
import app.spp.ConnectStateObserver
import app.spp.SleepMode
import devicestate.ScreenStateReceiver
import wear.mass.RunningMassManager
import util.AddressUtils
import java.util.concurrent.ConcurrentHashMap

class IMiWearCoreImpl private constructor() : IMiWearCore.Stub(), IDeviceStateListener, ThirdPartySupport {

    /**
     * Bound devices keyed by did. The map is concurrent, so callers such as call() and
     * findBondedWearApiCall read it without the lock, and clear() can remove entries while
     * iterating it.
     */
    private val wearApiCalls = ConcurrentHashMap<String, WearApiCall<*>>()

    /**
     * Calls opened for pairing, keyed by Bluetooth address. ArrayMap is not thread-safe, so most
     * reads and writes here are wrapped in synchronized(lock).
     */
    private val unauthApiCalls by lazy { ArrayMap<String, WearApiCall<*>>() }

    /**
     * Device used when a did-less lookup goes through getApiCall. It is set by
     * setCurrentDeviceInner and cleared when that device is removed or everything is cleared.
     */
    private var currentApiCall: WearApiCall<*>? = null

    /**
     * True from openUnauthConnection until pairing ends through addDeviceInfoInner,
     * closeUnauthConnection or onClientDied. It is volatile because binder threads read and write
     * it without the lock.
     */
    @Volatile
    private var inBindingMode = false


    //cookie为调用方包名
    private val deviceStateListeners = object : RemoteCallbackList<com.xiaomi.wearable.core.IDeviceStateListener>() {
        // The cookie is the caller package name registered in addDeviceStateListener. Pairing
        // state is torn down only when one of the two listed packages dies; other clients' deaths
        // are just logged.
        override fun onCallbackDied(callback: com.xiaomi.wearable.core.IDeviceStateListener?, cookie: Any?) {
            logger.i(TAG, "onCallbackDied() called with: callback = $callback, cookie = $cookie")
            val callerPackageName = cookie as String?
            if (callerPackageName == "com.mi.health" || callerPackageName == "com.xiaomi.wearable") {
                onClientDied(callback)
            }
        }
    }

    /**
     * Local in-process observers told about device removal and current-device changes. The list is
     * a plain ArrayList with no locking of its own.
     */
    private val onDeviceChangeListeners = ArrayList<OnDeviceChangeListener>()

    /**
     * Guards wearApiCalls updates, unauthApiCalls, currentApiCall and each per-device operation.
     */
    private val lock = Any()

    /**
     * initCurrentDevice runs first, so the saved current device is already loaded before any
     * receiver or listener can deliver events.
     */
    init {
        initCurrentDevice()
        //注册设备连接状态广播
        logger.i("ConnectStateObserver", "register() called app ${BluetoothUtils.getContext()}")
        try {
            val filter = IntentFilter()
            filter.addAction("com.xiaomi.wearable.DEVICE_CONNECT_STATE_CHANGE")
            // From Android 13 on, a dynamic receiver must declare whether it is exported. The
            // app-internal connect-state action is registered as not exported, and a registration
            // failure is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BluetoothUtils.getContext()
                    .registerReceiver(ConnectStateObserver.receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                BluetoothUtils.getContext().registerReceiver(ConnectStateObserver.receiver, filter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //注册ACL连接广播
        val aclFilter = IntentFilter()
        // ACL and, below, screen and idle actions come from the system, which is why their
        // receivers are registered as exported on Android 13 and up. Failures are ignored
        // silently.
        aclFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
        aclFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BluetoothUtils.getContext()
                    .registerReceiver(AclConnectionMonitor.receiver, aclFilter, Context.RECEIVER_EXPORTED)
            } else {
                BluetoothUtils.getContext().registerReceiver(AclConnectionMonitor.receiver, aclFilter)
            }
        } catch (e: Exception) {
        }
        //注册屏幕状态广播
        val screenFilter = IntentFilter()
        screenFilter.addAction("android.intent.action.SCREEN_OFF")
        screenFilter.addAction("android.intent.action.USER_PRESENT")
        try {
            // This overload dispatches onReceive on BluetoothUtils.handler instead of the main
            // thread. The null argument means no sender permission is required.
            BluetoothUtils.getContext()
                .registerReceiver(ScreenStateReceiver.receiver, screenFilter, null, BluetoothUtils.handler)
        } catch (e: Exception) {
        }
        //注册省电模式广播
        if (BluetoothUtils.getContext().packageName == "com.xiaomi.wearable") {
            // Idle-mode tracking is skipped when running inside the package checked above. Every
            // other host registers a SleepReceiver.
            Log.i("PowerKeeperReceiver", "register() global return")
        } else {
            val idleFilter = IntentFilter()
            idleFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    BluetoothUtils.getContext()
                        .registerReceiver(SleepMode.SleepReceiver(), idleFilter, Context.RECEIVER_EXPORTED)
                } else {
                    BluetoothUtils.getContext().registerReceiver(SleepMode.SleepReceiver(), idleFilter)
                }
            } catch (e: Exception) {
            }
            // Seeds the sleep flag from the current phone state, so it is correct before the first
            // idle broadcast arrives.
            SleepMode.sleepMode = SleepMode.isPhoneIdleMode()
        }
        // From here on ConnectStateObserver feeds connection events into the IDeviceStateListener
        // overrides below.
        ConnectStateObserver.addListener(this)
        // Runs last, after all registration.
        reportLastConnectStateIfNeed()
    }

    /**
     * Parses and validates the JSON-like device string, then merges it into the bound map. Three
     * cases apply: an existing did is updated in place only if its info changed; a did found by
     * address among pairing calls is promoted; otherwise a new call is created. For example, after
     * openUnauthConnection stores a call under address A, adding info with did D and address A
     * moves that same call to wearApiCalls[D], removes A and ends binding mode. Invalid input
     * returns without any change.
     */
    private fun addDeviceInfoInner(deviceInfo: String) {
        synchronized(lock) {
            convertToDevice(deviceInfo)?.let {
                logger.i(TAG, "addDeviceInfoInner() called name ${it.deviceName}, did = ${it.did}")
                var apiCall = wearApiCalls[it.did]
                if (apiCall == null) {
                    apiCall = unauthApiCalls[it.address]
                    if (apiCall == null) {
                        // A brand-new call leaves inBindingMode untouched, unlike the two branches
                        // below.
                        wearApiCalls[it.did!!] = ApiCallFactory.createApiCall(it)
                    } else {
                        inBindingMode = false
                        apiCall.onUpdate(it)
                        unauthApiCalls.remove(it.address)
                        wearApiCalls[it.did!!] = apiCall
                    }
                } else {
                    logger.i(TAG, "addDeviceInfo() called old: ${apiCall.getDeviceInfo()}, new: $it")
                    inBindingMode = false
                    // DeviceInfo equality decides whether onUpdate runs. An identical re-add only
                    // logs.
                    if (apiCall.getDeviceInfo() != it) {
                        apiCall.onUpdate(it)
                        unauthApiCalls.remove(it.address)

                    } else {
                        logger.i(TAG, "noting to change")
                    }
                }

                // In Lyra the raw string is also saved, so initCurrentDevice can rebuild the
                // device after a restart.
                if (inLyra) {
                    DeviceInfoManager.addDeviceInfo(it.did!!, deviceInfo)
                }
            }
        }

    }

    /**
     * Schedules a reconnect attempt 3000 ms later for a known did. Unknown dids return at once.
     */
    private fun connectDeviceIfNeed(did: String) {
        val apiCall = wearApiCalls[did] ?: return
        // Read when scheduling, not when the delayed task runs, so a change to isConnectActive
        // within the 3 s delay is not seen.
        val isActiveDevice = apiCall.getDeviceInfo().isConnectActive
        BluetoothUtils.handler.postDelayed({
            logger.i(TAG, "connectDeviceIfNeed() called $isActiveDevice")
            // The flag checked here is set by disconnect() and cleared by connect(). A device the
            // user disconnected is therefore not reconnected automatically.
            if (!DeviceInfoManager.isDisconnectDevice(did) && isActiveDevice) {
                //尝试连接未连接的设备
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // A missing adapter counts as STATE_OFF, so phones without Bluetooth never attempt
                // to connect.
                val state = adapter?.state ?: BluetoothAdapter.STATE_OFF
                if (state == BluetoothAdapter.STATE_ON && !apiCall.isConnected()) {
                    connect(did)
                }
            }
        }, 3000)
    }

    /**
     * Shared parser for addDeviceInfoInner and openUnauthConnection. Parse exceptions, a null
     * result and a device failing isValid() are each logged and all map to null.
     */
    private fun convertToDevice(deviceInfo: String): DeviceInfo? {
        val device = try {
            deviceInfo.convertToDevice()
        } catch (e: Exception) {
            logger.e(TAG, "addDeviceInfo() called covert to device error, $deviceInfo", e)
            null
        }
        if (device == null) {
            logger.e(TAG, "addDeviceInfo() called covert device null ")
            return null
        }
        if (!device.isValid()) {
            logger.e(TAG, "addDeviceInfo() called covert device invalid $device")
            return null
        }
        return device
    }

    /**
     * Scans the bound calls for one with the given Bluetooth address. A destroyed match is dropped
     * from the map and null is returned, so the caller creates a fresh call instead of reusing a
     * dead one. The first match ends the scan.
     */
    private fun findBondedWearApiCall(address: String): WearApiCall<*>? {
        wearApiCalls.forEach {
            if (it.value.getAddress() == address) {
                logger.i(TAG, "findBondedWearApiCall() called ${it.key}, ${it.value.isDestroyed()}")
                if (it.value.isDestroyed()) {
                    wearApiCalls.remove(it.key)
                    return null
                } else {
                    return it.value
                }
            }
        }
        return null
    }

    /**
     * A null did selects the current device; any other did is looked up directly, with no fallback
     * to the current one.
     */
    private fun getApiCall(did: String?): WearApiCall<*>? {
        return if (did == null) currentApiCall else wearApiCalls[did]
    }

    /**
     * Restores the saved current device at construction, only in Lyra. A blank saved did or blank
     * saved info stops the process quietly.
     */
    private fun initCurrentDevice() {
        if (inLyra) {
            val currentDid = DeviceInfoManager.getCurrentDeviceDid()
            if (currentDid.isNullOrBlank()) {
                logger.i(TAG, "loadCurrentDeviceInfo() called did null")
                return
            }
            logger.i(TAG, "initCurrentDevice() called did $currentDid")
            //加载当前设备
            val deviceInfo = DeviceInfoManager.getDeviceInfo(currentDid)
            if (deviceInfo.isNullOrBlank()) {
                logger.i(TAG, "loadCurrentDeviceInfo() called device null")
                return
            }
            addDeviceInfoInner(deviceInfo)
            // This runs after addDeviceInfoInner on purpose, because setCurrentDeviceInner ignores
            // dids that are not yet in wearApiCalls.
            setCurrentDeviceInner(currentDid, true)
            connectDeviceIfNeed(currentDid)
        }
    }

    /**
     * State codes: 1 calls onDeviceRemove, 2 calls onCurrentDeviceChanged, and any other value
     * reaches no listener.
     */
    private fun notifyDeviceChange(did: String, state: Int) {
        logger.i(TAG, "notifyDeviceChange() called with: did = $did, state = $state")
        onDeviceChangeListeners.forEach {
            when (state) {
                1 -> it.onDeviceRemove(did)
                2 -> it.onCurrentDeviceChanged(did)
            }
        }
    }

    /**
     * If the last saved state was connected, a keep-alive end report with code 4 is sent one
     * second after start. A missing model is sent as an empty string.
     */
    private fun reportLastConnectStateIfNeed() {
        val lastConnectState = DeviceInfoManager.getDeviceConnectState()
        val model = DeviceInfoManager.getCurrentDeviceModel()
        if (lastConnectState) {
            BluetoothUtils.handler.postDelayed(
                { endTrackConnectAlive(null, model ?: "", 0, "", "", 4) },
                1000
            )
        }
    }

    /**
     * Unknown dids return without touching currentApiCall. Note that currentApiCall is reassigned
     * even when currentDevice is false; only the persistence and the code-2 notification depend on
     * the flag being true.
     */
    private fun setCurrentDeviceInner(did: String, currentDevice: Boolean) {
        synchronized(lock) {
            if (!wearApiCalls.containsKey(did)) {
                return
            }
            currentApiCall = wearApiCalls[did]
            currentApiCall?.setCurrent(currentDevice)
        }
        // This runs outside the lock, so listeners are notified without holding it.
        if (inLyra && currentDevice) {
            DeviceInfoManager.setCurrentDeviceInfo(did)
            notifyDeviceChange(did, 2)
        }
    }

    override fun addDeviceDataHandler(
        did: String,
        type: Int,
        handler: IDataHandlerCore
    ) {
        logger.i(
            TAG,
            "addDeviceDataHandler() called with: did = $did, type = $type, handler = $handler"
        )
        synchronized(lock) {
            wearApiCalls[did]?.addDeviceDataHandler(type, handler)
        }
    }

    override fun addDeviceInfo(deviceInfo: String) {
        logger.i(TAG, "addDeviceInfo() called")
        // The permission check fails silently. Binder callers get no error, and nothing is stored.
        if (!PermissionChecker.checkCallPermission()) {
            logger.i(TAG, "addDeviceInfo() error permission")
            return
        }
        addDeviceInfoInner(deviceInfo)
    }

    override fun addDeviceStateListener(
        listener: com.xiaomi.wearable.core.IDeviceStateListener
    ) {
        logger.i(TAG, "addDeviceStateListener() called with: listener = $listener")
        // The caller package name becomes the cookie read later in onCallbackDied and
        // forEachListenerWithCookie.
        deviceStateListeners.register(listener, BluetoothUtils.getCallingPackageName())
    }

    /**
     * Mirrors addDeviceInfoInner for an already-parsed third-party device, which may be paired by
     * address first. A null did is ignored. This path never changes inBindingMode, and it does not
     * clear the address entry when updating an existing did.
     */
    override fun addThirdDeviceInfo(
        deviceInfo: DeviceInfo,
        api: WearApiMarker?
    ) {
        logger.i(TAG, "addThirdDeviceInfo() called with: deviceInfo = $deviceInfo, api = $api")
        synchronized(lock) {
            deviceInfo.apply {
                val did = did
                if (did != null) {
                    val oldThirdApiCall = wearApiCalls[did]
                    if (oldThirdApiCall == null) {
                        val apiCall = unauthApiCalls[deviceInfo.address]
                        if (apiCall == null) {
                            wearApiCalls[did] =
                                ApiCallFactory.createThirdPartyApiCall(deviceInfo, api)
                        } else {
                            apiCall.onUpdate(deviceInfo)
                            unauthApiCalls.remove(deviceInfo.address)
                            wearApiCalls[did] = apiCall
                        }
                    } else {
                        if (oldThirdApiCall.getDeviceInfo() != deviceInfo) {
                            oldThirdApiCall.onUpdate(deviceInfo)
                        } else {
                            logger.i(TAG, "noting to change")
                        }
                    }
                }
            }
        }
    }

    @Throws(RemoteException::class)
    override fun call(
        type: Int,
        did: String,
        data: ByteArray,
        needResponse: Boolean,
        callback: ICallback,
        timeout: Int
    ): Int {
        logger.i(
            TAG,
            "call() called with: type = $type, did = $did, data = $data, needResponse = $needResponse, callback = $callback, timeout = $timeout"
        )
        // Read without the lock, since the map is concurrent. An unknown did is answered through
        // the callback with result code -2, and the return value 0 is used in place of a call id.
        val api = wearApiCalls[did]
        return if (api == null) {
            callback.onCallback(WearApiResult(-2))
            0
        } else {
            api.call(type, data, needResponse, callback, timeout)
        }
    }

    override fun cancel(did: String, callId: Int): Boolean {
        // The result is true when an api call was found and its cancel result was non-null.
        return getApiCall(did)?.cancel(callId) != null
    }

    //清除所有api call数据
    fun clear() {
        // removeDeviceInfo is called for every bound did, so each call is destroyed, removed from
        // storage and reported with state 1. Removing entries while iterating is allowed on
        // ConcurrentHashMap.
        logger.i(TAG, "clear() called")
        wearApiCalls.forEach {
            removeDeviceInfo(it.key)
        }
        wearApiCalls.clear()

        // The unauth key is the Bluetooth address, and it is passed back to the call so the call
        // knows which connection to close.
        unauthApiCalls.forEach {
            it.value.closeUnauthConnection(it.key)
        }
        unauthApiCalls.clear()

        currentApiCall = null
    }

    override fun closeMassChannel(massId: Int) {
        logger.i("RunningMassManager", "cancelMassTask() called with: taskId = $massId")
        // Locks on the RunningMassManager class, so this check-and-reset is atomic with other code
        // locking the same class. A massId that is not the running task is only logged.
        synchronized(RunningMassManager::class.java) {
            if (massId != RunningMassManager.runningTaskId) {
                logger.e("RunningMassManager", "cancelMassTask $massId")
            } else {
                if (RunningMassManager.runningCall == null) {
                    return
                }
                RunningMassManager.runningCall?.cancel(massId)
                RunningMassManager.runningCall = null
                // -1 marks that no mass task is running. openMassChannel uses the same value for
                // failure.
                RunningMassManager.runningTaskId = -1
            }
        }
    }

    override fun closeUnauthConnection(address: String) {
        if (!PermissionChecker.checkCallPermission()) {
            logger.i(TAG, "closeUnauthConnection() error permission")
            return
        }
        logger.i(
            TAG,
            "closeUnauthConnection() called with: address = ${AddressUtils.maskAddress(address)}, ${synchronized(lock) { unauthApiCalls[address] }}"
        )
        // Removes the pairing entry under the lock, then works outside it. Inside apply, the
        // closeUnauthConnection call resolves to the WearApiCall receiver, not to this method.
        // ConcurrentHashMap.contains tests values, so a call that is also bound (reused by
        // openUnauthConnection) keeps its connection.
        synchronized(lock) { unauthApiCalls.remove(address) }?.apply {
            if (!wearApiCalls.contains(this)) {
                closeUnauthConnection(address)
            }
        }
        // Binding mode ends even when no pairing entry existed for the address.
        inBindingMode = false
    }

    override fun connect(did: String) {
        // The connect flag and time are recorded only for permitted callers, but the connect
        // itself runs for any caller.
        if (PermissionChecker.checkCallPermission()) {
            AttributeMapper.connectFlag = true
            AttributeMapper.connectTime = System.currentTimeMillis()
        }
        synchronized(lock) {
            getApiCall(did)?.run {
                connect()
            }
        }
        if (inLyra) {
            // Clears the user-disconnect flag that connectDeviceIfNeed checks.
            DeviceInfoManager.setDisconnectDevice(did, false)
        }
    }

    override fun disconnect(did: String) {
        synchronized(lock) {
            getApiCall(did)?.run {
                disconnect()
            }
        }
        if (inLyra) {
            // Marks the device as user-disconnected, which stops the delayed auto-connect in
            // connectDeviceIfNeed.
            DeviceInfoManager.setDisconnectDevice(did, true)
        }
    }

    override fun getCurrentDevice(): DeviceInfo? {
        logger.i(TAG, "getCurrentDevice() called")
        return currentApiCall?.getDeviceInfo()
    }

    override fun getDeviceCapabilities(did: String): Int {
        logger.i(TAG, "getDeviceCapabilities() called with: did = $did")
        synchronized(lock) {
            // An unknown did yields 0, the same value as a device with no capabilities. The V2 and
            // V3 variants below follow the same rule.
            wearApiCalls[did]?.let {
                return it.getDeviceCapability()
            }
        }
        return 0
    }

    override fun getDeviceCapabilitiesV2(did: String?): Int {
        logger.i(TAG, "getDeviceCapabilitiesV2() called with: did = $did")
        synchronized(lock) {
            wearApiCalls[did]?.let {
                return it.getDeviceCapabilityV2()
            }
        }
        return 0
    }

    override fun getDeviceCapabilitiesV3(did: String?): Long {
        logger.i(TAG, "getDeviceCapabilitiesV3() called with: did = $did")
        synchronized(lock) {
            wearApiCalls[did]?.let {
                return it.getDeviceCapabilityV3()
            }
        }
        return 0L
    }

    fun getInBindingMode(): Boolean {
        return inBindingMode
    }

    fun setInBindingMode(inBindingMode: Boolean) {
        this.inBindingMode = inBindingMode
    }

    override fun isIdle(did: String?): Boolean {
        logger.i(TAG, "isIdle() called with: did = $did, ${wearApiCalls[did]}")
        // An unknown did reports false, meaning not idle.
        return synchronized(lock) {
            wearApiCalls[did]?.run {
                isIDLE()
            } ?: false
        }
    }

    /**
     * Tears down pairing when a trusted client process dies. The running mass task is always
     * cleared. Pairing connections are closed only in binding mode, and calls that are also bound
     * are left open. The unauth map entries themselves are not removed here.
     */
    fun onClientDied(callback: com.xiaomi.wearable.core.IDeviceStateListener?) {
        logger.i(
            TAG,
            "onClientDied() called with: callback = $callback, inBindingMode = $inBindingMode"
        )
        RunningMassManager.clearRunningMassTask()
        if (inBindingMode) {
            unauthApiCalls.forEach {
                logger.i(
                    TAG,
                    "onClientDied() close unauthApiCall. contains in bound device ${wearApiCalls.containsValue(it.value)}"
                )
                if (!wearApiCalls.containsValue(it.value)) {
                    it.value.closeUnauthConnection(it.key)
                }
            }
        }
        inBindingMode = false
    }

    override fun onConnectFailure(did: String?, errorCode: Int, retryTimes: Int) {
        // Every listener callback is posted to BluetoothUtils.handler. This keeps
        // RemoteCallbackList broadcasts on one thread, because beginBroadcast cannot be nested.
        BluetoothUtils.handler.post {
            forEachListener { it.onConnectFailure(did, errorCode, retryTimes) }
        }
    }

    override fun onConnectStart(did: String) {
        logger.i(TAG, "onConnectStart() called with: did = $did")
        BluetoothUtils.handler.post {
            forEachListener { it.onConnectStart(did) }
        }
    }

    override fun onConnectSuccess(did: String?) {
        logger.i(TAG, "onConnectSuccess() called with: did = $did")
        // In Lyra, a connection made before privacy consent drops all devices and pairing calls,
        // and no listener is told of the success.
        if (inLyra && !PrivacyChecker.checkPrivacy()) {
            clear()
            return
        }
        BluetoothUtils.handler.post {
            forEachListenerWithCookie { listener, callerPackageName ->
                logger.i(TAG, "onConnectSuccess() cookie = $callerPackageName")
                listener.onConnectSuccess(did)
            }
        }
    }

    override fun onDeviceFound(did: String?) {
        logger.i(TAG, "onDeviceFound() called with: did = $did, size = ${deviceStateListeners.registeredCallbackCount}")
        BluetoothUtils.handler.post {
            forEachListener { it.onDeviceFound(did) }
        }
    }

    override fun onDeviceLost(did: String?) {
        logger.i(TAG, "onDeviceLost() called with: did = $did")
        BluetoothUtils.handler.post {
            forEachListener { it.onDeviceLost(did) }
        }
    }

    override fun onDisconnect(did: String?) {
        logger.i(TAG, "onDisconnect() called with: did = $did")
        BluetoothUtils.handler.post {
            forEachListener { it.onDisconnect(did) }
        }
        // currentDevice is the Kotlin property for getCurrentDevice(). The running mass task is
        // cleared only when the disconnected did is the current one.
        if (did == currentDevice?.did) {
            RunningMassManager.clearRunningMassTask()
        }
    }

    override fun openMassChannel(did: String): Int {
        val taskId: Int
        synchronized(lock) {
            val apiCall = getApiCall(did)
            // Returns -1 when the did is unknown, when the call cannot open a channel, or when
            // RunningMassManager.openMassTask rejects the task. Otherwise it returns the new task
            // id, which sendMassData and closeMassChannel must later pass back.
            taskId = apiCall?.openMassChannel() ?: -1
            if (apiCall == null || taskId == -1) {
                logger.i(TAG, "openMassChannel error")
                return -1
            }
            if (!RunningMassManager.openMassTask(apiCall, taskId)) {
                return -1
            }
        }
        return taskId
    }

    override fun openUnauthConnection(deviceInfo: String, callback: IConnectionCallback) {
        if (!PermissionChecker.checkCallPermission()) {
            logger.i(TAG, "openUnauthConnection() error permission")
            return
        }
        val device = convertToDevice(deviceInfo)
        if (device == null) {
            logger.i(TAG, "openUnauthConnection convertToDevice but device is null")
            // Unlike a failed permission check, an unparsable device throws an exception to the
            // caller.
            throw IllegalArgumentException("illegal device")
        }
        // Reusing a bound call for the same address keeps a single connection per device. The
        // lookup of an existing pairing entry is only logged, and that entry is overwritten below.
        val isBonded = findBondedWearApiCall(device.address)
        val isContain = synchronized(lock) { unauthApiCalls[device.address] }

        logger.i(TAG, "openUnauthConnection() is bonded $isBonded, contains in binding map $isContain")

        val apiCall = isBonded ?: ApiCallFactory.createApiCall(device)
        synchronized(lock) { unauthApiCalls[device.address] = apiCall }
        apiCall.openUnauthConnection(callback)
        // Set after the open is started. Ending it is handled by addDeviceInfoInner,
        // closeUnauthConnection or onClientDied.
        inBindingMode = true
    }

    /**
     * There is no matching unregister. Listeners stay for the life of the singleton.
     */
    fun registerDeviceChangeListener(listener: OnDeviceChangeListener) {
        onDeviceChangeListeners.add(listener)
    }

    override fun removeAllDeviceInfo() {
        logger.i(TAG, "removeAllDeviceInfo() called")
        clear()
    }

    override fun removeDeviceDataHandler(
        did: String,
        type: Int,
        handler: IDataHandlerCore
    ) {
        logger.i(
            TAG,
            "removeDeviceDataHandler() called with: did = $did, type = $type, handler = $handler"
        )
        synchronized(lock) {
            wearApiCalls[did]?.removeDeviceDataHandler(type, handler)
        }
    }

    override fun removeDeviceInfo(did: String) {
        logger.i(TAG, "removeDeviceInfo() called with: did = $did, contains ${wearApiCalls.containsKey(did)}")
        synchronized(lock) {
            // Destroys and forgets the call, clears currentApiCall if it was this device, deletes
            // the saved info and notifies state 1. Storage deletion and notification run even when
            // the did was not bound.
            val apiCall = wearApiCalls.remove(did)
            apiCall?.run {
                destroy()
            }
            if (currentApiCall == apiCall) {
                currentApiCall = null
            }
            DeviceInfoManager.removeDeviceInfo(did)
            notifyDeviceChange(did, 1)
        }

    }

    override fun removeDeviceStateListener(listener: com.xiaomi.wearable.core.IDeviceStateListener) {
        logger.i(TAG, "removeDeviceStateListener() called with: listener = $listener")
        deviceStateListeners.unregister(listener)
    }

    @Throws(RemoteException::class)
    override fun sendMassData(massId: Int, data: ByteArray, callback: ICallback, timeout: Int) {
        logger.i(
            "RunningMassManager",
            "sendMassData() called with: massId = $massId, data = $data, callback = $callback, timeout = $timeout"
        )
        // Data is accepted only for the currently running mass task. A stale id or no running call
        // is answered with -2 through the callback.
        if (massId != RunningMassManager.runningTaskId) {
            callback.onCallback(WearApiResult(-2))
        } else {
            if (RunningMassManager.runningCall == null) {
                callback.onCallback(WearApiResult(-2))
            } else {
                // Mass data always goes out as type 104 with needResponse false.
                RunningMassManager.runningCall?.massCall(
                    massId,
                    104,
                    data,
                    false,
                    callback,
                    timeout
                )
            }
        }
    }

    override fun sendThirdFile(did: String, type: Int, detailType: Int, path: String, callback: ReadyListener) {
        val apiCall = getApiCall(did)
        // The missing-call path and the final path both answer through callback.onReady.
        if (apiCall == null) {
            logger.i(TAG, "get api call error")
            callback.onReady()
            return
        }
        if (apiCall is CapabilityWearApiCall) {
            throw NullPointerException()
        }
        logger.i(TAG, "not third party api call error")
        callback.onReady()
    }

    override fun setAppCapabilities(appCapability: Int) {
        logger.i(TAG, "setAppCapabilities() called with: appCapability = $appCapability")
        if (!PermissionChecker.checkCallPermission()) {
            logger.i(TAG, "setAppCapabilities() error permission")
            return
        }
        CapabilityManager.setAppCapabilities(appCapability)
    }

    override fun setChannel(channel: String?) {
        logger.i(TAG, "setChannel() called with: channel = $channel")
        com.xiaomi.wearable.core.channel = channel
        // The shared core channel keeps null as given, while ChannelConfig stores an empty string
        // instead.
        ChannelConfig.instance.channel = channel ?: ""
    }

    override fun setCurrentDevice(did: String, currentDevice: Boolean) {
        logger.i(TAG, "setCurrentDevice() called with: did = $did, currentDevice = $currentDevice")
        if (!PermissionChecker.checkCallPermission()) {
            logger.i(TAG, "setCurrentDevice() error permission")
            return
        }
        setCurrentDeviceInner(did, currentDevice)
    }

    override fun setWearMode(did: String?, mode: Int) {
        logger.i(TAG, "setWearMode() called with: did = $did, mode = ${
            when (mode) {
                0 -> "Wear"
                1 -> "Bean"
                2 -> "necklace"
                else -> "unknown"
            }
        }")
        synchronized(lock) {
            val apiCall = wearApiCalls[did]
            // Repeating the current mode of a known device does nothing. For an unknown did the
            // early return is skipped, so, for example, mode 1 still posts onDeviceLost(did) even
            // though there is no call to switch.
            if (apiCall != null && apiCall.wearMode == mode) {
                logger.i(
                    TAG,
                    "setWearMode() same status return mode = ${when (mode) {
                        0 -> "Wear"
                        1 -> "Bean"
                        2 -> "necklace"
                        else -> "unknown"
                    }}"
                )
                return
            }
            // Mode 0 announces the device as found only if it is auth-connected. Modes 1 and 2
            // always announce it lost, and other values are just logged.
            if (mode == 0) {
                //切换到手表模式时，如果已认证，通知设备在
                if (apiCall != null && apiCall.isAuthConnected()) {
                    onDeviceFound(did)
                }
            } else if (mode == 1 || mode == 2) {
                //切换到Bean或necklace模式时，通知设备丢失
                onDeviceLost(did)
            } else {
                logger.i(TAG, "setWearMode() called error wear mode ")
            }
            // An unrecognized mode is still passed to the call.
            apiCall?.run {
                setWearMode(mode)
            }
        }
    }

    override fun unauthCall(
        address: String?,
        data: ByteArray?,
        needResponse: Boolean,
        callback: ICallback?,
        timeout: Int
    ) {
        if (!PermissionChecker.checkCallPermission()) {
            logger.i(TAG, "unauthCall() error permission")
            return
        }
        logger.i(
            TAG,
            "unauthCall() called with: address = ${AddressUtils.maskAddress(address)}, ${synchronized(lock) { unauthApiCalls[address] }}"
        )
        // Only addresses with an open pairing call are forwarded. For any other address nothing is
        // sent, and the callback is never invoked.
        synchronized(lock) { unauthApiCalls[address] }?.run {
            unauthCall(address, data, needResponse, callback, timeout)
        }
    }

    //遍历已注册的监听器，异常时只记录日志
    private inline fun forEachListener(action: (com.xiaomi.wearable.core.IDeviceStateListener) -> Unit) {
        // The inner try lets one failing listener, such as a dead remote, be skipped while the
        // rest still receive the event.
        try {
            val count = deviceStateListeners.beginBroadcast()
            for (i in 0 until count) {
                try {
                    action(deviceStateListeners.getBroadcastItem(i))
                } catch (e: Exception) {
                    logger.e("forEach", "An exception occurred during RemoteCallbackList forEach", e)
                }
            }
        } catch (e: Exception) {
            logger.e("forEach", "An exception occurred during RemoteCallbackList forEach", e)
        } finally {
            try {
                // finishBroadcast must pair with beginBroadcast, or the next broadcast fails. That
                // is why it sits in finally with its own guard.
                deviceStateListeners.finishBroadcast()
            } catch (e: Exception) {
                logger.e("forEach", "An exception occurred when finishBroadcast")
            }
        }
    }

    private inline fun forEachListenerWithCookie(
        action: (com.xiaomi.wearable.core.IDeviceStateListener, Any?) -> Unit
    ) {
        try {
            val count = deviceStateListeners.beginBroadcast()
            for (i in 0 until count) {
                try {
                    val listener = deviceStateListeners.getBroadcastItem(i)
                    // The cookie is the caller package name stored at registration. It is passed
                    // through so the action can tell clients apart.
                    val cookie = deviceStateListeners.getBroadcastCookie(i)
                    action(listener, cookie)
                } catch (e: Exception) {
                    logger.e("forEachWithCookie", "An exception occurred during RemoteCallbackList forEach", e)
                }
            }
        } catch (e: Exception) {
            logger.e("forEachWithCookie", "An exception occurred during RemoteCallbackList forEach", e)
        } finally {
            try {
                deviceStateListeners.finishBroadcast()
            } catch (e: Exception) {
                logger.e("forEachWithCookie", "An exception occurred when finishBroadcast")
            }
        }
    }

    companion object {
        private const val TAG = "IMiWearCoreImpl"

        /**
         * The singleton is built eagerly, so its init block runs when the companion first loads.
         * BluetoothUtils.getContext() must already work by then.
         */
        val instance = IMiWearCoreImpl()

    }

}
