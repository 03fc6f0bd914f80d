/*
 * Frames and unframes packets for the SPP link. Raw bytes accumulate through mergeData, and
 * parseData cuts one frame off the front. It reports INCOMPLETE when more bytes are needed, RETRY
 * after discarding a bad prefix, or SUCCESS after filling the header, opcode fields and payload
 * and leaving any trailing bytes in packetData. toBytes writes the same layout back out.
 */
package spp;

import static com.xiaomi.wearable.core.CoreExtKt.logger;

import com.xiaomi.wearable.core.client.CipherLogUtils;
import com.xiaomi.wearable.spp.ParseResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;

import codec.HexUtil;

import text.StringFormatter;

import app.ble3.Logger2;

public final class SppPacket {

    private static final String TAG = "SppPacket";

    public SppHeader header;
    /**
     * Unparsed bytes; after a successful parse it holds only the bytes that followed the frame, or
     * null when none did.
     */
    public byte[] packetData;
    public byte[] payload;
    public int opCode;
    public byte opCodeSn;
    public byte dataType;

    public SppPacket(byte[] packetData) {
        this.packetData = packetData;
    }

    public SppPacket() {
    }

    /**
     * Appends data, or copies it in as the whole buffer when packetData is null or empty; 5
     * buffered bytes plus 4 new ones give a fresh 9-byte array. data must not be null.
     */
    public final void mergeData(byte[] data) {
        if (null == packetData || packetData.length <= 0) {
            logger.i(TAG, "merge: origin dataLen:0,new dataLen:" + data.length + ":" + HexUtil.toHex(100, data));
            System.arraycopy(data, 0, packetData = new byte[data.length], 0, data.length);
        } else {
            byte[] newData = new byte[packetData.length + data.length];
            System.arraycopy(packetData, 0, newData, 0, packetData.length);
            System.arraycopy(data, 0, newData, packetData.length, data.length);
            packetData = newData;
        }
    }

    /**
     * Keeps the bytes from index up to dataLen; callers pass the current length, so 20 bytes with
     * index 3 leave the last 17.
     */
    public final void dropPrefix(final int dataLen, final int index) {
        int len = dataLen - index;
        byte[] curPacketData = new byte[len];
        System.arraycopy(packetData, index, curPacketData, 0, len);
        packetData = curPacketData;
    }

