/*
 * Coroutine scope on the IO dispatcher that is also a BonjourSession, so closing the session
 * cancels every coroutine launched in it.
 */
package com.xiaomi.mi_connect_service.bonjour;

import app.bonjour.ResourceRequest;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmOverloads;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.jetbrains.annotations.NotNull;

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
    // The SupervisorJob stops one failing child from cancelling its siblings. It is also the Job
    // that close cancels, after which new launches in this scope are cancelled at once.
    this.context = Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null));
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
