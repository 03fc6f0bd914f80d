/*
 * A queue type built on e_2 that can also report whether it is conditional.
 */
package app.reactive;

import reactivex.core.e_2;

public interface ConditionalQueue<T> extends e_2<T> {
  boolean isConditional();
}
