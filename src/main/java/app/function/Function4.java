/*
 * Generic callable taking arguments P1 to P4 and returning R.
 */
package app.function;

import functional.FunctionType;

public interface Function4<P1, P2, P3, P4, R> extends FunctionType<R> {
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
