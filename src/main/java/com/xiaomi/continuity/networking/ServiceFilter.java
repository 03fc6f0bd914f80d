package com.xiaomi.continuity.networking;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.continuity.ServiceName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Which services and devices a service listener cares about. A null or empty list accepts all
 * (see FilterHelper). Sent over the binder as the text of toJsonString.
 */
public class ServiceFilter {
    private static final String TAG = "ServiceFilter";
    private ServiceName mServiceFilter;
    private List<Integer> mDeviceTypeFilter;
    private List<Integer> mTrustedTypeFilter;
    private List<Integer> mMediumTypeFilter;

    public ServiceFilter() {
    }

    /** Reads a filter written by toJsonString; null, empty or bad text gives an empty filter. */
    public ServiceFilter(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject name = obj.optJSONObject("serviceName");
            if (name != null) {
                mServiceFilter = new ServiceName(name.optString("packageName", null), name.optString("name", null));
            }
            mDeviceTypeFilter = toList(obj.optJSONArray("deviceType"));
            mTrustedTypeFilter = toList(obj.optJSONArray("trustedType"));
            mMediumTypeFilter = toList(obj.optJSONArray("mediumType"));
        } catch (JSONException e) {
            Log.e(TAG, "bad filter: " + json);
        }
    }

    private static List<Integer> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    public ServiceName getServiceFilter() {
        return mServiceFilter;
    }

    public void setServiceFilter(ServiceName serviceFilter) {
        mServiceFilter = serviceFilter;
    }

    public List<Integer> getDeviceTypeFilter() {
        return mDeviceTypeFilter;
    }

    public void setDeviceTypeFilter(List<Integer> deviceTypeFilter) {
        mDeviceTypeFilter = deviceTypeFilter;
    }

    public List<Integer> getTrustedTypeFilter() {
        return mTrustedTypeFilter;
    }

    public void setTrustedTypeFilter(List<Integer> trustedTypeFilter) {
        mTrustedTypeFilter = trustedTypeFilter;
    }

    public List<Integer> getMediumTypeFilter() {
        return mMediumTypeFilter;
    }

    public void setMediumTypeFilter(List<Integer> mediumTypeFilter) {
        mMediumTypeFilter = mediumTypeFilter;
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            if (mServiceFilter != null) {
                JSONObject name = new JSONObject();
                name.putOpt("packageName", mServiceFilter.getPackageName());
                name.putOpt("name", mServiceFilter.getName());
                obj.put("serviceName", name);
            }
            if (mDeviceTypeFilter != null) {
                obj.put("deviceType", new JSONArray(mDeviceTypeFilter));
            }
            if (mTrustedTypeFilter != null) {
                obj.put("trustedType", new JSONArray(mTrustedTypeFilter));
            }
            if (mMediumTypeFilter != null) {
                obj.put("mediumType", new JSONArray(mMediumTypeFilter));
            }
        } catch (JSONException e) {
            Log.e(TAG, "toJsonString: " + e);
        }
        return obj.toString();
    }
}
