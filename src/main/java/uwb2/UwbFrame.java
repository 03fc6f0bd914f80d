/*
 * Converts between the UwbFrame field model (address, idm header, command byte, command payload)
 * and two wire formats. FrameParser reads a received array into its own fields and returns a
 * UwbFrame built by copy. It decrypts through CcmSecurity when the header byte's top bit is set
 * and checks a CRC-16 otherwise. toCipherTextProtocol and toPlainTextProtocol go the other way and
 * write the same layouts the parser reads. Each path reports failure by returning null.
 */
package uwb2;

import app.ble3.Logger2;
import app.uwb.usb.UwbUtils;

import java.nio.ByteBuffer;

import org.bouncycastle.util.encoders.Hex;

public final class UwbFrame {

    public static final String TAG = "UwbTemplate-".concat(UwbFrame.class.getSimpleName());

    /**
     * Public fields are filled by FrameParser.copy or set directly by callers before serialising;
     * parsed frames always carry a 3-byte idmHeader.
     */
    public byte[] idmHeader;
    public byte command;
    public byte[] commands;

    public byte[] address;
    /**
     * For parsed frames this records bit 7 of the header byte. toPlainTextProtocol refuses frames
     * with it set, while toCipherTextProtocol does not read it.
     */
    public boolean needEncrypt = false;

    public UwbFrame() {
        super();
    }

    /**
     * Keeps the parse result in mutable fields reused across calls. address is assigned before
     * later checks run, so a parse that fails can leave it taken from the failed input.
     */
    public static final class FrameParser {
        public byte[] idmHeader;
        public byte command;
        public byte[] commands;

        public byte[] address;
        public boolean needEncrypt = false;

        public FrameParser() {
            super();
        }

