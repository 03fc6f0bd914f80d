/*
 * Defines the bundle keys, event names and commands shared by request and reply bundles, plus
 * helpers around them. RequestBuilder turns an owner and an ext-value map into a request bundle,
 * and RequestParser reads the same keys back. ResponseParser and the static checks read replies.
 * Missing reply keys default to result 3 and error 3700001, so a bundle lacking them never reads
 * as success or waiting.
 */
package com.xiaomi.continuity.ressupplier;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.channel.LinkCapability;
import com.xiaomi.continuity.resmanage.ResOwner;
import com.xiaomi.continuity.resmanage.ResSupplier;
import com.xiaomi.continuity.ressupplier.model.ApplyLists;

import java.util.Map;

public class ResCallParameter {
    public static final String KEY_APPLY_ID           = "res_param:apply_id";
    // error code for upper layer.
    public static final String KEY_ERROR                    = "res_param:error";
    public static final String KEY_ERROR_MSG                = "res_param:error_msg";
    public static final String KEY_RESULT                   = "res_param:result";

    // <int[]>
    public static final String KEY_CONFLICT_APPLY_LIST      = "res_param_inner:conflict_apply_list";
    // <string[]>
    public static final String KEY_CONFLICT_LIST        = "res_param:conflict_list";

    public static final String EVT_GRANTED = "res_evt:apply_success";
    public static final String EVT_TIMEOUT = "res_evt:apply_timeout";

    public static final String LEGACY_DEV_NAME = "DEV:LYRA_LEGACY";
    /* -------- parameters for call -------- */
    public static final String KEY_DEVICE_ID = "res_param:target_device";

    public static final String KEY_WAIT_TIME                = "res_param:wait_time";

    public static final String KEY_OWNER_ID         = "res_param:owner_id";
    public static final String KEY_OWNER_TAG        = "res_param:owner_tag";
    public static final String KEY_SERVICE_NAME     = "res_param:service_name";
    public static final String KEY_PACKAGE_NAME     = "res_param:package_name";

    public static final String KEY_HAS_RESOLVED_CONFLICT = "res_param:has_resolved_conflict";

    /* -------- parameter for res_call:XXX calls -------- */
    // apply resource
    public static final String CMD_APPLY = "res_call:apply";
    // apply resource asynchronously
    public static final String CMD_ASYNC_APPLY = "res_call:asyncApply";
    // release by apply_id
    public static final String CMD_RELEASE = "res_call:release";

    /**
     * Only an Integer value counts. Any other type, such as a Long 5L, or a null map returns
     * defValue.
     */
    public static final int getApplyId(@Nullable Map<String, Object> extValues, int defValue) {
        Object tag = null;
        if (extValues != null) {
            tag = extValues.getOrDefault(ResCallParameter.KEY_APPLY_ID, null);
        }
        return (tag instanceof Integer)? (Integer)tag : defValue;
    }

    /**
     * Passes the KEY_DEVICE_ID string to genMarkKey, or null when the map is null or the value is
     * not a String.
     */
    public static final String getMarkKey(@Nullable Map<String, Object> extValues) {
        Object tag = null;
        if (extValues != null) {
            tag = extValues.getOrDefault(ResCallParameter.KEY_DEVICE_ID, null);
        }
        return ApplyLists.ApplyRecord.genMarkKey((tag instanceof String) ? (String)tag : null);
    }

