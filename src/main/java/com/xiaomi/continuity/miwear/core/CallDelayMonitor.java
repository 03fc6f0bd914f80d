/*
 * Tracks outstanding calls in first-in, first-out order and periodically measures how long the
 * oldest one has waited, reporting level changes through that entry's callback onQos. addTask
 * appends an entry and schedules a check; removeTask and removeDevicePacket drop entries, and
 * removeTask keeps up to 16 of them for reuse. Checks run on a dedicated handler thread, and
 * scheduleCheck posts a new one only while no posted check is pending. Each check re-posts itself
 * until the send buffer is empty. The buffers and counters are guarded by one static lock, and
 * onQos is called after that lock is released.
 */
package com.xiaomi.continuity.miwear.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class CallDelayMonitor {
    private static final String TAG = "Miwear-BtMonitor";
    /**
     * Static, so every instance shares this single lock for its buffers and counters.
     */
    private static final Object sLock = new Object();
    private static final int TM_INTERVAL_LONG = 300000;
    private static final int TM_INTERVAL_NORMAL = 500;
    private static final int TM_INTERVAL_SHORT = 100;
    private static final int MAX_RECYCLE_SIZE = 16;
    private static final int REPORT_BATCH_SIZE = 20;
    private static final int QOS_REPORT_MIN_INTERVAL = 500;

    /**
     * Number of entries in mSendBuffer; it is changed only under sLock but read without it by
     * scheduleCheck, checkDelay and getCheckInterval, hence volatile.
     */
    private volatile int mTaskCount = 0;
    /**
     * Posted checks that have not run yet; scheduleCheck posts only when this is zero, and
     * onCheckTask decrements it on entry.
     */
    private final AtomicInteger mCheckTaskCnt = new AtomicInteger(0);
    /**
     * Sum of packSize over the entries in mSendBuffer; zero selects the five-minute check
     * interval.
     */
    private long mSendDataSize = 0;
    /**
     * Delay measured by the latest check, used by getCheckInterval to pick the next interval.
     */
    private volatile int mLastCheckDelay = 0;

    private final LinkedList<CallTaskEntry> mSendBuffer = new LinkedList<>();
    /**
     * Entries taken out by removeTask, reused by addTask to avoid allocating; capped at 16.
     */
    private final LinkedList<CallTaskEntry> mRecycleBuffer = new LinkedList<>();
    private final Runnable mCheckTask = new MiwearTaskRunnable(this, 0);
    private final Handler mHandler;

    /**
     * Level and time of the last onQos report, both starting at 0, so a first check at level 2 or
     * higher always reports.
     */
    private int mLastReportLevel = 0;
    private long mLastReportTime = 0;

    /**
     * Each instance starts its own thread; every delay check, and any onQos call it makes, runs on
     * this thread.
     */
    public CallDelayMonitor() {
        HandlerThread handlerThread = new HandlerThread("BtCallMonitor");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }
    /**
     * Static entry point that runs one check pass on the given monitor.
     */
    public static void runCheckTask(CallDelayMonitor callDelayMonitor) { callDelayMonitor.onCheckTask(); }
    // Returns whether to continue to check.
    private boolean checkDelay() {
        // 监测时延
        final CallTaskEntry frontEntry;
        final long startTime;
        final int uniqueId;
        final MiwearCore.IAsyncCallback callback;
        // The peek and reading the entry are guarded. Reporting happens after the lock is
        // released.
        synchronized (sLock) {
            if (this.mSendBuffer.isEmpty()) {
                return false;
            }
            // Peek, not poll: the entry stays queued. Because addTask appends at the tail, the
            // front is the oldest outstanding call.
            frontEntry = this.mSendBuffer.peek();
            if (frontEntry == null) {
                return false;
            }
            startTime = CallTaskEntry.getStartTime(frontEntry);
            uniqueId = CallTaskEntry.getUniqueId(frontEntry);
            callback = CallTaskEntry.getCallback(frontEntry);
        }
        long checkTime = SystemClock.elapsedRealtime();
        // Elapsed time since the entry was added or reset. For example, an entry stamped at 10000
        // ms and checked at 10550 ms gives a delay of 550 and level 4.
        int delay = (int) (checkTime - startTime);
        mLastCheckDelay = delay;
        int level = getDelayLevel(delay);
        long timeInterval = checkTime - mLastReportTime;
        int lastLevel = mLastReportLevel;
        int changeLevel = level > lastLevel ? level - lastLevel : lastLevel - level;
        // A jump of two or more levels reports at once; a one-level change waits until more than
        // 500 ms have passed since the last report. For example, going from level 1 to level 4
        // reports immediately, while going from level 1 to level 2 reports only if the last report
        // is older than 500 ms.
        if (changeLevel > 1 || timeInterval > QOS_REPORT_MIN_INTERVAL && changeLevel > 0) {
            Log.i(TAG, "checkDelay. uniqueId[%d] delay=%d level=%d (sendTaskCnt=%d dataSize=%d)",
                uniqueId, delay, level, mTaskCount, mSendDataSize);
            this.mLastReportLevel = level;
            this.mLastReportTime = checkTime;
            callback.onQos(uniqueId, delay, mTaskCount, mSendDataSize);
        }
        // True keeps the chain going: onCheckTask re-posts the check.
        return true;
    }

    /**
     * Chooses the delay before the next check. With no data queued it is 300000 ms. With a last
     * delay over 100 ms, or two or fewer tasks, it is 500 ms. Otherwise it is 100 ms; for example,
     * five tasks with a last delay of 40 ms give 100 ms.
     */
    private int getCheckInterval() {
        if (mSendDataSize == 0) {
            return TM_INTERVAL_LONG;
        }
        if (mLastCheckDelay > TM_INTERVAL_SHORT || mTaskCount <= 2) {
            return TM_INTERVAL_NORMAL;
        }
        return TM_INTERVAL_SHORT;
    }

    /**
     * At or below 100 ms the level is (delay + 19) / 40. So 0–20 maps to 0, 21–60 to 1, and 61–100
     * to 2. Longer delays take (delay - 1) / band width + band base.
     */
    private static int getDelayLevel(int delay) {
        if (delay <= 100) {
            return (delay + 19) / 40;
        }
        if (delay <= 2000) {
            return (delay - 1) / 500 + 3;
        }
        if (delay <= 10000) {
            return (delay - 1) / 2000 + 6;
        }
        return (delay - 1) / 10000 + 11;
    }

    private void onCheckTask() {
        // Decremented before rescheduling so that scheduleCheck sees zero and can post the next
        // check.
        mCheckTaskCnt.decrementAndGet();
        // An empty buffer ends the chain until the next addTask posts a check again.
        if (checkDelay()) {
            scheduleCheck(false);
        }
    }

    private void scheduleCheck(boolean isAdd) {
        int taskCount = this.mTaskCount;
        // The count already includes the new task, so this logs at the 20th, 40th and later
        // multiples.
        if (isAdd && taskCount % 20 == 0) {
            Log.i(TAG, "cache too many packets. sendTaskCnt:" + taskCount + " checkTaskCnt:" + mCheckTaskCnt);
        }
        // A check is already pending, and it will reschedule itself, so no second one is posted.
        if (mCheckTaskCnt.get() > 0) {
            return;
        }
        mCheckTaskCnt.incrementAndGet();
        Handler handler = this.mHandler;
        handler.postDelayed(mCheckTask, (long) getCheckInterval());
    }

    public void addTask(String deviceId, int uniqueId, int packSize, MiwearCore.IAsyncCallback callback) {
        synchronized (sLock) {
            CallTaskEntry c;
            // Reuses a recycled entry when one exists; reset restamps its start time, so the delay
            // is measured from this add.
            if (this.mRecycleBuffer.isEmpty()) {
                c = new CallTaskEntry(deviceId, uniqueId, packSize, callback);
            } else {
                c = this.mRecycleBuffer.pop().reset(deviceId, uniqueId, packSize, callback);
            }
            this.mSendBuffer.addLast(c);
            this.mTaskCount++;
            this.mSendDataSize += packSize;
        }
        // Scheduling happens outside sLock.
        scheduleCheck(true);
    }

    /**
     * Null or empty ids are ignored. Every entry for the device is removed and the counters are
     * adjusted, but these entries are not recycled.
     */
    public void removeDevicePacket(String deviceId) {
        if (deviceId != null && !deviceId.isEmpty()) {
            synchronized (sLock) {
                if (!this.mSendBuffer.isEmpty()) {
                    Iterator<CallTaskEntry> iterator = mSendBuffer.iterator();
                    while (iterator.hasNext()) {
                        CallTaskEntry entry = iterator.next();
                        if (deviceId.equals(CallTaskEntry.getDeviceId(entry))) {
                            iterator.remove();
                            this.mTaskCount--;
                            this.mSendDataSize -= CallTaskEntry.getPackSize(entry);
                        }
                    }
                }
            }
        }
    }

    public void removeTask(int uniqueId) {
        CallTaskEntry findCallTask;
        synchronized (sLock) {
            if (this.mSendBuffer.isEmpty()) {
                findCallTask = null;
            } else {
                // Fast path: calls usually finish in order, so the head is tried first. On a
                // mismatch the head is put back and the list is scanned.
                findCallTask = this.mSendBuffer.pop();
                if (CallTaskEntry.getUniqueId(findCallTask) != uniqueId) {
                    this.mSendBuffer.addFirst(findCallTask);
                    findCallTask = null;
                    Iterator<CallTaskEntry> iterator = this.mSendBuffer.iterator();
                    while (iterator.hasNext()) {
                        CallTaskEntry entry = iterator.next();
                        // Only the first entry with this id is removed.
                        if (CallTaskEntry.getUniqueId(entry) == uniqueId) {
                            iterator.remove();
                            findCallTask = entry;
                            break;
                        }
                    }
                }
            }
            if (findCallTask != null) {
                // Entries beyond 16 are dropped rather than kept for reuse.
                if (this.mRecycleBuffer.size() < 16) {
                    this.mRecycleBuffer.addLast(findCallTask);
                }
                this.mTaskCount--;
                this.mSendDataSize -= CallTaskEntry.getPackSize(findCallTask);
                return;
            }
            Log.i(TAG, "remove task fail." + uniqueId);
        }
    }

    /**
     * Leaves the recycle buffer and the last report state untouched. A pending check still runs,
     * finds the buffer empty and does not reschedule.
     */
    public void stop() {

        synchronized (sLock) {
            this.mSendBuffer.clear();
            this.mTaskCount = 0;
            this.mSendDataSize = 0;
        }
    }

    /**
     * Mutable so that entries can be reused; its fields are read only through the static accessors
     * below.
     */
    public static class CallTaskEntry {
        private MiwearCore.IAsyncCallback callback;
        private String deviceId;
        private int packSize;
        private long startTime;
        private int uniqueId;

        public CallTaskEntry(String deviceId, int uniqueId, int packSize, MiwearCore.IAsyncCallback callback) {
            this.deviceId = deviceId;
            this.uniqueId = uniqueId;
            this.packSize = packSize;
            this.callback = callback;
            this.startTime = SystemClock.elapsedRealtime();
        }

        public CallTaskEntry reset(String deviceId, int uniqueId, int packSize, MiwearCore.IAsyncCallback callback) {
            this.deviceId = deviceId;
            this.uniqueId = uniqueId;
            this.packSize = packSize;
            this.callback = callback;
            this.startTime = SystemClock.elapsedRealtime();
            return this;
        }

        public static long getStartTime(CallTaskEntry self) {
            return self.startTime;
        }

        public static String getDeviceId(CallTaskEntry self) {
            return self.deviceId;
        }

        public static int getUniqueId(CallTaskEntry self) {
            return self.uniqueId;
        }

        public static int getPackSize(CallTaskEntry self) {
            return self.packSize;
        }

        public static MiwearCore.IAsyncCallback getCallback(CallTaskEntry self) {
            return self.callback;
        }
    }
}
