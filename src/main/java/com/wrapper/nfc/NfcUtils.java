/*
 * Decodes the packed targetSel int into a URL template and a target type, and pulls the
 * advertising data back out of a peer URL. NfcHelper uses the first two when it starts a transmit,
 * and NfcRcvService uses the third when a transmit is done.
 */
package com.wrapper.nfc;

import static com.wrapper.nfc.NfcConstants.ADV_DATA;
import static com.wrapper.nfc.NfcConstants.NFC_URLS;
import static com.wrapper.nfc.NfcConstants.NFC_URL_RCV;
import static com.wrapper.nfc.NfcTargetType.NFC_TARGET_TYPE_IOS;
import static com.wrapper.nfc.NfcTargetType.NFC_TARGET_TYPE_MI;
import static com.wrapper.nfc.NfcTargetType.NFC_TARGET_UNKNOWN;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

public class NfcUtils {
    private static final String TAG = "NfcUtilsTag";

    @NonNull
    public static String chooseUrl(int targetSel) {
        // Only bits 0 and 1 count. For example, 6 & 3 = 2 gives the send template, while 0 or 3 is
        // not a key and falls back to the receive template. requireNonNull cannot fire, because
        // both stored values and the default are non-null.
        return Objects.requireNonNull(NFC_URLS.getOrDefault(targetSel & 0x3, NFC_URL_RCV));
    }

    /**
     * Null or empty gives "". Otherwise it returns the decoded advdata query value, which is null
     * if the URL has no such parameter.
     */
    public static String getNfcDataFromUrl(String peerUrl) {

        if (TextUtils.isEmpty(peerUrl)) {
            return "";
        }

        Uri uri = Uri.parse(peerUrl);

        String nfcData = uri.getQueryParameter(ADV_DATA);
        Log.d(TAG, "" + nfcData);

        return nfcData;
    }

    @NfcTargetType.NfcTargetTypes
    public static int getOptTargetType(int targetSel) {
        int opt = NFC_TARGET_UNKNOWN;
        if ((targetSel & 0x4) == NFC_TARGET_TYPE_IOS) {
            opt |= NFC_TARGET_TYPE_IOS;
        }
        if ((targetSel & 0x8) == (NFC_TARGET_TYPE_MI << 3)) {
            opt |= NFC_TARGET_TYPE_MI;
        }

        if (opt == NFC_TARGET_UNKNOWN) {
            opt = NFC_TARGET_TYPE_MI;
        }

        return opt;
    }


}
