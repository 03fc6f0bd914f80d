/*
 * Shared no-op and fallback callbacks: an action and a runnable that do nothing, and an error
 * consumer that passes errors to RxJava's global error hook. Each is one stateless instance held
 * in a static field, and the two no-ops name themselves in toString.
 */
package rx.functions;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import functional.ThrowingAction;
import functional.ThrowingConsumer;

import io.reactivex.plugins.RxJavaPlugins;

public final class RxActions {
    public static final EmptyAction emptyAction = new EmptyAction();
    public static final EmptyRunnable emptyRunnable = new EmptyRunnable();
    public static final ErrorConsumer errorConsumer = new ErrorConsumer();

    public static final class EmptyAction implements ThrowingAction {
        public final String toString() {
            return "EmptyAction";
        }
    }

    public static final class EmptyRunnable implements Runnable {
        /**
         * run ignores every call, so this instance can fill any Runnable slot where nothing should
         * happen.
         */
        @Override // java.lang.Runnable
        public final void run() {
        }

        public final String toString() {
            return "EmptyRunnable";
        }
    }

    /**
     * Error fallback: wraps the error in OnErrorNotImplementedException and hands it to
     * RxJavaPlugins.onError. A non-Throwable argument throws ClassCastException.
     */
    public static final class ErrorConsumer implements ThrowingConsumer {
        @Override // functional.ThrowingConsumer
        public final void accept(Object error) throws Exception {
            RxJavaPlugins.onError(new OnErrorNotImplementedException((Throwable) error));
        }
    }
}
