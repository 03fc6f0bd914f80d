/*
 * Generic callable taking one P1 argument and returning R.
 */
package app.function;

import functional.FunctionType;

public interface Function1<P1, R> extends FunctionType<R> {
    R invoke(P1 p1);
}
