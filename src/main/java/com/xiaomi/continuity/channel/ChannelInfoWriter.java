/*
 * Adapts one of two parcelable types to the CommonParcelable write hook. writeToParcelInner picks
 * a static field writer by kind and passes it the stored object, the stored parcel, the extra int,
 * and the destination and flags. Kind 0 means the object is a ChannelInfoV2, and any other kind
 * means an EventNfcReadInfo.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.netbus.EventNfcReadInfo;
import com.xiaomi.continuity.util.CommonParcelable;

public final class ChannelInfoWriter implements CommonParcelable {

    public final int extraInt;
    public final int kind;
    public final Parcelable parcelable;
    public final Parcel parcel;

    /**
     * Takes the extra int first and kind second, unlike the sibling writers, which take the parcel
     * first and kind last.
     */
    public ChannelInfoWriter(int extra, int kind, Parcel parcel, Parcelable parcelable) {
        this.kind = kind;
        this.parcelable = parcelable;
        this.parcel = parcel;
        this.extraInt = extra;
    }

    @Override
    public final void writeToParcelInner(Parcel dest, int flags) {
        int kind = this.kind;

        switch (kind) {
            case 0: {
                ChannelInfoV2.writeFieldsToParcel(
                        (ChannelInfoV2) this.parcelable,
                        this.parcel,
                        this.extraInt,
                        dest,
                        flags
                );
                break;
            }
            default: {
                EventNfcReadInfo.invokeWriteToParcel(
                        (EventNfcReadInfo) this.parcelable,
                        this.parcel,
                        this.extraInt,
                        dest,
                        flags
                );
            }
        }
    }
}
