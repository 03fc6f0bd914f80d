/*
 * A BonjourCloseable that can also record when it was last touched.
 */
package com.xiaomi.mi_connect_service.bonjour;

public interface TimestampedCloseable extends BonjourCloseable {
  
  void updateTimestamp();
}
