/*
 * Declares an empty final class with no members.
 */
package com.wrapper.ble;

public final class ReservedMarker {
}
