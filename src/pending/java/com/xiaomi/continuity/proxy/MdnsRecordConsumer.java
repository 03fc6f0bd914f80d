/*
 * IntConsumer that, for each index it receives, reads one map entry from the held Parcel into the
 * held map through IMdnsManager.Stub.readMapEntry. The map is the caller's HashMap instance, so
 * the entries land there.
 */
package com.xiaomi.continuity.proxy;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public final class MdnsRecordConsumer implements IntConsumer {
    public final Parcel parcel;
    public final Map map;

    public MdnsRecordConsumer(Parcel parcel, HashMap map) {
        this.parcel = parcel;
        this.map = map;
    }

    @Override
    public final void accept(int i) {
        IMdnsManager.Stub.readMapEntry(this.parcel, this.map, i);
    }
}
