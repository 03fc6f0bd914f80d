package com.xiaomi.continuity.res_manager;

public final class R {
    private R() {
    }
}
