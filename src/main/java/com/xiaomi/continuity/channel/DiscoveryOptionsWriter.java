/*
 * Chooses the field writer for a CommonParcelable write by kind. Kind 0 writes the stored object
 * as a TunnelInfo, which is how TunnelInfo.writeToParcel uses it, and any other kind writes it as
 * StartDiscoveryOptionsV2. The stored parcel, destination and flags pass through unchanged.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.netbus.StartDiscoveryOptionsV2;
import com.xiaomi.continuity.util.CommonParcelable;

public final class DiscoveryOptionsWriter implements CommonParcelable {
    public final int kind;
    public final Parcelable parcelable;
    public final Parcel parcel;

    public DiscoveryOptionsWriter(Parcel parcel, Parcelable parcelable, int kind) {
        this.kind = kind;
        this.parcelable = parcelable;
        this.parcel = parcel;
    }

    @Override
    public final void writeToParcelInner(Parcel dest, int flags) {
        int kind = this.kind;

        switch (kind) {
            case 0:
                TunnelInfo.writeFields(
                        (TunnelInfo) this.parcelable, this.parcel, dest, flags
                );
                // Without this return, kind 0 would fall through into the StartDiscoveryOptionsV2
                // cast.
                return;
            default:
                StartDiscoveryOptionsV2.writeFields(
                        (StartDiscoveryOptionsV2) this.parcelable, this.parcel, dest, flags
                );

        }
    }
}
