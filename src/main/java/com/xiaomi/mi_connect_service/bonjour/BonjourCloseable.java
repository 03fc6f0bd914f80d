/*
 * Common close contract, extended by BonjourSession and TimestampedCloseable.
 */
package com.xiaomi.mi_connect_service.bonjour;

public interface BonjourCloseable {
  
  void close();
}
