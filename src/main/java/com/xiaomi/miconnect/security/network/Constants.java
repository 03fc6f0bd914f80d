/*
 * Shared names for the config network layer: query parameter keys, three server paths, a timeout
 * value, a version unit, and a dot divider in plain and regex form.
 */
package com.xiaomi.miconnect.security.network;

public class Constants {

  public static final int TIME_OUT = 5;
  public static final String PACKAGE_NAME = "packageName";
  public static final String DEVICE_TYPE = "deviceType";
  public static final String CHANGE_TIME = "changeTime";
  public static final String IDM_GET_CONFIG_INFO_PKG = "/idm/info/package";
  public static final String IDM_POST_CONFIG_INFO_LIST = "/idm/info/package/batch";
  public static final String IDM_GET_BLOCK_LIST = "/idm/blackList/deviceType";



  public static final long VERSION_NUM_UNIT = 1000;
  public static final String LIST_ELEMENT_DIVIDER = ".";
  /**
   * The regex form escapes the dot, because an unescaped dot in String.split matches any
   * character.
   */
  public static final String LIST_ELEMENT_DIVIDER_REGEX = "\\.";
}
