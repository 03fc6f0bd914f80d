package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.SystemDataRtm;
import com.xiaomi.continuity.util.ParcelableUtil;

/**
 * Information for connect confirmation.
 */
public class ConfirmInfoV2 implements Parcelable {
    /** Local version */
    private static final int localVer = 3;
    /**
     * Each field added after version 0 has its own version number. The reader takes that field
     * only when the parcel's version is at least this value. localVer must equal the highest of
     * these.
     */
    private static final int verAddSystemData = 1;
    private static final int verAddSystemDataRtm = 2;

    private static final int verAddDeviceType = 3;

    /**
     * The leading int is the body length. Jumping past it lets an older reader skip fields
     * appended by a newer writer.
     */
    public static final Creator<ConfirmInfoV2> CREATOR = new Creator<ConfirmInfoV2>() {
        @Override
        public ConfirmInfoV2 createFromParcel(Parcel in) {
            final int sizePos = in.readInt();
            final int startPos = in.dataPosition();
            final int ver = in.readInt();
            final ConfirmInfoV2 value = new ConfirmInfoV2(in, ver);
            in.setDataPosition(startPos + sizePos);
            return value;
        }

        @Override
        public ConfirmInfoV2[] newArray(int size) {
            return new ConfirmInfoV2[size];
        }
    };

    private int mTrustLevel;
    @NonNull
    private String mComparisonNumber;
    @NonNull
    private String mAppPackage;
    @NonNull
    private String mAppSignature;
    private int mDevicePlatformType;
    private int mMediumType;
    @Nullable
    private String mUserData;
    @Nullable
    private byte[] mSystemData;
    @Nullable
    private SystemDataRtm mSysDataRtm;
    /** It is added in verAddDeviceType */
    private int mDeviceType;

    /**
     * Construct a instance.
     */
    public ConfirmInfoV2() {
    }

    /**
     * Construct a instance.
     *
     * @param trustLevel         Level of trust.
     * @param comparisonNumber   Comparison number.
     * @param appPackage         d application package.
     * @param appSignature       d application signature.
     * @param devicePlatformType Type of device platform.
     * @param mediumType         Connect medium type.
     * @param userData           User data.
     * @param systemData         System data.
     */
    public ConfirmInfoV2(int trustLevel,
                         @NonNull String comparisonNumber,
                         @NonNull String appPackage,
                         @NonNull String appSignature,
                         int devicePlatformType,
                         int mediumType,
                         @Nullable String userData,
                         @Nullable byte[] systemData) {
        // No RTM data is given here, and the device type defaults to 0.
        this(trustLevel, comparisonNumber, appPackage, appSignature, devicePlatformType,
                mediumType, userData, systemData, null, 0);
    }

    /**
     *
     * @param trustLevel         Level of trust.
     * @param comparisonNumber   Comparison number.
     * @param appPackage         d application package.
     * @param appSignature       d application signature.
     * @param devicePlatformType Type of device platform./
     * @param mediumType         Connect medium type.
     * @param userData           User data.
     * @param systemData         System data.
     * @param deviceType         Device type.
     */
    public ConfirmInfoV2(int trustLevel,
                         @NonNull String comparisonNumber,
                         @NonNull String appPackage,
                         @NonNull String appSignature,
                         int devicePlatformType,
                         int mediumType,
                         @Nullable String userData,
                         @Nullable byte[] systemData,
                         int deviceType) {
        this(trustLevel, comparisonNumber, appPackage, appSignature, devicePlatformType,
                mediumType, userData, systemData, null, deviceType);
    }

    /**
     * Construct a instance.
     *
     * @param trustLevel         Level of trust.
     * @param comparisonNumber   Comparison number.
     * @param appPackage         d application package.
     * @param appSignature       d application signature.
     * @param devicePlatformType Type of device platform./
     * @param mediumType         Connect medium type.
     * @param userData           User data.
     * @param systemData         System data.
     * @param systemDataRtm      System data RTM.
     * @param deviceType         Device type.
     */
    public ConfirmInfoV2(int trustLevel,
                         @NonNull String comparisonNumber,
                         @NonNull String appPackage,
                         @NonNull String appSignature,
                         int devicePlatformType,
                         int mediumType,
                         @Nullable String userData,
                         @Nullable byte[] systemData,
                         @Nullable SystemDataRtm systemDataRtm,
                         int deviceType) {
        mTrustLevel = trustLevel;
        mComparisonNumber = comparisonNumber;
        mAppPackage = appPackage;
        mAppSignature = appSignature;
        mDevicePlatformType = devicePlatformType;
        mMediumType = mediumType;
        mUserData = userData;
        mSystemData = systemData;
        mSysDataRtm = systemDataRtm;
        mDeviceType = deviceType;
    }

