/*
 * Returns the value of CoreExtKt.getSupportLyra() on each invoke, as an Object.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class CheckSupportLyraSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return CoreExtKt.getSupportLyra();
  }
}
