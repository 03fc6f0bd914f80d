/*
 * Carries out one decoded tag action with its device record: isAvailable both performs the work
 * and reports whether the action is supported. Only action 13 is handled; it reads up to three
 * attributes from the record and sends them as extras of a permission-guarded broadcast.
 */
package com.xiaomi.mi_connect_service.nfc;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import app.ble3.Logger2;
import app.ble3.MacAddressConverter;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;
import com.xiaomi.mi_connect_service.MyApplication;
import nfc.callback.Availability;

import java.util.Collections;
import java.util.Map;

public final class TagActionExecutor implements Availability {
    /**
     * Both are set once by TagActionExecutorFactory.createSession; record may be null.
     */
    public final NfcTagDeviceRecord record;
    public final int action;

    public TagActionExecutor(int action, NfcTagDeviceRecord record) {
        this.action = action;
        this.record = record;
    }

    @Override
    public final boolean isAvailable() {
        // Returns true after broadcasting for action 13, and false with only a log for any other
        // value.
        switch (action) {
            case 13:
                if (action != 13) {
                    Logger2.info("Nfc-NfcNotifyBroadcast", "Not Suppport sendBroadcast.");
                } else {
                    // A null record counts as having no attributes, so the broadcast then carries
                    // only the action.
                    Map allAttributes = record != null ? record.getAllAttributes() : Collections.EMPTY_MAP;

                    // attribute 8: id hash, 1: Wi-Fi MAC, 2: Bluetooth address
                    String idHash = null;
                    // Keys are looked up as boxed Short values, so the map must use Short keys; an
                    // Integer key of the same number would not match.
                    if (allAttributes.containsKey((short) 8)) {
                        byte[] idHashBytes = (byte[]) allAttributes.get((short) 8);
                        if (idHashBytes != null && idHashBytes.length > 0) {
                            // Base64.DEFAULT wraps lines and ends the string with a newline.
                            idHash = Base64.encodeToString(idHashBytes, Base64.DEFAULT);
                        }
                    }
                    String wifiMac = null;
                    if (allAttributes.containsKey((short) 1)) {
                        byte[] wifiMacBytes = (byte[]) allAttributes.get((short) 1);
                        if (wifiMacBytes != null && wifiMacBytes.length > 0) {
                            // Wi-Fi and Bluetooth address bytes go through MacAddressConverter;
                            // null or empty arrays leave the value null.
                            wifiMac = MacAddressConverter.toMacString(wifiMacBytes);
                        }
                    }
                    String btAddress = null;
                    if (allAttributes.containsKey((short) 2)) {
                        byte[] btAddressBytes = (byte[]) allAttributes.get((short) 2);
                        if (btAddressBytes != null && btAddressBytes.length > 0) {
                            btAddress = MacAddressConverter.toMacString(btAddressBytes);
                        }
                    }

                    Intent intent = new Intent("com.xiaomi.nfc.action.TAG_DISCOVERED");
                    intent.putExtra("Action", action);
                    // Each extra is added only when its string is non-empty, so receivers must
                    // treat all three as optional.
                    if (!TextUtils.isEmpty(idHash)) {
                        intent.putExtra("IdHash", idHash);
                    }
                    if (!TextUtils.isEmpty(wifiMac)) {
                        intent.putExtra("WifiMac", wifiMac);
                    }
                    if (!TextUtils.isEmpty(btAddress)) {
                        intent.putExtra("BtAddress", btAddress);
                    }
                    // Same delivery flags and permission as the flag-3 broadcast in
                    // NfcFieldOnPublisher.
                    intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                    MyApplication.getContext()
                            .sendBroadcast(intent, "com.xiaomi.mi_connect_service.permission.RECEIVE_ENDPOINT");
                    Logger2.info("Nfc-NfcNotifyBroadcast", "sendMusicDelayV2 Success.");
                }
                break;

            default:
                Logger2.error("Nfc-NfcFieldOnPublisher", "Not support this nfc tag action, ingore it.");
                return false;
        }
        return true;
    }
}