    /**
     * Construct a instance.
     *
     * @param src Source confirm info.
     */
    public ConfirmInfoV2(@NonNull ConfirmInfo src) {
        // ConfirmInfo carries no user data, system data, RTM data or device type. They are null or
        // 0 here.
        this(src.getTrustLevel(), src.getComparisonNumber(),
                src.getAppPackage(), src.getAppSignature(),
                src.getDevicePlatformType(), src.getMediumType(),
                null, null, null, 0);
    }

    /**
     * Deserialize an instance.
     *
     * @param in  Parcel.
     * @param ver Version of this object.
     */
    public ConfirmInfoV2(Parcel in, int ver) {
        // The read order must match writeFieldsTo after the version int. Each versioned field is
        // read only if the writer's version includes it.
        mTrustLevel = in.readInt();
        mComparisonNumber = in.readString();
        mAppPackage = in.readString();
        mAppSignature = in.readString();
        mDevicePlatformType = in.readInt();
        mMediumType = in.readInt();
        mUserData = in.readString();
        // A version 0 parcel has no system data, so the field stays null.
        if (ver >= verAddSystemData) {
            mSystemData = in.createByteArray();
        }
        if (ver >= verAddSystemDataRtm) {
            // A parcel older than version 2 leaves the RTM data null.
            mSysDataRtm = (SystemDataRtm) in.readParcelable(SystemDataRtm.class.getClassLoader());
        }
        if (ver >= verAddDeviceType) {
            mDeviceType = in.readInt();
        } else {
            // Version 0 to 2 parcels carry no device type, so it is set to 0 to match the other
            // constructors' default.
            mDeviceType = 0;
        }
    }

    /**
     * Write this object to a Parcel.
     *
     * @param dest  Parcel.
     * @param flags Flags.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (out, outFlags) -> writeFieldsTo(dest, outFlags));
    }

    private void writeFieldsTo(Parcel dest, int flags) {
        // All fields are always written, in this order. A new field must be added at the end, with
        // a new version constant and a higher localVer.
        dest.writeInt(localVer);
        dest.writeInt(mTrustLevel);
        dest.writeString(mComparisonNumber);
        dest.writeString(mAppPackage);
        dest.writeString(mAppSignature);
        dest.writeInt(mDevicePlatformType);
        dest.writeInt(mMediumType);
        dest.writeString(mUserData);
        // Parcel writes a null array as a length of -1, which createByteArray reads back as null.
        dest.writeByteArray(mSystemData);
        dest.writeParcelable(mSysDataRtm, flags);
        dest.writeInt(mDeviceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get application package.
     *
     * @return Application package.
     */
    @NonNull
    public String getAppPackage() {
        return mAppPackage;
    }

    /**
     * Get application signature.
     *
     * @return Application signature.
     */
    @NonNull
    public String getAppSignature() {
        return mAppSignature;
    }

    /**
     * Get comparison number.
     *
     * @return Comparison number.
     */
    @NonNull
    public String getComparisonNumber() {
        return mComparisonNumber;
    }

    /**
     * Get device platform type.
     *
     * @return Device platform type.
     */
    public int getDevicePlatformType() {
        return mDevicePlatformType;
    }

    /**
     * Get device type.
     * @return Device type.
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * Get medium type.
     *
     * @return Medium type.
     */
    public int getMediumType() {
        return mMediumType;
    }

    /**
     * Get trust level.
     *
     * @return Trust level.
     */
    public int getTrustLevel() {
        return mTrustLevel;
    }

    /**
     * Get user data.
     *
     * @return Data.
     */
    @Nullable
    public String getUserData() {
        return mUserData;
    }

    /**
     * Set user data.
     *
     * @param data User data.
     */
    public void setUserData(String data) {
        // This is the only setter. Every other field is fixed once the object is built.
        mUserData = data;
    }

    /**
     * Convert this object to ConfirmInfo.
     *
     * @return Converted ConfirmInfo.
     */
    public ConfirmInfo toConfirmInfo() {
        // Only the six base fields are converted. User data, system data, RTM data and device type
        // are dropped.
        return new ConfirmInfo(mTrustLevel, mComparisonNumber, mAppPackage, mAppSignature,
                mDevicePlatformType, mMediumType);
    }
}
