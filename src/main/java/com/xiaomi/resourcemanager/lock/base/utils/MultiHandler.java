/*
 * Runs tasks one at a time on a background handler thread created per tag, tracking each pending
 * task under a "tag$$token" key in a shared map. Each PostMethod from get posts at most once: it
 * records itself in the key's list, then posts a runnable that runs the task only if still listed
 * and afterwards unlists itself, dropping the key when the list empties. Removing a key through
 * removeTask therefore cancels its tasks that have not started yet. postIfAbsent posts only when
 * no task is pending for the key.
 */
package com.xiaomi.resourcemanager.lock.base.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.continuity.messagecenter.ParcelableTaskWrapper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class MultiHandler {
    private static final String TAG = "MultiHandler";

    private final Map<String, Handler> mHandlers = new ArrayMap<>();

    // pending post methods per task key; a task only runs while it is still listed here
    private final Map<String, List<PostMethod>> mTaskQueue = Collections.synchronizedMap(new ArrayMap<>());

    /**
     * Threads start on first use of a tag and are reused for every later call with that tag; the
     * lock stops two callers creating threads for the same tag.
     */
    @Nullable
    private Handler getH(@NonNull String tag) {
        synchronized (mHandlers) {
            if (!mHandlers.containsKey(tag)) {
                HandlerThread t = new HandlerThread(tag);
                t.start();
                mHandlers.put(tag, new Handler(t.getLooper()));
            }
            return mHandlers.get(Objects.requireNonNull(tag));
        }
    }

    /**
     * For example, tag "io" and token "a" give "io$$a".
     */
    @NonNull
    private String getKey(@NonNull String tag, @NonNull String token) {
        return tag + "$$" + token;
    }

    /**
     * Returns a new one-shot poster on each call, sharing the tag's handler and the task map.
     */
    public PostMethod get(@NonNull String tag, @NonNull String token) {
        Handler h = getH(tag);
        String k = getKey(tag, token);
        return new PostMethodImpl(h, k, mTaskQueue);
    }

    public boolean hasTag(@NonNull String tag, @NonNull String token) {
        return mTaskQueue.containsKey(getKey(tag, token));
    }

    public boolean isEmptyTask() {
        return mTaskQueue.isEmpty();
    }

    /**
     * Tasks already queued under this key then fail their membership check and skip; a task
     * already running is not stopped.
     */
    public boolean removeTask(@NonNull String tag, @NonNull String token) {
        return mTaskQueue.remove(getKey(tag, token)) != null;
    }

    public interface PostMethod {
        boolean post(@NonNull Runnable r);

        boolean postIfAbsent(@NonNull Runnable r);
    }

    public static class PostMethodImpl implements PostMethod {
        private final Handler mHandler;
        private final String mKey;
        private final Map<String, List<PostMethod>> mTaskQueue;
        /**
         * Set by the first post, so a second post on the same instance returns false.
         */
        private boolean mAlreadyPosted;

        public PostMethodImpl(Handler h, String key, Map<String, List<PostMethod>> queue) {
            mHandler = h;
            mKey = key;
            mTaskQueue = queue;
        }

        @Override
        public boolean post(@NonNull Runnable r) {
            // 同一个实例重复调用是不合法的
            boolean b = !mAlreadyPosted;
            Logger.d(TAG, "post %s, is succ %s", mKey, b);
            if (!b) return false;
            mAlreadyPosted = true;

            Objects.requireNonNull(r);

            // The map is registered before the handler post so the runnable's check finds this
            // entry; synchronizedMap locks on itself, matching these synchronized blocks.
            synchronized (mTaskQueue) {
                List<PostMethod> list = mTaskQueue.get(mKey);
                if (list == null) {
                    list = new LinkedList<>();
                    mTaskQueue.put(mKey, list);
                }
                list.add(this);
            }

            mHandler.post(() -> {
                synchronized (mTaskQueue) {
                    if (!mTaskQueue.containsKey(mKey)) {
                        return;
                    }
                    List<PostMethod> lock = mTaskQueue.get(mKey);
                    // A key recreated by a newer post after removal holds other instances, so this
                    // one still skips.
                    if (lock == null || lock.isEmpty() || !lock.contains(this)) {
                        Logger.d(TAG, "perform task, but is not validate: %s", mKey);
                        return;
                    }
                }
                // Runs outside the lock so a long task does not block other map users.
                Sugar.eat(new ParcelableTaskWrapper(r));
                Logger.d(TAG, "post runt %s", mKey);
                synchronized (mTaskQueue) {
                    List<PostMethod> lock = mTaskQueue.get(mKey);
                    if (lock != null) {
                        lock.remove(this);
                        if (lock.isEmpty()) {
                            mTaskQueue.remove(mKey);
                        }
                    }
                }
            });
            return true;
        }

        @Override
        public boolean postIfAbsent(@NonNull Runnable r) {
            // Check and registration share one lock, so two concurrent calls cannot both post for
            // a free key.
            synchronized (mTaskQueue) {
                if (!mTaskQueue.containsKey(mKey)) {
                    return post(r);
                }
            }
            Logger.d(TAG, "- post %s, is succ %s", mKey, false);
            return false;
        }
    }
}
