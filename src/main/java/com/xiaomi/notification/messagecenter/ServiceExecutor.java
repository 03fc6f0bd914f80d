/*
 * Wraps a bound Android service behind blocking calls: each execute call hands a task to a small
 * shared thread pool, which binds the service on demand, waits for the connection and then applies
 * the caller's function to the typed interface. Connection callbacks are delivered through a
 * per-instance handler thread, and setService stores the interface, links death notification and
 * wakes waiters, all under the BindState lock. When the binder dies, disconnects or a call fails
 * through the default handler, a cached interface is cleared and the caller's recipient is told,
 * so the next call binds again. Callers wait at most three seconds for a result and otherwise get
 * the fallback or null.
 */
package com.xiaomi.notification.messagecenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.LooperExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.function.Supplier;

public final class ServiceExecutor<T extends IInterface> {
    private final Context mContext;
    private final Intent mIntent;
    private final String mTag;
    private final IBinder.DeathRecipient mRecipient;
    private final AsInterface<T> mAsInterface;
    private T mService;
    /**
     * Held as one object because unlinkToDeath only removes the exact recipient instance that was
     * passed to linkToDeath.
     */
    private final IBinder.DeathRecipient mDeath = this::binderDied;
    private final BindState mBindState;

    /**
     * Shared by every instance: one core thread, extra threads up to three only once the 128-slot
     * fair queue is full, idle extras ending after 10 seconds; when saturated the oldest queued
     * task is dropped, and a dropped execute task never completes, so its caller just times out.
     */
    private static final Executor sExecutor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(128, true),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Seconds binderService waits for a connection; this is longer than the 3-second wait in
     * execute, so a caller can give up while binding is still pending.
     */
    private static final Long SERVICE_BIND_TIME_OUT = 4L;

    private LooperExecutor mBindExecutor = null;

    private Handler mBindHandler = null;

    public ServiceExecutor(@NonNull Context context,
                           @NonNull Intent intent,
                           @NonNull String tag,
                           @NonNull AsInterface<T> asInterface,
                           @NonNull IBinder.DeathRecipient recipient) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(intent);
        Objects.requireNonNull(tag);
        Objects.requireNonNull(asInterface);
        Objects.requireNonNull(recipient);

        // Safe before the assignments below because field initializers, including the null handler
        // and executor, have already run.
        startBindThread();

        // Keeping the application context means the instance does not hold on to the passed
        // context.
        this.mContext = context.getApplicationContext();
        this.mIntent = intent;
        this.mTag = tag;
        this.mAsInterface = asInterface;
        this.mRecipient = recipient;

