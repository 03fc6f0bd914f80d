/*
 * Type for nine-parameter functions; it declares no invoke method itself.
 */
package app.function;

import functional.FunctionType;

public interface Function9<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> extends FunctionType<R> {
}
