/*
 * Plain holder that pairs a byte array with another CipherParams instance.
 */
package crypto;

import cipher.CipherParams;

public final class EncryptedPayload implements CipherParams {
    public byte[] data;
    public CipherParams delegate;
}
