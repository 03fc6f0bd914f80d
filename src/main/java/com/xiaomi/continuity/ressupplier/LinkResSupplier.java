/*
 * Acts as the singleton resource supplier for "lyra_res.link.p2p". apply, asyncApply, release and
 * releaseAll each build a request bundle through call, send it to LinkResManager, and read the
 * reply with ResponseParser. Granted applications are kept in the shared ApplyLists, keyed by
 * apply id, with their listener, resource name, owner and mark key. Native events arrive through
 * callBack and onNativeEvent, which use that stored state to find the listener, so an apply id
 * must be recorded by apply or asyncApply before its event comes in. The release paths remove the
 * local record first and then send CMD_RELEASE for that id.
 */
package com.xiaomi.continuity.ressupplier;

import static com.xiaomi.continuity.ressupplier.ResCallParameter.CMD_APPLY;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.CMD_ASYNC_APPLY;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.CMD_RELEASE;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.EVT_GRANTED;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.EVT_TIMEOUT;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.KEY_APPLY_ID;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.KEY_WAIT_TIME;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.getApplyId;
import static com.xiaomi.continuity.ressupplier.ResCallParameter.getMarkKey;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.resmanage.ResListener;
import com.xiaomi.continuity.resmanage.ResManager;
import com.xiaomi.continuity.resmanage.ResOwner;
import com.xiaomi.continuity.resmanage.ResSupplier;
import com.xiaomi.continuity.ressupplier.ResCallParameter.RequestBuilder;
import com.xiaomi.continuity.ressupplier.ResCallParameter.ResponseParser;
import com.xiaomi.continuity.ressupplier.model.ApplyLists;
import com.xiaomi.continuity.ressupplier.model.ApplyLists.ApplyRecord;

import java.util.HashMap;
import java.util.Map;

public class LinkResSupplier implements ResSupplier {

    private static final String TAG = "lyra-res-supplier";

    public static final int INVALID_APPLY_ID = -1;

    /**
     * Holds the known applications by apply id. apply and asyncApply add to it, release,
     * releaseAll and timeout events remove from it, and event handling and conflict reporting read
     * it.
     */
    private final ApplyLists applyLists = new ApplyLists();

    /**
     * Lazy holder: sInst is created when HOLDER is first used, through getInstance, callBack or
     * init, and JVM class initialization makes that happen once.
     */
    public static class HOLDER {
        static final LinkResSupplier sInst = new LinkResSupplier();

        private HOLDER() {}
    }

    /**
     * Static entry point that routes an event to the singleton's onNativeEvent and returns that
     * method's code.
     */
    public static int callBack(int applyId, @NonNull String cmd, @NonNull Bundle response){
        return HOLDER.sInst.onNativeEvent(applyId, cmd, response);
    }

    /**
     * Fills in the conflicts of a reply, creating the list when in is null. When the reply carries
     * conflict apply ids, each id is mapped to its locally stored owner and device id: ids with no
     * stored owner are skipped, and an owner without a record gets an empty device id. Otherwise
     * the reply's plain string conflict list is copied in. Example: ids {4, 9} with only 4
     * recorded yields one entry, for 4's owner.
     */
    private ConflictList getConflictList(final ResponseParser response, ConflictList in) {
        if (in == null) {
            in = new ConflictList();
        }
        int[] conflictList = response.getConflictApplyIds();
        if (conflictList == null || conflictList.length == 0) {
            response.getConflictList(in);
        } else {
            for (int applyId: conflictList) {
                ResOwner owner = applyLists.getApplyOwner(applyId);
                if (owner == null) {
                    continue;
                }
                String devId = "";
                ApplyRecord conflictApply = applyLists.getApplyRecord(applyId);
                if (conflictApply != null) {
                    devId = conflictApply.getDeviceId();
                }
                in.addConflict(owner, new String[]{devId});
            }
            Log.i(TAG, "getConflictList:" + in.getInfo());
        }
        return in;
    }

    public static LinkResSupplier getInstance() {
        return HOLDER.sInst;
    }

    /**
     * Registers the singleton with ResManager under the name "lyra_res.link.p2p".
     */
    public static void init() {
        ResManager manager = ResManager.getResManager();
        manager.addResSupplier("lyra_res.link.p2p", HOLDER.sInst);
    }

    private native Bundle resCall(String cmd, String resName, Bundle bundle);

    /**
     * Reports the reply's result, error, message and conflict list to the listener. It serves both
     * the immediate answer of apply and the granted and timeout events.
     */
    private void notifyListener(int applyId, String resName, final @NonNull ResListener listener, ResponseParser response) {
        int result = response.getResult();
        int error = response.getError();
        Log.i(TAG, "notifyListener applyId=" + applyId + " result=" + result + " error="+error);
        listener.onResApplyResult(applyId, resName, result, getConflictList(response, null), error, response.getErrorMsg());
    }

