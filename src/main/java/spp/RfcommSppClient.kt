/*
 * Opens an RFCOMM socket to a bonded device, can first ask a bound bluetooth system service to
 * create a bond, and then runs the whole connection on one executor thread. After connect()
 * returns, that thread posts a version request through the client's VersionReader and arms a five
 * second timeout. It then stays in a blocking read loop that hands each received chunk to
 * dispatchData. The socket field is shared with closeSocket() and performSend(), so close() from
 * another thread ends both a blocking connect and the read loop. Failures are posted through
 * notifyFailure or NotifyStateTask to the main-looper handler.
 */
package spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import bluetooth.BluetoothUtils
import bluetooth.NearbyServiceConnector
import com.xiaomi.wearable.core.client.DispatchRunnable
import com.xiaomi.wearable.core.logger
import java.io.DataInputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * secure only adds the bonding request through the bound service before connecting; the socket is
 * created by the same createRfcommSocketToServiceRecord call either way.
 */
class RfcommSppClient(address: String, val secure: Boolean) : SppClient(address) {

    /**
     * Volatile because the executor thread writes it while callers of close() and write() read it
     * from other threads.
     */
    @Volatile
    var socket: BluetoothSocket? = null

    override fun connectDevice(remoteBleDevice: BluetoothDevice) {
        val socket: BluetoothSocket
        // On Android 12 and later BLUETOOTH_CONNECT is needed for socket calls; without it the
        // failure is posted and no executor work starts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && !hasConnectPermission()) {
            notifyFailure(2013, "no permission")
            return
        }
        // Creating the socket does not connect it; the blocking connect runs later on the executor
        // thread, so the caller's thread is not held.
        socket = try {
            remoteBleDevice.createRfcommSocketToServiceRecord(SPP_UUID)
        } catch (e: IOException) {
            e.printStackTrace()
            notifyFailure(2019, "socket init failed:${e.message}")
            return
        }

