/*
 * Resolves app identity and package metadata through PackageManager. generateAppInfo finds a
 * binder caller's package with getNameForUid, fingerprints it with getSignature, reads its
 * ApplicationInfo flags with getPackageFlags, and packs the three into an AppInfo with platform
 * type 1. The signature is the SHA-256 digest of the first APK signing certificate, which
 * byte2HexFormatted formats as uppercase hex pairs joined by colons. Most lookups catch their
 * failures, log them, and return null, an empty Optional, 0, -1 or an empty string instead of
 * throwing, so callers must check results. The flavor getters read string meta-data from the
 * LYRA_PACKAGE_NAME package.
 */
package com.xiaomi.continuity.netbus.appinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.xiaomi.continuity.netbus.utils.Log;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Optional;

public class PackageUtil {
    private static final int PID_ERROR_CODE = -1;
    /**
     * Platform type stamped on every AppInfo this class builds.
     */
    private static final int PLATFORMTYPE_ANDROID = 1;
    /**
     * Returned by getUidByInvokePkg when the package's ApplicationInfo can't be read.
     */
    private static final int UID_ERROR_CODE = -1;
    private static final String TAG = PackageUtil.class.getSimpleName();
    public static final String FLAVOR_REGION_CN = "cn";
    public static final String FLAVOR_REGION_GLOBAL = "global";
    public static final String FLAVOR_REGION_UNKNOW = "unknow";
    public static final String FLAVOR_GENERATION_FULL = "full";
    public static final String FLAVOR_GENERATION_LITE = "lite";
    public static final String FLAVOR_GENERATION_MICAR = "micar";
    public static final String FLAVOR_GENERATION_MIWEAR = "miwear";
    public static final String FLAVOR_GENERATION_UNKNOW = "unkonw";
    public static final String LYRA_PACKAGE_NAME = "com.xiaomi.mi_connect_service";
    /**
     * Meta-data keys read from the LYRA_PACKAGE_NAME package by the flavor getters.
     */
    public static final String META_FLAVOR_GENERATION = "com.xiaomi.continuity.FLAVOR_GENERATION";
    public static final String META_FLAVOR_REGION = "com.xiaomi.continuity.FLAVOR_REGION";

