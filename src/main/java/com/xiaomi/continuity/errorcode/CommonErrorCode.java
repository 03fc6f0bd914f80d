/*
 * Declares numeric error codes shared across modules, each with an English message, plus base
 * values that mark out each module's code range. getErrorCodeMap builds a Bundle from code to
 * message. Only codes that have a message go into the map, so ERR_SUCCESS and the module bases
 * have no entry. SDK module bases here start with 1 (1100000 to 1600000) and runtime bases with 3
 * (3000000 to 3700000).
 */
package com.xiaomi.continuity.errorcode;

import android.os.Bundle;

import bundle.util.BundleUtil;

public class CommonErrorCode {

    /**
     * Equals the 1000 step that MultiPublisherErrorCode, NetworkingErrorCode and TransErrorCode
     * add between successive codes, though those classes write the step out instead of referring
     * to this constant.
     */
    public static final int ERR_CODE_INCREMENT = 1000;

    private static final int BASE = 1000000;

    public static final int ERR_SUCCESS = 0;

    /**
     * The common module starts at BASE itself, so ERR_CODE_COMMON_ERROR is exactly 1000000. The
     * runtime codes below sit in the 1010000 block, and the package and trust codes sit at 1030000
     * and 1031000.
     */
    public static final int ERR_CODE_MODULE_COMMON = BASE;
    public static final String ERR_MSG_COMMON_ERROR = "common failed";
    public static final int ERR_CODE_COMMON_ERROR = ERR_CODE_MODULE_COMMON;

    public static final String ERR_MSG_RUNTIME_TIMEOUT = "runtime timeout";
    public static final int ERR_CODE_RUNTIME_TIMEOUT = 1010001;
    public static final String ERR_MSG_RUNTIME_NOT_FOUND = "runtime not found";
    public static final int ERR_CODE_RUNTIME_NOT_FOUND = 1010002;
    public static final String ERR_MSG_RUNTIME_EXCEPTION = "runtime exception";
    public static final int ERR_CODE_RUNTIME_EXCEPTION = 1010003;
    public static final String ERR_MSG_APPINFO_ERROR = "appInfo is null";
    public static final int ERR_CODE_APPINFO_ERROR = 1010004;
    public static final String ERR_MSG_DUPLICATE_OPERATION = "duplicate operation";
    public static final int ERR_CODE_DUPLICATE_OPERATION = 1010005;
    public static final String ERR_MSG_INVALID_PARAM = "invalid parameter";
    public static final int ERR_CODE_INVALID_PARAM = 1010006;

    public static final String ERR_MSG_PKG_ERROR = "pkg is null";
    public static final int ERR_CODE_PKG_ERROR = 1030000;

    public static final String ERR_MSG_TRUST_LEVEL_TOO_LOW = "trust level is too low";
    public static final int ERR_CODE_TRUST_LEVEL_TOO_LOW = 1031000;
    public static final String ERR_MSG_SDK_L1_NOT_SUPPORT = "api not support";
    public static final int ERR_CODE_SDK_L1_NOT_SUPPORT = 1400001;

    /**
     * These bases hold the same values as the private SDK_BASE and RUNTIME_BASE of the per-module
     * classes, for example 3500000 in NfcErrorCode and 1600000 in MixChannelErrorCode. They are
     * separate constants, so changing one does not move the other.
     */
    public static final int ERR_CODE_MODULE_NATIVE = 10000;
    public static final int ERR_CODE_MODULE_RUNTIME_TRANS = 3000000;
    public static final int ERR_CODE_MODULE_RUNTIME_MULTI_PUBLISHER = 3100000;
    public static final int ERR_CODE_MODULE_RUNTIME_NETWORKING = 3200000;
    public static final int ERR_CODE_MODULE_RUNTIME_DEVICE = 3300000;
    public static final int ERR_CODE_MODULE_RUNTIME_NETBUS = 3400000;
    public static final int ERR_CODE_MODULE_RUNTIME_NFC = 3500000;
    public static final int ERR_CODE_MODULE_RES_MANAGER = 3700000;

    public static final int ERR_CODE_MODULE_SDK_TRANS = 1100000;
    public static final int ERR_CODE_MODULE_SDK_MULTI_PUBLISHER = 1200000;
    public static final int ERR_CODE_MODULE_SDK_NETWORKING = 1300000;
    public static final int ERR_CODE_MODULE_SDK_L1 = 1400000;
    public static final int ERR_CODE_MODULE_SDK_BOND = 1500000;
    public static final int ERR_CODE_MODULE_SDK_MIX_CHANNEL = 1600000;

    /**
     * Each putPair call takes two code and message pairs around the bundle argument, so the ten
     * messages above fill exactly five calls. Adding a code means giving it a partner, or writing
     * it directly with putString as the other classes do for an odd count.
     */
    public static Bundle getErrorCodeMap() {
        Bundle bundle = new Bundle();
        BundleUtil.putPair(ERR_CODE_APPINFO_ERROR, bundle, ERR_MSG_APPINFO_ERROR, ERR_CODE_DUPLICATE_OPERATION, ERR_MSG_DUPLICATE_OPERATION);
        BundleUtil.putPair(ERR_CODE_INVALID_PARAM, bundle, ERR_MSG_INVALID_PARAM, ERR_CODE_COMMON_ERROR, ERR_MSG_COMMON_ERROR);
        BundleUtil.putPair(ERR_CODE_RUNTIME_TIMEOUT, bundle, ERR_MSG_RUNTIME_TIMEOUT, ERR_CODE_RUNTIME_NOT_FOUND, ERR_MSG_RUNTIME_NOT_FOUND);
        BundleUtil.putPair(ERR_CODE_RUNTIME_EXCEPTION, bundle, ERR_MSG_RUNTIME_EXCEPTION, ERR_CODE_PKG_ERROR, ERR_MSG_PKG_ERROR);
        BundleUtil.putPair(ERR_CODE_TRUST_LEVEL_TOO_LOW, bundle, ERR_MSG_TRUST_LEVEL_TOO_LOW, ERR_CODE_SDK_L1_NOT_SUPPORT, ERR_MSG_SDK_L1_NOT_SUPPORT);
        return bundle;
    }
}
