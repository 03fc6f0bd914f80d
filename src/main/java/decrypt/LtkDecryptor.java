package decrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.ble3.Logger2;

/** Reverses app.crypto2.AesEncryptor: AES with the long-term key; null when the key is missing or decryption fails. */
public final class LtkDecryptor implements Decryptor {
  public final byte[] key;

  public LtkDecryptor(final byte[] key) {
    this.key = key;
  }

  @Override
  public byte[] decrypt(final byte[] bytes) {
    if (key == null) {
      Logger2.warn("LtkDecryptor", "LTK is null ! return source");
      return null;
    }
    if (bytes == null) {
      return null;
    }
    try {
      final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
      final Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
      return cipher.doFinal(bytes);
    } catch (Exception ex) {
      Logger2.warn("LtkDecryptor", "decrypt error : %s", ex.toString());
      return null;
    }
  }
}
