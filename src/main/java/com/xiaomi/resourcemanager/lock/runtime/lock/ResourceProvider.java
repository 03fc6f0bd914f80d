/*
 * Serves a single peer-to-peer resource lock through insert, delete, update and query. The lock
 * table itself lives behind a LegacyAdapter. Apps learn outcomes through ContentResolver change
 * notifications on URIs that carry an evt query value and, for most events, a final identity-tag
 * path segment. insert either grants the lock, asks the current holder to yield, or acquires on
 * WorkerPool; delete releases or transfers the lock; update refuses a pending hand-off. A holder
 * is judged dead when a tick notification gets no reply within two seconds. Pending hand-offs are
 * CompletableFutures in mLockFutureMap: onAcceptUnlock waits on them, and transferLock or update
 * completes them.
 */
package com.xiaomi.resourcemanager.lock.runtime.lock;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.resourcelock.ResourceLockLog;

import com.xiaomi.mi_connect_service.LocalAppServerHolder;
import com.xiaomi.resource.lock.bridge.p2plcok.P2PCall;
import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resourcemanager.lock.base.contract.LockContract;
import com.xiaomi.resourcemanager.lock.base.utils.Logger;
import com.xiaomi.resourcemanager.lock.base.utils.ReplyHelper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import dispatch.ResourceHandler;
import dispatch.WorkerPool;

import legacy.lock.adapter.LegacyAdapter;
import legacy.lock.adapter.P2PLockClient;

import lock.LockResult;
import lock.UnlockCallback;

public class ResourceProvider implements ResourceHandler {
    private static final String TAG = "ResourceProvider-ResourceLock-";
    private static final String P2P_SCOPE = "local-device";
    private static final String P2P_NAME = "P2P";

    /**
     * Seconds checkLockHolderDead waits for a tick reply before treating the holder as gone.
     */
    private static final int WAIT_TICK_REPLAY_TIMEOUT_SECOND = 2;
    /**
     * Extra flag bit OR'd into every notifyChange call next to NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS;
     * the notifying methods suppress the WrongConstant lint check because of this combined value.
     */
    private static final int NOTIFY_NO_DELAY = 32768;

    private final Context mContext;
    private final LegacyAdapter mLegacyAdapter;
    /**
     * Pending hand-offs keyed by the requester's tag. onAcceptUnlock creates an entry and waits on
     * it; transferLock completes it with true and update with false. Both remove the entry before
     * completing it, so one answer settles it once.
     */
    private final Map<String, CompletableFuture<Boolean>> mLockFutureMap;
    /**
     * Issues reply ids and blocks until a matching reply arrives; used only by
     * checkLockHolderDead.
     */
    private final ReplyHelper mReplyHelper;

    public ResourceProvider(Context context, ReplyHelper helper) {
        mContext = context;
        // The adapter owns the lock state; every acquire, release and query in this class goes
        // through it.
        mLegacyAdapter = new LegacyAdapter(new P2PLockClient(context));
        mLockFutureMap = new ConcurrentHashMap<>();
        mReplyHelper = helper;
    }

    /**
     * Returns true when the holder fails to answer a tick within WAIT_TICK_REPLAY_TIMEOUT_SECOND
     * seconds or the wait is interrupted, and false once a reply arrives. It blocks the calling
     * thread for up to two seconds, and insert and query call it on their own thread.
     */
    private boolean checkLockHolderDead(String identify, String target) {
        Uri uri = LockContract.Matcher.getTickUri(P2P_SCOPE, P2P_NAME);
        String replyId = mReplyHelper.newReplyId();
        handleReplyEvent(uri, identify, target, replyId);
        try {
            mReplyHelper.waitReply(replyId, WAIT_TICK_REPLAY_TIMEOUT_SECOND, TimeUnit.SECONDS);
            Logger.i(TAG, "checkLockHolderIsAlive: current lock holder is alive");
        } catch (TimeoutException | InterruptedException e) {
            Logger.w(TAG, "checkLockHolderIsAlive: check failed, need remove lock");
            return true;
        }
        return false;
    }

