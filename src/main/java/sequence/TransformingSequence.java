/*
 * Maps a sequence lazily. Each iterator it returns pulls one source element per next call and
 * applies the transformer to it, so nothing is computed until elements are read. Each iterator()
 * call asks the source for its own iterator.
 */
package sequence;

import java.util.Iterator;

import app.function.Function1;

import org.jetbrains.annotations.NotNull;

public final class TransformingSequence<T, R> implements SequenceIterable<R> {
    @NotNull
    public final SequenceIterable<T> sequence;
    @NotNull
    public final Function1<T, R> transformer;

    public TransformingSequence(@NotNull SequenceIterable sequence, @NotNull Function1 transformer) {
        this.sequence = (SequenceIterable<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    @Override
    @NotNull
    public final Iterator<R> iterator() {
        return new Iterator<R>() {
            @NotNull
            private final Iterator<T> iterator;

            @Override
            public final boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public final R next() {
                // The transformer runs once per element fetched and never ahead of time. On an
                // exhausted source, next fails the way the source iterator does.
                return transformer.invoke(iterator.next());
            }

            @Override
            public final void remove() {
                // Removal is refused, so the source is never changed through this iterator.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            {
                // The source iterator is fetched here, when iterator() is called, not when
                // elements are first read.
                this.iterator = sequence.iterator();
            }
        };
    }

}
