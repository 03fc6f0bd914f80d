/*
 * Holds two shared string constants that other code refers to by name.
 */
package com.xiaomi.continuity.netbus.utils;

public class CommonConstant {

    public static final String PROVISION_CLAUSE_AGREED = "clause_agreed";
    public static final String SP_MICONNECT_CONFIG = "miconnect_config";
}
