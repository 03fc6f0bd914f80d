package cipher;

import org.bouncycastle.crypto.BlockCipher;

/**
 * The block cipher a MAC runs its input blocks through (see mac.MacBlockBuffer).
 */
public final class BlockCipherMac {
    public final BlockCipher cipher;

    public BlockCipherMac(BlockCipher cipher) {
        this.cipher = cipher;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return cipher.processBlock(in, inOff, out, outOff);
    }
}
