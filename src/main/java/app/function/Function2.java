/*
 * Generic callable taking arguments P1 and P2 and returning R.
 */
package app.function;

import functional.FunctionType;

public interface Function2<P1, P2, R> extends FunctionType<R> {
    R invoke(P1 p1, P2 p2);
}