    /**
     * Source-retained string-def marker; lint can use it to limit values to the listed constants,
     * and nothing of it remains at runtime.
     */
    @StringDef(value = {
            FLAVOR_GENERATION_FULL,
            FLAVOR_GENERATION_LITE,
            FLAVOR_GENERATION_MICAR,
            FLAVOR_GENERATION_MIWEAR,
            FLAVOR_GENERATION_UNKNOW}
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlavorGeneration {
    }

    @StringDef(value = {FLAVOR_REGION_CN,
            FLAVOR_REGION_GLOBAL,
            FLAVOR_REGION_UNKNOW}
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlavorRegion {
    }

    /**
     * Builds the AppInfo of the calling app.
     *
     * @param context A application context
     * @return AppInfo, which store appId, signature, platformType
     */
    @Nullable
    public static AppInfo generateAppInfo(Context context, int binderCallerUid,
                                          int binderCallerPid, String invokePackage) {
        if (context == null) {
            Log.e(TAG, "generateAppInfo context null");
            return null;
        }
        final AppInfo appInfo;
        // The application context is used only to resolve the package name; the signature and
        // flags lookups get the context that was passed in.
        Context applicationContext = context.getApplicationContext();
        String callingAppPackageName =
                getNameForUid(applicationContext, binderCallerUid, invokePackage);
        String callingAppSignature;
        Log.i(TAG, "callingAppPackageName : " + callingAppPackageName
                + ", invokePackage : " + invokePackage);
        // A mismatch is only logged, and the AppInfo is still built for the package resolved from
        // the uid. For example, if invokePackage "a.b" is not owned by the uid, getCallingPackage
        // returns null, the name falls back to PackageManager.getNameForUid, and that name is
        // used.
        if (!TextUtils.isEmpty(invokePackage) && !invokePackage.equals(callingAppPackageName)) {
            Log.e(TAG, "invokePackage does not belong to uid:" + binderCallerUid
                    + ", invokePackage : " + invokePackage);
        }
        callingAppSignature = getSignature(context, callingAppPackageName);

        final int platformType = PLATFORMTYPE_ANDROID;

        // A missing signature is the only lookup failure that aborts; a failed flags lookup just
        // yields 0.
        if (callingAppSignature == null) {
            Log.e(TAG, "can not get calling app signature. uid:" + binderCallerUid
                    + " pid:" + binderCallerPid);
            return null;
        }

        Log.d(TAG, "callingAppPackageName : " + callingAppPackageName +
                ", callingAppSignature : " + callingAppSignature);

        final int callingAppFlags = getPackageFlags(context, callingAppPackageName);

        appInfo = new AppInfo.Builder()
                .setAppId(callingAppPackageName)
                .setSignature(callingAppSignature)
                .setPlatformType(platformType)
                .setFlags(callingAppFlags)
                .build();

        return appInfo;
    }

    /**
     * Builds an AppInfo for a named package rather than for a caller; the Optional is empty on a
     * null context, an empty name or a missing signature, and otherwise wraps the built AppInfo.
     */
    public static Optional<AppInfo> generateAppInfo(Context context, String businessServicePkg) {
        if (context == null) {
            Log.e(TAG, "generateAppInfo context null");
            return Optional.empty();
        }

        if (TextUtils.isEmpty(businessServicePkg)) {
            Log.e(TAG, "generateAppInfo businessServicePkg null");
            return Optional.empty();
        }

        // search businessServicePkg signature
        String businessServiceSignature = getSignature(context, businessServicePkg);
        // Both an empty and a null signature abort here, while the caller overload rejects only
        // null.
        if (TextUtils.isEmpty(businessServiceSignature)) {
            Log.e(TAG, "generateAppInfo businessServiceSignature null");
            return Optional.empty();
        }

        final int callingAppFlags = getPackageFlags(context, businessServicePkg);
        // generate business service AppInfo
        return Optional.ofNullable(new AppInfo.Builder()
                .setAppId(businessServicePkg)
                .setSignature(businessServiceSignature)
                .setPlatformType(PLATFORMTYPE_ANDROID)
                .setFlags(callingAppFlags)
                .build());
    }

    /**
     * Provide a byte to String.
     *
     * @param buf Bytes need to transfer
     * @return String contain formatted infomation
     */
    private static Optional<String> byte2HexFormatted(final byte[] buf) {
        if (buf == null) {
            return Optional.empty();
        }

        StringBuilder str = new StringBuilder(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so 0xFF gives "ffffffff" and only
            // the last two digits are kept; 0x0A gives "a" and gets a leading zero.
            String h = Integer.toHexString(buf[i]);
            int l = h.length();
            if (l == 1) {
                h = "0" + h;
            } else if (l > 2) {
                h = h.substring(l - 2, l);
            }
            str.append(h.toUpperCase(Locale.ENGLISH));
            // Colons go only between bytes, so {0x0A, 0xFF} becomes "0A:FF" and an empty array
            // becomes an empty string.
            if (i < (buf.length - 1)) {
                str.append(':');
            }
        }
        return Optional.ofNullable(str.toString());
    }

    /**
     * Makes an AppInfo without any package lookup, with an empty signature and flags 0; a null
     * appId makes the AppInfo constructor throw NullPointerException.
     */
    public static AppInfo generateCustomAppInfo(Context context, String appId) {
        final AppInfo appInfo;
        if (context == null) {
            Log.e(TAG, "generateCustomAppInfo context null");
            return null;
        }

        final int platformType = PLATFORMTYPE_ANDROID;

        final int callingAppFlags = 0;

        appInfo = new AppInfo.Builder()
                .setAppId(appId)
                .setSignature("")
                .setPlatformType(platformType)
                .setFlags(callingAppFlags)
                .build();

        return appInfo;
    }

    /**
     * Get the {@code Resources} object for specified app.
     *
     * @param context Application context
     * @param pkg     The app for which you want to get {@code Resources}
     * @return {@code Resources} object corresponding to {@code pkg}.
     * Return null if exception occurred.
     */
    @Nullable
    public static Resources getAppResources(@NonNull final Context context,
                                            @NonNull final String pkg) {
        final Resources resources;
        try {
            final PackageManager pm = context.getPackageManager();
            // A missing PackageManager is turned into an exception so it takes the same
            // log-and-return-null path as a lookup failure such as an unknown package.
            if (pm == null) {
                throw new NullPointerException("No PackageManager");
            }
            resources = pm.getResourcesForApplication(pkg);
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder("getAppResources fail. pkg: ").append(pkg).append(" ").append(e.getMessage()).toString());
            return null;
        }

        return resources;
    }

    /**
     * Get the {@code ApplicationInfo} of the specified app.
     *
     * @param context Application context
     * @param pkg     The app for which you want to get {@code ApplicationInfo}
     * @param flags   The flags when getting ApplicationInfo
     *                {@link android.content.pm.PackageManager#getApplicationInfo(String, int)}
     * @return {@code ApplicationInfo} object corresponding to {@code pkg}.
     * Return null if exception occurred.
     */
    @Nullable
    public static ApplicationInfo getApplicationInfo(@NonNull final Context context,
                                                     @NonNull final String pkg,
                                                     final int flags) {
        final PackageManager pm;
        final ApplicationInfo pkgAppInfo;
        try {
            pm = context.getPackageManager();
            // Any exception, including NameNotFoundException for an unknown package, ends in null.
            if (pm == null) {
                throw new NullPointerException("No PackageManager");
            }
            pkgAppInfo = pm.getApplicationInfo(pkg, flags);
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder("getApplicationInfo fail. pkg: ").append(pkg).append(" ").append(e.getMessage()).toString());
            return null;
        }

        return pkgAppInfo;
    }

