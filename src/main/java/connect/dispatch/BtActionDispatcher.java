package connect.dispatch;

import java.util.HashMap;

import app.ble3.Logger2;
import app.ble3.MacAddressConverter;
import app.bluetooth.relay.RssiRelayExecutor;
import frame.FrameHeader;
import nfc.callback.DataHandler;

public final class BtActionDispatcher implements DataHandler {

    public RssiRelayExecutor relayTarget;

    public IdentityCipher cipher;

    @Override
    public final void handleData(byte[] encryptedData, StatusGuardInsetsListener availability) {

        // bt rssi and deviceType
        int btRssi = availability != null && ((HashMap) availability.items).get("bt_rssi") != null ? (Integer) ((HashMap) availability.items).get("bt_rssi") : Integer.MIN_VALUE;
        int deviceType = availability != null && ((HashMap) availability.items).get("device_type") != null ? (Integer) ((HashMap) availability.items).get("device_type") : Integer.MIN_VALUE;

        // run through the cipher and parse
        FrameHeader data = parseFrameHeader(cipher.encrypt(encryptedData));
        if (data == null) {
            Logger2.info("BTActionDispatcher", "relayAppData == null");
            return;
        }

        if(data.sequence == 0x02) {

            // near far rssi
            relayTarget.rssi = btRssi;
            relayTarget.addressBytes = data.payload;
            relayTarget.deviceId = MacAddressConverter.toMacString(data.payload);

            relayTarget.deviceAddress = String.valueOf(deviceType & 0xFFFFFF);
            relayTarget.nearRssi = (data.crc > 0) ? -data.crc : data.crc;  // sign
            relayTarget.farRssi = data.checksum > 0 ? -data.checksum : data.checksum; // sign
            relayTarget.deviceType = ((data.type & 0xFF) << 16) | data.flags;

            // 执行
            relayTarget.execute();

        }

    }

    static FrameHeader parseFrameHeader(byte[] payloadBlock) {
        try {
            byte type = payloadBlock[0];
            byte flags = payloadBlock[1];
            byte length = payloadBlock[2];
            byte[] payload = new byte[6];
            System.arraycopy(payloadBlock, 3, payload, 0, payload.length);
            byte reserved = payloadBlock[9];
            byte crc = payloadBlock[10];
            byte checksum = payloadBlock[11];
            byte[] futureUse = new byte[2];
            System.arraycopy(payloadBlock, 12, futureUse, 0, futureUse.length);
            FrameHeader frameHeader = new FrameHeader();
            frameHeader.type = type;
            frameHeader.flags = flags;
            frameHeader.sequence = length;
            frameHeader.payload = payload;
            frameHeader.crc = crc;
            frameHeader.checksum = checksum;
            return frameHeader;
        } catch (Exception e) {

        }
        return null;
    }

}
