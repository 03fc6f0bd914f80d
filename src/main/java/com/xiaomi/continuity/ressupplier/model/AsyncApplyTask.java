/*
 * Tracks one apply to a target device for a named owner, with its status, an absolute deadline, an
 * error code and link capability bits. Status starts at WAITING; setStatus may set any value, and
 * WaitList sets RELEASED when removing. WaitList keeps tasks by applyId under a lock and answers
 * conflict queries: tasks aimed at another device or owned by someone else, whether a granted task
 * to a device already exists, and whether one was granted recently. Callbacks given to forEach run
 * while that lock is held.
 */
package com.xiaomi.continuity.ressupplier.model;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.channel.LinkCapability;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * central async apply task
 *
 */
public class AsyncApplyTask {
    private static final String TAG = "lyra-res-ApplyTask";
    /**
     * Window in milliseconds, measured from construction rather than from the grant.
     */
    private static final long   NEW_GENERATE_TIME = 3000;
    public enum ApplyTaskStatus {
        // processing
        WAITING,

        // granted
        GRANTED,

        // timeout
        TIMEOUT,
        
        // done
        RELEASED;
    }
    
    private final  int  mApplyId;
    private final  String mTargetDevice;
    private final  String mOwnerName;
    /**
     * Stays 0 until setTimeout is called; after that it is an absolute elapsedRealtime deadline.
     */
    private  long   mTimeout;
    private  ApplyTaskStatus mApplyStatus;
    private  int    error;

    private int mLinkCap;
    private long mStartTime;
    
