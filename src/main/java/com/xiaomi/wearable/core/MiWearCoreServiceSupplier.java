/*
 * Returns the result of MiWearCoreService.createLazyValue() on each invoke.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class MiWearCoreServiceSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return MiWearCoreService.createLazyValue();
  }
}
