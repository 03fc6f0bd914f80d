/*
 * Wraps an NfcDevice as an NFC-type EndPoint. matchExtra matches only another NfcEndPoint whose
 * device equals this one.
 */
package com.xiaomi.mi_connect_service.nfc;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import app.ble3.Logger2;

public class NfcEndPoint extends EndPoint {

    public final NfcDevice nfcDevice;

    public NfcEndPoint(NfcDevice device) {
        super(AppDiscTypeEnum.NFC);
        this.nfcDevice = device;
    }

    @Override
    public final boolean matchExtra(Object other) {
        Logger2.verbose("NfcEndPoint", "auxEquals");
        return other instanceof NfcEndPoint && ((NfcEndPoint) other).nfcDevice.equals(this.nfcDevice);
    }

}
