package com.xiaomi.mi_connect_service.nfc;

import app.ble3.Logger2;
import app.nfc2.NfcMessagePublisher;
import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

/**
 * NFC side of advertising: this device's advert, as an AttrOps holding an AttrAdvData (the form
 * NfcDiscovery reads), is handed to the NFC writer. NfcGovernor stores the advert under advLock and
 * reports the result through advertisingCallback.
 */
public final class NfcAdvertising implements NfcMessagePublisher.NfcStateCallback {
    public enum AdvertisingState { ADVERTISING, START_ADVERTISING_FAIL }

    public final Object advLock = new Object();
    public MiConnectAdvDataNfc advData;
    public volatile boolean advertisingBlocked;
    public volatile AdvertisingState state;
    public IntArrayCallback advertisingCallback;
    public NfcOperationListener operationListener;
    public Object listenerPublisher;
    public Object statePublisher;
    public Object dataPublisher;

    /** Listens for NFC field changes on the state publisher; repeat calls register once. */
    public final synchronized void register() {
        if (statePublisher != null) {
            ((NfcMessagePublisher) statePublisher).addStateCallback(this);
        }
    }

    /** Drops the stored advert; the writer keeps what it wrote last. */
    public final int stopAdvertising() {
        synchronized (advLock) {
            advData = null;
        }
        state = null;
        return 0;
    }

    public final boolean doStartAdvertising(MiConnectAdvDataNfc data) {
        NfcOperationListener writer = this.operationListener;
        if (writer == null) {
            Logger2.error("NfcAdvertising", "no nfc writer bound");
            this.state = AdvertisingState.START_ADVERTISING_FAIL;
            return false;
        }
        AttributeProto.AttrAdvData.Builder builder = AttributeProto.AttrAdvData.newBuilder()
                .setVersionMajor(data.getVersionMajor())
                .setVersionMinor(data.getVersionMinor())
                .setDeviceType(data.getDeviceType())
                .setSecurityMode(data.getSecurityMode());
        if (data.getName() != null) builder.setName(data.getName());
        if (data.getIdHash() != null) builder.setIdHash(ByteString.copyFrom(data.getIdHash()));
        if (data.getFlags() != null) builder.setFlags(ByteString.copyFrom(data.getFlags()));
        if (data.getWifiMac() != null) builder.setWifiMac(data.getWifiMac());
        if (data.getBtMac() != null) builder.setBtMac(data.getBtMac());
        if (data.getWiredMac() != null) builder.setWiredMac(data.getWiredMac());
        if (data.getApps() != null) {
            for (int appId : data.getApps()) {
                builder.addAppIds(appId);
            }
        }
        if (data.getAppsData() != null) {
            for (byte[] appData : data.getAppsData()) {
                builder.addAppsData(ByteString.copyFrom(appData == null ? new byte[0] : appData));
            }
        }
        for (byte[] setting : data.getSupportSettingCopy()) {
            builder.addSupportSetting(ByteString.copyFrom(setting));
        }
        for (byte[] setting : data.getCurSettingCopy()) {
            builder.addCurrentSetting(ByteString.copyFrom(setting));
        }
        byte[] payload = AttributeProto.AttrOps.newBuilder().setAdvData(builder.build()).build().toByteArray();
        boolean written = writer.update(payload);
        this.state = written ? AdvertisingState.ADVERTISING : AdvertisingState.START_ADVERTISING_FAIL;
        return written;
    }

    @Override
    public final void onFieldOn() {
        Logger2.debug("NfcAdvertising", "onFieldOn");
    }

    @Override
    public final void onFieldOff() {
        Logger2.debug("NfcAdvertising", "onFieldOff");
    }
}
