/*
 * Runs one of two deferred tasks picked by kind: kind 0 finishes a GATT cache refresh, and any
 * other kind appends received bytes to a chunk queue and parses every complete frame it holds.
 * Each frame is an 8-byte little-endian header followed by the payload. The header holds a magic
 * value, a flags byte that packs a 4-bit type and a 1-bit frx, a seq, a 16-bit payload length and
 * a CRC. Parsed frames go to the queue's layerL1 object: ACK and NAK frames update its send side,
 * CMD frames drive the start handshake, and DATA frames are sequence-checked, acked and handed to
 * its data receiver.
 */
package com.xiaomi.android.ble

import android.bluetooth.BluetoothDevice
import android.os.RemoteException
import uwb2.Crc16
import codec.HexUtils
import com.xiaomi.continuity.miwear.core.MiWearCoreRunnable
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.transport.layerl1.L1HeaderPacket
import com.xiaomi.wearable.transport.layerl1.CMDPacket
import com.xiaomi.wearable.transport.layerl1.L1Packet
import format.ByteFormat
import gattstate.DeviceGattCallback
import message.DataMessage
import taskqueue.Cancellable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Runs one of several small tasks on [target] with [payload], picked by [kind]. */
class BleTransportRunnable(
    @JvmField val target: Any,
    @JvmField val payload: Any,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val callback = target as MIUIBleManager.GattCallback
                val outer = callback.outer
                outer.log(4, "Cache refreshed")
                val request = outer.pendingRequest
                val device = payload as BluetoothDevice
                // The pending request completes with the device before it is cleared; a result
                // callback, if set, gets the device with -3 once and is then dropped.
                request.complete(device)
                outer.pendingRequest = null
                val callbacks = outer.resultCallback
                if (callbacks != null) {
                    callbacks.onResult(device, -3)
                    outer.resultCallback = null
                }
                // Queued and initial requests are cleared, so the callback holds no earlier GATT
                // work.
                callback.requests.clear()
                callback.initRequests = null

                // The connection state's mtu, ready flag and counter are reset, and discovery
                // restarts, only while still connected; a RemoteException from discovery is
                // printed and swallowed.
                if (outer.connected) {
                    val state = (callback as DeviceGattCallback).connectionState
                    state.mtu = 23
                    state.ready = false
                    state.counter = 0

                    outer.log(2, "Discovering Services...")
                    outer.log(3, "gatt.discoverServices()")
                    try {
                        outer.gatt.discoverServices()
                    } catch (e1: RemoteException) {
                        e1.printStackTrace()
                    }
                }
            }
            else -> {
                val queue = target as Cancellable
                queue.chunks.addLast(payload as ByteArray)
                // Loops while a full header is buffered; each pass consumes a frame, drops bytes
                // to resync, or breaks to wait for more data.
                while (queue.available() >= 8) {
                    val headerByte = queue.peek(8, 0)
                    if (headerByte == null) {
                        logger.i("TaskQueueV2", "onDataReceive: headerByte = null")
                        break
                    }
                    // Type is the low four bits of the flags byte and frx is bit 4; for example
                    // flags 0x13 gives type 3 (DATA) and frx 1. The length is masked with 0xFFFF
                    // so values above 32767 stay positive.
                    val buffer = ByteBuffer.wrap(headerByte).order(ByteOrder.LITTLE_ENDIAN)
                    val magic = buffer.short
                    val flags = buffer.get()
                    val type = (flags.toInt() and 0xF).toByte()
                    val frx = (flags.toInt() shr 4 and 0x1).toByte()
                    val seq = buffer.get()
                    val length = buffer.short.toInt() and 0xFFFF
                    val crc = buffer.short
                    val hdr = L1Packet.Header(magic, type, frx, seq, length, crc)
                    // The magic check runs after the header object is built; on a mismatch resync
                    // is called and the loop scans again.
                    if (magic != (-23131).toShort()) { queue.resync(); continue }
                    // A frame whose payload is not fully buffered stops parsing, and its bytes
                    // stay queued for the next call.
                    if (queue.available() < length + 8) {
                        logger.i("TaskQueueV2", "onDataReceive: received size < packet size")
                        break
                    }
                    logger.i("TaskQueueV2", "onDataReceive: header: ${HexUtils.encode(headerByte)}")
                    // A zero length gives a null payload and skips the CRC check.
                    val payload2 = if (length > 0) {
                        val p = queue.peek(length, 8)
                        if (p == null) {
                            logger.i("TaskQueueV2", "onDataReceive: payload is null")
                            break
                        }
                        if (p.size != length) {
                            logger.i("TaskQueueV2", "onDataReceive: receive data error: payload.size != header.length"); break
                        }
                        // The CRC covers only the payload and is compared as a 16-bit value; on a
                        // mismatch one byte is consumed before resync, so the scan moves past this
                        // header.
                        val check = Crc16.compute(p.size, p)
                        if (crc != check.toShort()) {
                            logger.i("TaskQueueV2", "onDataReceive: receive data error: crc error, header $crc, payload $check")
                            queue.consume(1); queue.resync(); continue
                        }
                        p
                    } else null
                    // Header and payload are consumed together, and only after every check has
                    // passed.
                    queue.consume(8 + length)
                    val l1 = queue.layerL1
                    val packet = L1Packet(hdr, payload2)
                    logger.i("TaskQueueV2", "-------------> RECEIVE: ${when (type.toInt()) {
                        0 -> "NAK"; 1 -> "ACK"; 2 -> "CMD"; 3 -> "DATA"; else -> "error type $type"
                    }}: seq-> ${ByteFormat.hex(hdr.seq)}, size:${payload2?.size ?: 0}, frx:$frx")
                    when (type.toInt()) {
                        1 -> l1.onAck(packet, true)
                        // A NAK is first handled as an ack for the seq before it; for example NAK
                        // seq 0x05 builds a control packet for 0x04, and seq 0x00 wraps to 0xFF.
                        0 -> {
                            val ctrl = L1HeaderPacket(true, ((hdr.seq.toInt() and 0xFF) - 1).toByte(), false)
                            val next = l1.onAck(ctrl, false)
                            // When the NAK names the current send seq, or onAck returned true,
                            // every packet still awaiting an ack is marked resend and sent again,
                            // then trySend pushes further queued work.
                            if (hdr.seq == l1.state.sendSeq || next) {
                                l1.sendQueue.forEach { if (it.awaitingAck) { it.resend = true; l1.send(it) } }
                                l1.trySend()
                            }
                        }
                        2 -> {
                            // A CMD frame with no payload is skipped after it has been consumed. A
                            // start request is acked and answered with a start response, and a
                            // start response is acked, marks L1 as started, tells the receiver and
                            // resumes sending. Stop requests and stop responses get no action.
                            val cmdPayload = payload2 ?: continue
                            val cmd = cmdPayload[0].toInt()
                            when (cmd) {
                                CMDPacket.CMD.CMD_L1START_REQ.value.toInt() -> {
                                    l1.ackPacket(packet)
                                    l1.sendCmd(CMDPacket.CMD.CMD_L1START_RSP, CMDPacket.Payloads.startResponse(), null)
                                }
                                CMDPacket.CMD.CMD_L1STOP_REQ.value.toInt() -> {}
                                CMDPacket.CMD.CMD_L1START_RSP.value.toInt() -> {
                                    l1.ackPacket(packet)
                                    l1.state.started = true
                                    l1.cmdDataReceiver.onStarted()
                                    l1.trySend()
                                }
                                CMDPacket.CMD.CMD_L1STOP_RSP.value.toInt() -> {}
                            }
                        }
                        3 -> {
                            if (payload2 == null) { logger.i("TaskQueueV2", "onDataReceive: Data packet ignored: payload is null"); continue }
                            // With frx set, the expected seq becomes one past this frame's seq and
                            // the sequence check is skipped; the prefix increment also changes
                            // hdr.seq.
                            if (frx.toInt() == 1) {
                                l1.state.expectedSeq = ++hdr.seq
                            } else if (l1.state.started) {
                                val first = payload2[0]
                                if (first.toInt() != 7) {
                                    val state = l1.state
                                    // An out-of-order frame is already consumed and never
                                    // delivered; after the NAK decision the loop moves on.
                                    if (hdr.seq != state.expectedSeq) {
                                        logger.i("TaskQueueV2", "onDataReceive: Data package seqnum error: got: ${ByteFormat.hex(hdr.seq)}, expected: ${ByteFormat.hex(l1.state.expectedSeq)}, frx: $frx")
                                        // Only a seq above the expected one by less than 128 draws
                                        // a NAK. Example: expected 0x10, got 0x12 gives 2, so a
                                        // NAK is sent. Got 0x0E gives 254 once masked to a
                                        // byte, so it is ignored.
                                        if (Integer.compareUnsigned(((hdr.seq.toInt() and 0xFF) - (l1.state.expectedSeq.toInt() and 0xFF)) and 0xFF, 128) < 0) {
                                            logger.i("TaskQueueV2", "onDataReceive: send nak, seq:${ByteFormat.hex(hdr.seq)}, expect:${ByteFormat.hex(l1.state.expectedSeq)}")
                                            l1.sendAck(l1.state.expectedSeq, false)
                                        } else {
                                            logger.i("TaskQueueV2", "onDataReceive: ignored nak, seq:${ByteFormat.hex(hdr.seq)}, expect:${ByteFormat.hex(l1.state.expectedSeq)}")
                                        }
                                        continue
                                    }
                                    // The ack is deferred when the first byte is neither 1 nor 8
                                    // and fewer than two thirds of the window are pending; for
                                    // example window 12 allows deferral while pendingAckCount is
                                    // below 8. Otherwise any pending timer is stopped and this seq
                                    // is acked at once.
                                    if (first.toInt() != 1 && first.toInt() != 8 && state.pendingAckCount < state.windowSize * 2 / 3) {
                                        logger.i("TaskQueueV2", "onDataReceive: ack cum")
                                        val ackSeq = hdr.seq
                                        logger.d("TaskQueueV2", "startCumAckTimer() called with: seqNum = ${ByteFormat.hex(ackSeq)}")
                                        val timerState = l1.state
                                        timerState.pendingAckCount++
                                        timerState.lastAckSeq = ackSeq
                                        // Only one delayed runnable is posted at a time; later
                                        // frames in the window only raise the count and move
                                        // lastAckSeq.
                                        if (timerState.cumAckRunnable == null) {
                                            // Sends the cumulative ack after a short delay.
                                            val runnable = MiWearCoreRunnable(l1, 2)
                                            l1.senderHandler.postDelayed(runnable, 500L)
                                            timerState.cumAckRunnable = runnable
                                        }
                                    } else {
                                        logger.i("TaskQueueV2", "onDataReceive: ack immediately")
                                        l1.stopCumAckTimer()
                                        l1.sendAck(hdr.seq, true)
                                    }
                                    // expectedSeq advances only for an in-order frame; as a Byte
                                    // it wraps from 127 to -128, which matches the masked compare
                                    // above.
                                    l1.state.expectedSeq++
                                }
                            }
                            // Every DATA frame that gets past the checks above reaches this point,
                            // including frx frames, frames before start and frames whose first
                            // byte is 7. The first two bytes become the marker and opcode, and the
                            // rest is copied as data.
                            if (payload2.size < 2) { logger.i("TaskQueueV2", "onDataReceive: Data packet ignored: payload too short"); continue }
                            val bb = ByteBuffer.wrap(payload2).order(ByteOrder.LITTLE_ENDIAN)
                            val marker = bb.get(); val opcode = bb.get(); val data = payload2.copyOfRange(2, payload2.size)
                            l1.dataReceiver.receive(DataMessage(marker, opcode, 0, data))
                        }
                    }
                }
            }
        }
    }
}
