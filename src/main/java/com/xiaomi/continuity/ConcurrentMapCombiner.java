/*
 * Wraps ServiceManager.dropIfEmpty as a raw BiFunction, casting the key to Long and the value to
 * ConcurrentHashMap and returning the call's result unchanged.
 */
package com.xiaomi.continuity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public final class ConcurrentMapCombiner implements BiFunction {
   @Override
   public final Object apply(Object key, Object value) {
      return ContinuityConnectionManagerService.ServiceManager.dropIfEmpty((Long)key, (ConcurrentHashMap)value);
  }
}
