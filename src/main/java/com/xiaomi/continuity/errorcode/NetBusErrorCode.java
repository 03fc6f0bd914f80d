package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

/**
 * Runtime-side netbus codes: RUNTIME_MODULE_ERR plus an index, as in the other modules.
 */
public class NetBusErrorCode {
    private static final int RUNTIME_BASE = CommonErrorCode.ERR_CODE_MODULE_RUNTIME_NETBUS;
    private static final int RUNTIME_MODULE_ERR = RUNTIME_BASE + 1000;

    public static final int ERR_CODE_NO_PERMISSION = RUNTIME_MODULE_ERR + 1;
    private static final String ERR_MSG_NO_PERMISSION = "Do not have permission to get device list.";

    public static final int ERR_CODE_RECEIVER_NOT_FOUND = RUNTIME_MODULE_ERR + 2;
    private static final String ERR_MSG_RECEIVER_NOT_FOUND = "receiver not found.";

    public static final int ERR_CODE_LISTENER_NOT_FOUND = RUNTIME_MODULE_ERR + 3;
    private static final String ERR_MSG_LISTENER_NOT_FOUND = "listener not found.";

    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERR_CODE_NO_PERMISSION, bundle, ERR_MSG_NO_PERMISSION, ERR_CODE_RECEIVER_NOT_FOUND, ERR_MSG_RECEIVER_NOT_FOUND);
        bundle.putString(Integer.toString(ERR_CODE_LISTENER_NOT_FOUND), ERR_MSG_LISTENER_NOT_FOUND);
        return bundle;
    }
}
