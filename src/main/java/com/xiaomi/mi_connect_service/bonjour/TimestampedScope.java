/*
 * Coroutine scope on the IO dispatcher that records an elapsed-time stamp on demand.
 * updateTimestamp reads the clock from the ProviderRegistrar callback, and close cancels every
 * coroutine launched in the scope.
 */
package com.xiaomi.mi_connect_service.bonjour;

import app.bonjour.ProviderRegistrar;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmOverloads;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.jetbrains.annotations.NotNull;

public final class TimestampedScope implements TimestampedCloseable, CoroutineScope {
  /**
   * Zero until updateTimestamp first runs; after that it holds the last value of
   * currentElapsedTime.
   */
  public long timestamp;
  @NotNull 
  public final CloseableConsumer owner;
  @NotNull 
  public final ProviderRegistrar callback;
  @NotNull 
  public final CoroutineContext context;
  
  @JvmOverloads
  
  public TimestampedScope(@NotNull 
  CloseableConsumer owner, @NotNull 
  ProviderRegistrar callback) {
    super();
    this.owner = owner;
    this.callback = callback;
    // Same IO-plus-SupervisorJob setup as BonjourScope; close cancels this SupervisorJob.
    this.context = Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null));
  }
  
  @Override
  public void updateTimestamp() {
    this.timestamp = this.callback.currentElapsedTime();
  }
  
  @Override
  public void close() {
    CoroutineScopeKt.cancel(this, null);
  }
  
  @Override
  @NotNull
  public CoroutineContext getCoroutineContext() {
    return this.context;
  }
}
