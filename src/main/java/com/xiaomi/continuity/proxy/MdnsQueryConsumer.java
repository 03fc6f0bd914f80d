/*
 * IntConsumer that, for each index it receives, reads one string map entry from the held Parcel
 * into the held map through IMdnsQueryCallback.Stub.readStringMapEntry. The map is the caller's
 * own HashMap instance, so the entries land there.
 */
package com.xiaomi.continuity.proxy;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public final class MdnsQueryConsumer implements IntConsumer {
    public final Parcel parcel;
    public final Map map;

    public MdnsQueryConsumer(Parcel parcel, HashMap map) {
        this.parcel = parcel;
        this.map = map;
    }

    @Override
    public final void accept(int i) {
        IMdnsQueryCallback.Stub.readStringMapEntry(this.parcel, this.map, i);
    }
}
