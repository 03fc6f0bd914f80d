/*
 * Reads and writes the 16-byte fragment header described below. decode reads fragment size,
 * offset, block id and block size from fixed big-endian positions, skipping the version and
 * header-length bytes and the payload. encode writes version 1 and header length 16, then the four
 * fields, and then copies the payload after the header.
 */
package protocol.block

import com.xiaomi.idm.compat.proto.IPCParam

import java.nio.ByteBuffer

/**
 * 包头格式(16字节):
 *      | packet version | header length | fragment size | fragment offset | block id | block size | data fragment |
 */

 object BlockFragmentCodec {
    fun decode(data: ByteArray): IPCParam.BlockFragment {
        return IPCParam.BlockFragment.newBuilder().also {
            // The size field is unsigned 16-bit, so masking makes bytes FF FF read as 65535 rather
            // than -1.
            it.fragmentSize = (ByteBuffer.wrap(data, 2, 2).short.toInt() and 0x0000FFFF)
            // The input must hold at least 16 bytes, or ByteBuffer.wrap throws
            // IndexOutOfBoundsException.
            it.fragmentOffset = ByteBuffer.wrap(data, 4, 4).int
            it.blockId = ByteBuffer.wrap(data, 8, 4).int
            it.blockSize = ByteBuffer.wrap(data, 12, 4).int
        }.build()
    }

    fun encode(fragment: IPCParam.BlockFragment, data: ByteArray): ByteArray {
        val buffer = ByteArray(data.size + 16)
        val buf = ByteBuffer.allocate(1)
        buf.put(1.toByte())
        System.arraycopy(buf.array(), 0, buffer, 0, 1)
        val headerLen = ByteBuffer.allocate(1)
        headerLen.put(16.toByte())
        System.arraycopy(headerLen.array(), 0, buffer, 1, 1)
        val fragmentSize = ByteBuffer.allocate(2)
        // Only the low 16 bits are kept, so a fragment size above 65535 wraps.
        fragmentSize.putShort(fragment.fragmentSize.toShort())
        System.arraycopy(fragmentSize.array(), 0, buffer, 2, 2)
        val fragmentOffset = ByteBuffer.allocate(4)
        fragmentOffset.putInt(fragment.fragmentOffset)
        System.arraycopy(fragmentOffset.array(), 0, buffer, 4, 4)
        val blockId = ByteBuffer.allocate(4)
        blockId.putInt(fragment.blockId)
        System.arraycopy(blockId.array(), 0, buffer, 8, 4)
        val blockSize = ByteBuffer.allocate(4)
        blockSize.putInt(fragment.blockSize)
        System.arraycopy(blockSize.array(), 0, buffer, 12, 4)
        // The payload starts right after the header, so a 100-byte payload yields a 116-byte
        // result.
        System.arraycopy(data, 0, buffer, 16, data.size)
        return buffer
    }
}