    public AsyncApplyTask(int applyId, String targetDevice, String ownerName, int linkCap) {
        mApplyId = applyId;
        mTargetDevice = targetDevice;
        mOwnerName = ownerName;
        mApplyStatus = ApplyTaskStatus.WAITING;
        mLinkCap = linkCap;
        // Start point for isNewlyGenerated, on the same monotonic clock as mTimeout.
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Any status other than WAITING counts as done, including TIMEOUT and RELEASED.
     */
    public boolean isDone() {
        return (mApplyStatus != ApplyTaskStatus.WAITING);
    }
    
    public int getApplyId() { return mApplyId; }

    public long getTimeout() { return  mTimeout; }

    public ApplyTaskStatus getStatus() { return mApplyStatus; }

    public  void   setStatus(ApplyTaskStatus status) { mApplyStatus = status; }

    public  void setError(int error) { this.error = error; }

    public  int   getError() { return error; }

    public  int getLinkCap() { return mLinkCap; }

    public  boolean isSupportIpV6() { return LinkCapability.isSupportIpV6(mLinkCap); }

    /**
     * Converts a relative timeout in milliseconds to an absolute deadline. Example:
     * elapsedRealtime 10000 plus timeout 500 gives 10500.
     */
    public  void setTimeout(int timeout) {
        this.mTimeout =  SystemClock.elapsedRealtime() + timeout;
    }
    
    public String getOwnerName() { return mOwnerName; }
    
    public  String getTargetDevice() { return mTargetDevice; }
    /**
     * True only for GRANTED tasks younger than 3000 ms. Example: created at 1000 and checked at
     * 3500, the age is 2500, so the result is true.
     */
    public boolean isNewlyGenerated() {
        if (mApplyStatus != ApplyTaskStatus.GRANTED) {
            return false;
        }
        return (SystemClock.elapsedRealtime() - mStartTime) < NEW_GENERATE_TIME;
    }

    @Override
    @NonNull
    public  String  toString() {
        StringBuilder bs = new StringBuilder(64);
        bs.append("AsyncApplyTask <applyId=").append(mApplyId)
                .append(", target=").append(mTargetDevice)
                .append(", status=").append(mApplyStatus)
                .append("> @").append(mOwnerName);

        return bs.toString();
    }

    public static class WaitList {
        private final HashMap<Integer, AsyncApplyTask> mWaitLists;

        public WaitList() {
            mWaitLists = new HashMap<>();
        }

        /**
         * Same as the three-argument form with the IPv6 exemption turned off.
         */
        public ArrayList<Integer>   fetchConflictTask(String device, String except) {
            return fetchConflictTask(device, except, false);
        }

        /**
         * Marks the task RELEASED even if it was not in the list.
         */
        public void remove(AsyncApplyTask task) {
            int total = 0;
            synchronized (mWaitLists) {
                task.setStatus(ApplyTaskStatus.RELEASED);
                mWaitLists.remove(task.getApplyId());
                total = mWaitLists.size();
            }
            Log.v(TAG, "remove task applyId=" + task.getApplyId() + " total:" + total);
        }

        /**
         * With a null or empty device, every task whose owner differs from except is returned.
         * Otherwise every task aimed at a different device is returned, and except is only logged.
         * When checkIpV6 is set, tasks supporting IPv6 are exempt. Example: device "B", with tasks
         * to "A" (IPv6) and to "B": true returns none, false returns A's id.
         */
        public ArrayList<Integer>   fetchConflictTask(String device, String except, boolean checkIpV6) {
            final ArrayList<Integer> lists = new ArrayList<>();
            final boolean all = TextUtils.isEmpty(device);
            forEach(t -> {
                if (all) {
                    if (!TextUtils.equals(except, t.getOwnerName())) {
                        lists.add(t.getApplyId());
                        Log.v(TAG, "fetchConflictTask: applyId=" + t.getApplyId() + " hold by " + except);
                    }
                } else if (!device.equals(t.getTargetDevice())) {
                    if (!checkIpV6 || !t.isSupportIpV6()) {
                        lists.add(t.getApplyId());
                        Log.v(TAG, "fetchConflictTask: applyId=" + t.getApplyId() + " hold by " + except + " to " + t.getTargetDevice());
                    } else {
                        Log.v(TAG, "fetchConflictTask: skip IpV6 applyId=" + t.getApplyId() + " hold by " + except + " to " + t.getTargetDevice());
                    }
                }
            });
            return lists;
        }

        /**
         * Returns null when the id is absent; the status change happens after the lock is
         * released.
         */
        public  AsyncApplyTask  remove(int applyId) {
            AsyncApplyTask task;
            int total = 0;
            synchronized (mWaitLists) {
                task = mWaitLists.remove(applyId);
                total = mWaitLists.size();
            }
            Log.i(TAG, "remove task by applyId=" + applyId + " total:" + total + " " + task);
            if (task != null) {
                task.setStatus(ApplyTaskStatus.RELEASED);
            }
            return task;
        }

        /**
         * A task with an existing applyId replaces the earlier one without marking it released.
         */
        public  void add(AsyncApplyTask task) {
            Log.v(TAG, "add task: applyId=" + task.getApplyId() + " by: " + task.getOwnerName() + " to:" + task.getTargetDevice());
            synchronized (mWaitLists) {
                mWaitLists.put(task.getApplyId(), task);
            }
        }

        /**
         * The consumer runs under the list lock, so add and remove on other threads wait until the
         * walk ends.
         */
        public void  forEach(Consumer<AsyncApplyTask> consumer) {
            synchronized (mWaitLists) {
                if (mWaitLists.isEmpty()) {
                    return;
                }

                for (AsyncApplyTask t : mWaitLists.values()) {
                    consumer.accept(t);
                }
            }
        }

        /**
         * Counts only tasks aimed exactly at device that pass isNewlyGenerated.
         */
        public boolean  hasNewlyGrantedTask(@NonNull String device) {
            if (device.isEmpty()) {
                return false;
            }

            synchronized (mWaitLists) {
                if (mWaitLists.isEmpty()) {
                    return false;
                }

                for (AsyncApplyTask t : mWaitLists.values()) {
                    if (device.equals(t.getTargetDevice()) && t.isNewlyGenerated()) {
                        return true;
                    }
                }

                return false;
            }
        }

        /**
         * Looks only at GRANTED tasks aimed at device. A task supporting IPv6 is ignored when the
         * caller's linkCap lacks IPv6. except is used only in logging.
         */
        public boolean  hasSameTask(String  device, String except, int linkCap) {
            if (TextUtils.isEmpty(device)) {
                return false;
            }

            Counter total = new Counter();
            forEach(t ->  {
                if (t.getStatus() != ApplyTaskStatus.GRANTED) {
                    return;
                }
                if (device.equals(t.getTargetDevice())) {
                    if (t.isSupportIpV6() && !LinkCapability.isSupportIpV6(linkCap)) {
                        Log.v(TAG, "skip SameTask as not support IPv6: applyId=" + t.getApplyId() + " hold by " + except + " to " + t.getTargetDevice());
                        return;
                    }
                    Log.v(TAG, "hasSameTask: applyId=" + t.getApplyId() + " hold by " + except + " to " + t.getTargetDevice());
                    total.add();
                }
            });
            return (total.get() > 0);
        }

        public boolean  isEmpty() {
            synchronized (mWaitLists) {
                return mWaitLists.isEmpty();
            }
        }

        /**
         * Mutable holder so the forEach lambda can count; a captured local would have to be
         * effectively final.
         */
        public static class  Counter {
            private int cnt = 0;

            private Counter() {}

            public  void  add() { ++cnt; }

            public  int get() { return  cnt; }
        }
    }
}