        /**
         * Layout, with a 1- or 2-byte address: address, a 2-byte length L, a header byte, then
         * either a 4-byte counter, L ciphertext bytes and a 4-byte MAC, or L plain bytes and a
         * 2-byte CRC. Example with a 2-byte address and L = 6: the header is at index 4. The
         * counter is at 5..8, the ciphertext at 9..14 and the MAC at 15..18. In plain form the
         * content is at 5..10 and the CRC at 11..12.
         */
        public final UwbFrame parseUwbFileProtocol(byte[] sourceUwbFileProtocol, boolean isOneByteAddress) {
            if (sourceUwbFileProtocol == null) {
                Logger2.error(TAG, "parseUwbFileProtocol uwbFileProtocol error");
                return null;
            }

            Logger2.debug(TAG, "parseUwbFileProtocol sourceUwbFileProtocol value: " + Hex.toHexString(sourceUwbFileProtocol));
            // Reading past the end of a short input, or an L below 4, throws inside this try and
            // becomes a null result.
            try {
                byte[] tempAddressValue;
                if (isOneByteAddress) {
                    tempAddressValue = new byte[1];
                    System.arraycopy(sourceUwbFileProtocol, 0, tempAddressValue,
                            0, 1);
                } else {
                    tempAddressValue = new byte[2];
                    System.arraycopy(sourceUwbFileProtocol, 0, tempAddressValue,
                            0, 2);
                }
                address = tempAddressValue;
                Logger2.debug(TAG, "parseUwbFileProtocol tempAddressValue value: " + Hex.toHexString(tempAddressValue));

                byte[] dataRealLength = new byte[2];
                System.arraycopy(sourceUwbFileProtocol, tempAddressValue.length,
                        dataRealLength, 0, 2);

                Logger2.debug(TAG, "parseUwbFileProtocol dataLength value : " + Hex.toHexString(dataRealLength));
                // The byte order of L is whatever UwbUtils.byteArrayToInt uses; the builders write
                // it with intToByteArray, so the two must agree.
                int sourceDataLength = UwbUtils.byteArrayToInt(dataRealLength);
                Logger2.debug(TAG, "parseUwbFileProtocol sourceDataLength : " + sourceDataLength);
                final byte h2 = sourceUwbFileProtocol[tempAddressValue.length + 2];

                // The shift of a negative byte is sign-extended, so masking to one bit makes
                // header values 0x80 to 0xFF yield 1.
                int h2TransBit = (h2 >> 7) & 0x01;
                if (h2TransBit == 1) {
                    Logger2.debug(TAG, "need decrypt data");
                    needEncrypt = true;
                } else {
                    Logger2.debug(TAG, "not need decrypt data");
                    needEncrypt = false;
                }

                byte[] truDValue;
                if (needEncrypt) {
                    byte[] counterData = new byte[4];
                    System.arraycopy(sourceUwbFileProtocol, tempAddressValue.length + 3,
                            counterData, 0, 4);

                    Logger2.debug(TAG, "parseUwbFileProtocol counterData value : " + Hex.toHexString(counterData));

                    byte[] encrytData = new byte[sourceDataLength];

                    System.arraycopy(sourceUwbFileProtocol,
                            tempAddressValue.length + 3 + 4, encrytData, 0, sourceDataLength);

                    Logger2.debug(TAG, "parseUwbFileProtocol encrytData value : " + Hex.toHexString(encrytData));

                    byte[] macData = new byte[4];

                    System.arraycopy(sourceUwbFileProtocol,
                            tempAddressValue.length + 3 + 4 + sourceDataLength, macData, 0,
                            4);
                    // The address bytes, read as an int, select the device whose secrets
                    // CcmSecurity uses.
                    int uwbAddress = UwbUtils.byteArrayToInt(tempAddressValue);
                    truDValue = CcmSecurity.secAesCmmDecrypt(uwbAddress, encrytData, counterData,
                            macData);
                    // The MAC is removed by decryption, so the plaintext is L bytes: 3 idm header
                    // bytes, one command byte, and L - 4 command bytes.
                    if (truDValue != null) {
                        byte[] idmHeaderValue = new byte[3];
                        System.arraycopy(truDValue, 0, idmHeaderValue, 0, 3);
                        Logger2.debug(TAG, "parseUwbFileProtocol idmHeader value : " + Hex.toHexString(idmHeaderValue));
                        idmHeader = idmHeaderValue;

                        command = truDValue[3];

                        byte[] commandsValue = new byte[sourceDataLength - 4];
                        System.arraycopy(truDValue, 4, commandsValue, 0, commandsValue.length);
                        commands = commandsValue;
                        Logger2.debug(TAG, "parseUwbFileProtocol commandsValue length : " + commandsValue.length);
                    } else {
                        Logger2.error(TAG, "parseUwbFileProtocol secAesCmmDecrypt error.");
                        return null;
                    }
                } else {
                    int tempIdmHeaderIndex = tempAddressValue.length + 3;
                    truDValue = new byte[sourceDataLength];
                    System.arraycopy(sourceUwbFileProtocol, tempIdmHeaderIndex, truDValue, 0,
                            sourceDataLength);
                    byte[] crc = new byte[2];
                    System.arraycopy(sourceUwbFileProtocol, tempIdmHeaderIndex + sourceDataLength
                            , crc, 0, 2);
                    Logger2.debug(TAG, "parseUwbFileProtocol crcValue value : " + Hex.toHexString(crc));

                    // The CRC covers only the L content bytes and is stored low byte first, which
                    // is the order toPlainTextProtocol writes.
                    int t = Crc16.compute(sourceDataLength, truDValue);
                    byte h = (byte) (t >> 8);
                    byte l = (byte) (t & 0xFF);
                    Logger2.debug(TAG, "parseUwbFileProtocol CrcCheckCode result : " + Hex.toHexString(crc));
                    if (h != crc[1] || l != crc[0]) {
                        Logger2.error(TAG, "parseUwbFileProtocol crc check error.");
                        return null;
                    }
                    byte[] idmHeaderValue = new byte[3];
                    System.arraycopy(truDValue, 0, idmHeaderValue, 0, idmHeaderValue.length);
                    Logger2.debug(TAG, "parseUwbFileProtocol idmHeader value : " + Hex.toHexString(idmHeaderValue));
                    idmHeader = idmHeaderValue;
                    command = truDValue[3];
                    byte[] commandsValue = new byte[sourceDataLength - 4];
                    System.arraycopy(truDValue, 4, commandsValue, 0, commandsValue.length);
                    commands = commandsValue;
                    Logger2.debug(TAG, "parseUwbFileProtocol commandsValue value : " + Hex.toHexString(commandsValue));
                }
            } catch (Exception e) {
                Logger2.error(TAG, "parseUwbFileProtocol Exception : " + e.getMessage());
                return null;
            }
            // Returns a new object so later parses, which assign fresh arrays, do not change it;
            // the arrays themselves are shared with the parser by reference.
            return this.copy();
        }

        public final UwbFrame copy() {
            UwbFrame f = new UwbFrame();
            f.idmHeader = idmHeader;
            f.command = command;
            f.commands = commands;
            f.address = address;
            f.needEncrypt = needEncrypt;
            return f;
        }
    }

