package uwb2;

/*
 * 16-bit CRC of the UWB, BLE L1 and SPP frames (CRC-16/ARC: polynomial 0x8005 reflected, init 0).
 * The frames send the CRC low byte first, as a reflected (LSB-first) CRC gives it.
 */
public final class Crc16 {

    public static int compute(int length, byte[] data) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
