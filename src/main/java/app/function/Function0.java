/*
 * Generic callable with no arguments that returns R, extending FunctionType.
 */
package app.function;

import functional.FunctionType;

public interface Function0<R> extends FunctionType<R> {
    R invoke();
}
