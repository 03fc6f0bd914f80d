/*
 * Encrypts and decrypts UWB frame payloads with AES-CCM and a 4-byte authentication tag, returning
 * null on every failure instead of throwing from the cipher. The sec* entry points read the
 * "uwb_device_is_phone" flag to choose key material: stored hex strings or the UwbDevice
 * registered for the address. They build a nonce of iv, four zero bytes and a 4-byte counter, then
 * call the low-level aesCcm* helpers. Encryption uses the local side's iv and key, while
 * decryption uses the other side's, so the phone decrypts with device secrets and a device
 * decrypts with phone secrets.
 */
package uwb2;

import android.text.TextUtils;

import app.ble3.Logger2;
import app.uwb.prefs.UwbKeyStore;
import app.uwb.usb.UwbDevice;
import app.uwb.usb.UwbDeviceManager;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

public final class CcmSecurity {

    public static final String TAG = "UwbTemplate-".concat(CcmSecurity.class.getSimpleName());

    /*
     * AES-128 CCM解密
     * */
    public static byte[] aesCcmDecrypt(byte[] aesSecretKeyData, byte[] nonceData, byte[] plainData) {
        // Any cipher failure lands in the catch below and yields null. This includes a tag
        // mismatch, a key that is not a valid AES length, or a nonce outside CCM's 7 to 13 bytes.
        try {
            KeyParameter keyParameter = new KeyParameter(aesSecretKeyData);

            AESEngine aesEngine = new AESEngine();

            // The MAC size is in bits, so 32 means the last 4 bytes of the input are taken as the
            // tag; no associated data is authenticated.
            AEADParameters iv = new AEADParameters(keyParameter, 32, nonceData, null);

            CCMBlockCipher ccmBlockCipher = new CCMBlockCipher(aesEngine);

            // false selects decryption, which verifies the tag in doFinal.
            ccmBlockCipher.init(false, iv);

            // In decrypt mode the output is the input length minus the 4-byte tag, so 10 bytes in
            // gives 6 bytes out.
            byte[] tempEncryptData = new byte[ccmBlockCipher.getOutputSize(plainData.length)];

            // CCM buffers all input until doFinal, so nothing is expected to be written here and
            // the result comes from doFinal at offset len.
            int len = ccmBlockCipher.processBytes(plainData, 0, plainData.length, tempEncryptData, 0);

            // On a tag mismatch doFinal throws, so unauthenticated plaintext is never returned.
            ccmBlockCipher.doFinal(tempEncryptData, len);

            Logger2.info(TAG, "encryptData data length : " + tempEncryptData.length);

            return tempEncryptData;

        } catch (Exception e) {

            Logger2.error(TAG, "ase128CcmDecryption error : " + e.getMessage());

            return null;
        }
    }

    /*
     * AES-128 CCM加密
     * */
    public static byte[] aesCcmEncrypt(byte[] aesSecretKeyData, byte[] nonceData, byte[] plainData) {

        // Same setup as aesCcmDecrypt but with init(true): the output is the ciphertext followed
        // by the 4-byte tag, so 6 bytes in gives 10 out, and callers split the last 4 bytes off as
        // the MAC.
        try {
            KeyParameter keyParameter = new KeyParameter(aesSecretKeyData);
            AESEngine aesEngine = new AESEngine();
            AEADParameters iv = new AEADParameters(keyParameter, 32, nonceData, null);
            CCMBlockCipher ccmBlockCipher = new CCMBlockCipher(aesEngine);
            ccmBlockCipher.init(true, iv);
            byte[] tempEncryptData = new byte[ccmBlockCipher.getOutputSize(plainData.length)];
            int len = ccmBlockCipher.processBytes(plainData, 0, plainData.length, tempEncryptData, 0);
            ccmBlockCipher.doFinal(tempEncryptData, len);
            return tempEncryptData;

        } catch (Exception e) {

            Logger2.error(TAG, "ase128CcmEncryption error : " + e.getMessage());

            return null;
        }
    }

    /**
     * Only null is rejected; an iv of unusable length shows up later as a cipher failure and a
     * null result.
     */
    public static boolean checkIv(byte[] ivData) {
        if (ivData != null) {
            return true;
        }
        Logger2.error(TAG, "iv error");
        return false;
    }

    /**
     * Accepts any non-null array; the AES engine enforces the key length when the cipher is
     * initialised.
     */
    public static boolean checkAesKey(byte[] aesKey) {
        if (aesKey != null) {
            return true;
        }
        Logger2.error(TAG, "checkAesKey error");
        return false;
    }

