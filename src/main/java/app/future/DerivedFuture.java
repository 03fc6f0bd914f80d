/*
 * Adds nothing to WaitableFuture's blocking wait logic and only passes on its type parameter.
 */
package app.future;

public class DerivedFuture<T> extends WaitableFuture<T> {
}