    /**
     * Sends CMD_RELEASE for the record's apply id and writes KEY_APPLY_ID into extValues, which is
     * the caller's own map when one is given. A result of 8 counts as success and returns 0. Any
     * other result returns the reply's error code, and a failed call returns 3700001.
     */
    private int releaseInner(@NonNull String resName, @NonNull ResOwner owner, @NonNull ApplyRecord targetApply,
                             @Nullable Map<String, Object> extValues) {
        if (extValues == null) {
            extValues = new HashMap<>(1);
        }
        extValues.put(KEY_APPLY_ID, targetApply.getApplyId());
        ResponseParser response = call(CMD_RELEASE, resName, owner, extValues);
        if (response == null) {
            return 3700001;
        }
        int result = response.getResult();
        if (result == 8) {
            return 0;
        } else {
            Log.e(TAG, "release fail. applyId=" + targetApply.getApplyId() + " error: " + result + " " + response.getErrorMsg());
            return response.getError();
        }
    }

    /**
     * Synchronous apply: only error 0 together with result 1 counts as granted. In that case the
     * reply's apply id is recorded, with a repeated id only logged, and a listener, if given, is
     * stored and told the result at once. On failure the caller's conflictList is filled when
     * given, and the error code is returned. A null reply gives 3700001.
     */
    @Override
    public int apply(@NonNull String resName, @NonNull ResOwner owner,
                     @Nullable Map<String, Object> extValues,
                     @Nullable ConflictList conflictList, @Nullable ResListener listener) {
        ResponseParser response = call(CMD_APPLY, resName, owner, extValues);
        if (response == null) {
            return 3700001;
        }
        int result = response.getResult();
        int error = response.getError();
        String markKey = getMarkKey(extValues);
        StringBuilder sb = new StringBuilder(64);
        sb.append("apply on ").append(markKey).append(" by:").append(owner);
        if (error == 0 && result == 1) {
            int applyId = response.getApplyId();
            if (applyLists.getListener(applyId) != null) {
                Log.i(TAG, sb.append(" duplicate applyId=").append(applyId).toString());
            } else {
                Log.i(TAG, sb.append(" succ. applyId=").append(applyId).toString());
            }
            applyLists.addApplyRecord(applyId, resName, owner, markKey);
            if (listener != null) {
                applyLists.addListener(applyId, listener);
                notifyListener(applyId, resName, listener, response);
            }
            return 0;
        } else {
            getConflictList(response, conflictList);
            Log.i(TAG, sb.append(" fail.  result: ").append(result)
                    .append(" err:").append(error).append("(").append(response.getErrorMsg())
                    .append(") conflict list:").append(conflictList).toString());
            return error;
        }
    }

    /**
     * Asynchronous apply: the wait time goes into extValues, so a null map is replaced first.
     * Result 1 (succ) and result 2 (wait) both record the apply id and store the listener, so a
     * later granted or timeout event can find them. Any other result returns the reply's error
     * without recording anything.
     */
    @Override
    public int asyncApply(@NonNull String resName, @NonNull ResOwner owner,
                          @Nullable Map<String, Object> extValues,
                          long durationMs, @Nullable ResListener listener) {
        if (extValues == null) {
            extValues = new HashMap<>();
        }
        String markKey = getMarkKey(extValues);
        StringBuilder sb = new StringBuilder(64);
        sb.append("asyncApply on ").append(markKey).append(" by:").append(owner);
        // Narrowing to int keeps the low 32 bits, so durations above Integer.MAX_VALUE ms wrap;
        // for example, 3,000,000,000 becomes -1,294,967,296.
        int waitTime = (int)durationMs;
        extValues.put(KEY_WAIT_TIME, waitTime);
        sb.append(" duration:").append(durationMs);
        if (listener == null) {
            sb.append(" no listener");
        }
        ResponseParser response = call(CMD_ASYNC_APPLY, resName, owner, extValues);
        if (response == null) {
            return 3700001;
        }
        int result = response.getResult();
        int applyId = response.getApplyId();
        if (result == 1) {
            Log.i(TAG, sb.append(" succ. applyId=").append(applyId).append(" result:").append(result).toString());
        } else if (result == 2) {
            Log.i(TAG, sb.append(" wait. applyId=").append(applyId).append(" result:").append(result).toString());
        } else {
            int error = response.getError();
            sb.append(" fail. applyId=").append(applyId).append(" result:").append(result).append(" err:").append(error).append(" ");
            Log.w(TAG, sb.append(response.getErrorMsg()).toString());
            return error;
        }
        if (applyLists.getListener(applyId) != null) {
            Log.w(TAG, "duplicate applyId=" + applyId);
        }
        applyLists.addApplyRecord(applyId, resName, owner, markKey);
        applyLists.addListener(applyId, listener);
        return 0;
    }

