package com.xiaomi.wearable.core;

import com.xiaomi.wearable.core.IMiWearCore;

/** What MiWearCoreService hands to a binding client: the shared wear core. */
interface ICoreInstance {
    IMiWearCore getMiWearCoreBinder();
}
