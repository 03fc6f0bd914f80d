/*
 * Runs a two-step app–device authentication over apiCall, and each reply is ignored once cancelled
 * is set. sendAppVerify sends a fresh 16-byte app random. The device answers with its own random
 * and a signature, from which both sides' session keys and IVs are derived into this object's
 * fields. sendAppVerify checks the device signature, signs with the app key, encrypts a record
 * describing the phone and passes both to sendAppConfirm. sendAppConfirm reads those same fields
 * to install the keys on the EncryptedWearApiCall once the device confirms. Every outcome, success
 * included, is reported through resultCallback.onError with a code.
 */
package com.xiaomi.wearable.wear.api

import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import bluetooth.BluetoothUtils
import codec.HexUtil
import com.google.protobuf.nano.MessageNano
import com.xiaomi.wearable.core.ICallback
import com.xiaomi.wearable.core.WearApiResult
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.core.trackConnectTime
import app.crypto.CcmCipher
import crypto.HmacSha256
import app.proto.BytesPayload
import app.proto.ChunkPair
import app.proto.ConfigMessage
import app.proto.Envelope
import app.proto.MessageWrapper
import app.proto.Record
import app.proto.StatusMessage
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.ShortBufferException
import javax.crypto.spec.SecretKeySpec

abstract class WearAuthV2(
    address: String, payload: ByteArray?, @JvmField val appId: String?, @JvmField val extraInfo: String?,
    createBond: Boolean, apiCall: EncryptedWearApiCall<*>, source: Int
) : WearAuthBase(address, payload!!, createBond, apiCall, source, appId) {

    /**
     * Set by sendAppVerify from derived bytes 0–15. sendAppConfirm installs it as the decrypt key.
     */
    @JvmField
    var deviceKey: ByteArray? = null

    /**
     * Derived bytes 16–31. It keys the app signature and the record encryption, and becomes the
     * encrypt key.
     */
    @JvmField
    var appKey: ByteArray? = null

    /**
     * Derived bytes 32–35. It is installed as the decrypt nonce.
     */
    @JvmField
    var deviceIV: ByteArray? = null

    /**
     * Derived bytes 36–39. It starts the 12-byte CCM nonce and becomes the encrypt nonce.
     */
    @JvmField
    var appIV: ByteArray? = null

    /**
     * data carries the app signature and body the CCM-encrypted record, both built by
     * sendAppVerify.
     */
    fun sendAppConfirm(data: ByteArray?, body: ByteArray?) {
        val start = System.currentTimeMillis()
        logger.i("WearAuth", "start sendAppConfirm")
        val requestEnvelope = Envelope()
        requestEnvelope.version = 1
        requestEnvelope.flags = 0x1b
        val messageWrapper = MessageWrapper()
        val nestedMessage = BytesPayload()
        nestedMessage.headerBytes = data
        nestedMessage.bodyBytes = body
        logger.d("WearAuth", "_encryptCompanionDevice:" + HexUtil.toHex(body))
        messageWrapper.payloadCase = 0x20
        messageWrapper.payload = nestedMessage
        requestEnvelope.caseTag = 3
        requestEnvelope.payload = messageWrapper
        val bytes = MessageNano.toByteArray(requestEnvelope)

        // Runs after apiCall.call completes. A reply arriving after cancellation is dropped before
        // any timing or state change.
        val cb = object : ICallback.Stub() {
            override fun onCallback(r: WearApiResult) {
                if (cancelled) {
                    return
                }
                trackConnectTime("sendAppConfirm", System.currentTimeMillis() - start)
                logger.i("WearAuth", "sendAppConfirm result = " + r.isSuccess + ", cost = " + (System.currentTimeMillis() - start) / 1000f)
                if (r.isSuccess) {
                    val envelope = DataParser.parseDataPacket(r.data)
                    // An unparseable reply is reported as a failure.
                    if (envelope == null) {
                        resultCallback.onError(2006, "unparseable response for sendAppConfirm")
                        return
                    }
                    // Payload case 33 carries the device's StatusMessage. Its flag decides whether
                    // authentication succeeded.
                    if (envelope.nestedMessage.payloadCase == 33) {
                        val confirm = envelope.nestedMessage.payload as StatusMessage
                        logger.i("WearAuth", "WearAuth deviceConfirm.deviceCapability = " + confirm.count + ", deviceCapabilityV2 = " + confirm.mode)
                        if (!confirm.flag) {
                            resultCallback.onError(2006, "device confirm failed")
                        } else {
                            // Capabilities are stored before the keys so the call reflects the
                            // confirmed device.
                            apiCall.setDeviceCapability(confirm.count)
                            apiCall.setDeviceCapabilityV2(confirm.mode)
                            apiCall.setDeviceCapabilityV3(confirm.timestamp)
                            val encryptedCall = apiCall as EncryptedWearApiCall<*>
                            // Device-derived values decrypt incoming data and app-derived values
                            // encrypt outgoing data.
                            encryptedCall.decryptKey = deviceKey
                            encryptedCall.encryptKey = appKey
                            encryptedCall.decryptNonce = deviceIV
                            encryptedCall.encryptNonce = appIV
                            logger.d(
                                "WearApiCall",
                                "updateNativeAuthKey: " + encryptedCall.getCounterBase() + ", authtime = "
                                        + PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
                                    .getLong("last_connect_time", 0L)
                            )
                            val counterBase = encryptedCall.getCounterBase()
                            // Persist the session keys only once per new connection time
                            if (counterBase != 0L && counterBase != PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
                                    .getLong("last_connect_time", 0L)
                            ) {
                                // Saved as four hex strings joined by underscores, in the order
                                // device key, app key, device IV, app IV.
                                // BleWearApiCall.onDisconnected resets this entry.
                                val deviceKeyHex = HexUtil.toHex(encryptedCall.decryptKey)
                                val appKeyHex = HexUtil.toHex(encryptedCall.encryptKey)
                                val deviceIvHex = HexUtil.toHex(encryptedCall.decryptNonce)
                                val appIvHex = HexUtil.toHex(encryptedCall.encryptNonce)
                                PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit()
                                    .putLong("last_connect_time", counterBase).apply()
                                val value = deviceKeyHex + "_" + appKeyHex + "_" + deviceIvHex + "_" + appIvHex
                                PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit()
                                    .putString("auth_key", value).apply()
                            }
                            // A confirmed device is reported through onError with code 2004 and
                            // the message "device ready".
                            resultCallback.onError(2004, "device ready")
                        }
                    } else {
                        var code = 0
                        // For case tag 100 the envelope payload is read as an Int and included in
                        // the error text.
                        if (envelope.caseTag == 100) {
                            code = envelope.payload as Int
                        }
                        resultCallback.onError(2006, "not expected response for sendAppConfirm code = $code")
                    }
                } else {
                    resultCallback.onError(2006, "sendAppConfirm apiCode: " + r.code)
                }
            }
        }
        apiCall.call(100, bytes, true, cb, 15000)
    }

    /**
     * Starts the handshake. The app random created here is captured by the callback and used again
     * for key derivation and both signatures.
     */
    fun sendAppVerify() {
        val start = System.currentTimeMillis()
        logger.i("WearAuth", "start sendAppVerify")
        val requestEnvelope = Envelope()
        requestEnvelope.version = 1
        requestEnvelope.flags = 26
        val messageWrapper = MessageWrapper()
        val nestedMessage = ConfigMessage()
        val random = SecureRandom()
        val byteRand = ByteArray(16)
        random.nextBytes(byteRand)
        nestedMessage.payloadBytes = byteRand
        // With an appId, enabled tells the device whether extraInfo is non-empty. That matches
        // whether the extra bytes are appended to the signed message below.
        if (appId != null) {
            nestedMessage.name = appId
            nestedMessage.enabled = !TextUtils.isEmpty(extraInfo)
        }
        messageWrapper.payloadCase = (0x1e)
        messageWrapper.payload = nestedMessage
        requestEnvelope.caseTag = 3
        requestEnvelope.payload = messageWrapper
        val bytes = MessageNano.toByteArray(requestEnvelope)

        val cb = object : ICallback.Stub() {
            override fun onCallback(r: WearApiResult) {
                if (cancelled) {
                    return
                }
                trackConnectTime("sendAppVerify", System.currentTimeMillis() - start)
                logger.i("WearAuth", "sendAppVerify result = " + r.isSuccess + " cost = " + (System.currentTimeMillis() - start) / 1000f)
                if (r.isSuccess) {
                    val envelope = DataParser.parseDataPacket(r.data)
                    if (envelope == null) {
                        resultCallback.onError(2006, "unparseable response for sendAppVerify")
                        return
                    }
                    // Payload case 3 is an error code from the device. Code 4 maps to 2005 "device
                    // not bound", and any other code maps to 2006.
                    if (envelope.nestedMessage.payloadCase == 3) {
                        val errorCode = if (envelope.nestedMessage.payloadCase == 3) envelope.nestedMessage.payload as Int else 0
                        if (errorCode == 4) {
                            resultCallback.onError(2005, "device not bound")
                        } else {
                            resultCallback.onError(2006, "sendAppVerify errorCode: $errorCode")
                        }
                    } else if (envelope.nestedMessage.payloadCase == 31) {
                        val chunkPair = envelope.nestedMessage.payload as ChunkPair
                        val deviceRandom = chunkPair.first
                        val deviceSign = chunkPair.second
                        val extra = extraInfo
                        val call = apiCall
                        val verifyStart = System.currentTimeMillis()
                        logger.i("WearAuth", "start verify")
                        // The salt is the app random followed by the device random. With two
                        // 16-byte randoms this gives 32 bytes.
                        val combinedRandom = ByteArray(byteRand.size + deviceRandom.size)
                        System.arraycopy(byteRand, 0, combinedRandom, 0, byteRand.size)
                        System.arraycopy(deviceRandom, 0, combinedRandom, byteRand.size, deviceRandom.size)
                        // Derive the session keys and IVs from the auth token and both randoms
                        var derived: ByteArray?
                        try {
                            // The result is discarded. The call throws NoSuchAlgorithmException
                            // when HmacSHA256 is not available.
                            Mac.getInstance("HmacSHA256")
                            val hkdf = HmacSha256()
                            // The base class's payload is the secret, and the combined randoms
                            // salt it. The "miwear-auth" label then fills a 64-byte output.
                            hkdf.init(payload, combinedRandom)
                            val info = "miwear-auth".toByteArray()
                            derived = ByteArray(64)
                            try {
                                hkdf.doFinal(info, derived)
                            } catch (e: ShortBufferException) {
                                throw RuntimeException(e)
                            }
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                            derived = null
                        }
                        // The 64 derived bytes split into a 16-byte device key, a 16-byte app key,
                        // a 4-byte device IV and a 4-byte app IV, in that order. Bytes 40–63 are
                        // not used.
                        deviceKey = ByteArray(16)
                        appKey = ByteArray(16)
                        deviceIV = ByteArray(4)
                        appIV = ByteArray(4)
                        System.arraycopy(derived, 0, deviceKey, 0, 16)
                        System.arraycopy(derived, 16, appKey, 0, 16)
                        System.arraycopy(derived, 32, deviceIV, 0, 4)
                        System.arraycopy(derived, 36, appIV, 0, 4)
                        try {
                            val message: ByteArray
                            // The device signs its random, then the app random, then the extraInfo
                            // bytes if there are any. For example, 16 + 16 + 2 bytes of extra
                            // gives a 34-byte message.
                            if (TextUtils.isEmpty(extra)) {
                                message = ByteArray(byteRand.size + deviceRandom.size)
                                System.arraycopy(deviceRandom, 0, message, 0, deviceRandom.size)
                                System.arraycopy(byteRand, 0, message, deviceRandom.size, byteRand.size)
                            } else {
                                val extraBytes = extra!!.toByteArray()
                                message = ByteArray(byteRand.size + deviceRandom.size + extraBytes.size)
                                System.arraycopy(deviceRandom, 0, message, 0, deviceRandom.size)
                                System.arraycopy(byteRand, 0, message, deviceRandom.size, byteRand.size)
                                System.arraycopy(extraBytes, 0, message, deviceRandom.size + byteRand.size, extraBytes.size)
                            }
                            logger.d("WearAuth", "_RandomApp:" + HexUtil.toHex(byteRand))
                            logger.d("WearAuth", "_RandomDevice:" + HexUtil.toHex(deviceRandom))
                            logger.d("WearAuth", "_message:" + HexUtil.toHex(message))
                            val deviceMac = Mac.getInstance("HmacSHA256")
                            deviceMac.init(SecretKeySpec(deviceKey, "HmacSHA256"))
                            val sign = deviceMac.doFinal(message)
                            logger.d("WearAuth", "_sign:" + HexUtil.toHex(sign))
                            logger.d("WearAuth", "_deviceSign:" + HexUtil.toHex(deviceSign))
                            // Both signatures are compared in full, in constant time
                            if (deviceSign == null || !MessageDigest.isEqual(sign, deviceSign)) {
                                logger.d("WearAuth", "verify device confirm failed")
                                resultCallback.onError(2007, "verify device confirm failed")
                                return
                            }
                            logger.i("WearAuth", "verify sign success cost = " + (System.currentTimeMillis() - verifyStart) / 1000f)
                            // The same buffer is reused with the two randoms swapped to app-first.
                            // Any extraInfo bytes stay at the end, so the app signature covers the
                            // same length as the device's.
                            System.arraycopy(byteRand, 0, message, 0, byteRand.size)
                            System.arraycopy(deviceRandom, 0, message, byteRand.size, deviceRandom.size)
                            val appMac = Mac.getInstance("HmacSHA256")
                            appMac.init(SecretKeySpec(appKey, "HmacSHA256"))
                            val signApp = appMac.doFinal(message)
                            logger.d("WearAuth", "_SignApp" + HexUtil.toHex(signApp))
                            // The record describes the phone: SDK level as a float, model name,
                            // the device's region and the app capability.
                            val record = Record()
                            record.kind = 0
                            record.weight = Build.VERSION.SDK_INT.toFloat()
                            record.title = Build.MODEL
                            record.summary = call.getDeviceInfo().region
                            record.index = call.getAppCapability()
                            logger.i("WearAuth", "capability:" + call.getAppCapability() + " region " + record.summary)
                            // The 12-byte little-endian nonce is the 4-byte app IV followed by two
                            // zero ints, which is eight zero bytes.
                            val buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                            buffer.put(appIV)
                            buffer.putInt(0)
                            buffer.putInt(0)
                            sendAppConfirm(signApp, CcmCipher.encrypt(appKey, buffer.array(), MessageNano.toByteArray(record)))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any failure while signing or encrypting ends the handshake with code
                            // 2006 and the exception message.
                            resultCallback.onError(2006, e.message)
                        }
                    } else {
                        resultCallback.onError(2006, "not expected response for sendAppVerify")
                    }
                } else {
                    resultCallback.onError(2006, "sendAppVerify apiCode: " + r.code)
                }
            }
        }
        // Sends the same request kind as sendAppConfirm, with the same final argument of 15000.
        apiCall.call(100, bytes, true, cb, 15000)
    }
}
