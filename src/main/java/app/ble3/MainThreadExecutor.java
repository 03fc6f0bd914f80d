/*
 * Wraps an Android Handler bound to the given Looper as an ExecutorService, so submit and
 * invokeAll from AbstractExecutorService all end in execute. A task runs inline when the caller is
 * already on that Looper's thread and is posted to the handler otherwise. The executor never
 * reports shutdown, and the shutdown and awaitTermination calls throw.
 */
package app.ble3;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public final class MainThreadExecutor extends AbstractExecutorService {
    public final Handler handler;

    public MainThreadExecutor(final Looper looper) {
        handler = new Handler(looper);
    }

    @Deprecated
    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void execute(final Runnable command) {
        final Handler mainHandler = handler;
        // Run inline when already on the handler's thread, otherwise post to it
        if (mainHandler.getLooper() == Looper.myLooper())
            command.run();
        else
            mainHandler.post(command);
    }

    @Override
    public boolean isShutdown() {
        // Always false, because nothing here stops the executor; shutdown and shutdownNow throw
        // instead.
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Deprecated
    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }
}