    @Nullable
    public static String getCallingPackage(@NonNull final Context context,
                                           int callingPid,
                                           String invokeAppPackage) {
        // A null PackageManager here throws NullPointerException to the caller rather than
        // returning null.
        PackageManager pm = context.getPackageManager();
        // The id argument is passed to getPackagesForUid; a null result means no packages are
        // known for it.
        String[] packagesForUid = pm.getPackagesForUid(callingPid);
        if (null == packagesForUid) {
            return null;
        }
        Log.d(TAG, "getCallingPackage size : " + packagesForUid.length);
        // With no preferred package, the first listed package is returned; an empty array falls
        // through the loop to null.
        if (invokeAppPackage == null && packagesForUid.length != 0) {
            return packagesForUid[0];
        }

        // With a preferred package, it is returned only if the id owns it: owners ["x", "y"] and
        // "y" give "y", while "z" gives null.
        for (String packageName : packagesForUid) {
            if (packageName.equals(invokeAppPackage)) {
                return packageName;
            }
        }
        return null;
    }

    @Nullable
    public static String getContinuityFlavorGeneration(Context context) {
        try {
            // A missing LYRA_PACKAGE_NAME package, or one without meta-data, yields
            // FLAVOR_GENERATION_UNKNOW; if meta-data exists but lacks the key, getString returns
            // null, which is why the result is nullable.
            ApplicationInfo applicationInfo =
                    context.getPackageManager()
                            .getApplicationInfo(LYRA_PACKAGE_NAME, PackageManager.GET_META_DATA);
            final BaseBundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                return metaData.getString(META_FLAVOR_GENERATION);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return FLAVOR_GENERATION_UNKNOW;
    }

    @Nullable
    public static String getContinuityFlavorRegion(Context context) {
        try {
            // Same lookup as the generation getter; the fallback is FLAVOR_REGION_UNKNOW, and a
            // missing key still gives null.
            ApplicationInfo applicationInfo =
                    context.getPackageManager()
                            .getApplicationInfo(LYRA_PACKAGE_NAME, PackageManager.GET_META_DATA);
            final BaseBundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                return metaData.getString(META_FLAVOR_REGION);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return FLAVOR_REGION_UNKNOW;
    }

    /**
     * Get the name of the app corresponding to {@code uid}.
     *
     * @param context Application context
     * @param uid     For which you want to get app name
     * @return The name of the app corresponding to {@code uid}.
     * Return "" if exception occurred.
     */
    @Nullable
    public static String getNameForUid(@NonNull final Context context,
                                       final int uid,
                                       final String preferredPkg) {
        // getCallingPackage is tried first so a preferred package owned by the uid wins;
        // PackageManager.getNameForUid is the fallback and may itself return null.
        String name = getCallingPackage(context, uid, preferredPkg);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                throw new NullPointerException("No PackageManager");
            }
            name = pm.getNameForUid(uid);
        } catch (Exception e) {
            Log.e(TAG, "getNameForUid fail. uid: " + uid + e.getMessage());
            return "";
        }

        return name;
    }

