/*
 * Bit flags for the target type passed to the reflective startWaitTransmit. flag = true lets lint
 * accept OR-ed combinations.
 */
package com.wrapper.nfc;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NfcTargetType {

    public static final int NFC_TARGET_UNKNOWN = 0;

    public static final int NFC_TARGET_TYPE_MI = 1;

    public static final int NFC_TARGET_TYPE_IOS = 4;

    /**
     * getOptTargetType can only produce 1, 4 or 5 from these flags.
     */
    @IntDef(flag = true,  value = {
            NFC_TARGET_UNKNOWN,
            NFC_TARGET_TYPE_MI,
            NFC_TARGET_TYPE_IOS,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NfcTargetTypes {
    }
}
