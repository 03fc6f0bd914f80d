/*
 * Bonding outcome listener; both methods do nothing by default, so implementers override only the
 * ones they need.
 */
package com.xiaomi.wearable.wear.api;

public interface BondListener {
    default void onBondSuccess() {}

    default void onBondFailure(int statusCode) {}
}
