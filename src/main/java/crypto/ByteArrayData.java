/*
 * Keeps its own copy of the given bytes as CipherParams, and a null argument throws
 * NullPointerException.
 */
package crypto;

import cipher.CipherParams;

public final class ByteArrayData implements CipherParams {
    public final byte[] data;

    public ByteArrayData(byte[] bytes) {
        int length = bytes.length;
        this.data = new byte[length];
        System.arraycopy(bytes, 0, this.data, 0, length);
    }
}
