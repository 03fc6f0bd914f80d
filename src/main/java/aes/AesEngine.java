package aes;

import crypto.ByteArrayData;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The AES block engine that app.crypto.CcmCipher feeds to its CCM cipher: bouncycastle's AES keyed from a
 * ByteArrayData.
 */
public class AesEngine extends AESEngine {
    public int[][] workingKey;

    public void init(boolean forEncryption, ByteArrayData key) {
        super.init(forEncryption, new KeyParameter(key.data));
    }
}
