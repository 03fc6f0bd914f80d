package com.xiaomi.dist.virtualcameraprovider;

public final class R {
    private R() {
        // No implementation.
    }
}
