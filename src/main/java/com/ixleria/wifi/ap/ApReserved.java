/*
 * An empty final class in this package, with no fields or methods.
 */
package com.ixleria.wifi.ap;

public final class ApReserved {}
