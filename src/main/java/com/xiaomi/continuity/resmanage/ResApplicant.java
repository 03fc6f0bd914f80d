/*
 * Binds one resource name to one owner and forwards apply, asyncApply and release to the
 * ResManager, passing the same extra-parameter map each time. Results come back through an
 * internal ResListener. That listener records the apply id, runs the overridable onGrant, onFail
 * or onTimeout hook, and then forwards the event to the optional app listener. Both steps run on
 * the executor from getCbExecutor, or inline on the reporting thread when it returns null.
 * Subclasses change behaviour by overriding the hooks and getCbExecutor.
 */
package com.xiaomi.continuity.resmanage;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ResApplicant {
    private static final String TAG = "ResApplicant";

    /**
     * Shared by apply, asyncApply and release; entries added through setExParams stay for every
     * later call and are never removed.
     */
    private Map<String, Object> extValues = new HashMap<>();
    /**
     * Replaced by a fresh list on each synchronous apply; asyncApply leaves it untouched, and
     * clear sets it to null.
     */
    private ResSupplier.ConflictList conflictList = null;
    private ResListener appListener = null;;
    private ResListener listener;
    private ResManager resManager;
    private String resName;
    private ResOwner owner;
    /**
     * Stays 0 until the first apply result arrives, then holds the id of the latest result.
     */
    private int applyId = 0;

    public ResApplicant(String resName, ResOwner owner) {
        this.listener = new ResListener() {
            @Override
            public void onResApplyResult(int applyId, String resName,
                    int result, ResSupplier.ConflictList conflictList, int err, String errStr) {
                // Set on the reporting thread before the hand-off, so getApplyId is already
                // updated even when the hooks run later on an executor.
                ResApplicant.this.applyId = applyId;
                callback(() -> {
                    // RESULT_WAITING, RESULT_REVOKED and any other value run no hook; only the app
                    // listener sees them.
                    switch (result) {
                        case ResListener.RESULT_GRANTED:
                            onGrant(applyId);
                            break;
                        case ResListener.RESULT_FAIL:
                            onFail(applyId, err, conflictList);
                            break;
                        case ResListener.RESULT_TIMEOUT:
                            onTimeout(applyId, conflictList);
                            break;
                        default:
                            break;
                    }

                    // Read once into a local when the runnable executes, so a listener set after
                    // the result arrived but before dispatch still receives it, and a concurrent
                    // setListener(null) cannot null it between the check and the call.
                    ResListener appListener = ResApplicant.this.appListener;
                    if (appListener != null) {
                        appListener.onResApplyResult(
                                applyId, resName, result, conflictList, err, errStr);
                    }
                });
            }

            @Override
            public void onResReleased(int applyId, String resName, ResOwner owner,
                        int err, String desc) {
                // Here the listener is captured before posting, so the listener present when the
                // release arrives is the one called.
                ResListener appListener = ResApplicant.this.appListener;
                if (appListener != null) {
                    callback(() -> {
                        appListener.onResReleased(applyId, resName, owner, err, desc);
                    });
                }
            }

            @Override
            public boolean preResRelease(int applyId, String resName, ResOwner owner) {
                // Runs synchronously, not through the executor, because its boolean is returned to
                // the caller; with no app listener the release is allowed.
                return appListener == null || appListener.preResRelease(applyId, resName, owner);
            }
        };

        this.resName = resName;
        this.owner = owner;
        resManager = ResManager.getResManager();
    }


    private void callback(Runnable runnable) {
        Executor exe = getCbExecutor();
        if (exe == null) {
            runnable.run();
        } else {
            exe.execute(runnable);
        }
    }

    public int apply() {
        // The manager fills this list during the call, so getConflictList shows the conflicts of
        // the most recent synchronous apply.
        ResSupplier.ConflictList conflictList = new ResSupplier.ConflictList();
        this.conflictList = conflictList;
        int res = resManager.apply(resName, owner, extValues, conflictList, listener);
        Log.i(TAG, "apply " + resName + " return:" + res);
        return res;
    }

    public int asyncApply(long timeout) {
        // The outcome arrives later through listener.onResApplyResult, which applies the timeout
        // handling; the returned value is only the immediate status.
        int res = resManager.asyncApply(resName, owner, extValues, timeout, listener);
        Log.i(TAG, "asyncApply " + resName + " duration:" + timeout + " return:" + res);
        return res;
    }

    public ResApplicant clear() {
        conflictList = null;
        return this;
    }

    public int getApplyId() {
        return applyId;
    }

    // 默认直接在调用线程里执行回调函数。需要修改执行线程时重载该函数
    public Executor getCbExecutor() {
        return null;
    }

    public ResSupplier.ConflictList getConflictList() {
        return conflictList;
    }

    /**
     * Default hook only logs; it reads conflictList.getInfo(), so an override that skips logging
     * may also skip that call.
     */
    public void onFail(int applyId, int err, ResSupplier.ConflictList conflictList) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("apply fail. op[").append(applyId).append("]. ");
        sb.append(conflictList.getInfo());
        sb.append(" res:").append(resName);
        sb.append(" @").append(owner);
        sb.append(" err:").append(err);
        Log.w(TAG, sb.toString());
    }

    public void onGrant(int applyId) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("apply success. op[").append(applyId).append("] res:").append(resName);
        sb.append(" @").append(owner);
        Log.i(TAG, sb.toString());
    }

    public void onRelease(int applyId) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("apply success. op[").append(applyId).append("] res:").append(resName);
        sb.append(" @").append(owner);
        Log.i(TAG, sb.toString());
    }

    public void onTimeout(int applyId, ResSupplier.ConflictList conflictList) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("apply timeout. op[").append(applyId).append("]. ");
        sb.append(conflictList.getInfo());
        sb.append(" res:").append(resName);
        sb.append(" @").append(owner);
        Log.i(TAG, sb.toString());
    }

    public int release() {
        return resManager.release(resName, owner, extValues);
    }

    /**
     * Stores string values under the given key; reusing a key replaces the earlier value for all
     * later calls.
     */
    public ResApplicant setExParams(String key, String value) {
        extValues.put(key, value);
        return this;
    }

    public ResApplicant setListener(ResListener listener) {
        this.appListener = listener;
        return this;
    }
}
