/*
 * Final class with no members; it provides no behaviour of its own.
 */
package com.xiaomi.mi_connect_service.wifi;

public final class WifiUtils {
}
