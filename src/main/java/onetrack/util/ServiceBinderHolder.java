/*
 * Bridges an asynchronous service binding to callers that need the binder synchronously:
 * onServiceConnected stores the binder and wakes waiters, and waitForBinder blocks until a binder,
 * a disconnect or the 30000 ms deadline.
 */
package onetrack.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceBinderHolder implements ServiceConnection {
    public IBinder binder;
    public boolean disconnected = false;

    public final IBinder waitForBinder() throws InterruptedException {
        IBinder current = binder;
        if (current != null) {
            return current;
        }
        if (current == null && !disconnected) {
            synchronized (this) {
                long deadline = System.nanoTime() / 1000000L + 30000L;
                long remaining = 30000L;
                // The remaining time is recomputed after each wake so spurious or early wakeups
                // still stop at the deadline.
                while (binder == null && !disconnected && remaining > 0) {
                    wait(remaining);
                    remaining = deadline - System.nanoTime() / 1000000L;
                }
                // A timeout with no binder ends here.
                if (binder == null && !disconnected) {
                    throw new InterruptedException("Not connect or connect timeout to google play service");
                }
            }
        }
        // After a disconnect this returns null rather than throwing.
        return binder;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (this) {
            binder = iBinder;
            notifyAll();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Marking disconnected makes later calls to waitForBinder return at once instead of
        // waiting.
        this.disconnected = true;
        this.binder = null;
    }
}
