/*
 * Answers link questions for P2P and Wi-Fi Aware. isLyraP2pLinkUsable asks QosSuggest about a
 * P2P-only profile for a device, while the other checks call static methods of system Wi-Fi
 * classes found by reflection. Capability answers are cached in volatile Boolean fields after a
 * call succeeds, whereas connection checks cache only the looked-up Method and invoke it each
 * time. Lookup failures are not cached, so the next call retries.
 */
package com.xiaomi.continuity.ressupplier;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.continuity.channel.BusinessProfile;
import com.xiaomi.continuity.channel.LinkCapability;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.qos.suggest.QosSuggest;

import java.lang.reflect.Method;

public class LyraQosUtils {

    private static final String TAG = "LyraQosUtils";

    private static final String CLZ_AWARE_SYS_GOVERNOR = "com.ixleria.wifi.aware.AwareSysGovernor";
    
    /**
     * Null means not yet known; set only after the reflective call returns.
     */
    private static volatile Boolean supportWifiAware = null;
    private static volatile Boolean supportP2pAwareCoexist = null;
    private static volatile Method methodIsWaConnected = null;
    private static volatile Method methodIsP2pConnected = null;

    /**
     * Builds a P2P-only business profile for linkBiz, optionally restricted with setP2pGoOnly and
     * setP2pApOnly, and returns the "key_err_code" of ChooseBizBestMedium's reply. Returns 3700001
     * when there is no QosSuggest instance and -1 when it gives no reply.
     */
    public static int isLyraP2pLinkUsable(String devId, int linkBiz, boolean isOnlyGo, boolean isOnlyAp) {
        QosSuggest inst = QosSuggest.getInst();
        if (inst == null) {
            Log.i(TAG, "isLyraP2pLinkUsable = true as no suggester");
            return 3700001;
        }
        // When no dev id provide, treat as peer device is Lyra legacy.
        if (TextUtils.isEmpty(devId)) {
            devId = ResCallParameter.LEGACY_DEV_NAME;
        }
        Bundle profileBundle = new Bundle();
        BusinessProfile businessProfile = new BusinessProfile("LinkResMgr");
        businessProfile.setLinkChoice(BusinessProfile.LinkChoice.P2P_ONLY);
        businessProfile.attachTo(profileBundle, "LinkResMgr");
        LinkCapability.reset(profileBundle, linkBiz);
        if (isOnlyGo) {
            LinkCapability.setP2pGoOnly(profileBundle);
        }
        if (isOnlyAp) {
            LinkCapability.setP2pApOnly(profileBundle);
        }
        
        BaseBundle response = inst.ChooseBizBestMedium(devId, profileBundle);
        if (response == null) {
            return -1;
        }
        return response.getInt("key_err_code");
    }

    /**
     * Returns true whenever the answer cannot be read: a failed lookup, a failed call or a
     * non-Boolean result.
     */
    public static boolean isP2pConnected() {
        try {
            if (methodIsP2pConnected == null) {
                Class<?> clz = Class.forName("com.ixleria.wifi.util.WifiStateManager");
                methodIsP2pConnected = clz.getDeclaredMethod("isP2pConnected");
            }
            Object result = methodIsP2pConnected.invoke(null);
            return result instanceof Boolean ? (Boolean) result : true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "WifiStateManager class not found");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "isP2pConnected method not found");
        } catch (Exception e) {
            Log.w(TAG, "Error invoking isP2pConnected: " + e);
        }
        return true;
    }

    /**
     * Cached once the call returns; a non-Boolean result caches false, while lookup or call
     * failures return false without caching.
     */
    public static boolean isSupportP2pAwareCoexist() {
        if (supportP2pAwareCoexist != null) {
            return supportP2pAwareCoexist;
        }
        try {
            Object result = Class.forName(CLZ_AWARE_SYS_GOVERNOR)
                    .getDeclaredMethod("isSupportP2pAwareCoexist").invoke(null);
            supportP2pAwareCoexist = result instanceof Boolean ? (Boolean) result : false;
            return supportP2pAwareCoexist;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "isSupportP2pAwareCoexist class not found");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "isSupportP2pAwareCoexist method not found");
        } catch (Exception e) {
            Log.w(TAG, "Error invoking isSupportP2pAwareCoexist: " + e);
        }
        return false;
    }

    /**
     * Same caching rules as isSupportP2pAwareCoexist, using the isSupportWifiAware method.
     */
    public static boolean isSupportWifiAware() {
        if (supportWifiAware != null) {
            return supportWifiAware;
        }
        try {
            Object result = Class.forName(CLZ_AWARE_SYS_GOVERNOR)
                    .getDeclaredMethod("isSupportWifiAware").invoke(null);
            supportWifiAware = result instanceof Boolean ? (Boolean) result : false;
            return supportWifiAware;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "isSupportWifiAware class not found");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "isSupportWifiAware method not found");
        } catch (Exception e) {
            Log.w(TAG, "Error invoking isSupportWifiAware: " + e);
        }
        return false;
    }

    /**
     * Like isP2pConnected, it defaults to true on any failure, and the Method is cached after the
     * first successful lookup.
     */
    public static boolean isWifiAwareConnected() {
        try {
            if (methodIsWaConnected == null) {
                Class<?> clz = Class.forName(CLZ_AWARE_SYS_GOVERNOR);
                methodIsWaConnected = clz.getDeclaredMethod("isWifiAwareConnected");
            }
            Object result = methodIsWaConnected.invoke(null);
            return result instanceof Boolean ? (Boolean) result : true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "AwareSysGovernor class not found");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "hasAwareConnection method not found");
        } catch (Exception e) {
            Log.w(TAG, "Error invoking hasAwareConnection: " + e);
        }
        return true;
    }
}
