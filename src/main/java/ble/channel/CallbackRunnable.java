/*
 * Binds a listener to a fixed status so the callback can be posted and run later.
 */
package ble.channel;

public final class CallbackRunnable implements Runnable {
    public final StatusListener callback;
    public final int result;

    public CallbackRunnable(StatusListener callback, int result) {
        this.callback = callback;
        this.result = result;
    }

    public final void run() {
        callback.onStatus(result);
    }
}
