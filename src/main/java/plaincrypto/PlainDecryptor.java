package plaincrypto;

import decrypt.Decryptor;

/** Decryptor for links with encryption off: the bytes come through as they are. */
public final class PlainDecryptor implements Decryptor {
    @Override
    public byte[] decrypt(byte[] cipherBytes) {
        return cipherBytes;
    }
}
