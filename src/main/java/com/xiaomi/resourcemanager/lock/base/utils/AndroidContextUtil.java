package com.xiaomi.resourcemanager.lock.base.utils;

import android.app.Application;
import android.text.TextUtils;

/** Facts about the process the lock code runs in. */
public final class AndroidContextUtil {
    /** This process's name, or defaultName when the system does not tell it. */
    public static String getCurrentProcessName(String defaultName) {
        String name = Application.getProcessName();
        return TextUtils.isEmpty(name) ? defaultName : name;
    }
}
