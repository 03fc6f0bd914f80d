package reactivex.core;

/**
 * Queue of values of type T (parent of app.reactive.ConditionalQueue).
 */
public interface e_2<T> {
}
