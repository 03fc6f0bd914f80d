/*
 * Decides whether the process behind the current Binder call may use this service.
 * checkPermissions takes the caller's uid and grants access at once when PermissionSwitch reports
 * checks turned off. Otherwise it accepts the caller when any package sharing that uid is a system
 * app, or when a package's name and signature match an entry in one of two whitelists. The
 * whitelists are JSON assets parsed with Gson into IdCertificate and NameCertificate and kept in
 * static fields, so later checks reuse them without reading the assets again.
 */
package com.xiaomi.continuity.netbus.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DevicePermissionUtil {
    private static final String TAG = "DevicePermissionUtil";
    private static final String SERVICE_ID_CERTIFICATE__PATH = "service_id_certificate.json";
    private static final String SERVICE_NAME_CERTIFICATE_PATH = "service_name_certificate.json";

    /**
     * Cached whitelists, null until an asset is read and parses to a non-null object, so a missing
     * asset is looked up again on every check.
     */
    private static IdCertificate sIdCertificate;
    private static NameCertificate sNameCertificate;

    /**
     * Binder.getCallingUid names the remote caller only while a Binder transaction is being
     * handled; called elsewhere it returns this process's own uid.
     */
    public static boolean checkPermissions(Context context) {
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingUid();

        // Debug version has permission.
        if (!PermissionSwitch.getPermissionAbility()) {
            Log.d(TAG, "Debug version has permission.");
            return true;
        }

        // System app and White List app has permission.
        return isSystemApp(context, callingUid) || isWhitelistApp(context, callingUid);
    }

    /**
     * readLine strips line terminators, so lines are joined with nothing between them, which JSON
     * tolerates outside string values. If reading fails midway, the partial text is returned. The
     * stream is closed in every case.
     */
    private static String convertInputStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder sstr = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sstr.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sstr.toString();
    }


    // Check uid represents system app or not.
    private static boolean isSystemApp(Context context, int uid) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "isSystemApp getPackageManager error");
            return false;
        }

        // Several packages can share one uid, and any one carrying FLAG_SYSTEM is enough. A null
        // array, meaning no package for the uid, falls through to false.
        String[] pkgs = packageManager.getPackagesForUid(uid);
        if (pkgs != null) {
            for (String pkgName : pkgs) {
                ApplicationInfo pi = null;
                try {
                    pi = packageManager.getApplicationInfo(pkgName, 0);
                    if ((pi.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        Log.d(TAG, "is system app.");
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that disappears between the two lookups is logged and skipped; the
                    // remaining packages are still checked.
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "Not system app.");
        return false;
    }

    // Check uid belongs to whitelist or not
    private static boolean isWhitelistApp(Context context, int uid) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "isWhitelistApp getPackageManager error");
            return false;
        }

        String[] pkgs = packageManager.getPackagesForUid(uid);
        if (pkgs == null || pkgs.length == 0) {
            return false;
        }

        // Either list may be null when its asset is absent, and each null list is simply skipped
        // below. When both are null, no package can match.
        IdCertificate idCertificate = parseIdJson(context);
        NameCertificate nameCertificate = parsonNameJson(context);

        for (String pkgName : pkgs) {
            // The signature is fetched once per package and reused for both lists. A null
            // signature never matches any entry.
            String sign = PackageUtil.getSignature(context, pkgName);
            if (idCertificate != null) {
                for (IdCertificate.ServiceIdItem serviceItem : idCertificate.getServiceIdList()) {
                    for (IdCertificate.ServiceIdItem.SignItem signItem : serviceItem.getSignList()) {
                        // Both fields must agree. For example, package "a.b" signed "X" matches
                        // {pkg "a.b", sign "X"} but not {pkg "a.b", sign "Y"} or {pkg "c.d", sign
                        // "X"}.
                        if (signItem.getPkg().equals(pkgName) && sign != null && sign.equals(signItem.getSign())) {
                            Log.d(TAG, pkgName + "is in White List");
                            return true;
                        }
                    }

                }
            }

            if (nameCertificate != null) {
                for (NameCertificate.SignItem signItem : nameCertificate.getSignList()) {
                    if (signItem.getPkg().equals(pkgName) && sign != null && sign.equals(signItem.getSign())) {
                        Log.d(TAG, pkgName + "is in White List");
                        return true;
                    }
                }
            }
        }

        // Only the first package name is logged, even when several share the uid.
        Log.d(TAG, pkgs[0] + "is not in White List");
        return false;
    }

    private static IdCertificate parseIdJson(Context context) {
        if (sIdCertificate != null) {
            return sIdCertificate;
        }

        try {
            InputStream is = context.getAssets().open(SERVICE_ID_CERTIFICATE__PATH);
            String inputStr = convertInputStreamToString(is);
            Gson gson = new GsonBuilder().create();
            // The result is cached only after a successful open and read. Whatever Gson returns is
            // stored, so a null result leaves the cache empty.
            sIdCertificate = gson.fromJson(inputStr, IdCertificate.class);
            return sIdCertificate;
        } catch (IOException e) {
            // When the asset is missing, nothing is cached, so the next check tries to open it
            // again.
            Log.e(TAG, "Do not have service id whitelist!");
            return null;
        }
    }

    private static NameCertificate parsonNameJson(Context context) {
        if (sNameCertificate != null) {
            return sNameCertificate;
        }

        try {
            InputStream is = context.getAssets().open(SERVICE_NAME_CERTIFICATE_PATH);
            String inputStr = convertInputStreamToString(is);
            Gson gson = new GsonBuilder().create();
            sNameCertificate = gson.fromJson(inputStr, NameCertificate.class);
            return sNameCertificate;
        } catch (IOException e) {
            Log.e(TAG, "Do not have service name whitelist!");
            return null;
        }
    }

}
