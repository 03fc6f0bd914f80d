/*
 * Starts the health service on each invoke and returns Unit as its Object result.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class HealthAppKeeperSupplier implements Invokable {
  @Override
  public final Object invoke() {
    HealthAppKeeperKt.startHealthService();
    return kotlin.Unit.INSTANCE;
  }
}
