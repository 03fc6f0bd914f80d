/*
 * Returns the value of CoreExtKt.getHasLyra() on each invoke, as an Object.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class LyraInstalledSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return CoreExtKt.getHasLyra();
  }
}
