/*
 * Static helpers for the package: hex formatting of bytes, quiet closing, AES-GCM encryption of
 * strings to Base64 and back, random identifiers, permission and APK checks, random strings and
 * integers, and a sleep that keeps interrupts. One SecureRandom supplies the IVs, identifiers and
 * random values. The account and device numbers are drawn once when the class loads, so they stay
 * fixed for the life of the process and change on the next start.
 */
package com.ixleria.wifi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    /**
     * Pool of 62 characters for randomString. The static sort leaves it unchanged, since digits,
     * upper-case and lower-case letters already sit in ascending character order.
     */
    public static final char[] CODE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            .toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long sAccount = Math.abs(RANDOM.nextLong());
    private static final long sDeviceNumber = Math.abs(RANDOM.nextLong());

    static {
        Arrays.sort(CODE);
    }

    private Utils() {
        throw new UnsupportedOperationException("You shall never create Utils instance");
    }

    @NonNull
    public static String byteToHexString(byte x) {
        // %02x prints a byte's unsigned value, so (byte) -1 gives "ff" and 10 gives "0a".
        return String.format("%02x", x);
    }

    @NonNull
    public static String bytesToString(byte[] bytes) {
        // A null array gives an empty string; otherwise each byte gives two digits, e.g. {0x0a,
        // (byte) 0xff} gives "0aff".
        if (bytes == null) {
            return "";
        }
        StringBuilder target = new StringBuilder();
        for (byte oneByte : bytes) {
            target.append(byteToHexString(oneByte));
        }

        return target.toString();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogHelper.e(e);
            }
        }
    }

    public static String decrypt(String key, String value) {
        byte[] result = new byte[0];
        try {
            Cipher sKeyCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The bytes of value form the AES key, and key holds the Base64 of the 12-byte IV and
            // the GCM ciphertext. An invalid key length or any failure leaves an empty result.
            SecretKeySpec KS = new SecretKeySpec(value.getBytes(), "AES");
            byte[] sealed = Base64.decode(key, Base64.DEFAULT);
            // The first 12 decoded bytes are the IV, and the rest is the ciphertext with its
            // 128-bit GCM tag, which doFinal checks before it returns plaintext.
            sKeyCipher.init(Cipher.DECRYPT_MODE, KS, new GCMParameterSpec(128, sealed, 0, 12));
            result = sKeyCipher.doFinal(sealed, 12, sealed.length - 12);
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return new String(result);
    }

    public static String encrypt(String key, String value) {
        byte[] result = new byte[0];
        try {
            Cipher sKeyCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The AES key is the raw bytes of value and must be 16, 24 or 32 bytes long. Other
            // lengths fail in init, and the output is then the Base64 of an empty array.
            SecretKeySpec KS = new SecretKeySpec(value.getBytes(), "AES");
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            sKeyCipher.init(Cipher.ENCRYPT_MODE, KS, new GCMParameterSpec(128, iv));
            // Encrypts the bytes of key under the bytes of value, a fresh IV ahead of the
            // ciphertext. Base64.DEFAULT output contains line breaks.
            byte[] sealed = sKeyCipher.doFinal(key.getBytes());
            // The layout is the IV followed by the ciphertext with its tag, so a 5-byte plaintext
            // gives 12 + 5 + 16 = 33 bytes; decrypt splits this at offset 12.
            result = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (Exception e) {
            LogHelper.e(e);
        }

        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    public static long getAccount() {
        return sAccount;
    }

    @NonNull
    public static byte[] getDeviceId() {
        // Sixteen bytes: the account number, then the device number, each as an 8-byte big-endian
        // long, which is ByteBuffer's default order.
        return ByteBuffer.allocate(16)
                .putLong(sAccount)
                .putLong(sDeviceNumber)
                .array();
    }

    public static long getDeviceNumber() {
        return sDeviceNumber;
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull List<String> permissions) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        // Stops at the first permission not granted to this package; an empty list returns true.
        for (String permission : permissions) {
            if (pm.checkPermission(permission, pkgName) != PackageManager.PERMISSION_GRANTED) {
                LogHelper.i("lost permission = " + permission);
                return false;
            }
        }

        return true;
    }

    public static boolean isApkFile(@NonNull Context context, @NonNull String path) {
        PackageManager pm = context.getPackageManager();
        // The archive must parse and carry a non-empty package name; a path that is not an APK
        // gives null info and false.
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return info != null && !TextUtils.isEmpty(info.applicationInfo.packageName);
    }

    @NonNull
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        // length counts down to zero, so zero or a negative length gives an empty string. Each
        // character is an independent uniform pick from CODE.
        for (; length > 0; length--) {
            builder.append(CODE[RANDOM.nextInt(CODE.length)]);
        }

        return builder.toString();
    }

    public static int range(int min, int max) {
        // Returns a value from min up to max - 1, e.g. range(5, 8) gives 5, 6 or 7; max must
        // exceed min or nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(max - min) + min;
    }

    public static void sleep(long millis, @NonNull String message) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // On interruption the sleep ends early, the message is logged and the interrupt
            // status is restored.
            LogHelper.e(message, e);
            Thread.currentThread().interrupt();
        }
    }
}
