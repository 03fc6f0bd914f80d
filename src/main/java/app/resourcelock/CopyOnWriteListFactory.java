/*
 * Creates an empty CopyOnWriteArrayList whatever the key; ResourcePool.putResourceRecord uses it
 * as the computeIfAbsent factory for a biz id's record list.
 */
package app.resourcelock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * 用于 ConcurrentHashMap.computeIfAbsent 的列表构造工厂类
 */
public final class CopyOnWriteListFactory implements Function<String, List<ResourceRecord>> {

    @Override
    public List<ResourceRecord> apply(String mapKey) {
        return new CopyOnWriteArrayList<>();
    }
}
