/*
 * Int codes for the kind of peer reader named in a transmit-done intent, with a mapper from the
 * PEER_TYPE string extra.
 */
package com.wrapper.nfc;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NfcReaderType {

    public static final int NFC_READER_UNKNOWN = 0;

    public static final int NFC_READER_MI = 1;

    public static final int NFC_READER_APPLE = 2;
    @IntDef(value = {
            NFC_READER_UNKNOWN,
            NFC_READER_MI,
            NFC_READER_APPLE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NfcReaderTypes {
    }


    /**
     * Null or empty gives UNKNOWN. Otherwise an exact, case-sensitive match against
     * NfcConstants.MI gives NFC_READER_MI, and a match against IPHONE gives NFC_READER_APPLE. Any
     * other string gives UNKNOWN.
     */
    public static int getNfcReaderType(String peerType) {
        if (TextUtils.isEmpty(peerType)) {
            return NFC_READER_UNKNOWN;
        }

        switch (peerType) {
            case NfcConstants.MI: {
                return NFC_READER_MI;
            }
            case NfcConstants.IPHONE: {
                return NFC_READER_APPLE;
            }
            default: {
                return NFC_READER_UNKNOWN;
            }
        }


    }
}
