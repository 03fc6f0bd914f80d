/*
 * Attaches to Wi-Fi Aware through the system WifiAwareManager and reports the outcome to an
 * IWifiAwareListener. awareAttach registers callbacks that store the session, the attached flag
 * and the local MAC taken from identity changes. Success is reported when the identity arrives,
 * not when onAttached fires. A pending-attach flag blocks repeated attach requests. A second flag
 * tells the termination callback whether this class closed the session itself. The constructor
 * registers the instance with AwareStateMonitor, and the static helpers let the anonymous
 * callbacks change private state.
 */
package com.ixleria.wifi.aware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.aware.AttachCallback;
import android.net.wifi.aware.IdentityChangedListener;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.aware.WifiAwareSession;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.LogHelper;

public class AwareAttachManager {

    private final IWifiAwareListener mListener;

    private final Context mContext;

    private final WifiAwareManager mWifiAwareManager;

    private boolean mIsAttached = false;

    /**
     * Set when an attach is requested and cleared on failure, termination or detach. While it is
     * set, another awareAttach only logs and waits.
     */
    private boolean mIsHandleAttach = false;

    /**
     * Set by awareDetach before closing the session, so that a termination callback that follows
     * does not report onAwareDisabled a second time. Each new attach request resets it.
     */
    private boolean mIsUpperCallDetach = false;

    private String mMacAddress;

    private WifiAwareSession mSession;

    public AwareAttachManager(@NonNull Context context, IWifiAwareListener iWifiAwareListener) {
        Context applicationContext = context.getApplicationContext();
        this.mContext = applicationContext; 
        // Null on devices without Wi-Fi Aware; awareAttach checks for that before attaching.
        this.mWifiAwareManager = (WifiAwareManager) applicationContext.getSystemService(Context.WIFI_AWARE_SERVICE);
        this.mListener = iWifiAwareListener;
        awareDetach();
        AwareStateMonitor.setAwareAttachManager(this);
    }

    public static boolean isUpperCallDetach(AwareAttachManager awareAttachManager) {
        return awareAttachManager.mIsUpperCallDetach;
    }

    public static IWifiAwareListener getListener(AwareAttachManager awareAttachManager) {
        return awareAttachManager.mListener;
    }

    public static void setAttached(AwareAttachManager awareAttachManager, boolean isAttached) {
        awareAttachManager.mIsAttached = isAttached;
    }

    public static void clearHandleAttach(AwareAttachManager awareAttachManager) {
        awareAttachManager.mIsHandleAttach = false;
    }

    public static void setMacAddress(AwareAttachManager awareAttachManager, String macAddress) {
        awareAttachManager.mMacAddress = macAddress;
    }

    public static void setSession(AwareAttachManager awareAttachManager, WifiAwareSession wifiAwareSession) {
        awareAttachManager.mSession = wifiAwareSession;
    }

    @SuppressLint({"MissingPermission"})
    public void awareAttach() {
        LogHelper.i("aware attach");
        // When already attached, success is reported at once and no new attach starts.
        if (this.mIsAttached) {
            this.mListener.onAwareAttachSuccess();
            return;
        }
        if (this.mSession != null) {
            LogHelper.e("attach, aware session already created");
            return;
        }
        AttachCallback attachCallback = new AttachCallback() {
            @Override
            public void onAttachFailed() {
                LogHelper.i("on attach failed");
                AwareAttachManager.clearHandleAttach(AwareAttachManager.this);
                AwareAttachManager.getListener(AwareAttachManager.this).onAwareAttachFailure();
            }

            @Override
            public void onAttached(WifiAwareSession wifiAwareSession) {
                LogHelper.i("on attached");
                AwareAttachManager.setAttached(AwareAttachManager.this, true);
                AwareAttachManager.setSession(AwareAttachManager.this, wifiAwareSession);
            }

            @Override
            public void onAwareSessionTerminated() {
                LogHelper.i("on aware session terminated");
                AwareAttachManager.setAttached(AwareAttachManager.this, false);
                AwareAttachManager.clearHandleAttach(AwareAttachManager.this);
                AwareAttachManager.setSession(AwareAttachManager.this, null);
                if (!AwareAttachManager.isUpperCallDetach(AwareAttachManager.this)) {
                    AwareAttachManager.getListener(AwareAttachManager.this).onAwareDisabled();
                }
            }
        };
        // Formats the first six bytes as colon-separated two-digit lowercase hex. The Byte value
        // -1 prints as ff, so the array must hold at least six bytes.
        IdentityChangedListener identityChangedListener = new IdentityChangedListener() {
            @Override
            public void onIdentityChanged(byte[] mac) {
                LogHelper.i("on identity changed");
                AwareAttachManager.setMacAddress(AwareAttachManager.this, String.format("%02x:%02x:%02x:%02x:%02x:%02x", Byte.valueOf(mac[0]), Byte.valueOf(mac[1]), Byte.valueOf(mac[2]), Byte.valueOf(mac[3]), Byte.valueOf(mac[4]), Byte.valueOf(mac[5])));
                // Success is reported only here, once the MAC is known, so listeners can rely on
                // the stored address.
                AwareAttachManager.getListener(AwareAttachManager.this).onAwareAttachSuccess();
            }
        };
        WifiAwareManager wifiAwareManager = this.mWifiAwareManager;
        if (wifiAwareManager == null) {
            LogHelper.e("mWifiAwareManager is null");
        } else if (this.mIsHandleAttach) {
            LogHelper.e("already handle attach, wait callback");
        } else {
            // Marking the request pending and clearing the detach flag before attach means a later
            // termination of this session is reported to the listener.
            this.mIsHandleAttach = true;
            this.mIsUpperCallDetach = false;
            wifiAwareManager.attach(attachCallback, identityChangedListener, null);
        }
    }

    /**
     * Acts only when a session exists. It marks the detach as its own before close, resets all
     * attach state, then reports onAwareDisabled itself.
     */
    public void awareDetach() {
        LogHelper.i("aware detach");
        WifiAwareSession wifiAwareSession = this.mSession;
        if (wifiAwareSession != null) {
            this.mIsUpperCallDetach = true;
            wifiAwareSession.close();
            this.mIsAttached = false;
            this.mIsHandleAttach = false;
            this.mSession = null;
            this.mListener.onAwareDisabled();
        }
    }

    public WifiAwareSession getSession() {
        return this.mSession;
    }

    public boolean isAttached() {
        return this.mIsAttached;
    }
}
