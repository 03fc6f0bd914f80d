/*
 * Builds a serializable device identity from two sources: a hardware string made of the device id
 * plus Build.HARDWARE, BRAND, PRODUCT and MODEL, and the name of the signed-in account. The
 * constructor does all the work in one pass. It hashes the hardware string and takes a two-byte
 * prefix. Only when an account is present does it hash the name with SHA-1 and SHA-256 and mix the
 * first account byte into the hardware hash to form the id hash. The short id hash is derived
 * last, from the id hash. The setters replace single fields only and never recompute the values
 * derived from them.
 */
package com.xiaomi.mi_connect_service.comIdentity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.ble3.ByteUtils;
import app.ble3.DeviceConstants;
import common.FallbackValue;
import app.ble3.Logger2;

import account.monitor.AccountHelper;
import account.monitor.AccountWatcher;
import device.id.DeviceIdHelper;
import device.id.EmptyBytes;

public final class MiIdentityInfo implements Serializable {
    public static final int HARDWARE_HASH_LEN = 20;

    public static final int SHORT_ACCOUNT_HASH_LEN = 2;

    public static final int SHORT_DID_HASH_LEN = 2;

    public static final int SHORT_ID_HASH_LEN = 3;

    private static final long serialVersionUID = -3662370663165234470L;

    private static final String TAG = "MiIdentityInfo";

    /**
     * Raw SHA-256 digest of miAccount, or EmptyBytes.bytes when the name is empty or the digest is
     * unavailable; it stays null until initAccountHash256 runs, which the constructor does only
     * with a signed-in account.
     */
    private byte[] miAccountHash256;

    /**
     * Device id followed by the four Build fields; null when isMiotDevice() is true or no device
     * id comes back.
     */
    private String hardwareData;

    /**
     * The ASCII bytes of Base64 text of the SHA-256 digest, not the raw digest itself.
     */
    private byte[] hardwareHash;

    private byte[] shortHardwareHash;

    private String miAccount;

    /**
     * Bytes of the string PrivacyUtils2.toHexString builds from the SHA-1 digest of miAccount;
     * null when no account is signed in.
     */
    private byte[] miAccountHash;

    /**
     * The account-mixed hardware hash when signed in, otherwise the very same array as
     * hardwareHash; null when the signed-in path meets an empty hash.
     */
    private byte[] aggregateHash;

    /**
     * Three zero bytes when the id hash is shorter than three bytes, otherwise what
     * ByteUtils.ensureThreeBytes returns for it.
     */
    private byte[] shortIdHash;

    private byte[] shortMiAccountHash256;

