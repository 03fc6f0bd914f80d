/*
 * Pairs requests with replies by id: newReplyId registers an empty future under a fresh id, reply
 * fills that future from another thread, and waitReply blocks on it and then drops the entry. A
 * reply may come before waitReply starts, since a stored value is returned at once.
 */
package com.xiaomi.resourcemanager.lock.base.utils;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class ReplyHelper {

    public ReplyHelper() {
        // A value in 0..99 that prefixes every id from this instance.
        mMagicNum = new SecureRandom().nextInt(100);
    }

    private final AtomicLong mIdGenerate = new AtomicLong();

    private final int mMagicNum;

    private final Map<String, ObservableFutureImpl<Bundle>> mReplyFutures = Collections.synchronizedMap(new ArrayMap<String, ObservableFutureImpl<Bundle>>());

    public String newReplyId() {
        // Bit 2 of the uptime gives a step of 1 or 5, so the counter always grows and ids never
        // repeat within an instance; e.g. counter 3 plus step 5 yields the prefix, a dash and 8.
        long step = ((int) SystemClock.uptimeMillis() & 4) + 1;
        StringBuilder sb = new StringBuilder();
        sb.append(mMagicNum).append("-");
        sb.append(mIdGenerate.addAndGet(step));

        ObservableFutureImpl<Bundle> observableFuture = new ObservableFutureImpl<>();
        mReplyFutures.put(sb.toString(), observableFuture);
        return sb.toString();
    }

    public boolean reply(String replyId, @NonNull Bundle result) {
        ObservableFutureImpl<Bundle> future = mReplyFutures.get(Objects.requireNonNull(replyId));
        // Unknown or already consumed id: there is nothing to fill.
        if (future == null) {
            return false;
        }
        future.setData(Objects.requireNonNull(result));
        return true;
    }

    @NonNull
    public Bundle waitReply(@NonNull String replyId, int timeout, @NonNull TimeUnit timeUnit) throws TimeoutException, InterruptedException {
        final ObservableFutureImpl<Bundle> future = mReplyFutures.get(Objects.requireNonNull(replyId));
        if (future == null) {
            throw new IllegalStateException("not found reply future.");
        }
        final Bundle result = future.get(timeout, Objects.requireNonNull(timeUnit));
        // The entry is removed only after a result arrives; a timeout or interrupt propagates
        // first and leaves it in the map.
        mReplyFutures.remove(replyId);
        return Objects.requireNonNull(result);
    }

}
