package com.xiaomi.continuity.netbus;

/** Netbus events matching the IntentFilter the listener was registered with. */
oneway interface IEventListener {
    void onEvent(in Intent event);
}
