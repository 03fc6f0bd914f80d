/*
 * Decides how a connection request gets a channel resource, either a WLAN grant or a P2P link, and
 * hands the outcome to whoever waits on getResult. run does this once: it checks that the
 * request's type fits any record already held for the same biz id and device, settles policy
 * conflicts with other owners in the shared ResourcePool, and picks the channel for source-0
 * calls. It then either allocates at once or goes through handleP2pApply, which asks ResManager
 * for the P2P resource and preempts owners as the rules allow. Every exit completes mFuture with
 * one ResourceRecord, either a grant or a failure code. Releasing other owners edits the pool and
 * notifies them through a content URI.
 */
package task;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.resourcelock.ResourceLockLog;
import com.xiaomi.continuity.channel.ServerOptionsWriter;
import com.xiaomi.continuity.qos.suggest.QosSuggest;
import com.xiaomi.continuity.resmanage.ResManager;
import com.xiaomi.continuity.resmanage.ResOwner;
import com.xiaomi.continuity.resmanage.ResSupplier;
import com.xiaomi.mi_connect_service.LocalAppServerHolder;
import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.common.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lock.UnlockCallback;
import lyra.LyraManager;
import lyra.OperationResult;
import lyra.OwnerResources;
import lyra.ResApplyListener;
import app.lock.CancellableTask;
import app.lock.ContainsAnyPredicate;
import app.lock.ReleaseConsumer;
import app.lock.ReleaseWithTagConsumer;
import app.resourcelock.NotifyController;
import app.resourcelock.ResourcePool;
import app.resourcelock.ResourceRecord;

public final class ChannelResourceTask implements CancellableTask {
    private static final String TAG = "ChannelResourceTask";
    /**
     * The request being served; run replaces its requiredResource with the chosen channel type, so
     * later failure records carry that type.
     */
    public final Call mCall;
    public final Context mContext;
    /**
     * Holds the single outcome; only the first complete call takes effect, so a later failWith* or
     * allocate call cannot overwrite an earlier result.
     */
    public final CompletableFuture<ResourceRecord> mFuture;
    /**
     * Set by cancel; it is read only once, at the start of run, so cancelling after that point
     * does not stop the task.
     */
    public volatile boolean mCancelledFlag = false;
    /**
     * Marks that run has begun, so a second run call returns without doing the work again.
     */
    public volatile boolean mStartedFlag = false;

    public ChannelResourceTask(Context context, Call call) {
        this.mContext = context;
        this.mCall = call;
        this.mFuture = new CompletableFuture<>();
    }

    /**
     * Returns false as soon as any of four whitelist rules forbids the takeover; a null list means
     * that rule is off. The two grab lists come from the request and the two yield lists from the
     * current owner.
     */
    public static boolean canPreempt(@NonNull ResourceRecord resourceRecord, @NonNull Call request) {
        ResourceLockLog.debug(TAG, "canPreempt: resourceRecord=" + resourceRecord + ", request=" + request);
        String callBizId = request.bizId;
        String ownerBizId = resourceRecord.ownerBizId;
        List<String> grabAllConflictPolicyRules = request.grabAllConflictPolicyRules;
        // grab_all: for example, with rules ["cast"] and owner biz id "cast", the owner is
        // protected and the result is false.
        if (grabAllConflictPolicyRules != null && grabAllConflictPolicyRules.contains(ownerBizId)) {
            ResourceLockLog.info(TAG, "canPreempt: grab_all mode, ownerBizId: " + ownerBizId + " is in white list, can not be preempted by callBizId: " + callBizId);
            return false;
        }
        List<String> grabNoneConflictPolicyRules = request.grabNoneConflictPolicyRules;
        // grab_none: a non-null list names the only owners this request may take from; an empty
        // list blocks every owner.
        if (grabNoneConflictPolicyRules != null && !grabNoneConflictPolicyRules.contains(ownerBizId)) {
            ResourceLockLog.info(TAG, "canPreempt: grab_none mode, ownerBizId: " + ownerBizId + " is not in white list, can not be preempted by callBizId: " + callBizId);
            return false;
        }
        List<String> yieldAllConflictPolicyRules = resourceRecord.yieldAllConflictPolicyRules;
        // yield_all: the owner refuses to give way to any caller named in its list.
        if (yieldAllConflictPolicyRules != null && yieldAllConflictPolicyRules.contains(callBizId)) {
            ResourceLockLog.info(TAG, "canPreempt: yield_all mode, callBizId: " + callBizId + " is in white list, ownerBizId: " + ownerBizId + " can not yield");
            return false;
        }
        List<String> yieldNoneConflictPolicyRules = resourceRecord.yieldNoneConflictPolicyRules;
        // yield_none: the owner gives way only to callers named in its list.
        if (yieldNoneConflictPolicyRules != null && !yieldNoneConflictPolicyRules.contains(callBizId)) {
            ResourceLockLog.info(TAG, "canPreempt: yield_none mode, callBizId: " + callBizId + " is not in white list, ownerBizId: " + ownerBizId + " can not yield");
            return false;
        }
        ResourceLockLog.info(TAG, "canPreempt: ownerBizId: " + ownerBizId + " can be preempted by callBizId: " + callBizId);
        return true;
    }

