/*
 * Stream mapper that turns a Map.Entry element into its key.
 */
package app.config2;

import java.util.Map;
import java.util.function.Function;

public final class EnabledAppKeyFunction implements Function {
    @Override
    public final Object apply(Object entry) {
        return ((Map.Entry) entry).getKey();
    }
}
