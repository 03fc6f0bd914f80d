package com.xiaomi.continuity.proxy;

/** Outcome of an NSD service registration. */
oneway interface INsdRegistrationListener {
    void onServiceRegistered(in NsdServiceInfo serviceInfo);
    void onServiceUnregistered(in NsdServiceInfo serviceInfo);
    void onServiceUpdated(in NsdServiceInfo serviceInfo);
}
