/*
 * Asks the health app's content provider whether the user agreed to its privacy terms, and treats
 * every failure or missing answer as agreement.
 */
package com.xiaomi.wearable.core.server

import android.net.Uri
import android.os.Build
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.core.channel
import com.xiaomi.wearable.core.logger

object PrivacyChecker {
    private const val TAG = "PrivacyChecker"
    fun checkPrivacy(): Boolean {
        logger.i(TAG, "checkMainAppPrivacy() called channel $channel")
        if (channel == null) {
            // The fallback is written back to the shared channel, so later readers see it too.
            channel = "com.mi.health"
        }
        try {
            var result = true
            val uri = Uri.parse("content://" + channel + ".provider.main")
            val privacy = "$uri/privacy#isPrivacyAgree"
            // Below Android Q the query is skipped and the result stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val bundle = BluetoothUtils.getContext().contentResolver.call(uri, privacy, null, null)
                logger.i(TAG, "checkMainAppPrivacy() called ${bundle?.getBoolean("privacy_agree")}")
                if (bundle != null) {
                    result = bundle.getBoolean("privacy_agree", true)
                }
            }
            return result
        } catch (e: java.lang.Exception) {
            logger.e(TAG, "checkHealthAppPrivacy() error ", e)
        }
        return true
    }
}
