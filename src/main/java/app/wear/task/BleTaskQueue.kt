/*
 * Runs wear API tasks over up to six GATT characteristic channels: the primary pair, fitness,
 * voice, mass, the OTA pair and SAR. It also routes data from them back into the API call. open
 * picks UUIDs, from privateUuid on protocol version 0 and otherwise from fixed BleUuids, and
 * creates only channels whose characteristics the GATT reports. It then configures them with MTU
 * and compression/AES flags and prepares those that are ready. start starts the created channels
 * once, and setState stops and releases all of them. runTask maps a task type to a send channel,
 * while the listener classes feed received packets into dispatchMessage2.
 */
package app.wear.task

import android.text.TextUtils

import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.BleWearApiCall
import com.xiaomi.wearable.wear.api.DataParser

import app.ble.miui.BleGatt
import app.ble.miui.DeviceSession
import app.log2.BleUuids
import app.transport.PacketForwarder

import ble.channel.DataCallback
import ble.characteristic.ChannelPair
import ble.characteristic.CharacteristicChannel

import ui.listener.ValueListener

import java.util.UUID

class BleTaskQueue(private val bleApiCall: BleWearApiCall) : TaskQueueBase(bleApiCall),
    TaskStarter {
    private var primaryChannelPair: ChannelPair? = null
    private var fitnessChannel: CharacteristicChannel? = null
    private var voiceChannel: CharacteristicChannel? = null
    private var massChannel: CharacteristicChannel? = null
    private var otaChannelPair: ChannelPair? = null
    private var sarChannel: CharacteristicChannel? = null
    /**
     * Set by start and cleared by setState. While it is true, another start call answers its
     * listener with null at once and starts nothing.
     */
    var closed: Boolean = false
    /**
     * Supplies characteristic UUID strings that open reads only on protocol version 0. If it is
     * null there, no channels are created.
     */
    var privateUuid: DeviceInfo.PrivateUUID? = null

    /**
     * Reads through to the API call each time and throws if its bleManager is null.
     */
    private val bleManager: BleGatt
        get() = bleApiCall.bleManager!!

    /**
     * The argument is ignored and -3 is always passed up. Every channel is stopped before any is
     * released, and then each field is nulled so the next open builds fresh channels.
     */
    override fun setState(state: Int) {
        super.setState(-3)
        closed = false
        primaryChannelPair?.apply {
            first.stop()
            second.stop()
        }
        fitnessChannel?.stop()
        voiceChannel?.stop()
        massChannel?.stop()
        otaChannelPair?.apply {
            first.stop()
            second.stop()
        }
        sarChannel?.stop()
        primaryChannelPair?.apply {
            first.release()
            second.release()
        }
        primaryChannelPair = null
        fitnessChannel?.release()
        fitnessChannel = null
        voiceChannel?.release()
        voiceChannel = null
        massChannel?.release()
        massChannel = null
        otaChannelPair?.apply {
            first.release()
            second.release()
        }
        otaChannelPair = null
        sarChannel?.release()
        sarChannel = null
    }

    /**
     * The primary pair shares one PairStartListener that wraps the caller's listener. The other
     * channels start with no listener, so if no primary pair exists the listener is never called
     * from here.
     */
    override fun start(listener: ValueListener<Void?>) {
        if (closed) {
            listener.onValue(null)
            return
        }
        // Set before channels start, so a second start call returns early instead of restarting
        // them.
        closed = true


        primaryChannelPair?.let {
            val bleListener = ChannelPair.PairStartListener(listener)
            it.first.start(bleListener)
            it.second.start(bleListener)
        }
        fitnessChannel?.start(null)
        voiceChannel?.start(null)
        massChannel?.start(null)
        otaChannelPair?.let {
            it.first.start(null)
            it.second.start(null)
        }
        sarChannel?.start(null)
    }

    override fun retry(task: WearApiTask) {
        super.retry(task)
    }

    override fun runTask(task: WearApiTask) {
        super.runTask(task)
        logger.i(
            "BleTaskQueue", "run() called with: apiTask = [$task]"
        )

        // Recorded before the channel checks, so a task that fails below still becomes the current
        // task.
        currentTask = task
        // Types 100 and 101 use the primary pair, 104 the mass channel and 105 the OTA pair. Any
        // other type, or a type whose channel was not created by open, fails with -7.
        val channel = when (task.type) {
            100, 101 -> primaryChannelPair
            104 -> massChannel
            105 -> otaChannelPair
            else -> null
        }
        if (channel == null) {
            task.onSendResult(-7)
            return
        }
        // Data type 2 is used for type 100. Types 101, 104 and 105 get 0 on protocol version 0 and
        // 1 otherwise. For example, type 104 on version 2 gets 1 and is encrypted below.
        val dataType: Int = when (task.type) {
            100 -> 2
            101, 104, 105 -> if (bleApiCall.getVersion() == 0) 0 else 1
            else -> 0
        }
        // Only data type 1 is encrypted, so type 100 and all version-0 traffic go out unchanged.
        val data = if (task.data != null && dataType == 1) {
            bleApiCall.encrypt(task.type, task.data)
        } else task.data
        // Fails with -8 when the task has no data or encryption produced null.
        if (data == null) {
            task.onSendResult(-8)
            return
        }
        // SendResultListener turns the channel's status into the task's send result.
        channel.onPacket(dataType.toByte(), data, SendResultListener(task))
    }

    /**
     * Decrypts only data type 1. On version 0 before authentication, a type 101 packet is parsed
     * and, if its version is 1, its raw data goes to dispatchResponse. Otherwise the decrypted
     * data goes to handleData. When authenticated or not on version 0, only type 100 goes to
     * dispatchResponse and every other type goes to handleData.
     */
    fun dispatchMessage2(type: Int, dataType: Int, data: ByteArray?) {
        val decryptedData =
            if (data != null && dataType == 1) bleApiCall.decrypt(type, data) else data
        logger.i(
            "BleTaskQueue", "dispatchMessage: data = $data, type = $type, dataType = $dataType, rawData = ${decryptedData?.size}"
        )
        if (bleApiCall.getVersion() == 0 && !bleApiCall.authenticated) {
            if (type == 101) {
                // A packet that cannot be parsed is dropped without further handling.
                val dataPacket = DataParser.parseDataPacket(data) ?: return
                logger.i(
                    "BleTaskQueue",
                    String.format(
                        "dispatchMessage() called with: type = %s, response = %s", type, dataPacket.version
                    )
                )
                if (dataPacket.version == 1) {
                    // dispatchResponse receives the undecrypted bytes here and in the type 100
                    // branch below.
                    dispatchResponse(type, data)
                } else decryptedData?.let { bleApiCall.handleData(type, it) }
            } else decryptedData?.let { bleApiCall.handleData(type, it) }
        } else {
            if (type == 100) {
                dispatchResponse(type, data)
            } else decryptedData?.let { bleApiCall.handleData(type, it) }
        }
    }

    override fun open() {
        var serviceUuid: UUID?
        var txUuid: UUID?
        var rxUuid: UUID?
        var fitnessUuid: UUID?
        var voiceUuid: UUID?
        var massUuid: UUID?
        var otaTxUuid: UUID?
        var otaRxUuid: UUID?
        var sarUuid: UUID?
        if (bleApiCall.getVersion() == 0) {
            serviceUuid = null
            txUuid = null
            rxUuid = null
            fitnessUuid = null
            voiceUuid = null
            massUuid = null
            otaTxUuid = null
            otaRxUuid = null
            sarUuid = null
            val aPrivateUuid = privateUuid
            if (aPrivateUuid != null) {
                // UUID.fromString throws IllegalArgumentException for a malformed string, which
                // aborts open.
                serviceUuid = UUID.fromString(aPrivateUuid.service)
                if (!TextUtils.isEmpty(aPrivateUuid.protoTX)) txUuid = UUID.fromString(aPrivateUuid.protoTX)
                if (!TextUtils.isEmpty(aPrivateUuid.protoRX)) rxUuid = UUID.fromString(aPrivateUuid.protoRX)
                if (!TextUtils.isEmpty(aPrivateUuid.fitness)) fitnessUuid = UUID.fromString(aPrivateUuid.fitness)
                if (!TextUtils.isEmpty(aPrivateUuid.voice)) voiceUuid = UUID.fromString(aPrivateUuid.voice)
                if (!TextUtils.isEmpty(aPrivateUuid.mass)) massUuid = UUID.fromString(aPrivateUuid.mass)
                if (!TextUtils.isEmpty(aPrivateUuid.otaTX)) otaTxUuid = UUID.fromString(aPrivateUuid.otaTX)
                if (!TextUtils.isEmpty(aPrivateUuid.otaRX)) otaRxUuid = UUID.fromString(aPrivateUuid.otaRX)
            }
        } else {
            // Fixed characteristic UUIDs are used for every non-zero version, and connected is set
            // only in this branch.
            serviceUuid = BleUuids.serviceUuid
            txUuid = BleUuids.characteristic82
            rxUuid = BleUuids.characteristic81
            fitnessUuid = BleUuids.characteristic83
            voiceUuid = BleUuids.characteristic84
            massUuid = BleUuids.characteristic85
            otaTxUuid = BleUuids.characteristic87
            otaRxUuid = BleUuids.characteristic86
            sarUuid = BleUuids.characteristic90
            connected = true
        }
        // Each channel is created only if its characteristics exist on the service, and a pair
        // needs both of its characteristics.
        if (serviceUuid != null) {
            if (txUuid != null && rxUuid != null && bleManager.hasCharacteristic(
                    serviceUuid, txUuid
                ) && bleManager.hasCharacteristic(serviceUuid, rxUuid)
            ) primaryChannelPair = ChannelPair(bleManager, serviceUuid, txUuid, rxUuid, ResponseDispatchListener(this))
            if (fitnessUuid != null && bleManager.hasCharacteristic(serviceUuid, fitnessUuid)) fitnessChannel =
                CharacteristicChannel(bleManager, serviceUuid, fitnessUuid, PushListener(this))
            if (voiceUuid != null && bleManager.hasCharacteristic(serviceUuid, voiceUuid)) voiceChannel =
                CharacteristicChannel(bleManager, serviceUuid, voiceUuid, WriteAckListener(this))
            if (massUuid != null && bleManager.hasCharacteristic(serviceUuid, massUuid)) massChannel =
                CharacteristicChannel(bleManager, serviceUuid, massUuid, null as DataCallback?)
            if (otaTxUuid != null && otaRxUuid != null && bleManager.hasCharacteristic(
                    serviceUuid, otaTxUuid
                ) && bleManager.hasCharacteristic(serviceUuid, otaRxUuid)
            ) otaChannelPair = ChannelPair(bleManager, serviceUuid, otaTxUuid, otaRxUuid, PacketForwarder(this))
            if (sarUuid != null && bleManager.hasCharacteristic(serviceUuid, sarUuid)) sarChannel =
                CharacteristicChannel(bleManager, serviceUuid, sarUuid, SarDataListener(this))
            // Compression and AES are both enabled only above protocol version 1. For example,
            // version 1 gives false for both, and version 2 gives true for both.
            val mtu = bleManager.mtu
            val protoVersion = bleApiCall.getVersion()
            val compress = protoVersion > 1
            val aes = protoVersion > 1
            primaryChannelPair?.apply {
                first.configure(mtu, compress, aes)
                second.configure(mtu, compress, aes)
            }
            fitnessChannel?.configure(mtu, compress, aes)
            voiceChannel?.configure(mtu, compress, aes)
            massChannel?.configure(mtu, compress, aes)
            otaChannelPair?.apply {
                first.configure(mtu, compress, aes)
                second.configure(mtu, compress, aes)
            }
            sarChannel?.configure(mtu, compress, aes)
            // On a DeviceSession the API call's counter major and minor versions are reset to 0.
            if (bleManager is DeviceSession) {
                val counter = bleApiCall.counter
                counter.majorVersion = 0
                counter.minorVersion = 0
            }
        }
        // Only channels that report ready are prepared, and a pair is prepared only when both of
        // its sides are ready.
        if (primaryChannelPair?.run { first.isReady() && second.isReady() } == true) {
            val first = primaryChannelPair?.first
            val second = primaryChannelPair?.second
            first?.prepare()
            second?.prepare()
        }
        if (fitnessChannel?.isReady() == true) {
            fitnessChannel?.prepare()
        }
        if (voiceChannel?.isReady() == true) {
            voiceChannel?.prepare()
        }
        if (massChannel?.isReady() == true) {
            massChannel?.prepare()
        }
        if (otaChannelPair?.run { first.isReady() && second.isReady() } == true) {
            val otaChannel2 = otaChannelPair?.first
            val otaChannel3 = otaChannelPair?.second
            otaChannel2?.prepare()
            otaChannel3?.prepare()
        }
        if (sarChannel?.isReady() == true) {
            sarChannel?.prepare()
        }
    }
}
