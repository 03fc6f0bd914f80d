package com.xiaomi.continuity;

/** Registry of the continuity services by name. */
interface IContinuityServiceManager {
    void addService(String name, IBinder service);
    IBinder getService(String name);
    boolean isDeclared(String name);
}
