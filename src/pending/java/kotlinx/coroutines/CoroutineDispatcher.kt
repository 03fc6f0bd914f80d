/*
 * Base class for context elements that intercept continuations and decide where their blocks run.
 * It registers under the ContinuationInterceptor key, and the polymorphic Key lets lookups and
 * removals by either ContinuationInterceptor or CoroutineDispatcher find it. interceptContinuation
 * wraps each continuation in a DispatchedContinuation, and releaseInterceptedContinuation calls k
 * on it. Subclasses supply dispatch.
 */
package kotlinx.coroutines

import kotlin.ExperimentalStdlibApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey
import kotlinx.coroutines.internal.DispatchedContinuation

abstract class CoroutineDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * The safe cast makes lookups by this key return null for interceptors that are not a
     * CoroutineDispatcher.
     */
    @ExperimentalStdlibApi
    companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor,
        { it as? CoroutineDispatcher }
    )

    /**
     * Kept final so every key lookup goes through the polymorphic helper.
     */
    @OptIn(ExperimentalStdlibApi::class)
    final override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        getPolymorphicElement(key)

    @OptIn(ExperimentalStdlibApi::class)
    final override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        minusPolymorphicKey(key)

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Returns false only for instances of x1_2.
     */
    open fun W(): Boolean = this !is x1_2

    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    /**
     * The cast expects a continuation produced by interceptContinuation and throws
     * ClassCastException for any other.
     */
    final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).k()
    }

    /**
     * Formats as the simple class name, an at sign, and the result of h0_2.a on this instance.
     */
    override fun toString(): String =
        "${this::class.java.simpleName}@${h0_2.a(this)}"
}
