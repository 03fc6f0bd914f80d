/*
 * Forwards a CommonParcelable write to a type-specific static writer selected by kind. Kind 0
 * sends the stored object, as a ConnectionStateFilter, to writeMediumTypes; any other value sends
 * it, as a RuntimeStateInfo, to writeToParcelBody. Both receive the stored parcel, the destination
 * and the flags.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.netbus.RuntimeStateInfo;
import com.xiaomi.continuity.util.CommonParcelable;

public final class ConnectionStateWriter implements CommonParcelable {

    public final int kind;
    public final Parcelable parcelable;
    public final Parcel parcel;

    public ConnectionStateWriter(Parcel parcel, Parcelable parcelable, int kind) {
        this.kind = kind;
        this.parcelable = parcelable;
        this.parcel = parcel;
    }

    @Override
    public final void writeToParcelInner(Parcel dest, int flags) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                ConnectionStateFilter.writeMediumTypes(
                        (ConnectionStateFilter) this.parcelable, this.parcel, dest, flags
                );
                // Returning here keeps kind 0 from falling through into the RuntimeStateInfo
                // writer.
                return;
            default:
                RuntimeStateInfo.writeToParcelBody(
                        (RuntimeStateInfo) this.parcelable,
                        this.parcel,
                        dest,
                        flags
                );
        }
    }
}
