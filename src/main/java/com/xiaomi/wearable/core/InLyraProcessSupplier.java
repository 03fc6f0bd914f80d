/*
 * Returns the value of CoreExtKt.getInLyra() on each invoke, as an Object.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class InLyraProcessSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return CoreExtKt.getInLyra();
  }
}
