package decrypt;

public interface Decryptor {
    byte[] decrypt(byte[] cipherBytes);
}
