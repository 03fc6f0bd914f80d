// Stand-in for the component container of the Firebase components library (its members are not
// public there): gives the set of every registered instance of a type.
package components;

import java.util.Set;

public interface ComponentContainer {
    <T> Set<T> setOf(Class<T> type);
}