    public final ParseResult parseData() {
        final int dataLen = packetData.length;
        CipherLogUtils.logWithIndex("parseData: ", dataLen, logger, TAG);
        ByteBuffer buffer = ByteBuffer.wrap(packetData).order(ByteOrder.LITTLE_ENDIAN);
        // Eleven is the smallest frame: 3 preamble bytes, 2 header bytes, 2 length bytes, the
        // opcode, sequence and type bytes and 1 end byte, with an empty payload.
        if (dataLen < 11) {
            return ParseResult.INCOMPLETE;
        } else {
            byte[] headFlag = new byte[3];
            buffer.get(headFlag);
            // The bytes are reversed so the hex string reads big-endian: wire bytes BA DC FE
            // become fedcba, with each byte zero-padded to two digits.
            byte[] headBigEndian = new byte[]{headFlag[2], headFlag[1], headFlag[0]};
            // Not used below
            ExecutorService executor = PacketConstants.executor;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                String hex = Integer.toHexString(headBigEndian[i] & 0xff);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
            int headVal = Integer.parseInt(builder.toString(), 16);
            // 0xFEDCBA: the preamble read big-endian
            if (16702650 == headVal) {
                header = new SppHeader();
                // Header word bits are 0 to 3 channel type, 4 to 13 reserved, 14 need-response and
                // 15 flag; getShort is signed, but the shift and mask still yield 0 or 1.
                int flagVal = buffer.getShort();

                header.channelType = flagVal & 0xF;
                header.needResponseFlag = (flagVal >> 14) & 1;
                header.flag = (flagVal >> 15) & 1;
                header.reserved = flagVal & 0x3FF0;

                // A nonzero reserved field rejects the frame; only the 3 preamble bytes are
                // dropped, so a later frame in the rest can still be found.
                if (header.channelType < 0 || header.channelType > 15 || header.reserved != 0) {
                    logger.i(TAG, "parseData: header invalid" + header.toString());
                    dropPrefix(dataLen, 3);
                    return ParseResult.RETRY;
                } else {
                    final short payloadLen = buffer.getShort();
                    logger.i(TAG, StringFormatter.format(dataLen, payloadLen, "parseData,packetDataLen:", " dataLen:"));

                    // The length counts the opcode, sequence and type bytes plus the payload, so
                    // values below 3 are invalid; because it is a signed short, lengths over 32767
                    // read as negative and land here too.
                    if (payloadLen < 3) {
                        logger.i(TAG, "parseData: payload data invalid");
                        dropPrefix(dataLen, 3);
                        return ParseResult.RETRY;
                    } else if (dataLen - 8 < payloadLen) {
                        logger.i(TAG, "parseData: packet not incomplete");
                        return ParseResult.INCOMPLETE;
                    } else {
                        logger.i(TAG, "parseData: packet data len valid");

                        opCode = buffer.get() & 255;
                        opCodeSn = buffer.get();
                        dataType = buffer.get();
                        byte[] payloadData = new byte[payloadLen - 3];
                        buffer.get(payloadData);

                        // 0xEF read as a signed byte is -17; any other byte after the payload
                        // means the length did not fit this preamble, so the preamble is skipped.
                        if (buffer.get() != -17) {
                            logger.i(TAG, "parseData: packet end invalid");
                            dropPrefix(dataLen, 3);
                            return ParseResult.RETRY;
                        } else {
                            logger.i(TAG, "parseData: packet end valid");

                            if (packetData.length < 2000) {
                                logger.d(TAG, "receive finish:" + (packetData == null ? null : HexUtil.toHex(packetData.length, packetData)));
                            } else {
                                byte[] data = new byte[100];
                                System.arraycopy(packetData, packetData.length - 100, data, 0, 100);
                                logger.d(TAG, "receive finish:" + HexUtil.toHex(100, data));
                            }

                            payload = payloadData;

                            // Bytes past the end marker start the next frame and become the whole
                            // of packetData.
                            if (buffer.hasRemaining()) {
                                packetData = new byte[buffer.remaining()];
                                buffer.get(packetData);
                            } else {
                                packetData = null;
                            }

                            return ParseResult.SUCCESS;
                        }
                    }
                }
            } else {
                Logger2.warn(TAG, "packet preamble not found");
                final int position;

                // Resync: scans from index 1 for 0xBA, the first preamble byte on the wire, then
                // drops everything before it so the next parse starts there.
                if (packetData.length > 3) {
                    int index = 1;
                    while (true) {
                        if (index < packetData.length) {
                            if ((packetData[index] & 0xFF) == 0xba) {
                                position = index;
                                break;
                            }
                            index++;
                        } else {
                            position = -1;
                            break;
                        }
                    }
                } else {
                    position = -1;
                }

                CipherLogUtils.logWithIndex("packet findHead position: ", position, logger, TAG);
                // With no candidate byte the buffer becomes a zero-length array, not null, so
                // later merges still work and the next parse reports INCOMPLETE.
                if (position == -1) {
                    packetData = new byte[0];
                } else {
                    dropPrefix(dataLen, position);
                }

                return ParseResult.RETRY;
            }
        }
    }

    /**
     * The buffer is sized as payload plus 3 opcode bytes plus 8 framing bytes, so an empty payload
     * gives 11; header must be set before calling.
     */
    public final byte[] toBytes() {
        int payloadDataLen = payload != null ? payload.length + 3 : 3;
        ByteBuffer allocate = ByteBuffer.allocate(payloadDataLen + 8);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put(new byte[]{-70, -36, -2});

        // channelType must fit in 4 bits, or it spills into the reserved bits that parseData
        // rejects; reserved itself is never written.
        int head = (header.needResponseFlag << 14) | (header.channelType);
        head = (head | (header.flag << 15));

        byte[] headBytesBigEndian = PacketConstants.intToBytes(head);
        byte[] headBytesLittleEndian = {headBytesBigEndian[3], headBytesBigEndian[2]};
        logger.d(TAG, "header toBytes:" + HexUtil.toHex(2, headBytesLittleEndian));
        allocate.put(headBytesLittleEndian);

        int payloadLenPartial = payloadDataLen & 0xFFFF;
        allocate.putShort((short) payloadLenPartial);

        byte[] opCodeBytes = PacketConstants.intToBytes(this.opCode);
        allocate.put(opCodeBytes[3]);

        allocate.put(this.opCodeSn);
        allocate.put(this.dataType);

        if (payload != null) {
            allocate.put(payload);
        }

        allocate.put((byte) 0xEF);
        return allocate.array();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SppPacket{")
                .append(header.toString())
                .append(",mOpCode=").append(opCode)
                .append(", mOpCodeSN=").append(opCodeSn)
                .append(", mDataType=").append(dataType)
                .append(", mPayLoadLen=").append(payload == null ? 0 : payload.length)
                .append(", mPacketLen=");
        return StringFormatter.finish(sb, packetData == null ? 0 : packetData.length, '}');
    }

    public static final class SppHeader {

        public int channelType;
        public int flag;
        public int needResponseFlag;
        public int reserved;

        @Override
        public final String toString() {
            return StringFormatter.finish(new StringBuilder("SppHeader{mChannelType=").append(channelType)
                    .append(", mNeedResponseFlag=").append(needResponseFlag)
                    .append(", mFlag="), flag, '}');
        }
    }
}
