package disposable;

import reactive.Disposable;

/**
 * Holds disposables: remove takes one out, removeAndDispose also disposes it.
 */
public interface DisposableContainer {
    boolean add(Disposable d);

    boolean remove(Disposable d);

    boolean removeAndDispose(Disposable d);
}
