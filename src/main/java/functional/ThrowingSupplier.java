/*
 * Boolean-producing callback whose getAsBoolean may throw any checked exception.
 */
package functional;

public interface ThrowingSupplier<T> {

    boolean getAsBoolean() throws Exception;
}
