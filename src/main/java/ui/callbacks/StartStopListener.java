/*
 * Pair of callbacks for starting and stopping.
 */
package ui.callbacks;

public interface StartStopListener {
    void start();
    void stop();
}