    /*
     * 计数器的格式：0xffffffff 该对象为4个字节的长度
     * */
    public static boolean checkCounter(byte[] counterData) {
        // Exactly 4 bytes are required, which fixes the counter part of every nonce at 4 bytes.
        if ((counterData == null) || !(counterData.length == 4)) {
            Logger2.error(TAG, "counter error");
            return false;
        }
        return true;
    }

    /**
     * Nonce layout is iv, then four zero bytes, then counter. With a 5-byte iv the nonce is 5 + 4
     * + 4 = 13 bytes, the most CCM accepts, so a longer iv produces a nonce the cipher rejects.
     */
    public static byte[] getCcmNonceData(byte[] ivData, byte[] counterData) {
        byte[] nonceData;
        if (!checkIv(ivData) || !checkCounter(counterData)) {
            return null;
        }
        try {
            // 将iv、4字节0x00填充和counter组合成一个完整的字节数组
            nonceData = new byte[ivData.length + 4 + counterData.length];

            // 复制iv数据到nonceData的开头
            System.arraycopy(ivData, 0, nonceData, 0, ivData.length);

            // 在iv数据后面填充4个字节的0x00
            byte[] paddingData = new byte[4];
            Arrays.fill(paddingData, (byte) 0x00);
            System.arraycopy(paddingData, 0, nonceData, ivData.length, paddingData.length);

            // 将counter追加到最后4个字节
            System.arraycopy(counterData, 0, nonceData, ivData.length + paddingData.length, counterData.length);

        } catch (Exception e) {
            Logger2.error(TAG, "getCcmNonceData error : " + e.getMessage());
            return null;
        }
        return nonceData;
    }

    /**
     * Returns ciphertext plus 4-byte tag for plainData, or null if the inputs, secrets or device
     * lookup fail. The counter must be the same 4 bytes sent in the frame, because the receiver
     * rebuilds the nonce from it.
     */
    public static byte[] secAesCcmEncrypt(int uwbAddress, byte[] plainData, byte[] counter) {
        if (plainData == null || counter == null || !checkCounter(counter)) {
            Logger2.error(TAG, "secAesCcmEncrypt parameter error");
            return null;
        }
        Logger2.debug(TAG, "secAesCcmEncrypt uwbAddress : " + uwbAddress);
        // The flag defaults to false, so an unset preference means this side acts as a device.
        boolean isPhone = UwbKeyStore.getStore().preferences.getBoolean("uwb_device_is_phone", false);
        if (isPhone) {
            Logger2.info(TAG, "secAesCcmEncrypt by phone");

            String ivValue = UwbKeyStore.getStore().getString("phone_secret_iv");
            byte[] iv;
            // A missing stored iv becomes an empty array, which passes checkIv because only null
            // is rejected; the nonce is then the four zero bytes plus the counter, 8 bytes.
            if (TextUtils.isEmpty(ivValue)) {
                Logger2.error(UwbKeyStore.TAG, "getPhoneIv error.");
                iv = new byte[0];
            } else {
                // Hex.decode throws on malformed hex, and that exception is not caught in this
                // method, so it reaches the caller.
                iv = Hex.decode(ivValue);
            }
            byte[] key = UwbKeyStore.getPhoneSecretKey();

            if (!checkIv(iv) || !checkAesKey(key)) {
                return null;
            }

            // This is the same nonce layout the receiver rebuilds in secAesCmmDecrypt.
            byte[] decryptNonceData = getCcmNonceData(iv, counter);
            if (decryptNonceData == null) {
                Logger2.error(TAG, "secAesCcmEncrypt error");
                return null;
            }
            return aesCcmEncrypt(key, decryptNonceData, plainData);
        } else {
            Logger2.info(TAG, "secAesCcmEncrypt by device");
            // Device secrets are looked up by the frame address, so the address must belong to a
            // registered UwbDevice.
            UwbDevice device = UwbDeviceManager.get().getCurrentUwbDevice(uwbAddress);
            if (device == null) {
                Logger2.debug(TAG, "secAesCcmEncrypt uwbDevice is null");
                return null;
            }
            byte[] iv = device.devSecretIv;
            byte[] key = device.devSecretKey;
            if (!checkIv(iv) || !checkAesKey(key)) {
                return null;
            }
            byte[] decryptNonceData = getCcmNonceData(iv, counter);
            if (decryptNonceData == null) {
                Logger2.error(TAG, "secAesCcmEncrypt error");
                return null;
            }
            return aesCcmEncrypt(key, decryptNonceData, plainData);
        }
    }

