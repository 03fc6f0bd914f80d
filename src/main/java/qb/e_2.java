/*
 * Adds nothing to Subscriber; b_2.a accepts only this type.
 */
package qb;

import org.reactivestreams.Subscriber;

public interface e_2<T> extends Subscriber<T> {
}
