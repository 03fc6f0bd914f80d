/*
 * Carries a bit mask of connection medium types, which is edited by OR-ing bits in or clearing
 * them, and is passed across processes as a Parcelable. In parcel form it is a length int followed
 * by a version int and the mask. CREATOR reads the length, decodes the fields, then jumps past the
 * whole block.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

/**
 * ConnectionStateFilter
 */
public class ConnectionStateFilter implements Parcelable {
    /** Local version */
    private static final int localVer = 0;

    public static final Creator<ConnectionStateFilter> CREATOR = new Creator<ConnectionStateFilter>() {
        @Override
        public ConnectionStateFilter createFromParcel(Parcel in) {
            final int size = in.readInt();
            final int start = in.dataPosition();
            ConnectionStateFilter result = new ConnectionStateFilter(in);
            // Seeking to start + size skips any fields written after the mask, so a block that
            // carries more fields still leaves the parcel positioned at the next value.
            in.setDataPosition(start + size);
            return result;
        }

        @Override
        public ConnectionStateFilter[] newArray(int size) {
            return new ConnectionStateFilter[size];
        }
    };

    private int mMediumTypes;

    /**
     * ConnectionStateFilter
     * @param mediumTypes medium Type
     * */
    public ConnectionStateFilter(int mediumTypes) {
        mMediumTypes = mediumTypes;
    }

    /**
     * ConnectionStateFilter
     * @param in parcel
     * */
    public ConnectionStateFilter(Parcel in) {
        // The version int is read and discarded. The parcel must already be past the length
        // prefix, which CREATOR arranges before calling this.
        in.readInt();
        mMediumTypes = in.readInt();
    }

    /**
     * Writes the version and mask straight to dest without the length prefix that CREATOR reads
     * first, so this output must be read with the Parcel constructor rather than CREATOR.
     */
    public static void writeMediumTypes(ConnectionStateFilter filter, Parcel dest, Parcel saveData, int flags) {
        filter.writeFieldsTo(dest, flags);
    }

    private void writeFieldsTo(Parcel dest, int flags) {
        dest.writeInt(localVer);
        dest.writeInt(mMediumTypes);
    }

    /**addMediumType
     * @param mediumType
     * */
    public void addMediumType(int mediumType) {
        // For example, a mask of 0b01 plus 0b10 gives 0b11, and adding a bit that is already set
        // changes nothing.
        mMediumTypes |= mediumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMediumTypes() {
        return mMediumTypes;
    }

    /**removeMediumType
     * @param mediumType
     * */
    public void removeMediumType(int mediumType) {
        // Clears only the given bits: 0b11 minus 0b01 gives 0b10, and removing a bit that is not
        // set changes nothing.
        mMediumTypes &= ~mediumType;
    }

    /**setMediumTypes
     * @param mediumTypes
     * */
    public void setMediumTypes(int mediumTypes) {
        mMediumTypes = mediumTypes;
    }

    @Override
    public String toString() {
        return "ConnectionStateFilter{" +
                "mMediumTypes='" + mMediumTypes +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (out, outFlags) -> writeFieldsTo(dest, outFlags));
    }
}
