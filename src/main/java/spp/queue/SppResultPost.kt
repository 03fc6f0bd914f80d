/*
 * Hands a send result code to its callback on the posting looper.
 */
package spp.queue

internal class SppResultPost(
        private val callback: SendCallback,
        private val resultCode: Int
): Runnable {
    override fun run() {
        callback.onCallback(0, resultCode, "")
    }
}
