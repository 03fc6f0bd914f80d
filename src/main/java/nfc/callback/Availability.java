/*
 * Single-method callback reporting whether something is currently available.
 */
package nfc.callback;

public interface Availability {
    boolean isAvailable();
}
