package com.xiaomi.continuity.identity.miwear;

import service.ServiceBundle;

/** A channel on the pieces of one ServiceBundle (DispatchRunnable adds it to the bundle's channel manager). */
public class AbstractChannel {
    public final ServiceBundle bundle;

    public AbstractChannel(ServiceBundle bundle) {
        this.bundle = bundle;
    }
}
