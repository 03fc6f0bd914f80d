/*
 * Carries an optional user string and an optional byte array through a Parcel for channel
 * confirmation. writeToParcel hands writeFields to ParcelableUtil.writeToParcel. The CREATOR
 * expects an int byte length ahead of the fields, reads the fields through the private Parcel
 * constructor, and then moves the read position to the end of that block, so anything written
 * after the known fields is skipped. The write order in writeFields and the read order in the
 * Parcel constructor must stay identical: version int, string, byte array.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.util.ParcelableUtil;

public class ChannelConfirmOptions implements Parcelable {
    private static final int localVer = 0;
    private String mUserData;
    private byte[] mSystemData;

    public ChannelConfirmOptions() {}

    public ChannelConfirmOptions(@Nullable String userData, @Nullable byte[] systemData) {
        mUserData = userData;
        mSystemData = systemData;
    }

    private ChannelConfirmOptions(@NonNull Parcel in) {
        // Reads the version int that writeFields writes first; its value does not decide which
        // fields follow.
        in.readInt();
        mUserData = in.readString();
        mSystemData = in.createByteArray();
    }

    /**
     * Static entry point that forwards to the private writeFields of the given instance, keeping
     * the arguments in the same order.
     */
    public static void writeFieldsToParcel(ChannelConfirmOptions dest, Parcel out, Parcel saveData, int flags) {
        dest.writeFields(out, saveData, flags);
    }

    private void writeFields(@NonNull Parcel out, Parcel destLocal, int flags) {
        out.writeInt(0);
        out.writeString(mUserData);
        out.writeByteArray(mSystemData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getSystemData() {
        return mSystemData;
    }

    public String getUserData() {
        return mUserData;
    }

    @Override
    @NonNull public String toString() {
        return "ChannelConfirmOptions{" +
                "mUserData=" + mUserData +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelableUtil.writeToParcel(dest, flags, (saveData, fl) -> writeFields(dest, saveData, fl));
    }

    public static final Creator<ChannelConfirmOptions> CREATOR = new Creator<ChannelConfirmOptions>() {
        @Override
        public ChannelConfirmOptions createFromParcel(Parcel in) {
            int len = in.readInt();
            // p is the position right after the length, so p + len is where the block ends. If the
            // length int sits at position 4, p is 8, and a len of 20 leaves the parcel at 28 no
            // matter how much the constructor consumed.
            int p = in.dataPosition();
            ChannelConfirmOptions value = new ChannelConfirmOptions(in);
            // skip to the end of the length-prefixed block
            in.setDataPosition(p + len);
            return value;
        }

        @Override
        public ChannelConfirmOptions[] newArray(int size) {
            return new ChannelConfirmOptions[size];
        }
    };
}