    /**
     * Notifies the holder at its holderIdentify-holderTag path that newHolderIdentify/newHolderTag
     * wants the lock. The tag sent here is the key onAcceptUnlock waits under, so a later transfer
     * naming it as toTag, or an update carrying it as tag, settles that wait.
     */
    private void handleAskLockEvent(Uri uri, String holderIdentify, String holderTag,
                                    String newHolderIdentify, String newHolderTag) {
        Logger.d(TAG, "handleAskLockEvent: uri=" + uri + ", identity=" + holderIdentify
                + ", tag=" + holderTag + ", bizIdentity=" + newHolderIdentify + ", bizId=" + newHolderTag);
        sendEvent(uri.buildUpon()
                        .clearQuery()
                        .appendQueryParameter("evt", "ask_for_lock")
                        .appendQueryParameter("tag", newHolderTag)
                        .appendQueryParameter("idy", newHolderIdentify)
                        .build(), holderIdentify, holderTag
        );
    }

    /**
     * Warns the holder that its lock is about to go; delete and transferLock send it before
     * releasing, and nothing here waits for an answer.
     */
    private void handleBeforeRevokeLockEvent(Uri uri, String holderIdentify, String holderTag) {
        Logger.d(TAG, "handleBeforeRevokeLockEvent: uri=" + uri + ", identity=" + holderIdentify + ", tag=" + holderTag);
        sendEvent(uri.buildUpon()
                        .clearQuery()
                        .appendQueryParameter("evt", "before_revoke_lock")
                        .appendQueryParameter("reply_id", "")
                        .build(), holderIdentify, holderTag
        );
    }

    private void handleLockGrantedEvent(Uri uri, String identify, String tag) {
        Logger.d(TAG, "handleLockGranted: uri=" + uri + ", identity=" + identify + ", tag=" + tag);
        sendEvent(uri.buildUpon()
                        .clearQuery()
                        .appendQueryParameter("evt", "granted")
                        .appendQueryParameter("code", String.valueOf(0))
                        .build(), identify, tag
        );
    }

    private void handleRejectLockEvent(Uri uri, String identify, String tag) {
        Logger.d(TAG, "handleRejectLockEvent: uri=" + uri + ", identity=" + identify + ", tag=" + tag);
        sendEvent(uri.buildUpon()
                        .clearQuery()
                        .appendQueryParameter("evt", "ask_for_lock_reject")
                        .build(), identify, tag
        );
    }

    /**
     * Unlike sendEvent, this appends no identity-tag path, so the notification goes to the tick
     * URI itself. reply_id replaces any existing query so the answer can be matched by
     * ReplyHelper.
     */
    @SuppressLint("WrongConstant")
    private void handleReplyEvent(Uri uri, String identity, String tag, String replyId) {
        Logger.i(TAG, "handleReplyEvent: uri=" + uri + ", identity=" + identity + ", tag=" + tag + ", replyId=" + replyId);

        uri = uri.buildUpon()
                .clearQuery()
                .appendQueryParameter("reply_id", replyId)
                .build();
        mContext.getContentResolver().notifyChange(uri, null, ContentResolver.NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS | NOTIFY_NO_DELAY);
    }

    /**
     * Acquisition is submitted to WorkerPool so insert returns without waiting on the adapter.
     * resolveConflict is false when the lock is free or its holder was found dead, and true when a
     * holder whose source is not 1 is in the way.
     */
    private void handleRequestLockEvent(Uri uri, String identity, String tag, boolean resolveConflict) {
        Logger.d(TAG, "handleRequestLock: uri=" + uri + ", identity=" + identity + ", tag=" + tag);
        WorkerPool.get().submit(() -> requireLock(uri, identity, tag, resolveConflict));
    }

    private void handleRevokeLockEvent(Uri uri, String identity, String tag) {
        Logger.d(TAG, "handleRevokeLockEvent: uri=" + uri + ", identity=" + identity + ", tag=" + tag);
        sendEvent(uri.buildUpon()
                        .clearQuery()
                        .appendQueryParameter("evt", "revoked")
                        .build(), identity, tag
        );
    }

