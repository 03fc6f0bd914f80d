/*
 * Takes a value and extra arguments and returns a non-null value of the same type.
 */
package transmitter;

import androidx.annotation.NonNull;

public interface Formatter2<V> {

    @NonNull
    public V format(V v, Object... args);

}
