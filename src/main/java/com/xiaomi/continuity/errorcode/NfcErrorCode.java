/*
 * Defines NFC runtime error codes, each RUNTIME_MODULE_ERR plus an offset from 1 to 7, with
 * private messages. getErrorCodeMap returns a Bundle mapping all seven codes to their messages.
 */
package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

public class NfcErrorCode {
    private static final int RUNTIME_BASE = 3500000;

    /**
     * Offsets start at 1, so RUNTIME_MODULE_ERR itself, 3501000, has no message. The first code is
     * 3501001 and ERR_CODE_FAILED_INITING is 3501007.
     */
    private static final int RUNTIME_MODULE_ERR = RUNTIME_BASE + 1000;
    /**
     * init mi nfc failed
     */
    public static final int ERROR_CODE_INIT_MI_NFC_FAILED = RUNTIME_MODULE_ERR + 1;
    private static final String ERR_MSG_INIT_MI_NFC_FAILED = "init mi nfc failed";

    /**
     * remove aids for service failed
     */
    public static final int ERROR_CODE_REMOVE_AIDS_FAILED = RUNTIME_MODULE_ERR + 2;
    private static final String ERR_MSG_REMOVE_AIDS_FAILED = "remove aids for service failed";

    public static final int ERR_CODE_NOT_SUPPORT_NFC = RUNTIME_MODULE_ERR + 3;
    private static final String ERR_MSG_NOT_SUPPORT_NFC = "not support nfc";

    public static final int ERR_CODE_NOT_INIT_NFC = RUNTIME_MODULE_ERR + 4;
    private static final String ERR_MSG_NOT_INIT_NFC = "not init nfc";

    public static final int ERR_CODE_FAILED_DELETE_URL_NFC = RUNTIME_MODULE_ERR + 5;
    private static final String ERR_MSG_FAILED_DELETE_URL_NFC = "failed to delete url";

    public static final int ERR_CODE_FAILED_INIT_INVALID_PARAM = RUNTIME_MODULE_ERR + 6;
    private static final String ERR_MSG_FAILED_INIT_INVALID_PARAM = "init with invalid param";

    public static final int ERR_CODE_FAILED_INITING = RUNTIME_MODULE_ERR + 7;
    private static final String ERR_MSG_FAILED_INITING = "nfc is initializing";

    /**
     * Codes are paired in offset order: 1 with 2 here, then 3 with 4 and 5 with 6.
     */
    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERROR_CODE_INIT_MI_NFC_FAILED, bundle, ERR_MSG_INIT_MI_NFC_FAILED, ERROR_CODE_REMOVE_AIDS_FAILED, ERR_MSG_REMOVE_AIDS_FAILED);

        BundleUtil.putPair(ERR_CODE_NOT_SUPPORT_NFC, bundle, ERR_MSG_NOT_SUPPORT_NFC, ERR_CODE_NOT_INIT_NFC, ERR_MSG_NOT_INIT_NFC);
        BundleUtil.putPair(ERR_CODE_FAILED_DELETE_URL_NFC, bundle, ERR_MSG_FAILED_DELETE_URL_NFC, ERR_CODE_FAILED_INIT_INVALID_PARAM, ERR_MSG_FAILED_INIT_INVALID_PARAM);

        // The seventh code has no partner, so it is stored directly under the key "3501007".
        bundle.putString(Integer.toString(ERR_CODE_FAILED_INITING), ERR_MSG_FAILED_INITING);
        return bundle;
    }
}
