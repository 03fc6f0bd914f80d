/*
 * Holds an object, a parcel and a kind so that a CommonParcelable write can be forwarded to the
 * matching static writer. Kind 0 treats the object as ChannelConfirmOptions, and every other kind
 * treats it as DeviceQosInfo.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.netbus.DeviceQosInfo;
import com.xiaomi.continuity.util.CommonParcelable;

public final class ConfirmOptionsWriter implements CommonParcelable {
    public final int kind;
    public final Parcelable parcelable;
    public final Parcel parcel;

    /**
     * The int parameter is the kind selector; pass 0 only with a ChannelConfirmOptions, because
     * writeToParcelInner casts on that basis.
     */
    public ConfirmOptionsWriter(Parcel parcel, Parcelable parcelable, int i) {
        this.kind = i;
        this.parcelable = parcelable;
        this.parcel = parcel;
    }

    @Override // com.xiaomi.continuity.util.CommonParcelable
    public final void writeToParcelInner(Parcel struct, int flag) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                ChannelConfirmOptions.writeFieldsToParcel(
                        (ChannelConfirmOptions) this.parcelable,
                        this.parcel,
                        struct,
                        flag
                );
                break;
            }
            default: {
                // Reached for any nonzero kind, not just 1.
                DeviceQosInfo.invokeWriteToParcel(
                        (DeviceQosInfo) this.parcelable,
                        this.parcel,
                        struct,
                        flag
                );
            }
        }
    }
}
