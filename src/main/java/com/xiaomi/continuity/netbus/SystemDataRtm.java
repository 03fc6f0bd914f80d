/*
 * Holds one int value, read through getRtmSupportSyncSend, and passes it between processes as a
 * Parcelable. Writing hands writeFields to ParcelableUtil.writeToParcel, and writeFields emits
 * version 2 and then the value. CREATOR reads a leading size, the version and the value, then
 * jumps to the end of the sized block so fields appended by a newer writer are skipped. Instances
 * are immutable and come only from the Builder or CREATOR.
 */
package com.xiaomi.continuity.netbus;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.ParcelableUtil;

public class SystemDataRtm implements Parcelable {
    private static final int verAddSystemDataRtm = 2;
    /**
     * Version written ahead of the value on every write.
     */
    private static final int localVer = 2;
    private final int mRtmSupportSyncSend;

    private SystemDataRtm(int rtmSupportSyncSend) {
        mRtmSupportSyncSend = rtmSupportSyncSend;
    }

    /**
     * Expects CREATOR to have consumed the version already and reads the single int that follows.
     */
    public SystemDataRtm(Parcel in, int version) {
        mRtmSupportSyncSend = in.readInt();
    }

    public static final Creator<SystemDataRtm> CREATOR = new Creator<SystemDataRtm>() {
        @Override
        public SystemDataRtm createFromParcel(Parcel in) {
            // the payload is prefixed by its size, so unknown trailing fields can be skipped
            int size = in.readInt();
            int startPosition = in.dataPosition();
            // Rejects a negative size or one beyond the remaining bytes before the version is
            // read.
            if (size < 0 || size > in.dataAvail()) {
                throw new BadParcelableException("Invalid SystemDataRtm size: " + size);
            }
            int version = in.readInt();
            SystemDataRtm rtm = new SystemDataRtm(in, version);
            // Fails if reading the version and value went past the declared block.
            if (in.dataPosition() - startPosition > size) {
                throw new BadParcelableException("SystemDataRtm read past its size: " + size);
            }
            // Skips any trailing bytes inside the block; with size 12 and 8 bytes read, the last 4
            // are passed over.
            in.setDataPosition(startPosition + size);
            return rtm;
        }

        @Override
        public SystemDataRtm[] newArray(int size) {
            return new SystemDataRtm[size];
        }
    };

    void writeFields(Parcel dest, int flags) {
        dest.writeInt(localVer);
        dest.writeInt(mRtmSupportSyncSend);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRtmSupportSyncSend() {
        return mRtmSupportSyncSend;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (out, outFlags) -> writeFields(out, outFlags));
    }

    public static final class Builder {
        private int mRtmSupportSyncSend;

        @NonNull
        public SystemDataRtm build() {
            // Each build makes a new instance, so reusing the builder never changes earlier
            // results; an unset value builds as 0.
            return new SystemDataRtm(mRtmSupportSyncSend);
        }

        @NonNull
        public Builder setRtmSupportSyncSend(int rtmSupportSyncSend) {
            mRtmSupportSyncSend = rtmSupportSyncSend;
            return this;
        }
    }
}
