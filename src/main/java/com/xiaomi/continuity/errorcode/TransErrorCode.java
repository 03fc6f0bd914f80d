/*
 * Defines transport error codes from three sources: SDK codes at SDK_BASE plus multiples of 1000,
 * negative create-channel codes from -1 to -4, and one runtime-based code. getErrorCodeMap maps
 * all nine to their messages in a Bundle, four pairs through putPair and the last code directly.
 */
package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

public class TransErrorCode {
    private static final int SDK_BASE = 1100000;
    private static final int RUNTIME_BASE = 3000000;
    /**
     * The SDK codes are 1101000, 1102000, 1103000 and 1104000, in that order.
     */
    public static final int ERR_CODE_NOT_BIND_SERVICE = SDK_BASE + 1000;
    private static final String ERR_MSG_NOT_BIND_SERVICE = "bind lyra service";
    public static final int ERR_CODE_DESTROY_CHANNEL_NORMAL = SDK_BASE + 2000;
    private static final String ERR_MSG_DESTROY_CHANNEL_NORMAL = "destroy channel success";
    public static final int ERR_CODE_NEVER_REGISTERED = SDK_BASE + 3000;
    private static final String ERR_MSG_NEVER_REGISTERED = "never registered";
    public static final int ERR_CODE_REGISTER_CHANNEL_MIUI_ERROR = SDK_BASE + 4000;
    private static final String ERR_MSG_MIUI_ERROR = "miui opt not enable";
    /**
     * These codes are negative, below every module base, so the module cannot be read from the
     * value alone as it can for the positive codes.
     */
    public static final int ERR_CODE_CREATE_CHANNEL_PARAM_ERROR = -1;
    private static final String ERR_MSG_CREATE_CHANNEL_PARAM_ERROR = "parameter error";
    public static final int ERR_CODE_CREATE_CHANNEL_APPINFO_ERROR = -2;
    private static final String ERR_MSG_APPINFO_ERROR = "app info is null";
    public static final int ERR_CODE_CREATE_CHANNEL_SERVICE_DIED = -3;
    private static final String ERR_MSG_SERVICE_DIED = "service died";
    public static final int ERR_CODE_API_FEATURE_NOT_SUPPORT = -4;
    private static final String ERR_MSG_API_FEATURE_NOT_SUPPORT = "no api feature for runtime";
    /**
     * Built from RUNTIME_BASE, so its value is 3001000, in the runtime range rather than the SDK
     * range of the first four codes.
     */
    public static final int ERR_CODE_SDK_SERVICE_DIED = RUNTIME_BASE + 1000;
    private static final String ERR_MSG_SDK_SERVICE_DIED = "sdk service died";

    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERR_CODE_NOT_BIND_SERVICE, bundle, ERR_MSG_NOT_BIND_SERVICE, ERR_CODE_DESTROY_CHANNEL_NORMAL, ERR_MSG_DESTROY_CHANNEL_NORMAL);
        BundleUtil.putPair(ERR_CODE_NEVER_REGISTERED, bundle, ERR_MSG_NEVER_REGISTERED, ERR_CODE_REGISTER_CHANNEL_MIUI_ERROR, ERR_MSG_MIUI_ERROR);
        BundleUtil.putPair(ERR_CODE_CREATE_CHANNEL_PARAM_ERROR, bundle, ERR_MSG_CREATE_CHANNEL_PARAM_ERROR, ERR_CODE_CREATE_CHANNEL_APPINFO_ERROR, ERR_MSG_APPINFO_ERROR);
        BundleUtil.putPair(ERR_CODE_CREATE_CHANNEL_SERVICE_DIED, bundle, ERR_MSG_SERVICE_DIED, ERR_CODE_API_FEATURE_NOT_SUPPORT, ERR_MSG_API_FEATURE_NOT_SUPPORT);
        // Nine codes leave one without a partner after four pairs, so this one is written directly
        // under the key "3001000".
        bundle.putString(Integer.toString(ERR_CODE_SDK_SERVICE_DIED), ERR_MSG_SDK_SERVICE_DIED);
        return bundle;
    }
}
