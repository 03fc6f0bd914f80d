package app.supplier;

/**
 * 提供一个值
 *
 * @param <T> 所提供值的类型
 */
public interface Supplier2<T> {
    /**
     * Returns the supplied value; this interface sets no rule on null results or on whether
     * repeated calls return the same object.
     */
    T get();
}
