/*
 * Holds the two public wake-up tag strings as shared constants.
 */
package com.xiaomi.continuity.proxy;

public class WakeUpFlow {
    public static final String TAG_WAKEUP_IDM = "wake_up_idm";
    public static final String TAG_WAKEUP_APP = "wake_up_app";
}
