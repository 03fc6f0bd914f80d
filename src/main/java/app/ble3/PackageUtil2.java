/*
 * Stateless package helpers built on PackageManager and ActivityManager, each using a Context
 * supplied by the caller. They check that a package exists, map a calling uid or pid to a package
 * name, check granted permissions and compute a colon-separated SHA-1 fingerprint of a package's
 * first signing certificate. The existence and signature lookups log failures and answer false or
 * null.
 */
package app.ble3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class PackageUtil2 {

    // Checks the given package exists in the system
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // A missing package throws, is caught below and gives false; flags 0 requests no extra
            // package details.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("PackkageUtil", e.getMessage());
        }
        return false;
    }

    // Resolves the package name for a client uid, falling back to its pid
    public static String getPackageNameForUid(Context context, int appUid, int appPid) {
        String logTag = "PackkageUtil";

        PackageManager pm = context.getPackageManager();
        // A uid shared by several packages yields more than one name, so only a single-entry
        // result is used directly; otherwise the lookup falls back to the pid.
        String[] packageName = pm.getPackagesForUid(appUid);
        if (packageName != null && packageName.length == 1) {
            return packageName[0];
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null && runningProcesses.size() > 0) {
            // The first process with a matching pid decides: its first listed package, or its
            // process name if that list is empty. No match, or no running-process list, gives
            // null.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.pid == appPid) {
                    String[] pkgList = processInfo.pkgList;
                    if (pkgList != null && pkgList.length > 0) {
                        Logger2.verbose(logTag, "pkg " + processInfo.pkgList[0]);
                        packageName = new String[]{processInfo.pkgList[0]};
                    } else {
                        packageName = new String[]{processInfo.processName};
                    }

                    return packageName[0];
                }
            }
        }

        return null;
    }

    // Checks that the package holds every given permission
    public static boolean hasPermissions(Context context, String packageName, String[] permissions) {
        // An empty or null package name passes without checking any permission.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; ++i) {
                // Stops at the first permission not granted; an empty array passes.
                if (pm.checkPermission(permissions[i], packageName) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    // Returns the SHA1 signature of the given package's first signer
    public static String getSignatureSha1(Context context, String packageName) {

        String sha1 = null;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNING_CERTIFICATES and signingInfo require API level 28 or higher.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            // Only the first current signer is hashed; with no signers the method returns null.
            Signature[] signers = signingInfo.getApkContentsSigners();
            if (signers != null && signers.length > 0) {
                byte[] cert = signers[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA1");
                if (md != null) {
                    byte[] digest = md.digest(cert);
                    StringBuilder sb = new StringBuilder();

                    // Each digest byte becomes two lowercase hex digits and a colon, so 0x0A gives
                    // "0a:". The trailing colon is cut below, leaving 59 characters for the
                    // 20-byte SHA-1.
                    for (int i = 0; i < digest.length; ++i) {
                        String hex = Integer.toHexString(digest[i] & 255);
                        if (hex.length() == 1) {
                            sb.append("0");
                        }

                        sb.append(hex);
                        sb.append(":");
                    }

                    sha1 = sb.substring(0, sb.length() - 1);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException("PackkageUtil", "", e);
        } catch (NoSuchAlgorithmException e) {
            Logger2.logException("PackkageUtil", "", e);
        } catch (RuntimeException e) {
            Logger2.logException("PackkageUtil", "", e);
        }

        return sha1;
    }

}
