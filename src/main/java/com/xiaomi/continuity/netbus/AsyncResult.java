/*
 * One-shot result container: a producer completes it once with success() or error(), and consumers
 * either register listeners, which run on mExecutor, or block in await(). Completion and listener
 * registration both run under the object's monitor. Whichever of them happens second triggers
 * delivery, so a listener set after completion still fires. Listener fields are cleared after
 * dispatch.
 */
package com.xiaomi.continuity.netbus;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.concurrent.Executor;

import executor.ScanCallbackExecutor;

public final class AsyncResult<T> {
    /**
     * Status codes for await(): SUCCESS is also the default of mErrorCode, while TIMEOUT marks an
     * expired wait and FAIL an interrupted one.
     */
    public static final int FAIL = -1;
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = -2;
    /**
     * Defaults to a ScanCallbackExecutor created in the constructor; setExecutor replaces it only
     * for listeners dispatched afterwards.
     */
    private Executor mExecutor;
    private OnErrorListener mErrorListener;
    private OnSuccessListener<T> mSuccessListener;
    @Nullable
    private T mData;
    private int mErrorCode;
    @Nullable
    private String mMessage;
    /**
     * Flips once from false to true in success() or error(); every later call to either returns
     * early, so the first completion wins.
     */
    private boolean mCompleted;
    /**
     * Set while a thread is blocked in await(), so that completion knows to call notifyAll.
     */
    private boolean mIsAwaiting;
    private boolean mSuccess;

    public AsyncResult() {
        mExecutor = new ScanCallbackExecutor();
    }

    public static void notifyError(AsyncResult self, OnErrorListener listener) {
        listener.onError(self.mErrorCode, self.mMessage);
    }

    public static void notifySuccess(AsyncResult self, OnSuccessListener listener) {
        listener.onSuccess(self.mData);
    }

    private void callback() {
        if (!mCompleted) {
            return;
        }
        // Re-entering the monitor is harmless here, because every caller of this method already
        // holds it through a synchronized method.
        synchronized (this) {
            if (mIsAwaiting) {
                notifyAll();
            }
        }
        if (mSuccess) {
            // The listener is copied into a local because clearCallbacks() below nulls the field,
            // possibly before the executor runs the task.
            OnSuccessListener<T> listener = mSuccessListener;
            if (listener != null) {
                mExecutor.execute(() -> notifySuccess(this, listener));
            }
        } else {
            OnErrorListener listener = mErrorListener;
            if (listener != null) {
                mExecutor.execute(() -> notifyError(this, listener));
            }
        }
        clearCallbacks();
    }

    private void callbackError() {
        // Runs when an error listener is set; it delivers at once only if the result has already
        // completed with an error, otherwise the listener is kept for callback().
        if (!mCompleted || mSuccess) {
            return;
        }
        synchronized (this) {
            if (mIsAwaiting) {
                notifyAll();
            }
        }
        OnErrorListener listener = mErrorListener;
        if (listener != null) {
            mExecutor.execute(() -> notifyError(this, listener));
        }
        clearCallbacks();
    }

    private void callbackSuccess() {
        // Mirror of callbackError for success: it delivers immediately only when already completed
        // successfully.
        if (!mCompleted || !mSuccess) {
            return;
        }
        synchronized (this) {
            if (mIsAwaiting) {
                notifyAll();
            }
        }
        OnSuccessListener<T> listener = mSuccessListener;
        if (listener != null) {
            mExecutor.execute(() -> notifySuccessNow(this, listener));
        }
        clearCallbacks();
    }

    private void clearCallbacks() {
        synchronized (this) {
            mErrorListener = null;
            mSuccessListener = null;
        }
    }

    /**
     * Ignored if the result is already completed, so error() after success() or after an earlier
     * error() changes nothing.
     */
    public synchronized void error(int errorCode, @Nullable String msg) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        mErrorCode = errorCode;
        mMessage = msg;
        callback();
    }

    @NonNull
    public synchronized AsyncResult<T> setErrorListener(@NonNull OnErrorListener listener) {
        Objects.requireNonNull(listener);
        mErrorListener = listener;
        callbackError();
        return this;
    }

    @NonNull
    public synchronized AsyncResult<T> setExecutor(@NonNull Executor executor) {
        Objects.requireNonNull(executor);
        mExecutor = executor;
        return this;
    }

    @NonNull
    public synchronized AsyncResult<T> setSuccessListener(@NonNull OnSuccessListener<T> listener) {
        Objects.requireNonNull(listener);
        mSuccessListener = listener;
        callbackSuccess();
        return this;
    }

    public synchronized void success(@Nullable T data) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        mSuccess = true;
        mData = data;
        callback();
    }

    public static void notifySuccessNow(AsyncResult self, OnSuccessListener listener) {
        listener.onSuccess(self.mData);
    }

    /*
       this method will block thread
     */
    @NonNull
    public Result<T> await() {
        return await(0);
    }

    /*
       this method will block thread
     */
    @NonNull
    public Result<T> await(long timeoutMs) {
        // A timeout of 0 means wait without limit, as with Object.wait(0); the no-argument await()
        // relies on this.
        if (timeoutMs < 0) {
            throw new IllegalArgumentException("timeout must not be less than 0");
        }
        // Blocking the main looper thread is refused with an exception rather than returned as a
        // FAIL result.
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new RuntimeException("could not call await in main thread");
        }
        int waitCode = SUCCESS;
        String waitMessage = null;
        synchronized (this) {
            try {
                // Checking mCompleted under the same monitor that success() and error() hold means
                // completion cannot slip in between the check and wait(), so the notifyAll is not
                // missed.
                if (!mCompleted) {
                    mIsAwaiting = true;
                    wait(timeoutMs);
                }
                // wait() returns on notify, on timeout or spuriously alike, so completion is
                // checked again and an incomplete result is reported as TIMEOUT.
                if (!mCompleted) {
                    waitCode = TIMEOUT;
                }
            } catch (InterruptedException e) {
                waitCode = FAIL;
                waitMessage = "occur InterruptedException when waiting for result";
            } finally {
                // On timeout mIsAwaiting stays true, so a later completion still calls notifyAll.
                if (mCompleted) {
                    mIsAwaiting = false;
                }
            }
        }
        // Example: await(100) with no completion within 100 ms returns a Result with code TIMEOUT
        // and a null message.
        if (waitCode != SUCCESS) {
            return new Result<>(waitCode, waitMessage);
        }
        // success() leaves mErrorCode at its initial SUCCESS value, so that path returns the data.
        // Timeouts and interrupts return their own nonzero code above.
        return this.mErrorCode == SUCCESS ? new Result<>(mData) : new Result<>(mErrorCode, mMessage);
    }

    @FunctionalInterface
    public interface OnErrorListener {
        void onError(int errorCode, @Nullable String message);
    }

    @FunctionalInterface
    public interface OnSuccessListener<T> {
        void onSuccess(@Nullable T result);
    }
}
