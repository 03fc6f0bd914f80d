/*
 * Raw BiConsumer that forwards each key and value, with the two captured lists, to
 * AdapterServiceListener.ListenerCookie.addServiceEntry.
 */
package com.xiaomi.continuity.networking.service;

import com.xiaomi.continuity.networking.BusinessServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class ServiceEntryConsumer implements BiConsumer {
    public final List cookies;
    public final List infos;

    public ServiceEntryConsumer(List cookies, ArrayList infos) {
        this.cookies = cookies;
        this.infos = infos;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        AdapterServiceListener.ListenerCookie.addServiceEntry(this.cookies, this.infos, (String) obj, (BusinessServiceInfo) obj2);
    }
}
