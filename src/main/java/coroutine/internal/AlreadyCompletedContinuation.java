/*
 * Shared singleton continuation standing for a coroutine that has already finished: asking for its
 * context or resuming it throws IllegalStateException, and only toString returns normally.
 */
package coroutine.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class AlreadyCompletedContinuation implements Continuation<Object> {
    @NotNull
    public static final AlreadyCompletedContinuation INSTANCE = new AlreadyCompletedContinuation();

    @Override
    @NotNull
    public final CoroutineContext getContext() {
        throw new IllegalStateException("This continuation is already complete".toString());
    }

    /**
     * Any result passed here, success or failure, is rejected by the same exception, so nothing
     * can ever be resumed through INSTANCE.
     */
    @Override
    public final void resumeWith(@NotNull Object result) {
        throw new IllegalStateException("This continuation is already complete".toString());
    }

    @Override
    @NotNull
    public final String toString() {
        return "This continuation is already complete";
    }
}
