/*
 * Builds this device's identity hashes in the constructor, from the logged-in account name and a
 * hardware string, and exposes them through getters and setters. The hardware string comes from
 * retrieveHardwareData and is hashed first. The account digests come from initAccountHash256,
 * which the constructor calls only when an account is logged on. The aggregate hash and its
 * three-byte short form combine both sources, or use the hardware hash alone when there is no
 * account. verifyUidHash later checks a given hash against the stored SHA-256 account digest.
 */
package com.xiaomi.mi_connect_service.identity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import account.cert.AccountModule2;
import account.cert.AccountTracker;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import app.ble3.ByteUtils;
import app.ble3.DeviceConstants;
import common.FallbackValue;
import app.ble3.Logger2;

import identity.ByteArrays;
import identity.CryptoUtils;

import device.id.DeviceIdHelper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class MiIdentityInfo implements Serializable {

  public static final int HARDWARE_HASH_LEN = 20;
  public static final int SHORT_ACCOUNT_HASH_LEN = 2;
  public static final int SHORT_DID_HASH_LEN = 2;
  public static final int SHORT_ID_HASH_LEN = 3;
  private static final long serialVersionUID = -3662370663165234470L;
  /**
   * SHA-256 digest of the account name (32 bytes), or empty when the name is empty; stays null
   * until initAccountHash256 runs.
   */
  private byte[] miAccountHash256;
  /**
   * First two bytes of miAccountHash256, or a zero-length array when that digest is shorter than
   * two bytes.
   */
  private byte[] shortMiAccountHash256;
  private String miAccount; // 小米账号名
  private String hardwareData; // 可区分不同设备硬件对象原始数据
  private byte[] hardwareHash; // 可区分不同设备hash
  private byte[] shortHardwareHash; // 可区分不同设备hash
  // 由hash聚合而来
  private byte[] aggregateHash;
  // 由aggregateHash得出
  private byte[] shortIdHash;
  private byte[] miAccountHash;

  public MiIdentityInfo() {
    AccountTracker accountTracker = AccountModule2.getInstance(MyApplication.getContext());
    miAccount = accountTracker.account == null ? null : accountTracker.account.name;
    // May be null, because retrieveHardwareData returns null when no device id is available.
    hardwareData = retrieveHardwareData();
    if (TextUtils.isEmpty(hardwareData)) {
      hardwareHash = CryptoUtils.EMPTY_BYTES;
    } else {
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // SHA-256 gives 32 bytes, and URL-safe Base64 without padding or line breaks turns them
        // into 43 ASCII bytes, so hardwareHash holds text bytes rather than the raw digest.
        hardwareHash =
            Base64.encode(
                messageDigest.digest(hardwareData.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      } catch (NoSuchAlgorithmException e) {
        Logger2.warn("MiIdentityAlgorithms", "fallbackAlgorithm used");
        hardwareHash = FallbackValue.value().getBytes();
      }
    }
    Logger2.debug(
        "MiIdentityInfo",
        "Dump hardware hash %s.",
        PrivacyUtils2.bytesToHexString(hardwareHash));
    // copyOfRange pads with zeros past the end, so an empty hardware hash gives {0, 0} instead of
    // throwing; for a 43-byte hash this is its first two Base64 characters.
    shortHardwareHash = Arrays.copyOfRange(hardwareHash, 0, SHORT_DID_HASH_LEN);
    if (!accountTracker.hasAccount()) {
      Logger2.info("MiIdentityInfo", "account is not logon");
      // Without an account the aggregate is the hardware hash array itself, not a copy.
      aggregateHash = hardwareHash;
      if (aggregateHash.length < SHORT_ID_HASH_LEN) {
        Logger2.warn("MiIdentityInfo", "aggregateHash length not enough");
        // An empty hardware hash ends up here, giving three zero bytes.
        shortIdHash = new byte[SHORT_ID_HASH_LEN];
      } else {
        shortIdHash = ByteUtils.ensureThreeBytes(aggregateHash);
      }
    } else {
      Logger2.info("MiIdentityInfo", "account is logon");
      // Must run before the next step, which reads miAccountHash256.
      initAccountHash256();
      if (TextUtils.equals("global", "global")) {
        miAccountHash = PrivacyUtils2.toHexString(miAccountHash256).getBytes();
      } else {
        byte[] accountHash = CryptoUtils.EMPTY_BYTES;
        if (!TextUtils.isEmpty(miAccount)) {
          try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] accountBytes = miAccount.getBytes(StandardCharsets.UTF_8);
            messageDigest.update(accountBytes, 0, accountBytes.length);
            accountHash = PrivacyUtils2.toHexString(messageDigest.digest()).getBytes();
          } catch (NoSuchAlgorithmException e) {
            Logger2.warn("MiIdentityAlgorithms", "fallbackAlgorithm used");
            accountHash = FallbackValue.value().getBytes();
          }
        }
        Logger2.debug(
            "MiIdentityInfo",
            "Dump hardware hash %s.",
            PrivacyUtils2.bytesToHexString(accountHash));
        miAccountHash = accountHash;
      }
      // When the hardware hash is empty, aggregateHash and shortIdHash stay null, so getIdHash and
      // getShortIdHash return null.
      int i = hardwareHash.length;
      if (i <= 0) {
        Logger2.warn("MiIdentityInfo", "Empty hashes");
      } else {
        // First byte from the account hash, the rest from the hardware hash
        aggregateHash = new byte[i];
        // For a 43-byte hardware hash H, aggregateHash is account byte 0 followed by H[0] through
        // H[41]; the last hardware byte is dropped, so the length stays 43.
        aggregateHash[0] = miAccountHash[0];
        System.arraycopy(hardwareHash, 0, aggregateHash, 1, i - 1);
        if (aggregateHash.length < SHORT_ID_HASH_LEN) {
          Logger2.warn("MiIdentityInfo", "aggregateHash length not enough");
          shortIdHash = new byte[SHORT_ID_HASH_LEN];
        } else {
          shortIdHash = ByteUtils.ensureThreeBytes(aggregateHash);
        }
      }
    }
  }

  public String getHardwareData() {
    return hardwareData;
  }

  public byte[] getHardwareHash() {
    return hardwareHash;
  }

  public byte[] getIdHash() {
    return aggregateHash;
  }

  public String getMiAccount() {
    return miAccount;
  }

  public byte[] getMiAccountHash() {
    return miAccountHash;
  }

  public byte[] getShortHardwareHash() {
    return shortHardwareHash;
  }

  public byte[] getShortIdHash() {
    return shortIdHash;
  }

  public byte[] getShortMiAccountHash256() {

    return shortMiAccountHash256;
  }

  /**
   * Can be called again after setMiAccount to refresh both account-digest fields; it does not
   * touch miAccountHash or the aggregate hashes.
   */
  public void initAccountHash256() {
    String account = miAccount;
    byte[] bytes;
    if (TextUtils.isEmpty(account)) {
      bytes = CryptoUtils.EMPTY_BYTES;
    } else {
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(account.getBytes(StandardCharsets.UTF_8));
        bytes = messageDigest.digest();
      } catch (NoSuchAlgorithmException e) {
        Logger2.error("MiIdentityAlgorithms", "SHA256 failed: " + e.getMessage());
        bytes = CryptoUtils.EMPTY_BYTES;
      }
    }
    Logger2.debug("MiIdentityInfo", "Dump hash " + PrivacyUtils2.bytesToHexString(bytes));
    miAccountHash256 = bytes;
    int i = 2;
    byte[] shortHash = new byte[2];
    // An empty digest, from an empty name or a missing SHA-256, gives a zero-length short hash
    // rather than two zero bytes.
    if (bytes != null && bytes.length >= 2) {
      System.arraycopy(miAccountHash256, 0, shortHash, 0, i);
    } else {
      shortHash = new byte[0];
    }
    shortMiAccountHash256 = shortHash;
  }

  public void setHardwareData(String hardwareData) {
    this.hardwareData = hardwareData;
  }

  /**
   * Replaces only this field; shortHardwareHash, aggregateHash and shortIdHash keep the values
   * computed from the old hash.
   */
  public void setHardwareHash(byte[] hardwareHash) {
    this.hardwareHash = hardwareHash;
  }

  public void setMiAccount(String miAccount) {
    this.miAccount = miAccount;
  }

  public void setMiAccountHash(byte[] miAccountHash) {
    this.miAccountHash = miAccountHash;
  }

  public void setShortIdHash(byte[] shortIdHash) {
    this.shortIdHash = shortIdHash;
  }

  public MiIdentityEnum.VerifyStatus verifyUidHash(byte[] uidHash) {
    AccountTracker accountTracker = AccountModule2.getInstance(MyApplication.getContext());
    // Fails whenever no account is logged on at call time, whatever digest is stored; otherwise
    // the result depends on ByteArrays.prefixMatches between the given hash and miAccountHash256.
    if (!accountTracker.hasAccount() || !ByteArrays.prefixMatches(uidHash, miAccountHash256)) {
      return MiIdentityEnum.VerifyStatus.VERIFIED_FAILED;
    }
    return MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED;
  }

  private String retrieveHardwareData() {
    Logger2.info("HardwareUtils", "getHardwareData");
    if (DeviceConstants.isMiotDevice()) {
      Logger2.info("HardwareUtils", "getMiotDeviceId");
      Context context = MyApplication.getContext();
      String mi_did = "";
      try {
        // android.os.SystemProperties is a hidden platform class, so it is reached by reflection;
        // any failure leaves mi_did as the empty string.
        Class<?> cls = Class.forName("android.os.SystemProperties");
        mi_did =
            (String)
                cls.getMethod("get", String.class, String.class).invoke(cls, "mi.did", "unknown");
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The property counts only when it is non-empty, is not the default "unknown", and the
      // device has the android.hardware.miotse feature; otherwise control falls through to the
      // device-id path.
      mi_did =
          (TextUtils.isEmpty(mi_did)
                      || "unknown".equals(mi_did)
                      || !context
                          .getPackageManager()
                          .hasSystemFeature("android.hardware.miotse"))
                  ? null
                  : mi_did;
      if (!TextUtils.isEmpty(mi_did)) {
        return mi_did;
      }
    }
    String deviceId = DeviceIdHelper.getDeviceId(MyApplication.getContext());
    if (TextUtils.isEmpty(deviceId)) {
      return null;
    }

    // The result is the device id followed directly by the Build hardware, brand, product and
    // model strings, with no separators.
    return new StringBuilder(deviceId)
        .append(Build.HARDWARE)
        .append(Build.BRAND)
        .append(Build.PRODUCT)
        .append(Build.MODEL)
        .toString();
  }
}
