/*
 * Provides one shared Handler, INSTANCE, whose messages run on a dedicated HandlerThread that is
 * started with display priority when the class initializes.
 */
package app.ble3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public final class BackgroundHandler2 extends Handler {
    public static final BackgroundHandler2 INSTANCE;

    static {
        HandlerThread thread = new HandlerThread("Idm:BackgroundHandler", Process.THREAD_PRIORITY_DISPLAY);
        thread.start();
        // The looper is read only after start, because HandlerThread.getLooper returns null for a
        // thread that is not yet alive.
        BackgroundHandler2 handler = new BackgroundHandler2(thread.getLooper());
        handler.getLooper().getThread().getId();
        INSTANCE = handler;
    }

    public BackgroundHandler2(Looper looper) {
        super(looper);
    }
}