    public static int getPackageFlags(Context context, String packageName) {
        // A failed lookup returns 0, which can't be told apart from an app whose flags are all
        // clear.
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName, 1);
        if (applicationInfo == null) {
            return 0;
        }
        return applicationInfo.flags;
    }

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull final Context context, @NonNull final String pkg, final int flags) {
        final PackageManager pm;
        final PackageInfo packageInfo;
        try {
            pm = context.getPackageManager();
            if (pm == null) {
                throw new NullPointerException("No PackageManager");
            }
            // From Android 13 the PackageInfoFlags overload is used; older releases take the int
            // flags directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(flags));
            } else {
                packageInfo = pm.getPackageInfo(pkg, flags);
            }
        } catch (Exception e) {
            Log.e(TAG, new StringBuilder("getPackageInfo fail. pkg: ").append(pkg).append(" ").append(e.getMessage()).toString());
            return null;
        }

        return packageInfo;
    }

    /**
     * gen Sha-256 finger data form der cer.
     *
     * @param derCer der cer
     * @return sha256Finger
     */
    private static Optional<String> getSha256FingerData(final byte[] derCer) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            // derCer must be a DER-encoded certificate; a result that is not X.509 gives an empty
            // Optional.
            Certificate cert = certificateFactory.generateCertificate(new ByteArrayInputStream(derCer));
            if (!(cert instanceof X509Certificate)) {
                return Optional.empty();
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The digest covers cert.getEncoded() and yields 32 bytes, so the text is 95
            // characters: 64 hex digits and 31 colons.
            return byte2HexFormatted(messageDigest.digest(cert.getEncoded()));
        } catch (CertificateException e) {
            Log.e(TAG, "getSha256FingerData: CertificateException");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getSha256FingerData: NoSuchAlgorithmException");
        } catch (LinkageError e) {
            Log.e(TAG, "getSha256FingerData: LinkageError");
        }
        // Only the three caught failures land here; other runtime exceptions propagate to the
        // caller.
        return Optional.ofNullable(null);
    }

    /**
     * Get signature of the app represented by {@code pkg}.
     *
     * @param context Application context
     * @param pkg     The app for which you want to get signature
     * @return The signature of the app represented by {@code pkg}.
     * Return null if {@code pkg} is not found or exception occurred.
     */
    @Nullable
    public static String getSignature(Context context, @NonNull final String pkg) {
        // GET_SIGNING_CERTIFICATES is what fills signingInfo; a package whose info lacks it
        // returns null here.
        final PackageInfo packageInfo =
                getPackageInfo(context, pkg, PackageManager.GET_SIGNING_CERTIFICATES);
        if (packageInfo == null || packageInfo.signingInfo == null) {
            return null;
        }

        final Signature[] signatures =
                packageInfo.signingInfo.getApkContentsSigners();

        // An empty signer array, or a null first entry, means there is no fingerprint and the
        // result is null.
        if (signatures == null || signatures.length <= 0) {
            return null;
        }
        if (signatures[0] == null) {
            return null;
        }
        // Only the first signer is fingerprinted, so further signers never change the result.
        final Optional<String> sha256SignOptional = getSha256FingerData(signatures[0].toByteArray());
        if (sha256SignOptional.isPresent()) {
            return sha256SignOptional.get();
        }

        Log.e(TAG, "getSignature sha256SignOptional null");
        return null;
    }

    private static int getUidByInvokePkg(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName, 1);
        if (applicationInfo == null) {
            return UID_ERROR_CODE;
        }
        return applicationInfo.uid;
    }

    /**
     * Check whether the app represented by {@code pkg} is installed.
     *
     * @param context Application context
     * @param pkg     The app you want to check if it is installed or not
     * @return true if the app represented by {@code pkg} is installed. otherwise false.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        // Null arguments return false without touching PackageManager.
        if (context == null || pkg == null) {
            return false;
        }

        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(pkg, 0);
            if (applicationInfo == null) {
                return false;
            }

            // A disabled app counts as not installed.
            if (!applicationInfo.enabled) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static boolean isServiceAvailable(Context context, String packageName, String serviceName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }

            if (!applicationInfo.enabled) {
                return false;
            }

            ComponentName name = new ComponentName(packageName, serviceName);
            // MATCH_DISABLED_COMPONENTS returns a disabled service instead of throwing, so
            // isEnabled reports its state; an unknown package or service throws
            // NameNotFoundException and yields false.
            ComponentInfo serviceInfo = packageManager.getServiceInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_META_DATA);
            if (serviceInfo != null) {
                return serviceInfo.isEnabled();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
