/*
 * Declares an empty final class that holds no state or logic.
 */
package com.ixleria.wifi.util;

public final class EmptyFinalStub {
}
