package sequence;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * A sequence-like object that provides an iterator over its elements.
 *
 * @param T the type of elements to iterate
 */
public interface SequenceIterable<T> {

    /**
     * Returns an iterator that can be used to iterate elements of this sequence.
     */
    @NotNull
    public abstract Iterator<T> iterator();
}
