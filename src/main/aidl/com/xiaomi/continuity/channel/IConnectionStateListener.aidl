package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.netbus.RuntimeStateInfo;

/** Connection state changes matching a ConnectionStateFilter, sent by the native runtime. */
oneway interface IConnectionStateListener {
    void onConnectionStateChanged(in RuntimeStateInfo state);
}
