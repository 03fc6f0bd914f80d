package functional;

/**
 * Marker of a callable returning R (the app.function.FunctionN interfaces extend it).
 */
public interface FunctionType<R> {
}
