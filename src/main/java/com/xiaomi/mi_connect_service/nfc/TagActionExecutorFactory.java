/*
 * Supplies NfcActionDispatcher with a new TagActionExecutor for every decoded action, whatever its
 * value, leaving the executor to decide support. For action 13 it first reports the discovery with
 * the action and device type names, using device type 0 when the record is null.
 */
package com.xiaomi.mi_connect_service.nfc;

import android.content.Context;

import app.ble3.Logger2;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagActionRecord;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;
import com.xiaomi.miconnect.report.reporter.impl.NfcReporter;
import nfc.callback.Availability;
import nfc.callback.SessionFactory;

public final class TagActionExecutorFactory implements SessionFactory {
    @Override
    public final Availability createSession(Context context, int action, NfcTagDeviceRecord record) {
        Logger2.info("Nfc-NfcFieldOnPublisher", "createExecutor by Action : {" + action + "}");

        int deviceType = (record != null) ? record.getDeviceType() : 0;

        switch (action) {
            case 13:
                NfcReporter.InstanceHolder.INSTANCE.trackNfcDiscovered(
                        2, NfcTagActionRecord.ActionToString(action),
                        NfcTagDeviceRecord.DeviceTypeToString(deviceType));
                break;

            default:
                break;
        }

        return new TagActionExecutor(action, record);
    }
}
