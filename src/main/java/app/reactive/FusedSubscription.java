package app.reactive;

import org.reactivestreams.Subscription;

/** Interface for queue-fused operators that are also subscriptions. */
public interface FusedSubscription<T> extends FusionQueue<T>, Subscription {}
