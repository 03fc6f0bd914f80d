/*
 * Exposes a count that can be read and reset.
 */
package ui.callbacks;

public interface Countable {
    int getCount();
    void reset();
}
