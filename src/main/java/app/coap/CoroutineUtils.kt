/*
 * Turns a stack trace into a stable MD5 hex fingerprint, picks a communication port for an
 * EndPoint, and launches coroutines; the three functions share no state. digestStackTrace keeps at
 * most 20 lines, masks the parts that vary between runs, stops at the first '... more' line and
 * hashes the rest.
 */
package app.coap

import app.ble3.EndPointVersionUtils
import com.xiaomi.mi_connect_service.EndPoint
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineUtils {

    fun digestStackTrace(input: String): String {
        val digested = input.replace("\\t".toRegex(), "")
        // Trailing empty pieces are dropped, so empty input yields no lines and hashes an empty
        // buffer.
        val lines = digested.split("\\n".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        var keepUntil = minOf(lines.size, 20)
        var moreIndex = -1
        for (i in 0 until keepUntil) {
            // Mask volatile parts (line numbers, indices, hashes, sizes) so equal traces hash alike
            val current = lines[i]
            lines[i] = current.replace(
                "((java:)|(length=)|(index=)|(Index:)|(Size:))\\d+".toRegex(),
                "$1XX"
            )
            // Masks identities and hex literals: Foo$1a@7f3b becomes FooXX, and 0x1F becomes XX.
            lines[i] = lines[i].replace(
                "\\$[0-9a-fA-F]{1,10}@[0-9a-fA-F]{1,10}|@[0-9a-fA-F]{1,10}|0x[0-9a-fA-F]{1,10}".toRegex(),
                "XX"
            )
            // Removes any digit run still left, together with a following run of B, K, M or comma
            // characters.
            lines[i] = lines[i].replace(
                "\\d+[B,KB,MB]*".toRegex(),
                ""
            )
            // Only the first line holding both '...' and 'more' is recorded; the digits are
            // already gone, so '... 5 more' still matches.
            if (moreIndex == -1) {
                val hasDots = "\\.\\.\\.".toRegex().containsMatchIn(lines[i])
                val hasMore = "more".toRegex().containsMatchIn(lines[i])
                if (hasDots && hasMore) {
                    moreIndex = i
                }
            }
        }

        // Stop at the "... N more" line
        if (moreIndex != -1) {
            keepUntil = moreIndex
        }

        val builder = StringBuilder()
        for (i in 0 until keepUntil) {
            builder.append(lines[i]).append('\n')
        }

        val md5 = try {
            MessageDigest.getInstance("MD5")
                .digest(builder.toString().toByteArray(charset("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("NoSuchAlgorithmException", e)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("UnsupportedEncodingException", e)
        }

        val hex = StringBuilder(md5.size * 2)
        for (b in md5) {
            val value = b.toInt() and 0xFF
            // Pads each byte to two digits, so 5 gives 05 and -1 gives ff, and the result is 32
            // characters.
            if (value < 0x10) hex.append("0")
            hex.append(value.toString(16))
        }
        return hex.toString()
    }

    @JvmStatic
    fun resolvePort(point: EndPoint): Int {
        // A positive commPort wins; otherwise the fallback depends on
        // EndPointVersionUtils.isVersionAfter13.
        if (point.commPort > 0) {
            return point.commPort
        }
        return if (EndPointVersionUtils.isVersionAfter13(point)) {
            56666
        } else {
            57777
        }
    }

    /** Starts block in scope at once, as kotlinx's launch does with an empty context. */
    @JvmStatic
    fun launchCoroutine(
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = scope.launch(EmptyCoroutineContext, CoroutineStart.DEFAULT, block)
}
