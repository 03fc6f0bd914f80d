/*
 * Holds the state of one SPP connection to a single address and drives it. connect() checks
 * permission and reuses a live link. Otherwise it either connects a bonded device or starts
 * bonding, and in that case waits for the bond broadcast before calling the subclass's
 * connectDevice. Incoming bytes come back through dispatchData, which feeds the version parser
 * while versionPending is set and dataListener afterwards; outgoing bytes go through write() on a
 * lazily opened output stream. close() is the shared teardown for errors, ACL disconnects,
 * disconnect() and destroy(), and notifications are posted to a main-looper handler.
 */
package spp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.ContextCompat
import app.transport.PacketForwarder
import app.transport.SppChannel
import bluetooth.BluetoothUtils
import com.xiaomi.continuity.netbus.PkgConfigCleanupRunnable
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.ConnectCallback
import util.AddressUtils
import spp.queue.ChannelCallback
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Subclasses supply connectDevice, which opens the link and starts reading, and closeSocket, which
 * close() calls as its last step.
 */
abstract class SppClient(val address: String) : SppConnection, VersionReader.VersionCallback {

    @JvmField
    var versionName = ""
    @JvmField
    var version = 0
    /**
     * Written by the read thread, close() and the ACL receiver; code that checks it together with
     * readStatus reads it under the object lock.
     */
    @JvmField
    @Volatile
    var connected = false
    /**
     * True from the version request until VersionReaderCallback parses a version; while it is set,
     * dispatchData sends data to the version parser.
     */
    @Volatile
    var versionPending = false
    /**
     * Loop condition of the read thread; close() clears it.
     */
    @Volatile
    var readStatus = false
    /**
     * Additions run through SppTask on handler, which skips a listener that is already in the
     * list.
     */
    @JvmField
    val listeners = ArrayList<ConnectionStateListener>(2)
    /**
     * The standard Serial Port Profile service UUID that the RFCOMM socket is opened against.
     */
    val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    /**
     * Construction needs a default adapter; the !! throws on a device that has none.
     */
    val remoteDevice: BluetoothDevice = bluetoothAdapter!!.getRemoteDevice(address)
    @JvmField
    var dataListener: SppChannel? = null
    @JvmField
    val handler: SppHandler
    val versionReader: VersionReader
    @JvmField
    var connectCallback: ConnectCallback? = null
    /**
     * Created on the first write from the current socket and kept until close() clears it.
     */
    var outputStream: DataOutputStream? = null
    var inputStream: DataInputStream? = null
    /**
     * Set after connect() calls createBond; cleared by the first bond broadcast the receiver acts
     * on, so at most one retry follows.
     */
    var bondRequested = false

