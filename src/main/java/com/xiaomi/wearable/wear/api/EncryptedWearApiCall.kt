/*
 * Encrypts and decrypts wear packets with CCM, using separate keys and nonces for each direction
 * that stay null until set; while they are null, both methods return null. encrypt pads the stored
 * nonce with zeros to 12 bytes, and for packet type 101 it also advances a 32-bit counter kept in
 * counter, saves it to the default preferences under "appCount", and puts its low 16 bits in front
 * of the ciphertext. decrypt builds its nonce the same way and treats the last four input bytes as
 * the authentication tag.
 */
package com.xiaomi.wearable.wear.api

import android.preference.PreferenceManager
import bluetooth.BluetoothUtils
import org.bouncycastle.crypto.InvalidCipherTextException
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.logger
import app.crypto.CcmCipher
import app.spp.BaseConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import javax.crypto.spec.SecretKeySpec

abstract class EncryptedWearApiCall<C : BaseConnection>(deviceInfo: DeviceInfo) :
    WearApiCall<C>(deviceInfo) {
    /**
     * Exposed as plain fields for Java callers; encrypt reads encryptKey and encryptNonce, and
     * decrypt reads decryptKey and decryptNonce.
     */
    @JvmField
    var decryptKey: ByteArray? = null
    @JvmField
    var encryptKey: ByteArray? = null
    @JvmField
    var decryptNonce: ByteArray? = null
    @JvmField
    var encryptNonce: ByteArray? = null
    /**
     * minorVersion holds the low 16 bits of the type-101 counter and majorVersion the higher bits;
     * in this class only encrypt changes it.
     */
    @JvmField
    val counter = ProtocolVersion()

    fun encrypt(require: Int, data: ByteArray?): ByteArray? {
        val key = encryptKey
        val nonce = encryptNonce
        if (key == null || nonce == null) return null
        // Packets of type 101 carry a running counter that is persisted and prefixed to the output
        val isApp = require == 101
        // The counter advances before encryption, so the first type-101 packet after a reset
        // carries 1.
        if (isApp) {
            val low = counter.minorVersion
            val next = (low + 1).toShort()
            counter.minorVersion = next
            // This is true only when minorVersion wraps from 0xFFFF to 0; for example major 2 with
            // minor 0xFFFF becomes major 3 with minor 0, and count is 3 shl 16 = 196608.
            if ((low.toInt() and 0xffff) > 32767 && (next.toInt() and 0xffff) < 32768) {
                counter.majorVersion++
            }
            val count = (counter.majorVersion.toInt() shl 16 or (next.toInt() and 0xffff)).toLong()
            PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
                .edit().putLong("appCount", count)
                .apply()
            logger.d(
                "CryptoCounter",
                "addAppCount: high = " + counter.majorVersion.toInt() + "" + counter.minorVersion.toInt() +
                    ", count = " + (0xffff and counter.minorVersion.toInt() or (counter.majorVersion.toInt() shl 16))
            )
        }
        // allocate zero-fills the buffer, so with a 4-byte nonce both branches yield nonce, then
        // 0, then 0; a nonce longer than the space left makes put throw BufferOverflowException.
        val order = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
        order.put(nonce)
        order.putInt(0)
        if (isApp) {
            order.put(byteArrayOf())
        } else {
            order.putInt(0)
        }
        var encrypt = CcmCipher.encrypt(key, order.array(), data)
        if (isApp) {
            // The two-byte little-endian prefix is minorVersion, so 0x0102 goes out as 02 01
            // before the ciphertext.
            encrypt = ByteBuffer.allocate(encrypt.size + 2).order(ByteOrder.LITTLE_ENDIAN).apply {
                putShort(counter.minorVersion)
                put(encrypt)
            }.array()
        }
        return encrypt
    }

    fun decrypt(require: Int, data: ByteArray?): ByteArray? {
        val key = decryptKey
        val nonce = decryptNonce
        // Any of the three being null gives null instead of an exception.
        if (data == null || key == null || nonce == null) return null
        val order = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
        order.put(nonce)
        order.putInt(0)
        order.putInt(0)
        val array = order.array()
        // Input shorter than four bytes makes copyOfRange throw IllegalArgumentException, which
        // the second catch block turns into null, as it does for a tag mismatch.
        return try {
            // The last four bytes of the input are the authentication tag
            CcmCipher.decrypt(
                SecretKeySpec(key, "AES"),
                array,
                Arrays.copyOfRange(data, 0, data.size - 4),
                Arrays.copyOfRange(
                    data,
                    data.size - 4,
                    data.size
                )
            )
        } catch (e: InvalidCipherTextException) {
            e.printStackTrace()
            null
        } catch (e2: Exception) {
            e2.printStackTrace()
            null
        }
    }

    /** The time the stored session keys belong to; 0 when none is known. */
    abstract fun getCounterBase(): Long
}