    /**
     * Sends the P2P request down one of four paths, chosen by whether the caller has source 0 and
     * whether any record in the pool has source 0. Each path ends in allocate, an asynchronous
     * apply, or a failure record.
     */
    public final void handleP2pApply(@NonNull Call request) {
        boolean isNewBizRecord = false;
        // Source 0 marks the callers and records that the code below treats as new biz; every
        // other source value is handled as old.
        final boolean isCallFromNewBiz = request.source == 0;
        ResourceLockLog.debug("ResourcePool", "getAllResourceRecord: ");
        ConcurrentHashMap<String, List<ResourceRecord>> all = ResourcePool.getInstance().recordsByBiz;
        ResourceLockLog.debug(TAG, "handleApplyP2pRes: all=" + all);
        // The labelled break stops the scan at the first source-0 record anywhere in the pool.
        searchNewBizRecord:
        for (List<ResourceRecord> records : all.values()) {
            for (ResourceRecord record : records) {
                if (record.source == 0) {
                    isNewBizRecord = true;
                    break searchNewBizRecord;
                }
            }
        }
        ResourceLockLog.debug(TAG, "handleApplyP2pRes: isCallFromNewBiz=" + isCallFromNewBiz + ", isNewBizRecord=" + isNewBizRecord);
        // Four branches: new call with new records, new call with old records, old call with new
        // records, and old call with no new records.
        if (isCallFromNewBiz) {
            if (isNewBizRecord) {
                ResourceLockLog.debug(TAG, "handleNewCall2NewRecordResApply: ");
                String callBizId = request.bizId;
                String serviceName = request.serviceName;
                String packageName = request.packageName;
                String remoteDeviceId = request.remoteDeviceId;
                Bundle profileBundle = request.profileBundle;
                ResourceLockLog.debug("LyraManager", "applyLyraResource: bizId=" + callBizId + ", serviceName=" + serviceName
                        + ", packageName=" + packageName + ", remoteDeviceId=" + remoteDeviceId
                        + ", profileBundle=" + profileBundle);
                // The owner id is the hash of the biz id, so equal biz ids map to the same
                // ResManager owner.
                ResOwner owner = new ResOwner(callBizId.hashCode(), callBizId, packageName);
                owner.setServiceName(serviceName);
                HashMap<String, Object> params = new HashMap<>();
                params.put("res_param:target_device", remoteDeviceId);
                params.put("res_param:profile_bundle", profileBundle);
                ResSupplier.ConflictList conflicts = new ResSupplier.ConflictList();
                // Synchronous probe: code 0 means the resource was granted outright, and conflicts
                // is filled in for the conflict codes.
                int applyCode = ResManager.getResManager().apply("lyra_res.link.p2p", owner, params, conflicts, null);
                ResourceLockLog.debug("LyraManager", "applyLyraResource: apply result code: " + applyCode + ", conflicts=" + conflicts);
                OperationResult<List<OwnerResources>> result;
                if (applyCode == 0) {
                    result = new OperationResult<>(applyCode, Collections.emptyList());
                } else if (applyCode >= 3700030 && applyCode <= 3700060) {
                    // Codes in this range carry the owners that hold the conflicting resources.
                    ResourceLockLog.debug("LyraManager", "parseResOwnerList: conflictsInfo=" + conflicts.getInfo());
                    // Each conflicting owner is paired with the devices it holds, so it can be
                    // matched to a pool record below.
                    Iterator<ResOwner> conflictIterator = conflicts.iterator();
                    List<OwnerResources> ownerResourcesList = new ArrayList<>();
                    while (conflictIterator.hasNext()) {
                        ResOwner conflictOwner = conflictIterator.next();
                        String[] conflictDevices = conflicts.getConflictDevices(conflictOwner);
                        ownerResourcesList.add(new OwnerResources(conflictOwner, Arrays.asList(conflictDevices)));
                    }
                    result = new OperationResult<>(applyCode, ownerResourcesList);
                } else {
                    result = new OperationResult<>(applyCode, Collections.emptyList());
                }
                // The result is unwrapped straight away; the branches below test the same codes
                // the wrapping used.
                int resultCode = result.code;
                List<OwnerResources> resources = result.value;
                if (resultCode == 0) {
                    allocate(request);
                } else if (resultCode >= 3700030 && resultCode <= 3700060) {
                    // A conflict code with no listed owners still goes on to the asynchronous
                    // apply instead of failing.
                    if (!resources.isEmpty()) {
                        List<ResourceRecord> toPreemptRecords = new ArrayList<>();
                        String rejectBizId = null;
                        boolean canPreemptAll = true;
                        for (OwnerResources ownerResources : resources) {
                            ResOwner conflictOwner = ownerResources.owner;
                            String tag = conflictOwner.getTag();
                            String ownerPackageName = conflictOwner.getPackageName();
                            // Only the first conflicting device is used; an owner with no devices
                            // is looked up with "".
                            String deviceId = ownerResources.resourceIds.stream().findFirst().orElse("");
                            // Conflicting owners are matched to pool records by their tag and
                            // device.
                            ResourceRecord record = ResourcePool.getInstance().getResourceRecord(tag, deviceId);
                            if (record != null) {
                                // Pool records that are not res:channel_p2p are skipped and
                                // neither checked nor released.
                                if ("res:channel_p2p".equals(record.type)) {
                                    if (!canPreempt(record, request)) {
                                        rejectBizId = record.ownerBizId;
                                        canPreemptAll = false;
                                        break;
                                    }
                                    toPreemptRecords.add(record);
                                }
                                continue;
                            }
                            // ResManager reports an owner that the pool has no record for, so only
                            // the ResManager side is released.
                            ResourceLockLog.debug(TAG, "handleNewCall2NewRecordResApply: cache diff, release lyra resource, tag=" + tag
                                    + ", remoteDeviceId=" + deviceId);
                            LyraManager.getInstance().releaseDeviceResources(tag, ownerPackageName, deviceId);
                        }
                        // All-or-nothing: releases happen only after every P2P owner passed
                        // canPreempt, so one refusal leaves all of them in place.
                        if (canPreemptAll) {
                            for (ResourceRecord preemptRecord : toPreemptRecords) {
                                // Each preempted owner is released both in ResManager and in the
                                // pool, and forceRelease notifies it.
                                LyraManager.getInstance().releaseDeviceResources(preemptRecord.ownerBizId, preemptRecord.packageName, preemptRecord.remoteDeviceId);
                                forceRelease(preemptRecord, request);
                            }
                            // Passes false for has_resolved_conflict even though owners were just
                            // released.
                            applyAndAllocateAsync(request, false);
                            return;
                        }
                        failWithBizId(203, rejectBizId, "reject preempt");
                        return;
                    }
                    applyAndAllocateAsync(request, false);
                } else if (resultCode == 3700013) {
                    failWithBizId(209, null, "require device upper limit");
                } else {
                    // Any other code fails with 204, and the ResManager code is kept as the sub
                    // code.
                    failWithSubCode(204, resultCode, "create p2p channel without require resource");
                }
            } else {
                ResourceLockLog.debug(TAG, "handleNewCall2OldRecordResApply: ");
                // Only one owner is considered: the first list in the map's iteration order, and
                // its first record.
                List<ResourceRecord> records = all.values().stream().findFirst().orElse(null);
                if (records != null && !records.isEmpty()) {
                    ResourceRecord record = records.get(0);
                    String unlockBizId = request.bizId;
                    String callPackageName = request.packageName;
                    // The policy check runs before the owner is asked; a refusal here never
                    // reaches the owner's callback.
                    boolean canPreempt = canPreempt(record, request);
                    String ownerBizId = record.ownerBizId;
                    if (canPreempt) {
                        LocalAppServerHolder holder = record.listener;
                        // Legacy owners only know the biz id prefix of the caller.
                        if (unlockBizId.startsWith("mirror")) {
                            unlockBizId = "mirror";
                        } else if (unlockBizId.startsWith("cast")) {
                            unlockBizId = "cast";
                        } else if (unlockBizId.startsWith("easytether")) {
                            unlockBizId = "easytether";
                        }
                        // The old owner gets the final say through its UnlockCallback; acceptance
                        // releases it, a refusal fails with 203 and names that owner.
                        if (((UnlockCallback) holder.serverList).onAcceptUnlock(unlockBizId, callPackageName)) {
                            LyraManager.getInstance().releaseDeviceResources(record.ownerBizId, record.packageName, record.remoteDeviceId);
                            ResourceLockLog.debug("ResourcePool", "removeResourceRecord: bizId = " + ownerBizId);
                            // The owner's whole biz entry is dropped, not just the record for one
                            // device.
                            ResourcePool.getInstance().recordsByBiz.remove(ownerBizId);
                            applyAndAllocateAsync(request, false);
                        } else {
                            failWithBizId(203, ownerBizId, "reject unlock");
                        }
                    } else {
                        failWithBizId(203, ownerBizId, "reject unlock");
                    }
                } else {
                    // Reached when the pool holds no records, so the apply goes ahead with nothing
                    // to preempt.
                    applyAndAllocateAsync(request, false);
                }
            }
        } else {
            if (isNewBizRecord) {
                ResourceLockLog.debug(TAG, "handleOldCall2NewRecordResApply: ");
                // Old caller against new records: every P2P record in the pool must pass
                // canPreempt, and the first one that fails stops the scan and the request.
                List<ResourceRecord> toReleaseRecords = new ArrayList<>();
                String rejectBizId = null;
                boolean rejected = false;
                searchP2pRecords:
                for (List<ResourceRecord> records : all.values()) {
                    for (ResourceRecord record : records) {
                        if ("res:channel_p2p".equals(record.type)) {
                            if (!canPreempt(record, request)) {
                                rejectBizId = record.ownerBizId;
                                rejected = true;
                                break searchP2pRecords;
                            }
                            toReleaseRecords.add(record);
                        }
                    }
                }
                if (rejected) {
                    failWithBizId(203, rejectBizId, "reject preempt");
                    return;
                }
                // Releases are done only after the whole scan passed, which keeps this branch
                // all-or-nothing as well.
                toReleaseRecords.forEach(new ReleaseWithTagConsumer(this, request));
                // Unlike the new-call paths, the request's own hasResolvedConflict value is passed
                // through.
                applyAndAllocateAsync(request, request.hasResolvedConflict);
                return;
            }
            applyAndAllocateAsync(request, request.hasResolvedConflict);
        }
    }

