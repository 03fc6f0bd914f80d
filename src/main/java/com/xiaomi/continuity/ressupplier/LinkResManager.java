/*
 * Decides whether a caller may take a link resource toward a target device, and tracks every grant
 * or pending request for it. One singleton owns an id counter, a shared wait list of apply tasks
 * and a handler on its own thread. resCall sends each request to a synchronous apply, an async
 * apply or a release. Each apply builds a Judger, which checks for conflicting tasks, a task that
 * can be shared, whether a P2P link is usable and whether channels conflict, and returns a Bundle.
 * Async requests that fail the first check stay in the wait list and are judged again by
 * MgrHandler messages until they are granted or their timeout message fires; outcomes go out
 * through LinkResSupplier.onNativeEvent.
 */
package com.xiaomi.continuity.ressupplier;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.channel.LinkCapability;
import com.xiaomi.continuity.identity.device.DeviceInfo;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.resmanage.ResOwner;
import com.xiaomi.continuity.ressupplier.model.AsyncApplyTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkResManager {
    private static final String TAG = "lyra-res-mgr";
    /**
     * Delay in ms before a pending task is judged again. Both the repeating interval check and the
     * single check queued after a release use it.
     */
    private static final int CHECK_DELAY_TIME = 500;
    // wait for P2P to turn off before notifying apply success
    private static final int WAIT_P2P_OFF_MAX_TIME = 1000;
    /**
     * Step for re-posting the success notification while P2P is still up. With the 1000 ms cap
     * this gives about ten re-posts before success is sent anyway.
     */
    private static final int WAIT_P2P_OFF_INTERVAL_TIME = 100;

    /**
     * Created eagerly, so the constructor starts the handler thread when the class loads and all
     * queued work runs on that one thread.
     */
    private static final LinkResManager sInstance = new LinkResManager();

    /**
     * Ids start at 1. A release request with no apply_id reads 0, which matches no id handed out
     * before the counter wraps.
     */
    private final AtomicInteger mIdGenerator = new AtomicInteger(1);

    private volatile MgrHandler mMgrHandler = null;
    /**
     * Shared by caller threads and the handler thread. Judger reads it to find conflicting tasks
     * and tasks it can reuse.
     */
    private final AsyncApplyTask.WaitList mTaskLists = new AsyncApplyTask.WaitList();

    private LinkResManager() {
        HandlerThread thr = new HandlerThread("thr:p2p-link-res-mgr");
        thr.start();
        mMgrHandler = new MgrHandler(thr.getLooper());
    }

    public static Handler getHandler() {
        return sInstance.mMgrHandler;
    }

    public static LinkResManager getInst() {
        return sInstance;
    }

    /**
     * Synchronous apply: the Judger runs once. Only on success is a GRANTED task recorded and its
     * apply_id added to the bundle. On failure nothing is recorded, no retry is queued, and the
     * Judger's bundle is returned unchanged.
     */
    private Bundle doApplyResource(String targetDevice, ResOwner owner) {
        int linkCap = 0;
        String ownerName = "";
        if (owner != null) {
            linkCap = owner.getLinkCap();
            ownerName = owner.getOwnerName();
        }
        Judger judger = new Judger(targetDevice, owner);
        Bundle result = judger.applyResource();
        if (ResCallParameter.isSuccessBundle(result)) {
            int applyId = mIdGenerator.getAndIncrement();
            AsyncApplyTask atp = new AsyncApplyTask(applyId, targetDevice, ownerName, linkCap);
            atp.setStatus(AsyncApplyTask.ApplyTaskStatus.GRANTED);
            mTaskLists.add(atp);
            result.putInt("res_param:apply_id", atp.getApplyId());
            Log.i(TAG, "doApplyResource succ. applyId=" + applyId + " for deviceId=" + targetDevice + " from:" + owner);
        } else {
            Log.d(TAG, "doApplyResource fail for deviceId=" + targetDevice + " from " + owner);
        }
        return result;
    }

    // Async Apply One IP Resource.
    private Bundle asyncApplyResource(String targetDevice, ResOwner owner, int timeout, boolean hasResolvedConflict) {
        // A timeout of 0 falls back to the synchronous path, so a failed judge then leaves no
        // pending task behind.
        if (timeout == 0) {
            return doApplyResource(targetDevice, owner);
        }
        String ownerName = "";
        int linkCap = 0;
        if (owner != null) {
            ownerName = owner.getOwnerName();
            linkCap = owner.getLinkCap();
        }
        // 先judge一次，结果如果成功，则立刻通知
        Judger judger = new Judger(targetDevice, owner);
        Bundle result = judger.applyResource();

        // Unlike the synchronous path, the task is recorded and given an id even when the first
        // judge fails. Later Judgers therefore see it in the wait list.
        int applyId = mIdGenerator.getAndIncrement();
        AsyncApplyTask atp = new AsyncApplyTask(applyId, targetDevice, ownerName, linkCap);
        atp.setTimeout(timeout);
        mTaskLists.add(atp);
        if (ResCallParameter.isSuccessBundle(result)) {
            atp.setStatus(AsyncApplyTask.ApplyTaskStatus.GRANTED);
            // With immediately set to false, success is also sent as an event after the P2P wait
            // in notifyApplySuccess, not only returned in this bundle.
            notifyApplySuccess(atp, false);
            Log.i(TAG, "asyncApplyResource succ applyId=" + applyId +  " for deviceId=" + targetDevice + " from:" + owner);
        } else {
            // Two messages keyed by the task object: a timeout after the full wait, and a first
            // interval check after 500 ms, which re-posts itself. For example, with a timeout of
            // 3000, checks run near 500, 1000, 1500 ms and so on, until the task is granted or the
            // timeout message runs.
            MgrHandler.postWaitTask(mMgrHandler, MgrHandler.EVT_APPLY_TIMEOUT, atp, timeout);
            MgrHandler.postWaitTask(mMgrHandler, MgrHandler.EVT_INTERVAL_FETCH_RESOURCE, atp, CHECK_DELAY_TIME);
            // Result 2 replaces the Judger's result, and the error is forced to 0 below. The
            // caller gets an apply id instead of the Judger's failure code.
            result.putInt("res_param:result", 2);
            Log.i(TAG, "asyncApplyResource succ applyId=" + applyId +  " for deviceId=" + targetDevice + " timeout: " + timeout + " from:" + owner);
        }
        result.putInt("res_param:apply_id", atp.getApplyId());
        result.putInt("res_param:error", 0);
        return result;
    }

    /**
     * Queues one EVT_FETCH_RESOURCE check, 500 ms later, for each task not yet done. Tasks left
     * waiting after a release are thus judged again once the released task is gone.
     */
    public void checkWhenRelease() {
        if (mMgrHandler == null) return;
        mTaskLists.forEach(task -> {
            if (!task.isDone()) {
                MgrHandler.postWaitTask(mMgrHandler, MgrHandler.EVT_FETCH_RESOURCE, task, CHECK_DELAY_TIME);
            }
        });
    }

    /**
     * With immediately set, this sends apply_success with result 1 and error 0 at once. Otherwise
     * tryNotify runs 20 ms later on the manager thread and may keep re-posting itself.
     */
    private void notifyApplySuccess(AsyncApplyTask apply, boolean immediately) {
        if (immediately) {
            Bundle resultEvt = finishCall(1, 0, null);
            LinkResSupplier.getInstance().onNativeEvent(apply.getApplyId(), "res_evt:apply_success", resultEvt);
            return;
        }
        // 开始计时
        long start = SystemClock.elapsedRealtime();
        // A legacy call has an empty target device. Only such calls, and only when the device type
        // is not 3, hold the notification while P2P is connected.
        boolean isLegacyCall = TextUtils.isEmpty(apply.getTargetDevice());
        Runnable tryNotify = new Runnable() {
            @Override
            public void run() {
                int delay = 0;
                if (isLegacyCall && DeviceInfo.getDeviceType() != 3) {
                    long elapse = SystemClock.elapsedRealtime();
                    // Example: if P2P stays connected, the check re-posts every 100 ms. Once more
                    // than 1000 ms have passed since start, or P2P has dropped, delay stays 0 and
                    // the event is sent.
                    if (elapse <= start + WAIT_P2P_OFF_MAX_TIME && LyraQosUtils.isP2pConnected()) {
                        Log.d(TAG, "wait P2p closed. elapse: " + (elapse - start));
                        delay = WAIT_P2P_OFF_INTERVAL_TIME;
                    }
                }
                if (delay > 0) {
                    LinkResManager.getMgrHandler(LinkResManager.this).postDelayed(this, delay);
                } else {
                    LinkResManager.notifyApplySuccessImmediately(LinkResManager.this, apply);
                }
            }
        };
        mMgrHandler.postDelayed(tryNotify, 20);
    }

    /**
     * An unknown id returns simpleBundle(3700004) and leaves the queue untouched. Otherwise all
     * three message kinds keyed by the task are removed, so no stale timeout or check fires for
     * it, and the remaining tasks are then checked again.
     */
    public Bundle releaseResource(int applyId) {
        AsyncApplyTask applyed = mTaskLists.remove(applyId);
        if (applyed == null) {
            return ResCallParameter.simpleBundle(3700004);
        }
        mMgrHandler.removeMessages(MgrHandler.EVT_APPLY_TIMEOUT, applyed);
        mMgrHandler.removeMessages(MgrHandler.EVT_INTERVAL_FETCH_RESOURCE, applyed);
        mMgrHandler.removeMessages(MgrHandler.EVT_FETCH_RESOURCE, applyed);
        checkWhenRelease();
        return ResCallParameter.simpleBundle(0, 8);
    }

    /**
     * The timeout parsed by the request is only logged; the async branch reads res_param:wait_time
     * from the parameters itself. An unknown method returns simpleBundle(3700003).
     */
    public Bundle resCall(String method, String caller, Bundle parameters) {
        ResCallParameter.RequestParser request = new ResCallParameter.RequestParser(parameters);
        String targetDevice = request.getTargetDevice();
        int timeout = request.getTimeout();
        boolean hasResolvedConflict = request.hasResolvedConflict();
        Log.v(TAG, "resCall<" + method + "> target:" + targetDevice + " wait:" + timeout + " hasConflict:" + hasResolvedConflict);
        Bundle result = null;
        switch (method) {
            case "res_call:apply": {
                result = doApplyResource(targetDevice, request.getResOwner());
                break;
            }
            case "res_call:asyncApply": {
                int reqTimeout = parameters.getInt("res_param:wait_time");
                result = asyncApplyResource(targetDevice, request.getResOwner(), reqTimeout, hasResolvedConflict);
                break;
            }
            case "res_call:release": {
                // A missing apply_id reads as 0, which releaseResource reports through its
                // not-found bundle.
                int releaseApplyId = parameters.getInt("res_param:apply_id", 0);
                result = releaseResource(releaseApplyId);
                break;
            }
            default: {
                result = ResCallParameter.simpleBundle(3700003);
            }
        }
        return result;
    }

    public static void notifyApplySuccessImmediately(LinkResManager mgr, AsyncApplyTask atp) {
        mgr.notifyApplySuccess(atp, true);
    }

    public static MgrHandler getMgrHandler(LinkResManager resourceSupplier) {
        return resourceSupplier.mMgrHandler;
    }

    public static AsyncApplyTask.WaitList getTaskLists(LinkResManager resourceSupplier) {
        return resourceSupplier.mTaskLists;
    }

    /**
     * Static bridges to private helpers, so the inner Judger can build bundles and sign strings.
     */
    public static Bundle buildResultBundle(int result, int error, ArrayList<Integer> conflicts) {
        return finishCall(result, error, conflicts);
    }

    public static String [] toSignStrings(ArrayList<ChannelMonitor.ChannelRecord> records) {
        return translateChannelRecordsToSignStrings(records);
    }

    /**
     * The conflict id array is added only when the list is non-empty. A bundle without it
     * therefore means no task conflicts were reported.
     */
    private static Bundle finishCall(int result, int error, ArrayList<Integer> conflictApplyId) {
        Bundle bundle = new Bundle();
        bundle.putInt("res_param:result", result);
        bundle.putInt("res_param:error", error);
        if (conflictApplyId != null && !conflictApplyId.isEmpty()) {
            int[] ids = conflictApplyId.stream().mapToInt(e -> e.intValue()).toArray();
            bundle.putIntArray("res_param_inner:conflict_apply_list", ids);
        }
        return bundle;
    }

    /**
     * Returns null for a null list rather than an empty array. The entries keep the list's
     * iteration order.
     */
    private static String[] translateChannelRecordsToSignStrings(ArrayList<ChannelMonitor.ChannelRecord> channelRecords) {
        if (channelRecords == null) return null;
        String[] ret = new String[channelRecords.size()];
        Iterator<ChannelMonitor.ChannelRecord> iterator = channelRecords.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ret[index++] = iterator.next().getSignString();
        }
        return ret;
    }

    /**
     * Runs on the manager thread. Every message it posts carries the AsyncApplyTask as obj, and
     * removeMessages uses that object as the key when cancelling.
     */
    public class MgrHandler extends Handler {
        // 申请者申请资源超时
        private static final int EVT_APPLY_TIMEOUT = 1;
        // 主控方检查资源一次
        private static final int EVT_FETCH_RESOURCE = 2;
        // 主控方定期检查资源
        private static final int EVT_INTERVAL_FETCH_RESOURCE = 3;

        public MgrHandler(@NonNull Looper looper) {
            super(looper);
        }

        public static void postWaitTask(MgrHandler supplierMgrHandler, int event, AsyncApplyTask atp, int duration) {
            supplierMgrHandler.addWaitTask(event, atp, duration);
        }

        private void addWaitTask(int event, AsyncApplyTask atp, int duration) {
            sendMessageDelayed(obtainMessage(event, atp), duration);
        }

        /**
         * Stops without re-posting once the task is done or elapsedRealtime passes
         * atp.getTimeout(). hasRetryTime is true only for interval messages, so the single check
         * queued after a release never schedules another.
         */
        private void retryFetchResource(AsyncApplyTask atp, boolean hasRetryTime) {
            if (atp.isDone()) {
                Log.i(TAG, "retryFetchResource skip" + atp);
                return;
            }
            if (SystemClock.elapsedRealtime() > atp.getTimeout()) {
                Log.i(TAG, "retryFetchResource timeout. + " + atp.getTargetDevice());
                return;
            }
            Judger judger = new Judger(atp);
            Bundle check = judger.applyResource();
            if (ResCallParameter.isSuccessBundle(check)) {
                atp.setStatus(AsyncApplyTask.ApplyTaskStatus.GRANTED);
                notifyApplySuccessImmediately(LinkResManager.this, atp);
                Log.i(TAG, "retryFetchResource succ applyId=" + atp.getApplyId());
            } else if (hasRetryTime) {
                // This clears the task's queued interval checks before the next one is queued, so
                // only one stays queued per task at a time.
                removeMessages(EVT_INTERVAL_FETCH_RESOURCE, atp);
                addWaitTask(EVT_INTERVAL_FETCH_RESOURCE, atp, CHECK_DELAY_TIME);
            }
        }

        /**
         * Stops interval polling, then judges one last time. On success the task is granted and
         * notified. Otherwise it leaves the wait list, is marked TIMEOUT, and apply_timeout
         * carries the last Judger bundle, so the receiver sees its error and any conflicts.
         */
        private void notifyApplyTimeout(AsyncApplyTask atp) {
            if (atp.isDone()) return;
            removeMessages(EVT_INTERVAL_FETCH_RESOURCE, atp);

            Judger judger = new Judger(atp);
            Bundle check = judger.applyResource();
            if (ResCallParameter.isSuccessBundle(check)) {
                notifyApplySuccessImmediately(LinkResManager.this, atp);
                atp.setStatus(AsyncApplyTask.ApplyTaskStatus.GRANTED);
                Log.i(TAG, "notifyApplyTimeout check succ id: " + atp.getApplyId());
                return;
            }
            mTaskLists.remove(atp);
            Log.i(TAG, "notifyApplyTimeout timeout id: " + atp.getApplyId());
            atp.setStatus(AsyncApplyTask.ApplyTaskStatus.TIMEOUT);
            LinkResSupplier.getInstance().onNativeEvent(atp.getApplyId(),
                    "res_evt:apply_timeout",
                    check);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Object task = msg.obj;
            // Messages without a task are dropped, and unknown what values fall through the switch
            // doing nothing.
            if (task == null) return;
            AsyncApplyTask atp = (AsyncApplyTask)task;
            switch (msg.what) {
                case EVT_FETCH_RESOURCE: {
                    retryFetchResource(atp, false);
                    break;
                }
                case EVT_INTERVAL_FETCH_RESOURCE: {
                    retryFetchResource(atp, true);
                    break;
                }
                case EVT_APPLY_TIMEOUT :{
                    notifyApplyTimeout(atp);
                    break;
                }
            }
        }
    }

    /**
     * A one-shot evaluator. The support and connection flags are filled by checkWifiAwareAbility,
     * which applyResource calls before any conflict check. When built from a stored task, owner is
     * null, so a lowered linkCap is not written back to anyone.
     */
    public class Judger {
        private String deviceId;
        private String ownerName;
        private int linkCap;
        private ResOwner owner;

        private boolean isSupportWifiAware = false;
        private boolean isSupportWifiAwareCoexist = false;
        private boolean hasP2pConnection = false;
        private boolean hasAwareConnection = false;

        public Judger(String deviceId, ResOwner owner) {
            this.deviceId = deviceId;
            this.linkCap = owner != null ? owner.getLinkCap() : 0;
            this.ownerName = owner == null ? "" : owner.getOwnerName();
            this.owner = owner;
        }

        public Judger(AsyncApplyTask task) {
            this.linkCap = task.getLinkCap();
            this.deviceId = task.getTargetDevice();
            this.ownerName = task.getOwnerName();
            this.owner = null;
        }

        /**
         * Probes only for a non-empty device with an IPv6 link capability. Without Wi-Fi Aware
         * support, linkCap drops to 0 and is written back to the owner. With coexist support, the
         * connection states are not sampled and stay false.
         */
        private void checkWifiAwareAbility() {
            if (TextUtils.isEmpty(deviceId)) return;
            if (!LinkCapability.isSupportIpV6(linkCap)) return;
            isSupportWifiAware = LyraQosUtils.isSupportWifiAware();
            if (!isSupportWifiAware) {
                linkCap = 0;
                if (owner != null) {
                    owner.setLinkCap(linkCap);
                }
                return;
            }

            isSupportWifiAwareCoexist = LyraQosUtils.isSupportP2pAwareCoexist();
            if (isSupportWifiAwareCoexist) {
                Log.v(TAG, "SupportP2pAwareCoexist");
                return;
            }
            hasP2pConnection = LyraQosUtils.isP2pConnected();
            hasAwareConnection = LyraQosUtils.isWifiAwareConnected();
        }

        /**
         * If coexist is supported, or Aware is supported but not connected, the overload with true
         * is used. If Aware is supported and connected, the result is null, meaning no channel
         * conflicts. Otherwise the plain overload is used.
         */
        private ArrayList<ChannelMonitor.ChannelRecord> checkConflictChannel() {
            if (isSupportWifiAwareCoexist) {
                return ChannelMonitor.getInst().fetchConflictChannelRecord(deviceId, true);
            }
            if (isSupportWifiAware) {
                if (hasAwareConnection) return null;
                return ChannelMonitor.getInst().fetchConflictChannelRecord(deviceId, true);
            }
            return ChannelMonitor.getInst().fetchConflictChannelRecord(deviceId);
        }

        /**
         * With coexist support, task conflicts are ignored. When the device supports Aware but the
         * probe was skipped, for example for an empty device or no IPv6 capability, the flags stay
         * false and the plain fetchConflictTask is used.
         */
        private ArrayList<Integer> checkConflictTask() {
            if (!LyraQosUtils.isSupportWifiAware()) {
                return LinkResManager.getTaskLists(LinkResManager.this).fetchConflictTask(deviceId, ownerName);
            }
            if (isSupportWifiAwareCoexist) {
                return null;
            }
            if (isSupportWifiAware) {
                return LinkResManager.getTaskLists(LinkResManager.this).fetchConflictTask(deviceId, ownerName, true);
            }
            if (LyraQosUtils.isSupportWifiAware()) {
                return LinkResManager.getTaskLists(LinkResManager.this).fetchConflictTask(deviceId, ownerName);
            } else {
                return LinkResManager.getTaskLists(LinkResManager.this).fetchConflictTask(deviceId, ownerName, true);
            }
        }

        /**
         * Checks run in a fixed order: task conflicts fail first, with result 3 and the
         * conflicting ids. Then come a shared task, a legacy empty device, a usable P2P link and
         * channel conflicts. Otherwise the call fails with p2pResult as its error.
         */
        public Bundle applyResource() {
            checkWifiAwareAbility();

            ArrayList<Integer> confilctApplys = checkConflictTask();
            if (confilctApplys != null && !confilctApplys.isEmpty()) {
                Log.i(TAG, "applyResource fail. deviceId=" + deviceId + " conflicts: " + confilctApplys);
                return buildResultBundle(3, 3700031, confilctApplys);
            }

            // 检查是否有共享同一个设备的申请，则直接当申请成功
            if (LinkResManager.getTaskLists(LinkResManager.this).hasSameTask(deviceId, ownerName, linkCap)) {
                Log.i(TAG, "applyResource succ. reuse same deviceId");
                return buildResultBundle(1, 0, null);
            }

            // legacy method resources checker
            if (TextUtils.isEmpty(deviceId)) {
                Log.i(TAG, "applyResource succ. for legacy no conflicts");
                return buildResultBundle(1, 0, null);
            }

            // p2p 的校验。如果返回数据== 0，则表示可完成IP通路的建立
            int p2pResult = LyraQosUtils.isLyraP2pLinkUsable(deviceId, linkCap, false, false);
            // 能建连则，直接申请成功
            if (p2pResult == 0) {
                Log.i(TAG, "applyResource succ. deviceId=" + deviceId + " by " + ownerName);
                return buildResultBundle(1, 0, null);
            }

            // 检查冲突通道，若当前无P2P和Aware连接则忽略
            ArrayList<ChannelMonitor.ChannelRecord> channelRecords = checkConflictChannel();
            // Clearing leaves an empty, non-null list, which is what lets the reuse branch below
            // succeed.
            if (channelRecords != null && !channelRecords.isEmpty()
                    && !LyraQosUtils.isP2pConnected() && !LyraQosUtils.isWifiAwareConnected()) {
                channelRecords.clear();
            }

            // Reuse needs a non-null, empty record list. A null from the Aware-connected branch
            // skips both reuse and the channel failure, and ends in the p2pResult failure.
            boolean reuseResult = LinkResManager.getTaskLists(LinkResManager.this).hasNewlyGrantedTask(deviceId);
            // 已有新授予的申请且无通道冲突，则复用
            if (reuseResult && channelRecords != null && channelRecords.isEmpty()) {
                Log.i(TAG, "applyResourceInner reuse exist apply-record");
                return buildResultBundle(1, 0, null);
            }
            if (channelRecords != null && !channelRecords.isEmpty()) {
                String [] confilcts = toSignStrings(channelRecords);
                Log.i(TAG, "applyResource fail. deviceId=" + deviceId + " chan conflicts: " + Arrays.toString(confilcts));
                Bundle result = buildResultBundle(3, 3700031, null);
                // Channel conflicts are returned as sign strings under conflict_list, separate
                // from the task id list, which is left out here.
                result.putStringArray("res_param:conflict_list", confilcts);
                return result;
            }
            Log.i(TAG, "applyResource fail. deviceId=" + deviceId + " by " + ownerName + " result:" + p2pResult);
            return buildResultBundle(3, p2pResult, null);
        }
    }
}