    /**
     * Broadcasts on the lock-status URI after a grant; idy and tag are added only when non-null,
     * so a listener may see either one missing.
     */
    @SuppressLint("WrongConstant")
    private void onLockStatusChange(String identity, String tag) {
        Uri.Builder builder = LockContract.Matcher.getLockStatusChangeUri(P2P_SCOPE, P2P_NAME)
                .buildUpon();
        if (identity != null) {
            builder.appendQueryParameter("idy", identity);
        }
        if (tag != null) {
            builder.appendQueryParameter("tag", tag);
        }
        Logger.i(TAG, "onLockStatusChange: notify lock status change, uri=" + builder.build());
        mContext.getContentResolver().notifyChange(builder.build(), null, ContentResolver.NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS | NOTIFY_NO_DELAY);
    }

    /**
     * Only a result code of 0 counts as success and sends the revoked event; any other code is
     * logged and the holder is not notified.
     */
    private void releaseLock(Uri uri, String identity, String tag) {
        Logger.d(TAG, "releaseLock: uri=" + uri + ", identity=" + identity + ", tag=" + tag);
        Integer releaseResultCode = mLegacyAdapter.releaseLock(tag, identity);
        if (releaseResultCode.equals(0)) {
            Logger.i(TAG, "releaseLock: release lock success.");
            handleRevokeLockEvent(uri, identity, tag);
        } else {
            Logger.e(TAG, "releaseLock: release lock failed.");
        }
    }

