/*
 * Defines four networking SDK error codes, SDK_BASE plus 1000, 2000, 3000 and 4000 (1301000 to
 * 1304000), and maps them to their messages in a Bundle through two putPair calls.
 */
package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

public class NetworkingErrorCode {
    private static final int SDK_BASE = 1300000;
    private static final int RUNTIME_BASE = 3200000;

    public static final int ERR_CODE_LISTENER_EXIST = SDK_BASE + 1000;
    private static final String ERR_MSG_LISTENER_EXIST = "networking listener has been added";
    public static final int ERR_CODE_SERVICE_EXCEPTION = SDK_BASE + 2000;
    private static final String ERR_MSG_SERVICE_EXCEPTION = "networking service exception";
    public static final int ERR_CODE_EXECUTOR_EXCEPTION = SDK_BASE + 3000;
    private static final String ERR_MSG_EXECUTOR_EXCEPTION = "networking executor exception";
    public static final int ERR_CODE_NOT_SUPPORT = SDK_BASE + 4000;
    private static final String ERR_MSG_NOT_SUPPORT = "networking not support";

    /**
     * The four codes form two pairs in declaration order, so no code is left over for a direct
     * putString.
     */
    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERR_CODE_LISTENER_EXIST, bundle, ERR_MSG_LISTENER_EXIST, ERR_CODE_SERVICE_EXCEPTION, ERR_MSG_SERVICE_EXCEPTION);
        BundleUtil.putPair(ERR_CODE_EXECUTOR_EXCEPTION, bundle, ERR_MSG_EXECUTOR_EXCEPTION, ERR_CODE_NOT_SUPPORT, ERR_MSG_NOT_SUPPORT);
        return bundle;
    }
}
