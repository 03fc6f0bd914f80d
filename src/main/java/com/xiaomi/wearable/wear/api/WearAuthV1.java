/*
 * Legacy BLE auth flow, run as a chain of callbacks: ensure bonding, enable notifications, then
 * send a verify request that carries the device address and interpret the reply. Each callback
 * checks cancelled before reporting or going on. Every outcome, success included, goes to the
 * AuthCallback's onError with a code: 2003 for a notification failure, 2005 when the device is not
 * bound, 2004 when ready, and 2006 for other failures.
 */
package com.xiaomi.wearable.wear.api;

import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.ble.miui.GattManager;
import app.ble.miui.MiuiBluetoothGatt;

import com.google.protobuf.nano.MessageNano;
import com.xiaomi.wearable.core.CoreExtKt;
import com.xiaomi.wearable.core.ICallback;
import com.xiaomi.wearable.core.WearApiResult;

import ui.listener.ValueListener;

import app.proto.Envelope;
import app.proto.MessageWrapper;

public final class WearAuthV1 extends WearAuthBase {

    public WearAuthV1(String deviceAddress, byte[] payload, boolean createBond, EncryptedWearApiCall call, int source, String deviceId) {
        super(deviceAddress, payload, createBond, call, source, deviceId);
    }

    @Override
    public void start2(@NonNull final AuthCallback callback) {
        this.resultCallback = callback;
        CoreExtKt.logger.i("WearAuth", "start() called createBond");
        // Bonding is always ensured here; the createBond field is not consulted, and apiCall must
        // be a BleWearApiCall.
        BleWearApiCall bleWearApiCall = (BleWearApiCall) this.apiCall;
        BondListener bondedListener = new BondListener() {
            @Override
            public void onBondSuccess() {
                CoreExtKt.logger.d("WearAuth", "onBondSuccess() called");
                if (!cancelled) {
                    CoreExtKt.logger.i("WearAuth", "enableNotifications() called");
                    ((BleWearApiCall) WearAuthV1.this.apiCall).enableNotifications(new ValueListener<Void>() {
                        @Override
                        public void onIndex(int index) {
                            // onIndex is this listener's failure path; the log line is written
                            // even after cancel, but the error report is not.
                            CoreExtKt.logger.i("WearAuth", "enableNotifications fail");
                            if (!cancelled) {
                                resultCallback.onError(2003, "enable notifications failed");
                            }
                        }

                        @Override
                        public void onValue(Void value) {
                            CoreExtKt.logger.i("WearAuth", "enableNotifications success ");
                            if (!cancelled) {
                                startVerify();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBondFailure(int statusCode) {
                CoreExtKt.logger.d("WearAuth", "onBondFailure() called with: status = [" + statusCode + "]");
                if (!cancelled) {
                    resultCallback.onError(2006, "bond failed");
                }
            }
        };
        bleWearApiCall.ensureBonded(bondedListener);
    }

    private void startVerify() {
        CoreExtKt.logger.d("WearAuth", "start verify() called");
        Envelope packet = new Envelope();

        // Request envelope: version 1, flags 5, and caseTag 3 with a nested message whose payload
        // case 7 carries the device address string.
        packet.version = 1;
        packet.flags = 5;

        MessageWrapper nestedMessage = new MessageWrapper();
        nestedMessage.payloadCase = 7;
        nestedMessage.payload = deviceAddress;
        packet.caseTag = 3;
        packet.payload = nestedMessage;

        byte[] byteArray = MessageNano.toByteArray(packet);

        ICallback netCallback = new ICallback.Stub() {
            @Override
            public void onCallback(WearApiResult wearApiResult) throws RemoteException {
                if (cancelled) {
                    return;
                }
                if (wearApiResult.isSuccess()) {
                    Envelope message = DataParser.parseDataPacket(wearApiResult.getData());
                    boolean isSuccess = false;
                    // Payload case 3 in the reply carries an integer error code; 4 maps to 2005,
                    // and any other code, such as 7, maps to 2006.
                    if (message.getNestedMessage().payloadCase == 3) {
                        int errorCode = 0;
                        MessageWrapper nestedMessage = message.getNestedMessage();
                        if (nestedMessage.payloadCase == 3) {
                            errorCode = (Integer) nestedMessage.payload;
                        }
                        if (errorCode == 4) {
                            resultCallback.onError(2005, "device not bound");
                        } else {
                            resultCallback.onError(2006, "verify errorCode: " + errorCode);
                        }
                    } else {
                        MessageWrapper nestedMessage = message.getNestedMessage();
                        // Otherwise payload case 8 carries a boolean verdict; any other case
                        // leaves isSuccess false and reports verify failed.
                        if (nestedMessage.payloadCase == 8) {
                            isSuccess = (Boolean)nestedMessage.payload;
                        }
                        if (isSuccess) {
                            BleWearApiCall bleCall = (BleWearApiCall) apiCall;
                            // The gatt's last state change time is only read and logged here; with
                            // no gatt, 0 is logged.
                            if (bleCall.getBleManager2() != null && bleCall.getBleManager2() instanceof GattManager) {
                                MiuiBluetoothGatt gatt = ((GattManager) bleCall.getBleManager2()).gatt;
                                long lastConnectTime = gatt == null ? 0L : gatt.getLastStateChangeTime();
                                CoreExtKt.logger.i("WearApiCall", "updateLastConnectTime: " + lastConnectTime);
                            }
                            // Success is also sent through onError, as code 2004.
                            resultCallback.onError(2004, "device ready");
                        } else {
                            resultCallback.onError(2006, "verify failed");
                        }
                    }
                } else {
                    // When the call itself fails, its API result code goes into the message and
                    // 2006 is reported.
                    resultCallback.onError(2006, "verify apiCode: " + wearApiResult.getCode());
                }
            }
        };
        // The encoded envelope is sent as call 101, and the reply arrives on netCallback.
        this.apiCall.call(101, byteArray, true, netCallback, 15000);
    }
}
