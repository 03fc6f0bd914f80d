/*
 * Sequence that also gives random access to a non-null element by index.
 */
package sequence;

import org.jetbrains.annotations.NotNull;

public interface IndexedSequence<T> extends SequenceIterable<T> {
    @NotNull
    public T get(int index);
}
