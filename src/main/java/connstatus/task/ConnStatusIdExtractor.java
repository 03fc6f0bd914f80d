/*
 * Returns the deviceType of a ConnStatusProvider.Entry as an int; any other argument type fails
 * the cast.
 */
package connstatus.task;

import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.ToIntFunction;

public final class ConnStatusIdExtractor implements ToIntFunction {
    @Override
    public final int applyAsInt(Object t2) {
        return ((ConnStatusProvider.Entry) t2).deviceType;
    }
}
