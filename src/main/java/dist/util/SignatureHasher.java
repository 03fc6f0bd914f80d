/*
 * Computes an uppercase hex SHA-1 fingerprint of the first APK content signing certificate of an
 * installed package, returning null whenever the package, a signer or the digest algorithm is
 * unavailable; toHex does the byte-to-text step and can also be called on its own.
 */
package dist.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public final class SignatureHasher {

  public static final String[] HEX_DIGITS = {"0", "1", "2", "3",
      "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
      "E", "F"};

  /**
   * A null package name throws before any lookup, while a package that is not installed yields
   * null rather than an exception.
   */
  @Nullable
  public static String getSignatureHash(@NonNull Context context, @NonNull String packageName) {
    Objects.requireNonNull(packageName);

    final PackageManager packageManager = context.getPackageManager();
    final PackageInfo packageInfo;
    try {
      packageInfo = packageManager.getPackageInfo(packageName,
          PackageManager.GET_SIGNING_CERTIFICATES);

    } catch (PackageManager.NameNotFoundException ex) {
      return null;
    }

    // Only the first signer is hashed, so a package signed by several certificates is identified
    // by that one alone.
    Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();

    if (signatures == null || signatures.length < 1) {
      return null;
    }

    byte[] signatureBytes = signatures[0].toByteArray();
    if (signatureBytes == null || signatureBytes.length == 0) {
      return null;
    }

    try {
      return toHex(MessageDigest.getInstance("SHA-1").digest(signatureBytes));
    } catch (NoSuchAlgorithmException ex) {
      // ignore
    }

    return null;
  }

  public static String toHex(@NonNull byte[] bytes) {
    Objects.requireNonNull(bytes);

    // Each byte adds exactly two characters, so a 20-byte SHA-1 digest becomes 40 characters and
    // an empty array gives an empty string.
    final StringBuilder sb = new StringBuilder();

    for (final byte b : bytes) {
      int n = b;
      // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example, -85 becomes
      // 171, which gives highDigit=10 and lowDigit=11, written as "AB".
      if (n < 0) {
        n = 256 + n;
      }
      int highDigit = n / 16;
      int lowDigit = n % 16;
      sb.append(HEX_DIGITS[highDigit] + HEX_DIGITS[lowDigit]);
    }

    return sb.toString();
  }
}
