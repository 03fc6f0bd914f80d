/*
 * Checks whether a package is signed with the same signature as the package of a stored
 * process-wide Context. setContext must run first, because compareToSystemSinature returns false
 * while that Context is null.
 */
package com.xiaomi.continuity.netbus.appinfo;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.continuity.netbus.utils.Log;

public class SignatureUtils {
    private static final String TAG = "NetBusSinatureUtils";

    /**
     * Shared static state, written by setContext and read on every comparison; a later setContext
     * replaces it.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static boolean compareToSystemSinature(String pkg) {
        boolean result = false;

        if (sContext == null) {
            Log.e(TAG, "compareToSystemSinature sContext null");
            return result;
        }

        String lyraSignature = PackageUtil.getSignature(sContext, sContext.getPackageName());
        String pkgSignature = PackageUtil.getSignature(sContext, pkg);

        // A null or empty signature on either side counts as a mismatch, so only two non-empty,
        // equal strings give true.
        if (TextUtils.isEmpty(lyraSignature)) {
            Log.e(TAG, "compareToSystemSinature lyraSignature null");
            return result;
        }
        if (TextUtils.isEmpty(pkgSignature)) {
            Log.e(TAG, "compareToSystemSinature pkgSignature null");
            return result;
        }

        if (lyraSignature.equals(pkgSignature)) {
            Log.i(TAG, "compareToSystemSinature success");
            return true;
        } else {
            Log.e(TAG, "compareToSystemSinature fail");
        }

        return result;
    }
}