    /**
     * Starts a ResManager apply whose result arrives later through the ServerOptionsWriter
     * callback, which is expected to complete mFuture.
     */
    public final void applyAndAllocateAsync(@NonNull Call request, boolean isResolveConflict) {
        ResourceLockLog.debug(TAG, "asyncApplyAndAllocate: ");
        String callBizId = request.bizId;
        ServerOptionsWriter callback = new ServerOptionsWriter(this, request, 2);
        String serviceName = request.serviceName;
        String packageName = request.packageName;
        String remoteDeviceId = request.remoteDeviceId;
        long timeout = request.requestTimeout;
        Bundle profileBundle = request.profileBundle;
        ResourceLockLog.debug("LyraManager", "asyncApplyLyraResource: bizId=" + callBizId + ", serviceName=" + serviceName
                + ", packageName=" + packageName + ", remoteDeviceId=" + remoteDeviceId + ", timeout=" + timeout
                + ", hasConflict=" + isResolveConflict + ", profileBundle=" + profileBundle);
        ResOwner owner = new ResOwner(callBizId.hashCode(), callBizId, packageName);
        owner.setServiceName(serviceName);
        ResApplyListener listener = new ResApplyListener(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("res_param:target_device", remoteDeviceId);
        params.put("res_param:has_resolved_conflict", isResolveConflict);
        params.put("res_param:profile_bundle", profileBundle);
        // The apply gets 500 ms less than the request timeout; for example, 3000 ms gives
        // ResManager 2500 ms, so its answer can arrive before getResult stops waiting.
        int asyncApply = ResManager.getResManager().asyncApply("lyra_res.link.p2p", owner, params, timeout - 500L, listener);
        ResourceLockLog.debug("LyraManager", "asyncApplyLyraResource: apply result code: " + asyncApply);
        // If the apply is refused at once, the code goes to the same callback the listener wraps,
        // so both kinds of failure take one path.
        if (asyncApply != 0) {
            callback.onApplyResult(asyncApply, false);
        }
    }

    /**
     * Completes the task with a granted record built from the request. The type comes from
     * requiredResource, which run may have overwritten with the chosen channel.
     */
    public final void allocate(@NonNull Call request) {
        ResourceLockLog.debug(TAG, "doAllocate: ");
        String callBizId = request.bizId;
        String callPackageName = request.packageName;
        int callSource = request.source;
        ResourceRecord record = ResourcePool.newResourceRecord(request.requiredResource.type);
        record.ownerBizId = callBizId;
        record.source = callSource;
        record.packageName = callPackageName;
        record.remoteDeviceId = request.remoteDeviceId;
        record.serviceName = request.serviceName;
        // Wall-clock time at which the grant was made.
        record.acquireTimestamp = System.currentTimeMillis();
        record.listener = request.listener;
        // The yield lists are copied onto the record so that later callers' canPreempt checks see
        // this owner's rules.
        record.yieldAllConflictPolicyRules = request.yieldAllConflictPolicyRules;
        record.yieldNoneConflictPolicyRules = request.yieldNoneConflictPolicyRules;
        this.mFuture.complete(record);
    }

    @Override
    public final void cancel() {
        // Has an effect only if it is called before run reads the flag.
        this.mCancelledFlag = true;
    }

    /**
     * Removes one pool record, matched by biz id and device, and then tells its owner; the
     * ResManager side is released by the callers.
     */
    public final void forceRelease(@NonNull ResourceRecord resource, @NonNull Call request) {
        ResourceLockLog.debug(TAG, "forceRelease: recordId=" + resource.ownerBizId + ", callId=" + request.bizId);
        ResourcePool.getInstance().removeResourceRecord(resource.ownerBizId, resource.remoteDeviceId);
        notifyRelease(resource, request);
    }

    /**
     * Removes every record of one biz id and notifies the owner for each; a missing entry is
     * treated as an empty list.
     */
    public final void forceReleaseAll(@NonNull String ownerBizId, @NonNull Call request) {
        ResourceLockLog.debug(TAG, "forceReleaseAll: bizId=" + ownerBizId + ", call.getBizId()=" + request.bizId);
        ResourceLockLog.debug("ResourcePool", "getResourceRecord: bizId = " + ownerBizId);
        List<ResourceRecord> ownerRecords = ResourcePool.getInstance().recordsByBiz.get(ownerBizId);
        for (ResourceRecord resourceRecord : ownerRecords == null ? new ArrayList<ResourceRecord>() : ownerRecords) {
            ResourcePool.getInstance().removeResourceRecord(resourceRecord.ownerBizId, resourceRecord.remoteDeviceId);
            notifyRelease(resourceRecord, request);
        }
    }

    /**
     * Failure that also carries the underlying error code, for example a ResManager or QoS code,
     * as subCode.
     */
    public final void failWithSubCode(int subCode, int lyraErrCode, String msg) {
        ResourceLockLog.debug(TAG, "onTaskFail: code=" + subCode + ", subCode=" + lyraErrCode + ", msg=" + msg);
        ResourceRecord record = ResourcePool.newResourceRecord(this.mCall.requiredResource.type);
        record.code = subCode;
        record.subCode = lyraErrCode;
        record.msg = msg;
        this.mFuture.complete(record);
    }

    /**
     * Failure that names the biz id which won or refused, in winnerBizId; it may be null.
     */
    public final void failWithBizId(int subCode, String ownerBizId, String msg) {
        ResourceLockLog.debug(TAG, "onTaskFail: code=" + subCode + ", curBizId=" + ownerBizId + ", msg=" + msg);
        ResourceRecord record = ResourcePool.newResourceRecord(this.mCall.requiredResource.type);
        record.winnerBizId = ownerBizId;
        record.code = subCode;
        record.msg = msg;
        this.mFuture.complete(record);
    }

    @Override
    @NonNull
    public final ResourceRecord getResult() {
        Call call = this.mCall;
        try {
            return this.mFuture.get(call.requestTimeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
            ResourceRecord record = ResourcePool.newResourceRecord(call.requiredResource.type);
            record.code = 200;
            return record;
        }
    }

    @Override
    public final void run() {
        ResourceLockLog.debug(TAG, "run: mStartedFlag=" + this.mStartedFlag + ", mCancelledFlag=" + this.mCancelledFlag);
        // A second run is ignored; the first run is the one that completes the future.
        if (this.mStartedFlag) {
            ResourceLockLog.warn(TAG, "run: already started, waiting for complete");
            return;
        } else {
            this.mStartedFlag = true;
        }
        // A task cancelled before it started fails with 208.
        if (this.mCancelledFlag) {
            failWithBizId(208, null, "require mCancelledFlag");
            return;
        }

        boolean isConflict;
        Call call = this.mCall;
        String callBizId = call.bizId;
        String requireResourceType = call.requiredResource.type;
        // Looks up any record already held by this biz id on the same device.
        ResourceRecord record = ResourcePool.getInstance().getResourceRecord(callBizId, call.remoteDeviceId);
        if (record == null) {
            isConflict = false;
        } else {
            String availableResourceType = record.type;
            ResourceLockLog.debug(TAG, "isConflictBetweenCallAndRecord: requireResourceType=" + requireResourceType + ", availableResourceType=" + availableResourceType);
            // Only two pairs conflict: for example, a call requiring res:channel_p2p_only while
            // its record is res:channel_wlan fails with 207, and so does wlan_only against p2p.
            isConflict = ("res:channel_p2p_only".equals(requireResourceType) && "res:channel_wlan".equals(availableResourceType))
                    || ("res:channel_wlan_only".equals(requireResourceType) && "res:channel_p2p".equals(availableResourceType));
        }
        ResourceLockLog.debug(TAG, "isConflictBetweenCallAndRecord: isConflict=" + isConflict);
        boolean canPreempt = true;
        if (isConflict) {
            failWithBizId(207, null, "conflict between the require type and the recorded resource type");
        } else {
            Call bizCheckCall = this.mCall;
            ResourceLockLog.debug(TAG, "isBizConflict: ");
            ResourceLockLog.debug("ResourcePool", "getAllResourceRecord: ");
            ConcurrentHashMap<String, List<ResourceRecord>> allRecords = ResourcePool.getInstance().recordsByBiz;
            // Biz-conflict handling runs only when some pool owner passes the predicate built from
            // the call's grab and yield lists; otherwise it goes straight to channel selection.
            if (allRecords.keySet()
                    .stream().anyMatch(
                            new ContainsAnyPredicate(
                                    bizCheckCall.grabConflictPolicyRules, bizCheckCall.yieldConflictPolicyRules))
            ) {
                Call bizConflictCall = this.mCall;
                ResourceLockLog.debug("ResourcePool", "getAllResourceRecord: ");
                ConcurrentHashMap<String, List<ResourceRecord>> all = ResourcePool.getInstance().recordsByBiz;
                ResourceLockLog.debug(TAG, "handleBizConflict: all=" + all.toString());
                ConcurrentHashMap<String, List<ResourceRecord>> newBizRecordMap = new ConcurrentHashMap<>();
                ConcurrentHashMap<String, List<ResourceRecord>> oldBizRecordMap = new ConcurrentHashMap<>();
                for (List<ResourceRecord> records : all.values()) {
                    for (ResourceRecord listedRecord : records) {
                        // The first record in each list whose owner is in either list decides
                        // where the list goes: source 0 puts the whole list in the new map and any
                        // other source puts it in the old map, keyed by owner biz id.
                        if (bizConflictCall.grabConflictPolicyRules.contains(listedRecord.ownerBizId) || bizConflictCall.yieldConflictPolicyRules.contains(listedRecord.ownerBizId)) {
                            if (listedRecord.source == 0) {
                                newBizRecordMap.put(listedRecord.ownerBizId, records);
                            } else {
                                oldBizRecordMap.put(listedRecord.ownerBizId, records);
                            }
                            // One matching record is enough to classify the whole list.
                            break;
                        }
                    }
                }
                ResourceLockLog.debug(TAG, "handleBizConflict: newBizRecords-" + newBizRecordMap.size() + ", oldBizRecords-" + oldBizRecordMap.size());
                boolean canPreemptNewRecord = true;
                if (!newBizRecordMap.isEmpty()) {
                    ResourceLockLog.debug(TAG, "handleNewRecordBizConflict: ");
                    List<ResourceRecord> toRelease = new ArrayList<>();
                    List<String> grabList = bizConflictCall.grabConflictPolicyRules;
                    List<String> yieldList = bizConflictCall.yieldConflictPolicyRules;
                    String rejectBizId = null;
                    // New owners: only each list's first record is checked. Grab releases it,
                    // yield rejects, and an owner in neither list is left alone.
                    for (List<ResourceRecord> newOwnerRecords : newBizRecordMap.values()) {
                        if (newOwnerRecords.isEmpty()) {
                            continue;
                        }
                        ResourceRecord oldRecord = newOwnerRecords.get(0);
                        // The grab list is checked first, so an owner named in both lists is
                        // released, not refused.
                        if (grabList.contains(oldRecord.ownerBizId)) {
                            toRelease.add(oldRecord);
                        } else if (yieldList.contains(oldRecord.ownerBizId)) {
                            rejectBizId = oldRecord.ownerBizId;
                            canPreemptNewRecord = false;
                            break;
                        }
                    }
                    // On a refusal nothing gathered so far is released; otherwise all grabbed
                    // owners are released together.
                    if (!canPreemptNewRecord) {
                        failWithBizId(205, rejectBizId, "reject preempt");
                    } else {
                        toRelease.forEach(new ReleaseConsumer(this, bizConflictCall));
                    }
                    ResourceLockLog.debug(TAG, "handleBizConflict: canPreemptNewRecord=" + canPreemptNewRecord);
                    if (!canPreemptNewRecord) {
                        canPreempt = false;
                    }
                }

                // Old owners are handled only if the new ones did not refuse; each one must be in
                // the grab list and must also accept through its callback.
                if (canPreempt && !oldBizRecordMap.isEmpty()) {
                    for (List<ResourceRecord> oldOwnerRecords : oldBizRecordMap.values()) {
                        ResourceRecord oldOwnerRecord = oldOwnerRecords.get(0);
                        ResourceLockLog.debug(TAG, "handleOldRecordBizConflict: ");
                        String oldBizId = oldOwnerRecord.ownerBizId;
                        // An old owner named only in the yield list counts as a refusal.
                        if (!bizConflictCall.grabConflictPolicyRules.contains(oldOwnerRecord.ownerBizId)) {
                            canPreemptNewRecord = false;
                        } else {
                            LocalAppServerHolder holder = oldOwnerRecord.listener;
                            String unlockBizId = bizConflictCall.bizId;
                            String callPackageName = bizConflictCall.packageName;
                            // Legacy owners only know the biz id prefix of the caller.
                            if (unlockBizId.startsWith("mirror")) {
                                unlockBizId = "mirror";
                            } else if (unlockBizId.startsWith("cast")) {
                                unlockBizId = "cast";
                            } else if (unlockBizId.startsWith("easytether")) {
                                unlockBizId = "easytether";
                            }
                            // The caller's biz id is shortened to its known prefix first; for
                            // example, "cast_screen" is sent as "cast".
                            canPreemptNewRecord = ((UnlockCallback) holder.serverList).onAcceptUnlock(unlockBizId, callPackageName);
                        }
                        if (canPreemptNewRecord) {
                            // An accepted owner loses all of its ResManager resources and all of
                            // its pool records, on every device.
                            LyraManager.getInstance().releaseBizResources(oldOwnerRecord.ownerBizId, oldOwnerRecord.packageName);
                            forceReleaseAll(oldOwnerRecord.ownerBizId, bizConflictCall);
                        } else {
                            failWithBizId(205, oldBizId, "reject preempt");
                        }
                        ResourceLockLog.debug(TAG, "handleBizConflict: canPreemptOldRecord=" + canPreemptNewRecord);
                        // Stops at the first refusal; owners released earlier in this loop stay
                        // released.
                        if (!canPreemptNewRecord) {
                            canPreempt = false;
                            break;
                        }
                    }
                }
                ResourceLockLog.debug(TAG, "run: canPreempt=" + canPreempt);
                // A refusal has already completed the future with 205, so run stops here.
                if (!canPreempt) return;
            }

            Call applyCall = this.mCall;
            // Only source-0 calls get a channel decision; any other source goes straight to the
            // P2P path with its type unchanged.
            if (applyCall.source == 0) {
                int errCode;
                String availableChannelRes;
                // A wlan_only request marked noDecision skips the QoS query and is treated as
                // WLAN.
                if (TextUtils.equals(applyCall.requiredResource.type, "res:channel_wlan_only") && this.mCall.noDecision) {
                    ResourceLockLog.debug(TAG, "run: apply wlan only and no decision");
                    availableChannelRes = "res:channel_wlan";
                    errCode = 0;
                } else {
                    Call decisionCall = this.mCall;
                    ResourceLockLog.debug("LyraManager", "chanelResDecision: call type = " + decisionCall.requiredResource.type);
                    // Asks QosSuggest for the best medium toward the remote device; the bundle
                    // carries an error code and a medium type.
                    BaseBundle chooseResult = QosSuggest.getInst().ChooseBizBestMedium(decisionCall.remoteDeviceId, decisionCall.profileBundle);
                    availableChannelRes = "res:none";
                    if (chooseResult != null) {
                        ResourceLockLog.debug("LyraManager", "chanelResDecision: chooseResult=" + chooseResult);
                        errCode = chooseResult.getInt("key_err_code");
                        int mediumType = chooseResult.getInt("key_medium_type");
                        if (errCode == 0) {
                            // With no error, medium type 32 selects P2P and 128 selects WLAN; any
                            // other value leaves res:none, which fails below with 206.
                            if (mediumType == 32) {
                                availableChannelRes = "res:channel_p2p";
                            } else if (mediumType == 128) {
                                availableChannelRes = "res:channel_wlan";
                            }
                        } else if (errCode >= 3700030 && errCode <= 3700060) {
                            availableChannelRes = "res:channel_p2p";
                        }
                    } else {
                        ResourceLockLog.warn("LyraManager", "chanelResDecision: chooseResult is null");
                        // A null answer is recorded as error 1, and the channel stays res:none.
                        errCode = 1;
                    }
                    ResourceLockLog.debug("LyraManager", "chanelResDecision: result=" + new OperationResult<>(errCode, availableChannelRes));
                }
                // From here on, allocate and the failure records use the chosen type, not the one
                // the caller asked for.
                this.mCall.requiredResource = new Resource(availableChannelRes);
                ResourceLockLog.debug(TAG, "run: availableChannelRes=" + availableChannelRes);
                // WLAN is granted straight away with no ResManager apply; P2P goes through
                // handleP2pApply; anything else fails with 206 and the decision's error code.
                if ("res:channel_wlan".equals(availableChannelRes) || "res:channel_wlan_only".equals(availableChannelRes)) {
                    Call wlanCall = this.mCall;
                    ResourceLockLog.debug(TAG, "handleApplyWlanRes: ");
                    allocate(wlanCall);
                } else if ("res:channel_p2p".equals(availableChannelRes) || "res:channel_p2p_only".equals(availableChannelRes)) {
                    handleP2pApply(this.mCall);
                } else {
                    failWithSubCode(206, errCode, "invalid channel res");
                }
            } else {
                handleP2pApply(applyCall);
            }
        }
    }

    /**
     * Tells a released owner that it lost a resource and who won it, through a content-change
     * notification on a per-owner path.
     */
    public final void notifyRelease(ResourceRecord resourceRecord, Call call) {
        ResourceLockLog.debug(TAG, "notifyRelease: instance.getOwnerBizId()=" + resourceRecord.ownerBizId + ", call.getBizId()=" + call.bizId);
        String ownerBizId = resourceRecord.ownerBizId;
        // The path segment joins package and biz id; for example, package "p" and biz "cast" give
        // "p_cast".
        String ownerTag = resourceRecord.packageName + "_" + ownerBizId;
        String resType = resourceRecord.type;
        String remoteDeviceId = resourceRecord.remoteDeviceId;
        Uri.Builder builder = Uri.parse("content://com.xiaomi.resource.lock").buildUpon();
        builder.appendPath("notify");
        builder.appendPath(ownerTag);
        builder.appendPath("release_resource");
        builder.appendQueryParameter("biz_id", ownerBizId);
        builder.appendQueryParameter("winner_biz_id", call.bizId);
        builder.appendQueryParameter("resource_type", resType);
        builder.appendQueryParameter("remote_device_id", remoteDeviceId);
        Uri uri = builder.build();
        Context context = this.mContext;
        ResourceLockLog.debug("NotifyController", "sendNotification: uri: " + uri);
        // The flag value is passed to notifyChange as given.
        context.getContentResolver().notifyChange(uri, null, 32768);
        // A second release notice goes out only once the owner has no records left in the pool.
        if (!ResourcePool.getInstance().recordsByBiz.containsKey(ownerBizId)) {
            NotifyController.sendReleaseNotification(this.mContext, ownerBizId, resType);
        }
    }
}
