package functional;

public interface ThrowingConsumer<T> {

    /**
     * Takes a value and may throw any checked exception to the caller.
     */
    void accept(T value) throws Exception;
}
