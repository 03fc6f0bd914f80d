/*
 * Defines the mix-channel SDK error codes, each paired with a private message, and getErrorCodeMap
 * builds a Bundle from code to message for them. Every code is SDK_MODULE_ERR plus an offset from
 * 0 to 12, so the class covers 1601000 through 1601012. ERR_CODE_SUCCESS has no message and is
 * left out of the map.
 */
package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

public class MixChannelErrorCode {
    private static final int SDK_BASE = 1600000;
    /**
     * The added 1000 leaves SDK_BASE itself without a code. With the offsets below,
     * ERR_CODE_MIX_PROTOCOL_OVERFLOW works out to 1600000 + 1000 + 12 = 1601012.
     */
    private static final int SDK_MODULE_ERR = SDK_BASE + 1000;
    public static final int ERR_CODE_SUCCESS = 0;
    /**
     * Adding 0 makes this code equal to SDK_MODULE_ERR, 1601000, so it is the lowest code in the
     * class.
     */
    public static final int ERR_CODE_MIX_COMMON = SDK_MODULE_ERR + 0;
    private static final String ERR_MSG_MIX_COMMON = "Mix Channel common error";
    public static final int ERR_CODE_MIX_INTERNAL_FAIL = SDK_MODULE_ERR + 1;
    private static final String ERR_MSG_MIX_INTERNAL_FAIL = "internal error";
    public static final int ERR_CODE_MIX_INVALID_ID = SDK_MODULE_ERR + 2;
    private static final String ERR_MSG_MIX_INVALID_ID = "Invalide mix-Channel id";
    public static final int ERR_CODE_MIX_CHANNEL_NOT_EXIST = SDK_MODULE_ERR + 3;
    private static final String ERR_MSG_MIX_CHANNEL_NOT_EXIST = "mix-Channel not exists";
    public static final int ERR_CODE_NO_ACTIVE_CHANNEL = SDK_MODULE_ERR + 4;
    private static final String ERR_MSG_NO_ACTIVE_CHANNEL = "non active channel";
    public static final int ERR_CODE_NO_SUBCHANNELL = SDK_MODULE_ERR + 5;
    private static final String ERR_MSG_NO_SUBCHANNEL = "sub channel not exist";
    public static final int ERR_CODE_INVALID_PARAM = SDK_MODULE_ERR + 6;
    private static final String ERR_MSG_INVALID_PARAM = "invalid parameter";
    public static final int ERR_CODE_DUPLICATE_MEDIUM = SDK_MODULE_ERR + 7;
    private static final String ERR_MSG_DUPLICATE_MEDIUM = "duplicate medium type";
    public static final int ERR_CODE_MIX_CHANNEL_RELEASED = SDK_MODULE_ERR + 8;
    private static final String ERR_MSG_MIX_CHANNEL_RELEASED = "channel released";
    public static final int ERR_CODE_MIX_CHANNEL_UN_IMP = SDK_MODULE_ERR + 9;
    private static final String ERR_MSG_MIX_CHANNEL_UN_IMP = "method unimplemented";
    public static final int ERR_CODE_MIX_PROTOCOL_ERROR = SDK_MODULE_ERR + 10;
    private static final String ERR_MSG_MIX_PROTOCOL_ERROR = "protocol error";
    public static final int ERR_CODE_MIX_PROTOCOL_INV_LEN = SDK_MODULE_ERR + 11;
    private static final String ERR_MSG_MIX_PROTOCOL_INV_LEN = "protocl len mismatch";
    public static final int ERR_CODE_MIX_PROTOCOL_OVERFLOW = SDK_MODULE_ERR + 12;
    private static final String ERR_MSG_MIX_PROTOCOL_OVERFLOW = "protocol overflow";

    /**
     * Codes go into putPair two at a time in offset order, 0 with 1, 2 with 3 and so on, covering
     * offsets 0 through 11 in six calls.
     */
    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERR_CODE_MIX_COMMON, bundle, ERR_MSG_MIX_COMMON, ERR_CODE_MIX_INTERNAL_FAIL, ERR_MSG_MIX_INTERNAL_FAIL);
        BundleUtil.putPair(ERR_CODE_MIX_INVALID_ID, bundle, ERR_MSG_MIX_INVALID_ID, ERR_CODE_MIX_CHANNEL_NOT_EXIST, ERR_MSG_MIX_CHANNEL_NOT_EXIST);
        BundleUtil.putPair(ERR_CODE_NO_ACTIVE_CHANNEL, bundle, ERR_MSG_NO_ACTIVE_CHANNEL, ERR_CODE_NO_SUBCHANNELL, ERR_MSG_NO_SUBCHANNEL);
        BundleUtil.putPair(ERR_CODE_INVALID_PARAM, bundle, ERR_MSG_INVALID_PARAM, ERR_CODE_DUPLICATE_MEDIUM, ERR_MSG_DUPLICATE_MEDIUM);
        BundleUtil.putPair(ERR_CODE_MIX_CHANNEL_RELEASED, bundle, ERR_MSG_MIX_CHANNEL_RELEASED, ERR_CODE_MIX_CHANNEL_UN_IMP, ERR_MSG_MIX_CHANNEL_UN_IMP);
        BundleUtil.putPair(ERR_CODE_MIX_PROTOCOL_ERROR, bundle, ERR_MSG_MIX_PROTOCOL_ERROR, ERR_CODE_MIX_PROTOCOL_INV_LEN, ERR_MSG_MIX_PROTOCOL_INV_LEN);
        // Thirteen messages leave offset 12 without a partner, so it is written directly with its
        // decimal string as the key, "1601012".
        bundle.putString(Integer.toString(ERR_CODE_MIX_PROTOCOL_OVERFLOW), ERR_MSG_MIX_PROTOCOL_OVERFLOW);

        return bundle;
    }
}
