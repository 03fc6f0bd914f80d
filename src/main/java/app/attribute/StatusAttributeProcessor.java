/*
 * Answers a read of the client's status with a single byte, the index of its AppClientStatusEnum
 * value. When encrypted, the byte goes through writeEncryptedValue with the client's LTK copy:
 * UwbBleAdvHelper for versions that pass supportsLevel3, AesEncryptor otherwise. Unencrypted, it
 * is set directly as a length-prefixed payload. Only operation 1 is handled; any other value logs
 * an error.
 */
package app.attribute;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.crypto2.AesEncryptor;
import app.remote.RemoteAppClient;
import trace.session.TraceManager;

public final class StatusAttributeProcessor extends AttributeProcessor {
    public int operation;
    public ConnectionInfo2 connection;
    public boolean encrypted;
    public int requestId;
    public RemoteAppClient appClient;

    @Override // app.attribute.AttributeProcessor
    public final void process() {
        if (this.operation == 1) {
            TraceManager.Holder.INSTANCE.recordState(this.appClient.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_GET_STATUS);
            // getIndex is cast to byte, so only its low 8 bits are sent.
            byte[] bArrArray = {(byte) this.appClient.clientStatus.getIndex()};
            if (this.encrypted) {
                if (EndPointVersionUtils.supportsLevel3(this.appClient.getMcVersion())) {
                    Logger2.debug("server_trans", "read status with LtkEncryptor");
                    writeEncryptedValue(this.connection, this.requestId, bArrArray, new UwbBleAdvHelper(this.appClient.copyLtk()));
                } else {
                    Logger2.debug("server_trans", "read status with LtkEncryptorCompat");
                    writeEncryptedValue(this.connection, this.requestId, bArrArray, new AesEncryptor(this.appClient.copyLtk()));
                }
            } else {
                ConnectionInfo2 connectionInfo2 = this.connection;
                // two-byte little-endian length prefix followed by the status byte
                byte[] payload = new byte[3];
                // The prefix is fixed at low byte 1, high byte 0, because the body is always
                // exactly one byte.
                payload[0] = (byte) 1;
                payload[1] = (byte) 0;
                System.arraycopy(bArrArray, 0, payload, 2, 1);
                connectionInfo2.setPayload(payload);
            }
        } else {
            Logger2.error("AttributeProcessor", "%s : operation not supported ", "APP_STATUS");
        }
    }
}
