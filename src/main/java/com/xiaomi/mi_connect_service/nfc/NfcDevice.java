/*
 * Value type wrapping a device id, with equality that counts only non-empty ids.
 */
package com.xiaomi.mi_connect_service.nfc;

public final class NfcDevice {
    public final String deviceId;

    public NfcDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof NfcDevice)) {
            return false;
        } else {
            NfcDevice nfcDevice = (NfcDevice) obj;
            // A null or empty id never matches anything but the same instance, so two separate
            // NfcDevice("") objects are unequal. hashCode agrees by falling back to the identity
            // hash.
            if (!(this.deviceId != null && !this.deviceId.isEmpty())) {
                return false;
            } else if (!(nfcDevice.deviceId != null && !nfcDevice.deviceId.isEmpty())) {
                return false;
            } else {
                String otherDeviceId = nfcDevice.deviceId;
                if (this.deviceId == otherDeviceId) {
                    return true;
                } else if (this.deviceId != null && otherDeviceId != null && this.deviceId.length() == otherDeviceId.length()) {
                    return this.deviceId.equals(otherDeviceId);
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        return this.deviceId != null && !this.deviceId.isEmpty() ? this.deviceId.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        return "NfcDevice[did:" + this.deviceId + "]";
    }
}
