package app.reactive;

import rb.b_2;

/**
 * Joins queue fusion and b_2 in one type, so callers need only one cast.
 */
public interface FusedConditionalSubscriber<T> extends FusionQueue<T>, b_2 {}
