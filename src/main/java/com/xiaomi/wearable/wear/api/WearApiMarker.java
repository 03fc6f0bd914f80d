/*
 * Empty marker interface with no methods.
 */
package com.xiaomi.wearable.wear.api;

public interface WearApiMarker {
}
