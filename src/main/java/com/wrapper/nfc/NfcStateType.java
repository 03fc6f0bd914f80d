/*
 * Int codes carried in the TRANSMIT_STATE extra of a state-change intent. NONE is the default when
 * the extra is absent.
 */
package com.wrapper.nfc;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NfcStateType {

    public static final int NFC_MITOUCH_STATE_NONE = 0;

    public static final int NFC_MITOUCH_STATE_ON = 1;

    public static final int NFC_MITOUCH_STATE_OFF = 2;

    /**
     * Source-only retention, so these values are checked by lint and not at runtime.
     */
    @IntDef(value = {
            NFC_MITOUCH_STATE_NONE,
            NFC_MITOUCH_STATE_ON,
            NFC_MITOUCH_STATE_OFF,

    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NfcStateTypes {
    }
}
