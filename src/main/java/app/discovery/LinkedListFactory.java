/*
 * Mapping function for computeIfAbsent that ignores the key and returns a new empty LinkedList.
 */
package app.discovery;

import java.util.LinkedList;
import java.util.function.Function;

public final class LinkedListFactory implements Function {
    @Override
    public final Object apply(Object type) {
        return new LinkedList();
    }
}
