/*
 * Routes a CommonParcelable write to one of two static field writers chosen by kind. Kind 0 sends
 * the stored object to ConfirmInfoV2.writeFields, and any other value sends it to
 * PayloadInfo.writeToParcelBody, each with the stored parcel plus the destination and flags.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.netbus.PayloadInfo;
import com.xiaomi.continuity.util.CommonParcelable;

public final class ConfirmInfoWriter implements CommonParcelable {
    public final int kind;
    public final Parcelable parcelable;
    public final Parcel parcel;

    public ConfirmInfoWriter(Parcel parcel, Parcelable parcelable, int kind) {
        this.kind = kind;
        this.parcelable = parcelable;
        this.parcel = parcel;
    }

    @Override
    public final void writeToParcelInner(Parcel dest, int flags) {
        int kind = this.kind;

        switch (kind) {
            case 0:
                // The cast throws ClassCastException if kind 0 was paired with an object that is
                // not a ConfirmInfoV2.
                ConfirmInfoV2.writeFields(
                        (ConfirmInfoV2) this.parcelable, this.parcel, dest, flags
                );
                return;
            default:
                PayloadInfo.writeToParcelBody(
                        (PayloadInfo) this.parcelable, this.parcel, dest, flags
                );
        }
    }
}
