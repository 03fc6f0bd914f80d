/*
 * Contract for turning plaintext bytes into encrypted bytes, implemented by AesEncryptor.
 */
package app.crypto2;

public interface Encryptor {
    byte[] encrypt(byte[] plainBytes);
}
