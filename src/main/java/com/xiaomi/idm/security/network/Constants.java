/*
 * Shared keys, paths and limits for the cloud config requests: query parameter names, base hosts
 * and endpoint paths that IDMCloudTransfer joins into URLs, and a timeout in seconds.
 */
package com.xiaomi.idm.security.network;

public class Constants {
    public static final String LIST_ELEMENT_DIVIDER = ".";
    /**
     * Escaped because String.split takes a regex, where a bare dot would match any character.
     */
    public static final String LIST_ELEMENT_DIVIDER_REGEX = "\\.";

    public static final String PACKAGE_NAME = "packageName";
    public static final String CHANGE_TIME = "changeTime";
    public static final String DEVICE_TYPE= "deviceType";


    public static final String PREVIEW_IDM_IOT = "http://pv.idm.cloud.example";
    public static final String STAGING_IDM_IOT = "http://st.idm.cloud.example";
    public static final String ONLINE_IDM_IOT = "https://idm.cloud.example";
    public static final String IDM_GET_CONFIG_INFO_PKG = "/idm/info/package";
    public static final String IDM_GET_BLOCK_LIST = "/idm/blackList/deviceType";
    public static final String IDM_POST_CONFIG_INFO_LIST = "/idm/info/package/batch";
    public static final int TIME_OUT = 5;
    public static final long VERSION_NUM_UNIT = 1000L;
}
