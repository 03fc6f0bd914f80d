/*
 * Ties version reading together: a handler on SppLooperHolder's looper whose callback parses
 * packets, an SppWorker built on that handler, and a main-looper timeout handler. Any message that
 * reaches timeoutHandler closes the client and reports failure 2017.
 */
package spp

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.xiaomi.wearable.core.logger

class VersionReader(
    val client: SppConnection,
    val versionCallback: VersionCallback,
) {
    val handler: Handler
    val timeoutHandler: Handler
    val packetSender: SppWorker

    init {
        timeoutHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val callback: VersionCallback = versionCallback
                logger.i("SppClient", "onVersionTimeout() called")
                val ble: SppClient = callback as SppClient
                ble.close()
                ble.notifyFailure(2017, "readVersion timeout")
            }
        }
        handler = Handler(SppLooperHolder.getLooper(), VersionReaderCallback(this))
        packetSender = SppWorker(handler)
    }

    /**
     * Has no members; the reader's code casts it back to SppClient.
     */
    interface VersionCallback
}
