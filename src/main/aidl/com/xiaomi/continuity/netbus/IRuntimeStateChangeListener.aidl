package com.xiaomi.continuity.netbus;

import com.xiaomi.continuity.netbus.RuntimeStateInfo;

/** Changes of the netbus runtime state (RuntimeStateMask bits). */
oneway interface IRuntimeStateChangeListener {
    void onRuntimeStateChanged(int changeMask, in RuntimeStateInfo info);
}
