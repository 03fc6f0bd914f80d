/*
 * Returns the value of CoreExtKt.getHasLyraPermission() on each invoke, as an Object.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class CheckLyraPermissionSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return CoreExtKt.getHasLyraPermission();
  }
}
