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
    public final boolean matchExtra(Object obj) {
        Logger2.verbose("NfcEndPoint", "auxEquals");
        return obj instanceof NfcEndPoint && ((NfcEndPoint) obj).nfcDevice.equals(this.nfcDevice);
    }

}