    /**
     * Rejoins the ciphertext with its separately carried 4-byte MAC into the tag-appended form CCM
     * expects, then decrypts it with the other side's secrets. Returns encryptData.length bytes of
     * plaintext, or null when the counter, inputs, secrets or tag check fail.
     */
    public static byte[] secAesCmmDecrypt(int uwbAddress, byte[] encryptData,
                                          byte[] counterData, byte[] macData) {
        if (!checkCounter(counterData)) {
            Logger2.error(TAG, "secAesCmmDecrypt parameter");
            return null;
        }
        byte[] encryptDataValue;
        try {
            // A null encryptData or macData throws here, and the catch turns it into a null
            // result.
            encryptDataValue = new byte[encryptData.length + macData.length];
            System.arraycopy(encryptData, 0, encryptDataValue, 0, encryptData.length);
            System.arraycopy(macData, 0, encryptDataValue, encryptData.length, macData.length);
            Logger2.debug(TAG, "secAesCmmDecrypt encryptData value : " + Hex.toHexString(encryptDataValue));
        } catch (Exception e) {
            Logger2.error(TAG, "secAesCmmDecrypt e :" + e.getMessage());
            return null;
        }
        boolean isPhone = UwbKeyStore.getStore().preferences.getBoolean("uwb_device_is_phone", false);
        byte[] unEncryDataValue;
        byte[] decryptNonceData;
        // The phone decrypts with the stored device iv and key, not the phone secrets it encrypts
        // with.
        if (isPhone) {
            Logger2.info(TAG, "secAesCmmDecrypt by phone, use device iv and key");
            String ivValue = UwbKeyStore.getStore().getString("dev_secret_iv");
            byte[] iv;
            if (TextUtils.isEmpty(ivValue)) {
                Logger2.error(UwbKeyStore.TAG, "getDeviceIv error.");
                iv = new byte[0];
            } else {
                iv = Hex.decode(ivValue);
            }
            String keyValue = UwbKeyStore.getStore().getString("dev_secret_key");
            byte[] key;
            if (TextUtils.isEmpty(keyValue)) {
                Logger2.error(UwbKeyStore.TAG, "getDevSecretKey error.");
                key = new byte[0];
            } else {
                key = Hex.decode(keyValue);
            }
            if (!checkIv(iv) || !checkAesKey(key)) {
                return null;
            }
            try {
                // This builds the same iv, four zero bytes and counter nonce as getCcmNonceData,
                // inline.
                decryptNonceData = new byte[iv.length + 4 + counterData.length];
                System.arraycopy(iv, 0, decryptNonceData, 0, iv.length);

                byte[] stuffData = new byte[4];
                Arrays.fill(stuffData, (byte) 0x00);

                System.arraycopy(stuffData, 0, decryptNonceData, iv.length, stuffData.length);
                System.arraycopy(counterData, 0, decryptNonceData, iv.length + stuffData.length,
                        counterData.length);
                Logger2.error(TAG, "secAesCmmDecrypt decryptNonceData : " + Hex.toHexString(decryptNonceData));
            } catch (Exception e) {
                Logger2.error(TAG, "secAesCmmDecrypt decryptNonceData error: " + e.getMessage());
                return null;
            }
            unEncryDataValue = aesCcmDecrypt(key, decryptNonceData, encryptDataValue);
        } else {
            Logger2.info(TAG, "secAesCmmDecrypt by device, use phone iv and key");
            UwbDevice device = UwbDeviceManager.get().getCurrentUwbDevice(uwbAddress);
            if (device == null) {
                Logger2.error(TAG, "secAesCmmDecrypt uwbDevice null");
                return null;
            }
            // A device decrypts with the phone iv and key held on its UwbDevice record.
            byte[] iv = device.phoneSecretIv;
            byte[] key = device.phoneSecretKey;
            if (!checkIv(iv) || !checkAesKey(key)) {
                return null;
            }
            try {
                decryptNonceData = new byte[iv.length + 4 + counterData.length];
                System.arraycopy(iv, 0, decryptNonceData, 0, iv.length);

                byte[] stuffData = new byte[4];
                Arrays.fill(stuffData, (byte) 0x00);

                System.arraycopy(stuffData, 0, decryptNonceData, iv.length, stuffData.length);
                System.arraycopy(counterData, 0, decryptNonceData, iv.length + stuffData.length,
                        counterData.length);
                Logger2.error(TAG, "secAesCmmDecrypt decryptNonceData : " + Hex.toHexString(decryptNonceData));
            } catch (Exception e) {
                Logger2.error(TAG, "secAesCmmDecrypt decryptNonceData error: " + e.getMessage());
                return null;
            }
            unEncryDataValue = aesCcmDecrypt(key, decryptNonceData, encryptDataValue);
        }
        return unEncryDataValue;
    }
}
