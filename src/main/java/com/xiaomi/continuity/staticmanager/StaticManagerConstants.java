/*
 * Holds a shared settings content URI string, wrapped in braces.
 */
package com.xiaomi.continuity.staticmanager;

public class StaticManagerConstants {
    public static final String HYPER_CONNECTIVITY_URI = "{content://settings/secure/" +
            "pref_key_connectivity_service_state" + "}";
}
