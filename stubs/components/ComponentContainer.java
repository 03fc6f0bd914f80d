// Stand-in for the component container of the Firebase components library (its members are not
// public there): gives one registered instance of a type, a deferred one, or the set of every one.
package components;

import java.util.Set;
import java.util.function.Supplier;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Supplier<T> getProvider(Class<T> type);

    <T> Set<T> setOf(Class<T> type);
}