        this.mBindState = new BindState();
    }

    /**
     * Looks up Context.bindServiceAsUser by name and signature and invokes it for the current
     * process's user; any reflection failure is printed and reported as false.
     */
    private boolean bindServiceAsUser(@NonNull Context context,
                                      @NonNull Intent intent,
                                      @NonNull ServiceConnection conn,
                                      int flags,
                                      @NonNull Handler handler) {
        Log.d(mTag, "bindServiceAsUser()");
        Object result = null;
        UserHandle userHandle = Process.myUserHandle();
        try {
            Class<?>[] argClass = new Class[]{
                    Intent.class, ServiceConnection.class, int.class, Handler.class, UserHandle.class
            };
            Method method = Context.class.getMethod("bindServiceAsUser", argClass);
            result = method.invoke(context, intent, conn, flags, handler, userHandle);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // A null result after a caught failure, or any non-Boolean value, counts as false.
        if (result instanceof Boolean) {
            return (boolean) result;
        }
        return false;
    }

    /**
     * Reached from the death notification, from onServiceDisconnected and from handleException; it
     * acts only while an interface is cached, so the recipient is told once per cached interface
     * even if several of these paths fire.
     */
    private void binderDied() {
        Log.i(mTag, "binderDied()");
        T service = getService();
        if (service != null) {
            service.asBinder().unlinkToDeath(mDeath, 0);
            setService(null);
            mRecipient.binderDied();
        }
    }

    /**
     * Starts a bind only if none is in progress, then waits on the condition, which releases the
     * lock so setService can take it and signal. It returns on signal or timeout alike, so callers
     * must read getService again; the finally block resets the flag and unlocks even if await is
     * interrupted.
     */
    private void binderService() throws InterruptedException {
        Log.d(mTag, "binderService()");
        BindState.getLock(mBindState).lock();
        try {
        if (!BindState.isBinding(mBindState)) {
            BindState.setBinding(mBindState, true);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    Log.d(mTag, "onServiceConnected()");
                    setService(iBinder);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(mTag, "onServiceDisconnected()");
                    binderDied();
                }
            };
            // From API 29 the public bindService overload takes the executor built on the bind
            // thread's looper; older versions go through the reflective call with the handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mContext.bindService(mIntent, Context.BIND_AUTO_CREATE, mBindExecutor, connection);
            } else {
                bindServiceAsUser(mContext, mIntent, connection, Context.BIND_AUTO_CREATE, mBindHandler);
            }
        }
            // A false return means the timeout passed; a spurious wakeup is not rechecked here,
            // the caller's null check covers it.
            if (!BindState.getCondition(mBindState).await(SERVICE_BIND_TIME_OUT, TimeUnit.SECONDS)) {
                Log.d(mTag, "bind service timeout");
            }
        } finally {
            BindState.setBinding(mBindState, false);
            BindState.getLock(mBindState).unlock();
        }
    }

    /**
     * Read under the lock so pool threads see the value written by the binding callback thread.
     */
    private T getService() {
        BindState.getLock(mBindState).lock();
        try {
            return mService;
        } finally {
            BindState.getLock(mBindState).unlock();
        }
    }

    /**
     * Default error handler: logs, then drops the cached interface so the next call binds again.
     */
    private void handleException(Exception e) {
        Log.e(mTag, e.getMessage(), e);
        binderDied();
    }

    private void startBindThread(){
        if (null == mBindHandler) {
            HandlerThread handlerThread = new HandlerThread("ServiceExecutorHandler");
            handlerThread.start();
            mBindHandler = new Handler(handlerThread.getLooper());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mBindExecutor = new LooperExecutor(mBindHandler.getLooper());
        }
    }

    @FunctionalInterface
    public interface ExceptionHandler {
        void onError(Exception e);
    }

    /**
     * Called by setService to turn each connected binder into the typed interface.
     */
    public interface AsInterface<T> {
        T asInterface(IBinder iBinder);
    }

    public <R> R execute(@NonNull Function<T, R> runnable) {
        return execute(runnable, (e) -> handleException(e), null);
    }

    public <R> R execute(@NonNull Function<T, R> runnable, Supplier<R> fallback) {
        return execute(runnable, (e) -> handleException(e), fallback);
    }

    /**
     * Two fallback paths: inside the task when binding fails or the function throws, and here on
     * the caller's thread when waiting fails.
     */
    public <R> R execute(@NonNull Function<T, R> runnable,
                         @NonNull ExceptionHandler handler,
                         Supplier<R> fallback) {
        Objects.requireNonNull(runnable);
        Objects.requireNonNull(handler);
        Callable<R> callable = () -> {
            T service = getService();
            try {
                if (service == null) {
                    binderService();
                    service = getService();
                }
                if (service != null) {
                    return runnable.apply(service);
                } else {
                    // Reached when the bind timed out or the connection delivered null.
                    handler.onError(new RuntimeException("service is null,bind failed"));
                }
            } catch (Exception e) {
                // Exceptions from the caller's function land here too; with the default handler
                // that clears the cached service.
                handler.onError(e);
            }
            if (fallback != null) {
                return fallback.get();
            }
            return null;
        };

        FutureTask<R> futureTask = new FutureTask<>(callable);
        sExecutor.execute(futureTask);
        try {
            // On timeout the task is not cancelled, so the function may still run later on the
            // pool thread, and its fallback can then run there as well as below.
            return futureTask.get(3, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that get cleared when it threw.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        if (fallback != null) {
            return fallback.get();
        }
        return null;
    }

    /**
     * Binds ahead of time without blocking the caller; failures go to handleException just as in
     * execute.
     */
    public void postBindService() {
        Runnable task = () -> {
            T service = getService();
            try {
                if (service == null) {
                    binderService();
                    service = getService();
                }
                if (service == null) {
                    handleException(new RuntimeException("service is null,bind failed"));
                }
            } catch (Exception e) {
                handleException(e);
            }
        };

        sExecutor.execute(task);
    }

    /**
     * If linkToDeath throws, for example because the remote process has already died, mService is
     * not replaced and the exception goes to handleException; the reentrant lock lets binderDied
     * take it again on this thread.
     */
    public void setService(IBinder service) {
        BindState.getLock(mBindState).lock();
        try {
            if (service != null) {
                service.linkToDeath(mDeath, 0);
                mService = mAsInterface.asInterface(service);
            } else {
                mService = null;
            }
        } catch (Exception e) {
                handleException(e);
        } finally {
            // Signals in every path, including null and failure, so waiters in binderService wake
            // and check the result themselves.
            BindState.getCondition(mBindState).signalAll();
            BindState.getLock(mBindState).unlock();
        }
    }

    /**
     * Groups the lock, its condition and the binding flag; in this class the flag is only read or
     * written while mLock is held.
     */
    public static class BindState {
        private final ReentrantLock mLock = new ReentrantLock();
        private final Condition mCondition = mLock.newCondition();
        private boolean mIsBinding = false;

        public static Condition getCondition(BindState bindState) {
            return bindState.mCondition;
        }

        public static boolean isBinding(BindState bindState) {
            return bindState.mIsBinding;
        }

        public static ReentrantLock getLock(BindState bindState) {
            return bindState.mLock;
        }

        public static void setBinding(BindState bindState, boolean isBinding) {
            bindState.mIsBinding = isBinding;
        }
    }
}
