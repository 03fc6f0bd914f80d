package connect.dispatch;

import app.crypto2.Encryptor;

public final class IdentityCipher implements Encryptor {
    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }
}
