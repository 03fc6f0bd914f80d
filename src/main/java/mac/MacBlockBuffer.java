/*
 * Accumulates MAC input in a block-sized buffer and hands each full block to
 * cipherMac.processBlock, which writes into mac. Both update methods share blockBuffer and
 * blockBufferOffset. A block is processed only when more input arrives after it fills, so the last
 * full block always stays buffered.
 */
package mac;

import cipher.BlockCipherMac;

public final class MacBlockBuffer {

    public BlockCipherMac cipherMac;
    public byte[] blockBuffer;
    public int blockBufferOffset;
    public byte[] mac;
    public int macSize;

    public final void update(byte b) {
        // The buffer is flushed only when a new byte arrives, not as soon as it fills.
        if (blockBufferOffset == blockBuffer.length) {
            cipherMac.processBlock(blockBuffer, 0, mac, 0);
            blockBufferOffset = 0;
        }
        blockBuffer[blockBufferOffset++] = b;
    }

    public final void update(int length, byte[] input) {
        if (length < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        BlockCipherMac blockCipherMac = this.cipherMac;
        int blockSize = blockCipherMac.cipher.getBlockSize();
        int gap = blockSize - this.blockBufferOffset;
        int inputOffset = 0;
        // Example with block size 16, offset 10 and length 40: 6 bytes fill the buffer, two blocks
        // go straight from input at 6 and 22, and the last 2 bytes are buffered, leaving the
        // offset at 2.
        if (length > gap) {
            System.arraycopy(input, 0, this.blockBuffer, this.blockBufferOffset, gap);
            blockCipherMac.processBlock(this.blockBuffer, 0, this.mac, 0);
            this.blockBufferOffset = 0;
            length -= gap;
            inputOffset = gap;
            // The test is strictly greater, so an exact final block is copied into the buffer
            // rather than processed.
            while (length > blockSize) {
                blockCipherMac.processBlock(input, inputOffset, this.mac, 0);
                length -= blockSize;
                inputOffset += blockSize;
            }
        }
        System.arraycopy(input, inputOffset, this.blockBuffer, this.blockBufferOffset, length);
        this.blockBufferOffset += length;
    }


}
