/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.ixleria.wifi.p2p;

public final class P2pUnusedMarkerTwo {}
