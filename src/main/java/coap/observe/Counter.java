/*
 * Holds one shared integer that callers update atomically.
 */
package coap.observe;

import java.util.concurrent.atomic.AtomicInteger;

public final class Counter {

   public final AtomicInteger value = new AtomicInteger();
}
