/*
 * The three values of NfcHelper's static support flag. NONE means setup has not yet decided, or
 * there is no adapter, or deInit ran. TRUE is set after a successful reflective binding. FALSE is
 * set when the device is not supported or the binding failed.
 */
package com.wrapper.nfc;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NfcSupportType {
    public static final int NFC_MITOUCH_SUPPORT_NONE = 0;

    public static final int NFC_MITOUCH_SUPPORT_TRUE = 1;

    public static final int NFC_MITOUCH_SUPPORT_FALSE = 2;

    @IntDef(value = {
            NFC_MITOUCH_SUPPORT_NONE,
            NFC_MITOUCH_SUPPORT_TRUE,
            NFC_MITOUCH_SUPPORT_FALSE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NfcSupportTypes {
    }


}
