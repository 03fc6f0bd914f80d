/*
 * Raw BiFunction that casts the key to ServiceName and the value to Set, then delegates to
 * ServiceManager.removeChannelIdFromSet with the channel id and result flag array fixed at
 * construction.
 */
package com.xiaomi.continuity;

import java.util.Set;
import java.util.function.BiFunction;

public final class ServiceSetCombiner implements BiFunction {
    public final int channelId;
    public final boolean[] resultFlag;

    public ServiceSetCombiner(boolean[] resultFlag, int channelId) {
        this.channelId = channelId;
        this.resultFlag = resultFlag;
    }

   @Override
   public final Object apply(Object key, Object value) {
      ServiceName name = (ServiceName)key;
      Set set = (Set)value;
      return ContinuityConnectionManagerService.ServiceManager.removeChannelIdFromSet(this.channelId, this.resultFlag, name, set);
   }
}