    /**
     * Sends a resource command through LinkResManager.
     * @param cmd call cmd name
     * @param resName res name
     * @param owner owner of the request
     * @param extValues extension values
     * @return result parser, or null if the call failed
     */
    @Nullable
    public ResponseParser call(@NonNull String cmd, @NonNull String resName, @NonNull ResOwner owner, @Nullable Map<String, Object> extValues) {
        // Owner keys are written first, then the ext values, then any profile bundle, so a later
        // key with the same name overwrites an earlier one.
        Bundle request = new RequestBuilder().setOwner(owner)
                .setExtValues(extValues).build();
        Bundle response = null;
        // Any exception from the call is caught and turned into null, which every caller in this
        // class maps to 3700001.
        try {
            Log.v(TAG, "call " + cmd + " resName: "+ resName + " request:" + request);
            response = LinkResManager.getInst().resCall(cmd, resName, request);
            return new ResponseParser(response);
        } catch (Exception e) {
            Log.e(TAG, "resCall fail cmd:" + cmd + ", fail", e);
            return null;
        }
    }

    /**
     * Call-back for event send from native
     * @param bundle event parameters
     * @return 0 if the event was handled
     */
    public int onNativeEvent(int applyId, final @NonNull String eventName, @NonNull Bundle bundle) {
        // An event is handled only when both a listener and a record exist for the id; if either
        // is missing, the method returns 3700001.
        ResListener listener = applyLists.getListener(applyId);
        ApplyRecord curApply = applyLists.getApplyRecord(applyId);
        if (listener == null || curApply == null) {
            Log.e(TAG, "onNotifyEvent no listener eventName: " + eventName + " applyId=" + applyId + " " + curApply);
            return 3700001;
        }
        switch (eventName) {
            case EVT_GRANTED:
                notifyListener(applyId, curApply.getResName(), listener, new ResponseParser(bundle));
                break;
            case EVT_TIMEOUT:
                notifyListener(applyId, curApply.getResName(), listener, new ResponseParser(bundle));
                // A timeout ends the application, so its record is dropped after the listener has
                // been told.
                applyLists.removeApplyRecord(applyId);
                break;
            // Unknown event names change no state and return 3700003.
            default:
                Log.i(TAG, "onNotifyEvent INVALID_CMD <" + eventName + "> applyId=" + applyId);
                return 3700003;
        }
        return 0;

    }

    /**
     * With an apply id in extValues the record is looked up by id and removed. Without one, a record matching
     * resName, owner and mark key is removed. Returns 3700005 when nothing matches.
     */
    @Override
    public int release(@NonNull String resName, @NonNull ResOwner owner, @Nullable Map<String, Object> extValues) {
        // A missing or non-Integer apply id yields INVALID_APPLY_ID, which selects the lookup by
        // resName, owner and mark key.
        int applyId = getApplyId(extValues, INVALID_APPLY_ID);
        String markKey = getMarkKey(extValues);
        ApplyRecord foundRecord;
        StringBuilder sb = new StringBuilder(64).append("release req_Id=").append(applyId).append(" ").append(owner).append(" ").append(markKey);
        if (applyId != INVALID_APPLY_ID) {
            foundRecord = applyLists.getApplyRecord(applyId);
            if (foundRecord != null) {
                // The record is removed locally before the native release, so it is gone even if
                // the release then fails.
                applyLists.removeApplyRecord(applyId);
            }
        } else {
            foundRecord = applyLists.removeApplyRecord(resName, owner, markKey);
        }
        if (foundRecord == null) {
            Log.e(TAG, sb.append(" fail as no record").toString());
            return 3700005;
        }
        int ret = releaseInner(resName, owner, foundRecord, extValues);
        Log.i(TAG, sb.append(" del_applyId=").append(foundRecord.getApplyId()).append(" ret=").append(ret).toString());
        return ret;
    }

    @Override
    public int releaseAll(@NonNull String resName, @NonNull ResOwner owner, @Nullable Map<String, Object> extValues) {
        // Removes and releases matching records one at a time until none is left, and returns how
        // many were found. Errors from the individual releases are neither counted nor returned.
        int totalCount = 0;
        String markKey = getMarkKey(extValues);
        StringBuilder sb = new StringBuilder(64).append("releaseAll ").append(owner).append(" ").append(markKey);
        ApplyRecord foundRecord = applyLists.removeApplyRecord(resName, owner, markKey);
        while (foundRecord != null) {
            totalCount ++;
            releaseInner(resName, owner, foundRecord, extValues);
            foundRecord = applyLists.removeApplyRecord(resName, owner, markKey);
        }
        Log.i(TAG, sb.append(". total: ").append(totalCount).toString());
        return totalCount;
    }
}