    /**
     * Runs synchronously on the calling thread. The anonymous callback is handed to the adapter
     * through LocalAppServerHolder, and after acquireLock returns, the result alone picks the
     * outcome: resultCode 0 leads to onGranted, while anything else, or a null result, leads to
     * onDenied.
     */
    private void requireLock(Uri uri, String identity, String tag, boolean resolveConflict) {
        Logger.d(TAG, "requireLock: uri=" + uri + ", identity=" + identity + ", tag=" + tag);
        UnlockCallback callback = new UnlockCallback() {
            @Override
            public void onDenied(String bizId) {
                Logger.i(TAG, "onDenied: " + bizId);
                handleRejectLockEvent(uri, identity, bizId);
            }

            @Override
            public boolean onAcceptUnlock(String bizId, String newBizId) {
                Logger.d(TAG, "onAcceptUnlock: bizId=" + bizId + ", notify old biz to release resource.");
                if (checkLockHolderDead(identity, tag)) {
                    Logger.e(TAG, "onAcceptUnlock: lock holder is dead.");
                    return true;
                }
                handleAskLockEvent(uri, identity, tag, newBizId, bizId);
                // computeIfAbsent reuses an existing future for bizId, so concurrent asks under
                // the same tag share one answer.
                CompletableFuture<Boolean> future = mLockFutureMap.computeIfAbsent(bizId,
                        key -> new CompletableFuture<>());
                boolean result;
                try {
                    result = future.get(4, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Logger.e(TAG, "onAcceptUnlock: notify old biz to release resource failed.", e);
                    result = false;
                    mLockFutureMap.remove(bizId, future);
                }
                return result;
            }

            public void onForceRelease(String bizId) {
                Logger.i(TAG, "onForceRelease: " + bizId);
                handleRevokeLockEvent(uri, identity, bizId);
            }

            @Override
            public void onGranted(String bizId) {
                Logger.i(TAG, "onGranted: " + bizId);
                handleLockGrantedEvent(uri, identity, bizId);
                onLockStatusChange(identity, bizId);
            }
        };
        ResourceLockLog.info("LegacyAdapter",
                "requireLock: tag = " + tag + ", packageName = " + identity + ", hasResolvedConflict = " + resolveConflict);
        P2PCall call = LegacyAdapter.buildP2PCall(tag, identity, resolveConflict);
        call.listener = new LocalAppServerHolder(mLegacyAdapter, callback);
        AllocationResult result = mLegacyAdapter.bridge.acquireLock(call);
        ResourceLockLog.info("LegacyAdapter", "requireLock: result=" + result);
        // Grant or denial is reported under call.bizId as read after acquireLock, not under the
        // tag argument.
        String callTag = call.bizId;
        if (result != null && result.resultCode == 0) {
            callback.onGranted(callTag);
        } else {
            callback.onDenied(callTag);
        }
    }

    /**
     * Every event goes to uri plus one path segment identity-tag, so each client can watch its own
     * path. A null identity, tag or uri throws NullPointerException before anything is sent.
     */
    @SuppressLint("WrongConstant")
    private void sendEvent(Uri uri, String identity, String tag) {
        Objects.requireNonNull(identity);
        Objects.requireNonNull(tag);
        uri = Objects.requireNonNull(uri)
                .buildUpon()
                .appendPath(identity + "-" + tag)
                .build();

        mContext.getContentResolver().notifyChange(uri, null, ContentResolver.NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS | NOTIFY_NO_DELAY);
    }

    private void transferLock(Uri uri, String holderIdentify, String holderTag,
                                 String newHolderIdentify, String newHolderTag) {
        // A pending future means the new holder's request is blocked in onAcceptUnlock. Completing
        // it with true lets that request proceed while the old holder is warned and released here.
        // With no future, the old lock is released and the new holder's request is made afresh.
        CompletableFuture<Boolean> future = mLockFutureMap.remove(newHolderTag);
        if (null != future) {
            Logger.d(TAG, "transferLock: transfer lock to new biz : " + newHolderIdentify + "-" + newHolderTag);
            future.complete(true);
            handleBeforeRevokeLockEvent(uri, holderIdentify, holderTag);
            releaseLock(uri, holderIdentify, holderTag);
        } else {
            Logger.i(TAG, "transferLock: transfer lock to old biz : " + newHolderIdentify + "-" + newHolderTag);
            handleBeforeRevokeLockEvent(uri, holderIdentify, holderTag);
            // The old lock must be released before the new holder requires it.
            Integer releaseResultCode = mLegacyAdapter.releaseLock(holderTag, holderIdentify);
            if (releaseResultCode.equals(0)) {
                Logger.i(TAG, "transferLock: release old lock success.");
                handleRevokeLockEvent(uri, holderIdentify, holderTag);
                // Called directly on this worker thread rather than resubmitted, with
                // resolveConflict true.
                requireLock(uri.buildUpon().clearQuery().build(), newHolderIdentify, newHolderTag, true);
            } else {
                Logger.e(TAG, "delete: release old lock failed.");
            }
        }
    }

    /**
     * The work runs on WorkerPool. Transfer is chosen only when evt is exactly "transfer" and both
     * toIdy and toTag are non-empty; for example, ?evt=transfer&toIdy=a with no toTag falls back
     * to a plain release of identity/tag.
     */
    @Override
    public void delete(Uri uri, String identity, String tag) {
        Logger.d(TAG, "delete: uri=" + uri + ", identity=" + identity + ", tag=" + tag);
        WorkerPool.get().submit(() -> {
            String evt = uri.getQueryParameter("evt");
            String toIdentity = uri.getQueryParameter("toIdy");
            String toTag = uri.getQueryParameter("toTag");
            Logger.i(TAG, "delete: evt is " + evt + ", toIdentity is " + toIdentity + ", toTag is " + toTag);
            if (Objects.equals(evt, "transfer") && !TextUtils.isEmpty(toIdentity) && !TextUtils.isEmpty(toTag)) {
                Logger.d(TAG, "delete: transfer p2p lock.");
                transferLock(uri, identity, tag, toIdentity, toTag);
            } else {
                Logger.d(TAG, "delete: before release p2p lock.");
                handleBeforeRevokeLockEvent(uri, identity, tag);
                Logger.d(TAG, "delete: just release p2p lock.");
                releaseLock(uri, identity, tag);
            }
        });
    }

    /**
     * Runs on the caller's thread and may block up to two seconds in checkLockHolderDead. With no
     * holder, the lock is requested. If the same tag already holds it, only a granted event is
     * sent, and identity is not compared. A holder with source 1 gets a tick check, then is
     * released before requesting if dead, or asked to yield if alive. Any other source leads to a
     * request with resolveConflict true.
     */
    @Override
    public void insert(Uri uri, String identity, String tag) {
        Logger.d(TAG, "insert: uri=" + uri + ", identity=" + identity + ", tag=" + tag);
        LockResult lockResult = mLegacyAdapter.queryLock();
        if (lockResult == null) {
            Logger.i(TAG, "insert: no holder, require lock.");
            handleRequestLockEvent(uri, identity, tag, false);
            return;
        }
        String holdTag = lockResult.tag;
        String holdIdentity = lockResult.identify;
        int source = lockResult.source;

        Logger.d(TAG, "insert: current holder is " + holdTag+", source : "+source);
        if (Objects.equals(holdTag, tag)) {
            Logger.i(TAG, "insert: holder is " + tag + ", onGranted.");
            handleLockGrantedEvent(uri, identity, tag);
        } else if (Integer.valueOf(source).equals(1)) {
            if (checkLockHolderDead(holdIdentity, holdTag)) {
                Logger.i(TAG, "insert: holder " + holdTag + "is dead, require lock.");
                // The stale holder's revoked event goes to the lock URI, not to the requester's
                // uri.
                releaseLock(LockContract.Matcher.getLockUri(P2P_SCOPE, P2P_NAME), holdIdentity, holdTag);
                handleRequestLockEvent(uri, identity, tag, false);
            } else {
                Logger.i(TAG, "insert: holder is " + holdTag + ", ask to release.");
                handleAskLockEvent(uri, holdIdentity, holdTag, identity, tag);
            }
        } else {
            Logger.i(TAG, "insert: holder is " + holdTag + ", require lock.");
            handleRequestLockEvent(uri, identity, tag, true);
        }
    }

    @Override
    public boolean isIntercept() {
        return true;
    }

    /**
     * Reports scope, name and the current holder as idy/tag. Both are empty strings when nobody
     * holds the lock or when a source-1 holder fails its tick; in that case the lock is also
     * released as a side effect.
     */
    @Override
    public Bundle query() {
        Bundle data = new Bundle();
        data.putString("scope", P2P_SCOPE);
        data.putString("name", P2P_NAME);

        LockResult lockResult = mLegacyAdapter.queryLock();
        if (lockResult != null) {
            Logger.i(TAG, "query: lockResult=" + lockResult);
            String holdTag = lockResult.tag;
            String holdIdentity = lockResult.identify;
            int source = lockResult.source;
            if (Integer.valueOf(source).equals(1) && checkLockHolderDead(holdIdentity, holdTag)) {
                Logger.i(TAG, "query: lock holder is dead, release lock.");
                Uri uri = LockContract.Matcher.getLockUri(P2P_SCOPE, P2P_NAME);
                releaseLock(uri, holdIdentity, holdTag);
                data.putString("idy", "");
                data.putString("tag", "");
            } else {
                data.putString("idy", holdIdentity);
                data.putString("tag", holdTag);
            }
        } else {
            Logger.i(TAG, "query: p2p holder is none.");
            data.putString("idy", "");
            data.putString("tag", "");
        }

        return data;
    }

    /**
     * Treated as a refusal. If tag has a pending future, the blocked onAcceptUnlock receives
     * false; otherwise an ask_for_lock_reject event is sent to the identify-tag path.
     */
    @Override
    public void update(Uri uri, String identify, String tag) {
        CompletableFuture<Boolean> future = mLockFutureMap.remove(tag);
        if (null != future) {
            Logger.d(TAG, "update: reject new biz p2p resource require.");
            future.complete(false);
        } else {
            Logger.d(TAG, "update: reject old biz p2p resource require.");
            handleRejectLockEvent(uri, identify, tag);
        }
    }
}
