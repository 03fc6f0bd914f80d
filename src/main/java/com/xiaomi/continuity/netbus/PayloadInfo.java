/*
 * Carries a message id across a Parcel using a versioned, size-prefixed layout. The reader expects
 * a size int, then a version int, then the fields, and after reading it jumps to the end of the
 * declared size. writeToParcel hands the work to ConfirmInfoWriter and ParcelableUtil.
 * writeToParcelBody is the static entry that emits the version followed by the message id.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.channel.ConfirmInfoWriter;
import com.xiaomi.continuity.util.ParcelableUtil;

public class PayloadInfo implements Parcelable {

    /**
     * Version written ahead of the fields; readers receive it as remoteVer.
     */
    private static final int localVer = 0;
    private int mMsgId;

    public PayloadInfo() {
        mMsgId = 0;
    }

    public PayloadInfo(Parcel in, int remoteVer) {
        mMsgId = in.readInt();
    }

    private void writeBodyFields(Parcel dest, Parcel subBody, int flags) {
        dest.writeInt(localVer);
        dest.writeInt(mMsgId);
    }

    public static void writeToParcelBody(PayloadInfo host, Parcel dest, Parcel subBody, int flags) {
        host.writeBodyFields(dest, subBody, flags);
    }

    public static final Creator<PayloadInfo> CREATOR =
            new Creator<PayloadInfo>() {
                @Override
                public PayloadInfo createFromParcel(Parcel in) {
                    // Example: with header 8 and payloadPos p, the version sits at p and the
                    // message id at p+4, and the position is then reset to p+8. If a sender
                    // declared 12, the extra 4 bytes are skipped rather than misread as the next
                    // object.
                    int header = in.readInt();
                    int dataSize = header;
                    int payloadPos = in.dataPosition();
                    int remoteVer = in.readInt();
                    PayloadInfo result = new PayloadInfo(in, remoteVer);
                    in.setDataPosition(payloadPos + dataSize);
                    return result;
                }

                @Override
                public PayloadInfo[] newArray(int size) {
                    return new PayloadInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMsgId() {
        return mMsgId;
    }

    @NonNull
    @Override
    public String toString() {
        return "PayloadInfo{" + "mMsgId="
                + mMsgId + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The output must match the size-then-version layout that CREATOR reads back.
        ConfirmInfoWriter writer = new ConfirmInfoWriter(dest, this, 1);
        ParcelableUtil.writeToParcel(dest, flags, writer);
    }

    public static class Builder {
        /**
         * build returns this same instance each time, so later setMsgId calls change objects
         * already built.
         */
        private final PayloadInfo mInfo = new PayloadInfo();

        public Builder() {
        }

        public Builder setMsgId(int msgId) {
            mInfo.mMsgId = msgId;
            return this;
        }

        public PayloadInfo build() {
            return mInfo;
        }
    }
}
