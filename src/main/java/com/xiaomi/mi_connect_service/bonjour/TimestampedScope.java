package com.xiaomi.mi_connect_service.bonjour;

import app.bonjour.ProviderRegistrar;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmOverloads;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.g0_2;
import kotlinx.coroutines.q0_2;
import kotlinx.coroutines.u1_2;

import org.jetbrains.annotations.NotNull;

/**
 * Scope like BonjourScope that also records when it was last refreshed, using the registrar's
 * elapsed-time clock.
 */
public final class TimestampedScope implements TimestampedCloseable, CoroutineScope {
  /**
   * This stays 0 until updateTimestamp is first called.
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
    this.context = q0_2.b.plus(u1_2.a());
  }
  
  @Override
  public void updateTimestamp() {
    // The value is overwritten, not accumulated; only the latest reading is kept.
    this.timestamp = this.callback.currentElapsedTime();
  }
  
  @Override
  public void close() {
    g0_2.a(this);
  }
  
  @Override
  @NotNull
  public CoroutineContext getCoroutineContext() {
    return this.context;
  }
}
