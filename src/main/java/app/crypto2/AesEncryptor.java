/*
 * Encrypts byte arrays with AES under a key given at construction, through the Encryptor
 * interface. Every failure is logged and yields null instead of an exception.
 */
package app.crypto2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.ble3.Logger2;

public final class AesEncryptor implements Encryptor {
  public final byte[] key;

  public AesEncryptor(final byte[] key) {
    this.key = key;
  }

  @Override
  public byte[] encrypt(final byte[] bytes) {
    // A null key or null input returns null before any cipher work, so callers must treat null as
    // the no-result value.
    if (key == null) {
      Logger2.warn("LtkEncryptor", "LTK is null ! return source");
      return null;
    }
    if (bytes == null) {
      return null;
    }
    // An empty key makes SecretKeySpec throw IllegalArgumentException, and a key length AES
    // rejects makes init throw InvalidKeyException; both are caught below.
    try {
      final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
      final Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      return cipher.doFinal(bytes);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | IllegalArgumentException ex) {
      ex.printStackTrace();
      Logger2.warn("LtkEncryptor", "encrypt error : %s", ex.toString());
      return null;
    }
  }
}
