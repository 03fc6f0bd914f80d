/*
 * Callback told whether a connection is now up or down.
 */
package spp;

public interface ConnectionStateListener {
    void onStateChanged(boolean connected);
}
