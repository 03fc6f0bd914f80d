/*
 * Turns a version packet into the client's version fields and posts connection success.
 */
package spp

import android.os.Handler
import android.os.Message
import com.xiaomi.wearable.core.logger

class VersionReaderCallback(val reader: VersionReader) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        val versionReader = reader
        if (msg.what == 1) {
            val packet = msg.obj as SppPacket
            // The channel type is mapped to a code, and only channel type 0, which maps to 106, is
            // acted on here.
            val sppPacket = when (packet.header.channelType) {
                0 -> 106
                1, 2 -> 101
                3 -> 102
                4 -> 103
                5 -> 104
                6, 7 -> 105
                10 -> 107
                11 -> 113
                else -> -100
            }
            val payload: ByteArray? = packet.payload
            logger.d("SppVersionReader", "onReceivePacket() called with: sppPacket = $sppPacket")
            if (sppPacket == 106 && payload != null) {
                val callback: VersionReader.VersionCallback = versionReader.versionCallback
                // first three payload bytes are packed big-endian into the version code
                var versionCode = 0
                // Bytes are signed, so a byte 0x80 adds -128 shl 16. Payload 1, 2, 3 gives
                // 0x010203 = 66051, and a single byte 5 gives 5 shl 16 = 327680.
                for (index in 0 until if (payload.size < 3) payload.size else 3) {
                    versionCode += payload[index].toInt() shl when (index) {
                        0 -> 16
                        1 -> 8
                        else -> 0
                    }
                }
                var versionText: String? = ""
                // Every payload byte, not just the first three, is written as a signed decimal and
                // joined with dots, so 1, 2, 3, 4 gives 1.2.3.4.
                for (index in payload.indices) {
                    versionText = "$versionText${payload[index]}"
                    if (index != payload.size - 1) {
                        versionText = versionText + "."
                    }
                }
                logger.i("SppVersionReader", versionText!!)
                val ble: SppClient = callback as SppClient
                // Clearing versionPending first sends later data to dataListener; success is then
                // posted for the connect callback.
                ble.versionPending = false
                ble.version = versionCode
                ble.versionName = versionText
                ble.notifyConnectSuccess()
            }
        }
        // Every message is reported as handled, including ones with other what values, which are
        // ignored.
        return true
    }

}
