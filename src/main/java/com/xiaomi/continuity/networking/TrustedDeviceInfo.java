/*
 * Describes one trusted remote device (its id, name, type code, supported transport media and
 * trust relationships) and passes it between processes as a Parcelable. Medium and trusted types
 * are bitmasks that the has* methods test. Device types are plain codes, and getDeviceGroupType
 * extracts a group from the top byte. Parceling writes and reads the five fields in one fixed
 * order with no version marker, and equals and hashCode cover the same five fields.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * Trusted Device Info.
 */
public class TrustedDeviceInfo implements Parcelable {

    /**
     * Each medium constant is a single bit (BLE 2, P2P 32, WLAN 128, restricted WLAN 65536, remote
     * 262144), so several can be ORed into mMediumTypes.
     */
    public static final int MEDIUM_TYPES_BLE = 0x0001 << 1;
    public static final int MEDIUM_TYPES_WLAN = 0x0001 << 7;
    public static final int MEDIUM_TYPES_RESTRICTED_WLAN = 0x0001 << 16;
    public static final int MEDIUM_TYPES_P2P = 0x0001 << 5;
    public static final int MEDIUM_TYPES_REMOTE = 0x0001 << 18;
    /**
     * Device types are plain codes, not bits, and some share a value. NONE and CORE are both 0,
     * and PHONE and MIWEAR are both 1, so getDeviceType cannot tell these apart.
     */
    public static final int DEVICE_TYPE_NONE = 0;
    public static final int DEVICE_TYPE_CORE = 0;
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_MIWEAR = 0x1;
    public static final int DEVICE_TYPE_PAD = 2;
    public static final int DEVICE_TYPE_TV = 3;
    public static final int DEVICE_TYPE_PC = 4;
    public static final int DEVICE_TYPE_SOUND = 5;
    public static final int DEVICE_TYPE_VELA_WEAR = 6;
    public static final int DEVICE_TYPE_VELA_SOUND = 7;
    public static final int DEVICE_TYPE_MI_AUTOMOTIVE = 8;
    public static final int DEVICE_TYPE_ROUTER = 9;
    public static final int DEVICE_TYPE_CAMERA = 10;
    public static final int DEVICE_TYPE_IPHONE = 11;
    public static final int DEVICE_TYPE_IPAD = 12;
    public static final int DEVICE_TYPE_IMAC = 13;
    public static final int DEVICE_TYPE_MACBOOK = 14;
    public static final int DEVICE_TYPE_MAC_STUDIO = 15;
    public static final int DEVICE_TYPE_MAC_MINI = 16;
    public static final int DEVICE_TYPE_MAC_PRO = 17;
    public static final int DEVICE_TYPE_GLASSES = 18;
    public static final int DEVICE_TYPE_WATCH = 19;
    public static final int DEVICE_TYPE_NAS = 20;
    public static final int DEVICE_TYPE_OTHER_PC = 21;
    /**
     * These codes put 0x01 in the top byte, so getDeviceGroupType returns 1 for them and 0 for the
     * small codes above.
     */
    public static final int DEVICE_TYPE_MIWEAR_BLE_BAND = 0x01000001;
    public static final int DEVICE_TYPE_MIWEAR_BLE_WATCH = 0x01000002;
    public static final int DEVICE_TYPE_MIWEAR_DUAL_BAND = 0x01000003;
    public static final int DEVICE_TYPE_MIWEAR_DUAL_WATCH = 0x01000004;
    public static final int DEVICE_TYPE_MIWEAR_GLASSES = 0x01000080;
    /**
     * Trusted-type bits are 1, 2 and 8. NONE is 0 and matches no bit.
     */
    public static final int TRUSTED_TYPES_NONE = 0;
    public static final int TRUSTED_TYPES_SAME_ACCOUNT = 1;
    public static final int TRUSTED_TYPES_P2P_GROUP = 0x0001 << 1;
    public static final int TRUSTED_TYPES_SHARED_ACCOUNT = 0x0001 << 3;
    /**
     * Selects the top eight bits of a device type, which hold its group.
     */
    static final int DEVICE_TYPE_MASK = 0xff000000;
    /**
     * Shift that moves the masked top byte down to the low bits.
     */
    private static final int DEVICE_TYPE_OFFSET = 24;
    private String mDeviceId;
    private int mDeviceType;
    private String mDeviceName;
    private int mMediumTypes;
    private int mTrustedTypes;

    /**
     * Trusted Device Info.
     */
    public TrustedDeviceInfo() {
    }

    /**
     * Copy Trusted Device Info from in.
     *
     * @param in The parcel containing the trusted device info
     */
    public TrustedDeviceInfo(Parcel in) {
        // The read order must match writeToParcel exactly, because the parcel carries no field
        // names or version.
        mDeviceId = in.readString();
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
        mMediumTypes = in.readInt();
        mTrustedTypes = in.readInt();
    }

    /**
     * Copy Trusted Device Info.
     *
     * @param device The trusted device
     */
    public TrustedDeviceInfo(TrustedDeviceInfo device) {
        mDeviceId = device.mDeviceId;
        mDeviceType = device.mDeviceType;
        mDeviceName = device.mDeviceName;
        mMediumTypes = device.mMediumTypes;
        mTrustedTypes = device.mTrustedTypes;
    }

