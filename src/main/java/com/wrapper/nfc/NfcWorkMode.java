/*
 * Maps the NFC_MODE string extra of a transmit-done intent to an int mode for native code.
 */
package com.wrapper.nfc;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NfcWorkMode {

    public static final int NFC_WORK_MODE_READER = 1;
    public static final int NFC_WORK_MODE_CARD = 2;

    @IntDef(value = {
            NFC_WORK_MODE_READER,
            NFC_WORK_MODE_CARD,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NfcWorkModes {
    }


    /**
     * Only an exact "emulator" gives CARD. Null, empty, "reader" and every other string give
     * READER.
     */
    public static int getNfcWorkMode(String nfcMode) {
        if (TextUtils.isEmpty(nfcMode)) {
            return NFC_WORK_MODE_READER;
        }
        if (NfcConstants.EMULATOR_MODE.equals(nfcMode)) {
            return NFC_WORK_MODE_CARD;
        } else {
            return NFC_WORK_MODE_READER;
        }
    }
}
