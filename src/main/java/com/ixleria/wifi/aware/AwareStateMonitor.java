/*
 * Holds process-wide Wi-Fi Aware state in static fields: the current attach manager, one state
 * listener, and per-service flags for whether each service name is published or subscribed.
 * setConnectState pushes link changes to the listener when one is set. The two flag maps are read
 * and written under their own locks. The manager and listener fields are plain assignments with no
 * locking.
 */
package com.ixleria.wifi.aware;

import android.net.LinkProperties;

import com.ixleria.wifi.util.LogHelper;

import java.util.HashMap;

public class AwareStateMonitor {
    private static AwareAttachManager mAwareAttachManager;
    /**
     * A single slot: registering replaces any previous listener rather than adding another.
     */
    private static AwareStateListener mAwareStateListener;
    /**
     * Keyed by service name. A flag set to false is stored as false, not removed, and a name never
     * set reads as not published.
     */
    private static final HashMap<String, Boolean> mServiceIsPublished = new HashMap<>();
    private static final HashMap<String, Boolean> mServiceIsSubscribed = new HashMap<>();

    public interface AwareStateListener {
        void onAwareStateChanged(LinkProperties linkProperties, boolean isConnected);
    }

    public static AwareAttachManager getAwareAttachManager() {
        return mAwareAttachManager;
    }

    /**
     * Returns true only for an explicit TRUE entry. Example: after setServiceIsPublished("svc",
     * false), this returns false for "svc", the same as for a name never set.
     */
    public static boolean getServiceIsPublished(String serviceName) {
        boolean publishFlag;
        synchronized (mServiceIsPublished) {
            LogHelper.i("publish map: " + mServiceIsPublished);
            publishFlag = Boolean.TRUE.equals(mServiceIsPublished.get(serviceName));
        }
        return publishFlag;
    }

    public static boolean getServiceIsSubscribed(String serviceName) {
        boolean subFlag;
        synchronized (mServiceIsSubscribed) {
            LogHelper.i("subscribe map: " + mServiceIsSubscribed);
            subFlag = Boolean.TRUE.equals(mServiceIsSubscribed.get(serviceName));
        }
        return subFlag;
    }

    public static void registerAwareStateListener(AwareStateListener listener) {
        mAwareStateListener = listener;
    }

    public static void setAwareAttachManager(AwareAttachManager manager) {
        mAwareAttachManager = manager;
    }

    public static void setConnectState(LinkProperties lp, boolean isConnected) {
        LogHelper.i(StringAppendHelper.appendBoolean("set aware connect state: ", isConnected));
        // Copies the field into a local first, so an unregister between the null check and the
        // call cannot turn the call into a null dereference.
        AwareStateListener listener = mAwareStateListener;
        if (listener != null) {
            listener.onAwareStateChanged(lp, isConnected);
        }
    }

    public static void setServiceIsPublished(String serviceName, boolean isPublished) {
        LogHelper.i(StringAppendHelper.appendBoolean("isPublished: ", isPublished));
        synchronized (mServiceIsPublished) {
            mServiceIsPublished.put(serviceName, Boolean.valueOf(isPublished));
        }
    }

    public static void setServiceIsSubscribed(String serviceName, boolean isSubscribed) {
        LogHelper.i(StringAppendHelper.appendBoolean("isSubscribed: ", isSubscribed));
        synchronized (mServiceIsSubscribed) {
            mServiceIsSubscribed.put(serviceName, Boolean.valueOf(isSubscribed));
        }
    }

    /**
     * Clears the slot only when the same instance is passed (reference comparison), so an old
     * listener cannot remove the one that replaced it.
     */
    public static void unregisterAwareStateListener(AwareStateListener listener) {
        if (mAwareStateListener == listener) {
            mAwareStateListener = null;
        }
    }
}
