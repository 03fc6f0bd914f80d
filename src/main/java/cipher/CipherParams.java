package cipher;

/** Marker for the key material and payloads handed to a cipher (crypto.ByteArrayData, crypto.EncryptedPayload). */
public interface CipherParams {
}
