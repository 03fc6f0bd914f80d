/*
 * Collects disposables so they can be disposed together. The list is guarded by the instance lock
 * and by a volatile flag checked both before and inside the lock. Once disposed, the container
 * stays disposed: add disposes its argument at once and remove finds nothing.
 */
package disposable;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import reactive.Disposable;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created on the first add and set to null by dispose; duplicates are kept.
     */
    public LinkedList disposables;
    public volatile boolean disposed;

    @Override
    public final boolean remove(Disposable d) {
        // A null argument throws before any state is read.
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }
            if (this.disposables != null) {
                // Removes one occurrence without disposing it.
                if (this.disposables.remove(d)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final boolean removeAndDispose(Disposable d) {
        if (!remove(d)) {
            return false;
        }
        // Only items that were present are disposed here.
        d.dispose();
        return true;
    }

    @Override
    public final boolean add(Disposable d) {
        if (this.disposed) {
            d.dispose();
            return false;
        } else {
            synchronized (this) {
                if (this.disposed) {
                    d.dispose();
                    return false;
                }
                LinkedList linkedList = this.disposables;
                if (linkedList == null) {
                    linkedList = new LinkedList();
                    this.disposables = linkedList;
                }
                linkedList.add(d);
                return true;
            }
        }
    }

    @Override
    public final void dispose() {
        if (this.disposed) {
            return;
        }
        List linkedList;
        List list;
        synchronized (this) {
            if (this.disposed) {
                return;
            }
            // The list is detached under the lock and disposed after it, so member disposal runs
            // without holding this lock.
            this.disposed = true;
            linkedList = this.disposables;
            list = null;
            this.disposables = null;
        }
        if (linkedList != null) {
            for (Disposable disposable : (List<Disposable>) linkedList) {
                try {
                    disposable.dispose();
                } catch (Throwable th) {
                    // Fatal errors are rethrown at once. Others are gathered so every member is
                    // still tried.
                    Exceptions.throwIfFatal(th);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(th);
                }
            }
            if (list != null) {
                // One error is rethrown through wrapOrThrow; two or more are combined in a
                // CompositeException.
                if (list.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow((Throwable) list.get(0));
                }
                throw new CompositeException(list);
            }
        }
    }
}
