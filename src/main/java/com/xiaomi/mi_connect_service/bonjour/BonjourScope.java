package com.xiaomi.mi_connect_service.bonjour;

import app.bonjour.ResourceRequest;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmOverloads;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.g0_2;
import kotlinx.coroutines.q0_2;
import kotlinx.coroutines.u1_2;

import org.jetbrains.annotations.NotNull;

/**
 * Session that is also a coroutine scope. Its context is built once in the constructor and
 * returned unchanged by getCoroutineContext.
 */
public final class BonjourScope implements BonjourSession, CoroutineScope {
  public int counter;
  @NotNull 
  public final ResourceRequest scopeOwner;
  @NotNull 
  public final CloseableConsumer callback;
  @NotNull 
  public final CoroutineContext context;
  
  @JvmOverloads
  
  public BonjourScope(@NotNull 
  ResourceRequest scopeOwner, @NotNull 
  CloseableConsumer callback) {
    super();
    this.scopeOwner = scopeOwner;
    this.callback = callback;
    // Each instance builds its own context, so scopes share no context object.
    this.context = q0_2.b.plus(u1_2.a());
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
