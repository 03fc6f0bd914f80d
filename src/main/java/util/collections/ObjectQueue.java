/*
 * Fixed 256-slot append-only buffer: size counts the filled slots, and a push made when all slots
 * are full is dropped without notice.
 */
package util.collections;

public final class ObjectQueue<T> {
    public final Object[] items = new Object[256];
    public int size = 0;

    public final void push(final Object item) {
        if (size < items.length)
            items[size++] = item;
    }
}
