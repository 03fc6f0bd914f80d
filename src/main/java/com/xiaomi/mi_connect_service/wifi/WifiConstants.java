/*
 * Declares no fields or methods and, being final, cannot be subclassed.
 */
package com.xiaomi.mi_connect_service.wifi;

public final class WifiConstants {
}
