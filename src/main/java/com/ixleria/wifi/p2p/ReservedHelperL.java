/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixleria.wifi.p2p;

public final class ReservedHelperL {
}
