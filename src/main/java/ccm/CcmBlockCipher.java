package ccm;

import aes.AesEngine;

import crypto.ByteArrayData;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES-CCM whose settings and buffered input app.crypto.CcmCipher sets field by field; doFinal runs
 * bouncycastle's CCM over what was buffered.
 */
public class CcmBlockCipher {
    public AesEngine cipher;
    public int blockSize;
    public boolean forEncryption;
    public byte[] nonce;
    public byte[] initialAssociatedText;
    public int macSize;
    public ByteArrayData keyParam;
    public byte[] macBlock;
    public ExposedByteArrayStream associatedData;
    public ExposedByteArrayStream data;

    /** Processes the buffered data into out (with the MAC appended when encrypting); returns the bytes written. */
    public int doFinal(byte[] out) throws InvalidCipherTextException {
        CCMBlockCipher ccm = new CCMBlockCipher(cipher);
        ccm.init(forEncryption, new AEADParameters(new KeyParameter(keyParam.data), macSize * 8, nonce, initialAssociatedText));
        ccm.processAADBytes(associatedData.toByteArray(), 0, associatedData.size());
        int len = ccm.processBytes(data.toByteArray(), 0, data.size(), out, 0);
        len += ccm.doFinal(out, len);
        associatedData.reset();
        data.reset();
        return len;
    }

    public static class ExposedByteArrayStream extends ByteArrayOutputStream {
    }
}
