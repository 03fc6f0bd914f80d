/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixleria.wifi.aware;

public final class AwareConstantsHolder {
}