    /**
     * Encrypts idm, command and commands under a fresh counter from UwbUtils.updateCounter, which
     * must be 4 bytes for CcmSecurity to accept it. The result is laid out as the parser's
     * encrypted form. Example: a 3-byte idm, one command byte and a 2-byte payload give 6 content
     * bytes and 10 encrypted bytes. With a 2-byte address and a 2-byte length field, that makes a
     * frame of 2 + 2 + 5 + 6 + 4 = 19 bytes.
     */
    public final byte[] toCipherTextProtocol() {
        byte[] payload = this.commands;
        byte[] idm = this.idmHeader;

        byte[] uwbAddressArray = this.address;

        Logger2.debug(TAG, "toUwbCipherTextProtocol");

        try {

            // A null idmHeader, commands or address throws here and ends in the catch with a null
            // result.
            ByteBuffer idmAndCmdBuffer = ByteBuffer.allocate(idm.length + 1 + payload.length);

            idmAndCmdBuffer.put(idm);
            idmAndCmdBuffer.put(this.command);
            idmAndCmdBuffer.put(payload);

            byte[] content = (idmAndCmdBuffer.array());

            byte[] counterGenerator = UwbUtils.updateCounter();

            int uwbAddress = UwbUtils.byteArrayToInt(uwbAddressArray);

            byte[] encryptDataValue = CcmSecurity.secAesCcmEncrypt(uwbAddress, content,
                    counterGenerator);

            if (encryptDataValue == null) {
                Logger2.error(TAG, "toUwbCipherTextProtocol encryptDataValue null");
                return null;
            }
            // 4 byte mac
            byte[] macDataValue = new byte[4];
            // CCM output is the ciphertext followed by the 4-byte tag; they are split so the MAC
            // can be placed after the ciphertext, where the parser reads it.
            byte[] encrDataValue = new byte[encryptDataValue.length - 4];

            System.arraycopy(encryptDataValue, encryptDataValue.length - 4, macDataValue,
                    0, 4);
            System.arraycopy(encryptDataValue, 0, encrDataValue, 0,
                    encryptDataValue.length - 4);

            // The length field counts only the ciphertext, excluding the counter and MAC, which
            // matches the L the parser uses.
            byte[] dataLength = UwbUtils.intToByteArray(encryptDataValue.length - 4, 2);

            ByteBuffer idmAndEncrptByteBuffer = ByteBuffer.allocate(1 + 4);

            byte firstByte = 0x00;
            // set the encryption flag (highest bit)
            firstByte = (byte) (firstByte | (1 << 7));
            idmAndEncrptByteBuffer.put(firstByte);

            // The counter is sent in the clear so the receiver can rebuild the same nonce.
            idmAndEncrptByteBuffer.put(counterGenerator);

            byte[] encryptHeader = idmAndEncrptByteBuffer.array();

            int totalLength = uwbAddressArray.length + dataLength.length + encryptHeader.length + encrDataValue.length + macDataValue.length;
            ByteBuffer commandFrameBuffer = ByteBuffer.allocate(totalLength);

            commandFrameBuffer.put(uwbAddressArray);

            commandFrameBuffer.put(dataLength);

            commandFrameBuffer.put(encryptHeader);

            commandFrameBuffer.put(encrDataValue);
            commandFrameBuffer.put(macDataValue);

            return (commandFrameBuffer.array());

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "toUwbCipherTextProtocol error : " + e.getMessage());
        }

        return null;
    }

    /**
     * Builds the parser's plain form: address, length, a 0x00 header byte with bit 7 clear, then
     * idm, command and payload, and a CRC-16 over those content bytes. Example with a 2-byte
     * address, a 3-byte idm and a 2-byte payload: contentLength is 6 and the frame is 2 + 2 + 1 +
     * 6 + 2 = 13 bytes.
     */
    public final byte[] toPlainTextProtocol() {
        byte cmd = this.command;
        byte[] uwbAddressArray = this.address;
        byte[] payload = this.commands;
        byte[] idm = this.idmHeader;
        Logger2.debug(TAG, "toUwbPlainTextProtocol");
        if (this.needEncrypt) {
            Logger2.error(TAG, "toUwbPlainTextProtocol isNeedEncrypt true");
            return null;
        }
        try {
            final int contentLength = 1 + idm.length + payload.length;

            byte[] sizeBytes = UwbUtils.intToByteArray(contentLength, 2);

            ByteBuffer commandFrameBuffer = ByteBuffer.allocate(uwbAddressArray.length + sizeBytes.length + 1 + idm.length + 1 + payload.length + 2);

            commandFrameBuffer.put(uwbAddressArray);
            commandFrameBuffer.put(sizeBytes);
            commandFrameBuffer.put((byte) 0x00);
            commandFrameBuffer.put(idm);
            commandFrameBuffer.put(cmd);
            commandFrameBuffer.put(payload);

            // The CRC input is a separate buffer holding the same contentLength bytes the parser
            // later checks.
            ByteBuffer crcSourceByteBuffer = ByteBuffer.allocate(contentLength);

            crcSourceByteBuffer.put(idm);
            crcSourceByteBuffer.put(cmd);
            crcSourceByteBuffer.put(payload);

            // 2 byte crc
            int t = Crc16.compute(contentLength, crcSourceByteBuffer.array());
            byte h = (byte) (t >> 8);
            byte l = (byte) (t & 0xFF);

            // Low byte first, so the parser's comparison of crc[0] with the low byte and crc[1]
            // with the high byte succeeds.
            commandFrameBuffer.put(l);
            commandFrameBuffer.put(h);

            return (commandFrameBuffer.array());

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "toUwbPlainTextProtocol error : " + e.getMessage());
        }

        return null;

    }
}
