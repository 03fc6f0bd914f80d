package cipher;

import decrypt.Decryptor;

/** Stands where no key is at hand: nothing can be decrypted, so the result is null. */
public final class EmptyDecryptor implements Decryptor {
    @Override
    public byte[] decrypt(byte[] cipherBytes) {
        return null;
    }
}
