/*
 * Raw Function that casts its argument to ServiceName and returns the result of
 * ServiceManager.newChannelIdSet for it.
 */
package com.xiaomi.continuity;

import java.util.function.Function;

public final class ServiceNameMapper implements Function {
   @Override
   public final Object apply(Object serviceName) {
      return ContinuityConnectionManagerService.ServiceManager.newChannelIdSet((ServiceName)serviceName);
   }
}