    /**
     * Get Device Group Type.
     *
     * @param deviceType Device Type
     * @return group type
     */
    public static int getDeviceGroupType(int deviceType) {
        // Example: 0x01000080 & 0xff000000 gives 0x01000000, and shifting right by 24 gives group
        // 1. For DEVICE_TYPE_PC (4) the mask gives 0, so the group is 0.
        return (deviceType & DEVICE_TYPE_MASK) >> DEVICE_TYPE_OFFSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance is never equal to a plain
        // TrustedDeviceInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrustedDeviceInfo that = (TrustedDeviceInfo) o;
        // All five fields must match. Objects.equals treats two null ids or names as equal.
        return mDeviceType == that.mDeviceType
                && mMediumTypes == that.mMediumTypes
                && mTrustedTypes == that.mTrustedTypes
                && Objects.equals(mDeviceId, that.mDeviceId)
                && Objects.equals(mDeviceName, that.mDeviceName);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getMediumTypes() {
        return mMediumTypes;
    }

    public int getTrustedTypes() {
        return mTrustedTypes;
    }

    public boolean hasBle() {
        // Each constant is a single bit, so this exact-bit test gives the same result as checking
        // for a non-zero AND.
        return (mMediumTypes & MEDIUM_TYPES_BLE) == MEDIUM_TYPES_BLE;
    }

    /**
     * Check whether the target medium type is supported?
     *
     * @param mediumType Medium type
     * @return true if the target medium type is supported, otherwise false
     */
    public boolean hasMediumType(int mediumType) {
        // True if any bit of the argument is set. So BLE|WLAN passes when only one of them is
        // supported, and an argument of 0 always returns false.
        return (mediumType & mMediumTypes) != 0;
    }

    public boolean hasP2p() {
        return (mMediumTypes & MEDIUM_TYPES_P2P) == MEDIUM_TYPES_P2P;
    }

    public boolean hasRemote() {
        return (mMediumTypes & MEDIUM_TYPES_REMOTE) == MEDIUM_TYPES_REMOTE;
    }

    public boolean hasRestrictedWlan() {
        return (mMediumTypes & MEDIUM_TYPES_RESTRICTED_WLAN) == MEDIUM_TYPES_RESTRICTED_WLAN;
    }

    /**
     * Check whether the target trusted type is supported?
     *
     * @param trustedType Trusted type
     * @return true if the target trusted type is supported, otherwise false
     */
    public boolean hasTrustedType(int trustedType) {
        // Any-bit test, as in hasMediumType. hasTrustedType(TRUSTED_TYPES_NONE) is therefore
        // always false, since 0 shares no bit with the mask.
        return (trustedType & mTrustedTypes) != 0;
    }

    public boolean hasWlan() {
        return (mMediumTypes & MEDIUM_TYPES_WLAN) == MEDIUM_TYPES_WLAN;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(mDeviceId, mDeviceType, mDeviceName, mMediumTypes, mTrustedTypes);
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setMediumTypes(int mediumTypes) {
        mMediumTypes = mediumTypes;
    }

    public void setTrustedTypes(int trustedTypes) {
        mTrustedTypes = trustedTypes;
    }

    @Override
    public String toString() {
        return "TrustedDeviceInfo{"
                + "mDeviceId='"
                + mDeviceId
                + '\''
                + ", mDeviceType="
                + mDeviceType
                + ", mDeviceName='"
                + mDeviceName
                + '\''
                + ", mMediumTypes="
                + mMediumTypes
                + ", mTrustedTypes="
                + mTrustedTypes
                + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Field order is id, type, name, medium, trusted. The Parcel constructor reads them back
        // in that same order.
        dest.writeString(mDeviceId);
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
        dest.writeInt(mMediumTypes);
        dest.writeInt(mTrustedTypes);
    }

    /**
     * Below is the definition of device type flag.
     */
    @IntDef(flag = true,
            value = { DEVICE_TYPE_MASK }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceTypeFlags {
    }

    /**
     * Below is the definition of medium type flag.
     */
    @IntDef(flag = true,
            value = {
                MEDIUM_TYPES_WLAN,
                MEDIUM_TYPES_REMOTE,
                MEDIUM_TYPES_RESTRICTED_WLAN,
                MEDIUM_TYPES_P2P,
                MEDIUM_TYPES_BLE
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumTypeFlags {
    }

    /**
     * Below is the definition of trusted type flag.
     */
    @IntDef(flag = true,
            value = {
                TRUSTED_TYPES_NONE,
                TRUSTED_TYPES_SAME_ACCOUNT,
                TRUSTED_TYPES_P2P_GROUP,
                TRUSTED_TYPES_SHARED_ACCOUNT
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrustedTypeFlags {
    }

    /**
     * Delegates to the Parcel constructor, which reads the fields in the order written by
     * writeToParcel.
     */
    public static final Creator<TrustedDeviceInfo> CREATOR =
            new Creator<TrustedDeviceInfo>() {
                @Override
                public TrustedDeviceInfo createFromParcel(Parcel in) {
                    return new TrustedDeviceInfo(in);
                }

                @Override
                public TrustedDeviceInfo[] newArray(int size) {
                    return new TrustedDeviceInfo[size];
                }
            };
}
