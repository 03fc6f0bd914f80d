/*
 * Raw Function that casts its argument to Long and returns ServiceManager.newChannelMap for that
 * service id.
 */
package com.xiaomi.continuity;

import java.util.function.Function;

public final class ServiceIdMapper implements Function {
   @Override
   public final Object apply(Object serviceId) {
      return ContinuityConnectionManagerService.ServiceManager.newChannelMap((Long)serviceId);
   }
}
