/*
 * A future type that adds no methods; its annotation steers tests toward building real futures
 * instead of mocks.
 */
package com.google.common.util.concurrent;

import com.google.errorprone.annotations.DoNotMock;

import java.util.concurrent.Future;

@DoNotMock("Use the methods in Futures (like immediateFuture) or SettableFuture")
@ElementTypesAreNonnullByDefault
public interface f_2<V> extends Future<V> {}
