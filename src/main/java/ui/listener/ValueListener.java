/*
 * Callback with separate notifications for an index and a value of type T.
 */
package ui.listener;

public interface ValueListener<T> {
    void onIndex(final int index);

    void onValue(final T value);

}
