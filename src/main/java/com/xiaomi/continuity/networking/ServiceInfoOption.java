/*
 * Carries per-service options (a cloud-sync flag and a bitmask of trusted types) and moves them
 * between processes as a versioned Parcelable. writeToParcel writes a version number before the
 * fields. createFromParcel reads a leading size, then the version and the fields, and finally
 * moves the read position to the start plus that size. The trusted-type mask is read only when the
 * version is at least 1, so data written by older or newer writers can still be read.
 */
package com.xiaomi.continuity.networking;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

/**
 * ServiceInfo Option.
 */
public class ServiceInfoOption implements Parcelable {
    private static final String TAG = "networking-" + "ServiceInfoOption";

    /**
     * Parcel version that added the trustedTypes int. Version 0 parcels carry only the sync byte.
     */
    private static final int verAddTrustedTypes = 1;
    /**
     * Version number this code writes into every parcel.
     */
    private static final int localVer = verAddTrustedTypes;
    private boolean syncCloud = false;
    /**
     * Starts as TRUSTED_TYPES_NONE (0), meaning no trust bits are set.
     */
    private int trustedTypes = TrustedDeviceInfo.TRUSTED_TYPES_NONE;

    /**
     * Constructor.
     */
    public ServiceInfoOption() {
    }

    /**
     * Copy constructor.
     *
     * @param option Option
     */
    public ServiceInfoOption(ServiceInfoOption option) {
        syncCloud = option.syncCloud;
        trustedTypes = option.trustedTypes;
    }

    /**
     * Constructor.
     *
     * @param in           Parcel
     * @param parcelableVer version of parcel
     */
    public ServiceInfoOption(Parcel in, int parcelableVer) {
        syncCloud = in.readByte() != 0;
        // With parcelableVer 0 the int is not read, so trustedTypes keeps its default of 0.
        if (parcelableVer >= verAddTrustedTypes) {
            trustedTypes = in.readInt();
        }
    }

    /**
     * Add Trusted Type.
     *
     * @param type Trusted Type
     */
    public void addTrustedTypes(int type) {
        // ORs the bits in. Adding 1 and then 8 gives 9, whereas setTrustedTypes replaces the whole
        // mask.
        trustedTypes |= type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * get TrustedTypes.
     *
     * @return trustedTypes
     */
    public int getTrustedTypes() {
        return trustedTypes;
    }

    /**
     * Get the syncCloud flag.
     *
     * @return the syncCloud flag;
     */
    public boolean isSyncCloud() {
        return syncCloud;
    }

    /**
     * Set the syncCloud flag.
     *
     * @param syncCloud Sync to cloud flag
     */
    public void setSyncCloud(boolean syncCloud) {
        this.syncCloud = syncCloud;
    }

    public void setTrustedTypes(int types) {
        trustedTypes = types;
    }

    @Override
    @NonNull
    public String toString() {
        return "ServiceInfoOption"
                + '{'
                + "syncCloud="
                + syncCloud
                + ", trustedTypes="
                + trustedTypes
                + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (in, p) -> {
            // Write order must match the Parcel constructor: version first, then the sync byte,
            // then the trustedTypes int.
            dest.writeInt(localVer);
            dest.writeByte((byte) (syncCloud ? 1 : 0));
            dest.writeInt(trustedTypes);
        });
    }

    public static final Creator<ServiceInfoOption> CREATOR =
            new Creator<ServiceInfoOption>() {
                @Override
                public ServiceInfoOption createFromParcel(Parcel in) {
                    // The size and start position let the reader skip any trailing data it does
                    // not read.
                    int size = in.readInt();
                    int pos = in.dataPosition();

                    int parcelableVer = in.readInt();

                    ServiceInfoOption option = new ServiceInfoOption(in, parcelableVer);
                    // Jumping to pos + size leaves the parcel positioned after this object, even
                    // when a newer writer appended extra fields.
                    in.setDataPosition(pos + size);
                    return option;
                }

                @Override
                public ServiceInfoOption[] newArray(int size) {
                    return new ServiceInfoOption[size];
                }
            };
}
