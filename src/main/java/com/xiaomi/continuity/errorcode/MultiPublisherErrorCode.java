/*
 * Defines multi-publisher error codes in two ranges, SDK codes above 1200000 and runtime codes
 * above 3100000, each with a private message. getErrorCodeMap returns a Bundle mapping all twelve
 * codes to their messages. Within each range, codes step by 1000 rather than by one.
 */
package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

public class MultiPublisherErrorCode {
    private static final int SDK_BASE = 1200000;
    private static final int RUNTIME_BASE = 3100000;

    /**
     * SDK codes are SDK_BASE plus a multiple of 1000: 1201000 here and 1202000 for the service
     * exception.
     */
    public static final int ERR_CODE_BIND_SERVICE_FAILED = SDK_BASE + 1000;
    private static final String ERR_MSG_BIND_SERVICE_FAILED = "bindService failed";
    public static final int ERR_CODE_SERVICE_EXCEPTION = SDK_BASE + 2000;
    private static final String ERR_MSG_SERVICE_EXCEPTION = "runtime service exception";
    /**
     * Runtime codes run from RUNTIME_BASE + 1000 = 3101000 up to RUNTIME_BASE + 10000 = 3110000
     * for ERR_CODE_INVALID_OPERATION, ten steps in all.
     */
    public static final int ERR_CODE_INVOKE_AUTH_FAILED = RUNTIME_BASE + 1000;
    private static final String ERR_MSG_INVOKE_AUTH_FAILED = "No permission to call this method";
    public static final int ERR_CODE_SUBSCRIBE_DUP = RUNTIME_BASE + 2000;
    private static final String ERR_MSG_SUBSCRIBE_DUP = "Subscribe duplicate registration";
    public static final int ERR_CODE_REMOVE_SUBSCRIBE_FAILE = RUNTIME_BASE + 3000;
    private static final String ERR_MSG_REMOVE_SUBSCRIBE_FAILE = "Please subscribe before you can unsubscribe";
    public static final int ERR_CODE_CONTENT_EXCEED_LIMIT = RUNTIME_BASE + 4000;
    private static final String ERR_MSG_CONTENT_EXCEED_LIMIT = "Publish messages that exceed the stated limit";
    /**
     * Get fitable mtu error
     */
    public static final int ERR_CODE_GET_FITABLE_MTU_ERROR = RUNTIME_BASE + 5000;
    private static final String ERR_MSG_GET_FITABLE_MTU_ERROR = "Get fitable mtu error";
    /**
     * Handle share memory error
     */
    public static final int ERR_CODE_HANDLE_SHARE_MEMORY = RUNTIME_BASE + 6000;
    private static final String ERR_MSG_HANDLE_SHARE_MEMORY = "handle share memory error";
    /**
     * Big data length 0
     */
    public static final int ERR_CODE_BIG_DATA_LENGTH_ZERO = RUNTIME_BASE + 7000;
    private static final String ERR_MSG_BIG_DATA_LENGTH_ZERO = "error: big data length is 0";

    public static final int ERR_CODE_LYRA_RUNTIME_NOT_SUPPORT = RUNTIME_BASE + 8000;
    private static final String ERR_MSG_LYRA_RUNTIME_NOT_SUPPORT = "local lyra runtime not support publish big data prop";

    /**
     * Unlike the pairs above, these two codes are declared before their messages, which follow on
     * the next two lines.
     */
    public static final int ERR_CODE_DUP_OPERATION = RUNTIME_BASE + 9000;
    public static final int ERR_CODE_INVALID_OPERATION = RUNTIME_BASE + 10000;
    private static final String ERR_MSG_DUP_OPERATION = "duplicate operation";
    private static final String ERR_MSG_INVALID_OPERATION = "invalid operation";

    /**
     * Pairs follow declaration order, so the twelve codes fill exactly six putPair calls with no
     * leftover code needing a direct putString.
     */
    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERR_CODE_BIND_SERVICE_FAILED, bundle, ERR_MSG_BIND_SERVICE_FAILED, ERR_CODE_SERVICE_EXCEPTION, ERR_MSG_SERVICE_EXCEPTION);
        BundleUtil.putPair(ERR_CODE_INVOKE_AUTH_FAILED, bundle, ERR_MSG_INVOKE_AUTH_FAILED, ERR_CODE_SUBSCRIBE_DUP, ERR_MSG_SUBSCRIBE_DUP);
        BundleUtil.putPair(ERR_CODE_REMOVE_SUBSCRIBE_FAILE, bundle, ERR_MSG_REMOVE_SUBSCRIBE_FAILE, ERR_CODE_CONTENT_EXCEED_LIMIT, ERR_MSG_CONTENT_EXCEED_LIMIT);
        BundleUtil.putPair(ERR_CODE_GET_FITABLE_MTU_ERROR, bundle, ERR_MSG_GET_FITABLE_MTU_ERROR, ERR_CODE_HANDLE_SHARE_MEMORY, ERR_MSG_HANDLE_SHARE_MEMORY);
        BundleUtil.putPair(ERR_CODE_BIG_DATA_LENGTH_ZERO, bundle, ERR_MSG_BIG_DATA_LENGTH_ZERO, ERR_CODE_LYRA_RUNTIME_NOT_SUPPORT, ERR_MSG_LYRA_RUNTIME_NOT_SUPPORT);
        BundleUtil.putPair(ERR_CODE_DUP_OPERATION, bundle, ERR_MSG_DUP_OPERATION, ERR_CODE_INVALID_OPERATION, ERR_MSG_INVALID_OPERATION);
        return bundle;
    }
}
