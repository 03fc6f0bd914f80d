/*
 * Computes a fingerprint of an installed package's signing certificate: it reads the APK content
 * signers through the API 28 signing-info query, hashes the first signer's encoded bytes with
 * SHA-1, and renders the 20-byte digest as 40 uppercase hex characters. An unknown package, no
 * signers, empty certificate bytes or an unavailable algorithm each yield null instead of an
 * exception.
 */
package com.xiaomi.resourcemanager.lock.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

final class SignatureUtils {

    private static final String[] HEX = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    private static String toHexString(byte b) {
        int ret = b;
        // Java bytes are signed, so -1 becomes 255 and prints as FF, while 10 prints as 0A; the
        // output is always two digits.
        if (b < 0) {
            ret = 256 + b;
        }
        return (HEX[ret / 16] + HEX[ret % 16]);
    }

    public static String toHexString(@NonNull byte[] bs) {
        Objects.requireNonNull(bs);
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            sb.append(toHexString(b));
        }
        return sb.toString();
    }

    private SignatureUtils() {
    }

    @Nullable
    public static String getSignature(@NonNull Context context, @NonNull String packageName) {
        Objects.requireNonNull(packageName);
        PackageManager pm = context.getPackageManager();
        try {
            Signature[] signatures = getSignatureAndroidP(packageName, pm);
            // Only the first signer counts when a package has several.
            if (signatures != null && signatures.length >= 1) {
                return getStringSignatures(signatures[0].toByteArray());
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @RequiresApi(api = 28)
    private static Signature[] getSignatureAndroidP(String packageName, PackageManager packageManager) throws PackageManager.NameNotFoundException {
        // Requires API 28 or higher, where GET_SIGNING_CERTIFICATES and signingInfo exist.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
    }

    private static Signature[] getSignatureDefault(String packageName, PackageManager packageManager) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    private static String getStringSignatures(byte[] signatures) {
        // Null or empty certificate bytes give null rather than a hash of nothing.
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        try {
            return SignatureUtils.toHexString(MessageDigest.getInstance("SHA-1").digest(signatures));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
