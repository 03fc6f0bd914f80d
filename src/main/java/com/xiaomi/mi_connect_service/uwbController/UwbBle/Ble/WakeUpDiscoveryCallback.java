/*
 * Passes a parsed wake-up advertisement to UwbAdapterManager's handler as message 0, unless server
 * ranging is active or the input is incomplete. The session, slot duration, wake-up time and
 * destination address go into a Bundle under fixed keys that the handler must read back with the
 * same spellings.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;

import app.ble3.Logger2;

import app.uwb.task.UwbAdapterManager;

import app.uwb2.UwbAdvListener;

/**
 * Hands UWB wake-up advertisements over to the controller's handler.
 */
public final class WakeUpDiscoveryCallback {
    /**
     * Must be a UwbAdapterManager.UwbAdvListenerImpl, because notifyWakeUpResult casts it.
     */
    public UwbAdvListener listener;

    public final void notifyWakeUpResult(UwbWakeUpAdvData advData, BluetoothDevice advertiser) {
        Logger2.verbose("UwbDiscoveryCallback","Uwb Wake up Discovery result");
        UwbAdapterManager.UwbAdvListenerImpl listenerImpl = (UwbAdapterManager.UwbAdvListenerImpl) listener;
        if (listenerImpl.outer.mIsServerRanging){
            Logger2.error("UwbController", "Server is ranging");
            return;
        }

        if (advertiser == null){
            Logger2.error("UwbController", "WakeUp Data receive fail");
            return;
        }
        int[] deviceApps = advData.getApps();
        // A null app list is rejected here. An empty one never arrives from the scan callback, but
        // it would fail at deviceApps[0].
        if (deviceApps == null){
            Logger2.error("UwbController", "App Id abnormal");
            return;
        }
        byte[] wake_up_session_id = advData.getWakeUpSessionId();
        byte[] wake_up_slot_duration = advData.getWakeUpSlotduration();
        byte[] wake_up_time = advData.getWakeuptime();
        // The address is wrapped in a one-element array to fit the Bundle's short-array API.
        short[] uwbAddress = {UwbAdapterManager.bytesToShort(advData.getWakeUpUwbAddr())};

        Bundle bundle = new Bundle();
        bundle.putByteArray("session", wake_up_session_id);
        bundle.putByteArray("slotdration", wake_up_slot_duration);
        bundle.putByteArray("wakeuptime", wake_up_time);
        bundle.putShortArray("destuwbaddress", uwbAddress);
        Message message = listenerImpl.outer.handler.obtainMessage();
        message.setData(bundle);
        // Only the first app ID travels with the message; any others are dropped.
        message.arg1 = deviceApps[0];
        message.obj = advertiser;
        message.what = 0;
        listenerImpl.outer.handler.sendMessage(message);
    }
}
