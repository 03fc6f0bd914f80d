/*
 * A concrete, final trusted future that adds no members of its own.
 */
package com.google.common.util.concurrent;

public final class e_2<V> extends AbstractFuture.TrustedFuture<V> {}