        // Every step below, including the read loop, occupies one executor thread until the
        // connection ends.
        PacketConstants.executor.execute {
            if (secure) {
                val deviceAddress = remoteBleDevice.address
                // The service is bound only when no binder is cached yet, then the thread waits up
                // to one second on bindLatch; if nearbyService is still null after that, the apply
                // block is skipped and the socket connect goes ahead without it.
                if (NearbyServiceConnector.nearbyService == null) {
                    logger.i("NearbyService", "bindServiceSync() called")
                    val intent = Intent()
                    intent.setAction("miui.bluetooth.mible.MiuiNearbyApiService")
                    intent.setPackage("com.xiaomi.bluetooth")
                    if (BluetoothUtils.getContext().bindService(intent, NearbyServiceConnector.serviceConnection, Context.BIND_AUTO_CREATE)) {
                        val latch = CountDownLatch(1)
                        NearbyServiceConnector.bindLatch = latch
                        latch.await(1L, TimeUnit.SECONDS)
                    }
                }
                NearbyServiceConnector.nearbyService?.apply {
                    logger.i("NearbyService", "createBondWithoutDialog() called")
                    // A failing remote call, for example on a dead binder, is only logged; the
                    // socket connect still runs.
                    try {
                        createBondWithoutDialog(deviceAddress)
                    } catch (e: Exception) {
                        logger.i("NearbyService", "createBondWithoutDialog() dead object")
                    }
                }
            }
            // Message 100119 is queued eight seconds ahead and removed as soon as connect()
            // returns, whether it succeeded or failed, so it is handled only when connect() blocks
            // longer than that.
            val message = this.handler.obtainMessage(100119)
            this.handler.sendMessageDelayed(message, 8000L)
            logger.i("SystemClient", "start socket connect, socket = $socket")
            // Stored before connect() so that close() on another thread can close this socket,
            // which makes the blocking connect() throw.
            this.socket = socket
            // Both branches connect the same way and differ only in log text; 1000 marks success
            // and -1 failure.
            val result = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    socket.connect()
                    1000
                } catch (e: Throwable) {
                    logger.e("SystemClient", "socket connect failure, >= u message = ${e.message}")
                    -1
                }
            } else {
                try {
                    socket.connect()
                    1000
                } catch (e: Throwable) {
                    logger.e("SystemClient", "socket connect failure, < u message = ${e.message}")
                    -1
                }
            }
            this.handler.removeMessages(100119)
            if (result == 1000) {
                this.connected = true
                logger.i("SppClient", "socket connect success")
                // Inside apply, this is the VersionReader, so handler and timeoutHandler in this
                // block are the reader's, not the client's.
                this.versionReader.apply {
                    logger.i("SppVersionReader", "start readVersion")
                    // The counter goes up on every request and restarts at 1 once getAndIncrement
                    // returns more than 255. The id sent is the value after incrementing: 10
                    // becomes 11, and 11 is used. The hex round trip leaves the number unchanged,
                    // and toByte keeps its low 8 bits.
                    val sequence = PacketConstants.sequence
                    if (sequence.getAndIncrement() > 255) {
                        sequence.set(1)
                    }
                    val sequenceNumber = Integer.parseInt(Integer.toHexString(sequence.get()), 16).toByte()
                    val sppHeader = SppPacket.SppHeader().apply {
                        this.channelType = 0
                        this.needResponseFlag = 1
                        this.flag = 1
                    }

                    val sppPacket = SppPacket().apply {
                        this.header = sppHeader
                        this.payload = null
                        this.opCode = 0
                        this.opCodeSn = sequenceNumber
                        this.dataType = 0
                    }

                    // The request runs on the reader's looper. The timeout below closes the client
                    // with failure 2017 unless dispatchData removes message 100 first, which it
                    // does on the first chunk read while versionPending is true.
                    this.handler.post(
                        DispatchRunnable(
                            this,
                            sppPacket,
                            1
                        )
                    )
                    this.timeoutHandler.sendMessageDelayed(
                        this.timeoutHandler.obtainMessage(100),
                        5000L
                    )
                }
                // Set before the read loop starts, so all data until the version is parsed goes to
                // the version parser and not to dataListener.
                this.versionPending = true
                try {
                    val currentSocket = this.socket
                    this.inputStream = DataInputStream(currentSocket?.inputStream)
                    this.readStatus = true
                    logger.d("SppClient", "start socket loop read,thread:${Thread.currentThread().name}")
                    // close() clears readStatus, but a read already blocked in readByte ends only
                    // through the exception raised when the stream or socket is closed, and the
                    // catch below handles that.
                    while (this.readStatus) {
                        // readByte blocks until one byte arrives, and available() then adds
                        // whatever is already buffered. A chunk is therefore whatever has arrived
                        // at that moment and need not be one packet: one byte plus 9 buffered
                        // gives a 10-byte chunk.
                        val firstByte = this.inputStream!!.readByte()
                        logger.d("SppClient", "loop read firstByte:${firstByte.toInt()}")
                        val length = this.inputStream!!.available()
                        logger.d("SppClient", "loop read length:${length}")
                        val buffer = ByteArray(length + 1)
                        buffer[0] = firstByte
                        if (length > 0) {
                            this.inputStream!!.read(buffer, 1, length)
                        }
                        this.dispatchData(buffer)
                    }
                } catch (error: Throwable) {
                    logger.e("SppClient", "socket loop read error:${error.message}")
                    this.close()
                    // close() clears connected, so the state task is posted unless something, such
                    // as the ACL receiver, has set connected back to true in between.
                    if (!synchronized(this) { this.connected }) {
                        this.handler.post(NotifyStateTask(this))
                    }
                    error.printStackTrace()
                }
            } else {
                // The socket is closed and dropped before the failure is posted, so the next
                // connect starts with a new socket.
                this.close()
                this.notifyFailure(2012, "socket connect error = $result")
            }
        }
    }

    /**
     * Closing the socket also ends a blocking connect() or read on the executor thread with an
     * exception; the field is cleared so performSend() cannot reuse it.
     */
    override fun closeSocket() {
        if (socket != null) {
            val currentSocket = socket
            val stateSocket = socket
            val state = stateSocket?.isConnected
            logger.i("SystemClient", "close() called socket = $currentSocket, state = $state")
            val closingSocket = socket
            closingSocket?.close()
            socket = null
        }
    }
}
