/*
 * Pairs a fixed value with a count that callers change directly.
 */
package com.xiaomi.mi_connect_service.bonjour;

import kotlin.jvm.JvmOverloads;

public final class CountedValue<T> {
  public final T value;
  public int count;
  
  @JvmOverloads
  
  public CountedValue(T value, int count) {
    super();
    this.value = value;
    this.count = count;
  }
}
