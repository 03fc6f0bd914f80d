/*
 * Int codes carried in the ERROR_TYPE extra of an error intent. NfcRcvService reads them, using
 * NONE as the default when the extra is absent.
 */
package com.wrapper.nfc;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NfcErrorType {

    public static final int NFC_MITOUCH_ERROR_NONE = 0;

    public static final int NFC_MITOUCH_ERROR_TIMEOUT = 1;

    public static final int NFC_MITOUCH_ERROR_GENERIC = 2;
    /**
     * The annotation has SOURCE retention, so it only lets lint check annotated ints. It does not
     * exist at runtime.
     */
    @IntDef(value = {
            NFC_MITOUCH_ERROR_NONE,
            NFC_MITOUCH_ERROR_TIMEOUT,
            NFC_MITOUCH_ERROR_GENERIC,

    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NfcErrorTypes {
    }
}
