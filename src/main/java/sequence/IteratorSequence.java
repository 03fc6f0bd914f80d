package sequence;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * A sequence that returns values through the given iterator.
 */
public final class IteratorSequence implements SequenceIterable<Object> {
    public final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    @NotNull
    public final Iterator<Object> iterator() {
        // Every call returns the same iterator, so the sequence can be traversed only once. A
        // later traversal continues where the last one stopped.
        return iterator;
    }
}