    public static Bundle simpleBundle(int error) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR, error);
        return bundle;
    }

    public static Bundle simpleBundle(int error, int result) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR, error);
        bundle.putInt(KEY_RESULT, result);
        return bundle;
    }

    /**
     * Success needs error 0 and result 1; an empty bundle reads as error 3700001 and fails.
     */
    public static boolean isSuccessBundle(Bundle response) {
        int error = response.getInt(KEY_ERROR, 3700001);
        int result = response.getInt(KEY_RESULT, 3);
        return error == 0 && result == 1;
    }

    /**
     * Same defaults as isSuccessBundle, but it checks for result 2.
     */
    public static boolean isWaitingBundle(Bundle response) {
        int error = response.getInt(KEY_ERROR, 3700001);
        int result = response.getInt(KEY_RESULT, 3);
        return error == 0 && result == 2;
    }

    /** Parses a response bundle. */
    public static class ResponseParser {
        private final Bundle mBundle;

        public ResponseParser(@NonNull Bundle response) {
            this.mBundle = response;
        }

        public int getResult() {
            return mBundle.getInt(KEY_RESULT, 3);
        }

        public int getError() {
            return mBundle.getInt(KEY_ERROR, 3700001);
        }

        public String getErrorMsg() {
            return mBundle.getString(KEY_ERROR_MSG, "");
        }

        /**
         * Defaults to 0 when the key is absent.
         */
        public int getApplyId() {
            return mBundle.getInt(KEY_APPLY_ID, 0);
        }

        /**
         * Null when the key is absent, which makes LinkResSupplier fall back to the string
         * conflict list.
         */
        public int[] getConflictApplyIds() {
            if (mBundle.containsKey(KEY_CONFLICT_APPLY_LIST)) {
                return mBundle.getIntArray(KEY_CONFLICT_APPLY_LIST);
            }
            return null;
        }

        /**
         * Replaces the contents of out only when the reply has a string conflict list; otherwise
         * out keeps what it held.
         */
        public void getConflictList(@NonNull ResSupplier.ConflictList out) {
            if (out == null) {
                return;
            }
            if (mBundle.containsKey(KEY_CONFLICT_LIST)) {
                out.clear();
                out.addAllFromStrings(mBundle.getStringArray(KEY_CONFLICT_LIST));
            }
        }
    }

    /** The parameter parser for resources manager */
    public static class RequestParser {
        private final Bundle mBundle;

        public RequestParser(@NonNull Bundle request) {
            this.mBundle = request;
        }

        /**
         * Absent keys give owner id -1 and empty strings; the link capability is read from the
         * same bundle through LinkCapability.
         */
        @NonNull public ResOwner getResOwner() {
            int ownerId = mBundle.getInt(KEY_OWNER_ID, -1);
            int linkCap = LinkCapability.getRawValue(mBundle);
            String tag = mBundle.getString(KEY_OWNER_TAG, "");
            String svrName = mBundle.getString(KEY_SERVICE_NAME, "");
            String pkgName = mBundle.getString(KEY_PACKAGE_NAME, "");
            return new ResOwner(ownerId, tag, pkgName)
                    .setServiceName(svrName)
                    .setLinkCap(linkCap);
        }

        @NonNull public String getTargetDevice() {
            return mBundle.getString(KEY_DEVICE_ID, "");
        }
        // Valid for CMD_ASYNC_APPLY
        public int getTimeout() {
            // 0 when no wait time was sent.
            return mBundle.getInt(KEY_WAIT_TIME);
        }

        /**
         * False when the key is absent.
         */
        public boolean hasResolvedConflict() {
            return mBundle.getBoolean(KEY_HAS_RESOLVED_CONFLICT);
        }
    }

    /** The API for the client */
    public static class RequestBuilder {
        private final Bundle mBundle;

        public RequestBuilder() {
            this.mBundle = new Bundle();
        }

        /**
         * Returns the builder's own bundle, so later setter calls still change it.
         */
        public Bundle build() {
            return mBundle;
        }

        /**
         * A null owner leaves the bundle unchanged.
         */
        public RequestBuilder setOwner(ResOwner owner) {
            if (owner == null) {
                return this;
            }
            mBundle.putInt(KEY_OWNER_ID, owner.getOwnerId());
            mBundle.putString(KEY_OWNER_TAG, owner.getTag());
            mBundle.putString(KEY_SERVICE_NAME, owner.getServiceName());
            mBundle.putString(KEY_PACKAGE_NAME, owner.getPackageName());
            return this;
        }

        /**
         * Copies only Integer, String, String[], Long and Boolean values; the loop skips nulls and
         * other types. A Bundle stored under "res_param:profile_bundle" is then merged in flat
         * with putAll, so its keys overwrite same-named ext values.
         */
        public RequestBuilder setExtValues(Map<String, Object> extValues) {
            extValues.forEach((key, obj) -> {
                if (obj == null) {
                    return;
                }
                if (obj instanceof Integer) {
                    mBundle.putInt(key, (int) obj);
                } else if (obj instanceof String) {
                    mBundle.putString(key, (String) obj);
                } else if (obj instanceof String[]) {
                    mBundle.putStringArray(key, (String[]) obj);
                } else if (obj instanceof Long) {
                    mBundle.putLong(key, (long) obj);
                } else if (obj instanceof Boolean) {
                    mBundle.putBoolean(key, (boolean)obj);
                }
            });
            // the profile bundle.
            Object o = extValues.get("res_param:profile_bundle");
            if (o instanceof Bundle) {
                mBundle.putAll((Bundle) o);
            }
            return this;
        }
    }
}
