package app.reactive;

import io.reactivex.disposables.Disposable;

/**
 * Joins queue fusion and Disposable in one type, so callers need only one cast.
 */
public interface FusedConditionalSubscriber<T> extends FusionQueue<T>, Disposable {}
