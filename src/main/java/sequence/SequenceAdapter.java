/*
 * Wraps a SequenceIterable as a java.lang.Iterable so it can be used in for-each loops and in APIs
 * that take an Iterable.
 */
package sequence;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class SequenceAdapter implements Iterable<Object> {
    public final SequenceIterable sequence;

    public SequenceAdapter(SequenceIterable sequence) {
        this.sequence = sequence;
    }

    @Override
    @NotNull
    public final Iterator<Object> iterator() {
        // Each call asks the wrapped sequence again, so an IteratorSequence hands back its same
        // single iterator every time.
        return sequence.iterator();
    }
}