    val aclReceiver = AclStateReceiver()
    /**
     * Registered only on the forceBond path of connect(). BOND_BONDED for this address connects,
     * and BOND_NONE right after BOND_BONDING reports failure 2011 with the broadcast's reason
     * code. In both cases the receiver unregisters itself first, so a later broadcast cannot
     * connect again.
     */
    val bondStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("android.bluetooth.device.action.BOND_STATE_CHANGED" == intent.action) {
                val bleDevice = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
                val state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1)
                val preState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1)
                logger.i("SppClient", "mBondStateReceiver intent = [${bleDevice.toString()}], state = $state, preState = $preState, mAddress = $address")
                if (bleDevice == null) return
                if (bleDevice.address == address) {
                    // Connecting starts only after bonding has finished for this address.
                    if (state == BluetoothDevice.BOND_BONDED) {
                        logger.i("SppClient", "mBondStateReceiver  BOND_BONDED")
                        unregisterBondStateReceiver()
                        connectDevice(bleDevice)
                        bondRequested = false
                    } else if (state == BluetoothDevice.BOND_NONE && preState == BluetoothDevice.BOND_BONDING) {
                        val reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", 0)
                        logger.i("SppClient", "mBondStateReceiver  BOND_NONE reason = $reason")
                        unregisterBondStateReceiver()
                        notifyFailure(2011, "bond fail reason = $reason")
                        bondRequested = false
                    }
                } else if ((state == BluetoothDevice.BOND_NONE || state == BluetoothDevice.BOND_BONDED) && bondRequested) {
                    // A bond for any other device that ends, bonded or not, while this client's
                    // request is still pending starts one more createBond for this client's
                    // device.
                    val hasPermission = hasConnectPermission()
                    logger.i("SppClient", "onReceive() retry bond, permission$hasPermission")
                    if (hasPermission) {
                        remoteDevice.createBond()
                    }
                    bondRequested = false
                }
            }
        }
    }

    /**
     * The ACL receiver stays registered until disconnect() or destroy(). On API 33+ flag 2 is
     * Context.RECEIVER_EXPORTED. A registration failure is only printed.
     */
    init {
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                BluetoothUtils.appContext.registerReceiver(
                    aclReceiver, intentFilter, 2
                )
            } else {
                BluetoothUtils.appContext.registerReceiver(aclReceiver, intentFilter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        handler = SppHandler(this, Looper.getMainLooper())
        // The reader gets this client twice: as the connection it reads for, and as the callback
        // that its parser and timeout cast back to SppClient.
        versionReader = VersionReader(this, this)
    }

    /**
     * Synchronized so that concurrent writes cannot interleave bytes or open the output stream
     * twice.
     */
    @Synchronized
    override fun write(data: ByteArray, forward: PacketForwarder?) {
        performSend(data, forward)
    }

    override fun setDataListener(listener: SppChannel) {
        this.dataListener = listener
    }

    override fun addStateListener(listener: ConnectionStateListener) {
        // Posted instead of changing listeners directly, so the change is ordered with the state
        // notifications on the main-looper queue.
        this.handler.post(SppTask(this, listener, 0))
    }

    override fun close() {
        try {
            // The flags are cleared first, so the read loop and connect() see the link as down
            // while the streams are being closed.
            this.readStatus = false
            this.connected = false
            if (this.outputStream != null) {
                this.outputStream!!.close()
                this.outputStream = null
            }
            if (this.inputStream != null) {
                this.inputStream!!.close()
                this.inputStream = null
            }
            // The socket is closed after its streams; an exception from any of these steps is
            // printed and logged, not rethrown.
            this.closeSocket()
        } catch (t: Throwable) {
            t.printStackTrace()
            logger.i("SppClient", "socket close failed,e:${t.message}")
        }
    }

    @Throws(IOException::class)
    abstract fun closeSocket()

    @Synchronized
    override fun removeStateListener(listener: ConnectionStateListener) {
        // Posted on the same handler as addStateListener, so an add and a remove made from one
        // thread run in that order.
        this.handler.post(PkgConfigCleanupRunnable(this, listener, 1))
    }

    override fun destroy() {
        connectCallback = null
        unregisterBondStateReceiver()
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example after disconnect(), so the error is only printed.
            BluetoothUtils.appContext.unregisterReceiver(aclReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        close()
        // Drops every task and message still queued on the main-looper handler, including pending
        // notifications and message 100119.
        this.handler.removeCallbacksAndMessages(null)
    }

    fun connect(
        forceBond: Boolean,
        callback: ConnectCallback
    ) {
        connectCallback = callback
        logger.i("SppClient", "connect() called with: mac = [${AddressUtils.mask(address)}], isConnected = ${synchronized(this) { connected }}, readStatus = $readStatus, forceBond = $forceBond")
        if (!hasConnectPermission()) {
            notifyFailure(2013, "no permission")
            return
        }
        // An open link with a running read loop is reported as a success without reconnecting; any
        // other state is torn down and connected from scratch.
        if (synchronized(this) { connected } && readStatus) {
            notifyConnectSuccess()
        } else {
            close()
            if (bluetoothAdapter!!.isDiscovering) {
                bluetoothAdapter.cancelDiscovery()
            }
            // 12 is the platform's BOND_BONDED value, the same state the bond receiver waits for.
            if (remoteDevice.bondState == 12) {
                logger.i("SppClient", "connect has been bonded")
                connectDevice(remoteDevice)
            } else {
                if (forceBond) {
                    logger.i("SppClient", "registerBondStateReceiver() called")
                    // The receiver is registered before createBond so an early bond-state
                    // broadcast is not missed; onReceive connects once BOND_BONDED arrives.
                    val intentFilter = IntentFilter()
                    intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED")
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        BluetoothUtils.appContext.registerReceiver(
                            bondStateReceiver, intentFilter, 2
                        )
                    } else {
                        BluetoothUtils.appContext.registerReceiver(bondStateReceiver, intentFilter)
                    }
                    val result = remoteDevice.createBond()
                    bondRequested = true
                    logger.i("SppClient", "connect createBond result = $result")
                } else {
                    logger.i("SppClient", "no bond no connect")
                    notifyFailure(2011, "no bond, connect cancel")
                }
            }
        }
    }

    abstract fun connectDevice(remoteBleDevice: BluetoothDevice)

    @Synchronized
    fun disconnect() {
        // Unlike the error paths, this posts the state task without checking connected. The ACL
        // receiver is registered only in init, so after this call the instance no longer sees ACL
        // events, even if connect() is called again.
        close()
        this.handler.post(NotifyStateTask(this))
        try {
            BluetoothUtils.getContext().unregisterReceiver(aclReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        unregisterBondStateReceiver()
    }

    fun notifyFailure(code: Int, message: String) {
        // Posted rather than called, so failures raised on the executor or in receivers reach
        // callbacks on the main looper.
        this.handler.post(ResponseTask(this, code, message))
    }

    fun notifyConnectSuccess() {
        logger.i("SppClient", "notifyConnectSuccess: $connectCallback")
        this.handler.post(SppConnectedTask(this, 1))
    }

    fun dispatchData(data: ByteArray) {
        // While versionPending is set, every chunk goes to the version parser and cancels the five
        // second timeout, so the timeout stops at the first received data, not at a parsed
        // version.
        if (versionPending) {
            versionReader.packetSender.parseLoop(data)
            versionReader.timeoutHandler.removeMessages(100)
        } else {
            // Without a listener the data is dropped and only logged.
            val listener = dataListener
            listener?.onDataReceive(data)
                ?: logger.e("SppClient", "error data , version are not confirm")
        }
    }

    private fun performSend(data: ByteArray, forwarder: PacketForwarder?) {
        // The stream is opened once from the RfcommSppClient socket and reused until close()
        // clears it; with no socket, the forwarder's owner gets -1 and nothing is sent.
        if (this.outputStream == null) {
            try {
                if ((this as RfcommSppClient).socket != null) {
                    val socket = (this as RfcommSppClient).socket!!
                    this.outputStream = DataOutputStream(socket.outputStream)
                } else {
                    throw IllegalStateException("Socket == null")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (forwarder != null) {
                    if (e is IOException) {
                        e.message
                        (forwarder.owner as ChannelCallback?)?.onResult(-1)
                    } else if (e is IllegalStateException) {
                        (forwarder.owner as ChannelCallback?)?.onResult(-1)
                    }
                }
                logger.i("SppClient", "performSend() createDataOutputStreamIfNeed false")
                return
            }

        }
        try {
            logger.d("SppClient", "socket performSend before")
            this.outputStream!!.write(data)
            this.outputStream!!.flush()
            logger.d("SppClient", "socket performSend: after")
            // The forwarder's owner, when it is a ChannelCallback, gets 0 once the bytes are
            // written and flushed, and -1 when writing throws.
            if (forwarder != null) {
                (forwarder.owner as ChannelCallback?)?.onResult(0)
            }
        } catch (error: Throwable) {
            logger.e("SppClient", "performSend error ", error)
            if (forwarder != null) {
                error.message
                (forwarder.owner as ChannelCallback?)?.onResult(-1)
            }
        }
    }

    /**
     * Registered from init for the life of the client; it acts only on events for this client's
     * address.
     */
    inner class AclStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            val bleDevice = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
            if (bleDevice != null && bleDevice.address == address) {
                when (action) {
                    "android.bluetooth.device.action.ACL_CONNECTED" -> {
                        logger.i("SppClient", "spp connect = ${bleDevice.address}")
                        // An ACL link marks the client as connected even when no socket is open;
                        // connect() still reconnects unless readStatus is also true.
                        connected = true
                    }
                    "android.bluetooth.device.action.ACL_DISCONNECTED" -> {
                        logger.i("SppClient", "spp disconnect = ${bleDevice.address}")
                        // close() clears connected, so the state task is posted unless connected
                        // has become true again in the meantime.
                        close()
                        if (!synchronized(this@SppClient) { connected }) {
                            this@SppClient.handler.post(NotifyStateTask(this@SppClient))
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun hasConnectPermission(): Boolean {
            // Below Android 12 no runtime permission guards Bluetooth connections, so this returns
            // true there.
            return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(BluetoothUtils.appContext, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Called from several paths that may run when the receiver was never registered or was already
     * removed; the resulting exception is logged and ignored.
     */
    fun unregisterBondStateReceiver() {
        logger.i("SppClient", "unregisterBondStateReceiver() called")
        try {
            BluetoothUtils.appContext.unregisterReceiver(bondStateReceiver)
        } catch (e: Exception) {
            logger.i("SppClient", "unregisterBondStateReceiver() ${e.message}")
        }
    }
}
