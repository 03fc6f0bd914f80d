package functions;

/** A deferred value: invoke() computes it, e.g. the value of a lazy property. */
public interface Invokable {
    Object invoke();
}
