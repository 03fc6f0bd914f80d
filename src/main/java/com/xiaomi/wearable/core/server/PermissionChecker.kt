/*
 * Decides whether another app may call this component, either by package name alone or by
 * comparing signing-certificate MD5 fingerprints against a per-package allowlist. checkCert looks
 * up the allowlist, loads the caller's and its own certificate histories through getSignature,
 * formats each certificate with getSignatureInfo and compares the resulting strings.
 * checkCallPermission only compares the calling package name. checkPermission asks whether this
 * app itself holds a permission.
 */
package com.xiaomi.wearable.core.server

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import androidx.annotation.RequiresApi
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.core.logger
import java.security.MessageDigest

object PermissionChecker {
    private const val TAG = "PermissionChecker"
    @RequiresApi(Build.VERSION_CODES.P)
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignature(packageName: String): Array<Signature>? {
        // Throws NameNotFoundException for a package that is not installed; checkCert turns that
        // into false.
        val packageInfo = BluetoothUtils.getContext().packageManager.getPackageInfo(
            packageName, PackageManager.GET_SIGNING_CERTIFICATES
        )
        val signingInfo = packageInfo?.signingInfo
        return signingInfo?.signingCertificateHistory
    }

    /**
     * Fingerprints are stored in the exact uppercase, colon-separated form that getSignatureInfo
     * produces, so a plain string comparison matches them.
     */
    private val whiteListApps = mapOf(
        "com.mi.health" to arrayOf(
            "8D:DB:34:2F:2D:A5:40:84:02:D7:56:8A:F2:1E:29:F9",
            "70:14:78:A1:E3:B4:B7:E3:97:8E:A6:94:69:41:0F:13",
        ),
        "com.xiaomi.wearable" to arrayOf(
            "D5:2E:03:3C:39:B6:F4:7A:02:48:B2:50:5A:2D:6A:91",
        )
    )

    fun checkPermission(permission: String): Boolean {
        // checkSelfPermission reports this app's own grant, not the caller's.
        return BluetoothUtils.getContext().checkSelfPermission(
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun checkCallPermission(): Boolean {
        val callingPackageName = BluetoothUtils.getCallingPackageName()
        return if (callingPackageName == "com.mi.health") {
            true
        } else callingPackageName == "com.xiaomi.wearable"
    }

    private fun getSignatureInfo(sig: Signature, key: String): String {
        val messageDigest = try {
            MessageDigest.getInstance(key)
        } catch (e: java.lang.Exception) {
            // If the digest algorithm is unavailable, the method returns at once without hashing
            // the certificate.
            return ""
        }
        val toByteArray = sig.toByteArray()
        val digest: ByteArray = messageDigest.digest(toByteArray)
        val stringBuilder = StringBuilder()
        if (digest != null && digest.size > 0) {
            for (i in digest.indices) {
                // Example: digest bytes 0x0A, 0xFF become "0A:FF"; no colon follows the last byte.
                stringBuilder.append(String.format("%02X", digest[i]))
                if (i != digest.size - 1) {
                    stringBuilder.append(":")
                }
            }
        }
        return stringBuilder.toString()
    }

    fun checkCert(packageName: String): Boolean {
        logger.i(TAG, "checkCert() called $packageName")
        try {
            // Packages missing from the allowlist fail before any package manager lookup.
            val md5list = whiteListApps[packageName] ?: return false

            val callerSignature = getSignature(packageName)
            val selfPackageName = BluetoothUtils.getContext().packageName
            val systemSignature = getSignature(selfPackageName)
            if (callerSignature == null || systemSignature == null) {
                return false
            }
            // For this package, a caller certificate must equal one of this app's own certificates
            // and also appear in the allowlist.
            if ("com.mi.health" == packageName) {
                for (sig in systemSignature) {
                    val systemMd5 = getSignatureInfo(sig, "MD5")
                    for (sig in callerSignature) {
                        val callermd5 = getSignatureInfo(sig, "MD5")
                        logger.i(TAG, "checkCert() called with: callermd5 = $callermd5, selfmd5 = $systemMd5")
                        if (systemMd5 == callermd5 && md5list.contains(callermd5)) {
                            return true
                        }
                    }
                }
            } else {
                if (callerSignature.isNotEmpty()) {
                    // Other packages are judged by the first entry of the caller's history only.
                    val sig = callerSignature[0]
                    val md5 = getSignatureInfo(sig, "MD5")
                    return md5list.contains(md5)
                }
            }
            return false
        } catch (e: Exception) {
            logger.e(TAG, "checkCert: e: ", e)
            return false
        }

    }
}
