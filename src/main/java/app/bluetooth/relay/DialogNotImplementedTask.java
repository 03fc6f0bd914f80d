/*
 * Runnable that A2dpRelayExecutor posts on failure paths; it only logs a warning.
 */
package app.bluetooth.relay;

import app.ble3.Logger2;

public final class DialogNotImplementedTask implements Runnable {
    @Override
    public final void run() {
        Logger2.warn("A2DPRelayExecutor", "showDialog not implemented!");
    }
}