    public MiIdentityInfo(Context context) {
        Logger2.debug("HardwareUtils", "getHardwareData");
        String data = null;
        // On this branch data stays null, so the hardware hash falls back to EmptyBytes.bytes
        // below.
        if (DeviceConstants.isMiotDevice()) {
            Logger2.debug("HardwareUtils", "getMiotDeviceId");
        } else {
            String deviceId = DeviceIdHelper.getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                data = new StringBuilder(deviceId).append(Build.HARDWARE).append(Build.BRAND).append(Build.PRODUCT)
                        .append(Build.MODEL).toString();
            }
        }
        this.hardwareData = data;
        byte[] hash;
        if (TextUtils.isEmpty(this.hardwareData)) {
            hash = EmptyBytes.bytes;
        } else {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // SHA-256 yields 32 bytes; URL-safe Base64 without padding or line breaks turns
                // them into 43 ASCII characters, and their bytes become the hash.
                hash = Base64.encode(messageDigest.digest(this.hardwareData.getBytes(StandardCharsets.UTF_8)),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (NoSuchAlgorithmException e) {
                Logger2.error("MiIdentityAlgorithms", "fallbackAlgorithm used");
                hash = FallbackValue.value().getBytes();
            }
        }
        this.hardwareHash = hash;
        Logger2.info(TAG, "Dump hardware hash %s.", PrivacyUtils2.bytesToHexString(this.hardwareHash));
        // Arrays.copyOfRange pads with zero bytes, so this gives two bytes even when the hash is
        // shorter.
        this.shortHardwareHash = Arrays.copyOfRange(this.hardwareHash, 0, 2);
        AccountWatcher accountWatcher = AccountHelper.getInstance(context);
        if (accountWatcher.currentAccount != null) {
            Logger2.debug(TAG, "account is logon");
            this.miAccount = accountWatcher.currentAccount != null ? accountWatcher.currentAccount.name : null;
            byte[] accountHash = EmptyBytes.bytes;
            if (!TextUtils.isEmpty(this.miAccount)) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                    byte[] accountBytes = this.miAccount.getBytes(StandardCharsets.UTF_8);
                    messageDigest.update(accountBytes, 0, accountBytes.length);
                    accountHash = PrivacyUtils2.toHexString(messageDigest.digest()).getBytes();
                } catch (NoSuchAlgorithmException e) {
                    Logger2.error("MiIdentityAlgorithms", "fallbackAlgorithm used");
                    accountHash = FallbackValue.value().getBytes();
                }
            }
            Logger2.info(TAG, "Dump hardware hash %s.", PrivacyUtils2.bytesToHexString(accountHash));
            this.miAccountHash = accountHash;
            // Must come after miAccount is assigned, since initAccountHash256 hashes that field.
            initAccountHash256();
            // Returning here leaves aggregateHash and shortIdHash null.
            if (this.hardwareHash.length == 0 || this.miAccountHash == null || accountHash.length == 0) {
                Logger2.error(TAG, "Empty hashes");
                return;
            }
            // First byte comes from the account hash, the rest from the hardware hash
            this.aggregateHash = new byte[hardwareHash.length];
            byte[] aggregate = this.aggregateHash;
            aggregate[0] = this.miAccountHash[0];
            // Shifts all but the last hardware byte one place right: with a 43-byte hardware hash,
            // aggregate[1..42] holds hardwareHash[0..41] and hardwareHash[42] is dropped, so the
            // length stays the same.
            System.arraycopy(hardwareHash, 0, aggregate, 1, hardwareHash.length - 1);
            if (this.aggregateHash.length < 3) {
                Logger2.error(TAG, "aggregateHash length not enough");
                // A new byte[3] is all zeros, so callers still get three bytes.
                this.shortIdHash = new byte[3];
            } else {
                this.shortIdHash = ByteUtils.ensureThreeBytes(this.aggregateHash);
            }
        } else {
            Logger2.debug(TAG, "account is not logon");
            // Shares the array, so writing into one through its getter changes the other.
            this.aggregateHash = this.hardwareHash;
            if (this.aggregateHash.length < 3) {
                Logger2.error(TAG, "aggregateHash length not enough");
                this.shortIdHash = new byte[3];
            } else {
                this.shortIdHash = ByteUtils.ensureThreeBytes(this.aggregateHash);
            }
        }
    }

    public String getHardwareData() {
        return this.hardwareData;
    }

    public byte[] getHardwareHash() {
        return this.hardwareHash;
    }

    public byte[] getIdHash() {
        return this.aggregateHash;
    }

    public String getMiAccount() {
        return this.miAccount;
    }

    public byte[] getMiAccountHash() {
        return this.miAccountHash;
    }

    public byte[] getShortHardwareHash() {
        return this.shortHardwareHash;
    }

    public byte[] getShortIdHash() {
        return this.shortIdHash;
    }

    public byte[] getShortMiAccountHash256() {
        return this.shortMiAccountHash256;
    }

    /**
     * Recomputes both SHA-256 values from the current miAccount; call it again after setMiAccount,
     * which does not. A failed digest is only logged and leaves the empty hash in place.
     */
    public void initAccountHash256() {
        byte[] hash = EmptyBytes.bytes;
        if (!TextUtils.isEmpty(this.miAccount)) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(this.miAccount.getBytes(StandardCharsets.UTF_8));
                hash = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                Logger2.warn("MiIdentityAlgorithms", "SHA256 failed: " + e.getMessage());
            }
        }
        Logger2.info(TAG, "Dump hash " + PrivacyUtils2.bytesToHexString(hash));
        this.miAccountHash256 = hash;
        byte[] accountHash256 = this.miAccountHash256;
        // An empty hash gives an empty short hash, and a 32-byte digest gives its first two bytes.
        if (accountHash256 == null || accountHash256.length < 2) {
            this.shortMiAccountHash256 = new byte[0];
            return;
        }
        this.shortMiAccountHash256 = new byte[2];
        System.arraycopy(this.miAccountHash256, 0, this.shortMiAccountHash256, 0, 2);
    }

    /**
     * Leaves hardwareHash and the short hashes as they were.
     */
    public void setHardwareData(String hardwareData) {
        this.hardwareData = hardwareData;
    }

    /**
     * Replaces only hardwareHash; the id hash and the short hashes keep their computed values.
     */
    public void setHardwareHash(byte[] hardwareHash) {
        this.hardwareHash = hardwareHash;
    }

    /**
     * Does not update miAccountHash or either SHA-256 value.
     */
    public void setMiAccount(String miAccount) {
        this.miAccount = miAccount;
    }

    public void setMiAccountHash(byte[] miAccountHash) {
        this.miAccountHash = miAccountHash;
    }

    public void setShortIdHash(byte[] shortIdHash) {
        this.shortIdHash = shortIdHash;
    }
}
