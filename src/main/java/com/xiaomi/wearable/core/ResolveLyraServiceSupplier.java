/*
 * Returns the value of CoreExtKt.getResolveInfo() on each invoke, as an Object.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class ResolveLyraServiceSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return CoreExtKt.getResolveInfo();
  }
}
