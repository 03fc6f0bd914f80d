package dist.util;

import android.os.Handler;
import android.os.HandlerThread;

import android.os.Process;
import androidx.annotation.NonNull;

import java.io.Closeable;

/**
 * A utility class to spin up a {@link HandlerThread} and release it.
 * <p>
 * See {@link #newHandlerThread()} for more details.
 */
@Deprecated
public final class ThreadUtil {
  static {
    Math.max(Runtime.getRuntime().availableProcessors() + 1, 5);
  }

  public interface Releasable extends Closeable {
  }

  /**
   * Instantiates a {@link HandlerThreadResource}, which runs tasks on a newly started
   * {@link HandlerThread}.
   */
  @NonNull
  public static HandlerThreadResource newHandlerThread() {
    return new HandlerThreadResource();
  }

  public static final class HandlerThreadResource implements Releasable {

    public final HandlerThread thread;

    @NonNull
    public final Handler handler;

    /**
     * The thread starts at construction. getLooper blocks until its looper is ready, so the
     * handler must be created after start().
     */
    public HandlerThreadResource() {
      final String threadName = "t-" + this.hashCode() + "-init_virtual_camera_provider";
      thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_DEFAULT);
      thread.start();
      handler = new Handler(thread.getLooper(), null);
    }

    @NonNull
    public final Handler getHandler() {
      return handler;
    }

    @Override
    public final void close() {
      // Drops queued tasks, but a task already running still finishes. A quit thread cannot be
      // reused, so later work needs a new resource.
      handler.removeCallbacksAndMessages(null);
      thread.quit();
    }
  }

}
