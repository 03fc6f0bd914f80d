/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixleria.wifi.util;

public final class WifiUtilPlaceholder {
}
