/*
 * Callback set for an NFC controller. NfcGovernor.deinit calls onAdvertisingBound with the
 * advertising being unregistered.
 */
package com.xiaomi.mi_connect_service.nfc;

public interface NfcOperationListener {
    interface Callback {
        void onComplete();
    }

    boolean onActivityBound(Callback callback);

    boolean onAdvertisingBound(NfcAdvertising advertising);

    boolean update(byte[] data);

    boolean onAttributeData(byte[] data);
}
