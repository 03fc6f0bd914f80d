/*
 * Pairs an Integer, which may be null, with the System.nanoTime reading taken at construction.
 */
package coap.observe;

public final class TimedValue {
   public final Integer value;
   public final long timestampNanos;   // timestamp

   public TimedValue(Integer value) {
      long timestampNanos = System.nanoTime();
      this.value = value;
      this.timestampNanos = timestampNanos;
   }
}
