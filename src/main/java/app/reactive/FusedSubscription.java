package app.reactive;

import zi.c_2;

/** Interface for queue-fused operators that are also subscriptions. */
public interface FusedSubscription<T> extends FusionQueue<T>, c_2 {}
