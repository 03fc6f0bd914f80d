/*
 * Callback that takes a BonjourCloseable; as a functional interface it can be a lambda.
 */
package com.xiaomi.mi_connect_service.bonjour;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface CloseableConsumer {
  
  void accept(@NotNull BonjourCloseable closeable);
}
